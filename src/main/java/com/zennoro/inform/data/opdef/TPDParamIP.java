package com.zennoro.inform.data.opdef;

/**
 * Parameter holding an IP address.
 *
 */
public class TPDParamIP extends TPDParam {
	
	/**
	 * Carries only the optional and multiple flags; no address format is held here.
	 */
	public TPDParamIP(boolean optional, boolean multiple) {
		super(optional, multiple);
	}	
}
