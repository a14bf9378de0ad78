package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

/**
 * <summary>
 * <p>
 * Enumeration to indicate the different audit options for an ACL.
 * <p>
 * </summary>
 */
public enum TPDNfsAuditOption
{
  AUDIT_OPEN, 
  AUDIT_CLOSE, 
  AUDIT_META, 
  AUDIT_ATTR, 
  AUDIT_READ, 
  AUDIT_WRITE;

  @Override
  public String toString()
  {
    // The lookup key is the enum's simple name plus the constant, e.g.
    // "TPDNfsAuditOption.AUDIT_READ".
    String key = getClass().getSimpleName() + "." + super.toString();
    return TPDI18N.getString("API", key);
  }
}
