package com.zennoro.inform.data.base;

/**
 * @brief This class represents a manufacturing object that has a service LED
 */
public abstract class TPDMfgServiceObject extends TPDMfgObject {

    private static final long serialVersionUID = 1L;

    public TPDMfgServiceObject() {
    }
    
    public TPDMfgServiceObject(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public void setServiceLED(TPDLedState serviceLED) {
        this.serviceLED = serviceLED;
    }

    public TPDLedState getServiceLED() {
        return serviceLED;
    }

    /**
     * Checks the base properties first, then the service LED, so a subclass override should call
     * this before comparing its own fields.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDMfgServiceObject)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDMfgServiceObject other = (TPDMfgServiceObject) obj;

        // The LED states are compared by reference, so equality holds only when both sides hold
        // the same TPDLedState instance or both are null.
        if (this.serviceLED != other.serviceLED) {
            return false;
        }
        return true;
    }

    /**
     * Null is ignored and a non-TPDMfgServiceObject throws IllegalArgumentException. Otherwise the
     * superclass state is copied first and then the service LED.
     */
    @Override
    public void update(Object obj) {
        if (obj == null) {
            return;
        }
        if (!(obj instanceof TPDMfgServiceObject)) {
            throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
        }

        super.update(obj);
        this.serviceLED = ((TPDMfgServiceObject) obj).serviceLED;
    }

    private TPDLedState serviceLED = null;

}
