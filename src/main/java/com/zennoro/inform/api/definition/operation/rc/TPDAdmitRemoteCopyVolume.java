/*
 * Lists four parameters tied to RC_VOLUME_ADD and answers, for an array UID, whether each may be
 * used and what values it accepts. Both answers start from the same PARAMS_MAP lookup on this
 * constant before handing off to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDAdmitRemoteCopyVolume implements TPDOperationDef {
    /**
     * NAME and GROUP_NAME also appear in TPDDismissRemoteCopyVolume, but there they map to
     * RC_VOLUME_REMOVE, so each enum's own rows decide which operation is checked.
     */
    NAME, GROUP_NAME, TARGET_NAME, REMOTE_VOLUME;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(NAME, TPDOperation.RC_VOLUME_ADD),
            new TPDOperationParam(GROUP_NAME, TPDOperation.RC_VOLUME_ADD),
            new TPDOperationParam(TARGET_NAME, TPDOperation.RC_VOLUME_ADD),
            new TPDOperationParam(REMOTE_VOLUME, TPDOperation.RC_VOLUME_ADD)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDAdmitRemoteCopyVolume.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDAdmitRemoteCopyVolume.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
