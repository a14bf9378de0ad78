/*
 * Holds a new sync period for one named target, where -1 means unset. isModified is false only for
 * -1; a period of 60, for example, reads as modified.
 */
package com.zennoro.inform.data.rc.op;

/**
 * Change group sync period for a target
 */
public class TPDRCopyGroupPeriod extends TPDRCopyGroupOp {
    private static final long serialVersionUID = -632189672472089177L;

    private int period = -1;

    public TPDRCopyGroupPeriod(String targetName, int period) {
        super(null, targetName);
        this.period = period;
    }

    public int getPeriod() {
        return period;
    }

    public boolean isModified() {
        return period != -1;
    }

}
