package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Defines the SetMTU settings.
 *
 */
public class TPDSetFsMtu extends TPDBaseOp{

  /**
   * generated serial version id  
   */
  private static final long serialVersionUID = 4071533893925919555L;

  /**
   * mtu size in bytes (-mtu_size)
   */
  private Integer mtuSize=null;
  
  
  /**
   * The size stays null until set, so no MTU value is sent.
   */
  public TPDSetFsMtu() { }


  /**
   * The value is taken as given, in bytes; no range check is made here.
   */
  public TPDSetFsMtu(Integer mtuSize)
  { 
    this.mtuSize=mtuSize;
  }


  public Integer getMtuSize()
  {
    return mtuSize;
  }


  public void setMtuSize(Integer mtuSize)
  {
    this.mtuSize = mtuSize;
  }
  
  
}
