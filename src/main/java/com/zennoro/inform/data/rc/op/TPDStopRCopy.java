package com.zennoro.inform.data.rc.op;

/**
 * Operation stopping Remote Copy.
 * 
 */
public class TPDStopRCopy {

  /**
   * Both flags are fixed at construction; there are no setters.
   */
  private boolean stopGroups = false;

  /**
   * Read back through isClear together with stopGroups.
   */
  private boolean clear = false;

  public TPDStopRCopy(boolean stopGroups, boolean clear) {
    this.stopGroups = stopGroups;
    this.clear = clear;
  }

  /**
   * gets the stopGroups.
   * 
   * @return boolean
   */
  public boolean isStopGroups() {
    return stopGroups;
  }

  /**
   * gets the clear.
   * 
   * @return boolean
   */
  public boolean isClear() {
    return clear;
  }
}
