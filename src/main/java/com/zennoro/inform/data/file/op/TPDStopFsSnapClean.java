/*
 * Holds a request to stop snapshot cleaning on a file system pool, with a pause flag that defaults
 * to false and an optional array id.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDStopFsSnapClean extends TPDBaseOp{

  /**
   * generated serial version id 
   */
  private static final long serialVersionUID = 6429714153051009981L;
  
  /**
   * File system pool name (-fspoolname)
   */
  private String fspoolname=null;
  
  /**
   * pause the snapclean operation
   */
  private Boolean pause=false;
  
  /**
   * Leaves the pool name null and pause at its false default.
   */
  public TPDStopFsSnapClean()
  {    
    
  }
  
  public TPDStopFsSnapClean(String fspoolname)
  {
    this(fspoolname,false,null);
  }
  
  /**
   * Writes arrayUid straight to the inherited arrayUID field. The shorter constructors pass null
   * for it, along with false or the given pause.
   */
  public TPDStopFsSnapClean(String fspoolname, Boolean isPause, String arrayUid)
  {
    this.arrayUID = arrayUid;
    this.fspoolname = fspoolname;
    this.pause = isPause;
  }
  
  public TPDStopFsSnapClean(String fspoolname, Boolean isPause)
  {
    this(fspoolname,isPause,null);
  }

  public String getFspoolname()
  {
    return fspoolname;
  }

  public void setFspoolname(String fspoolname)
  {
    this.fspoolname = fspoolname;
  }

  public Boolean isPause()
  {
    return pause;
  }

  public void setPause(Boolean pause)
  {
    this.pause = pause;
  }
}
