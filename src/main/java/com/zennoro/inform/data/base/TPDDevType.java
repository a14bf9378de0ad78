/*
 * Device types, each with a fixed numeric code that getState maps back to a constant; toString
 * looks up text through TPDI18N by a key made of the class name and the constant name.
 */
package com.zennoro.inform.data.base;

import com.zennoro.inform.util.TPDI18N;

public enum TPDDevType implements TPDEnumInterface {
  UNKNOWN(0),
  FC(1),
  NL(2),
  SSD(4),
  ALL(98),
  IN_FILTER(99);

  private int value;

  TPDDevType(final int value) {
    this.value = value;
  }

  @Override
  public int getStateValue() {
    return value;
  }

  @Override
  public String getKey() {
    return this.getClass().getSimpleName() + "." + super.toString();
  }

  public static TPDDevType getState(final int value) {
    switch (value) {
    case 1:
      return FC;
    case 2:
      return NL;
    case 4:
      return SSD;
    case 98:
      return ALL;
    case 99:
      return IN_FILTER;
    // Code 0 and any code not listed both map to UNKNOWN.
    default:
      return UNKNOWN;
    }
  }

  @Override
  public String toString() {
    return TPDI18N.getApiString(getKey());
  }
}
