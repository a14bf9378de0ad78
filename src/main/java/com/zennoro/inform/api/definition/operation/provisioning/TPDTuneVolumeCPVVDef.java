/*
 * Declares the parameters of a volume tune request and answers, for each parameter and array,
 * whether it may be used and which values it accepts. Both answers follow the same two steps: find
 * this constant's row in PARAMS_MAP, then pass that row and the array UID to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDTuneVolumeCPVVDef implements TPDOperationDef {
    /**
     * Every constant here has one row in PARAMS_MAP, and all nine rows name VOLUME_TUNE, so a new
     * constant needs a matching row in that table.
     */
    KEEP_LD, COUNT, RAID, AVAILABILITY, SET_SIZE, STEP_SIZE, PREFERRED_CH, DISK_PATTERN, COPY_CPG;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(KEEP_LD, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(COUNT, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(RAID, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(AVAILABILITY, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(SET_SIZE, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(STEP_SIZE, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(PREFERRED_CH, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(DISK_PATTERN, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(COPY_CPG, TPDOperation.VOLUME_TUNE)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDTuneVolumeCPVVDef.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        // This repeats the lookup in isAllowed, so both answers for a constant come from the same
        // table row.
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDTuneVolumeCPVVDef.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }

}
