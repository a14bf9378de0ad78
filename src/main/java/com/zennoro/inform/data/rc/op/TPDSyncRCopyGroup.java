package com.zennoro.inform.data.rc.op;

/**
 * Operation synchronizing a Remote Copy group.
 * 
 */
public class TPDSyncRCopyGroup extends TPDRCopyGroupOp {

  /**
   * Fixed serialization id; changing it breaks deserializing instances written with the old value.
   */
  private static final long serialVersionUID = -6464668668763957363L;

  private boolean noResyncSave = false;

  private boolean force = false;

  public TPDSyncRCopyGroup(String name, boolean noResyncSave, boolean force) {
    // A null target applies the sync to all of the group's targets.
    this(name, noResyncSave, force, null);
  }

  /**
   * targetName restricts the sync to one target, as passed to TPDRCopyGroupOp.
   */
  public TPDSyncRCopyGroup(String name, boolean noResyncSave, boolean force, String targetName) {
    super(name, targetName);
    this.noResyncSave = noResyncSave;
    this.force = force;
  }

  /**
   * sets the noResyncSave.
   * 
   * @param noResyncSave the new value.
   */
  public void setNoResyncSave(boolean noResyncSave) {
    this.noResyncSave = noResyncSave;
  }

  /**
   * sets the force.
   * 
   * @param force the new value.
   */
  public void setForce(boolean force) {
    this.force = force;
  }

  /**
   * gets the noResyncSave.
   * 
   * @return boolean
   */
  public boolean isNoResyncSave() {
    return noResyncSave;
  }

  /**
   * gets the force.
   * 
   * @return boolean
   */
  public boolean isForce() {
    return force;
  }
}
