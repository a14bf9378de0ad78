package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDRemoveFsArchiveScan extends TPDBaseOp {

	private static final long serialVersionUID = 1L;

	/**
	 * Represents the name of the fpg that will host the datamover
	 */
	private String fpgName = null;
	/**
	 * Name of the vfs associated with the file store.
	 */
	private String vfsName = null;
	/**
	 * -fstore filestore Specifies the name of the file store associated with
	 * the archive file system.
	 */
	private String fstoreName = null;
	/**
	 * Job id of the current scan job.
	 */
	private Long jobId = null;

	/**
	 * No name is passed to the base operation, so only these fields identify the scan. A null
	 * jobid is kept as given.
	 */
	public TPDRemoveFsArchiveScan(String fpgname, String vfsname,
			String fstoreName, Long jobid) {
		this.fpgName = fpgname;
		this.vfsName = vfsname;
		this.fstoreName = fstoreName;
		this.jobId = jobid;
	}

	/**
	 * Leaves every field, including the job ID, null.
	 */
	public TPDRemoveFsArchiveScan() {
	}

	public String getFpgName() {
		return fpgName;
	}

	public void setFpgName(String fpgName) {
		this.fpgName = fpgName;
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

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobid) {
		this.jobId = jobid;
	}

}
