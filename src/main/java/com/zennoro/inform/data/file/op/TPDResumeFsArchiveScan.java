/*
 * Identifies an archive scan job to resume by FPG, VFS, file store and job id. It is a plain
 * holder whose fields can be set through a constructor or through setters.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDResumeFsArchiveScan extends TPDBaseOp {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the fpg.
	 */
	private String fpgName = null;
	/**
	 * Store Name.
	 */
	private String fstoreName = null;

	/**
	 * Job Id
	 */
	private Long jobId = null;
	/**
	 * VFS name.
	 */
	private String vfsName = null;

	public TPDResumeFsArchiveScan() {
	}

	/**
	 * The argument order is FPG, VFS, file store, then job id, which differs from the order of the
	 * assignments below. The job id is a primitive long, so it is autoboxed and this constructor
	 * can never store a null job id.
	 */
	public TPDResumeFsArchiveScan(String fpgname, String vfsname,
			String fstorename, long jobid) {
		fpgName = fpgname;
		fstoreName = fstorename;
		jobId = jobid;
		vfsName = vfsname;
	}

	public String getFpgName() {
		return fpgName;
	}

	public void setFpgName(String fpgname) {
		fpgName = fpgname;
	}

	public String getFstoreName() {
		return this.fstoreName;
	}

	public void setFstoreName(String fstoreName) {
		this.fstoreName = fstoreName;
	}

	public String getVfsName() {
		return vfsName;
	}

	public void setVfsName(String vfsName) {
		this.vfsName = vfsName;
	}

	public Long getJobId() {
		return jobId;
	}

	/**
	 * Unlike the constructor, this setter takes a Long, so it can clear the job id back to null.
	 */
	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

}
