/*
 * Declares the parameters accepted when creating a base virtual volume and, for an array UID,
 * decides whether each is usable and what values it allows. All 23 constants are paired with
 * TPDOperation.BASE_VOLUME_CREATE, so every answer comes from that operation's entry through
 * TPDOperationUtil. RETENTION alone is first screened by an array-wide retention check in
 * isAllowed. getAllowedValues skips that screen and goes straight to the lookup.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Container class providing instances of {@link TPDOperationDef} creating base virtual volumes
 * Each parameter is bound to its operation through a {@link TPDOperationParam}.
 *
 */
public enum TPDCreateVolumeBaseDef implements TPDOperationDef {


  /**
   * Among these provisioning definitions, only this one declares COPY_SIZE, COPY_SIZE_PCT and
   * DOMAIN, and it offers size both as USER_SIZE and USER_SIZE_MB.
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
  USER_SIZE,
  USER_SIZE_MB,
  RAID,
  AVAILABILITY,
  SET_SIZE,
  STEP_SIZE,
  PREFERRED_CH,
  DISK_PATTERN,
  COPY_SIZE,
  COPY_SIZE_PCT,
  DOMAIN;


  /**
   * Entries follow the declaration order, with exactly one per constant. A constant added above
   * without an entry here would give both methods no pairing to look up.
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
      new TPDOperationParam(USER_SIZE_MB, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(RAID, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(AVAILABILITY, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(SET_SIZE, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(STEP_SIZE, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(PREFERRED_CH, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(DISK_PATTERN, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(COPY_SIZE, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(COPY_SIZE_PCT, TPDOperation.BASE_VOLUME_CREATE),
      new TPDOperationParam(DOMAIN, TPDOperation.BASE_VOLUME_CREATE),
  };


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAllowed(String arrayUID) {
    // Only RETENTION is gated. If the array fails isRetentionAllowed, the method returns false
    // immediately. If it passes, RETENTION falls through to the same lookup as every other
    // constant, so both checks must succeed for a true result.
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
    // Returns whatever TPDOperationUtil derives from the BASE_VOLUME_CREATE pairing, without the
    // retention check.
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);

  }
}
