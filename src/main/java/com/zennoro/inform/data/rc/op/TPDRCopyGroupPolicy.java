/*
 * Collects optional on/off changes to a remote copy group's policies as nullable Booleans, where
 * null leaves that policy alone. getPolicy turns the set values into one hex mask string, and
 * isModified tells whether any value was set. Both read the fields at call time, so setters used
 * after construction change their results.
 */
package com.zennoro.inform.data.rc.op;

/**
 * Change group properties (policies)
 */
public class TPDRCopyGroupPolicy extends TPDRCopyGroupOp {
    private static final long serialVersionUID = 2093381024958163578L;

    private Boolean polAutoRecover = null;
    private Boolean polMTPP = null;
    private Boolean polOverPerAlert = null;
    private Boolean autoFailover = null;
    private Boolean pathManagement = null;

    /**
     * Applies to no particular target and leaves path management unset.
     */
    public TPDRCopyGroupPolicy(Boolean polAutoRecover, Boolean polMTPP, Boolean polOverPerAlert, Boolean autoFailover) {
        this(null, polAutoRecover, polMTPP, polOverPerAlert, autoFailover, null);
    }

    public TPDRCopyGroupPolicy(String targetName, Boolean polAutoRecover, Boolean polMTPP, Boolean polOverPerAlert, Boolean autoFailover, Boolean pathManagement) {
        super(null, targetName);
        this.polAutoRecover = polAutoRecover;
        this.polMTPP = polMTPP;
        this.polOverPerAlert = polOverPerAlert;
        this.autoFailover = autoFailover;
        this.pathManagement = pathManagement;
    }

    /**
     * Builds the policy mask; each set policy adds one bit when enabled and the
     * next higher bit when disabled.
     * @return the mask as an upper-case hex string prefixed with "0x"
     */
    public String getPolicy() {
        // Example: polMTPP true adds 0x1 and polAutoRecover false adds 0x8. With the rest null
        // this gives 0x9 and the string "0x9". With nothing set the result is "0x0".
        long policy = 0;

        // Each policy has its own bit pair and sets exactly one of the two, so a mask never holds
        // both bits of a pair.
        if (polMTPP != null) {
            if (polMTPP) 
                policy |= 0x00000001;
            else
                policy |= 0x00000002;
        }

        if (polAutoRecover != null) {
            if (polAutoRecover)
                policy |= 0x00000004;
            else
                policy |= 0x00000008;
        }

        if (polOverPerAlert != null) {
            if (polOverPerAlert)
                policy |= 0x00000010;
            else
                policy |= 0x00000020;
        }

        if (autoFailover != null) {
            if (autoFailover)
                policy |= 0x00000040;
            else
                policy |= 0x00000080;
        }
        
        // Path management false alone yields 0x200, the highest bit the mask can reach, rendered
        // as "0x200".
        if (pathManagement != null) {
            if (pathManagement)
                policy |= 0x00000100;
            else
                policy |= 0x00000200;
        }

        // Long.toHexString drops leading zeros, so the string length varies with the highest bit
        // set.
        return "0x" + Long.toHexString(policy).toUpperCase();
    }

    public boolean isModified() {
        // pathManagement is consulted as well, so a change to path management alone reports modified,
        // matching the bit getPolicy would emit.
        return polAutoRecover != null || polMTPP != null || polOverPerAlert != null || autoFailover != null || pathManagement != null;
    }

    public Boolean getPolAutoRecover() {
        return polAutoRecover;
    }

    public Boolean getPolMTPP() {
        return polMTPP;
    }

    public Boolean getPolOverPerAlert() {
        return polOverPerAlert;
    }

    public Boolean getAutoFailover() {
        return autoFailover;
    }

    public Boolean getPathManagement() {
        return pathManagement;
    }

    /**
     * Setting null withdraws that policy from both the mask and isModified.
     */
    public void setPolAutoRecover(Boolean polAutoRecover) {
        this.polAutoRecover = polAutoRecover;
    }

    public void setPolMTPP(Boolean polMTPP) {
        this.polMTPP = polMTPP;
    }

    public void setPolOverPerAlert(Boolean polOverPerAlert) {
        this.polOverPerAlert = polOverPerAlert;
    }

    public void setAutoFailover(Boolean autoFailover) {
        this.autoFailover = autoFailover;
    }

    public void setPathManagement(Boolean pathManagement) {
        this.pathManagement = pathManagement;
    }
    
}
