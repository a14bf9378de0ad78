/*
 * Declares the parameters for creating a TPVV volume and reports, per array UID, whether each may
 * be used and what values it accepts. All 23 constants are paired with
 * TPDOperation.TP_VOLUME_CREATE in PARAMS_MAP. isAllowed screens two constants before the shared
 * lookup: RETENTION by a retention check and ZERO_DETECT by a zero-detect check. getAllowedValues
 * applies neither check. It passes the constant's entry and the UID straight to TPDOperationUtil.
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
public enum TPDCreateVolumeTPVVDef implements TPDOperationDef {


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
  USER_SPACE_CPG,
  USER_SPACE_ALLOC_WARN,
  USER_SPACE_ALLOC_LIMIT,
  /**
   * Only this set offers the USER_SIZE_MB_TD and USER_SIZE_MB_COMPR variants, together with
   * ZERO_FILL and ZERO_DETECT.
   */
  USER_SIZE_MB,
  USER_SIZE_MB_TD,
  USER_SIZE_MB_COMPR,
  SIZE,
  ZERO_FILL,
  ZERO_DETECT,
  COPY_SPACE_CPG,
  COPY_SPACE_ALLOC_WARN,
  COPY_SPACE_ALLOC_LIMIT,;


  /**
   * Has one entry per constant. SIZE is listed before USER_SIZE_MB, unlike the declaration order,
   * and findOperationParam is handed the constant itself.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(NAME, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(ID, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(RETENTION, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(EXPIRATION, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(COMMENT, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(STALE_SNAPSHOT, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(ONE_HOST, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(SPT, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(HPC, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(VSZ, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(COUNT, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(USER_SPACE_CPG, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(USER_SPACE_ALLOC_WARN, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(USER_SPACE_ALLOC_LIMIT, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(SIZE, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(USER_SIZE_MB, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(USER_SIZE_MB_TD, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(USER_SIZE_MB_COMPR, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(ZERO_FILL, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(ZERO_DETECT, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_CPG, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_ALLOC_WARN, TPDOperation.TP_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_ALLOC_LIMIT, TPDOperation.TP_VOLUME_CREATE),
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAllowed(String arrayUID) {
    // The else-if means at most one feature check runs per constant. For example, ZERO_DETECT on
    // an array failing isZeroDetectAllowed returns false without the lookup, while NAME skips both
    // checks.
    if (this == RETENTION) {
      if (!TPDOperationUtil.isRetentionAllowed(arrayUID)) {
        return false;
      }
    }else if (this == ZERO_DETECT) {
      if (!TPDOperationUtil.isZeroDetectAllowed(arrayUID)) {
        return false;
      }
    }
    // Reached by every ungated constant and by any gated one whose array passed its check.
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.isAllowed(arrayUID, operationParam);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Object getAllowedValues(String arrayUID) {
    // Returns the TP_VOLUME_CREATE values even for RETENTION or ZERO_DETECT on arrays that
    // isAllowed would reject.
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);

  }
}
