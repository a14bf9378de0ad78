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
public enum TPDStopRemoteCopyGroup implements TPDOperationDef {

    /** If true, do not take snapshots of the volumes when stopping the group. */
    NO_SNAPSHOTS,

    /** Name of target. */
    TARGET_NAME;

    // Define all associated parameters and the operation they belong to
    private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
        new TPDOperationParam(NO_SNAPSHOTS, TPDOperation.RC_GROUP_STOP),
        new TPDOperationParam(TARGET_NAME, TPDOperation.RC_GROUP_STOP)
    };

    /**
     * NO_SNAPSHOTS and TARGET_NAME both map to RC_GROUP_STOP, checked per array.
     */
    @Override
    public boolean isAllowed(final String arrayUID) {
        // The lookup searches only PARAMS_MAP, so a new constant must be added to that array as
        // well.
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    /**
     * Allowed values are found for the array given through the RC_GROUP_STOP entry of this
     * constant.
     */
    @Override
    public Object getAllowedValues(final String arrayUID) {
        final TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
