/*
 * Holds the two parameters tied to RC_LINK_ADD. Each query finds this constant's PARAMS_MAP row
 * and passes it, with the array UID, to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDAdmitRemoteCopyLinks implements TPDOperationDef {
    TARGET, PORT_PAIRS;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(TARGET, TPDOperation.RC_LINK_ADD),
            new TPDOperationParam(PORT_PAIRS, TPDOperation.RC_LINK_ADD)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDAdmitRemoteCopyLinks.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    /**
     * The result comes back as Object, passed straight through from
     * TPDOperationUtil.getAllowedValues, so its concrete type is whatever that utility returns for
     * this row.
     */
    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDAdmitRemoteCopyLinks.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
