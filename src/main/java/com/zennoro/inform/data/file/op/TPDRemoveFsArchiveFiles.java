package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;

public class TPDRemoveFsArchiveFiles extends TPDDomainOp {

	private static final long serialVersionUID = 1L;

	/** Name of the fpg hosting the datamover. */
	private String fpgname = null;
	/**
	 * -fstore filestore Specifies the name of the file store associated with
	 * the archive file system.
	 */
	private String fstoreName = null;
	/** Name of the vfs associated with the file store. */
	private String vfsname = null;
	/** Path of the file store. */
	private String basepath = null;
	/** File name of archive file system. */
	private String files = null;
	/**
	 * Path and file name of text file containing list of archive file systems
	 * to remove.
	 */
	private String inputfile = null;

	/**
	 * Leaves every field null.
	 */
	public TPDRemoveFsArchiveFiles() {
	}

	/**
	 * This form leaves fstoreName null; use the six-argument form to name a file store.
	 */
	public TPDRemoveFsArchiveFiles(String fpgname, String vfsname,
			String basepath, String files, String inputfile) {
		this.fpgname = fpgname;
		this.vfsname = vfsname;
		this.basepath = basepath;
		this.files = files;
		this.inputfile = inputfile;
	}

	/**
	 * Same as the five-argument form, plus the file store name.
	 */
	public TPDRemoveFsArchiveFiles(String fpgname, String vfsname,
			String basepath, String files, String inputfile, String fstoreName) {
		this.fpgname = fpgname;
		this.vfsname = vfsname;
		this.basepath = basepath;
		this.files = files;
		this.inputfile = inputfile;
		this.fstoreName = fstoreName;
	}

	public String getFpgName() {
		return fpgname;
	}

	public void setFpgName(String fpgname) {
		this.fpgname = fpgname;
	}

	public String getVfsName() {
		return vfsname;
	}

	public void setVfsName(String vfsname) {
		this.vfsname = vfsname;
	}

	public String getBasepath() {
		return basepath;
	}

	public void setBasepath(String basepath) {
		this.basepath = basepath;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getInputFile() {
		return inputfile;
	}

	public void setInputFile(String inputfile) {
		this.inputfile = inputfile;
	}

	public String getFstoreName() {
		return fstoreName;
	}

	public void setFstoreName(String fstoreName) {
		this.fstoreName = fstoreName;
	}

}
