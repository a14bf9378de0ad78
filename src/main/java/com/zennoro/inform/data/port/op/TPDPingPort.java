package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Container class for embedded ping port command (used in ping port command). The data for this class comes from
 * iSCSI and RC-IP or .. interface types.
 *
 */
public abstract class TPDPingPort extends TPDBaseOp {

    private static final long serialVersionUID = -2381541248381323609L;
    /**
     * -1 means no count was given; 0 is kept as a distinct value.
     */
    private long count = -1;

    public void setCount(final long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
