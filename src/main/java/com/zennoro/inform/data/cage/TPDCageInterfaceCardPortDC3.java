package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.util.TPDCompareUtil;

/**
 * Specialization of <code>TPDCageInterfaceCardPort</code> class representing a cage interface card port for DC3 type.
 */
public class TPDCageInterfaceCardPortDC3 extends TPDCageInterfaceCardPort {
	private static final long serialVersionUID = 1L;

	/**
	 * The loop state stays null until setLoopState is called.
	 */
	private TPDComponentState loopState = null;
	
	/**
	 * Default constructor.
	 */
	public TPDCageInterfaceCardPortDC3() {
		super();
	}

	/**
	 * Constructor.
	 * @param UID - Component Unique ID
	 * @param parentUID - Parent Component Unique ID
	 */
	public TPDCageInterfaceCardPortDC3(String UID, String parentUID) {
		super(UID, parentUID);
	}

	/**
	 * Sets the loop state for the Cage Interface Card Port.
	 * @param pLoopState - new cage loop lane state
	 */
	public void setLoopState(TPDComponentState pLoopState){
		loopState = pLoopState;
	}

	/**
	 * Gets the loop state for the Cage Interface Card Port.
	 * @return the current cage loop lane state
	 */
	public TPDComponentState getLoopState(){
		return loopState;
	}

	@Override
	public boolean equalProperties(Object aObject){

		if (aObject == null){
			return false;
		}

		if (!(aObject instanceof TPDCageInterfaceCardPortDC3)) {
			return false;
		}

		if (!super.equalProperties(aObject)){
			return false;
		}

		TPDCageInterfaceCardPortDC3 other = (TPDCageInterfaceCardPortDC3) aObject;

		// The loop state may be null, and is passed straight to TPDCompareUtil.
		if (!TPDCompareUtil.equalProperties(this.loopState, other.loopState)) {
			return false;
		}

		return true;
	}
}
