/*
 * Pairs a command header with a Boolean flag that starts true and an int rc that stays -1 until
 * setRc is called; the flag is boxed, so it can hold null.
 */
package com.zennoro.inform.data.upgrade.core;

public class TPDArrayUpgradeCmdHdrExt {

	private TPDArrayUpgradeCmdHdr hdr = null;

	private Boolean flag = true;

	private int rc = -1;
	public int getRc() {
		return rc;
	}

	public void setRc(int rc) {
		this.rc = rc;
	}

	public TPDArrayUpgradeCmdHdr getHdr() {
		return hdr;
	}

	public void setHdr(TPDArrayUpgradeCmdHdr hdr) {
		this.hdr = hdr;
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}





}
