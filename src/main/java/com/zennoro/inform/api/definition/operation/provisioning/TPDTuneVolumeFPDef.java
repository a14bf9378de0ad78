/*
 * Holds three volume tune parameters and answers, for an array UID, whether each may be used and
 * which values it allows. It does this by finding the constant's PARAMS_MAP row and passing both
 * questions to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDTuneVolumeFPDef implements TPDOperationDef {
    /**
     * All three rows name VOLUME_TUNE, the same operation as TPDTuneVolumeCPVVDef, so COUNT and
     * COPY_CPG in both enums are checked against that one operation.
     */
    COUNT, USER_CPG, COPY_CPG;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(COUNT, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(USER_CPG, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(COPY_CPG, TPDOperation.VOLUME_TUNE)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDTuneVolumeFPDef.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDTuneVolumeFPDef.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }

}
