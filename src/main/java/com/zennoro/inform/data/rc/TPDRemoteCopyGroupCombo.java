/*
 * Gathers up to three remote copy groups that form one replication relationship (primary,
 * secondary1 and optional secondary2) and decides from their combined state which operations are
 * allowed: edit, remove, start, stop, sync, failover, switchover, recover, restore and reverse
 * failover. Most permission checks combine three inputs: pending disaster recovery tasks on any
 * member, the disaster recovery state that getDisasterRecoveryState derives from member roles, and
 * the two link-up flags set from outside. That state comes from locating the natural source with
 * findOriginalSource, picking the backups with findBackup1 and findBackup2, and mapping the role
 * combination to NORMAL, FAILOVER, RECOVER or UNKNOWN. Synchronous long distance mode, read from
 * the first non-null member, means a third group is expected. Targets of different members are
 * paired by swapped local and target system IDs.
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.provisioning.TPDRCopyVolumeAccess;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Any of the three member groups may be null, so most methods check each one before reading it.
 */
public class TPDRemoteCopyGroupCombo extends TPDNoStateNoIdBaseObject {
  private static final long serialVersionUID = 1L;

  /**
   * Member groups are set only by the constructors and have no setters, so the membership of a
   * combo is fixed after construction.
   */
  private TPDRemoteCopyGroup primary = null;
  private TPDRemoteCopyGroup secondary1 = null;
  private TPDRemoteCopyGroup secondary2 = null;
  /**
   * Both link flags start as true, so the link checks in the permission methods pass until a
   * setter reports a link as down. Both flags take part in equalProperties.
   */
  private boolean primary2secondary1LinkUp = true;
  private boolean primary2secondary2LinkUp = true;
  /**
   * Only stored and returned by its accessors; no permission check and no property comparison
   * reads it.
   */
  private boolean isRecoverInProgress = false;

  /**
   * Leaves secondary2 null, so isComplete can only return true when the group is not in
   * synchronous long distance mode.
   */
  public TPDRemoteCopyGroupCombo(String clusterUID, TPDRemoteCopyGroup primary, TPDRemoteCopyGroup secondary) {
    this(clusterUID, primary, secondary, null);
  }

  public TPDRemoteCopyGroupCombo(String clusterUID, TPDRemoteCopyGroup primary, TPDRemoteCopyGroup secondary1, TPDRemoteCopyGroup secondary2) {
    this.primary = primary;
    this.secondary1 = secondary1;
    this.secondary2 = secondary2;
    // The cluster UID becomes the inherited parent UID of this combo, not of the member groups.
    this.parentUID = clusterUID;
    this.domainAllowed = true;
  }

  @Override
  public @Nullable
  String getDomain() {
    // Takes the domain from the first non-null member in the order primary, secondary1,
    // secondary2, and returns null when all three are null.
    if (primary != null) {
      return primary.getDomain();
    }
    else if (secondary1 != null) {
      return secondary1.getDomain();
    }
    else if (secondary2 != null) {
      return secondary2.getDomain();
    }
    return null;
  }

  @SuppressWarnings("unused")
  public void setPrimary2secondary1LinkUp(boolean primary2secondary1LinkUp) {
    this.primary2secondary1LinkUp = primary2secondary1LinkUp;
  }

  @SuppressWarnings("unused")
  public void setPrimary2secondary2LinkUp(boolean primary2secondary2LinkUp) {
    this.primary2secondary2LinkUp = primary2secondary2LinkUp;
  }

  /**
   * Reads the mode from the first non-null member only; the other members are not compared with
   * it. With no members it returns false.
   */
  public boolean isSynchronousLongDistance() {
    if (this.primary != null) {
      return this.primary.isSynchronousLongDistance();
    }
    else if (this.secondary1 != null) {
      return this.secondary1.isSynchronousLongDistance();
    }
    else if (this.secondary2 != null) {
      return this.secondary2.isSynchronousLongDistance();
    }
    return false;
  }

