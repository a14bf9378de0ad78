package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * <b>Ports</b>: Not applicable.
 * <p>
 * <b>Mirror Configuration:</b> Not applicable.
 *
 */
public enum TPDStartRemoteCopyGroup implements TPDOperationDef {

    /** If true, do not synchronize the volumes before starting. */
    NO_INITIAL_SYNC,

    /** Name of target. */
    TARGET_NAME,

    /** If true, use virtual copy instead of physical copy to synchronize the volumes. */
    VV_SNAP_PAIR;

    // Define all associated parameters and the operation they belong to
    private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
        new TPDOperationParam(NO_INITIAL_SYNC, TPDOperation.RC_GROUP_START),
        new TPDOperationParam(TARGET_NAME, TPDOperation.RC_GROUP_START),
        new TPDOperationParam(VV_SNAP_PAIR, TPDOperation.RC_GROUP_START)
    };

    /**
     * Every constant maps to RC_GROUP_START, so permission follows what that operation allows on
     * the given array.
     */
    @Override
    public boolean isAllowed(final String arrayUID) {
        // A constant added without a PARAMS_MAP entry cannot be found by this lookup.
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    /**
     * Allowed values are found for the array given through the entry of this constant in
     * PARAMS_MAP.
     */
    @Override
    public Object getAllowedValues(final String arrayUID) {
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
