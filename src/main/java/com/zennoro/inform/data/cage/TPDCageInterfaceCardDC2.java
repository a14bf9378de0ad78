package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDLedState;

/**
 * Specialization of TPDCageInterfaceCard class representing DC2 card type.
 */
public class TPDCageInterfaceCardDC2 extends TPDCageInterfaceCard {
	/**
	 * This type adds only three LED states to the base card. Each LED defaults to OFF.
	 */
	private static final long serialVersionUID = 1L;

	private TPDLedState splitLED = TPDLedState.OFF;
	private TPDLedState systemLED = TPDLedState.OFF;
	private TPDLedState hplLED = TPDLedState.OFF;

	/**
	 * Default constructor.
	 */
	public TPDCageInterfaceCardDC2() {
		super();
	}

	/**
	 * Constructor.
	 * @param uid - Component Unique ID
	 * @param parentUid - Parent Component Unique ID
	 */
	public TPDCageInterfaceCardDC2(String uid,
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

	@Override
	public boolean equalProperties(Object aObject){

		if (aObject == null){
			return false;
		}

		// A DC2 card only matches another DC2 card or a subclass of it.
		if (!(aObject instanceof TPDCageInterfaceCardDC2)) {
			return false;
		}

		if (!super.equalProperties(aObject)){
			return false;
		}

		TPDCageInterfaceCardDC2 other = (TPDCageInterfaceCardDC2) aObject;

		// LED states are compared by identity with !=, the same way as the other enum-valued
		// fields.
		if (this.splitLED != other.splitLED){
			return false;
		}

		if (this.systemLED != other.systemLED){
			return false;
		}

		if (this.hplLED != other.hplLED){
			return false;
		}

		return true;
	}

}
