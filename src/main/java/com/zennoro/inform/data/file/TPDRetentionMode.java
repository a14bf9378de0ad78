package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

/**
 * <summary>
 * <p>
 * Enumeration to indicate the different retention modes.
 * <p>
 * </summary>
 */
public enum TPDRetentionMode {

  UNKNOWN, ENTERPRISE, RELAXED;

  @Override
  public String toString() {
    // The lookup key is the enum's simple name plus the constant, e.g. "TPDRetentionMode.RELAXED".
    String key = getClass().getSimpleName() + "." + super.toString();
    return TPDI18N.getString("API", key);
  }

}
