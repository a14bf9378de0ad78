package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Provides an abstraction that indicates to the domain class that this is a set
 * of data values for the domain object that includes a set of values to be used
 * as part of a share operation (create/modify).
 * 
 */
public abstract class TPDSetFileShare extends TPDBaseOp {

	private static final long serialVersionUID = 6968266008097347960L;

	/**
	 * This value represents the FSP Name for either operation.
	 */
	private String fspName = null;

	/**
	 * This value represents the name of the VFS that is supporting the file
	 * share.
	 */
	private String vfsName = null;

	/**
	 * This value represents the name of the file store which is a component or
	 * sub-object of the VFS.
	 */
	private String fstoreName = null;

	/**
	 * This value represents any comment provided on the create or the
	 * subsequent modify of the data item.
	 */
	private String comment = null;

	/**
	 * This value represents the directory of the share.
	 */
	private String shareDir = null;

	/**
	 * This value represents the name of the SMB share
	 */
	private String shareName = null;

	/**
	 * Default constructor using no parameters.
	 */
	public TPDSetFileShare() {
	}

	/**
	 * Creates a set file share object giving it a name.
	 * 
	 * @param sharename
	 *            is the name for the object.
	 */
	public TPDSetFileShare(String sharename) {
		// Only the base operation name is set here; shareName stays null until setShareName is
		// called.
		super(sharename);
	}

	/**
	 * getter/setter methods
	 */
	public void setFspName(String fspName) {
		this.fspName = fspName;
	}

	public String getFspName() {
		return fspName;
	}

	public void setShareDir(String shareDir) {
		this.shareDir = shareDir;
	}

	public String getShareDir() {
		return shareDir;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

}
