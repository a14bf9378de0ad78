/*
 * Holds a new sync frequency for one named target, where -1 marks the value as unset. isModified
 * is false for -1 and true for any other number, such as 300.
 */
package com.zennoro.inform.data.rc.op;

/**
 * Change group sync frequency for a target
 */
public class TPDRCopyGroupFreq extends TPDRCopyGroupOp {
    private static final long serialVersionUID = -2507136592184852846L;

    private int freq = -1;

    public TPDRCopyGroupFreq(String targetName, int freq) {
        super(null, targetName);
        this.freq = freq;
    }

    public int getFreq() {
        return freq;
    }

    public boolean isModified() {
        return freq != -1;
    }

}
