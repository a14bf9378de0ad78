package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Container class for setting state Up of ports in FS interface type: FC and NIC
 *
 */
public class TPDSetPortStateFS extends TPDBaseOp {
    /**
     * Null when built with the name-only constructor and no setter call; getStateUp then
     * reports false.
     */
    private Boolean stateUP = null;

    public TPDSetPortStateFS(final String name) {
        super(name);
    }

    public TPDSetPortStateFS(final String name, final boolean stateUP) {
        super(name);
        this.stateUP = stateUP;
    }

    public void setStateUp(final Boolean stateUp) {
        this.stateUP = stateUp;
    }

    /**
     * Returns false when no state is set.
     */
    public boolean getStateUp() {
        return Boolean.TRUE.equals(this.stateUP);
    }
}
