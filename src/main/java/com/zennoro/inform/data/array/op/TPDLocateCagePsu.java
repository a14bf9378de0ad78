/*
 * Asks to locate one power supply in the named cage. The constructor's pdID argument is stored as
 * the power supply ID.
 */
package com.zennoro.inform.data.array.op;

public class TPDLocateCagePsu extends TPDLocateCage {

	
	private static final long serialVersionUID = 4503859080986358511L;
	private long psID=-1l;
	
	public TPDLocateCagePsu(int timer, String name, long pdID) {
		super(timer, name);
		this.psID = pdID;
	}
	
	public long getPsID() {
		return psID;
	}

}