  /**
   * True as soon as one target of the primary group reports peer persistence. A combo without a
   * primary returns false. Each target is cast, so the primary's target list must hold
   * TPDRemoteCopyGroupTarget instances.
   */
  public boolean is3DCPP() {
    if (this.primary == null) {
      return false;
    }
    for (final TPDRemoteCopyComponent targetComp: this.primary.getTargets()) {
      final TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) targetComp;
      if (target.isPolMTPeerPersistent()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Falls back to secondary1 without a null check, so primary or secondary1 must be set. With both
   * null, the call throws NullPointerException, and so do getDisplayName and toString.
   */
  public String getPrimaryName() {
    if (this.primary != null) {
      return this.primary.calculatePrimaryName();
    }
    else {
      return this.secondary1.calculatePrimaryName();
    }
  }

  @Override
  public String getDisplayName() {
    return getPrimaryName();
  }

  public TPDRemoteCopyGroup getPrimary() {
    return this.primary;
  }

  public TPDRemoteCopyGroup getSecondary1() {
    return this.secondary1;
  }

  public TPDRemoteCopyGroup getSecondary2() {
    return this.secondary2;
  }

  public @Nullable
  String getPrimaryArrayUID() {
    return this.primary != null ? this.primary.getArrayUID() : null;
  }

  public @Nullable
  String getSecondary1ArrayUID() {
    return this.secondary1 != null ? this.secondary1.getArrayUID() : null;
  }

  public @Nullable
  String getSecondary2ArrayUID() {
    return this.secondary2 != null ? this.secondary2.getArrayUID() : null;
  }

  /**
   * The remote copy UID of a member is that member's parent UID.
   */
  public @Nullable
  String getPrimaryRCopyUID() {
    return this.primary != null ? this.primary.getParentUID() : null;
  }

  public @Nullable
  String getSecondary1RCopyUID() {
    return this.secondary1 != null ? this.secondary1.getParentUID() : null;
  }

  public @Nullable
  String getSecondary2RCopyUID() {
    return this.secondary2 != null ? this.secondary2.getParentUID() : null;
  }

  /**
   * Primary and secondary1 are always required, and secondary2 is required only in synchronous
   * long distance mode. For example, a non-SLD combo built with the three-argument constructor and
   * both groups non-null is complete.
   */
  public boolean isComplete() {
    if (this.primary == null) {
      return false;
    }

    if (this.secondary1 == null) {
      return false;
    }

    if (isSynchronousLongDistance() && this.secondary2 == null) {
      return false;
    }
    return true;
  }

  /**
   * Compares by UID only, so group must be non-null.
   */
  public boolean contains(TPDRemoteCopyGroup group) {
    return this.contains(group.getUID());
  }

  /**
   * True if any present member reports periodic mode. The synchronous and asynchronous checks
   * below follow the same rule, so more than one of the three can be true at once.
   */
  public boolean isPeriodic() {
    if (this.primary != null && this.primary.isPeriodic()) {
      return true;
    }
    if (this.secondary1 != null && this.secondary1.isPeriodic()) {
      return true;
    }
    if (this.secondary2 != null && this.secondary2.isPeriodic()) {
      return true;
    }
    return false;
  }

  public boolean isSynchronous() {
    if (this.primary != null && this.primary.isSynchronous()) {
      return true;
    }
    if (this.secondary1 != null && this.secondary1.isSynchronous()) {
      return true;
    }
    if (this.secondary2 != null && this.secondary2.isSynchronous()) {
      return true;
    }
    return false;
  }

  public boolean isAsynchronous() {
    if (this.primary != null && this.primary.isAsynchronous()) {
      return true;
    }
    if (this.secondary1 != null && this.secondary1.isAsynchronous()) {
      return true;
    }
    if (this.secondary2 != null && this.secondary2.isAsynchronous()) {
      return true;
    }
    return false;
  }

  /**
   * Edit needs secondary1, no pending disaster recovery tasks, a state other than FAILOVER, and no
   * RECOVER state in SLD mode.
   */
  public boolean isEditAllowed() {
    if (this.secondary1 == null) {
      return false;
    }
    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }

    final TPDDisasterRecoveryState drState = getDisasterRecoveryState();
    if (drState == TPDDisasterRecoveryState.FAILOVER) {
      return false;
    }
    else if (isSynchronousLongDistance() && drState == TPDDisasterRecoveryState.RECOVER) {
      return false;
    }

    // Edit needs every present link to be up: with two secondaries both flags must be true. Start
    // and stop accept either link.
    if (this.secondary1 != null && this.secondary2 != null) {
      if (!this.primary2secondary1LinkUp || !this.primary2secondary2LinkUp) {
        return false;
      }
    }
    else if (this.secondary1 != null && !this.primary2secondary1LinkUp) {
      return false;
    }

    return true;
  }

  /**
   * Unlike edit, remove does not require secondary1. With no secondaries the link flags are not
   * consulted at all.
   */
  public boolean isRemoveAllowed() {

    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }
    if (getDisasterRecoveryState() == TPDDisasterRecoveryState.FAILOVER) {
      return false;
    }

    if (this.secondary1 != null && this.secondary2 != null) {
      if (!this.primary2secondary1LinkUp || !this.primary2secondary2LinkUp) {
        return false;
      }
    }
    else if (this.secondary1 != null && !this.primary2secondary1LinkUp) {
      return false;
    }
    return true;
  }

  /**
   * Start needs a primary with volumes that is not yet started on all of its targets.
   */
  public boolean isStartAllowed() {
    if (this.primary == null) {
      return false;
    }

    if (!this.primary.hasVolumes()) {
      return false;
    }

    if (this.primary.isStartedOnAllTargets()) {
      return false;
    }

    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }

