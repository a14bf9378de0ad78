/*
 * Lists the parameters that can be changed on an existing adaptive optimization configuration, and
 * tells callers for each array whether each parameter may be set and what values it accepts. A
 * lookup table ties every constant to AO_MODIFY. isAllowed and getAllowedValues resolve the
 * calling constant's entry and delegate to TPDOperationUtil, which refuses a null array ID and
 * otherwise consults operation validation and the CLI data translator.
 */
package com.zennoro.inform.api.definition.operation.ao;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Modifiable Parameters for an Adaptive Optimization Configuration Modify Operation.
 */
public enum TPDModifyAOConfigurationDef implements TPDOperationDef {
  
  NEW_NAME,
  TIER_0_CPG,
  TIER_1_CPG,
  TIER_2_CPG,
  MODE,
  TIER_0_MIN_SPACE_MB,
  TIER_0_MAX_SPACE_MB,
  TIER_1_MIN_SPACE_MB,
  TIER_1_MAX_SPACE_MB,
  TIER_2_MIN_SPACE_MB,
  TIER_2_MAX_SPACE_MB;
  
  /**
   * Each constant needs exactly one entry here; without one, findOperationParam returns null.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(NEW_NAME, TPDOperation.AO_MODIFY),
      new TPDOperationParam(TIER_0_CPG, TPDOperation.AO_MODIFY),
      new TPDOperationParam(TIER_1_CPG, TPDOperation.AO_MODIFY),
      new TPDOperationParam(TIER_2_CPG, TPDOperation.AO_MODIFY),
      new TPDOperationParam(MODE, TPDOperation.AO_MODIFY),      
      new TPDOperationParam(TIER_0_MIN_SPACE_MB, TPDOperation.AO_MODIFY),
      new TPDOperationParam(TIER_0_MAX_SPACE_MB, TPDOperation.AO_MODIFY),
      new TPDOperationParam(TIER_1_MIN_SPACE_MB, TPDOperation.AO_MODIFY),
      new TPDOperationParam(TIER_1_MAX_SPACE_MB, TPDOperation.AO_MODIFY),
      new TPDOperationParam(TIER_2_MIN_SPACE_MB, TPDOperation.AO_MODIFY),
      new TPDOperationParam(TIER_2_MAX_SPACE_MB, TPDOperation.AO_MODIFY)
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    // The name sent with the query is the enum name, so renaming goes out as "NEW_NAME", not
    // "NAME".
    return TPDOperationUtil.isAllowed(arrayUID, operationParam);
  }
  
  @Override
  public Object getAllowedValues(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
  }
}
