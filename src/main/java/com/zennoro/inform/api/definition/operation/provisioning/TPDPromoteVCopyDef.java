/*
 * Lists the parameters of a virtual copy promotion and, for an array UID, reports whether each may
 * be used and what values it accepts. All three constants are paired with
 * TPDOperation.VCOPY_PROMOTE. Both methods find the calling constant's entry in PARAMS_MAP and
 * defer to TPDOperationUtil, with no extra feature checks.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Container for defining virtual copy promoting operation parameters
 *
 */
public enum TPDPromoteVCopyDef implements TPDOperationDef {

  PRIORITY,
  TARGET,
  RCP;


  /**
   * Holds one entry per constant; a new constant needs one here, because both methods look it up
   * in this array.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(PRIORITY, TPDOperation.VCOPY_PROMOTE),
      new TPDOperationParam(TARGET, TPDOperation.VCOPY_PROMOTE),
      new TPDOperationParam(RCP, TPDOperation.VCOPY_PROMOTE),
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
