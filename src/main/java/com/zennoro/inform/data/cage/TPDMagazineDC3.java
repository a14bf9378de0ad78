/*
 * Magazine variant whose overall state is one stored combined loop state, set from outside, in
 * place of the value TPDMagazine derives from loops A and B.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDOverallState;

public class TPDMagazineDC3 extends TPDMagazine {

    private static final long serialVersionUID = 1L;

    /**
     * Combined State Loop
     */
    private TPDOverallState loopsState;

    public TPDMagazineDC3() {
        this.loopsState = TPDOverallState.UNKNOWN;
    }

    public TPDMagazineDC3(String UID, String parentUID) {
        super(UID, parentUID);
        this.loopsState = TPDOverallState.UNKNOWN;
    }

    public void setLoopsState(TPDOverallState loopsState) {
        this.loopsState = loopsState;
    }

    public TPDOverallState getLoopsState() {
        return loopsState;
    }

    /**
     * Returns loopsState as given, so a new instance reports UNKNOWN. getComponentsStatesDescr
     * then yields one entry, since UNKNOWN is neither NORMAL nor NOT_APPLICABLE.
     */
    @Override
    public TPDOverallState getOverallState() {
        return this.loopsState;
    }

    /**
     * The inherited check still compares the separate loop A and loop B states as well as
     * loopsState.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDMagazineDC3)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDMagazineDC3 other = (TPDMagazineDC3) obj;

        if (this.loopsState != other.loopsState) {
            return false;
        }
        return true;
    }
}
