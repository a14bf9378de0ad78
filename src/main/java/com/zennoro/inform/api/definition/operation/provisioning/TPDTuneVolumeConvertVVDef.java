/*
 * Declares four parameters tied to VOLUME_TUNE_CONVERT_VV. Callers can ask, for an array UID,
 * whether each parameter is allowed and what values it takes. Both queries look up the constant's
 * PARAMS_MAP row and delegate to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDTuneVolumeConvertVVDef implements TPDOperationDef {
    /**
     * Each constant maps to VOLUME_TUNE_CONVERT_VV rather than VOLUME_TUNE, so these checks are
     * made against a different operation than the plain tune definitions.
     */
    USER_CPG, TPVV, FULL, KEEP_VV;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(USER_CPG, TPDOperation.VOLUME_TUNE_CONVERT_VV),
            new TPDOperationParam(TPVV, TPDOperation.VOLUME_TUNE_CONVERT_VV),
            new TPDOperationParam(FULL, TPDOperation.VOLUME_TUNE_CONVERT_VV),
            new TPDOperationParam(KEEP_VV, TPDOperation.VOLUME_TUNE_CONVERT_VV)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDTuneVolumeConvertVVDef.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDTuneVolumeConvertVVDef.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
