/*
 * Holds a reset operation for a named port plus a reloadFW flag that is fixed at construction,
 * since the class offers no setter for it.
 */
package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * This class is used to reset port
 *
 */
public class TPDResetPort extends TPDBaseOp {
    private static final long serialVersionUID = 8210309190438681032L;
    private boolean reloadFW = false;

    public TPDResetPort(final String name, final boolean reloadFW) {
        super(name);
        this.reloadFW = reloadFW;
    }

    public boolean isReloadFW() {
        return reloadFW;
    }
}
