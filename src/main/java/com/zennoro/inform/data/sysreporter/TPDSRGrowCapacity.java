package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Request to grow the system reporter volume. A grow volume of -1 means no change.
 */
public class TPDSRGrowCapacity extends TPDBaseOp {
    private static final long serialVersionUID = 1L;

    /**
     * The default is always replaced by the constructor; a caller passes -1 itself to request no
     * change.
     */
    private long growVolume = -1;

    public TPDSRGrowCapacity(long growVolume) {
        this.growVolume = growVolume;
    }

    public long getGrowVolume() {
        return growVolume;
    }
}
