package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * <b>
 * The TPDResyncPCopy is a container for parameters of copied volume resync.
 * </b>
 * 
 * @see com.zennoro.inform.data.base.op.TPDBaseOp
 */

public class TPDResyncPCopy extends TPDBaseOp {

    private static final long serialVersionUID = 2327692948812844058L;

    private boolean saveSnapshot = false;

    /*
     * Constructor
     */

    public TPDResyncPCopy(String name, boolean saveSnapshot) {

        super(name);

        // The flag is stored and passed on without any checks.
        this.saveSnapshot = saveSnapshot;
    }

    /*
     * Getters
     */

    public boolean isSaveSnapshot() {
        return saveSnapshot;
    }

}
