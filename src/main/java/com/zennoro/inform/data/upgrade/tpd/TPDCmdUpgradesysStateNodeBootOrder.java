/*
 * Holds a single node number for a boot-order entry, -1 until set.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

public class TPDCmdUpgradesysStateNodeBootOrder extends TPDBaseObject {

	public int getNodeNum() {
		return nodeNum;
	}

	public void setNodeNum(int nodeNum) {
		this.nodeNum = nodeNum;
	}

	public TPDCmdUpgradesysStateNodeBootOrder() {
	}

	public TPDCmdUpgradesysStateNodeBootOrder(String UID, String parentUID) {
		super(UID, parentUID);
	}

	private int nodeNum = -1;
}
