/*
 * Magazine variant that adds a system LED state and an HPL LED state to the base magazine, both
 * OFF until set. Everything else comes from TPDMagazine, including deriving the overall state from
 * the two loops.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDLedState;

public class TPDMagazineDC1 extends TPDMagazine {

    private static final long serialVersionUID = 1L;

    /**
     * System LED state
     */
    private TPDLedState systemLED;

    /**
     * HPL LED state
     */
    private TPDLedState hplLED;

    public TPDMagazineDC1() {
    	systemLED = TPDLedState.OFF;
    	hplLED = TPDLedState.OFF;
    }

    public TPDMagazineDC1(String UID, String parentUID) {
        super(UID, parentUID);
    	systemLED = TPDLedState.OFF;
    	hplLED = TPDLedState.OFF;
    }

    public void setSystemLED(TPDLedState systemLED) {
        this.systemLED = systemLED;
    }

    public void setHplLED(TPDLedState hplLED) {
        this.hplLED = hplLED;
    }

    public TPDLedState getSystemLED() {
        return systemLED;
    }

    public TPDLedState getHplLED() {
        return hplLED;
    }

    /**
     * Matches only another TPDMagazineDC1 (or subclass) whose base magazine properties and both
     * LED states are equal; the LED states are compared by reference.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDMagazineDC1)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDMagazineDC1 other = (TPDMagazineDC1) obj;

        if (this.systemLED != other.systemLED) {
            return false;
        }

        if (this.hplLED != other.hplLED) {
            return false;
        }
        return true;
    }
}