    TPDDisasterRecoveryState drState = getDisasterRecoveryState();
    final boolean isSLD = isSynchronousLongDistance();
    // In FAILOVER only SLD groups may start. When the combo holds both a PRIMARY and a PRIMARY_REV
    // member, the PRIMARY_REV group must be stopped on every target.
    if (drState == TPDDisasterRecoveryState.FAILOVER) {
      // failover
      // if async periodic mode then is always stopped state on secondary
      if (!isSLD) {
        return false;
      }

      // for SLD, must be stopped on source system
      if (hasPrimaryPrimaryRev()) {
        // hasPrimaryPrimaryRev has just found a PRIMARY_REV member, so findPrimaryRev returns
        // non-null here.
        final TPDRemoteCopyGroup primaryRev = findPrimaryRev();
        if (!primaryRev.isStoppedOnAllTargets()) {
          return false;
        }
      }
    }
    else if (isSLD && drState == TPDDisasterRecoveryState.UNKNOWN) {
      final TPDRemoteCopyGroup primaryRev = findPrimaryRev();
      if (primaryRev != null && !primaryRev.isStoppedOnAllTargets()) {
        return false;
      }
    }

    // With two secondaries, start is refused only when both links are down; one working link is
    // enough.
    if (this.secondary1 != null && this.secondary2 != null) {
      if (!this.primary2secondary1LinkUp && !this.primary2secondary2LinkUp) {
        return false;
      }
    }
    else if (this.secondary1 != null && !this.primary2secondary1LinkUp) {
      return false;
    }

