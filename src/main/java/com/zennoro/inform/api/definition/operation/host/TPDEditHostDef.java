/*
 * Maps each field a host modify request can carry to an array operation. Per-field permission and
 * allowed-value queries for a given array UID are answered by looking up this constant's entry and
 * deferring to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.host;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Constants representing the possible variables that
 * can be associated with a host for modify
 *
 */
public enum TPDEditHostDef implements TPDOperationDef {
  NEW_NAME,
  PERSONA,
  LOCATION,
  CONTACT,
  COMMENT,
  IP_ADDRESS,
  OS,
  MODEL,
  FC_PATH,
  ISCSI_PATH,
  /**
   * The initiator CHAP trio carries "initchap" as the third PARAMS_MAP argument and the target
   * trio carries "targetchap". All other entries pass only two arguments.
   */
  INIT_CHAP_NAME,
  INIT_CHAP_HEX,
  INIT_CHAP_VALUE,
  TRGT_CHAP_NAME,
  TRGT_CHAP_HEX,
  TRGT_CHAP_VALUE;

  /**
   * Each of the sixteen constants has one entry. FC_PATH and ISCSI_PATH map to HOST_CREATE while
   * every other constant maps to HOST_MODIFY, so the two path fields are checked against a
   * different operation from the rest.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
    new TPDOperationParam(NEW_NAME, TPDOperation.HOST_MODIFY),
    new TPDOperationParam(PERSONA, TPDOperation.HOST_MODIFY),
    new TPDOperationParam(LOCATION, TPDOperation.HOST_MODIFY),
    new TPDOperationParam(CONTACT, TPDOperation.HOST_MODIFY),
    new TPDOperationParam(COMMENT, TPDOperation.HOST_MODIFY),
    new TPDOperationParam(IP_ADDRESS, TPDOperation.HOST_MODIFY),
    new TPDOperationParam(OS, TPDOperation.HOST_MODIFY),
    new TPDOperationParam(MODEL, TPDOperation.HOST_MODIFY),
    new TPDOperationParam(FC_PATH, TPDOperation.HOST_CREATE),
    new TPDOperationParam(ISCSI_PATH, TPDOperation.HOST_CREATE),
    new TPDOperationParam(INIT_CHAP_NAME, TPDOperation.HOST_MODIFY, "initchap"),
    new TPDOperationParam(INIT_CHAP_HEX, TPDOperation.HOST_MODIFY, "initchap"),
    new TPDOperationParam(INIT_CHAP_VALUE, TPDOperation.HOST_MODIFY, "initchap"),
    new TPDOperationParam(TRGT_CHAP_NAME, TPDOperation.HOST_MODIFY, "targetchap"),
    new TPDOperationParam(TRGT_CHAP_HEX, TPDOperation.HOST_MODIFY, "targetchap"),
    new TPDOperationParam(TRGT_CHAP_VALUE, TPDOperation.HOST_MODIFY, "targetchap")
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    // The entry is looked up afresh on each call and passed, with the array UID, to
    // TPDOperationUtil.isAllowed.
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
