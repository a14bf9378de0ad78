/*
 * Lists six parameters tied to RC_GROUP_MODIFY with no argument value. For an array UID, it
 * answers whether each may be used and which values it allows, through the constant's PARAMS_MAP
 * row and TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDModifyRemoteCopyGroup implements TPDOperationDef {
    /**
     * These rows use the two-argument TPDOperationParam constructor. The failover and recover
     * enums share RC_GROUP_MODIFY but add an argument value, so these entries differ from theirs
     * only in lacking that value.
     */
    TARGET, FAIL_WRT_ON_ERROR, AUTO_RECOVER, OVER_PER_ALERT, ZERO_DETECT, PERIOD;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(TARGET, TPDOperation.RC_GROUP_MODIFY),
            new TPDOperationParam(FAIL_WRT_ON_ERROR, TPDOperation.RC_GROUP_MODIFY),
            new TPDOperationParam(AUTO_RECOVER, TPDOperation.RC_GROUP_MODIFY),
            new TPDOperationParam(OVER_PER_ALERT, TPDOperation.RC_GROUP_MODIFY),
            new TPDOperationParam(ZERO_DETECT, TPDOperation.RC_GROUP_MODIFY),
            new TPDOperationParam(PERIOD, TPDOperation.RC_GROUP_MODIFY)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDModifyRemoteCopyGroup.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDModifyRemoteCopyGroup.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
