package com.zennoro.inform.data.federation;

/**
 * An enum to represent the type of zoning in a federation.
 */
public enum TPDFederationZoneType
{
  UNKNOWN(0), // 0
  SMARTSAN(1), // 1
  MANUAL(2), // 2
  NONE(3);

  private int value;

  private TPDFederationZoneType(int value)
  {
    this.value = value;
  }

  /**
   * Scans all constants for a matching value; any number other than 0 to 3, such as 7, gives
   * UNKNOWN.
   */
  public static TPDFederationZoneType getType(int value)
  {

    for (TPDFederationZoneType e : TPDFederationZoneType.values()) {
      if (e.value == value) {
        return e;
      }
    }

    return UNKNOWN;
  }

  /**
   * Matches the exact constant name, case included, so "MANUAL" gives MANUAL but "manual" gives
   * UNKNOWN.
   */
  public static TPDFederationZoneType getType(String name)
  {

    for (TPDFederationZoneType e : TPDFederationZoneType.values()) {
      if (name.equals(e.name())) {
        return e;
      }
    }

    return UNKNOWN;
  }

  @Override
  public String toString()
  {
    return this.name();
  }
}
