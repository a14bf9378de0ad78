/*
 * Lists three parameters whose rows pair RC_GROUP_MODIFY with the argument value "recover". For an
 * array UID, it answers whether each is allowed and what values it takes, through the constant's
 * PARAMS_MAP row and TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDRecoverRemoteCopyGroup implements TPDOperationDef {
    /**
     * NO_START, NO_SYNC and TARGET_NAME also exist in TPDFailoverRemoteCopyGroup with the same
     * operation, so only the "recover" versus "failover" argument value separates their rows.
     */
    NO_START, NO_SYNC, TARGET_NAME;

    //PARAMS_MAP maps each parameter to its operation and argument value
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(NO_START, TPDOperation.RC_GROUP_MODIFY, "recover"),
            new TPDOperationParam(NO_SYNC, TPDOperation.RC_GROUP_MODIFY, "recover"),
            new TPDOperationParam(TARGET_NAME, TPDOperation.RC_GROUP_MODIFY, "recover")
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDRecoverRemoteCopyGroup.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDRecoverRemoteCopyGroup.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
