/*
 * Names the two file system settings that can be changed, COMPATIBLE and QUOTAENABLED. Permission
 * and allowed-value queries for each go to TPDOperationUtil against an empty parameter table.
 */
package com.zennoro.inform.api.definition.operation.file;

import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDSetFileSystemDef implements TPDOperationDef {

  COMPATIBLE,
  QUOTAENABLED;

  // No parameters are mapped to operations yet
  private static final TPDOperationParam[] PARAMS_MAP = {};

  @Override
  public boolean isAllowed(String arrayUID) {
    // Every lookup runs against the empty PARAMS_MAP, so what isAllowed returns for either
    // constant is decided entirely inside TPDOperationUtil.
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
