package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Carries a three-state RFC 2307 setting: enabled, disabled, or unset (null).
 */
public class TPDSetFsRfc2307 extends TPDBaseOp{

  /**
   * generated serial version id
   */
  private static final long serialVersionUID = 5406890956165509990L;
  
  /**
   * Set to true to require rfc2307 entries in LDAP for success (-rfc2307_enabled)
   * if this value is null the enabled parameter will not be used
   */
  private Boolean rfc2307Enabled=null;
  
  public TPDSetFsRfc2307() { }
  
  
  /**
   * Takes a primitive, so this form always sets a definite value and never leaves it unset.
   */
  public TPDSetFsRfc2307(boolean rfc2307)
  {
    rfc2307Enabled=rfc2307;
  }
  
  public Boolean getRfc2307Enabled()
  {
    return rfc2307Enabled;
  }
  
  public void setRfc2307Enabled(Boolean rfc2307)
  {
    this.rfc2307Enabled=rfc2307;
  }
  
  /**
   * Returns null when the flag is unset, so callers can drop the option altogether.
   */
  public String getRfc2307AsString()
  {
    if(rfc2307Enabled==null)
    {
      return null;
    }
    
    if(rfc2307Enabled)
    {
      return "enable";
    }
    else
    {
      return "disable";
    }
  }
}
