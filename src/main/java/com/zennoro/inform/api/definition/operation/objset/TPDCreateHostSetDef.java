/*
 * Maps the inputs of a host set create request to the array operations that govern them. Both
 * methods find this constant's entry and defer to TPDOperationUtil with the array UID.
 */
package com.zennoro.inform.api.definition.operation.objset;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateHostSetDef implements TPDOperationDef {
  NAME,
  DOMAIN_NAME,
  COMMENT,
  OBJ_NAME;

  /**
   * NAME, DOMAIN_NAME and OBJ_NAME map to HOST_SET_CREATE. COMMENT alone maps to HOST_SET_MODIFY
   * with the third argument "change", so its answers come from a different operation than the
   * other three.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
    new TPDOperationParam(NAME, TPDOperation.HOST_SET_CREATE),
    new TPDOperationParam(DOMAIN_NAME, TPDOperation.HOST_SET_CREATE),
    new TPDOperationParam(COMMENT, TPDOperation.HOST_SET_MODIFY, "change"),
    new TPDOperationParam(OBJ_NAME, TPDOperation.HOST_SET_CREATE)
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this,
        PARAMS_MAP);
    return TPDOperationUtil.isAllowed(arrayUID, operationParam);
  }

  @Override
  public Object getAllowedValues(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this,
        PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
  }
}
