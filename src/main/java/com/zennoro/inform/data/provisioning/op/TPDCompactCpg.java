/*
 * Options for compacting a CPG. keepLD and trimOnly are nullable Booleans, so they can remain
 * unset, while check is a plain boolean that defaults to false.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseListOp;

/**
 * Compact CPG, keep LD, trimOnly, check flags
 *
 */
public class TPDCompactCpg extends TPDBaseListOp {
	private Boolean keepLD = null;
	private Boolean trimOnly = null;
	/**
	 * Only check is missing from the constructor; it can be changed only through setCheck.
	 */
	private boolean check = false;
	
	public TPDCompactCpg(Boolean keepLD, Boolean trimOnly) {
		super(null);
		this.keepLD = keepLD;
		this.trimOnly = trimOnly;
	}

	public void setKeepLD(Boolean keepLD) {
		this.keepLD = keepLD;
	}

	public void setTrimOnly(Boolean trimOnly) {
		this.trimOnly = trimOnly;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public Boolean isKeepLD() {
		return keepLD;
	}

	public Boolean isTrimOnly() {
		return trimOnly;
	}

	public boolean isCheck() {
		return check;
	}
}
