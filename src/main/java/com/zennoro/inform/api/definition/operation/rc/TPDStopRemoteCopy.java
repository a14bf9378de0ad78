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
public enum TPDStopRemoteCopy implements TPDOperationDef {

    /** If true, stop the groups. */
    STOP_GROUPS,

    /** If true, clear the remote copy configuration. */
    CLEAR;

    // Define all associated parameters and the operation they belong to
    private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
        new TPDOperationParam(STOP_GROUPS, TPDOperation.RC_STOP),
        new TPDOperationParam(CLEAR, TPDOperation.RC_STOP)
    };

    /**
     * STOP_GROUPS and CLEAR both map to RC_STOP, so they are checked against the same operation on
     * the given array.
     */
    @Override
    public boolean isAllowed(final String arrayUID) {
        // The lookup searches only PARAMS_MAP, so every constant needs an entry there.
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    /**
     * The values come from the RC_STOP entry of this constant for the array given.
     */
    @Override
    public Object getAllowedValues(final String arrayUID) {
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
