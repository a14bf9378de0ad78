package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDLedState;
import com.zennoro.inform.data.util.TPDCompareUtil;

/**
 * Specialization of <code>TPDCageInterfaceCardPort</code> class representing a cage interface card port for DC2 type.
 */
public class TPDCageInterfaceCardPortDC2 extends TPDCageInterfaceCardPort {
	private static final long serialVersionUID = 1L;

	/**
	 * The receive and transmit LEDs default to OFF.
	 */
	private TPDLedState linkRXLED = TPDLedState.OFF;
	private TPDLedState linkTXLED = TPDLedState.OFF;
	
	/**
	 * Default constructor.
	 */
	public TPDCageInterfaceCardPortDC2() {
		super();
	}

	/**
	 * Constructor.
	 * @param UID - Component Unique ID
	 * @param parentUID - Parent Component Unique ID
	 */
	public TPDCageInterfaceCardPortDC2(String UID, String parentUID) {
		super(UID, parentUID);
	}

	/**
	 * Sets the Link Receive LED status for the Cage Interface Card Port.
	 * @param pLinkRXLED - cage link receive LED state
	 */
	public void setLinkRXLED(TPDLedState pLinkRXLED){
		linkRXLED = pLinkRXLED;
	}

	/**
	 * Sets the Link transmit LED status for the Cage Interface Card Port.
	 * @param pLinkTXLED - cage link transmit LED state
	 */
	public void setLinkTXLED(TPDLedState pLinkTXLED){
		linkTXLED = pLinkTXLED;
	}
	
	/**
	 * Gets the Link Receive LED status for the Cage Interface Card Port.
	 * @return the current cage link receive LED state
	 */
	public TPDLedState getLinkRXLED(){
		return linkRXLED;
	}

	/**
	 * Gets the Link Transmit LED status for the Cage Interface Card Port.
	 * @return the current cage link transmit LED state
	 */
	public TPDLedState getLinkTXLED(){
		return linkTXLED;
	}

	@Override
	public boolean equalProperties(Object aObject){

		if (aObject == null){
			return false;
		}

		// Only DC2 ports and their subclasses can be equal to a DC2 port.
		if (!(aObject instanceof TPDCageInterfaceCardPortDC2)) {
			return false;
		}

		if (!super.equalProperties(aObject)){
			return false;
		}

		TPDCageInterfaceCardPortDC2 other = (TPDCageInterfaceCardPortDC2) aObject;

		if (this.linkRXLED != other.linkRXLED) {
			return false;
		}

		if (this.linkTXLED != other.linkTXLED) {
			return false;
		}

		// The SFP is compared only for DC2 ports. The base port comparison leaves it out.
		if (!TPDCompareUtil.equalProperties(this.getSFP(), other.getSFP())) {
			return false;
		}
		
		return true;
	}

}
