package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Container class for setting state Up of ports in FS interface type: FC and NIC
 *
 */
public class TPDSetPortStateFS extends TPDBaseOp {
    /**
     * Null when built with the name-only constructor and no setter call, so unboxing it in
     * getStateUp then throws NullPointerException.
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
     * Unboxes the Boolean, so a call with no state set throws instead of returning false.
     */
    public boolean getStateUp() {
        return this.stateUP;
    }
}
