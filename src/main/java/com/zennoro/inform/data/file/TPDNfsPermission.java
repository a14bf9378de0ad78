package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

/**
 * <summary>
 * <p>
 * Enumeration to indicate the permission for an NFS Export.
 * <p>
 * </summary>
 */
public enum TPDNfsPermission 
{
  READ_WRITE, 
  READ_ONLY;

  @Override
  public String toString()
  {
    // The lookup key is the simple name plus the constant, e.g. "TPDNfsPermission.READ_ONLY".
    String key = getClass().getSimpleName() + "." + super.toString();
    return TPDI18N.getString("API", key);
  }
}
