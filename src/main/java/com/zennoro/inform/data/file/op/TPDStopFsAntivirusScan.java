/*
 * Holds a request to stop an antivirus scan, identified by policy, virtual file server, fstore and
 * scan id, with a pause flag that defaults to false. Values come from the five-argument
 * constructor or the setters and are read back unchanged.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDStopFsAntivirusScan extends TPDBaseOp{

  /**
   * generated serial version uid
   */
  private static final long serialVersionUID = -7886798998574073532L;
  
  /**
   * File System Policy name (-fspname)
   */
  private String fspName=null;
  
  /**
   * Fstore name (-fstore_name)
   */
  private String fstoreName=null;
  
  /**
   * Scan id
   */
  private String scanId=null;
  
  /**
   * Pause scan option (-pause_snapshot_scan)
   */
  private Boolean pause=false;
  
  /**
   * Virtual file server name (-vfsname)
   */
  private String vfsName=null;
  
  public TPDStopFsAntivirusScan() { }
  
  /**
   * Arguments arrive as policy, server, fstore, pause, scan id, which is not the field order. A
   * null pause replaces the false default.
   */
  public TPDStopFsAntivirusScan(String fspName,String vfsName,String fstoreName,Boolean pause,String scanId)
  {
    this.fspName=fspName;
    this.fstoreName=fstoreName;
    this.scanId=scanId;
    this.pause=pause;
    this.vfsName=vfsName;
  }

  public String getFspName()
  {
    return fspName;
  }

  public void setFspName(String fspName)
  {
    this.fspName = fspName;
  }

  public String getFstoreName()
  {
    return fstoreName;
  }

  public void setFstoreName(String fstoreName)
  {
    this.fstoreName = fstoreName;
  }

  public String getScanId()
  {
    return scanId;
  }

  public void setScanId(String scanId)
  {
    this.scanId = scanId;
  }

  /**
   * Returns a Boolean, so it can be null when a caller stored null.
   */
  public Boolean isPause()
  {
    return pause;
  }

  public void setPause(Boolean pause)
  {
    this.pause = pause;
  }

  public String getVfsName()
  {
    return vfsName;
  }

  public void setVfsName(String vfsName)
  {
    this.vfsName = vfsName;
  }

  
}
