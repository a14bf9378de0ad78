package com.zennoro.inform.data.cage;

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
 * Specialization of TPDCageInterfaceCard class representing DC3 cage type.
 */
public class TPDCageInterfaceCardDC3 extends TPDCageInterfaceCard {
	private static final long serialVersionUID = 1L;

	private boolean master = false;
	private String fwVersion = null;

	private TPDComponentState ifcState = null;
	private TPDComponentState eshState = null;
	private TPDComponentState extEshState = null;

	/**
	 * Default constructor.
	 */
	public TPDCageInterfaceCardDC3() {
		super();
	}

	/**
	 * Constructor.
	 * @param uid - Component Unique ID
	 * @param parentUid - Parent Component Unique ID
	 */
	public TPDCageInterfaceCardDC3(String uid,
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
	 * Sets the Controller Card Firmware Version.
	 * @param pFWVersion - new Firmware Version
	 */
	public void setFWVersion(String pFWVersion){
		fwVersion = pFWVersion;
	}

	/**
	 * Sets the state of the interface card.
	 * @param pIfcState - new state for the interface card
	 */
	public void setIFCState(TPDComponentState pIfcState){
		ifcState = pIfcState;
	}

	/**
	 * Sets the ESH state of the interface card.
	 * @param peshState - new ESH state
	 */
	public void setESHState(TPDComponentState peshState){
		eshState = peshState;
	}

	/**
	 * Sets the extended ESH state of the interface card.
	 * @param pExtEshState - new extended ESH state
	 */
	public void setExtendedESHState(TPDComponentState pExtEshState){
		extEshState = pExtEshState;
	}

	/**
	 * Gets the master node flag.
	 * @return if this is a master node.
	 */
	public boolean getMaster(){
		return master;
	}

	/**
	 * Gets the interface card firmware version.
	 * @return Firmware Version
	 */
	public String getFWVersion(){
		return fwVersion;
	}

	/**
	 * Gets the state of the interface card.
	 * @return interface card state
	 */
	public TPDComponentState getIFCState(){
		return ifcState;
	}

	/**
	 * Gets the ESH state of the interface card.
	 * @return ESH state
	 */
	public TPDComponentState getESHState(){
		return eshState;
	}

	/**
	 * Gets the extended ESH state of the interface card.
	 * @return extended ESH state
	 */
	public TPDComponentState getExtendedESHState(){
		return extEshState;
	}

	/**
	 *  Get the overall state for the device component but take in to account the overall state of ifcState, eshState, etc.
	 */
	@Override
	public TPDOverallState getOverallState() {

		TPDOverallState state = super.getOverallState();
		// The card's own contribution is NORMAL, or DEGRADED if any sub-state is not NORMAL.
		TPDOverallState thisState = TPDOverallState.NORMAL;

		if(this.fwState != null && this.fwState.getOverall() != TPDOverallState.NORMAL){
			thisState = TPDOverallState.DEGRADED;
		}

		// ifcState, eshState and extEshState start as null; an unset state leaves this card's own
		// state NORMAL.
		if(this.ifcState != null && this.ifcState.getOverall() != TPDOverallState.NORMAL ){
			thisState = TPDOverallState.DEGRADED;
		}

		if(this.eshState != null && this.eshState.getOverall() != TPDOverallState.NORMAL ){
			thisState = TPDOverallState.DEGRADED;
		}

		if(this.extEshState != null && this.extEshState.getOverall() != TPDOverallState.NORMAL ){
			thisState = TPDOverallState.DEGRADED;
		}

		// Keep the worse of the inherited state and this card's own state.
		if(thisState.worseThan(state)){
			state = thisState;
		}
		
		return state;
	}

	@Override
	public List<String> getComponentsStatesDescr() {

		// A new synchronized list is built per call, starting with the superclass entries.
		List<String> states = Collections.synchronizedList(new ArrayList<String>());
		states.addAll(super.getComponentsStatesDescr());

		// Add device specific, device component state to the result set.

		String localizedName = null;
		// The label uses "A" or "B" for the loop, as on DC1 cards.
		if(isLoopA()){
			localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "FCAL.name", "A");
		} else {
			localizedName = TPDI18N.formatWithBundle("LOCALIZED_API", "FCAL.name", "B");
		}

		String myifcState = TPDCalculateUtil.getStateDescription(ifcState);
		if (myifcState != null){
			states.add(localizedName + " " + myifcState);
		}

		// ESH state, followed by the extended ESH state in parentheses if present.
		String myeshState = TPDCalculateUtil.getStateDescription(eshState);
		if (myeshState != null){
			StringBuilder buf = new StringBuilder();
			buf.append(localizedName);
			buf.append(" ESH ");
			buf.append(myeshState);

			// The extended state is only shown when the ESH state itself has a description. On its
			// own it adds no line.
			String myextEshState = TPDCalculateUtil.getStateDescription(extEshState);
			if (myextEshState != null){
				buf.append(" (");
				buf.append(myextEshState);
				buf.append(")");
			}
			states.add(buf.toString());
		}
		// The firmware line uses getStateDescription. DCS cards use getFWStateDescription instead.
		String localizedFirmwareLabel = TPDI18N.getLocalizedString("Firmware.name");
		String myfwState = TPDCalculateUtil.getStateDescription(this.fwState);
		if (myfwState != null){
			states.add(localizedName + " " + localizedFirmwareLabel + " "
					+ myfwState);
		}

		return states;
	}

	@Override
	public boolean equalProperties(Object aObject){

		if (aObject == null){
			return false;
		}

		// The type is checked before the cast and before the superclass comparison.
		if (!(aObject instanceof TPDCageInterfaceCardDC3)) {
			return false;
		}

		if (!super.equalProperties(aObject)){
			return false;
		}

		TPDCageInterfaceCardDC3 other = (TPDCageInterfaceCardDC3) aObject;

		// The master flag takes part in the comparison here. The DCS equality check leaves it out.
		if (this.master != other.master){
			return false;
		}

		if (!StringUtils.equals(this.fwVersion, other.fwVersion)){
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.fwState, other.fwState)){
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.ifcState, other.ifcState)){
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.eshState, other.eshState)){
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.extEshState, other.extEshState)){
			return false;
		}

		return true;
	}
}
