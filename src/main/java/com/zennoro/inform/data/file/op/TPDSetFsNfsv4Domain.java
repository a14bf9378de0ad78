package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Defines the setting that sets the NFS v4 domain.
 *
 */
public class TPDSetFsNfsv4Domain extends TPDBaseOp{
  
  /**
   * generated serial version id  
   */
  private static final long serialVersionUID = 6347072595803387244L;
  
  /**
   * NFSv4 domain name (-nfsv4_domain)
   */
  private String nfsv4Domain=null;
  
  
  public TPDSetFsNfsv4Domain() { }
  
  
  public TPDSetFsNfsv4Domain(String nfsv4domain)
  {
    this.nfsv4Domain=nfsv4domain;
  }
  
  
  public String getNfsv4Domain()
  {
    return nfsv4Domain;
  }
  
  
  public void setNfsv4Domain(String nfsv4domain)
  {
    this.nfsv4Domain = nfsv4domain;
  }

  
}
