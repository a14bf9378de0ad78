/*
 * Bundles the filters for a remote copy volume stats query: volume, group and target name lists,
 * ports, a group role and a target copy mode. Values come from the all-args constructor or the
 * setters, and null means that filter is not set. The is* helpers turn the role and mode enums
 * into Boolean flags for callers, and equality and hashing cover all six fields.
 */
package com.zennoro.inform.data.stats.op;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.rc.TPDRCopyGroupRole;
import com.zennoro.inform.data.rc.op.TPDRemoteCopyMode;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Encapsulates stats params for fetching remote copy volume stats.
 */
public class TPDRCopyVolumeStatsParams implements Serializable {
  private static final long serialVersionUID = 1L;

  private List<String>       names       = null;
  private List<String>       groupNames  = null;
  private List<String>       targetNames = null;
  private List<TPDLpid>      ports       = null;
  private TPDRCopyGroupRole  groupRole   = null;
  private TPDRemoteCopyMode  targetMode  = null;

  public TPDRCopyVolumeStatsParams() {
  }

  public TPDRCopyVolumeStatsParams(List<String> names, List<String> groupNames, List<String> targetNames, List<TPDLpid> ports, TPDRCopyGroupRole groupRole, TPDRemoteCopyMode targetMode) {
    // The lists are stored as given, not copied, so later changes the caller makes to them show up
    // here and in hashCode.
    this.names = names;
    this.groupNames = groupNames;
    this.targetNames = targetNames;
    this.ports = ports;
    this.groupRole = groupRole;
    this.targetMode = targetMode;
  }

  @Override
  public int hashCode() {
    // Uses the usual multiply-by-31 fold, and a null field adds 0, so params with every field null
    // hash to 0.
    int result = names != null ? names.hashCode() : 0;
    result = 31 * result + (groupNames != null ? groupNames.hashCode() : 0);
    result = 31 * result + (targetNames != null ? targetNames.hashCode() : 0);
    result = 31 * result + (ports != null ? ports.hashCode() : 0);
    result = 31 * result + (groupRole != null ? groupRole.hashCode() : 0);
    result = 31 * result + (targetMode != null ? targetMode.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof TPDRCopyVolumeStatsParams) {
      TPDRCopyVolumeStatsParams that = (TPDRCopyVolumeStatsParams) obj;
      // Compares field by field through TPDCompareUtil.objectEquals; because the check is
      // instanceof, a subclass instance can equal this one.
      return (TPDCompareUtil.objectEquals(this.names, that.names)
          && TPDCompareUtil.objectEquals(this.groupNames, that.groupNames)
          && TPDCompareUtil.objectEquals(this.targetNames, that.targetNames)
          && TPDCompareUtil.objectEquals(this.ports, that.ports)
          && TPDCompareUtil.objectEquals(this.groupRole, that.groupRole)
          && TPDCompareUtil.objectEquals(this.targetMode, that.targetMode));
    }
    return false;
  }

  public List<String> getNames() {
    return names;
  }

  public List<String> getGroupNames() {
    return groupNames;
  }

  public List<String> getTargetNames() {
    return targetNames;
  }

  public List<TPDLpid> getPorts() {
    return ports;
  }

  public TPDRCopyGroupRole getGroupRole() {
    return groupRole;
  }

  /**
   * Returns the target mode enum itself, whatever its value; isTargetModeSync is the call that
   * gives the SYNC flag.
   */
  public TPDRemoteCopyMode getTargetModeSync() {
    return targetMode;
  }

  public void setNames(List<String> names) {
    this.names = names;
  }

  public void setGroupNames(List<String> groupNames) {
    this.groupNames = groupNames;
  }

  public void setTargetNames(List<String> targetNames) {
    this.targetNames = targetNames;
  }

  public void setPorts(List<TPDLpid> ports) {
    this.ports = ports;
  }

  public void setGroupRole(TPDRCopyGroupRole groupRole) {
    this.groupRole = groupRole;
  }

  public void setTargetModeSync(TPDRemoteCopyMode targetMode) {
    this.targetMode = targetMode;
  }

  /**
   * Three-valued: true for PRIMARY, false for SECONDARY, and null for any other role or an unset
   * role, so callers must check for null before unboxing.
   */
  public Boolean isGroupRolePrimary() {
    if ( groupRole == TPDRCopyGroupRole.PRIMARY ) {
      return true;
    } else if ( groupRole == TPDRCopyGroupRole.SECONDARY ) {
      return false;
    } else {
      return null;
    }
  }

  /**
   * Unlike isGroupRolePrimary this never returns null; an unset mode yields false here and in the
   * two checks below.
   */
  public Boolean isTargetModeSync() {
    return this.targetMode == TPDRemoteCopyMode.SYNC;
  }

  public Boolean isTargetModePeriodic() {
    return this.targetMode == TPDRemoteCopyMode.PERIODIC;
  }

  public Boolean isTargetModeAsync() {
    return this.targetMode == TPDRemoteCopyMode.ASYNC;
  }
}
