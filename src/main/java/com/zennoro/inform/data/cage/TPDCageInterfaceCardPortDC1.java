package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDLedState;

/**
 * Specialization of <code>TPDCageInterfaceCardPort</code> class representing a cage interface card port for DC1 type.
 */
public class TPDCageInterfaceCardPortDC1 extends TPDCageInterfaceCardPort {
	private static final long serialVersionUID = 1L;

	/**
	 * The link LED defaults to OFF until it is set.
	 */
	private TPDLedState linkLED = TPDLedState.OFF;
	
	/**
	 * Default constructor.
	 */
	public TPDCageInterfaceCardPortDC1() {
		super();
	}

	/**
	 * Constructor.
	 * @param UID - Component Unique ID
	 * @param parentUID - Parent Component Unique ID
	 */
	public TPDCageInterfaceCardPortDC1(String UID, String parentUID) {
		super(UID, parentUID);
	}

	/**
	 * Sets the Link LED status for the Cage Interface Card Port. 
	 * @param pLinkLED - cage link LED state
	 */
	public void setLinkLED(TPDLedState pLinkLED){
		linkLED = pLinkLED;
	}

	/**
	 * Gets the Link LED status for the Cage Interface Card Port.
	 * @return the current cage link LED state
	 */
	public TPDLedState getLinkLED(){
		return linkLED;
	}
	
	@Override
	public boolean equalProperties(Object aObject){

		if (aObject == null){
			return false;
		}

		// Only DC1 ports and their subclasses can be equal to a DC1 port.
		if (!(aObject instanceof TPDCageInterfaceCardPortDC1)) {
			return false;
		}

		if (!super.equalProperties(aObject)){
			return false;
		}

		TPDCageInterfaceCardPortDC1 other = (TPDCageInterfaceCardPortDC1) aObject;

		// The link LED is compared after all base port fields have matched.
		if (this.linkLED != other.linkLED) {
			return false;
		}

		return true;
	}

}
