/*
 * Maps the inputs of a volume set create request to the array operations that govern them. Both
 * methods find this constant's entry and defer to TPDOperationUtil with the array UID.
 */
package com.zennoro.inform.api.definition.operation.objset;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateVolumeSetDef implements TPDOperationDef {
  NAME,
  DOMAIN_NAME,
  COMMENT,
  OBJ_NAME;

  /**
   * NAME, DOMAIN_NAME and OBJ_NAME map to VOLUME_SET_CREATE. COMMENT alone maps to
   * VOLUME_SET_MODIFY with the third argument "change", so its permission comes from the modify
   * operation.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
    new TPDOperationParam(NAME, TPDOperation.VOLUME_SET_CREATE),
    new TPDOperationParam(DOMAIN_NAME, TPDOperation.VOLUME_SET_CREATE),
    new TPDOperationParam(COMMENT, TPDOperation.VOLUME_SET_MODIFY, "change"),
    new TPDOperationParam(OBJ_NAME, TPDOperation.VOLUME_SET_CREATE)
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
