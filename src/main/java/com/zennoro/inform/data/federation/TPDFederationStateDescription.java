/*
 * Pairs a federation status with a list of string parameters, and both can change through setters.
 * The list is kept by reference as passed in, so later changes by the caller show through
 * getParams.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.base.TPDNoIdBaseObject;

import java.util.List;

public class TPDFederationStateDescription extends TPDNoIdBaseObject
{
  private TPDFederationStatus stateEnum;
  private List<String> params;

  public TPDFederationStateDescription(TPDFederationStatus stateEnum, List<String> params)
  {
    this.stateEnum = stateEnum;
    this.params = params;
  }

  public TPDFederationStatus getStateEnum()
  {
    return stateEnum;
  }

  public void setStateEnum(TPDFederationStatus stateEnum)
  {
    this.stateEnum = stateEnum;
  }

  public List<String> getParams()
  {
    return params;
  }

  public void setParams(List<String> params)
  {
    this.params = params;
  }
}
