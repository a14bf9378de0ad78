package com.zennoro.inform.data.opdef;

/**
 * Parameter holding a date and time.
 *
 */
public class TPDParamDateTime extends TPDParam {
	
	/**
	 * Carries only the optional and multiple flags; no format rule is held here.
	 */
	public TPDParamDateTime(boolean optional, boolean multiple) {
		super(optional, multiple);
	}	
}
