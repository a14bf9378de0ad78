/*
 * Lists the parameters a caller may set when creating an adaptive optimization configuration, and
 * answers for each array whether each parameter is allowed and what values it takes. Each constant
 * is paired with the AO_CREATE operation in a lookup table. Both methods find the constant's entry
 * and hand it to TPDOperationUtil, which checks the array and then queries the CLI data
 * translator.
 */
package com.zennoro.inform.api.definition.operation.ao;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Modifiable Parameters for an Adaptive Optimization Configuration Create Operation.
 */
public enum TPDCreateAOConfigurationDef implements TPDOperationDef {
  
  NAME,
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
   * This table is built after the constants, which static initialization creates first. Every
   * constant needs an entry, since a lookup for a missing one yields null. For a duplicate, the
   * first match wins.
   */
  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(NAME, TPDOperation.AO_CREATE),
      new TPDOperationParam(TIER_0_CPG, TPDOperation.AO_CREATE),
      new TPDOperationParam(TIER_1_CPG, TPDOperation.AO_CREATE),
      new TPDOperationParam(TIER_2_CPG, TPDOperation.AO_CREATE),
      new TPDOperationParam(MODE, TPDOperation.AO_CREATE),      
      new TPDOperationParam(TIER_0_MIN_SPACE_MB, TPDOperation.AO_CREATE),
      new TPDOperationParam(TIER_0_MAX_SPACE_MB, TPDOperation.AO_CREATE),
      new TPDOperationParam(TIER_1_MIN_SPACE_MB, TPDOperation.AO_CREATE),
      new TPDOperationParam(TIER_1_MAX_SPACE_MB, TPDOperation.AO_CREATE),
      new TPDOperationParam(TIER_2_MIN_SPACE_MB, TPDOperation.AO_CREATE),
      new TPDOperationParam(TIER_2_MAX_SPACE_MB, TPDOperation.AO_CREATE)
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    // The constant's own name, such as TIER_0_CPG, is the parameter name checked, so renaming a
    // constant changes what is looked up.
    return TPDOperationUtil.isAllowed(arrayUID, operationParam);
  }
  
  @Override
  public Object getAllowedValues(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
  }
}
