/*
 * Lists the parameters a virtual LUN creation request can carry and, for a given array UID,
 * reports whether each may be used and which values it accepts. Every constant is paired with
 * TPDOperation.VLUN_CREATE in PARAMS_MAP. Both methods locate the constant's entry and hand it to
 * TPDOperationUtil, with no per-constant feature check.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Container for defining virtual lun creation operation parameters
 *
 */
public enum TPDCreateVlunDef implements TPDOperationDef {

  VOL_NAME,
  VOL_SET_NAME,
  LUN_ID,
  PORT_LPID,
  HOST_NAME,
  HOST_SET_NAME,
  OVERRIDE,
  NO_VCN;


  /**
   * Holds one entry per constant, eight in all, because both methods look the calling constant up
   * in this array; a new constant needs a matching entry here as well.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(VOL_NAME, TPDOperation.VLUN_CREATE),
      new TPDOperationParam(VOL_SET_NAME, TPDOperation.VLUN_CREATE),
      new TPDOperationParam(LUN_ID, TPDOperation.VLUN_CREATE),
      new TPDOperationParam(PORT_LPID, TPDOperation.VLUN_CREATE),
      new TPDOperationParam(HOST_NAME, TPDOperation.VLUN_CREATE),
      new TPDOperationParam(HOST_SET_NAME, TPDOperation.VLUN_CREATE),
      new TPDOperationParam(OVERRIDE, TPDOperation.VLUN_CREATE),
      new TPDOperationParam(NO_VCN, TPDOperation.VLUN_CREATE),
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAllowed(String arrayUID) {
    // The answer depends only on the VLUN_CREATE pairing and the array UID.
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
