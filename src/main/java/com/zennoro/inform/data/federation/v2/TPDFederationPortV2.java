/*
 * Plain holder for one federation port: its port id, WWN, name, a federation status and an overall
 * state. Unlike the other federation types it does not extend the base object. It therefore
 * inherits none of that class's name, UID or comparison methods.
 */
package com.zennoro.inform.data.federation.v2;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.federation.TPDFederationStatus;

/**
 * A federation port structure
 */
public class TPDFederationPortV2 {

	private TPDLpid portLpid = null;
	private String portWWN = null;
	private String portName = null;
	private TPDFederationStatus stateDescription = null;
	/**
	 * Defaults to UNKNOWN instead of null, so a port whose state was never set still reports a
	 * usable state value.
	 */
	private TPDOverallState overallState = TPDOverallState.UNKNOWN;
	
	public String getPortName() {
        return portName;
    }
    public void setPortName(String portName) {
        this.portName = portName;
    }
    public TPDLpid getPortLpid() {
        return this.portLpid;
    }
    public void setPortLpid(TPDLpid portLpid) {
        this.portLpid = portLpid;
    }
    public String getPortWWN() {
        return this.portWWN;
   }
    public void setPortWWN(String portWWN) {
        this.portWWN = portWWN;
    }

    public TPDOverallState getOverallState() {
		return overallState;
	}
	public void setOverallState(TPDOverallState overallState) {
		this.overallState = overallState;
	}

	public TPDFederationStatus getStateDescription() {
        return stateDescription;
    }
    public void setStateDescription(TPDFederationStatus stateDescription) {
        this.stateDescription = stateDescription;
    }
}
