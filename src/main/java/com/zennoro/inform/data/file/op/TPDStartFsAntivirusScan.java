/*
 * Holds the values for a request to start an antivirus scan on a file system: policy name, virtual
 * file server, fstore, starting path, a resume flag and a scan id. The request is filled field by
 * field or copied from an existing TPDFsAntivirusScan, whose reporting id becomes the scan id. The
 * getters and setters read and replace these values as given, with no checks.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;

public class TPDStartFsAntivirusScan extends TPDBaseOp{

  /**
   * generated serial version id
   */
  private static final long serialVersionUID = -8462484707398967976L;
  
  /**
   * File System Policy name (-fspname)
   */
  private String fspName=null;
  
  /**
   * Fstore name (-fstore_name)
   */
  private String fstoreName=null;
  
  /**
   * Starting path (-path)
   */
  private String path=null;
  
  /**
   * Virtual file server name (-vfsname)
   */
  private String vfsName=null;
  
  /**
   * Resume scan option (-resume_snapshot_scan)
   */
  private Boolean resume=false;
  
  /**
   * Id of the scan to resume
   */
  private String scanId=null;
  
  public TPDStartFsAntivirusScan() { }
  
  /**
   * Arguments arrive as policy, server, fstore, path, so the virtual file server name comes second
   * even though it is assigned last. A null resume is stored as null and replaces the false
   * default.
   */
  public TPDStartFsAntivirusScan(String fspName,String vfsName,String fstoreName,String path, Boolean resume,String scanId)
  {
    this.fspName=fspName;
    this.fstoreName=fstoreName;
    this.path=path;
    this.vfsName=vfsName;
    this.resume=resume;
    this.scanId=scanId;
  }
  
  /**
   * Reads scan at once, so a null scan throws NullPointerException.
   */
  public TPDStartFsAntivirusScan(TPDFsAntivirusScan scan,Boolean resume)
  {
    this.fspName=scan.getFspName();
    this.fstoreName=scan.getFstoreName();
    this.path=scan.getPath();
    this.vfsName=scan.getVfsName();
    this.resume=resume;
    this.scanId=scan.getReportingId();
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
  
  public String getPath()
  {
    return path;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public String getVfsName()
  {
    return vfsName;
  }
  
  public void setVfsName(String vfsName)
  {
    this.vfsName = vfsName;
  }
  
  public Boolean isResume()
  {
    return resume;
  }
  
  public void setResume(Boolean resume)
  {
    this.resume = resume;
  }

  public String getScanId()
  {
    return scanId;
  }

  public void setScanId(String scanId)
  {
    this.scanId = scanId;
  }
  
  
  
  
}
