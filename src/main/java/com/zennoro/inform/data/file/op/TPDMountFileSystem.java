package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * This file represents the various components that are necessary to build and
 * perform a "mountfs" operation.
 * 
 */
public class TPDMountFileSystem extends TPDBaseOp {

	private static final long serialVersionUID = -9081474977992539665L;

	/**
	 * this flag remounts the file system.
	 */
	private Boolean remount = null;

	/**
	 * set to true if readwrite should be selected.
	 */
	private Boolean readwrite = null;

	/**
	 * This constructor requires the name of the file store upon which the
	 * constructor will be applied. The remount and readwrite flags can also be
	 * provided.
	 * 
	 * @param fsname
	 *            is the name of the file store.
	 * @param remount
	 *            indicates the need to trigger a remount on the filesystem.
	 * @param readwrite
	 *            allows read/write access the File Store.
	 */
	public TPDMountFileSystem(String fsname, Boolean remount, Boolean readwrite) {
		// The file store name becomes the operation name, and no separate field holds it.
		super(fsname);
		// A null flag means the value was not supplied.
		this.remount = remount;
		this.readwrite = readwrite;
	}

	public Boolean getRemount() {
		return remount;
	}

	public void setRemount(Boolean remount) {
		this.remount = remount;
	}

	public Boolean getReadWrite() {
		return readwrite;
	}

	public void setReadWrite(Boolean readwrite) {
		this.readwrite = readwrite;
	}

}
