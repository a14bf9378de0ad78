package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;

/**
 * Operation removing a volume from a Remote Copy group.
 * 
 */
public class TPDRemoveRCopyVolume extends TPDBaseOp {
  /**
   * Fixed serialization id; changing it breaks deserializing instances written with the old value.
   */
  private static final long serialVersionUID = 7614984043304023679L;

  protected String groupName = null;

  /**
   * When true, the volume itself is removed as well; defaults to false in every constructor but
   * the explicit ones.
   */
  private boolean autoRemoveVV = false;

  public TPDRemoveRCopyVolume(TPDRemoteCopyGroupVolume volume) {
    this(volume, false);
  }

  public TPDRemoveRCopyVolume(String volumeName, String groupName) {
    this(volumeName, groupName, false);
  }

  public TPDRemoveRCopyVolume(TPDRemoteCopyGroupVolume volume, boolean autoRemoveVV) {
    // The volume must not be null; its name becomes the operation name and its group name is
    // copied here.
    super(volume.getName());
    this.groupName = volume.getGroupName();
    this.autoRemoveVV = autoRemoveVV;
  }

  public TPDRemoveRCopyVolume(String volumeName, String groupName, boolean autoRemoveVV) {
    super(volumeName);
    this.groupName = groupName;
    this.autoRemoveVV = autoRemoveVV;
  }

  /**
   * Leaves groupName null and autoRemoveVV false, for subclasses and deserialization.
   */
  protected TPDRemoveRCopyVolume() {
  }

  /**
   * sets the groupName.
   * 
   * @param groupName the new value.
   */
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  /**
   * returns the groupName.
   * 
   * @return String
   */
  public String getGroupName() {
    return this.groupName;
  }

  /**
   * gets the autoRemoveVV.
   * 
   * @return boolean
   */
  public boolean isAutoRemoveVV() {
    return autoRemoveVV;
  }

  /**
   * sets the autoRemoveVV.
   * 
   * @param autoRemoveVV the new value.
   */
  public void setAutoRemoveVV(boolean autoRemoveVV) {
    this.autoRemoveVV = autoRemoveVV;
  }
}
