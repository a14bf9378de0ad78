/*
 * Declares the parameters for creating an FP volume and reports, per array UID, whether each may
 * be used and what values it accepts. All 19 constants are paired with
 * TPDOperation.FP_VOLUME_CREATE. Both methods look the calling constant up in PARAMS_MAP and let
 * TPDOperationUtil decide from that pairing. Only RETENTION meets an extra array-wide retention
 * check first.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Container class providing instances of {@link TPDOperationDef}
 * Each parameter is bound to its operation through a {@link TPDOperationParam}.
 *
 */
public enum TPDCreateVolumeFPDef implements TPDOperationDef {


  /**
   * Unlike the base and CPVV sets, space is described through USER_SPACE_* and COPY_SPACE_*
   * parameters plus SIZE, with no RAID or layout parameters.
   */
  NAME,
  ID,
  RETENTION,
  EXPIRATION,
  COMMENT,
  STALE_SNAPSHOT,
  ONE_HOST,
  SPT,
  HPC,
  VSZ,
  COUNT,
  SHARED,
  USER_SPACE_CPG,
  USER_SPACE_ALLOC_WARN,
  USER_SPACE_ALLOC_LIMIT,
  SIZE,
  COPY_SPACE_CPG,
  COPY_SPACE_ALLOC_WARN,
  COPY_SPACE_ALLOC_LIMIT,;


  /**
   * Entries do not follow declaration order: ID comes after COMMENT. findOperationParam receives
   * the constant itself along with this array, and every constant still has exactly one entry.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(NAME, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(RETENTION, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(EXPIRATION, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(COMMENT, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(ID, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(STALE_SNAPSHOT, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(ONE_HOST, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(SPT, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(HPC, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(VSZ, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(COUNT, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(SHARED, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(USER_SPACE_CPG, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(USER_SPACE_ALLOC_WARN, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(USER_SPACE_ALLOC_LIMIT, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(SIZE, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_CPG, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_ALLOC_WARN, TPDOperation.FP_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_ALLOC_LIMIT, TPDOperation.FP_VOLUME_CREATE),
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAllowed(String arrayUID) {
    // The check returns false before the lookup when the array fails isRetentionAllowed. Any other
    // constant, or RETENTION on an array that passes, is decided by the FP_VOLUME_CREATE pairing.
    if (this == RETENTION) {
      if (!TPDOperationUtil.isRetentionAllowed(arrayUID)) {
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
    // No retention check here; values come straight from the lookup.
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);

  }
}
