/*
 * Declares readVVsetRules as its only method, which may throw any Exception.
 */
package com.zennoro.inform.oiu.rules;

public interface IVVsetLoader {
	
	public void readVVsetRules() throws Exception;

}
