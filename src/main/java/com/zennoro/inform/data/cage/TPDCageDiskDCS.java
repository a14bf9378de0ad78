/*
 * Models a cage disk whose own health depends only on its optional ESI role. getOverallState
 * ignores the loop state and starts from NORMAL, and the state description combines the parent's
 * loop entry with an ESI line.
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

public class TPDCageDiskDCS extends TPDCageDisk {
	private static final long serialVersionUID = 1L;
	private boolean esiDisk;
	private TPDComponentState esiState;

	public TPDCageDiskDCS () {
		this.esiDisk = false;
		this.esiState = null;
	}

	public TPDCageDiskDCS (String UID, String parentUID) {
		super (UID, parentUID);
		
		this.esiDisk = false;
		this.esiState = null;
	}
	
	public void setESIDisk (boolean esiDisk) {
		this.esiDisk = esiDisk;
	}
	
	public void setESIState (TPDComponentState esiState) {
		this.esiState = esiState;
	}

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
		// The parent part still calls getLoopOverallState, which reads loopA and loopB, so both
		// loops must be set here even though getOverallState does not use them.
		List<String> states = Collections.synchronizedList (new ArrayList<String> ());
		
		/* add the parent states */
		states.addAll (super.getComponentsStatesDescr ());

		/* add ESI state */
		String name = TPDI18N.formatWithBundle ("LOCALIZED_API", "ESI.name", getPosition ().getDisk ());
		String stateDescr = TPDCalculateUtil.getStateDescription (esiState);
		if (stateDescr != null)
			states.add (name + " " + stateDescr);
		
		return states;
	}

	@Override
	public TPDOverallState getOverallState () {
		// Starting from a fixed NORMAL means no loop problem ever shows in this disk's overall
		// state.
		TPDOverallState state = TPDOverallState.NORMAL;
		
		// esiState must be non-null whenever esiDisk is true, because it is read without a check.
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
		
		if (obj instanceof TPDCageDiskDCS == false)
			return false;
		
		if (super.equalProperties (obj) == false)
			return false;
		
		TPDCageDiskDCS other = (TPDCageDiskDCS) obj;

		/* comparing the properties */
		if (this.esiDisk != other.esiDisk)
			return false;
		if (TPDCompareUtil.equalProperties (this.esiState, other.esiState) == false)
			return false;
		
		return true;
	}		
}
