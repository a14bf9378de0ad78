/*
 * Extends the cage disk with a system LED and an optional ESI role whose state can lower the
 * disk's health. getOverallState starts from the loop-derived state and caps it at DEGRADED when
 * the ESI part is unhealthy. getComponentsStatesDescr appends an ESI line after the parent's
 * entries.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDLedState;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TPDCageDiskDC2 extends TPDCageDisk {
	private static final long serialVersionUID = 1L;
	private TPDLedState systemLED;
	private boolean esiDisk;
	/**
	 * Only meaningful while esiDisk is true; getESIState hides it otherwise.
	 */
	private TPDComponentState esiState;

	public TPDCageDiskDC2 () {
		this.systemLED = TPDLedState.OFF;
		this.esiDisk = false;
		this.esiState = null;
	}

	public TPDCageDiskDC2 (String UID, String parentUID) {
		super (UID, parentUID);
		
		this.systemLED = TPDLedState.OFF;
		this.esiDisk = false;
		this.esiState = null;
	}
	
	public void setSystemLED (TPDLedState systemLED) {
		this.systemLED = systemLED;
	}

	public void setESIDisk (boolean esiDisk) {
		this.esiDisk = esiDisk;
	}
	
	public void setESIState (TPDComponentState esiState) {
		this.esiState = esiState;
	}

	public TPDLedState getSystemLED () {
		return systemLED;
	}

	public boolean getESIDisk () {
		return esiDisk;
	}

	/**
	 * Returns null for a disk that is not an ESI disk, even if esiState was set.
	 */
	public TPDComponentState getESIState () {
		if (esiDisk)
			return esiState;
		else
			return null;
	}

	@Override
	public List<String> getComponentsStatesDescr () {
		List<String> states = Collections.synchronizedList (new ArrayList<String> ());
		
		/* add the parent states */
		states.addAll (super.getComponentsStatesDescr ());

		/* add ESI state */
		String name = TPDI18N.formatWithBundle ("LOCALIZED_API", "ESI.name", getPosition ().getDisk ());
		String stateDescr = TPDCalculateUtil.getStateDescription (esiState);
		// No ESI line is added when the description comes back null.
		if (stateDescr != null)
			states.add (name + " " + stateDescr);
		
		return states;
	}

	@Override
	public TPDOverallState getOverallState () {
		TPDOverallState state = super.getOverallState ();
		
		// The ESI state is read only when esiDisk is true, and it must be non-null then. Example:
		// loops NORMAL and ESI FAILED give DEGRADED, while a loop-derived state worse than
		// DEGRADED is left as it is.
		if ((esiDisk) &&
				(esiState.getOverall () != TPDOverallState.NORMAL) &&
				(state.worseThan (TPDOverallState.DEGRADED) == false)) {
			state = TPDOverallState.DEGRADED;
		}
		
		return state;
	}
	
	@Override
	public boolean equalProperties (Object obj) {
		if (obj == null)
			return false;
		
		if (obj instanceof TPDCageDiskDC2 == false)
			return false;
		
		if (super.equalProperties (obj) == false)
			return false;
		
		TPDCageDiskDC2 other = (TPDCageDiskDC2) obj;

		/* comparing the properties */
		if (this.systemLED.equals (other.systemLED) == false)
			return false;
		if (this.esiDisk != other.esiDisk)
			return false;
		if (TPDCompareUtil.equalProperties (this.esiState, other.esiState) == false)
			return false;
		
		return true;
	}		
}
