/*
 * Lists two parameters tied to RC_VOLUME_REMOVE. isAllowed and getAllowedValues each find this
 * constant's PARAMS_MAP row and delegate, with the array UID, to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDDismissRemoteCopyVolume implements TPDOperationDef {
    NAME, GROUP_NAME;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(NAME, TPDOperation.RC_VOLUME_REMOVE),
            new TPDOperationParam(GROUP_NAME, TPDOperation.RC_VOLUME_REMOVE)
    };

    /**
     * The row is looked up again on every call rather than stored on the constant, and PARAMS_MAP
     * is static and final, so the table being searched never changes between calls.
     */
    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDDismissRemoteCopyVolume.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDDismissRemoteCopyVolume.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }

}
