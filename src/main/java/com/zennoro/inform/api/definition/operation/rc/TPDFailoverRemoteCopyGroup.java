/*
 * Lists six parameters whose rows pair RC_GROUP_MODIFY with the argument value "failover". For an
 * array UID, it answers whether each parameter is allowed and what values it takes. Each query
 * finds this constant's PARAMS_MAP row and hands it to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDFailoverRemoteCopyGroup implements TPDOperationDef {
    /**
     * Every row uses RC_GROUP_MODIFY, which TPDModifyRemoteCopyGroup also uses but without an
     * argument value. The "failover" value is what sets these rows apart from those, and from the
     * "recover" rows of TPDRecoverRemoteCopyGroup.
     */
    NO_START, NO_SYNC, DISCARD, NO_PROMOTE, NO_SNAPSHOT, TARGET_NAME;

    //PARAMS_MAP maps each parameter to its operation and argument value
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(NO_START, TPDOperation.RC_GROUP_MODIFY, "failover"),
            new TPDOperationParam(NO_SYNC, TPDOperation.RC_GROUP_MODIFY, "failover"),
            new TPDOperationParam(DISCARD, TPDOperation.RC_GROUP_MODIFY, "failover"),
            new TPDOperationParam(NO_PROMOTE, TPDOperation.RC_GROUP_MODIFY, "failover"),
            new TPDOperationParam(NO_SNAPSHOT, TPDOperation.RC_GROUP_MODIFY, "failover"),
            new TPDOperationParam(TARGET_NAME, TPDOperation.RC_GROUP_MODIFY, "failover")
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDFailoverRemoteCopyGroup.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDFailoverRemoteCopyGroup.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
