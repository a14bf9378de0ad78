/*
 * Holds one node's row, its number, version text and old/new text, plus two enums derived from
 * those texts when they are set. TPDCmdUpgradesysState casts its node list entries to this type
 * and compares the enums to build its summary and its pause and continue checks.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

public class TPDCmdUpgradesysStateNode extends TPDBaseObject {

	public int getNodeNum() {
		return nodeNum;
	}

	public void setNodeNum(int nodeNum) {
		this.nodeNum = nodeNum;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Matching ignores case, so "OLD" gives OLD, "unknown" gives UNKNOWN, and anything else, such
	 * as "3.2.1", gives VERSION_STR.
	 */
	public void setVersion(String version) {
		this.version = version;

		// derive the version type
		if (version.equalsIgnoreCase("old"))
			versionTypeNode = VersionTypeNode.OLD;
		else if (version.equalsIgnoreCase("Unknown"))
			versionTypeNode = VersionTypeNode.UNKNOWN;
		else
			versionTypeNode = VersionTypeNode.VERSION_STR;
	}

	public String getOldNew() {
		return oldNew;
	}

	/**
	 * Text matching none of old, new or rebooting leaves oldNewType at its prior value, which is
	 * UNDEFINED if it was never set.
	 */
	public void setOldNew(String oldNew) {
		this.oldNew = oldNew;

		// derive the old/new type
		if (oldNew.equalsIgnoreCase("old"))
			oldNewType = OldNewType.OLD;
		else if (oldNew.equalsIgnoreCase("new"))
			oldNewType = OldNewType.NEW;
		else if (oldNew.equalsIgnoreCase("rebooting"))
			oldNewType = OldNewType.REBOOTING;
	}

	// table field
	private int nodeNum = -1;
	private String version = null;
	private String oldNew = null;

	public TPDCmdUpgradesysStateNode() {
	}

	public TPDCmdUpgradesysStateNode(String UID, String parentUID) {
		super(UID, parentUID);
	}

	/*
	 * Type of version: version string, Old and Unknown
	 */
	public enum VersionTypeNode {
		OLD, UNKNOWN, VERSION_STR, UNDEFINED
	}

	/*
	 * Old, New or Rebooting
	 */
	public enum OldNewType {
		OLD, NEW, REBOOTING, UNDEFINED
	}

	/*
	 * other fields for computing status
	 */

	public VersionTypeNode getVersionTypeNode() {
		return versionTypeNode;
	}

	/**
	 * Setting the enum directly leaves the version text as it was, so the two can disagree.
	 */
	public void setVersionTypeNode(VersionTypeNode versionTypeNode) {
		this.versionTypeNode = versionTypeNode;
	}

	public OldNewType getOldNewType() {
		return oldNewType;
	}

	public void setOldNewType(OldNewType oldNewType) {
		this.oldNewType = oldNewType;
	}

	// table-like fields, should be populated upon setting inline fields
	private VersionTypeNode versionTypeNode = VersionTypeNode.UNDEFINED;
	private OldNewType oldNewType = OldNewType.UNDEFINED;
}
