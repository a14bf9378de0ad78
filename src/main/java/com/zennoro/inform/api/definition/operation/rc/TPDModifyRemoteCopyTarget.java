/*
 * Lists six parameters tied to RC_TARGET_MODIFY and answers, for an array UID, whether each may be
 * used and which values it accepts. Both methods look up this constant's PARAMS_MAP row and hand
 * it to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDModifyRemoteCopyTarget implements TPDOperationDef {
    NEW_NAME, MIRROR_CONFIG, THROUGHPUT, BANDWIDTH, LATENCY, ENABLE;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(NEW_NAME, TPDOperation.RC_TARGET_MODIFY),
            new TPDOperationParam(MIRROR_CONFIG, TPDOperation.RC_TARGET_MODIFY),
            new TPDOperationParam(THROUGHPUT, TPDOperation.RC_TARGET_MODIFY),
            new TPDOperationParam(BANDWIDTH, TPDOperation.RC_TARGET_MODIFY),
            new TPDOperationParam(LATENCY, TPDOperation.RC_TARGET_MODIFY),
            new TPDOperationParam(ENABLE, TPDOperation.RC_TARGET_MODIFY)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        // isAllowed and getAllowedValues share no state beyond the static table, so they can be
        // called in any order.
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDModifyRemoteCopyTarget.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    /**
     * This enum does no conversion of the returned object, so THROUGHPUT, BANDWIDTH and LATENCY
     * get no special handling here beyond what TPDOperationUtil gives their rows.
     */
    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDModifyRemoteCopyTarget.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
