/*
 * Mutable holder for the three service flags of an object set, all false until set;
 * equalProperties compares these three flags and nothing else, and is a separate method from
 * equals.
 */
package com.zennoro.inform.data.objset;

public class TPDObjectSetServiceType {

    private boolean vvolsc;
    private boolean flashcache;
    private boolean qos;

    public TPDObjectSetServiceType() {
        super();
        vvolsc = false;
        flashcache = false;
        qos = false;
    }

    public void setVVolSC(boolean vvolsc) {
        this.vvolsc = vvolsc;
    }

    public void setFlashCache(boolean flashcache) {
        this.flashcache = flashcache;
    }

    public void setQos(boolean qos) {
        this.qos = qos;
    }

    /**
     * Returns the flag written by setVVolSC.
     */
    public boolean getVVolContainer() {
        return vvolsc;
    }

    public boolean getFlashCache() {
        return flashcache;
    }

    public boolean getQos() {
        return qos;
    }

    public boolean equalProperties(Object obj) {
        // A null or an object of another class never matches, which TPDObjectSetSummary relies on
        // when its own serviceTypes is set but the other's is null.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDObjectSetServiceType)) {
            return false;
        }

        TPDObjectSetServiceType other = (TPDObjectSetServiceType) obj;
        if (this.vvolsc != other.vvolsc) {
            return false;
        }
        if (this.flashcache != other.flashcache) {
            return false;
        }
        if (this.qos != other.qos) {
            return false;
        }

        return true;
    }
}