    return true;
  }

  /**
   * Stop needs a primary with volumes and no pending disaster recovery tasks. In FAILOVER only SLD
   * groups pass, and the link rule matches isStartAllowed.
   */
  public boolean isStopAllowed() {
    if (this.primary == null) {
      return false;
    }

    if (!this.primary.hasVolumes()) {
      return false;
    }

    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }

    if (getDisasterRecoveryState() == TPDDisasterRecoveryState.FAILOVER) {
      final boolean isSLD = isSynchronousLongDistance();
      if (!isSLD) { // is async then cannot stop either (stop is always on primary)
        return false;
      }
    }

    if (this.secondary1 != null && this.secondary2 != null) {
      if (!this.primary2secondary1LinkUp && !this.primary2secondary2LinkUp) {
        return false;
      }
    }
    else if (this.secondary1 != null && !this.primary2secondary1LinkUp) {
      return false;
    }

    // A primary that is stopped or new still allows stop when a secondary is started on any
    // target. A primary in any other state always allows it.
    if (this.primary.isStopped() || this.primary.isNew()) {
      // might be allowed if restoring
      if (this.secondary1 != null && this.secondary1.isStartedOnAnyTarget()) {
        return true;
      }
      if (this.secondary2 != null && this.secondary2.isStartedOnAnyTarget()) {
        return true;
      }
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Sync is refused while the primary is already syncing or while any member has remote copy
   * tasks. Disaster recovery tasks are not checked here.
   */
  public boolean isSyncAllowed() {
    if (this.primary == null) {
      return false;
    }

    if (!this.primary.hasVolumes()) {
      return false;
    }

    if (this.primary.isSyncing()) {
      return false;
    }

    if (isAnyRemoteCopyTasks()) {
      return false;
    }

    // In SLD mode a FAILOVER state requires the PRIMARY_REV group to be started somewhere when
    // both roles exist. NORMAL requires the primary to be started on some target, and RECOVER or
    // UNKNOWN skip the start check. Outside SLD the primary must always be started on some target.
    if (isSynchronousLongDistance()) {
      final TPDDisasterRecoveryState drState = getDisasterRecoveryState();
      if (drState == TPDDisasterRecoveryState.FAILOVER) {
        // failover
        if (hasPrimaryPrimaryRev()) {
          final TPDRemoteCopyGroup primaryRev = findPrimaryRev();
          if (!primaryRev.isStartedOnAnyTarget()) {
            return false;
          }
        }

      }
      else if (drState == TPDDisasterRecoveryState.NORMAL && !this.primary.isStartedOnAnyTarget()) {
        return false;
      }
    }
    else if (!this.primary.isStartedOnAnyTarget()) {
      return false;
    }
    return true;
  }

  /**
   * Each present secondary must pass the per-group failover check. For example, if secondary1
   * passes and secondary2 is null, the result is true. If secondary2 is present but fails, both
   * blocks fall through to false. With no secondaries the result is false.
   */
  public boolean isFailoverAllowed() {

    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }
    if (isSynchronousLongDistance() && (this.secondary1 == null && this.secondary2 == null)) {
      return false;
    }

    if (this.secondary1 != null && isFailoverAllowed(this.secondary1)) {
      if (this.secondary2 == null) {
        return true;
      }
      else if (this.secondary2 != null && isFailoverAllowed(this.secondary2)) {
        return true;
      }
    }
    if (this.secondary2 != null && isFailoverAllowed(this.secondary2)) {
      if (this.secondary1 == null) {
        return true;
      }
      else if (this.secondary1 != null && isFailoverAllowed(this.secondary1)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Switchover needs a running primary that is started on all its targets and has a target
   * returned by getTarget(true). SLD groups also need peer persistence.
   */
  public boolean isSwitchoverAllowed() {
    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }

    if (isSynchronousLongDistance() && !is3DCPP()) {
      return false; // SLD groups may only switch over when they are 3DC peer persistent
    }

    if (this.primary == null || this.secondary1 == null) {
      return false;
    }

    if (this.primary.isStopped()) {
      return false; // cannot switchover if stopped
    }

    if (!this.primary.isStartedOnAllTargets()) {
      return false; // cannot switchover if stopped
    }

    // The returned target is only checked for null; none of its other properties are read.
    final TPDRemoteCopyGroupTarget objSyncTarget = (TPDRemoteCopyGroupTarget) this.primary.getTarget(true); // only one target can be synchronous
    if (objSyncTarget == null) {
      return false;
    }
    return true;
  }

  /**
   * Picks the secondary that owns target, checking secondary1 before secondary2, and applies the
   * per-group failover check to it. A target owned by neither secondary yields false.
   */
  public boolean isFailoverAllowed(TPDRemoteCopyTarget target) {
    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }
    if (this.secondary1 != null && this.secondary1.hasTarget(target)) {
      return isFailoverAllowed(this.secondary1);
    }
    if (this.secondary2 != null && this.secondary2.hasTarget(target)) {
      return isFailoverAllowed(this.secondary2);
    }
    return false;
  }

  /**
   * Reverse failover is only for non-SLD combos with a stopped primary, where primary and
   * secondary1 hold the roles PRIMARY and PRIMARY_REV in either order.
   */
  public boolean isReverseFailoverAllowed() {

    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }
    if (isSynchronousLongDistance()) {
      return false;
    }

    if (this.primary == null || this.secondary1 == null) {
      return false;
    }

    if (!this.primary.isStopped()) {
      return false;
    }

    final TPDRCopyGroupRole priRole = this.primary.getRole();
    final TPDRCopyGroupRole secRole = this.secondary1.getRole();

    if (priRole == TPDRCopyGroupRole.PRIMARY_REV && secRole == TPDRCopyGroupRole.PRIMARY) {
      return true;
    }
    if (secRole == TPDRCopyGroupRole.PRIMARY_REV && priRole == TPDRCopyGroupRole.PRIMARY) {
      return true;
    }

    return false;
  }

  /**
   * Switch failover needs SLD mode. With all three members, the primary must be PRIMARY and the
   * secondaries must be one SECONDARY and one PRIMARY_REV.
   */
  public boolean isSwitchFailoverAllowed() {

    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }

    // CHECKING IF 3 DC SYSTEM
    if (!isSynchronousLongDistance()) {
      return false;
    }

    if (this.primary != null && this.secondary1 != null && this.secondary2 != null) {
      final TPDRCopyGroupRole priRole = this.primary.getRole();
      final TPDRCopyGroupRole sec1Role = this.secondary1.getRole();
      final TPDRCopyGroupRole sec2Role = this.secondary2.getRole();

      if (priRole != TPDRCopyGroupRole.PRIMARY) {
        return false;
      }

      if (sec1Role == TPDRCopyGroupRole.SECONDARY && sec2Role == TPDRCopyGroupRole.PRIMARY_REV) {
        return true;
      }
      if (sec2Role == TPDRCopyGroupRole.SECONDARY && sec1Role == TPDRCopyGroupRole.PRIMARY_REV) {
        return true;
      }

    }
    else if (this.primary != null && (this.secondary1 != null || this.secondary2 != null)) {
      final TPDRCopyGroupRole priRole = this.primary.getRole();
      TPDRCopyGroupRole secRole = null;

      if (this.secondary1 != null) {
        secRole = this.secondary1.getRole();
      }
      if (this.secondary2 != null) {
        secRole = this.secondary2.getRole();
      }

      if (priRole == TPDRCopyGroupRole.PRIMARY_REV && secRole == TPDRCopyGroupRole.SECONDARY) {
        return true;
      }
    }
    return false;
  }

  /**
   * Recover is allowed only in the FAILOVER state, and only when at least one secondary is stopped
   * and flagged as disaster recovery.
   */
  public boolean isRecoverAllowed() {
    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }
    if (!TPDDisasterRecoveryState.FAILOVER.equals(getDisasterRecoveryState())) {
      return false;
    }
    if (this.secondary1 != null && isRecoverAllowed(this.secondary1)) {
      return true;
    }
    if (this.secondary2 != null && isRecoverAllowed(this.secondary2)) {
      return true;
    }
    return false;
  }

  /**
   * Same rule as isRecoverAllowed, limited to the secondary that owns target, with secondary1
   * checked first.
   */
  public boolean isRecoverAllowed(TPDRemoteCopyTarget target) {
    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }
    if (!TPDDisasterRecoveryState.FAILOVER.equals(getDisasterRecoveryState())) {
      return false;
    }
    if (this.secondary1 != null && this.secondary1.hasTarget(target)) {
      return isRecoverAllowed(this.secondary1);
    }
    if (this.secondary2 != null && this.secondary2.hasTarget(target)) {
      return isRecoverAllowed(this.secondary2);
    }
    return false;
  }

  /**
   * True when at least one secondary passes the per-group restore check, which accepts only the
   * RECOVER and FAILOVER states.
   */
  public boolean isRestoreAllowed() {
    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }
    if (this.secondary1 != null && isRestoreAllowed(this.secondary1)) {
      return true;
    }
    if (this.secondary2 != null && isRestoreAllowed(this.secondary2)) {
      return true;
    }
    return false;
  }

  public boolean isRestoreAllowed(TPDRemoteCopyTarget target) {

    if (isAnyDisasterRecoveryTasks()) {
      return false;
    }

    if (this.secondary1 != null && this.secondary1.hasTarget(target)) {
      return isRestoreAllowed(this.secondary1);
    }
    if (this.secondary2 != null && this.secondary2.hasTarget(target)) {
      return isRestoreAllowed(this.secondary2);
    }
    return false;
  }

  /**
   * Collects array UIDs of the members whose volumes are read-write, in the order primary,
   * secondary1, secondary2. The list is empty when none qualify, and it is not deduplicated.
   */
  public List<String> getWritableLunArrayUIDs() {
    final List<String> systemUIDs = new ArrayList<>();
    if (this.primary != null && this.primary.getVolumesAccess() == TPDRCopyVolumeAccess.READ_WRITE) {
      systemUIDs.add(this.primary.getArrayUID());
    }
    if (this.secondary1 != null && this.secondary1.getVolumesAccess() == TPDRCopyVolumeAccess.READ_WRITE) {
      systemUIDs.add(this.secondary1.getArrayUID());
    }
    if (this.secondary2 != null && this.secondary2.getVolumesAccess() == TPDRCopyVolumeAccess.READ_WRITE) {
      systemUIDs.add(this.secondary2.getArrayUID());
    }
    return systemUIDs;
  }

