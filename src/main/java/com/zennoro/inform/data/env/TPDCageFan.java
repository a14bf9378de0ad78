/*
 * Represents a cage fan as a TPDFan that carries only a component state. Overall state is
 * unsupported in both directions, and equality adds the state comparison to the superclass check.
 */
package com.zennoro.inform.data.env;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCompareUtil;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDCageFan extends TPDFan {
  private static final long serialVersionUID = 1L;
  private TPDComponentState state = null;
  
  public TPDCageFan() {

  }
  
  public TPDCageFan(String UID, String parentUID) {
    super(UID, parentUID);
  }

  public void setState(TPDComponentState state) {
    this.state = state;
  }
  
  @Override
  public void setOverallState(TPDOverallState overallState) {
    throw new RuntimeException("Not Supported");
  }

  public TPDComponentState getState() {
    return state;
  }
  
  @Override
  public TPDOverallState getOverallState() {
    throw new RuntimeException("Not Supported");
  }

  /**
   * Equal only to another TPDCageFan whose superclass properties match and whose state matches
   * under TPDCompareUtil.equalProperties.
   */
  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj instanceof TPDCageFan == false) {
      return false;
    }
    if (super.equalProperties(obj) == false) {
      return false;
    }
    TPDCageFan other = (TPDCageFan)obj;
    if (TPDCompareUtil.equalProperties(state, other.state) == false) {
      return false;
    }
    return true;
  }
}
