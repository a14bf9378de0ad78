/*
 * Lists the parameters of a physical copy resync and, for an array UID, reports whether each may
 * be used and what values it accepts. All three constants are paired with
 * TPDOperation.PCOPY_CREATE, so their availability follows that operation. Both methods look up
 * the constant's entry in PARAMS_MAP and pass it to TPDOperationUtil, with no per-constant feature
 * check.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Container for defining physical copy resync operation parameters
 *
 */
public enum TPDResyncPCopyDef implements TPDOperationDef {

  DESTINATION,
  DESTINATION_SET,
  SAVE_SNAPSHOT;


  /**
   * Holds one entry per constant, each bound to PCOPY_CREATE; no separate resync operation is
   * referenced.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(DESTINATION, TPDOperation.PCOPY_CREATE),
      new TPDOperationParam(DESTINATION_SET, TPDOperation.PCOPY_CREATE),
      new TPDOperationParam(SAVE_SNAPSHOT, TPDOperation.PCOPY_CREATE),
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAllowed(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.isAllowed(arrayUID, operationParam);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Object getAllowedValues(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);

  }
}
