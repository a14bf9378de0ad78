/*
 * Models a power supply in a cage that carries a general state, separate AC and DC component
 * states, the cage's type and name, and a list of fans. getOverallState folds these into one
 * severity: it takes the worst of the three states, then raises the result to at least DEGRADED
 * when any fan reports a non-NORMAL state. getComponentsStatesDescr builds one localized line from
 * the same states. Because the overall state is always derived, setting it directly throws.
 */
package com.zennoro.inform.data.env;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.cage.TPDCageType;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDCagePowerSupply extends TPDPowerSupply {

	private static final long serialVersionUID = 1L;

	protected TPDCageType cageType = TPDCageType.UNKNOWN;
	protected String cageName = null;
	protected boolean modelReadOnly = false;
	protected TPDComponentState state = null;
	protected TPDComponentState acState = null;
	/**
	 * dcState may stay null: getOverallState then skips it, and getComponentStates reads it only
	 * when eosFlag is true.
	 */
	protected TPDComponentState dcState = null;


	public TPDCagePowerSupply() {
		super();
	}

	public TPDCagePowerSupply(final String UID, final String parentUID) {
		super(UID, parentUID);
	}

	public void setCageType(final TPDCageType cageType) {
		this.cageType = cageType;
	}

	public void setCageName(final String cageName) {
		this.cageName = cageName;
	}

	public void setModelReadOnly(final boolean modelReadOnly) {
		this.modelReadOnly = modelReadOnly;
	}

	public void setState(final TPDComponentState state) {
		this.state = state;
	}

	public void setACState(final TPDComponentState acState) {
		this.acState = acState;
	}

	public void setDCState(final TPDComponentState dcState) {
		this.dcState = dcState;
	}

	/**
	 * Replaces any existing fans with a one-element list holding fan. The field is assigned
	 * directly, so the type filter in setFans does not run.
	 */
	public void setFan(final TPDCageFan fan) {
		this.fans = TPDCollectionUtil.create(fan);
	}

	@Override
	public void setOverallState(final TPDOverallState overallState) {
		// The overall state is computed in getOverallState, so every call here throws
		// RuntimeException.
		throw new RuntimeException("Not Supported");
	}

	public TPDCageType getCageType() {
		return cageType;
	}

	public String getCageName() {
		return cageName;
	}

	public boolean getModelReadOnly() {
		return modelReadOnly;
	}

	public TPDComponentState getState() {
		return state;
	}

	public TPDComponentState getACState() {
		return acState;
	}

	public TPDComponentState getDCState() {
		return dcState;
	}

	@Deprecated
	public TPDCageFan getFan() {
		// Returns the first fan, or null when none is held; the cast relies on every entry being a
		// TPDCageFan.
		return getFansCount() < 1?null:(TPDCageFan)this.fans.get(0);
	}

	@Deprecated
	public TPDCageFan getFan2() {
		// Same as getFan but for the second entry, returning null when fewer than two fans are
		// held.
		return getFansCount() < 2?null:(TPDCageFan)this.fans.get(1);
	}

	@Override
	public boolean isPartOf(final String compUID) {
		// Asks the base class first and scans the fans itself only when that finds nothing.
		boolean is = super.isPartOf(compUID);
		if(!is) {
			if(this.fans != null) {
				for(final TPDBaseObject obj : this.fans) {
					if(TPDStringUtil.nonNullEquals(obj.getUID(), compUID)) {
						is = true;
					}
				}
			}
		}
		return is;
	}

	@Override
	public TPDBaseObject findComponent(final String compUID) {
		// When several fans share the UID the loop keeps going, so the last match is returned.
		TPDBaseObject found = super.findComponent(compUID);
		if(found == null) {
			if(this.fans != null) {
				for(final TPDBaseObject obj : this.fans) {
					if(TPDStringUtil.nonNullEquals(obj.getUID(), compUID)) {
						found = obj;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Collects one localized phrase per component whose state has a description, in a fixed order:
	 * the supply's own state, then AC, then DC when eosFlag is set, then each fan. A null
	 * description leaves that component out.
	 */
	protected List<String> getComponentStates(final boolean eosFlag) {
		final List<String> states = new ArrayList<String>();

		String stateDescr = null;

		stateDescr = TPDCalculateUtil.getStateDescription(this.state);
		if(stateDescr != null) {
			states.add(stateDescr);
		}

		stateDescr = TPDCalculateUtil.getStateDescription(this.acState);
		if(stateDescr != null) {
			states.add(TPDI18N.formatWithBundle("LOCALIZED_API", "AC.name") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
					stateDescr);
		}

		if(eosFlag) {
			stateDescr = TPDCalculateUtil.getStateDescription(this.dcState);
			if(stateDescr != null) {
				states.add(TPDI18N.formatWithBundle("LOCALIZED_API", "DC.name") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
						stateDescr);
			}
		}

		// fans could be null
		if(fans != null) {
			for(final TPDBaseObject obj : fans) {
				// The cast assumes fans holds only TPDCageFan objects.
				final TPDComponentState fanState = ((TPDCageFan)obj).getState();
				stateDescr = TPDCalculateUtil.getStateDescription(fanState);
				if(stateDescr != null) {
					String fanname = ""; //$NON-NLS-1$
					// An ID of -1 means the fan has no number, so the plain Fan.name label is used
					// instead of one formatted with the ID.
					if(obj.getID() != -1) {
						fanname = TPDI18N.formatWithBundle("LOCALIZED_API", "Fan.name", obj.getID()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else {
						fanname = TPDI18N.formatWithBundle("LOCALIZED_API", "Fan.name"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					states.add(fanname +
							" " +  //$NON-NLS-1$
							stateDescr);
				}
			}
		}

		return states;
	}

	public String getComponentsStatesDescr(final boolean eosFlag) {
		final List<String> states = getComponentStates(eosFlag);

		// Starts with the supply's localized name formatted with its id, then joins the phrases
		// with a comma before every phrase but the first; phrases A and B give the prefix followed
		// by " A, B". With no phrases the method returns null rather than a bare prefix.
		if(states.size() != 0) {
			final StringBuilder stateBuf = new StringBuilder(TPDI18N.formatWithBundle("LOCALIZED_API", "PS.name", id)); //$NON-NLS-1$ //$NON-NLS-2$

			boolean comma = false;
			for(final String psstate : states) {
				if(comma) {
					stateBuf.append(","); //$NON-NLS-1$
				}
				else {
					comma = true;
				}
				stateBuf.append(" ").append(psstate); //$NON-NLS-1$
			}
			return stateBuf.toString();
		}

		return null;
	}

	@Override
	public TPDOverallState getOverallState() {
		// Starts from the general state and switches to the AC or DC overall state whenever that
		// one is worse. state and acState are dereferenced without a null check, so both must be
		// set before this is called.
		TPDOverallState ostate = this.state.getOverall();
		if(this.acState.getOverall().worseThan(ostate)) {
			ostate = this.acState.getOverall();
		}
		if(this.dcState != null &&
				this.dcState.getOverall().worseThan(ostate)) {
			ostate = this.dcState.getOverall();
		}
		if(getFansCount() > 0) {
			for(final TPDBaseObject obj : this.fans) {
				final TPDComponentState fanState = ((TPDCageFan)obj).getState();
				if(fanState != null &&
						fanState.getOverall() != TPDOverallState.NORMAL) {
					// A non-NORMAL fan lifts the result only up to DEGRADED. If the result is
					// already worse, for example FAILED from the AC state, it stays FAILED;
					// otherwise it becomes DEGRADED.
					if(!ostate.worseThan(TPDOverallState.DEGRADED)) {
						ostate = TPDOverallState.DEGRADED;
					}
				}
			}
		}
		return ostate;
	}

	@Override
	public boolean equalProperties(final Object obj) {
		if(obj == null) {
			return false;
		}
		if(!(obj instanceof TPDCagePowerSupply)) {
			return false;
		}

		if(!super.equalProperties(obj)) {
			return false;
		}

		final TPDCagePowerSupply other = (TPDCagePowerSupply) obj;

		// The fan list is compared in the base class. This method checks only the cage fields and
		// the three component states: cageType by reference, cageName as strings, and the states
		// through TPDCompareUtil.
		if(this.cageType != other.cageType) {
			return false;
		}

		if(!StringUtils.equals(cageName, other.cageName)) {
			return false;
		}

		if(modelReadOnly != other.modelReadOnly) {
			return false;
		}

		if(!TPDCompareUtil.equalProperties(state, other.state)) {
			return false;
		}

		if(!TPDCompareUtil.equalProperties(acState, other.acState)) {
			return false;
		}

		if(!TPDCompareUtil.equalProperties(dcState, other.dcState)) {
			return false;
		}

		return true;
	}

}
