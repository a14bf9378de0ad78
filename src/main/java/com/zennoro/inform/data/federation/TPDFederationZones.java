package com.zennoro.inform.data.federation;

import java.util.List;

/**
 * Object class that contains the srcArrayUID and dstArrayUID of two federated arrays, and the
 * information for the two zones between them.
 */
public class TPDFederationZones
{
  private String srcArrayUID = null;
  private String dstArrayUID = null;

  private List<TPDFederationZoneElement> zone1 = null;
  private List<TPDFederationZoneElement> zone2 = null;

  /**
   * Null arguments leave the field null, so skipping the checks would give the same result; lists
   * are stored without copying.
   */
  public TPDFederationZones(String srcArrayUID, String dstArrayUID, List<TPDFederationZoneElement> zone1, List<TPDFederationZoneElement> zone2)
  {
    if (srcArrayUID != null)
      this.srcArrayUID = srcArrayUID;
    if (dstArrayUID != null)
      this.dstArrayUID = dstArrayUID;
    if (zone1 != null)
      this.zone1 = zone1;
    if (zone2 != null)
      this.zone2 = zone2;

  }

  public String getSrcArrayUID()
  {
    return srcArrayUID;
  }

  public String getDstArrayUID()
  {
    return dstArrayUID;
  }

  public List<TPDFederationZoneElement> getZone1()
  {
    return zone1;
  }

  public List<TPDFederationZoneElement> getZone2()
  {
    return zone2;
  }

}
