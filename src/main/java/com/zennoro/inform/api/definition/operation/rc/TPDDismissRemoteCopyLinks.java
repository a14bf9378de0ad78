/*
 * Lists five parameters tied to RC_LINK_REMOVE. For an array UID, each query finds this constant's
 * PARAMS_MAP row and passes it to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.rc;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDDismissRemoteCopyLinks implements TPDOperationDef {
    /**
     * TARGET also exists in TPDAdmitRemoteCopyLinks, where it maps to RC_LINK_ADD; here it maps to
     * RC_LINK_REMOVE, so the two are checked against different operations even though their names
     * match.
     */
    TARGET, LOCAL_LPID, LOCAL_NODE_ID, REMOTE_WWN, REMOTE_IP;

    //PARAMS_MAP maps each parameter to its operation
    private static final TPDOperationParam[] PARAMS_MAP = {
            new TPDOperationParam(TARGET, TPDOperation.RC_LINK_REMOVE),
            new TPDOperationParam(LOCAL_LPID, TPDOperation.RC_LINK_REMOVE),
            new TPDOperationParam(LOCAL_NODE_ID, TPDOperation.RC_LINK_REMOVE),
            new TPDOperationParam(REMOTE_WWN, TPDOperation.RC_LINK_REMOVE),
            new TPDOperationParam(REMOTE_IP, TPDOperation.RC_LINK_REMOVE)
    };

    @Override
    public boolean isAllowed(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDDismissRemoteCopyLinks.PARAMS_MAP);
        return TPDOperationUtil.isAllowed(arrayUID, tpdOperationParam);
    }

    @Override
    public Object getAllowedValues(String arrayUID) {
        TPDOperationParam tpdOperationParam = TPDOperationUtil.findOperationParam(this, TPDDismissRemoteCopyLinks.PARAMS_MAP);
        return TPDOperationUtil.getAllowedValues(arrayUID, tpdOperationParam);
    }
}
