/*
 * Describes one member of a federation zone by array name, port text and port WWN.
 */
package com.zennoro.inform.data.federation;

public class TPDFederationZoneElement
{
  private String arrayName = null;
  private String portStr = null;
  private String portWWN = null;

  public TPDFederationZoneElement(String arrayName, String portStr, String portWWN)
  {
    // The values are kept only when all three are non-null; otherwise every field stays null.
    if (arrayName != null && portStr != null && portWWN != null) {
      this.arrayName = arrayName;
      this.portStr = portStr;
      this.portWWN = portWWN;
    }
  }

  public String getArrayName()
  {
    return arrayName;
  }

  public String getPortStr()
  {
    return portStr;
  }

  public String getPortWWN()
  {
    return portWWN;
  }
}
