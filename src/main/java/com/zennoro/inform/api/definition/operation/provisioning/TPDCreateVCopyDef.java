/*
 * Lists the parameters a virtual copy creation request can carry and, for an array identified by a
 * UID string, reports whether each one may be used and which values it accepts. Each constant
 * finds its own entry in PARAMS_MAP and passes it, with the UID, to TPDOperationUtil, which gives
 * the answer. RETENTION and VCOPY_ZERO_DETECT must first pass an array-level feature check, which
 * can reject them before the lookup runs.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Container for defining virtual copy creation operation parameters
 *
 */
public enum TPDCreateVCopyDef implements TPDOperationDef {

  IS_REMOTE_COPY,
  READ_ONLY,
  RETENTION,
  EXPIRATION,
  COMMENT,
  VCOPY_ZERO_DETECT,
  NAME,
  ID,
  PARENT,
  PARENT_SET,
  REMOTE_COPY_GROUP;


  /**
   * Every constant has exactly one entry; VCOPY_ZERO_DETECT is the only one paired with
   * TPDOperation.VCOPY_MODIFY, so its lookup returns that pairing, while all others use
   * VCOPY_CREATE.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(IS_REMOTE_COPY, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(READ_ONLY, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(RETENTION, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(EXPIRATION, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(COMMENT, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(VCOPY_ZERO_DETECT, TPDOperation.VCOPY_MODIFY),
      new TPDOperationParam(NAME, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(ID, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(PARENT, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(PARENT_SET, TPDOperation.VCOPY_CREATE),
      new TPDOperationParam(REMOTE_COPY_GROUP, TPDOperation.VCOPY_CREATE),
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAllowed(String arrayUID) {
    // The feature checks run before the lookup and return false at once: RETENTION on an array
    // where isRetentionAllowed is false yields false without touching PARAMS_MAP, whereas NAME
    // goes straight to the lookup.
    if (this == RETENTION) {
      if (!TPDOperationUtil.isRetentionAllowed(arrayUID)) {
        return false;
      }
    } else if (this == VCOPY_ZERO_DETECT) {
      if (!TPDOperationUtil.isZeroDetectAllowed(arrayUID)) {
        return false;
      }
    }
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.isAllowed(arrayUID, operationParam);

  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Object getAllowedValues(String arrayUID) {
    // No feature check is applied here, so a gated constant still gets its values from the lookup.
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);

  }
}
