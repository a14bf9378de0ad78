/*
 * Ties one stats record to a VLUN through the volume name, host name, lpid and port type it
 * belongs to. Subclasses add a WWN or an iSCSI name. Every field except the port type is null
 * until its setter runs.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.port.TPDPortType;

public class TPDVlunStatsRecord extends TPDNoStateBaseObject
{
  private static final long    serialVersionUID = 1L;

  private String               volumeName       = null;

  private String               hostName         = null;

  private TPDLpid              lpid             = null;

  /**
   * Starts at UNKNOWN instead of null, so getPortType returns null only if null is passed to the
   * setter.
   */
  private TPDPortType          portType         = TPDPortType.UNKNOWN;

  /**
   * Null until set, like the names and the lpid.
   */
  private TPDStatsRecord       record           = null;

  public void setVolumeName(String volumeName)
  {
    this.volumeName = volumeName;
  }

  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public void setLpid(TPDLpid lpid)
  {
    this.lpid = lpid;
  }

  public void setPortType(TPDPortType portType)
  {
    this.portType = portType;
  }

  public void setRecord(TPDStatsRecord record)
  {
    this.record = record;
  }

  public String getVolumeName()
  {
    return volumeName;
  }

  public String getHostName()
  {
    return hostName;
  }

  public TPDLpid getLpid()
  {
    return lpid;
  }

  public TPDPortType getPortType()
  {
    return portType;
  }

  public TPDStatsRecord getRecord()
  {
    return record;
  }
}
