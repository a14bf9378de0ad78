/*
 * Names the five inputs of a file system create request. Permission and allowed-value queries for
 * each input go to TPDOperationUtil together with an empty parameter table.
 */
package com.zennoro.inform.api.definition.operation.file;

import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateFileSystemDef implements TPDOperationDef {

  COMPATIBLE,
  QUOTAENABLED,
  CPGNAME,
  NAME,
  REQUESTEDSIZE;

  // No parameters are mapped to operations yet
  private static final TPDOperationParam[] PARAMS_MAP = {};

  @Override
  public boolean isAllowed(String arrayUID) {
    // PARAMS_MAP is empty, so the entry handed on here, and therefore both answers, depend on how
    // TPDOperationUtil handles a lookup that has nothing to match.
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
