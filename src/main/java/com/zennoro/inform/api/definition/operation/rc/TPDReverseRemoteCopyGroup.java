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
public enum TPDReverseRemoteCopyGroup implements TPDOperationDef {

    /** If true, do not promote the group.*/
    NO_PROMOTE,

    /** If true, do not create a snapshot of every volume in the group before switching the roles.*/
    NO_SNAPSHOT,

    /** If true, stop the group.*/
    STOP,

    /** Reverse the overwrite direction so that local volumes act as primary volumes.*/
    LOCAL,

    /** Reverse the copy direction and make local volumes act as primary volumes.*/
    NATURAL,

    /** Keep the current copy direction and make the remote volumes act as primary volumes.*/
    CURRENT,

    /** Name of target.*/
    TARGET_NAME;

    // Define all associated parameters and the operation they belong to
    private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
        new TPDOperationParam(NO_PROMOTE, TPDOperation.RC_GROUP_MODIFY),
        new TPDOperationParam(NO_SNAPSHOT, TPDOperation.RC_GROUP_MODIFY),
        new TPDOperationParam(STOP, TPDOperation.RC_GROUP_MODIFY),
        new TPDOperationParam(LOCAL, TPDOperation.RC_GROUP_MODIFY),
        new TPDOperationParam(NATURAL, TPDOperation.RC_GROUP_MODIFY),
        new TPDOperationParam(CURRENT, TPDOperation.RC_GROUP_MODIFY),
        new TPDOperationParam(TARGET_NAME, TPDOperation.RC_GROUP_MODIFY)
    };

    /**
     * All seven constants share RC_GROUP_MODIFY with no sub-action, unlike
     * TPDRestoreRemoteCopyGroup, so they are checked against the operation as a whole.
     */
    @Override
    public boolean isAllowed(final String arrayUID) {
        // LOCAL, NATURAL and CURRENT each choose a direction; nothing in this lookup stops more
        // than one of them from being set.
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    /**
     * The values come from the plain RC_GROUP_MODIFY entry of this constant for the array given.
     */
    @Override
    public Object getAllowedValues(final String arrayUID) {
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
