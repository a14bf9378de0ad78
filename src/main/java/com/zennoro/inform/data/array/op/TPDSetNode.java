/*
 * Carries a node's power supply ID and that supply's serial number. The IDs default to -1 and are
 * set only by the constructor.
 */
package com.zennoro.inform.data.array.op;

public class TPDSetNode {

	private long nodeID=-1l;
	private long psID=-1l;
	private String psSerialNumber=null;
	public TPDSetNode(long nodeID, long psID, String psSerialNumber) {
		super();
		this.nodeID = nodeID;
		this.psID = psID;
		this.psSerialNumber = psSerialNumber;
	}
	public long getNodeID() {
		return nodeID;
	}
	public long getPsID() {
		return psID;
	}
	public String getPsSerialNumber() {
		return psSerialNumber;
	}
	
	
}
