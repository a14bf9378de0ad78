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
public enum TPDRemoveRemoteCopyVolume implements TPDOperationDef {

    /** Volume name to remove in group. */
    NAME,

    /** Name of group. */
    GROUP_NAME;

    // Define all associated parameters and the operation they belong to
    private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
        new TPDOperationParam(NAME, TPDOperation.RC_VOLUME_REMOVE),
        new TPDOperationParam(GROUP_NAME, TPDOperation.RC_VOLUME_REMOVE)
    };

    /**
     * Both constants map to RC_VOLUME_REMOVE, so NAME and GROUP_NAME are checked against the same
     * operation on the given array.
     */
    @Override
    public boolean isAllowed(final String arrayUID) {
        // A new constant needs its own PARAMS_MAP entry, since this lookup searches only that
        // array.
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    /**
     * The values come from the PARAMS_MAP entry of this constant, tied to RC_VOLUME_REMOVE for the
     * array given.
     */
    @Override
    public Object getAllowedValues(final String arrayUID) {
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
