package com.zennoro.inform.data.rc.op;

import java.util.List;

/**
 * Operation starting a Remote Copy group.
 * 
 */
public class TPDStartRCopyGroup extends TPDRCopyGroupOp {

  private static final long serialVersionUID = 6881683699099007734L;

  private boolean noInitialSync = false;

  /**
   * Null until set; the constructors never fill it.
   */
  private List<String> targetsToStart = null;

  /**
   * Holds the caller's list reference as given; null unless the four-argument constructor is used.
   */
  private List<String> vvSnapPairList = null;

  /**
   * Passes a null target, so the group is started for all of its targets.
   */
  public TPDStartRCopyGroup(String name, boolean noInitialSync) {
    this(name, noInitialSync, null);
  }

  /**
   * This constructor takes in a targetName to start the group for that target only.
   * 
   * @param name
   * @param noInitialSync
   * @param targetName
   */
  public TPDStartRCopyGroup(String name, boolean noInitialSync, String targetName) {
    super(name, targetName);
    this.noInitialSync = noInitialSync;
  }

  /**
   * This constructor takes in a list of volume/snapshot names. The targetName is not used; no
   * target is set on the operation.
   * 
   * @param name
   * @param noInitialSync
   * @param targetName
   * @param vvSnapshotPair
   */
  public TPDStartRCopyGroup(String name, boolean noInitialSync, String targetName,
      List<String> vvSnapshotPair) {
    // Passes null rather than targetName, so the target argument is ignored here.
    this(name, noInitialSync, null);
    this.vvSnapPairList = vvSnapshotPair;
  }

  /**
   * sets the noInitialSync.
   * 
   * @param noInitialSync the new value.
   */
  public void setNoInitialSync(boolean noInitialSync) {
    this.noInitialSync = noInitialSync;
  }

  /**
   * sets the targetsToStart.
   * 
   * @param targetsToStart the new value.
   */
  public void setTargetsToStart(List<String> targetsToStart) {
    this.targetsToStart = targetsToStart;
  }

  /**
   * returns the targetsToStart.
   * 
   * @return List<String>
   */
  public List<String> getTargetsToStart() {
    return targetsToStart;
  }

  /**
   * gets the noInitialSync.
   * 
   * @return boolean
   */
  public boolean isNoInitialSync() {
    return noInitialSync;
  }

  /**
   * returns the vvSnapshotPair.
   * 
   * @return List<String>
   */
  public List<String> getVVSnapshotPairs() {
    return vvSnapPairList;
  }


}
