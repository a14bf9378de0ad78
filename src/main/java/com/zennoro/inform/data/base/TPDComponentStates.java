/*
 * Mutable holder for a set of actual device states and one overall state, filled through setters
 * and compared field by field in equalProperties. The actual array starts null and overall starts
 * UNKNOWN, and the array reference passed to setActual is the same one getActual returns.
 */
package com.zennoro.inform.data.base;

import com.zennoro.inform.data.util.TPDCompareUtil;

public class TPDComponentStates implements TPDUpdateable {

  private static final long serialVersionUID = 1L;

  private TPDXlatType[] actual = null;

  private TPDOverallState overall = TPDOverallState.UNKNOWN;

  public TPDComponentStates() {
  }

  public void setActual(final TPDXlatType[] actual) {
    this.actual = actual;
  }

  public void setOverall(final TPDOverallState overall) {
    this.overall = overall;
  }

  public TPDXlatType[] getActual() {
    return actual;
  }

  public TPDOverallState getOverall() {
    return overall;
  }

  @Override
  public boolean equalProperties(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof TPDComponentStates)) {
      return false;
    }
    final TPDComponentStates other = (TPDComponentStates) obj;

    if (!TPDCompareUtil.equals(actual, other.actual)) {
      return false;
    }
    if (overall != other.overall) {
      return false;
    }
    return true;
  }

}
