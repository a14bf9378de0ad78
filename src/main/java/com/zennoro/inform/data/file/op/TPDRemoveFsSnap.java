/*
 * Names one file store snapshot to remove by its FSP, VFS, file store and snapshot name. Every
 * value is a plain nullable string field with a getter and a setter.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDRemoveFsSnap extends TPDBaseOp {

	private static final long serialVersionUID = -7904580037935223888L;

	private String fspName = null;

	private String vfsName = null;

	private String fstoreName = null;

	private String snapName = null;

	/**
	 * No name is passed to the base class here. Only the four fields in this class are filled.
	 */
	public TPDRemoveFsSnap(String fspname, String vfsname, String fstoreName,
			String snapName) {
		this.fspName = fspname;
		this.vfsName = vfsname;
		this.fstoreName = fstoreName;
		this.snapName = snapName;
	}

	/**
	 * Leaves all four names null, so each one must be set through its setter before use.
	 */
	public TPDRemoveFsSnap() {
	}

	public String getFspName() {
		return fspName;
	}

	public void setFspName(String fspName) {
		this.fspName = fspName;
	}

	public String getVfsName() {
		return vfsName;
	}

	public void setVfsName(String vfsName) {
		this.vfsName = vfsName;
	}

	public String getFstoreName() {
		return fstoreName;
	}

	public void setFstoreName(String fstoreName) {
		this.fstoreName = fstoreName;
	}

	public String getSnapName() {
		return snapName;
	}

	public void setSnapName(String snapname) {
		this.snapName = snapname;
	}

}
