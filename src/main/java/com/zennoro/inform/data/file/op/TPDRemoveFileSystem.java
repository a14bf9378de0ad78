package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * This object represents the various parameters that may be passed to a
 * removefs command execution. At this time, the most important parameter is the
 * name of the file store to be removed. The other parameter that may be usable
 * in the future is the mounted flag but we're currently not making use of it.
 * 
 */
public class TPDRemoveFileSystem extends TPDBaseOp {

	private static final long serialVersionUID = -3663571697268610416L;

	/**
	 * Specifies that the file store is mounted.
	 */
	private Boolean mounted = null;

	/**
	 * Simple constructor with no values -- not recommended use if possible
	 */
	public TPDRemoveFileSystem() {
	}

	/**
	 * Constructor with values setting.
	 * 
	 * @param fsName
	 *            is the name of the file store to remove.
	 * @param mounted
	 *            specifies that the file store is mounted.
	 */
	public TPDRemoveFileSystem(String fsName, Boolean mounted) {
		// The file store name is held only as the base operation name.
		super(fsName);
		this.mounted = mounted;
	}

	/**
	 * getter/setter methods
	 */
	public Boolean getMounted() {
		return mounted;
	}

	public void setMounted(Boolean mounted) {
		this.mounted = mounted;
	}

}