// DISASTER RECOVERY METHODS

  public TPDDisasterRecoveryState getDisasterRecoveryState() {
    // An incomplete combo, in the same sense as isComplete, has UNKNOWN state.
    final boolean isSLD = isSynchronousLongDistance();
    if (this.primary == null || this.secondary1 == null || isSLD && this.secondary2 == null) {
      return TPDDisasterRecoveryState.UNKNOWN;
    }

    // The backups are the members other than the natural source. findBackup1 swaps in the primary
    // when the source is secondary1, and findBackup2 does the same for secondary2.
    final TPDRemoteCopyGroup source = findOriginalSource();

    if (source == null) {
      return TPDDisasterRecoveryState.UNKNOWN;
    }

    final TPDRCopyGroupRole sourceRole = source.getRole();
    final TPDRCopyGroupRole backup1Role = findBackup1(source).getRole();
    TPDRCopyGroupRole backup2Role = null;
    if (isSLD) {
      backup2Role = findBackup2(source).getRole();
    }

    // Source PRIMARY with backup1 SECONDARY gives NORMAL, unless in SLD mode backup2 is
    // PRIMARY_REV, which gives FAILOVER. Source PRIMARY with backup1 PRIMARY_REV gives FAILOVER.
    // For example, in non-SLD mode a primary that is the natural source with role PRIMARY and a
    // secondary1 with role PRIMARY_REV yields FAILOVER. Any other combination ends as UNKNOWN.
    if (sourceRole == TPDRCopyGroupRole.PRIMARY) {
      // if source role is primary then state is normal or possible failover via one of the backups
      if (backup1Role == TPDRCopyGroupRole.SECONDARY) {
        if (!isSLD) {
          return TPDDisasterRecoveryState.NORMAL;
        }
        else if (backup2Role == TPDRCopyGroupRole.SECONDARY) {
          return TPDDisasterRecoveryState.NORMAL;
        }
        else if (backup2Role == TPDRCopyGroupRole.PRIMARY_REV) {
          return TPDDisasterRecoveryState.FAILOVER;
        }
      }
      else if (backup1Role == TPDRCopyGroupRole.PRIMARY_REV) {
        return TPDDisasterRecoveryState.FAILOVER;
      }
    }
    else if (sourceRole == TPDRCopyGroupRole.SECONDARY_REV) { // if source role is secondary then state is for recovery to backup
      if (backup1Role == TPDRCopyGroupRole.PRIMARY_REV) {
        return TPDDisasterRecoveryState.RECOVER;
      }
      else if (isSLD && backup2Role == TPDRCopyGroupRole.PRIMARY_REV) {
        return TPDDisasterRecoveryState.RECOVER;
      }
    }

    return TPDDisasterRecoveryState.UNKNOWN;
  }

  /**
   * Follows the FAILOVER branches of getDisasterRecoveryState and returns the array UID of the
   * backup that holds PRIMARY_REV, or null when the state is not one of those failover cases.
   */
  public @Nullable
  String getFailoverTargetID() {
    final boolean isSLD = isSynchronousLongDistance();
    if (this.primary == null || this.secondary1 == null || isSLD && this.secondary2 == null) {
      return null;
    }

    final TPDRemoteCopyGroup source = findOriginalSource();
    final TPDRemoteCopyGroup backup1 = findBackup1(source);
    TPDRemoteCopyGroup backup2 = null;

    if (source == null) {
      return null;
    }

    final TPDRCopyGroupRole sourceRole = source.getRole();
    final TPDRCopyGroupRole backup1Role = backup1.getRole();
    TPDRCopyGroupRole backup2Role = null;
    if (isSLD) {
      backup2 = findBackup2(source);
      backup2Role = backup2.getRole();
    }

    // if source role is primary then state is normal or possible failover via one of the backups
    if (sourceRole == TPDRCopyGroupRole.PRIMARY) {
      if (backup1Role == TPDRCopyGroupRole.SECONDARY) {

        if (isSLD && backup2Role == TPDRCopyGroupRole.PRIMARY_REV) {
          return backup2.getArrayUID();
        }

      }
      else if (backup1Role == TPDRCopyGroupRole.PRIMARY_REV) {
        return backup1.getArrayUID();
      }
    }

    return null;
  }

  public @Nullable
  TPDRemoteCopyGroup findOriginalSource() { // if failover happened then seek out the original primary

    if (this.primary != null && this.primary.isNaturalSource()) {
      return this.primary;
    }
    if (this.secondary1 != null && this.secondary1.isNaturalSource()) {
      return this.secondary1;
    }
    if (isSynchronousLongDistance() && this.secondary2 != null && this.secondary2.isNaturalSource()) {
      return this.secondary2;
    }
    return null;
  }

  /**
   * Inner class, so each pair also holds a reference to the combo that created it. Its constructor
   * is protected, and pairs are built by findTargetPair.
   */
  public class TPDGroupTargetPair {

    protected TPDRemoteCopyGroupTarget from = null;
    protected TPDRemoteCopyGroupTarget to = null;

    protected TPDGroupTargetPair(TPDRemoteCopyGroupTarget from, TPDRemoteCopyGroupTarget to) {
      this.from = from;
      this.to = to;
    }

    public TPDRemoteCopyGroupTarget getFrom() {
      return this.from;
    }

    public TPDRemoteCopyGroupTarget getTo() {
      return this.to;
    }
  }

  /**
   * Returns the first pairing between a primary target and a secondary1 target, or null when
   * either group is missing or no targets match.
   */
  public @Nullable
  TPDGroupTargetPair getTargetPairToSecondary1() {
    return getTargetPairToSecondary(this.secondary1);
  }

  public @Nullable
  TPDGroupTargetPair getTargetPairToSecondary2() {
    return getTargetPairToSecondary(this.secondary2);
  }

  /**
   * Searches only members that do not contain source, in the order secondary1, secondary2,
   * primary. It returns the matching target at the other end of source's link, so a target is
   * never paired with a target of its own group.
   */
  public @Nullable
  TPDRemoteCopyGroupTarget findGroupTargetDestination(TPDRemoteCopyGroupTarget source) {

    if (this.secondary1 != null && !this.secondary1.isPartOf(source.getUID())) {
      final TPDGroupTargetPair pair = findTargetPair(source, this.secondary1.getTargets());
      if (pair != null) {
        return pair.getTo();
      }
    }

    if (this.secondary2 != null && !this.secondary2.isPartOf(source.getUID())) {
      final TPDGroupTargetPair pair = findTargetPair(source, this.secondary2.getTargets());
      if (pair != null) {
        return pair.getTo();
      }
    }

    if (this.primary != null && !this.primary.isPartOf(source.getUID())) {
      final TPDGroupTargetPair pair = findTargetPair(source, this.primary.getTargets());
      if (pair != null) {
        return pair.getTo();
      }
    }

    return null;
  }

  /**
   * First member with role PRIMARY_REV, in the order primary, secondary1, secondary2, or null if
   * none has that role.
   */
  public @Nullable
  TPDRemoteCopyGroup findPrimaryRev() {
    if (isPrimaryRev(this.primary)) {
      return this.primary;
    }
    if (isPrimaryRev(this.secondary1)) {
      return this.secondary1;
    }
    if (isPrimaryRev(this.secondary2)) {
      return this.secondary2;
    }
    return null;
  }

