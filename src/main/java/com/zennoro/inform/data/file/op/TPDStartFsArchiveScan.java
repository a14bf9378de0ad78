package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * The fstore and path narrow the scan below the virtual file server.
 */
public class TPDStartFsArchiveScan extends TPDBaseOp{

  
  /**
   * serial version uid.
   */
  private static final long serialVersionUID=1L;
  
  /**
   * File Policy group name (-fpgname)
   */
  private String fpgName=null;
  
  /**
   * Fstore name of the virtual file server name
   */
  private String fstoreName=null;
  
  /**
   * Starting path from root of fstore (-path)
   */
  private String path=null;
  
  /**
   * Virtual file server name (-vfsname)
   */
  private String vfsName=null;
  
  /**
   * All fields stay null until set.
   */
  public TPDStartFsArchiveScan() { }
  
  /**
   * The parameters come as fpg, vfs, fstore, path, but the assignments run in a different order,
   * so callers must match arguments by name.
   */
  public TPDStartFsArchiveScan(String fpgname,String vfsname,String fstorename,String path)
  {
    super();
    this.fpgName=fpgname;
    this.fstoreName=fstorename;
    this.path=path;
    this.vfsName=vfsname;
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

  
}
