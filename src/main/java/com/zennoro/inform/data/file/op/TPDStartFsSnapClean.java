/*
 * Holds a request to start snapshot cleaning on one file system pool, with an optional resume flag
 * and cleaning strategy. Every constructor delegates to the three-argument one, which also hands
 * the pool name to the parent constructor. The shorter forms therefore default resume to false and
 * strategy to null.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.file.TPDFsSnapCleanStrategy;

public class TPDStartFsSnapClean extends TPDBaseOp{

  /**
   * generated serial version id
   */
  private static final long serialVersionUID = 6340582853687509420L;
  
  /**
   * File system pool name (-fspoolname)
   */
  private String fspoolname=null;
  
  /**
   * resume a snapclean operation
   */
  private Boolean isResume=false;
  
  /**
   * Snapshot cleaning strategy (-strategy)
   */
  private TPDFsSnapCleanStrategy strategy=null;
  
  public TPDStartFsSnapClean()
  {    
    this(null,false,null);
  }
  
  public TPDStartFsSnapClean(String fspoolname)
  {
    this(fspoolname,false,null);
  }
  
  public TPDStartFsSnapClean(String fspoolname, Boolean isResume)
  {
    this(fspoolname,isResume,null);
  }
  
  /**
   * A bare null as the second argument matches both this overload and the Boolean one, so Java
   * rejects the call as ambiguous unless it has a cast.
   */
  public TPDStartFsSnapClean(String fspoolname, TPDFsSnapCleanStrategy strategy)
  {
    this(fspoolname,false,strategy);
  }
  
  public TPDStartFsSnapClean(String fspoolname, Boolean isResume, TPDFsSnapCleanStrategy strategy)
  {
    super(fspoolname);
    this.fspoolname = fspoolname;
    this.isResume = isResume;
    this.strategy = strategy;    
  }

  public String getFspoolname()
  {
    return fspoolname;
  }

  public void setFspoolname(String fspoolname)
  {
    this.fspoolname = fspoolname;
  }

  public Boolean isResume()
  {
    return isResume;
  }

  public void setResume(Boolean snapClean)
  {
    this.isResume = snapClean;
  }

  public TPDFsSnapCleanStrategy getStrategy()
  {
    return strategy;
  }
  
  /**
   * Gives null when no strategy is set, otherwise the enum constant's toString text.
   */
  public String getStrategyAsString()
  {
    return strategy==null? null : strategy.toString();
  }

  public void setStrategy(TPDFsSnapCleanStrategy strategy)
  {
    this.strategy = strategy;
  }

  
}
