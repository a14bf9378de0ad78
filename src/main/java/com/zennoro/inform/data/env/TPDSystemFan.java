/*
 * Models a fan tied to a pair of nodes, with a second speed reading, status and service LEDs, and
 * an array of translated states. getNodePair formats the two node IDs for display. getStatesDescr
 * turns the state array into text and falls back to NORMAL only when no array is set.
 */
package com.zennoro.inform.data.env;

import com.zennoro.inform.data.base.TPDLedState;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TPDSystemFan extends TPDFan {

	private static final long serialVersionUID = 1L;


	private int primaryNodeID = -1;
	private int secondaryNodeID = -1;
	/**
	 * statusLED starts as OFF while serviceLED starts as null, so an unset service LED compares
	 * equal only to another null.
	 */
	private TPDLedState statusLED = TPDLedState.OFF;
	private TPDXlatType[] states = null;
	private TPDXlatType speedB = null;
	private TPDLedState serviceLED = null;


	public TPDSystemFan() { super(); }

	public TPDSystemFan(final String UID, final String parentUID) { super(UID, parentUID); }

	public void setPrimaryNodeID(final int primaryNodeID) {
		this.primaryNodeID = primaryNodeID;
	}

	public void setSecondaryNodeID(final int secondaryNodeID) {
		this.secondaryNodeID = secondaryNodeID;
	}

	public void setStatusLED(final TPDLedState statusLED) {
		this.statusLED = statusLED;
	}

	public void setStates(final TPDXlatType[] states) {
		this.states = states;
	}

	public void setSpeedB(final TPDXlatType speedB) {
		this.speedB = speedB;
	}

	public void setServiceLED(final TPDLedState serviceLED) {
		this.serviceLED = serviceLED;
	}

	@Override
	public boolean getSafeToRemove() {
		return this.safeToRemove;
	}

	public int getPrimaryNodeID() {
		return primaryNodeID;
	}

	public int getSecondaryNodeID() {
		return secondaryNodeID;
	}

	public TPDLedState getStatusLED() {
		return statusLED;
	}

	public TPDXlatType[] getStates() {
		return states;
	}

	public TPDXlatType getSpeedB() {
		return speedB;
	}

	public TPDLedState getServiceLED() {
		return serviceLED;
	}

	public String getNodePair() {
		// A secondary ID of -1 means there is no pair, so null is returned. Otherwise both IDs,
		// primary first, are formatted through the localized formatter.slashPair pattern.
		if(this.secondaryNodeID == -1) {
			return null;
		}
		return TPDI18N.formatWithBundle("LOCALIZED_API", "formatter.slashPair", this.primaryNodeID, this.secondaryNodeID); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List<String> getStatesDescr() {
		// Each state contributes its description in array order. NORMAL is added only when states
		// is null, so an empty array gives an empty list.
		final List<String> localstates = Collections.synchronizedList(new ArrayList<String>());
		if(states != null) {
			for(final TPDXlatType  xlat : this.states) {
				localstates.add(xlat.getDescription());
			}
		}
		if(states == null) {
			localstates.add(TPDOverallState.NORMAL.toString());
		}
		return localstates;
	}

	@Override
	public boolean equalProperties(final Object obj) {
		if(obj == null) {
			return false;
		}
		if(!(obj instanceof TPDSystemFan)) {
			return false;
		}

		if(!super.equalProperties(obj)) {
			return false;
		}

		final TPDSystemFan other = (TPDSystemFan) obj;
		if(primaryNodeID != other.primaryNodeID) {
			return false;
		}

		if(secondaryNodeID != other.secondaryNodeID) {
			return false;
		}

		if(statusLED != other.statusLED) {
			return false;
		}

		// Compares the states through TPDCompareUtil.equals and speedB through equalProperties;
		// both LED fields are compared by reference.
		if(!TPDCompareUtil.equals(states, other.states)) {
			return false;
		}

		if(!TPDCompareUtil.equalProperties(speedB, other.speedB)) {
			return false;
		}

		if(serviceLED != other.serviceLED) {
			return false;
		}

		return true;
	}

}
