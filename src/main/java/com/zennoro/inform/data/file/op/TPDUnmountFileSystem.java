package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Request used to unmount a file system
 *
 */
public class TPDUnmountFileSystem extends TPDBaseOp{

  /**
   * generated serial version id
   */
  private static final long serialVersionUID = 5274350289418760949L;
  
  
  /**
   * force the unmount
   */
  private Boolean forceUnmount=null;
  
  /**
   * skip the file system cluster check
   */
  private Boolean skipFsClusterCheck=null;
  
  /**
   * Unmount by File System Name.
   * 
   * @param fsname        name of the file system.
   */
  public TPDUnmountFileSystem(String fsname,Boolean forceUnmount,Boolean skipFsClusterCheck)
  {
    // The file system name becomes the parent key. The two flags may be null to leave the options
    // unset.
    super(fsname);
    this.forceUnmount=forceUnmount;
    this.skipFsClusterCheck=skipFsClusterCheck;
  }
  
  public Boolean getForceUnmount()
  {
    return forceUnmount;
  }

  public void setForceUnmount(Boolean forceUnmount)
  {
    this.forceUnmount = forceUnmount;
  }

  public Boolean getSkipFsClusterCheck()
  {
    return skipFsClusterCheck;
  }

  public void setSkipFsClusterCheck(Boolean skipFsClusterCheck)
  {
    this.skipFsClusterCheck = skipFsClusterCheck;
  }

  

}
