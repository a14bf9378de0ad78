/*
 * Holds a request to stop an archive scan, naming the policy group, virtual file server, fstore
 * and job id, plus whether to mark the scan paused. It can be built from raw values or copied from
 * an existing TPDFsArchiveScan. With the no-argument constructor every field, pause included,
 * starts as null.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.file.TPDFsArchiveScan;

public class TPDStopFsArchiveScan extends TPDBaseOp{

  /**
   * serial version id
   */
  private static final long serialVersionUID=1l;
  
  /**
   * File Policy group name (-fpgname)
   */
  private String fpgName=null;
  
  /**
   * Fstore name (-fstore_name)
   */
  private String fstoreName=null;
  
  /**
   * vfs name (-vfsname)
   */
  private String vfsName=null;
  
  /**
   * the job id of the scan to stop.
   */
  private Long jobId=null;
  
  /**
   * Stop the scan and mark it 'paused' (-pause)
   */
  private Boolean pause=null;
  
  public TPDStopFsArchiveScan() { }
  
  /**
   * Takes primitives, so job id and pause are autoboxed and are never null through this path.
   * Arguments arrive as group, server, fstore.
   */
  public TPDStopFsArchiveScan(String fpgname,String vfsname,String fstorename,long jobid,boolean pause)
  {
    super();
    this.fpgName=fpgname;
    this.fstoreName=fstorename;
    this.vfsName=vfsname;
    this.jobId=jobid;
    this.pause=pause;
  }
  
  /**
   * Dereferences scan immediately, so a null scan throws NullPointerException; pause is stored as
   * given and may be null.
   */
  public TPDStopFsArchiveScan(TPDFsArchiveScan scan,Boolean pause)
  {
    this.fpgName=scan.getFpgName();
    this.fstoreName=scan.getFstoreName();
    this.vfsName=scan.getVfsName();
    this.jobId=scan.getJobId();
    this.pause=pause;
  }

  public String getFpgName()
  {
    return fpgName;
  }

  public void setFpgName(String fpgname)
  {
    this.fpgName = fpgname;
  }

  public String getFstoreName()
  {
    return fstoreName;
  }

  public void setFstoreName(String fstoreName)
  {
    this.fstoreName = fstoreName;
  }

  public String getVfsName()
  {
    return vfsName;
  }

  public void setVfsName(String vfsName)
  {
    this.vfsName = vfsName;
  }

  public Long getJobId()
  {
    return jobId;
  }

  public void setJobId(Long jobId)
  {
    this.jobId = jobId;
  }

  public Boolean getPause()
  {
    return pause;
  }

  public void setPause(Boolean pause)
  {
    this.pause = pause;
  }

  
}
