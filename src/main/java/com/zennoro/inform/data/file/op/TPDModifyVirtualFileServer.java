package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Encapsuluates all of the data associated with modifying a virtual file
 * server.
 * 
 */
public class TPDModifyVirtualFileServer extends TPDBaseOp implements
		Cloneable {

	private static final long serialVersionUID = 9084747534135761799L;

	/**
	 * The name of the file provisioning group supporting the VFS.
	 */
	private String fspName = null;

	/**
	 * Allows the user to specify a comment describing the VFS.
	 */
	private String comment = null;

	/**
	 * Hard block grace period.
	 */
	private Long blockGrace = null;

	/**
	 * Hard block inode period
	 */
	private Long inodeGrace = null;

	/**
	 * Should snapshots be included when calculating quotas?
	 */
	private Boolean snapQuota = null;

	/**
	 * Don't use the certificate associated with the VFS
	 */
	private Boolean nocert = null;

	/**
	 * represents the name of the local directory containing certificate files
	 */
	private String certificate = null;

	/**
	 * System Administrator specified name of the virtual file server.
	 */
	private String vfsName = null;

	/**
	 * The VFS name is both passed to the base operation as its name and stored in vfsName;
	 * setVfsName later changes only vfsName.
	 */
	public TPDModifyVirtualFileServer(String vfsname, String fspname,
			String comment) {
		super(vfsname);
		this.vfsName = vfsname;
		this.fspName = fspname;
		this.comment = comment;
	}

	/**
	 * Every field stays null. A null field here means the value was not supplied for the modify.
	 */
	public TPDModifyVirtualFileServer() {
	}

	public String getVfsName() {
		return vfsName;
	}

	public void setVfsName(final String vfsname) {
		this.vfsName = vfsname;
	}

	public String getFspName() {
		return fspName;
	}

	public void setFspName(final String fspoolname) {
		this.fspName = fspoolname;
	}

	public Long getBlockGrace() {
		return blockGrace;
	}

	public void setBlockGrace(final Long blockGrace) {
		this.blockGrace = blockGrace;
	}

	public Long getInodeGrace() {
		return inodeGrace;
	}

	public void setInodeGrace(final Long inodeGrace) {
		this.inodeGrace = inodeGrace;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(final String certificate) {
		this.certificate = certificate;
	}

	public Boolean getNoCert() {
		return nocert;
	}

	public void setNoCert(final Boolean nocert) {
		this.nocert = nocert;
	}

	public Boolean getSnapQuota() {
		return snapQuota;
	}

	public void setSnapQuota(final Boolean snapQuota) {
		this.snapQuota = snapQuota;
	}

}
