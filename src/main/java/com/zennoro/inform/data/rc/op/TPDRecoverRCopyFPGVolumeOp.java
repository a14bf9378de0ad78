package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Recovers the remote copy volumes of a file provisioning group; the name and array UID are held
 * by the base op.
 */
public class TPDRecoverRCopyFPGVolumeOp extends TPDBaseOp {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves the name unset; the other constructor passes it to the base op.
     */
    public TPDRecoverRCopyFPGVolumeOp() {
        super();
    }

    public TPDRecoverRCopyFPGVolumeOp(String name) {
        super(name);
    }

}
