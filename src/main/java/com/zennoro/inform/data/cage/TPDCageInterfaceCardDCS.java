package com.zennoro.inform.data.cage;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Specialization of TPDCageInterfaceCard class representing DCS cage type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDCageInterfaceCardDCS extends TPDCageInterfaceCard {
	private static final long serialVersionUID = 1L;

	private boolean master = false;
	private String fwVersion = null;

	private TPDComponentState moduleState = null;

	/**
	 * Default constructor.
	 */
	public TPDCageInterfaceCardDCS() {
		super();
	}

	/**
	 * Constructor.
	 * @param uid - Component Unique ID
	 * @param parentUid - Parent Component Unique ID
	 */
	public TPDCageInterfaceCardDCS(String uid,
			String parentUid) {
		super(uid, parentUid);
	}

	/**
	 * Sets if this is a 'master' node.
	 * @param pMaster - if this is a master node
	 */
	public void setMaster(boolean pMaster){
		master = pMaster;
	}

	/**
	 * Sets the Interface Card Firmware Version.
	 * @param pFWVersion - new Firmware Version
	 */
	public void setFWVersion(String pFWVersion){
		fwVersion = pFWVersion;
	}

	/**
	 * Sets the state of the module.
	 * @param pModuleState - new state for the Module
	 */
	public void setModuleState(TPDComponentState pModuleState){
		moduleState = pModuleState;
	}

	/**
	 * Gets the master node flag.
	 * @return if this is a master node.
	 */
	public boolean getMaster(){
		return master;
	}

	/**
	 * Gets the Firmware Version.
	 * @return Firmware Version
	 */
	public String getFWVersion(){
		return fwVersion;
	}

	/**
	 * Gets the Module state.
	 * @return Module state
	 */
	public TPDComponentState getModuleState(){
		return moduleState;
	}

	@Override
	public void setPorts(List<TPDCageInterfaceCardPort> pPorts){
		// Keep at most the first two ports
		List<TPDCageInterfaceCardPort> sasPorts = new ArrayList<TPDCageInterfaceCardPort>();
		// A null port list is stored as an empty list, not as null. Example: five ports given, so
		// the first two are kept in their order.
		if(pPorts != null) {
			int count = 0;
			for(TPDCageInterfaceCardPort obj: pPorts){
				sasPorts.add(obj);
				count++;
				if (count == 2) {
					break;
				}
			}
		}
		// The superclass always receives a new list and never the caller's list.
		super.setPorts(sasPorts);
	}

	@Override
	public List<String> getComponentsStatesDescr() {

		List<String> states = Collections.synchronizedList(new ArrayList<String>());
		states.addAll(super.getComponentsStatesDescr());

		// Add device specific, device component state to the result set.
		String localizedName = null;
		if(isLoopA()){
			// The card label uses "0" or "1" for the loop, unlike the A/B labels on other card
			// types.
			localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "Card.name", "0");
		} else {
			localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "Card.name", "1");
		}
		
		String localizedModuleLabel = TPDI18N.getLocalizedString("Module.name");
		String stateDescr = TPDCalculateUtil.getStateDescription(moduleState);
		if(stateDescr!=null){
			states.add( localizedName + " " + localizedModuleLabel + " " + stateDescr );
		}
		
		String localizedFirmwareLabel = TPDI18N.getLocalizedString("Firmware.name");
		// Firmware text comes from getFWStateDescription, not from getStateDescription.
		stateDescr = TPDCalculateUtil.getFWStateDescription(this.fwState);
		if(stateDescr!=null){
			states.add( localizedName + " " + localizedFirmwareLabel + " " + stateDescr );
		}

		return states;
	}

	@Override
	public TPDOverallState getOverallState() {

		TPDOverallState state = super.getOverallState();
		TPDOverallState thisState = TPDOverallState.NORMAL;

		// moduleState and fwState start as null; an unset state leaves this card's own state
		// NORMAL.
		if(this.moduleState != null && this.moduleState.getOverall() != TPDOverallState.NORMAL) {
			thisState = TPDOverallState.DEGRADED;
		}
		if(this.fwState != null && this.fwState.getOverall() != TPDOverallState.NORMAL) {
			thisState = TPDOverallState.DEGRADED;
		}
			
		// Keep the worse of the inherited state and this card's own state.
		if(thisState.worseThan(state)){
			state = thisState;
		}
		
		return state;
	}

	
	@Override
	public boolean equalProperties(Object aObject){
	
		if (aObject == null){
			return false;
		}

		if (!(aObject instanceof TPDCageInterfaceCardDCS)) {
			return false;
		}

		if (!super.equalProperties(aObject)){
			return false;
		}

		TPDCageInterfaceCardDCS other = (TPDCageInterfaceCardDCS) aObject;

		// master is not part of this comparison, so two cards that differ only in master compare
		// as equal.
		if (!StringUtils.equals(this.fwVersion, other.fwVersion)){
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.fwState, other.fwState)){
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.moduleState, other.moduleState)){
			return false;
		}

		return true;
	}
}
