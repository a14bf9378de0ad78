/*
 * Provides the per-array allowed flag and allowed values for each parameter of the FPVV volume
 * modify command, each mapped to TPDOperation.VOLUME_MODIFY. isAllowed adds a retention-support
 * test for RETENTION before delegating. Every other call passes this constant and PARAMS_MAP
 * straight to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * This enum represents the parameters applicable for the FPVV Volume Set Command
 *
 * @see TPDOperationParam
 * @see TPDOperationDef
 */
public enum TPDSetVolumeFPDef implements TPDOperationDef {
    RETENTION,
    EXPIRATION,
    COMMENT,
    STALE_SNAPSHOT,
    ONE_HOST,
    SPT,
    HPC,
    VSZ,
    NEW_NAME,
    GROW_USER_SIZE,
    COPY_SPACE_CPG,
    COPY_SPACE_ALLOC_WARN,
    COPY_SPACE_ALLOC_LIMIT,
    USER_SPACE_CPG;

    /**
     * Holds the same fourteen constants in the same order as the enum: the CPVV set plus
     * USER_SPACE_CPG, which no other volume table in these definitions contains.
     */
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(RETENTION, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(EXPIRATION, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(COMMENT, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(STALE_SNAPSHOT, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(ONE_HOST, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(SPT, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(HPC, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(VSZ, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(NEW_NAME, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(GROW_USER_SIZE, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(COPY_SPACE_CPG, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(COPY_SPACE_ALLOC_WARN, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(COPY_SPACE_ALLOC_LIMIT, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(USER_SPACE_CPG, TPDOperation.VOLUME_MODIFY)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        // RETENTION returns false when isRetentionAllowed rejects the array id. Otherwise, as for
        // all other constants, the general isAllowed result is returned. For example, NEW_NAME
        // skips the retention branch entirely.
        if(this == RETENTION) {
            if (!TPDOperationUtil.isRetentionAllowed(arrayUID)) {
                return false;
            }
        }

        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        // The lookup result is returned as an Object, and its concrete type is whatever
        // TPDOperationUtil.getAllowedValues supplies for this parameter.
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
