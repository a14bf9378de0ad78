package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Defines the file services Active Directory settings: join a domain with a user and password,
 * or leave it.
 *
 */
public class TPDSetFsAd extends TPDBaseOp{

  private static final long serialVersionUID = 1L;

  private String domain = null;

  private String user = null;

  private String password = null;

  /**
   * Leave the domain (optional); null means not requested.
   */
  private Boolean leave = null;

  /**
   * All fields start null, so nothing is requested until a setter is called.
   */
  public TPDSetFsAd()
  {
    super();
  }

  public String getDomain()
  {
    return domain;
  }

  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * Returns the Boolean as held, so a caller must allow for null before unboxing it.
   */
  public Boolean getLeave()
  {
    return leave;
  }

  public void setLeave(Boolean leave)
  {
    this.leave = leave;
  }
}
