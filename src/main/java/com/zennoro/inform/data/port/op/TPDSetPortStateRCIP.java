package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Container class for setting state Up of ports in RCIP interface type
 *
 */
public class TPDSetPortStateRCIP extends TPDBaseOp {
    private static final long serialVersionUID = 3611044725293044278L;
    /**
     * Set only in the constructor, so it cannot be null and stays fixed after creation.
     */
    private boolean stateUP = false;

    public TPDSetPortStateRCIP(final String name, final boolean stateUP) {
        super(name);
        this.stateUP = stateUP;
    }

    public boolean isStateUP() {
        return stateUP;
    }
}
