/*
 * Declares the parameters for creating a CPVV volume and answers, per array UID, whether each may
 * be used and what values it accepts. Although this is a separate enum, every constant is paired
 * with TPDOperation.BASE_VOLUME_CREATE, the same operation the base volume definition uses.
 * Compared with that base set, it drops USER_SIZE_MB, COPY_SIZE, COPY_SIZE_PCT and DOMAIN and adds
 * the three COPY_SPACE_* parameters. RETENTION alone passes an extra array-level check.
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
public enum TPDCreateVolumeCPVVDef implements TPDOperationDef {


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
  USER_SIZE,
  RAID,
  AVAILABILITY,
  SET_SIZE,
  STEP_SIZE,
  PREFERRED_CH,
  DISK_PATTERN,
  COPY_SPACE_CPG,
  COPY_SPACE_ALLOC_WARN,
  COPY_SPACE_ALLOC_LIMIT,;


  /**
   * Has 22 entries, one per constant in declaration order, all bound to BASE_VOLUME_CREATE, so the
   * copy-space parameters are judged against that operation too.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(NAME, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(ID, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(RETENTION, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(EXPIRATION, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(COMMENT, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(STALE_SNAPSHOT, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(ONE_HOST, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(SPT, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(HPC, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(VSZ, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(COUNT, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(SHARED, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(USER_SIZE, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(RAID, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(AVAILABILITY, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(SET_SIZE, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(STEP_SIZE, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(PREFERRED_CH, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(DISK_PATTERN, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_CPG, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_ALLOC_WARN, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(COPY_SPACE_ALLOC_LIMIT, TPDOperation.BASE_VOLUME_CREATE),
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAllowed(String arrayUID) {
    // A false result from isRetentionAllowed ends the call before the lookup. Otherwise RETENTION
    // is judged like any other constant, so it is allowed only when both checks pass.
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
    // This lookup applies no retention check, so RETENTION's values are returned even on arrays
    // where isAllowed would reject it.
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);

  }
}
