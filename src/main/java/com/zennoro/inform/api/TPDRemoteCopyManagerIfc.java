/*
 * Declares the remote-copy management operations and inherits the notification methods of
 * TPDNotificationManagerIfc. Query methods look up configurable systems, TPDRemoteCopy objects,
 * clusters, groups and tasks, and they declare no checked exception. Mutating methods throw
 * TPDException and work at several levels: the remote copy itself, its targets, quorum witnesses,
 * groups and group targets. Failover, recovery, restore, reverse and journal changes each take a
 * dedicated op object that carries their parameters.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.rc.TPDRCopyPortsMap;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyCluster;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.op.TPDCreateRCopy1toN;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDDisasterRecoveryOp;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyAllJournals;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupFailover;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupRestore;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupReverse;
import com.zennoro.inform.data.rc.op.TPDRecoverRCopyFPGVolumeOp;
import com.zennoro.inform.data.rc.op.TPDStopRCopy;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.Set;

public interface TPDRemoteCopyManagerIfc extends TPDNotificationManagerIfc {

  /**
   * Returns entries typed only as TPDBaseObject; the overload below also takes an Iterable of
   * TPDStorageArray.
   */
  List<TPDBaseObject> getConfigurableSystems(boolean includeConfigured);

  boolean isRemoteCopyConfigured(String arrayUID);

  List<TPDBaseObject> getConfigurableSystems(boolean includeConfigured, Iterable<TPDStorageArray> filteredSystemsList);

  /**
   * This form takes no filter and returns an IList; the overloads below take a single array, or an
   * array plus a set of domain names.
   */
  IList<TPDRemoteCopy> getRemoteCopy();

  TPDRemoteCopy getRemoteCopy(TPDStorageArray storageArray);

  TPDRemoteCopy getRemoteCopyByDomains(TPDStorageArray storageArray, Set<String> domains);

  List<TPDBaseObject> getRemoteCopyGroups(TPDStorageArray storageArray, List<String> names);

  IList<TPDRemoteCopyCluster> getClusters();

  IList<TPDRemoteCopyCluster> getClustersByDomains(Set<String> domains);

  TPDBaseObject getCluster(TPDRemoteCopy rcopy);

  TPDRemoteCopy findTargetRemoteCopy(TPDRemoteCopyTarget target);

  List<TPDBaseObject> getTasks(TPDRemoteCopyCluster cluster);

  List<TPDRemoteCopy> getSourcesWithAllLinks(TPDRemoteCopyCluster cluster);

  /**
   * Takes a TPDCreateRCopy1toN op, whereas the create overload further down adds a group to an
   * existing TPDRemoteCopy.
   */
  void create(TPDCreateRCopy1toN remoteCopy) throws TPDException;

  void start(TPDRemoteCopy remoteCopy) throws TPDException;

  void stop(TPDRemoteCopy remoteCopy, TPDStopRCopy stopOp) throws TPDException;

  void enable(TPDRemoteCopyTarget target) throws TPDException;

  void disable(TPDRemoteCopyTarget target) throws TPDException;

  void modify(TPDRemoteCopyTarget target, TPDModifyRCopyTarget modifyOp) throws
        TPDException;

  /**
   * remove and removeTargets take the same removeGroups and stopGroups flags, for one target or
   * for a list typed only as TPDBaseObject.
   */
  void remove(TPDRemoteCopyTarget target, boolean removeGroups, boolean stopGroups) throws
        TPDException;

  void removeTargets(List<TPDBaseObject> targets, boolean removeGroups, boolean stopGroups) throws
        TPDException;

  /**
   * The witness address is a plain String, and autoStart is passed with it. The refresh and remove
   * forms also accept a list of targets.
   */
  void createQuorumWitness(TPDRemoteCopyTarget target, String witnessIp, boolean autoStart) throws
        TPDException;

  void startQuorumWitness(TPDRemoteCopyTarget target) throws TPDException;

  void stopQuorumWitness(TPDRemoteCopyTarget target) throws TPDException;

  void refreshQuroumWitness(List<TPDRemoteCopyTarget> targets) throws TPDException;

  void removeQuorumWitness(List<TPDRemoteCopyTarget> targets) throws TPDException;

  void removeQuorumWitness(TPDRemoteCopyTarget target) throws TPDException;

  /**
   * The allowed checks return a boolean per cluster without throwing, so they can be tested before
   * create(copy, group) or modify(group, ...).
   */
  boolean isCreateGroupAllowed(TPDRemoteCopyCluster cluster);

  void create(TPDRemoteCopy copy, TPDCreateRCopyGroup group) throws TPDException;

  boolean isEditGroupAllowed(TPDRemoteCopyCluster cluster);

  void modify(TPDRemoteCopyGroup group, TPDModifyRCopyGroup modifyGroup, boolean onlineAddRmVVFlag) throws
        TPDException;

  /**
   * Start, stop and sync come in group, group-target and list forms; each carries its own flag
   * (nosync, noTakeSnapshots or noResyncSave).
   */
  void start(TPDRemoteCopyGroup group, boolean nosync) throws TPDException;

  void start(TPDRemoteCopyGroupTarget groupTarget, boolean nosync) throws TPDException;

  void startTargets(List<TPDBaseObject> targets, boolean nosync) throws TPDException;

  void stop(TPDRemoteCopyGroup group, boolean noTakeSnapshots) throws TPDException;

  /**
   * stopGroups and removeGroups take List<TPDRemoteCopyGroup>, while startTargets, stopTargets,
   * syncGroups and syncTargets take List<TPDBaseObject>.
   */
  void stopGroups(List<TPDRemoteCopyGroup> targetGroups, boolean noTakeSnapshots) throws TPDException;

  void stop(TPDRemoteCopyGroupTarget groupTarget, boolean noTakeSnapshots) throws TPDException;

  void stopTargets(List<TPDBaseObject> targets, boolean noTakeSnapshots) throws TPDException;

  void sync(TPDRemoteCopyGroup group, boolean noResyncSave) throws TPDException;

  void syncGroups(List<TPDBaseObject> groups, boolean noResyncSave) throws TPDException;

  void syncTargets(List<TPDBaseObject> targets, boolean noResyncSave) throws TPDException;

  void remove(TPDRemoteCopyGroup group) throws TPDException;

  void removeGroups(List<TPDRemoteCopyGroup> groups) throws TPDException;

  /**
   * failover and switchover share the TPDRCopyGroupFailover op type; recover, restore and reverse
   * each take their own op object.
   */
  void failover(TPDRCopyGroupFailover group) throws TPDException;

  void recover(TPDDisasterRecoveryOp group) throws TPDException;

  void restore(TPDRCopyGroupRestore group) throws TPDException;

  void reverse(TPDRCopyGroupReverse group) throws TPDException;

  void switchover(TPDRCopyGroupFailover group) throws TPDException;

  TPDRemoteCopyCluster findCluster(String systemUID);

  TPDRCopyPortsMap getAvailableRCPorts(List<TPDBaseObject> accessibleArrays, List<TPDBaseObject> selSystems,
                                       boolean excludeRCFC);

  /**
   * Unlike startTargets, this declares no TPDException and reports its outcome as a boolean.
   */
  boolean startTargetsWithRetry(List<TPDBaseObject> targets);

  void modifyRemoteCopyJournal(TPDModifyRCopyAllJournals modifRCJrnl) throws TPDException;

  /**
   * Returns a List<Long>; recoverFpg takes the same group type and returns nothing.
   */
  List<Long> forgetFpg(TPDRemoteCopyGroup group) throws TPDException;

  void recoverFpg(TPDRemoteCopyGroup group) throws TPDException;

  void recoverVolumes(TPDRecoverRCopyFPGVolumeOp op) throws TPDException;
}
