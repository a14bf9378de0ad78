/*
 * Overrides the duplex and auto-sense accessors of TPDFSPort to read and write the inherited
 * fields directly, and extends equalProperties to compare those two flags.
 */
package com.zennoro.inform.data.port;

/**
 * The RCIP port is a specialization of the FS Port.
 */
public class TPDRCIPPort extends TPDFSPort {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves UID and parent UID unset.
     */
    public TPDRCIPPort() {
    }

    public TPDRCIPPort(String uid, String parentUid) {
        super(uid, parentUid);
    }

    @Override
    public void setFullDuplex(final boolean fullDuplex) {
        // Stores the flag in the field inherited from TPDFSPort.
        this.fullDuplex = fullDuplex;
    }

    @Override
    public void setAutoSense(final boolean autoSense) {
        this.autoSense = autoSense;
    }

    @Override
    public boolean isFullDuplex() {
        return this.fullDuplex;
    }
    
    @Override
     public boolean isAutoSense() {
        return this.autoSense;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDRCIPPort)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDRCIPPort other = ((TPDRCIPPort) obj);

        if (this.fullDuplex != other.fullDuplex) {
            return false;
        }

        if (this.autoSense != other.autoSense) {
            return false;
        }

        return true;
   }
}
