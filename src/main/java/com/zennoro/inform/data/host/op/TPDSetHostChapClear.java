/*
 * Requests clearing CHAP for the host named in the base op; targetOnly is fixed at construction
 * because no setter exists.
 */
package com.zennoro.inform.data.host.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDSetHostChapClear extends TPDBaseOp {

    private static final long serialVersionUID = 3695104959999352887L;

    private boolean targetOnly = false;

    public TPDSetHostChapClear(String hostName, boolean targetOnly) {
        super(hostName);
        this.targetOnly = targetOnly;
    }

    public boolean isTargetOnly() {
        return targetOnly;
    }
}
