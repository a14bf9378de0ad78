/*
 * Covers the parameters of the base-volume modify command: for each array id it answers whether a
 * parameter is allowed and what values it takes. All twelve constants map to
 * TPDOperation.VOLUME_MODIFY. Only RETENTION gets an extra capability test, and the rest go
 * straight to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * This enum represents the parameters applicable for the BASE Volume Set Command
 *
 * @see TPDOperationParam
 * @see TPDOperationDef
 */
public enum TPDSetVolumeBaseDef implements TPDOperationDef {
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
    GROW_COPY_SIZE,
    GROW_ADMIN_SIZE;

    /**
     * There are twelve entries, one per constant in declaration order. Unlike the CPVV, FP and
     * TPVV tables, this one includes GROW_COPY_SIZE and GROW_ADMIN_SIZE and has no copy-space or
     * user-space CPG entries.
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
            new TPDOperationParam(GROW_COPY_SIZE, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(GROW_ADMIN_SIZE, TPDOperation.VOLUME_MODIFY)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        // The retention check short-circuits: when isRetentionAllowed rejects the array id, the
        // answer is false regardless of the VOLUME_MODIFY entry. Otherwise the general check alone
        // decides.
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
        // RETENTION's allowed values come from this same lookup, with no retention gate.
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