// OVERRIDES

  @Override
  public String toString() {
    // getPrimaryName is called first, so toString needs primary or secondary1 to be set.
    final StringBuilder buf = new StringBuilder();
    buf.append("PRIMARY NAME: ").append(getPrimaryName());
    if (this.primary != null) {
      buf.append(" ; PRIMARY: ").append(this.primary.getName());
    }
    if (this.secondary1 != null) {
      buf.append(" ; SECONDARY1: ").append(this.secondary1.getName());
    }
    if (this.secondary2 != null) {
      buf.append(" ; SECONDARY2: ").append(this.secondary2.getName());
    }
    return buf.toString();
  }

  /**
   * Compares member groups through TPDCompareUtil and both link flags. The recover-in-progress
   * flag does not take part.
   */
  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof TPDRemoteCopyGroupCombo)) {
      return false;
    }
    if (!super.equalProperties(obj)) {
      return false;
    }
    final TPDRemoteCopyGroupCombo other = (TPDRemoteCopyGroupCombo) obj;
    if (!TPDCompareUtil.equalProperties(this.primary, other.primary)) {
      return false;
    }
    if (!TPDCompareUtil.equalProperties(this.secondary1, other.secondary1)) {
      return false;
    }
    if (!TPDCompareUtil.equalProperties(this.secondary2, other.secondary2)) {
      return false;
    }
    if (this.primary2secondary1LinkUp != other.primary2secondary1LinkUp) {
      return false;
    }
    if (this.primary2secondary2LinkUp != other.primary2secondary2LinkUp) {
      return false;
    }
    return true;
  }

  /**
   * Matches groupUID against each present member's UID in the order primary, secondary1,
   * secondary2.
   */
  public boolean contains(String groupUID) {
    if (this.primary != null && TPDStringUtil.nonNullEquals(groupUID, this.primary.getUID())) {
      return true;
    }
    if (this.secondary1 != null && TPDStringUtil.nonNullEquals(groupUID, this.secondary1.getUID())) {
      return true;
    }
    if (this.secondary2 != null && TPDStringUtil.nonNullEquals(groupUID, this.secondary2.getUID())) {
      return true;
    }
    return false;
  }

  /**
   * Stops at the first UID that any member matches. An empty collection gives false.
   */
  public boolean containsAny(Collection<String> groupUIDs) {
    for (final String groupUID: groupUIDs) {
      if (contains(groupUID)) {
        return true;
      }
    }
    return false;
  }

