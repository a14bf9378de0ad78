/*
 * Carries a request to modify an existing storage container by extending the create request with a
 * modification flag, a new name and a list of vvols to remove. The getCmd* getters and the
 * flag-style getters check the flag first and return null when their value does not apply to it. A
 * command builder reading them therefore sees only the fields for the chosen operation. The plain
 * getters return the stored values whatever the flag is.
 */
package com.zennoro.inform.data.vvol.op;

import java.util.List;

public class TPDSetStorageContainer extends TPDCreateStorageContainer {
	private static final long serialVersionUID = 8221133923038532067L;

	/**
	 * The UNKNOWN default is overwritten by every constructor with whatever flag is passed,
	 * including null, in which case every flag-gated getter except getChange returns null.
	 */
	private TPDSCModifyFlag modifyFlag = TPDSCModifyFlag.UNKNOWN;
	private String newName = null;
	private List<String> vvolsRemove = null;

	public TPDSetStorageContainer(String name, TPDSCModifyFlag modifyFlag) {
		super(name);
		this.modifyFlag = modifyFlag;
	}

	public TPDSetStorageContainer(String name, TPDSCModifyFlag modifyFlag, String comment, String newName) {
		super(name);

		this.modifyFlag = modifyFlag;
		// comment is inherited from the create request and is only returned by getCmdComment when
		// the flag is CHANGE.
		this.comment = comment;
		this.newName = newName;
	}

	public TPDSetStorageContainer(String name, TPDSCModifyFlag modifyFlag, List<String> vvolsRemove) {
		super(name);

		this.modifyFlag = modifyFlag;
		this.vvolsRemove = vvolsRemove;
	}

	public TPDSetStorageContainer(String name, TPDSCModifyFlag modifyFlag, String comment, String newName,
			List<String> vvolsRemove) {
		super(name);

		this.modifyFlag = modifyFlag;
		this.comment = comment;
		this.newName = newName;
		this.vvolsRemove = vvolsRemove;
	}

	public TPDSCModifyFlag getModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(TPDSCModifyFlag modifyFlag) {
		this.modifyFlag = modifyFlag;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public List<String> getVvolsRemove() {
		return vvolsRemove;
	}

	public void setVvolsRemove(List<String> vvolsRemove) {
		this.vvolsRemove = vvolsRemove;
	}

	public String getCmdComment() {
		if (this.modifyFlag != TPDSCModifyFlag.CHANGE) {
			return null;
		}

		return this.comment;
	}

	public String getCmdNewName() {
		if (this.modifyFlag != TPDSCModifyFlag.CHANGE) {
			return null;
		}
		return this.newName;
	}
	
	public List<String> getCmdVvolsRemove() {
		if (this.modifyFlag != TPDSCModifyFlag.REMOVE) {
			return null;
		}
		return this.vvolsRemove;
	}

	/**
	 * Any flag other than REMOVE yields "change", including CREATE, UNKNOWN and null.
	 */
	public String getChange() {
		if (this.modifyFlag == TPDSCModifyFlag.REMOVE) {
			return TPDSCModifyFlag.REMOVE.getModifyFlagValue();
		}
		return TPDSCModifyFlag.CHANGE.getModifyFlagValue();
	}

	public String getCreate() {
		if (this.modifyFlag != TPDSCModifyFlag.CREATE) {
			return null;
		}
		return "1";
	}

	public String getRemove() {
		if (this.modifyFlag != TPDSCModifyFlag.REMOVE) {
			return null;
		}

		return "-matchbulkobjs";
	}
}
