package com.zennoro.inform.data.opdef;

/**
 * Parameter holding an iSCSI name.
 *
 */
public class TPDParamISCSIName extends TPDParam {
	
	/**
	 * Carries only the optional and multiple flags; no name format is held here.
	 */
	public TPDParamISCSIName(boolean optional, boolean multiple) {
		super(optional, multiple);
	}
}
