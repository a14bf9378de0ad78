/*
 * Decides, for each array id, which virtual-copy modify parameters are usable and what values they
 * permit, all keyed to TPDOperation.VCOPY_MODIFY. Two constants carry an extra array-capability
 * test ahead of the shared lookup.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * This enum represents the parameters applicable for the VirtualCopy Set Command
 *
 * @see TPDOperationParam
 * @see TPDOperationDef
 */
public enum TPDSetVCopyDef implements TPDOperationDef {
    RETENTION,
    EXPIRATION,
    COMMENT,
    NEW_NAME,
    VCOPY_ZERO_DETECT;

    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(RETENTION, TPDOperation.VCOPY_MODIFY),
            new TPDOperationParam(EXPIRATION, TPDOperation.VCOPY_MODIFY),
            new TPDOperationParam(COMMENT, TPDOperation.VCOPY_MODIFY),
            new TPDOperationParam(NEW_NAME, TPDOperation.VCOPY_MODIFY),
            new TPDOperationParam(VCOPY_ZERO_DETECT, TPDOperation.VCOPY_MODIFY)
    };

    @Override
    public boolean isAllowed(String arrayUID) {

        // RETENTION and VCOPY_ZERO_DETECT are first gated by their own TPDOperationUtil checks. A
        // false there returns false without consulting PARAMS_MAP, while a true only lets the
        // general isAllowed decide. For example, if isRetentionAllowed is true but the operation
        // check is false, the result is false.
        if(this == RETENTION) {
            if (!TPDOperationUtil.isRetentionAllowed(arrayUID)) {
                return false;
            }
        } else if(this == VCOPY_ZERO_DETECT) {
            if (!TPDOperationUtil.isZeroDetectAllowed(arrayUID)) {
                return false;
            }
        }

        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        // There is no capability gate here, so allowed values are returned even for a parameter
        // that isAllowed rejects.
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
