/*
 * Asks to locate one cooling fan in the named cage. The fan ID defaults to -1 and is fixed by the
 * constructor.
 */
package com.zennoro.inform.data.array.op;

public class TPDLocateCageCoolingFan extends TPDLocateCage {

	private static final long serialVersionUID = 4503859080986358511L;
	
	private long fanID=-1l;
	
	public TPDLocateCageCoolingFan(int timer, String name, long fanID) {
		super(timer, name);
		this.fanID = fanID;
	}
	
	public long getFanID() {
		return fanID;
	}

}
