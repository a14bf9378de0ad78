/*
 * Lists three parameters tied to RC_GROUP_CREATE. isAllowed and getAllowedValues both locate this
 * constant's PARAMS_MAP row and delegate to TPDOperationUtil with the array UID.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateRemoteCopyGroup implements TPDOperationDef {
    /**
     * Each constant has exactly one row, and every row names RC_GROUP_CREATE, so adding a constant
     * means adding a row that names that operation too.
     */
    DOMAIN_NAME, NAME, TARGETS;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(DOMAIN_NAME, TPDOperation.RC_GROUP_CREATE),
            new TPDOperationParam(NAME, TPDOperation.RC_GROUP_CREATE),
            new TPDOperationParam(TARGETS, TPDOperation.RC_GROUP_CREATE)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDCreateRemoteCopyGroup.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDCreateRemoteCopyGroup.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }

}
