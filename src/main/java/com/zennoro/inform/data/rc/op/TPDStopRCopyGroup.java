package com.zennoro.inform.data.rc.op;

/**
 * Operation stopping a Remote Copy group.
 * 
 */
public class TPDStopRCopyGroup extends TPDRCopyGroupOp {

  private static final long serialVersionUID = 1910407583242495902L;

  /**
   * When true, no snapshots are taken while stopping; false by default.
   */
  private boolean noTakeSnapshots = false;

  public TPDStopRCopyGroup(String name, boolean noTakeSnapshots) {
    // A null target stops the group for all of its targets.
    this(name, noTakeSnapshots, null);
  }

  /**
   * This constructor takes in a targetName to stop the group for that target only.
   * 
   * @param name
   * @param noTakeSnapshots
   * @param targetName
   */
  public TPDStopRCopyGroup(String name, boolean noTakeSnapshots, String targetName) {
    super(name, targetName);
    this.noTakeSnapshots = noTakeSnapshots;
  }

  /**
   * sets the noTakeSnapshots.
   * 
   * @param noTakeSnapshots the new value.
   */
  public void setNoTakeSnapshots(boolean noTakeSnapshots) {
    this.noTakeSnapshots = noTakeSnapshots;
  }

  /**
   * get the noTakeSnapshots.
   * 
   * @return boolean
   */
  public boolean isNoTakeSnapshots() {
    return noTakeSnapshots;
  }

}
