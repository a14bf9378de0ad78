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
public enum TPDRemoveRemoteCopyTarget implements TPDOperationDef {

    /** If true, remove any existing groups from the target. */
    CLEAR_GROUPS;

    // Define all associated parameters and the operation they belong to
    private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
        new TPDOperationParam(CLEAR_GROUPS, TPDOperation.RC_TARGET_REMOVE)
    };

    /**
     * Permission is decided per array, so the same constant can be allowed on one array and not on
     * another. The lookup goes through PARAMS_MAP, so CLEAR_GROUPS must keep its entry there.
     */
    @Override
    public boolean isAllowed(final String arrayUID) {
        // The entry found ties CLEAR_GROUPS to RC_TARGET_REMOVE, and the operation is what the
        // check keys on.
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    /**
     * Allowed values are asked for per array, with the same PARAMS_MAP lookup as isAllowed.
     */
    @Override
    public Object getAllowedValues(final String arrayUID) {
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
