/*
 * Lists the parameters of the cage locate operation, and decides for each array whether each
 * parameter may be used and what values it takes. Each constant is paired with CAGE_LOCATE in a
 * lookup table, and both methods resolve the constant's entry through TPDOperationUtil. PORT gets
 * extra checks on top of that shared rule: it is refused on EOS arrays and for the cage types in
 * the exclusion table.
 */
package com.zennoro.inform.api.definition.operation.array;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.data.cage.TPDCageType;
import com.zennoro.inform.data.util.TPDCompareUtil;

/**
 * Modifiable Parameters for a Cage Locate Operation.
 */
public enum TPDLocateCageDef implements TPDOperationDef {

  NAME,    
  TIMER,
  MAGAZINE,
  PORT;

  private static final TPDOperationParam[] PARAMS_MAP = {
      new TPDOperationParam(NAME, TPDOperation.CAGE_LOCATE),
      new TPDOperationParam(TIMER, TPDOperation.CAGE_LOCATE),
      new TPDOperationParam(MAGAZINE, TPDOperation.CAGE_LOCATE),
      new TPDOperationParam(PORT, TPDOperation.CAGE_LOCATE)};
  
  /**
   * Only PORT is checked against these cage types.
   */
  private static TPDCageType[] EXCLUDED_CAGE_TYPES = new TPDCageType[] {
      TPDCageType.DC3,
      TPDCageType.DCS1,
      TPDCageType.DCS2, 
      TPDCageType.DCN1,
      TPDCageType.DCS3, 
      TPDCageType.DCS4,
      TPDCageType.DCS5, 
      TPDCageType.DCS6,
      TPDCageType.DCN3, 
      TPDCageType.DCN4,
      TPDCageType.DCS9, 
      TPDCageType.DCS10
  };

  @Override
  public boolean isAllowed(String arrayUID) {
    // Passes no cage type. Callers that know the cage should use the two-argument form so that
    // PORT can be checked against the exclusion table.
    return isAllowed(arrayUID, null);
  }

  /**
   * @param cageType : To determine ports usage.
   */
  public boolean isAllowed(String arrayUID, TPDCageType cageType) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    boolean allowed = TPDOperationUtil.isAllowed(arrayUID, operationParam);
    // The shared rule runs first. For example, PORT on a non-EOS array with cage type DCS2 passes
    // here and is then refused by the exclusion check below.
    if (!allowed) {
      return false;
    }
    //Additionally port usage depends on the array and cage type
    if (this == PORT) {
      if (TPDOperationUtil.isEOS(arrayUID)) {
        return false ;
      }
      if (TPDCompareUtil.existsInArray(cageType, EXCLUDED_CAGE_TYPES)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public Object getAllowedValues(String arrayUID) {
    TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
    return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
  }
}
