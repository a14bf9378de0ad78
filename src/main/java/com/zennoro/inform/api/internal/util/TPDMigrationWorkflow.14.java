package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {
    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);
    private TPDFederationManagerUtil federationManagerUtil = null;
    private TPDMigration migrationData = null;
    private TPDDataStoreInterface dataStore = null;
    private ReadWriteLock virtualVolumeLock = new ReentrantReadWriteLock();

    /**
     * Builds the EXPORTING_TO_HOST result for one volume as a list of export strings and stores it
     * on the volume in QUEUED state. An existing result for that phase is reused and overwritten,
     * not merged.
     */
    private void setExportInfoForSourceVolume(String srcArrayUID, String dstArrayUID, TPDMigrationVVSet vvSet,
            TPDMigrationVolume vol, IList<TPDVlun> srcVluns) {
        List<String> vvSetExportHosts = vvSet.getExportHosts();
        TPDMigrationResult result = vol.getMigrationResult(TPDMigrationPhase.EXPORTING_TO_HOST);
        if (result == null) {
            // No previous data found for this phase, create a new one
            result = new TPDMigrationResult(TPDMigrationVolumeState.QUEUED,
                    TPDMigrationPhase.EXPORTING_TO_HOST.name());
        }
        String dstVolName = vol.getDestinationName();
        List<String> data = new ArrayList<String>();
        // OIU sources take exports from the maps stored on the migration and the volume. Other
        // sources derive them from the source system's vluns and export host lists.
        if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
            List<String> vvSetNames = vol.getVVSets();
            if (!TPDCollectionUtil.nullOrEmpty(vvSetNames)) {
                for (String vvSetName : vvSetNames) {
                    // Do not include the volume set if it corresponds to what is being migrated
                    if (vvSetName.equals(vvSet.getName())) {
                        continue;
                    }
                    // Each other set the volume belongs to must have entries in both the host and
                    // host-set export maps. A missing entry throws a NullPointerException in the
                    // loop below.
                    Map<String, Long> hostLunIdsMap = migrationData.getVolumeSetHostExportsMap().get(vvSetName);
                    for (Map.Entry<String, Long> hostLunIdMap : hostLunIdsMap.entrySet()) {
                        String hostName = getDstHostName(hostLunIdMap.getKey());
                        Long srcLunID = hostLunIdMap.getValue();
                        if (srcLunID == null) {
                            // A missing source LUN is written as -1, the same value always passed
                            // as the destination LUN here.
                            srcLunID = -1L;
                        }
                        data.add(formExportString(vvSetName, srcLunID, -1L, hostName));
                    }
                    Map<String, Long> hostSetLunIdsMap = migrationData.getVolumeSetHostSetExportsMap().get(vvSetName);
                    for (Map.Entry<String, Long> hostSetLunIdMap : hostSetLunIdsMap.entrySet()) {
                        // Host-set names are used as given, while single hosts go through
                        // getDstHostName.
                        String hostName = hostSetLunIdMap.getKey();
                        Long srcLunID = hostSetLunIdMap.getValue();
                        if (srcLunID == null) {
                            srcLunID = -1L;
                        }
                        data.add(formExportString(vvSetName, srcLunID, -1L, hostName));
                    }
                }
            }
            // Direct volume-host exports
            for (Map.Entry<String, Long> hostLunIdMap : vol.getHostExportsLunIdMap().entrySet()) {
                String hostName = getDstHostName(hostLunIdMap.getKey());
                Long srcLunID = hostLunIdMap.getValue();
                if (srcLunID == null) {
                    srcLunID = -1L;
                }
                data.add(formExportString(dstVolName, srcLunID, -1L, hostName));
            }
            // Direct volume-host set exports
            for (Map.Entry<String, Long> hostLunIdMap : vol.getHostSetExportsLunIdMap().entrySet()) {
                String hostName = hostLunIdMap.getKey();
                Long srcLunID = hostLunIdMap.getValue();
                if (srcLunID == null) {
                    srcLunID = -1L;
                }
                data.add(formExportString(dstVolName, srcLunID, -1L, hostName));
            }
        } else {
            // Exports of other sets are copied only when the volume lacks a remote copy group or a
            // snapshot name. If both are present, only its own direct exports are used.
            if ((StringUtils.isEmpty(vol.getRemoteCopyGroup()) || StringUtils.isEmpty(vol.getSnapshotName())) && !TPDCollectionUtil.nullOrEmpty(vol.getVVSets())) {
                // Add the exports of the other volume sets this volume belongs to
                List<String> volSetNames = vol.getVVSets();
                for (String volSetName : volSetNames) {
                    // Do not include the volume set if it corresponds to what is being migrated
                    if (TPDStringUtil.nonNullOrEmptyEquals(vvSet.getName(), volSetName)) {
                        continue;
                    }
                    // Set exports are found by the "set:" prefix on the vlun's volume name.
                    List<TPDVlun> srcVolSetVluns = getVluns("set:" + volSetName, srcVluns);
                    if (TPDCollectionUtil.nullOrEmpty(srcVolSetVluns)) {
                        continue;
                    }
                    for (TPDVlun srcVolSetVlun : srcVolSetVluns) {
                        Long srcLunID = srcVolSetVlun.getID();
                        String hostName = srcVolSetVlun.getHostName();
                        String dstHostName = findHostNameInArray(dstArrayUID, hostName);
                        // A source host with no matching host on the destination array is skipped
                        // rather than exported.
                        if (!StringUtils.isEmpty(dstHostName)) {
                            data.add(formExportString(volSetName, srcLunID, -1L, dstHostName));
                        }
                    }
                }
            }
            // Merges the volume's hosts with the set's hosts, so a host in both gives only one
            // export.
            Set<String> exportHostsSet = new HashSet<String>(vol.getExportHosts());
            exportHostsSet.addAll(vvSetExportHosts);
            if (!TPDCollectionUtil.nullOrEmpty(exportHostsSet)) {
                for (String hostName : exportHostsSet) {
                    String srcVolName = vol.getName();
                    long srcLunID = findSourceLunID(srcArrayUID, srcVolName, hostName, srcVluns, false);
                    data.add(formExportString(dstVolName, srcLunID, -1L, hostName));
                }
            }
        }
        // With no exports, the result data is null instead of the string "[]".
        if (TPDCollectionUtil.nullOrEmpty(data)) {
            setMigrationResult(result, TPDMigrationVolumeState.QUEUED, null, StringUtils.EMPTY);
        } else {
            setMigrationResult(result, TPDMigrationVolumeState.QUEUED, data.toString(), StringUtils.EMPTY);
        }
        vol.setMigrationResult(TPDMigrationPhase.EXPORTING_TO_HOST, result);
    }

    /**
     * Returns true only when every named volume exists on both systems. If just some exist, the
     * copies that do exist are removed from both sides and false is returned, so the snapshots can
     * be created again from scratch.
     */
    private boolean coordinatedRcSnapshotExist(String srcSystemUID, String tgtSystemUID, List<String> volNames)
            throws TPDException {
        if (TPDCollectionUtil.nullOrEmpty(volNames)) {
            return false;
        }
        // Polls both systems first so the cache lookups below see their current volumes.
        TPDPollExecutorUtil.executePoll(srcSystemUID, TPDEventComponentType.VOLUME, 0);
        TPDPollExecutorUtil.executePoll(tgtSystemUID, TPDEventComponentType.VOLUME, 0);
        IList<TPDVolume> srcVolumes = TPDDataStore.getInstance().getByNames(TPDVolume.class, srcSystemUID, volNames);
        IList<TPDVolume> tgtVolumes = TPDDataStore.getInstance().getByNames(TPDVolume.class, tgtSystemUID, volNames);
        int srcVolumesSize = TPDCollectionUtil.nullOrEmpty(srcVolumes) ? 0 : srcVolumes.size();
        int tgtVolumesSize = TPDCollectionUtil.nullOrEmpty(tgtVolumes) ? 0 : tgtVolumes.size();
        // Both counts are zero, so there is nothing to clean up.
        if (srcVolumesSize == 0 && tgtVolumesSize == 0) {
            return false;
        }
        // Exist on both systems
        if (srcVolumesSize == volNames.size() && tgtVolumesSize == volNames.size()) {
            return true;
        }
        if (srcVolumesSize != 0) {
            List<String> removeVols = new ArrayList<String>();
            for (TPDVolume vol : srcVolumes) {
                removeVols.add(vol.getName());
            }
            removeVolumes(srcSystemUID, removeVols);
        }
        if (tgtVolumesSize != 0) {
            List<String> removeVols = new ArrayList<String>();
            for (TPDVolume vol : tgtVolumes) {
                removeVols.add(vol.getName());
            }
            removeVolumes(tgtSystemUID, removeVols);
        }
        return false;
    }

    /**
     * Waits up to waitTime ms, checking every 500 ms, until all named volumes appear in the cache.
     * On timeout it throws, naming only the volumes that are still missing. Duplicate names in
     * volNames can keep the size check from ever matching.
     */
    private IList<TPDVolume> waitForVolumesAppear(List<String> volNames, String systemUID, long waitTime)
            throws TPDException {
        // The cache is polled only once, before the loop. Later checks depend on the cache being
        // refreshed by other means.
        TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.VOLUME, 0);
        IList<TPDVolume> volumes = null;
        Long timeout = System.currentTimeMillis() + waitTime;

        while (System.currentTimeMillis() < timeout) {
            volumes = TPDDataStore.getInstance().getByNames(TPDVolume.class, systemUID, volNames);
            if (volumes.size() == volNames.size()) {
                return volumes;
            }
            workflowSleep(500);
        }
        List<String> volList = new ArrayList<String>();
        for (String volName : volNames) {
            // If the last lookup returned nothing, every name is reported as missing.
            if (TPDCollectionUtil.nullOrEmpty(volumes)) {
                volList.add(volName);
                continue;
            }
            boolean found = false;
            for (TPDVolume vol : volumes) {
                if (vol.getName().equals(volName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                volList.add(volName);
            }
        }
        String systemName = getSystemName(systemUID);
        logger.error(logMigrationDataInfo()
                + String.format("Volumes %s on system %s are not found in SSMC cache.",
                        TPDCollectionUtil.toString(volList, ','), systemName));
        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Volumes",
                TPDCollectionUtil.toString(volList, ','), systemName));
    }

    /**
     * Makes at most 3 tries, polling object sets after each time the set is still present. It
     * gives no delay between tries, and the third try's poll is never re-checked before the
     * exception is thrown.
     */
    private void waitForObjectSetRemove(String systemUID, String setName, TPDObjectSetType type) throws TPDException {
        // Poll until the object set is gone from the cache
        int retryCount = 0;
        while (retryCount < 3) {
            ++retryCount;
            TPDBaseObject waitObj = getObjectSet(systemUID, setName, type);
            if (waitObj != null) {
                TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.OBJECT_SET, 0);
            } else {
                return;
            }
        }
        String systemName = getSystemName(systemUID);
        logger.error(logMigrationDataInfo()
                + String.format("Object set %s on system %s is not removed from SSMC cache.", setName, systemName));
        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_REMOVED_FROM_CACHE", "Object set",
                setName, systemName));
    }

    /**
     * Like the other waitForRcGroup methods, this makes 3 tries with no delay, polling before each
     * check, and throws if the condition never holds. It passes only when the group is stopped on
     * every target.
     */
    private void waitForRcGroupStop(String systemUID, String rcGroupName) throws TPDException {
        int retryCount = 0;
        while (retryCount < 3) {
            ++retryCount;
            // Polls REMOTE_COPY_GROUP, while the remove, appear and start waits poll REMOTE_COPY.
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.REMOTE_COPY_GROUP, 0);
            TPDRemoteCopy rc = federationManagerUtil.getRemoteCopyForSystem(systemUID);
            if (rc != null) {
                TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rc, rcGroupName);
                if (rcGroup != null && rcGroup.isStoppedOnAllTargets()) {
                    return;
                }
            }
        }
        String systemName = getSystemName(systemUID);
        logger.error(logMigrationDataInfo() + String
                .format("Remote copy group %s on system %s is not updated to stop in SSMC cache.", rcGroupName,
                        systemName));
        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.STOP_RC_GRP_TIMEOUT", rcGroupName,
                systemName));
    }

    /**
     * Passes once the group combo can no longer be found. If no remote copy exists for the system,
     * the check does not count as removed.
     */
    private void waitForRcGroupRemove(String systemUID, String rcGroupName) throws TPDException {
        int retryCount = 0;
        while (retryCount < 3) {
            ++retryCount;
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.REMOTE_COPY, 0);
            TPDRemoteCopy rc = federationManagerUtil.getRemoteCopyForSystem(systemUID);
            if (rc != null) {
                TPDRemoteCopyGroupCombo rcGroupCombo = federationManagerUtil.getRemoteCopyGroupCombo(rc, rcGroupName);
                if (rcGroupCombo == null) {
                    return;
                }
            }
        }
        String systemName = getSystemName(systemUID);
        logger.error(logMigrationDataInfo()
                + String.format("Remote copy group %s on system %s is not removed from SSMC cache.", rcGroupName,
                        systemName));
        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_REMOVED_FROM_CACHE",
                "Remote copy group", rcGroupName, systemName));
    }

    private void waitForRcGroupAppear(String systemUID, String rcGroupName) throws TPDException {
        int retryCount = 0;
        while (retryCount < 3) {
            ++retryCount;
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.REMOTE_COPY, 0);
            TPDRemoteCopy rc = federationManagerUtil.getRemoteCopyForSystem(systemUID);
            if (rc != null) {
                TPDRemoteCopyGroupCombo rcGroupCombo = federationManagerUtil.getRemoteCopyGroupCombo(rc, rcGroupName);
                if (rcGroupCombo != null) {
                    return;
                }
            }
        }
        String systemName = getSystemName(systemUID);
        logger.error(logMigrationDataInfo()
                + String.format("Remote copy group %s on system %s is not found in SSMC cache.", rcGroupName,
                        systemName));
        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE",
                "Remote copy group", rcGroupName, systemName));
    }

    /**
     * Passes only when the group is started on every target.
     */
    private void waitForRcGroupStart(String systemUID, String rcGroupName) throws TPDException {
        int retryCount = 0;
        while (retryCount < 3) {
            ++retryCount;
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.REMOTE_COPY, 0);
            TPDRemoteCopy rc = federationManagerUtil.getRemoteCopyForSystem(systemUID);
            if (rc != null) {
                TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rc, rcGroupName);
                if (rcGroup != null && rcGroup.isStartedOnAllTargets()) {
                    return;
                }
            }
        }
        String systemName = getSystemName(systemUID);
        logger.error(logMigrationDataInfo() + String
                .format("Remote copy group %s on system %s is not updated to start in SSMC cache.", rcGroupName,
                        systemName));
        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.START_RC_GRP_TIMEOUT", rcGroupName,
                systemName));
    }

    /**
     * Returns true when at least one volume still has no vlun for the host after 3 poll rounds.
     * Volumes already OK are skipped on later rounds, and each round starts with suspendWorkflow
     * reset, so only the last round decides the result.
     */
    private boolean checkExportVolumes2DestinationResult(String systemUID, String hostName,
            TPDMigrationPhase currentPhase) {
        String systemName = getSystemName(systemUID);
        boolean suspendWorkflow = false;
        int retryCount = 0;
        while (retryCount < 3) {
            ++retryCount;
            suspendWorkflow = false;
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.VLUN, 0);
            IList<TPDVlun> srcVluns = getTemplateVluns(systemUID, hostName);
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                    // Assumes every volume already holds a result for currentPhase. A null result
                    // throws here.
                    if (result.getState() == TPDMigrationVolumeState.OK) {
                        continue;
                    }
                    String volName = vol.getName();
                    // With a remote copy group and a snapshot, the vlun belongs to the snapshot
                    if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup()) && StringUtils
                            .isNotEmpty(vol.getSnapshotName())) {
                        volName = vol.getSnapshotName();
                    }
                    // The OK data string has the form "name;lunId;host", for example
                    // "vol1;5;hostA", and always uses the volume's own name even when the vlun
                    // belongs to the snapshot.
                    TPDVlun srcVlun = getVlun(volName, hostName, srcVluns);
                    if (srcVlun != null) {
                        setMigrationResult(result, TPDMigrationVolumeState.OK,
                                String.format("%s;%d;%s", vol.getName(), srcVlun.getID(), hostName), StringUtils.EMPTY);
                    } else {
                        // Failed to export the volume, set the volume as suspended.
                        suspendWorkflow = true;
                        String lunName = volName + ":" + hostName;
                        String error = result.getError();
                        // An error already recorded is kept; the generic not-found message is used
                        // only when none exists.
                        if (error == null || error.isEmpty()) {
                            error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "VLUN",
                                    lunName, systemName);
                        }
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                        logger.error(logMigrationDataInfo() + String.format(
                                "Failed to export volume %s on system %s to destination host %s, %s", vol.getName(),
                                systemName, hostName, error));
                    }
                    vol.setMigrationResult(currentPhase, result);
                }
            }
            if (!suspendWorkflow) {
                break;
            }
        }
        return suspendWorkflow;
    }

    /**
     * Finds the import_vv task with this name, giving a running one priority. Otherwise it takes
     * the one with the latest start at or after since, and returns null if none matches.
     */
    private TPDArrayTask getLastImportTask(String taskName, String systemUID, Calendar since) {
        IList<TPDArrayTask> tasks = dataStore.get(TPDArrayTask.class, systemUID);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        TPDArrayTask lastTask = null;
        for (TPDArrayTask task : tasks) {
            // A task with a null type or null name throws here, unlike in getImportTaskByIDName,
            // which checks for nulls.
            if (!task.getType().getShortDescription().equals("import_vv") ||
                    !task.getName().equals(taskName)) {
                continue;
            }
            // Always use a running task, even if subsequent ones exist
            if (task.getState() == TPDTaskState.RUNNING) {
                lastTask = task;
                break;
            }
            // Otherwise use the latest one started since the given time
            if (!task.getStartTime().before(since)) {
                // Found a valid task compared with time, now compare it with last task
                if (lastTask == null || task.getStartTime().after(lastTask.getStartTime())) {
                    lastTask = task;
                }
            }
        }
        return lastTask;
    }

    /**
     * Returns the task only if the ID parses, the task exists, its type is import_vv and its name
     * matches. Each failure is logged at info level and gives null.
     */
    private TPDArrayTask getImportTaskByIDName(String taskId, String taskNameExpected, String systemUID) {
        long id = getTaskId(taskId);
        if (id < 0) {
            return null;
        }
        TPDArrayTask task = dataStore.getById(TPDArrayTask.class, systemUID, id);
        if (task == null) {
            logger.info(logMigrationDataInfo() + "No task found with task id " + taskId);
            return null;
        }
        TPDXlatType taskType = task.getType();
        if (taskType == null) {
            logger.info(logMigrationDataInfo() + "Task found with task id " + taskId + " but with no task type");
            return null;
        }
        String taskShortDesc = taskType.getShortDescription();
        if (taskShortDesc == null || !taskShortDesc.equals("import_vv")) {
            logger.info(logMigrationDataInfo() + "Task found with task id " + taskId + " but not an "
                    + "import_vv" + " task. Task has a task type set to " + taskShortDesc
                    + " and a task name set to " + task.getName());
            return null;
        }
        String taskNameActual = task.getName();
        if (taskNameActual == null || !taskNameActual.equals(taskNameExpected)) {
            logger.info(logMigrationDataInfo() + "Task found with task id " + taskId + " and for an "
                    + "import_vv" + " task, but the task name is " + taskNameActual
                    + " instead of the expected name " + taskNameExpected);
            return null;
        }
        return task;
    }

    /**
     * Returns -1 for null or non-numeric input. A parsed negative ID is also returned as is and
     * rejected by the caller's id < 0 check.
     */
    private long getTaskId(String taskId) {
        if (taskId == null) {
            return -1;
        }
        long id = 0;
        try {
            id = Long.parseLong(taskId);
        } catch (NumberFormatException e) {
            id = -1;
        }
        return id;
    }

    /**
     * Matches on name and an exact nextRun time, where compareTo is 0 only when the times are
     * equal to the millisecond. With no match, get() throws NoSuchElementException, which becomes
     * null.
     */
    private TPDScheduleTask getScheduleTask(String taskName, String systemUID, Calendar scheduledDateTime) {
        try {
            return dataStore
                    .get(TPDScheduleTask.class, systemUID)
                    .stream()
                    .filter(scheduleTask -> scheduleTask.getName().equals(taskName))
                    .filter(scheduleTask -> scheduleTask.getNextRun().compareTo(scheduledDateTime) == 0)
                    .findFirst()
                    .get();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Blocks until every migration volume has left the SCHEDULING phase as OK, FAILED or
     * SUSPENDED, then moves the migration to RUNNING. There is no timeout; the loop ends only by
     * that condition, by checkStopWorkflow throwing, or by a lost connection.
     */
    private void waitForScheduledImportTasksToBegin() throws TPDException {
        while (true) {
            checkStopWorkflow();
            // An OIU source is checked with the OIU connection test, while every other source type
            // uses the regular array check. The destination always uses the regular check.
            if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
                if ((!isOIUConnectionAlive(migrationData.getSrcArrayUID())) || (!isConnectionAlive(migrationData
                        .getDstArrayUID()))) {
                    // Error code 1003 is recorded on the migration before throwing, so callers can
                    // see why it stopped even after the exception is handled.
                    migrationData.setLastErrorCode(1003);
                    throw new TPDException(TPDI18N
                            .formatWithBundle("LOCALIZED_API", "Error.ARRAY_DISCONNECTED_REMOVED"));
                }
            } else {
                if ((!isConnectionAlive(migrationData.getSrcArrayUID())) || (!isConnectionAlive(migrationData
                        .getDstArrayUID()))) {
                    migrationData.setLastErrorCode(1003);
                    throw new TPDException(TPDI18N
                            .formatWithBundle("LOCALIZED_API", "Error.ARRAY_DISCONNECTED_REMOVED"));
                }
            }
            // The read lock keeps volume states from changing partway through the scan, so the
            // allMatch result reflects one consistent view. It is released before sleeping so
            // writers are not blocked for the 500 ms pause.
            virtualVolumeLock.readLock().lock();
            try {
                // An empty set list, or sets with no volumes, count as done at once because
                // allMatch is true on an empty stream. A volume with no SCHEDULING result fails
                // here with a NullPointerException.
                boolean doneWaiting = migrationData.getMigrationVVSets().stream().allMatch(vvSet -> vvSet
                        .getMigrationVolumes().stream().allMatch(vol -> {
                            final TPDMigrationVolumeState state = vol.getMigrationResult(TPDMigrationPhase.SCHEDULING)
                                    .getState();
                            return state == TPDMigrationVolumeState.OK ||
                                    state == TPDMigrationVolumeState.FAILED ||
                                    state == TPDMigrationVolumeState.SUSPENDED;
                        }));
                if (doneWaiting) {
                    updateState(TPDMigrationState.RUNNING);
                    return;
                }
            } finally {
                virtualVolumeLock.readLock().unlock();
            }
            workflowSleep(500L);
        }
    }

}
