/*
 * Holds one node's status twice, as raw text (number string, version, state string) and as typed
 * values (int number, enum state). Each form has its own setter and nothing keeps them in step.
 * getStatus formats every field except the enum into one line.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * TPDCmdUpgradesysStatus provides encapsulation for key fields.
 */
public class TPDCmdUpgradesysStatus extends TPDBaseObject {

	public TPDCmdUpgradesysStatus() {
	}

	public TPDCmdUpgradesysStatus(String UID, String parentUID) {
		super(UID, parentUID);
	}

	private String nodeNumberStr;
	
	private String nodeVersion;

	private String nodeUpgradeStateStr;

	/**
	 * Stays 0 until it is set, independent of nodeNumberStr.
	 */
	private int nodeNumber;

	private NodeUpgradeState nodeUpgradeState;

	/**
	 * getters and setters
	*/
	public String getNodeNumberStr() {
		return nodeNumberStr;
	}

	public void setNodeNumberStr(String nodeNumberStr) {
		this.nodeNumberStr = nodeNumberStr;
	}
	
	public String getNodeVersion() {
		return nodeVersion;
	}

	public void setNodeVersion(String nodeVersion) {
		this.nodeVersion = nodeVersion;
	}

	public String getNodeUpgradeStateStr() {
		return nodeUpgradeStateStr;
	}

	public void setNodeUpgradeStateStr(String nodeUpgradeStateStr) {
		this.nodeUpgradeStateStr = nodeUpgradeStateStr;
	}

	public int getNodeNumber() {
		return nodeNumber;
	}

	public void setNodeNumber(int nodeNumber) {
		this.nodeNumber = nodeNumber;
	}

	public NodeUpgradeState getNodeUpgradeState() {
		return nodeUpgradeState;
	}

	public void setNodeUpgradeState(NodeUpgradeState nodeUpgradeState) {
		this.nodeUpgradeState = nodeUpgradeState;
	}

	/**
	 * misc definitions and functions
	 */
	// node upgrade state
	public enum NodeUpgradeState {
		OLD, NEW, REBOOTING, UNDEFINED
	}

	/**
	 * For example, number 2, version "3.2.1", state "new" and numberStr "2" give "nodeNumber(2):
	 * nodeVersion(3.2.1) nodeUpgradeStateStr(new) nodeNumberStr(2)" plus a newline, and unset
	 * strings print as "null".
	 */
	public String getStatus() {
		// nodeNumber(%d): nodeVersion(%s) nodeUpgradeStateStr(%s) nodeNumberStr(%s)
		String str = String.format(
				"nodeNumber(%d): nodeVersion(%s) nodeUpgradeStateStr(%s) nodeNumberStr(%s)\n",
				nodeNumber, nodeVersion, nodeUpgradeStateStr, nodeNumberStr);

		return str;
	}
}
