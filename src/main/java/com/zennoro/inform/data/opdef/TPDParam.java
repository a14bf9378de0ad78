package com.zennoro.inform.data.opdef;

/**
 * Base of the operation parameter definitions: whether the parameter may be left out and whether
 * it takes several values.
 */
public class TPDParam {

	private boolean optional = false;

	private boolean multiple = false;

	/**
	 * Both flags are set once here; there are no setters, so a definition never changes.
	 */
	public TPDParam(boolean optional, boolean multiple) {
		this.optional = optional;
		this.multiple = multiple;
	}

	public boolean isOptional() {
		return this.optional;
	}

	public boolean isMultiple() {
		return this.multiple;
	}
}
