/*
 * Magazine variant whose overall state is a stored connection state, set from outside, rather than
 * the result derived from loops A and B.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDOverallState;

public class TPDMagazineDCS extends TPDMagazine {

    private static final long serialVersionUID = 1L;

    /**
     * Connection State
     */
    private TPDOverallState connectState;

    public TPDMagazineDCS() {
        this.connectState = TPDOverallState.UNKNOWN;
    }

    public TPDMagazineDCS(String UID, String parentUID) {
        super(UID, parentUID);
        this.connectState = TPDOverallState.UNKNOWN;
    }

    public void setConnectState(TPDOverallState loopsState) {
        this.connectState = loopsState;
    }

    public TPDOverallState getConnectState() {
        return connectState;
    }

    /**
     * Returns connectState unchanged; it is UNKNOWN until setConnectState is called, and
     * TPDMagazine.getComponentsStatesDescr reports it whenever it is not NORMAL or NOT_APPLICABLE.
     */
    @Override
    public TPDOverallState getOverallState() {
        return this.connectState;
    }

    /**
     * Adds a connection-state comparison to the base magazine checks.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDMagazineDCS)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDMagazineDCS other = (TPDMagazineDCS) obj;

        if (this.connectState != other.connectState) {
            return false;
        }
        return true;
    }

}
