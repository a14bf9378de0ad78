/*
 * Holds a client name and the path it connects to; two instances are compared field by field
 * through equalProperties.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDUpdateable;

import java.util.Objects;

/**
 * <summary>
 * <p>
 * Class to hold a client & the pathname its trying to connect to.
 * <p>
 * </summary>
 * 
 */
public class TPDNfsClientPath implements TPDUpdateable
{
  private static final long serialVersionUID = -1689747898624988916L;

  private String            client           = null;
  private String            pathname         = null;

  public TPDNfsClientPath()
  {

  }

  /**
   * Either value may be null, and nothing is checked here.
   */
  public TPDNfsClientPath(String client, String pathname)
  {
    this.client = client;
    this.pathname = pathname;
  }

  public void setClient(String client)
  {
    this.client = client;
  }

  public String getClient()
  {
    return client;
  }

  public void setPathName(String pathname)
  {
    this.pathname = pathname;
  }

  public String getPathName()
  {
    return pathname;
  }

  @Override
  public boolean equalProperties(Object obj)
  {
    if (obj == null) { return false; }
    // The instanceof test lets a subclass instance compare equal to this one when both strings
    // match.
    if (!(obj instanceof TPDNfsClientPath)) { return false; }

    TPDNfsClientPath other = (TPDNfsClientPath) obj;

    // Objects.equals treats two null clients, or two null paths, as equal.
    if (!Objects.equals(this.client, other.client)) { return false; }
    if (!Objects.equals(this.pathname, other.pathname)) { return false; }

    return true;
  }

}
