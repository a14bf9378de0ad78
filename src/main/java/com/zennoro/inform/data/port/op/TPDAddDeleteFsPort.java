package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * This class provides additional data to add or delete ports for FS dynamically.
 */
public class TPDAddDeleteFsPort extends TPDBaseOp {
    /**
     * Null means add or delete was not specified; the two-argument constructor always sets it.
     */
    private Boolean portAdd = null;

    public TPDAddDeleteFsPort(final String name) {
        super(name);
    }

    public TPDAddDeleteFsPort(final String name, final boolean portAdd) {
        super(name);
        this.portAdd = portAdd;
    }

    public Boolean getPortAdd() {
        return this.portAdd;
    }

    public void setPortAdd(final Boolean portAdd) {
        this.portAdd = portAdd;
    }
}