// HELPER METHODS

  private boolean isFailoverAllowed(TPDRemoteCopyGroup group) {
    // A single group may fail over when it has volumes, the overall state is not FAILOVER, and it
    // is stopped and not yet marked as disaster recovery.
    if (group == null) {
      return false;
    }

    if (!group.hasVolumes()) {
      return false;
    }

    if (getDisasterRecoveryState() == TPDDisasterRecoveryState.FAILOVER) {
      return false;
    }
    return group.isStopped() && !group.isDisasterRecovery();
  }

  private boolean isRecoverAllowed(TPDRemoteCopyGroup group) {

    if (group == null) {
      return false;
    }
    // Recover is the complement of failover for one group: it must be stopped and already marked
    // as disaster recovery.
    return group.isStopped() && group.isDisasterRecovery();
  }

  private boolean isRestoreAllowed(TPDRemoteCopyGroup group) {

    if (group == null) {
      return false;
    }

    // A group that is syncing can never be restored.
    if (group.isSyncing()) {
      return false;
    }

    final TPDDisasterRecoveryState drState = getDisasterRecoveryState();
    // In RECOVER, one target that is both stopped and synchronous blocks restore. In FAILOVER
    // restore is always allowed, and in any other state it is refused.
    if (drState == TPDDisasterRecoveryState.RECOVER) {
      // If Sync QoS and stopped then invalid
      final List<TPDRemoteCopyGroupTarget> targets = group.getTargets();
      for (final TPDBaseObject obj: targets) {
        final TPDRemoteCopyGroupTarget target = (TPDRemoteCopyGroupTarget) obj;
        if (target.isStopped() && target.isSynchronous()) {
          return false;
        }
      }
      return true;
    }
    else if (drState == TPDDisasterRecoveryState.FAILOVER) {
      return true;
    }
    return false;
  }

  private TPDRemoteCopyGroup findBackup1(TPDRemoteCopyGroup source) {
    // secondary1 must be non-null because it is dereferenced here. Callers check completeness
    // before calling.
    if (this.secondary1.equals(source)) {
      return this.primary;
    }
    else {
      return this.secondary1;
    }
  }

  private TPDRemoteCopyGroup findBackup2(TPDRemoteCopyGroup source) {
    // Called only in SLD mode, after the completeness check has made sure secondary2 is set.
    if (this.secondary2.equals(source)) {
      return this.primary;
    }
    else {
      return this.secondary2;
    }
  }

  private @Nullable
  TPDGroupTargetPair getTargetPairToSecondary(TPDRemoteCopyGroup secondary) {
    if (this.primary == null || secondary == null) {
      return null;
    }

    final List<TPDRemoteCopyGroupTarget> primaryTargets = this.primary.getTargets();
    final List<TPDRemoteCopyGroupTarget> secondaryTargets = secondary.getTargets();

    if (primaryTargets == null || secondaryTargets == null) {
      return null;
    }

    // Tries primary targets in list order and returns the first one that has a partner among the
    // secondary's targets.
    for (final TPDBaseObject primaryTargetObj: primaryTargets) {
      final TPDRemoteCopyGroupTarget primaryTarget = (TPDRemoteCopyGroupTarget) primaryTargetObj;
      final TPDGroupTargetPair pair = findTargetPair(primaryTarget, secondaryTargets);
      if (pair != null) {
        return pair;
      }
    }
    return null;
  }

  private @Nullable
  TPDGroupTargetPair findTargetPair(TPDRemoteCopyGroupTarget sourceTarget, List<TPDRemoteCopyGroupTarget> destTargets) {
    // A partner is the other end of the same link: its target system equals the source's local
    // system, and its local system equals the source's target system. For example, source local 10
    // and target 20 matches dest local 20 and target 10. The first such destination wins.
    final long localSystem = sourceTarget.getLocalSystemID();
    final long remoteSystem = sourceTarget.getTargetSystemID();

    for (final TPDBaseObject destTargetObj: destTargets) {
      final TPDRemoteCopyGroupTarget destTarget = (TPDRemoteCopyGroupTarget) destTargetObj;
      if (localSystem == destTarget.getTargetSystemID() && remoteSystem == destTarget.getLocalSystemID()) {
        return new TPDGroupTargetPair(sourceTarget, destTarget);
      }
    }
    return null;
  }

  /**
   * True only when at least one member has role PRIMARY and another has PRIMARY_REV. When this is
   * true, findPrimaryRev is guaranteed to return non-null.
   */
  public boolean hasPrimaryPrimaryRev() {
    boolean hasPrimary = false;
    boolean hasPrimaryRev = false;

    if (isPrimary(this.primary)) {
      hasPrimary = true;
    }
    else if (isPrimaryRev(this.primary)) {
      hasPrimaryRev = true;
    }

    if (isPrimary(this.secondary1)) {
      hasPrimary = true;
    }
    else if (isPrimaryRev(this.secondary1)) {
      hasPrimaryRev = true;
    }

    if (isPrimary(this.secondary2)) {
      hasPrimary = true;
    }
    else if (isPrimaryRev(this.secondary2)) {
      hasPrimaryRev = true;
    }

    return hasPrimary && hasPrimaryRev;
  }

  private boolean isPrimary(TPDRemoteCopyGroup group) {
    if (group == null) {
      return false;
    }
    return group.getRole() == TPDRCopyGroupRole.PRIMARY;
  }

  private boolean isPrimaryRev(TPDRemoteCopyGroup group) {
    if (group == null) {
      return false;
    }
    return group.getRole() == TPDRCopyGroupRole.PRIMARY_REV;
  }

  /**
   * True when any present member has pending disaster recovery tasks. Nearly every permission
   * check refuses on this.
   */
  public boolean isAnyDisasterRecoveryTasks() {
    if (this.primary != null && this.primary.isDisasterRecoveryTasks()) {
      return true;
    }
    if (this.secondary1 != null && this.secondary1.isDisasterRecoveryTasks()) {
      return true;
    }
    if (this.secondary2 != null && this.secondary2.isDisasterRecoveryTasks()) {
      return true;
    }
    return false;
  }

  /**
   * True when any present member has pending remote copy tasks. Only isSyncAllowed uses this.
   */
  public boolean isAnyRemoteCopyTasks() {
    if (this.primary != null && this.primary.isRemoteCopyTasks()) {
      return true;
    }
    if (this.secondary1 != null && this.secondary1.isRemoteCopyTasks()) {
      return true;
    }
    if (this.secondary2 != null && this.secondary2.isRemoteCopyTasks()) {
      return true;
    }
    return false;
  }

  public void setRecoverInProgress(boolean recoverInProgress) {
    this.isRecoverInProgress = recoverInProgress;
  }

  public boolean isRecoverInProgress() {
    return this.isRecoverInProgress;
  }

  public boolean hasVolumes() {
    // Only the secondaries count, and the primary is ignored. Every present secondary must have
    // volumes, and with no secondaries the result is false.
    if (this.secondary1 != null && this.secondary1.hasVolumes()) {
      if (this.secondary2 == null) {
        return true;
      }
      else if (this.secondary2 != null && this.secondary2.hasVolumes()) {
        return true;
      }
    }
    if (this.secondary2 != null && this.secondary2.hasVolumes()) {
      if (this.secondary1 == null) {
        return true;
      }
      else if (this.secondary1 != null && this.secondary1.hasVolumes()) {
        return true;
      }
    }
    return false;
  }

  // determine started and stopped state with backups only
  public boolean isStartedOnAllBackups() {
    // True unless a present secondary is stopped on some target, so a combo with no secondaries
    // counts as started on all backups.
    if ((getSecondary1() != null && getSecondary1().isStoppedOnAnyTarget()) || (getSecondary2() != null && getSecondary2().isStoppedOnAnyTarget())) {
      return false;
    }
    else {
      return true;
    }
  }

  public @Nullable
  TPDRemoteCopyGroup getGroupByUid(final String groupUid) {
    TPDRemoteCopyGroup found = null;
    // Returns the first member whose UID equals groupUid, or null. Each member checked must have a
    // non-null UID, because equals is called on it.
    if (this.primary != null && this.primary.getUID().equals(groupUid)) {
      found = this.primary;
    }
    else if (this.secondary1 != null && this.secondary1.getUID().equals(groupUid)) {
      found = this.secondary1;
    }
    else if (this.secondary2 != null && this.secondary2.getUID().equals(groupUid)) {
      found = this.secondary2;
    }
    return found;
  }

}
