/*
 * Lists four parameters tied to RC_TARGET_CREATE and, for an array UID, reports whether each is
 * allowed and what values it may take. It finds the constant's PARAMS_MAP row and passes it to
 * TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateRemoteCopyTarget implements TPDOperationDef {
    /**
     * NAME and PORT_PAIRS share their names with constants of other remote copy enums, but each
     * enum is a separate type, so only this table's RC_TARGET_CREATE rows apply here.
     */
    DISABLED, NAME, REMOTE_SYSTEM_WWN, PORT_PAIRS;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(DISABLED, TPDOperation.RC_TARGET_CREATE),
            new TPDOperationParam(NAME, TPDOperation.RC_TARGET_CREATE),
            new TPDOperationParam(REMOTE_SYSTEM_WWN, TPDOperation.RC_TARGET_CREATE),
            new TPDOperationParam(PORT_PAIRS, TPDOperation.RC_TARGET_CREATE)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDCreateRemoteCopyTarget.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDCreateRemoteCopyTarget.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
