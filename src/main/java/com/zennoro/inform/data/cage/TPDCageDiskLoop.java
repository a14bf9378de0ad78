/*
 * Holds one loop connection of a cage disk: a component state and a short alpa value. The owning
 * disk reads the state to decide loop health, and equalProperties compares both fields.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;

public class TPDCageDiskLoop implements TPDUpdateable {
	private static final long serialVersionUID = 1L;
	private TPDComponentState state;
	/**
	 * Set to -1 until setAlpa is called.
	 */
	private short alpa;

	public TPDCageDiskLoop () {
		// Stays null until setState is called. TPDCageDisk reads it without a check, so it must be
		// set before the disk's state is computed.
		this.state = null;
		this.alpa = -1;
	}
	
	public void setState (TPDComponentState state) {
		this.state = state;
	}

	public void setAlpa (short alpa) {
		this.alpa = alpa;
	}
	
	public TPDComponentState getState () {
		return state;
	}

	public short getAlpa () {
		return alpa;
	}
	
	@Override
	public boolean equalProperties (Object obj) {
		if (obj == null)
			return false;
		
		if (obj instanceof TPDCageDiskLoop == false)
			return false;
		
		TPDCageDiskLoop other = (TPDCageDiskLoop) obj;

		/* comparing the properties */
		if (TPDCompareUtil.equalProperties (this.state, other.state) == false)
			return false;
		if (this.alpa != other.alpa)
			return false;
		
		return true;
	}
}
