/*
 * Lists the two inputs of a federation create request, UUID and NAME, and ties both to
 * TPDOperation.FED_CREATE. Permission and allowed-value questions for a given array are then
 * answered one constant at a time through TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.federation;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateFederationDef implements TPDOperationDef {

  UUID,
  NAME;

  /**
   * There is one entry per constant, and both entries use FED_CREATE. The array can refer to UUID
   * and NAME because Java builds enum constants before any other static field.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
    new TPDOperationParam(UUID, TPDOperation.FED_CREATE),
    new TPDOperationParam(NAME, TPDOperation.FED_CREATE)
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.isAllowed(arrayUID, operationParam);
  }

  @Override
  public Object getAllowedValues(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
  }

}
