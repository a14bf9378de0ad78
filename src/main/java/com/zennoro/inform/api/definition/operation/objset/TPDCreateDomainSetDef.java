/*
 * Maps the inputs of a domain set create request to the array operations that govern them. Both
 * methods find this constant's entry and defer to TPDOperationUtil with the array UID.
 */
package com.zennoro.inform.api.definition.operation.objset;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateDomainSetDef implements TPDOperationDef {
  NAME,
  COMMENT,
  OBJ_NAME;

  /**
   * NAME and OBJ_NAME map to DOMAIN_SET_CREATE. COMMENT maps to DOMAIN_SET_MODIFY with the third
   * argument "change", so a comment is judged against the modify operation rather than create.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
    new TPDOperationParam(NAME, TPDOperation.DOMAIN_SET_CREATE),
    new TPDOperationParam(COMMENT, TPDOperation.DOMAIN_SET_MODIFY, "change"),
    new TPDOperationParam(OBJ_NAME, TPDOperation.DOMAIN_SET_CREATE)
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
