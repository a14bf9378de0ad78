/*
 * Models a power supply serving a pair of nodes, with an optional battery and one fan. Its health
 * comes from arrays of failed and degraded translated states. getOverallState reports FAILED,
 * DEGRADED or NORMAL depending only on which arrays are present, and getStates passes both arrays
 * to TPDCalculateUtil. getStatesDescr and getComponentsStatesDescr turn the arrays, together with
 * the battery, into text. The overall state is always derived, so setting it throws.
 */
package com.zennoro.inform.data.env;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentStates;
import com.zennoro.inform.data.base.TPDLedState;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TPDNodePowerSupply extends TPDPowerSupply {

	private static final long serialVersionUID = 1L;


	/**
	 * -1 marks a node ID that has not been set.
	 */
	private int primaryNodeID = -1;
	private int secondaryNodeID = -1;
	private TPDXlatType[] failedStates = null;
	private TPDXlatType[] degradedStates = null;
	private TPDBattery battery = null;
	private TPDLedState serviceLED = null;


	public TPDNodePowerSupply() { super(); }

	public TPDNodePowerSupply(final String UID, final String parentUID) { super(UID, parentUID); }

	public void setPrimaryNodeID(final int primaryNodeID) {
		this.primaryNodeID = primaryNodeID;
	}

	public void setSecondaryNodeID(final int secondaryNodeID) {
		this.secondaryNodeID = secondaryNodeID;
	}

	public void setFailedStates(final TPDXlatType[] failedStates) {
		this.failedStates = failedStates;
	}

	public void setDegradedStates(final TPDXlatType[] degradedStates) {
		this.degradedStates = degradedStates;
	}

	/**
	 * Besides storing the battery, copies this supply's current parentUID into it as its node UID.
	 * Passing null clears the field and leaves the old battery untouched.
	 */
	public void setBattery(final TPDBattery battery) {
		this.battery = battery;
		if(this.battery != null) {
			this.battery.setNodeUID(parentUID);
		}
	}

	/**
	 * Replaces the fans with a one-element list holding fan. The field is assigned directly, so
	 * the TPDCageFan filter in setFans does not run.
	 */
	public void setFan(final TPDNodeFan fan) {
		this.fans = TPDCollectionUtil.create(fan);
	}

	public void setServiceLED(final TPDLedState serviceLED) {
		this.serviceLED = serviceLED;
	}

	@Override
	public void setOverallState(final TPDOverallState overallState) {
		throw new RuntimeException("Not Supported");
	}

	public int getPrimaryNodeID() {
		return primaryNodeID;
	}

	public int getSecondaryNodeID() {
		return secondaryNodeID;
	}

	public List<String> getStatesDescr() {
		// Adds failed descriptions first, then degraded ones. The battery is consulted only when
		// both arrays are null, and it then adds one DEGRADED entry if either of its arrays is
		// non-empty. An empty result becomes [NORMAL]; for example, a non-null but empty
		// failedStates skips the battery and yields [NORMAL].
		final List<String> states = Collections.synchronizedList(new ArrayList<String>());
		if(failedStates != null) {
			for(final TPDXlatType xlat : failedStates) {
				states.add(xlat.getDescription());
			}
		}
		if(degradedStates != null) {
			for(final TPDXlatType xlat : degradedStates) {
				states.add(xlat.getDescription());
			}
		}
		if(failedStates == null &&
				degradedStates == null &&
				battery != null) {
			final TPDXlatType[] batFailedStates = battery.getFailedStates();
			final TPDXlatType[] batDegradedStates = battery.getDegradedStates();
			if((batFailedStates != null &&
					batFailedStates.length != 0) ||
					(batDegradedStates != null &&
					batDegradedStates.length != 0)) {
				states.add(TPDOverallState.DEGRADED.toString());
			}
		}
		if(states.size() == 0) {
			states.add(TPDOverallState.NORMAL.toString());
		}
		return states;
	}

	public TPDXlatType[] getFailedStates() {
		return failedStates;
	}

	public TPDXlatType[] getDegradedStates() {
		return degradedStates;
	}

	public TPDBattery getBattery() {
		return battery;
	}

	public TPDLedState getServiceLED() {
		return serviceLED;
	}

	@Deprecated
	public TPDNodeFan getFan() {
		final int count = this.fans == null?0:this.fans.size();
		// Returns null when no fan is held; the cast assumes the first entry is a TPDNodeFan.
		return (TPDNodeFan)(count == 0 ?null:this.fans.get(0));
	}


	public String getComponentsStatesDescr() {
		// Unlike getStatesDescr, this always appends the battery's descriptions, whether or not
		// the supply's own arrays are set, and an empty list yields null instead of NORMAL.
		final List<String> states = new ArrayList<String>();
		if(failedStates != null) {
			for(final TPDXlatType xlat : failedStates) {
				states.add(xlat.getDescription());
			}
		}
		if(degradedStates != null) {
			for(final TPDXlatType xlat : degradedStates) {
				states.add(xlat.getDescription());
			}
		}
		if(battery != null) {
			states.addAll(battery.getStatesDescr());
		}
		if(states.size() != 0) {
			// Uses the same format as the cage supply: the localized name with id, then the
			// phrases separated by ", ".
			final StringBuilder stateBuf = new StringBuilder(TPDI18N.formatWithBundle("LOCALIZED_API", "PS.name", id)); //$NON-NLS-1$ //$NON-NLS-2$
			boolean comma = false;
			for(final String state : states) {
				if(comma) {
					stateBuf.append(","); //$NON-NLS-1$
				}
				else {
					comma = true;
				}
				stateBuf.append(" ").append(state); //$NON-NLS-1$
			}
			return stateBuf.toString();
		}

		return null;
	}

	public TPDComponentStates getStates() {
		return TPDCalculateUtil.calculateStates(failedStates, degradedStates);
	}

	@Override
	public TPDOverallState getOverallState() {
		// Only presence is tested: a non-null failedStates, even an empty one, gives FAILED and
		// takes precedence over degradedStates.
		if(failedStates != null) {
			return TPDOverallState.FAILED;
		}
		if(degradedStates != null) {
			return TPDOverallState.DEGRADED;
		}
		return TPDOverallState.NORMAL;
	}

	@Override
	public boolean isPartOf(final String compUID) {
		if(super.isPartOf(compUID)) {
			return true;
		}

		if(battery != null && TPDStringUtil.nonNullEquals(battery.getUID(), compUID)) {
			return true;
		}

		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends TPDBaseObject> T findComponent(final String compUID) {
		// Searches the fans through the base class first, then the battery. The cast to T is
		// unchecked, so a caller expecting another type fails at its own assignment.
		final T comp = super.findComponent(compUID);
		if(comp != null) {
			return comp;
		}

		if(battery != null && TPDStringUtil.nonNullEquals(battery.getUID(), compUID)) {
			return (T) battery;
		}

		return null;
	}

	@Override
	public boolean equalProperties(final Object obj) {
		if(obj == null) {
			return false;
		}
		if(!(obj instanceof TPDNodePowerSupply)) {
			return false;
		}

		if(!super.equalProperties(obj)) {
			return false;
		}

		final TPDNodePowerSupply other = (TPDNodePowerSupply) obj;

		if(primaryNodeID != other.primaryNodeID) {
			return false;
		}

		if(secondaryNodeID != other.secondaryNodeID) {
			return false;
		}

		if(!TPDCompareUtil.equals(failedStates, other.failedStates)) {
			return false;
		}

		if(!TPDCompareUtil.equals(degradedStates, other.degradedStates)) {
			return false;
		}

		if(!TPDCompareUtil.equalProperties(battery, other.battery)) {
			return false;
		}

		// The service LED is compared by reference, while the state arrays go through
		// TPDCompareUtil.equals.
		if(serviceLED != other.serviceLED) {
			return false;
		}

		return true;
	}

}
