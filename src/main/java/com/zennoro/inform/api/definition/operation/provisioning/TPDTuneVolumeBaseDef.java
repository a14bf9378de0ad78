/*
 * Maps each parameter of the base volume tune command to TPDOperation.VOLUME_TUNE and, for each
 * array id, reports whether it is allowed and what values it accepts. Neither method adds a
 * special case, so both results come from TPDOperationUtil using this constant and PARAMS_MAP.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * This enum represents the parameters applicable for the base Tune Volume Command
 *
 * @see TPDOperationParam
 * @see TPDOperationDef
 */
public enum TPDTuneVolumeBaseDef implements TPDOperationDef {
    KEEP_LD,
    COUNT,
    RAID,
    AVAILABILITY,
    SET_SIZE,
    STEP_SIZE,
    PREFERRED_CH,
    DISK_PATTERN;

    /**
     * The eight entries match the eight constants in order. RAID through DISK_PATTERN repeat names
     * from the CPG set definition but are separate enum values bound to VOLUME_TUNE.
     */
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(KEEP_LD, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(COUNT, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(RAID, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(AVAILABILITY, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(SET_SIZE, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(STEP_SIZE, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(PREFERRED_CH, TPDOperation.VOLUME_TUNE),
            new TPDOperationParam(DISK_PATTERN, TPDOperation.VOLUME_TUNE)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        // The entry is looked up fresh on each call.
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
