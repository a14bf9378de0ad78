/*
 * Lists four inputs of an object set update and ties each one to a single array operation.
 * Per-input permission and allowed-value queries are answered by looking up this constant's entry
 * and deferring to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.objset;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDSetObjectSetDef implements TPDOperationDef {

  NEW_NAME,
  COMMENT,
  OBJ_NAME_ADD,
  OBJ_NAME_REMOVE;

  /**
   * All four entries map to HOST_SET_MODIFY. The third argument separates them: "change" for
   * NEW_NAME and COMMENT, "add" for OBJ_NAME_ADD and "remove" for OBJ_NAME_REMOVE.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
    new TPDOperationParam(NEW_NAME, TPDOperation.HOST_SET_MODIFY, "change"),
    new TPDOperationParam(COMMENT, TPDOperation.HOST_SET_MODIFY, "change"),
    new TPDOperationParam(OBJ_NAME_ADD, TPDOperation.HOST_SET_MODIFY, "add"),
    new TPDOperationParam(OBJ_NAME_REMOVE, TPDOperation.HOST_SET_MODIFY, "remove")
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    // The entry is found again on every call, so isAllowed and getAllowedValues always work from
    // the same PARAMS_MAP entry for a constant.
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
