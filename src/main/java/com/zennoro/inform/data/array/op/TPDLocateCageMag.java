/*
 * Asks to locate one magazine in the named cage, adding a fixed magazine ID to the inherited timer
 * and name.
 */
package com.zennoro.inform.data.array.op;

public class TPDLocateCageMag extends TPDLocateCage {

	
	private static final long serialVersionUID = 4503859080986358511L;
	private long magID=-1l;
	
	public TPDLocateCageMag(int timer, String name, long magID) {
		super(timer, name);
		this.magID = magID;
	}
	
	public long getMagID() {
		return magID;
	}

}
