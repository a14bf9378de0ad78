package com.zennoro.inform.data.opdef;

/**
 * Parameter holding a WWN.
 *
 */
public class TPDParamWWN extends TPDParam {
	
	/**
	 * Carries only the optional and multiple flags; no WWN format is held here.
	 */
	public TPDParamWWN(boolean optional, boolean multiple) {
		super(optional, multiple);
	}	
}
