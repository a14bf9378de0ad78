/*
 * Describes a single-valued operation parameter that takes a boolean, with its default and whether
 * it may be omitted.
 */
package com.zennoro.inform.data.opdef;

public class TPDParamBoolean extends TPDParam {
	
	/** default value */
	private boolean deefault = false;
	
	public TPDParamBoolean(boolean deefault, boolean optional) {
		super(optional, false);
		this.deefault = deefault;
	}

	public boolean getDefault() {
		return this.deefault;
	}
}
