/*
 * Answers, for each array id, whether each system-tune parameter is allowed and which values it
 * may take, all tied to TPDOperation.TUNE_SYSTEM. Two constants also need the array to pass a
 * version check through TPDValidationUtil before the shared TPDOperationUtil check counts.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;

/**
 * This enum represents the parameters applicable for the System Tune Command
 *
 * @see TPDOperationParam
 * @see TPDOperationDef
 */
public enum TPDTuneSystemDef implements TPDOperationDef {
    CPGS,
    LD_ALLOC_IMBALANCE,
    CH_ALLOC_IMBALANCE,
    DISKS,
    MAX_TASKS,
    DRY_RUN,
    MAX_CHUNKLETS,
    TUNE_NODE_CHUNKLETS;

    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(CPGS, TPDOperation.TUNE_SYSTEM),
            new TPDOperationParam(LD_ALLOC_IMBALANCE, TPDOperation.TUNE_SYSTEM),
            new TPDOperationParam(CH_ALLOC_IMBALANCE, TPDOperation.TUNE_SYSTEM),
            new TPDOperationParam(DISKS, TPDOperation.TUNE_SYSTEM),
            new TPDOperationParam(MAX_TASKS, TPDOperation.TUNE_SYSTEM),
            new TPDOperationParam(DRY_RUN, TPDOperation.TUNE_SYSTEM),
            new TPDOperationParam(MAX_CHUNKLETS, TPDOperation.TUNE_SYSTEM),
            new TPDOperationParam(TUNE_NODE_CHUNKLETS, TPDOperation.TUNE_SYSTEM)
    };

    @Override
    public boolean isAllowed(String arrayUID) {

        // Unlike the other definitions, the lookup runs before the special-case check, so it
        // happens even when the version check then returns false.
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);

        // MAX_CHUNKLETS and TUNE_NODE_CHUNKLETS are refused when isValidVersion, given the array
        // id, "3.1.2" and null, returns false. Every other constant skips this test and goes
        // straight to the general check.
        if(this == TUNE_NODE_CHUNKLETS || this == MAX_CHUNKLETS) {
            if (!TPDValidationUtil.isValidVersion(arrayUID, "3.1.2", null)) {
                return false;
            }
        }
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
