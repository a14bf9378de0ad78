package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

/**
 * <summary>
 * <p>
 * Enumeration to indicate the different user privilege options for an ACL.
 * <p>
 * </summary>
 */
public enum TPDNfsPrivilege 
{
  ROOT_SQUASH, 
  NO_ROOT_SQUASH, 
  ALL_SQUASH;

  @Override
  public String toString()
  {
    // The lookup key is the simple name plus the constant, e.g. "TPDNfsPrivilege.ALL_SQUASH".
    String key = getClass().getSimpleName() + "." + super.toString();
    return TPDI18N.getString("API", key);
  }
}
