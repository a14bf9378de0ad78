/*
 * Lists the inputs of a node locate request, all bound to NODE_LOCATE. Permission is narrowed so
 * that locating is offered only on certain array families.
 */
package com.zennoro.inform.api.definition.operation.node;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDLocateNodeDef implements TPDOperationDef {

  ID,
  TIMER,
  COMPONENT_ID;


  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(ID, TPDOperation.NODE_LOCATE),
      new TPDOperationParam(TIMER, TPDOperation.NODE_LOCATE),
      new TPDOperationParam(COMPONENT_ID, TPDOperation.NODE_LOCATE)
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this,
        PARAMS_MAP);
    boolean allowed = TPDOperationUtil.isAllowed(arrayUID, operationParam);
    // Both checks must pass. If isAllowed is true but none of isTitan, isChimera or isOrion
    // matches the UID, the result is false. If isAllowed is false, the family tests are never run.
    if (!allowed)
    {
      return false;
    }
    // Locating a node is only supported on these array families
    if (TPDOperationUtil.isTitan(arrayUID) || TPDOperationUtil.isChimera(arrayUID) || TPDOperationUtil.isOrion(arrayUID)) {
      return true;
    }
    return false;
  }

  @Override
  public Object getAllowedValues(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this,
        PARAMS_MAP);
    // No family test is applied here, so values come back from TPDOperationUtil even for arrays
    // where isAllowed returns false.
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
  }
}
