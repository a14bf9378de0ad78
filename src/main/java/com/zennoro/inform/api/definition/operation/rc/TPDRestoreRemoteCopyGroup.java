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
public enum TPDRestoreRemoteCopyGroup implements TPDOperationDef {

    /** If true, do not start the group from the old target. */
    NO_START,

    /** If true, do not synchronize the volumes before starting. */
    NO_SYNC,

    /** If true, do not create a snapshot of each volume on the target. */
    NO_SNAPSHOT,

    /** Name of target. */
    TARGET_NAME;

    // Define all associated parameters, all bound to the "restore" sub-action of the group modify operation
    private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
        new TPDOperationParam(NO_START, TPDOperation.RC_GROUP_MODIFY, "restore"),
        new TPDOperationParam(NO_SYNC, TPDOperation.RC_GROUP_MODIFY, "restore"),
        new TPDOperationParam(NO_SNAPSHOT, TPDOperation.RC_GROUP_MODIFY, "restore"),
        new TPDOperationParam(TARGET_NAME, TPDOperation.RC_GROUP_MODIFY, "restore")
    };

    /**
     * Every constant here maps to RC_GROUP_MODIFY with "restore", so the check applies to that
     * sub-action, not to group modify as a whole.
     */
    @Override
    public boolean isAllowed(final String arrayUID) {
        // Dropping the "restore" argument from an entry would make it look the same as the entries
        // in TPDReverseRemoteCopyGroup, which use the same operation without one.
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    /**
     * Allowed values come from the same "restore" entry, so they are scoped to that sub-action on
     * the given array.
     */
    @Override
    public Object getAllowedValues(final String arrayUID) {
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
