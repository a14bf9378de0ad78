/*
 * Adds a system LED state to the cage disk, which starts as OFF. The LED takes part in equality,
 * and the disk's health rules are inherited unchanged.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDLedState;

public class TPDCageDiskDC1 extends TPDCageDisk {
	private static final long serialVersionUID = 1L;
	private TPDLedState systemLED;

	public TPDCageDiskDC1 () {
		this.systemLED = TPDLedState.OFF;
	}

	public TPDCageDiskDC1 (String UID, String parentUID) {
		super (UID, parentUID);
		this.systemLED = TPDLedState.OFF;
	}
	
	public void setSystemLED (TPDLedState systemLED) {
		this.systemLED = systemLED;
	}

	public TPDLedState getSystemLED () {
		return systemLED;
	}

	@Override
	public boolean equalProperties (Object obj) {
		if (obj == null)
			return false;
		
		if (obj instanceof TPDCageDiskDC1 == false)
			return false;
		
		if (super.equalProperties (obj) == false)
			return false;
		
		TPDCageDiskDC1 other = (TPDCageDiskDC1) obj;

		/* comparing the properties */
		if (this.systemLED.equals (other.systemLED) == false)
			return false;
		
		return true;
	}		
}
