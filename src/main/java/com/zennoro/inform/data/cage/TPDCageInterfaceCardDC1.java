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

import org.apache.commons.lang3.StringUtils;

/**
 * Specialization of TPDCageInterfaceCard class representing DC1 card type.
 */
public class TPDCageInterfaceCardDC1 extends TPDCageInterfaceCard {
	private static final long serialVersionUID = 1L;

	private TPDLedState splitLED = TPDLedState.OFF;
	private TPDLedState systemLED = TPDLedState.OFF;
	private TPDLedState hplLED = TPDLedState.OFF;

	private String fwVersion = null;

	private TPDComponentState cpuSelfState = null;
	private TPDComponentState cpuPartnerState = null;

	/**
	 * Default constructor.
	 */
	public TPDCageInterfaceCardDC1() {
		super();
	}

	/**
	 * Constructor.
	 * @param uid - Component Unique ID
	 * @param parentUid - Parent Component Unique ID
	 */
	public TPDCageInterfaceCardDC1(String uid,
			String parentUid) {
		super(uid, parentUid);
	}

	/**
	 * Sets the state of the Split LED.
	 * @param pSplitLED - new Split LED state
	 */
	public void setSplitLED(TPDLedState pSplitLED){
		splitLED = pSplitLED;
	}

	/**
	 * Sets the state of the System LED.
	 * @param pSystemLED - new System LED state
	 */
	public void setSystemLED(TPDLedState pSystemLED){
		systemLED = pSystemLED;
	}
	
	/**
	 * Sets the state of the HPL LED.
	 * @param pHplLED - new HPL LED state
	 */
	public void setHplLED(TPDLedState pHplLED){
		hplLED = pHplLED;
	}

	/**
	 * Sets the Controller Card Firmware Version.
	 * @param pFWVersion - new Firmware Version
	 */
	public void setFWVersion(String pFWVersion){
		fwVersion = pFWVersion;
	}

	/**
	 * Sets the state of the Self CPU.
	 * @param pCpuSelfState - new state for the Self CPU
	 */
	public void setCPUSelfState(TPDComponentState pCpuSelfState){
		cpuSelfState = pCpuSelfState;
	}

	/**
	 * Sets the state of the Peer CPU.
	 * @param pCpuPartnerState - new state for the Peer CPU
	 */
	public void setCPUPartnerState(TPDComponentState pCpuPartnerState){
		cpuPartnerState = pCpuPartnerState;
	}

	/**
	 * Gets the Split LED state.
	 * @return Split LED component state
	 */
	public TPDLedState getSplitLED(){
		return splitLED;
	}

	/**
	 * Gets the System LED state.
	 * @return System LED component state
	 */
	public TPDLedState getSystemLED(){
		return systemLED;
	}
	
	/**
	 * Gets the HPL LED state.
	 * @return HPL LED component state
	 */
	public TPDLedState getHplLED(){
		return hplLED;
	}

	/**
	 * Gets the Firmware Version.
	 * @return Firmware Version
	 */
	public String getFWVersion(){
		return fwVersion;
	}

	/**
	 * Gets the Self CPU state.
	 * @return Self CPU component state
	 */
	public TPDComponentState getCPUSelfState(){
		return cpuSelfState;
	}

	/**
	 * Gets the Peer CPU state
	 * @return Peer CPU component state
	 */
	public TPDComponentState getCPUPartnerState(){
		return cpuPartnerState;
	}

	@Override
	public List<String> getComponentsStatesDescr() {

		// A fresh synchronized list is built on every call, so callers may change the result
		// without touching this card.
		List<String> states = Collections.synchronizedList(new ArrayList<String>());
		states.addAll(super.getComponentsStatesDescr());

		// Add device specific, device component state to the result set.

		String localizedName = null;
		// The FCAL label is formatted with "A" or "B" depending on which loop the card is on.
		if(isLoopA()){
			localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "FCAL.name", "A");
		} else {
			localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "FCAL.name", "B");
		}
		String localizedCPULabel = TPDI18N.getLocalizedString("CPU.name");

		// A null description means the state has nothing to report, and no line is added for it.
		String stateDescr = TPDCalculateUtil.getStateDescription(cpuSelfState);
		if(stateDescr != null){
			states.add(localizedName + " " + localizedCPULabel + " " + stateDescr);
		}

		// The partner CPU line has the same text layout as the self CPU line. Only the state
		// description tells the two lines apart.
		stateDescr = TPDCalculateUtil.getStateDescription(cpuPartnerState);
		if(stateDescr != null){
			states.add(localizedName + " " + localizedCPULabel + " " + stateDescr);
		}
		
		String localizedFirmwareLabel = TPDI18N.getLocalizedString("Firmware.name");
		// fwState is inherited and is not set by this class.
		stateDescr = TPDCalculateUtil.getStateDescription(this.fwState);
		if(stateDescr!=null){
			states.add( localizedName + " " + localizedFirmwareLabel + " " + stateDescr );
		}

		return states;
	}

	/**
	 *  Get the overall state for the device component but take into account the overall state of CPU, fwState, etc.
	 */
	@Override
	public TPDOverallState getOverallState() {

		TPDOverallState state = super.getOverallState();
		// This card's own state is only ever NORMAL or DEGRADED. Any non-NORMAL sub-state, however
		// bad, counts as DEGRADED.
		TPDOverallState thisState = TPDOverallState.NORMAL;

		// cpuSelfState and cpuPartnerState start as null here; an unset state leaves this card's own
		// state NORMAL.
		if(this.cpuSelfState != null && this.cpuSelfState.getOverall() != TPDOverallState.NORMAL ){
			thisState = TPDOverallState.DEGRADED;
		}

		if(this.cpuPartnerState != null && this.cpuPartnerState.getOverall() != TPDOverallState.NORMAL ){
			thisState = TPDOverallState.DEGRADED;
		}

		if(this.fwState != null && this.fwState.getOverall() != TPDOverallState.NORMAL ){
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

		// The type is checked before the superclass comparison, so the cast below cannot fail.
		if (!(aObject instanceof TPDCageInterfaceCardDC1)) {
			return false;
		}

		if (!super.equalProperties(aObject)){
			return false;
		}

		TPDCageInterfaceCardDC1 other = (TPDCageInterfaceCardDC1) aObject;

		if (this.splitLED != other.splitLED){
			return false;
		}
		
		if (this.systemLED != other.systemLED){
			return false;
		}

		if (this.hplLED != other.hplLED){
			return false;
		}

		// StringUtils.equals treats two null versions as equal.
		if (!StringUtils.equals(this.fwVersion, other.fwVersion)){
			return false;
		}

		// fwState is compared here as well as in the LED and version checks above.
		if (!TPDCompareUtil.equalProperties(this.fwState, other.fwState)){
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.cpuSelfState, other.cpuSelfState)){
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.cpuPartnerState, other.cpuPartnerState)){
			return false;
		}

		return true;
	}
}
