/*
 * Lazily creates a single RulesImpls and hands that same instance to every caller.
 */
package com.zennoro.inform.oiu.rules;

public class RulesFactory {

	private static RulesImpls instance = null;

	/**
	 * synchronized so concurrent first calls cannot each build their own instance.
	 */
	public synchronized static RulesImpls getRules() {
		if (instance == null) {
			instance = new RulesImpls();
		}
		return instance;
	}

}
