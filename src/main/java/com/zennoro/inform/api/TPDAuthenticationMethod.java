/*
 * Two authentication methods, each carrying a lowercase string returned by getApiValue.
 */
package com.zennoro.inform.api;

public enum TPDAuthenticationMethod
{
  CLEAR("clear"), CERTIFICATE("certificate");
  
  private String apiValue;
  
  private TPDAuthenticationMethod(String apiValue)
  {
    this.apiValue = apiValue;
  }

  public String getApiValue()
  {
    return apiValue;
  }
}
