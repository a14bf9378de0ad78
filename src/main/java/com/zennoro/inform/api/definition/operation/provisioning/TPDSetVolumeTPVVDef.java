/*
 * Determines, for an array id, whether each parameter of the TPVV volume modify command may be
 * used and what values it accepts. All seventeen constants map to TPDOperation.VOLUME_MODIFY.
 * isAllowed applies one extra capability test each to RETENTION and ZERO_DETECT before the shared
 * TPDOperationUtil check, while getAllowedValues always delegates directly.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * This enum represents the parameters applicable for the TPVV Volume Set Command
 *
 * @see TPDOperationParam
 * @see TPDOperationDef
 */
public enum TPDSetVolumeTPVVDef implements TPDOperationDef {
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
    USER_SPACE_ALLOC_WARNING,
    USER_SPACE_ALLOC_LIMIT,
    ZERO_FILL,
    ZERO_DETECT,
    COPY_SPACE_CPG,
    COPY_SPACE_ALLOC_WARN,
    COPY_SPACE_ALLOC_LIMIT;

    /**
     * This is the largest volume table. Alongside the copy-space entries it holds
     * USER_SPACE_ALLOC_WARNING, USER_SPACE_ALLOC_LIMIT, ZERO_FILL and ZERO_DETECT, none of which
     * appear in the base, CPVV or FP tables. ZERO_FILL has no capability gate of its own.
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
            new TPDOperationParam(USER_SPACE_ALLOC_WARNING, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(USER_SPACE_ALLOC_LIMIT, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(ZERO_FILL, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(ZERO_DETECT, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(COPY_SPACE_CPG, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(COPY_SPACE_ALLOC_WARN, TPDOperation.VOLUME_MODIFY),
            new TPDOperationParam(COPY_SPACE_ALLOC_LIMIT, TPDOperation.VOLUME_MODIFY)
    };

    @Override
    public boolean isAllowed(String arrayUID) {

        // At most one gate runs, since a constant is a single value. A failed gate returns false
        // at once, while a passed gate only hands the decision on. For example, ZERO_DETECT on an
        // array where isZeroDetectAllowed is false yields false even if VOLUME_MODIFY is
        // permitted.
        if(this == RETENTION) {
            if (!TPDOperationUtil.isRetentionAllowed(arrayUID)) {
                return false;
            }
        } else if(this == ZERO_DETECT) {
            if (!TPDOperationUtil.isZeroDetectAllowed(arrayUID)) {
                return false;
            }
        }

        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
