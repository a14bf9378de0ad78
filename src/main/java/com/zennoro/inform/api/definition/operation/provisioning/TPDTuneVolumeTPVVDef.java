/*
 * Holds three parameters tied to VOLUME_TUNE_TPVV. isAllowed and getAllowedValues each look up the
 * constant's PARAMS_MAP row and pass it, with the array UID, to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDTuneVolumeTPVVDef implements TPDOperationDef {
    /**
     * These constants have the same names as those in TPDTuneVolumeFPDef, but every row here names
     * VOLUME_TUNE_TPVV instead of VOLUME_TUNE, so the two enums are checked against different
     * operations.
     */
    COUNT, USER_CPG, COPY_CPG;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(COUNT, TPDOperation.VOLUME_TUNE_TPVV),
            new TPDOperationParam(USER_CPG, TPDOperation.VOLUME_TUNE_TPVV),
            new TPDOperationParam(COPY_CPG, TPDOperation.VOLUME_TUNE_TPVV)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDTuneVolumeTPVVDef.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDTuneVolumeTPVVDef.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }

}
