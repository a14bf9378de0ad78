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
public enum TPDSyncRemoteCopyGroup implements TPDOperationDef {

    /** If true, do not save the resynchronization state prior to performing resynchronization. */
    NO_RESYNC_SAVE,

    /** If true, force the synchronization of the group. */
    FORCE,

    /** Name of target. */
    TARGET_NAME;

    // Define all associated parameters and the operation they belong to
    private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
        new TPDOperationParam(NO_RESYNC_SAVE, TPDOperation.RC_GROUP_SYNC),
        new TPDOperationParam(FORCE, TPDOperation.RC_GROUP_SYNC),
        new TPDOperationParam(TARGET_NAME, TPDOperation.RC_GROUP_SYNC)
    };

    /**
     * Every constant maps to RC_GROUP_SYNC, so permission follows what that operation allows on
     * the given array.
     */
    @Override
    public boolean isAllowed(final String arrayUID) {
        // The lookup searches only PARAMS_MAP, so a constant added without an entry cannot be
        // found.
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    /**
     * The values come from the RC_GROUP_SYNC entry of this constant for the array given.
     */
    @Override
    public Object getAllowedValues(final String arrayUID) {
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
