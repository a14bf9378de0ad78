/*
 * Operation parameter type that adds nothing beyond the optional and multiple flags it passes up.
 */
package com.zennoro.inform.data.opdef;

public class TPDParamLPID extends TPDParam {
	
	/**
	 * Constructor
	 */
	public TPDParamLPID(boolean optional, boolean multiple) {
		super(optional, multiple);
	}		
}
