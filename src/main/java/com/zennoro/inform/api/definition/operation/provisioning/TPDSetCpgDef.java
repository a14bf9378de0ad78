/*
 * Answers, for each storage array id, whether each CPG-modify parameter may be used and what
 * values it may take. Every constant is paired with TPDOperation.CPG_MODIFY in PARAMS_MAP. Both
 * interface methods hand this constant and that table to TPDOperationUtil and add no checks of
 * their own.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * This enum represents the parameters applicable for the CPG Set Command
 *
 * @see TPDOperationParam
 * @see TPDOperationDef
 */
public enum TPDSetCpgDef implements TPDOperationDef {
    RAID,
    AVAILABILITY,
    SET_SIZE,
    STEP_SIZE,
    PREFERRED_CH,
    DISK_PATTERN,
    WARNING_ALERT,
    GROWTH_INCREMENT,
    GROWTH_WARNING,
    GROWTH_LIMIT,
    NEW_NAME;

    /**
     * There is one entry per constant, in declaration order, and each is tied to CPG_MODIFY, so a
     * constant added to the enum needs its own entry here. Enum constants are created before this
     * static field is built, so the constants it refers to already exist when the array is filled.
     */
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(RAID, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(AVAILABILITY, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(SET_SIZE, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(STEP_SIZE, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(PREFERRED_CH, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(DISK_PATTERN, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(WARNING_ALERT, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(GROWTH_INCREMENT, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(GROWTH_WARNING, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(GROWTH_LIMIT, TPDOperation.CPG_MODIFY),
            new TPDOperationParam(NEW_NAME, TPDOperation.CPG_MODIFY)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        // The lookup is repeated on every call rather than stored. Whatever findOperationParam
        // returns is passed on as is, together with the array id.
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
