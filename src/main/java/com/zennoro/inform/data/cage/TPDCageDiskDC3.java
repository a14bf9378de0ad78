/*
 * Models a cage disk whose loop health is supplied as one stored state instead of being worked out
 * from loops A and B. It overrides getLoopOverallState to return that value, so both the inherited
 * state description and getOverallState use it. It also adds the same optional ESI rule that
 * lowers health to DEGRADED.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TPDCageDiskDC3 extends TPDCageDisk {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as UNKNOWN. Because UNKNOWN is not NORMAL, the inherited description lists this disk
	 * until setLoopsState is called with NORMAL.
	 */
	private TPDOverallState loopsState;
	private boolean esiDisk;
	private TPDComponentState esiState;

	public TPDCageDiskDC3 () {
		this.loopsState = TPDOverallState.UNKNOWN;
		this.esiDisk = false;
		this.esiState = null;
	}

	public TPDCageDiskDC3 (String UID, String parentUID) {
		super (UID, parentUID);
		
		this.loopsState = TPDOverallState.UNKNOWN;
		this.esiDisk = false;
		this.esiState = null;
	}
	
	public void setLoopsState (TPDOverallState loopsState) {
		this.loopsState = loopsState;
	}
	
	public void setESIDisk (boolean esiDisk) {
		this.esiDisk = esiDisk;
	}
	
	public void setESIState (TPDComponentState esiState) {
		this.esiState = esiState;
	}

	public TPDOverallState getLoopsState () {
		return loopsState;
	}
	
	/**
	 * Unlike DC2, this getter uses the is prefix.
	 */
	public boolean isESIDisk () {
		return esiDisk;
	}
	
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
		// When the ESI description is null, only the parent's entries are returned.
		if (stateDescr != null)
			states.add (name + " " + stateDescr);
		
		return states;
	}

	@Override
	protected TPDOverallState getLoopOverallState () {
		return loopsState;
	}
	
	@Override
	public TPDOverallState getOverallState () {
		TPDOverallState state = super.getOverallState ();
		
		// Example: loopsState NORMAL with ESI DEGRADED gives DEGRADED. esiState must be non-null
		// whenever esiDisk is true.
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
		
		if (obj instanceof TPDCageDiskDC3 == false)
			return false;
		
		if (super.equalProperties (obj) == false)
			return false;
		
		TPDCageDiskDC3 other = (TPDCageDiskDC3) obj;

		/* comparing the properties */
		if (this.loopsState.equals (other.loopsState) == false)
			return false;
		if (this.esiDisk != other.esiDisk)
			return false;
		if (TPDCompareUtil.equalProperties (this.esiState, other.esiState) == false)
			return false;
		
		return true;
	}		
}
