/*
 * Lists the system settings a modify-system operation can change, from name and contact details to
 * space alerts, remote syslog, NTP, retention and overprovisioning. For each array, it answers
 * whether each setting is allowed and what values it accepts. Every constant is paired with
 * SYSTEM_MODIFY in a lookup table. Both methods find the constant's entry and delegate to
 * TPDOperationUtil, which refuses a null array ID and otherwise asks operation validation and the
 * CLI data translator.
 */
package com.zennoro.inform.api.definition.operation.array;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Modifiable Parameters for a Set System Operation.
 */
public enum TPDSetSysDef implements TPDOperationDef {

  NEW_NAME,    
  LOCATION,
  OWNER,
  CONTACT,
  COMMENT,
  RAW_SPACE_ALERT_FC,
  RAW_SPACE_ALERT_NL,
  RAW_SPACE_ALERT_SSD,
  REMOTE_SYSLOG_ENABLE, 
  REMOTE_SYSLOG_HOST,
  NTP_SERVER,
  COPY_SPACE_RECLAIM,
  MAX_VOLUME_RETENTION,
  OVERPROV_RATIO_LIMIT,
  OVERPROV_RATIO_WARNING;

  /**
   * Java allows the trailing comma after the last entry. Each constant needs one entry, since a
   * lookup for a missing one yields null.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(NEW_NAME, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(LOCATION, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(OWNER, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(CONTACT, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(COMMENT, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(RAW_SPACE_ALERT_FC, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(RAW_SPACE_ALERT_NL, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(RAW_SPACE_ALERT_SSD, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(REMOTE_SYSLOG_ENABLE, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(REMOTE_SYSLOG_HOST, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(NTP_SERVER, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(COPY_SPACE_RECLAIM, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(MAX_VOLUME_RETENTION, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(OVERPROV_RATIO_LIMIT, TPDOperation.SYSTEM_MODIFY),
      new TPDOperationParam(OVERPROV_RATIO_WARNING, TPDOperation.SYSTEM_MODIFY),  
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.isAllowed(arrayUID, operationParam);
  }
  
  @Override
  public Object getAllowedValues(String arrayUID) {
    // Returns null for a null array ID. Otherwise the values come from the translator, keyed by
    // the constant's name, such as NTP_SERVER.
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
  }
}
