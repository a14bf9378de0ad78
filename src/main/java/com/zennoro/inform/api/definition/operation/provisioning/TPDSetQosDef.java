/*
 * Reports, for a given array id, whether each QoS parameter is permitted and which values it
 * accepts. All six constants map to TPDOperation.QOS_CREATE, so the answer for every parameter
 * here depends on that one operation as TPDOperationUtil evaluates it.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * This enum represents the parameters applicable for the QOS Set Command
 *
 * @see TPDOperationParam
 * @see TPDOperationDef
 */
public enum TPDSetQosDef implements TPDOperationDef {
    NAME,
    TARGET_TYPE,
    IOPS_LIMIT,
    BANDWIDTH_LIMIT,
    ENABLE,
    PRIORITY;

    /**
     * Entries keep declaration order, and each constant has exactly one, so findOperationParam is
     * given a table that covers the whole enum.
     */
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(NAME, TPDOperation.QOS_CREATE),
            new TPDOperationParam(TARGET_TYPE, TPDOperation.QOS_CREATE),
            new TPDOperationParam(IOPS_LIMIT, TPDOperation.QOS_CREATE),
            new TPDOperationParam(BANDWIDTH_LIMIT, TPDOperation.QOS_CREATE),
            new TPDOperationParam(ENABLE, TPDOperation.QOS_CREATE),
            new TPDOperationParam(PRIORITY, TPDOperation.QOS_CREATE)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, operationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        // The untyped result of TPDOperationUtil is returned unchanged, so callers cast it to
        // whatever type they expect.
        TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
    }
}
