/*
 * Operation parameter type whose only state is the optional and multiple flags handed to its
 * parent.
 */
package com.zennoro.inform.data.opdef;

public class TPDParamList extends TPDParam {
	
	/**
	 * Constructor
	 */
	public TPDParamList(boolean optional, boolean multiple) {
		super(optional, multiple);
	}		
}
