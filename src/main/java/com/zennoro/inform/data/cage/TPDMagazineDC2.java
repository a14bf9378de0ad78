/*
 * Magazine variant that records a system LED state, an HPL LED state, and whether the left and
 * right sides of the back plane are plugged. New instances start with both LEDs OFF and neither
 * side plugged. The overall state is still derived by TPDMagazine from the two loop states.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDLedState;

public class TPDMagazineDC2 extends TPDMagazine {

    private static final long serialVersionUID = 1L;

    /**
     * System LED state
     */
    private TPDLedState systemLED;

    /**
     * HPL LED state
     */
    private TPDLedState hplLED;

    /**
     * Left side of back plane is plugged
     */
    private boolean leftSide;

    /**
     * Right side of back plane is plugged
     */
    private boolean rightSide;

    /**
     * Both constructors set the same defaults; the UID form also passes the identifiers on to
     * TPDMagazine.
     */
    public TPDMagazineDC2() {
    	 systemLED = TPDLedState.OFF;
         hplLED = TPDLedState.OFF;
         leftSide = false;
         rightSide = false;
    }

    public TPDMagazineDC2(String UID, String parentUID) {
        super(UID, parentUID);
        systemLED = TPDLedState.OFF;
        hplLED = TPDLedState.OFF;
        leftSide = false;
        rightSide = false;
    }

    public void setSystemLED(TPDLedState systemLED) {
        this.systemLED = systemLED;
    }

    public void setHplLED(TPDLedState hplLED) {
        this.hplLED = hplLED;
    }

    public void setLeftSide(boolean leftSide) {
        this.leftSide = leftSide;
    }

    public void setRightSide(boolean rightSide) {
        this.rightSide = rightSide;
    }

    public TPDLedState getSystemLED() {
        return systemLED;
    }

    public TPDLedState getHplLED() {
        return hplLED;
    }

    public boolean getLeftSide() {
        return leftSide;
    }

    public boolean getRightSide() {
        return rightSide;
    }

    /**
     * Requires a TPDMagazineDC2 with equal base magazine properties, then compares the two LED
     * states by reference and the two side flags by value. Any single difference gives false.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDMagazineDC2)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDMagazineDC2 other = (TPDMagazineDC2) obj;

        if (this.systemLED != other.systemLED) {
            return false;
        }
        if (this.hplLED != other.hplLED) {
            return false;
        }
        if (this.leftSide != other.leftSide) {
            return false;
        }
        if (this.rightSide != other.rightSide) {
            return false;
        }
        return true;
    }
}
