/*
 * Polls the array's tasks, stores them when they change and then drives several follow-up updates
 * from the result. pollTasks fetches either all tasks or, when taskHours is not -1, only those in
 * that window; it compares them with the cache and, on a non-empty notification, stores the list,
 * queues the notification, triggers a volume poll for certain ended tasks and queues a separate
 * notification for import_vv tasks. It sets updateIndex when tasks were added or removed, and
 * _runDataPoll reads that flag afterwards to rebuild the task index. Finally, running remote copy
 * tasks set per-group task flags on the cached remote copy groups, which may produce group,
 * cluster and group-combo notifications.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDRemoteCopyTracker;
import com.zennoro.inform.api.internal.tracker.TPDTasksIndexTracker;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDComponentID;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TPDTaskDataPollJob extends TPDDataPollJob {
    
    /**
     * -1 selects getTasks() with no window; any other value is passed to getTasks(long).
     */
    private long taskHours = -1L;
    /**
     * Set by pollTasks and read by _runDataPoll after it returns; no code in this class sets it
     * back to false.
     */
    private boolean updateIndex = false;
    
    public TPDTaskDataPollJob(TPDCommInfo server, long taskHours, boolean initialLoad, CountDownLatch pollDoneSignal) {
        super(server, initialLoad, TPDFeature.TASK, pollDoneSignal);
        this.taskHours = taskHours;
    }
    
    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[]{TPDEventComponentType.TASK};
    }
    
    @Override
    protected String getPollerName() {
        return "TaskPoll";
    }
    
    
    @Override
    public void _runDataPoll() {
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.TASK);
        try {
            pollTasks();
            // The index update runs inside the try, so the TASK finish event still fires if it
            // throws; start and stop are logged around it.
            if (updateIndex) {
                dataPollersLogger.info(fullPollerName + ": START updateIndex");
                TPDTasksIndexTracker.getInstance().updateIndex(arrayUID);
                dataPollersLogger.info(fullPollerName + ": STOP updateIndex");
            }
        } finally {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.TASK);
        }
    }
    
    private void pollTasks() {
        TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
        if (stop || connector == null) {
            return;
        }
        List<TPDArrayTask> newTasks = null;
        if (taskHours == -1L) {
            newTasks = connector.getTasks();
        } else {
            newTasks = connector.getTasks(taskHours);
        }
        // On stop or a null list the poll ends here, which also skips the remote copy update at
        // the end.
        if (stop || newTasks == null) {
            return;
        }
        IList<TPDArrayTask> cachedTasks = dataStore.get(TPDArrayTask.class, arrayUID);
        TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.TASK_GENERAL, cachedTasks, newTasks);
        TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
        
        final boolean sendNotif = notification != null && !notification.isEmpty();
        if (sendNotif) {
            if (!newTasks.isEmpty()) {
                dataStore.put(newTasks, arrayUID);
            } else {
                dataStore.removeByParent(TPDArrayTask.class, arrayUID);
            }
            notifTracker.addNotification(notification);
            // These run after the store put, so the UID lookups they make through dataStore see
            // the freshly polled tasks.
            updateObjectsOnCanceledFailedTasks(results);
            updateMigrationTasks(cachedTasks, results);
        }
        // This depends only on tasks added or removed, not on updates, and is checked whether or
        // not the notification was sent.
        if (notification != null && notification.isAddedOrRemoved(TPDNotificationSubType.TASK_GENERAL)) {
            updateIndex = true;
        }
        // With no window the list already fetched is reused; with a window a second, unrestricted
        // fetch follows, guarded by another stop check.
        if (taskHours == -1L) {
            updateRemoteCopyGroups(newTasks);
        } else {
            // poll for all tasks just to see if there's any task for a Remote Copy group
            if (stop) {
                return;
            }
            updateRemoteCopyGroups(connector.getTasks());
        }
    }
    
    /**
     * Only updated tasks, not added ones, are checked. A task counts when its state is TERMINATED
     * or EXCEPTION and its type ID is 3 or 4, and its name is then looked up as a volume name in
     * this array. For example, an updated task named vv1 in EXCEPTION with type ID 3, where volume
     * vv1 exists, adds that volume's ID. The IDs only decide whether to trigger; one VOLUME poll
     * for the array follows however many volumes matched.
     */
    private void updateObjectsOnCanceledFailedTasks(TPDDataCompareResult results) {
        Set<String> updatedTaskUIDs = results.getUpdatedUIDs().get(TPDNotificationSubType.TASK_GENERAL);
        if (updatedTaskUIDs == null || updatedTaskUIDs.isEmpty()) {
            return;
        }
        IList<TPDBaseObject> tasks = dataStore.get(updatedTaskUIDs);
        if (tasks.isEmpty()) {
            return;
        }
        Set<TPDComponentID> volumeIDs = new HashSet<>();
        for (TPDBaseObject taskObj : tasks) {
            TPDArrayTask task = (TPDArrayTask) taskObj;
            TPDTaskState state = task.getState();
            // Tasks in any other state are skipped.
            if (state != TPDTaskState.TERMINATED && state != TPDTaskState.EXCEPTION) {
                continue;
            }
            TPDXlatType xlatType = task.getType();
            if (xlatType == null) {
                continue;
            }
            // Type IDs other than 3 and 4 are skipped.
            long taskType = xlatType.getID().longValue();
            if (taskType != 3 && taskType != 4) {
                continue;
            }
            
            String taskName = task.getName();
            if (taskName != null) {
                TPDBaseObject volume = dataStore.getByName(TPDVolume.class, arrayUID, taskName);
                if (volume != null) {
                    volumeIDs.add(TPDComponentID.make(volume));
                }
            }
        }        
        if (!volumeIDs.isEmpty()) {
            TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.VOLUME);
        }
    }
    
    /**
     * True only when the task has a type whose short description is exactly import_vv.
     */
    private boolean isMigrationTask(TPDArrayTask task) {
        TPDXlatType taskType = task.getType();
        if (taskType != null && taskType.getShortDescription().equals("import_vv")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Narrows the added and updated TASK_GENERAL UIDs to import_vv tasks and queues one
     * TASK_IMPORT_VV notification with those sets. For example, with added {a, b} where only b is
     * import_vv, and updated null, the notification carries added {b} and updated null. A set that
     * was null stays null, and filtered sets are new HashSets, so the sets held by results are not
     * changed.
     */
    private void updateMigrationTasks(Iterable<TPDArrayTask> cachedTasks, TPDDataCompareResult results) {
        Set<String> addedTaskUIDs = results.getAddedUIDs().get(TPDNotificationSubType.TASK_GENERAL);
        Set<String> updatedTaskUIDs = results.getUpdatedUIDs().get(TPDNotificationSubType.TASK_GENERAL);
        
        if (addedTaskUIDs != null || updatedTaskUIDs != null) {
            Predicate<String> taskFilter = taskUid -> {
                // Each UID is read back from the store, which already holds this poll's tasks at
                // this point.
                TPDArrayTask task = (TPDArrayTask) dataStore.get(taskUid);
                return isMigrationTask(task);
            };
            if (addedTaskUIDs != null) {
                addedTaskUIDs = addedTaskUIDs.stream().filter(taskFilter).collect(Collectors.toCollection(HashSet::new));
            }
            if (updatedTaskUIDs != null) {
                updatedTaskUIDs = updatedTaskUIDs.stream().filter(taskFilter).collect(Collectors.toCollection(HashSet::new));
            }
        }
        
        // Nothing is sent when both filtered sets are null or empty.
        if ((addedTaskUIDs != null && !addedTaskUIDs.isEmpty()) || (updatedTaskUIDs != null && !updatedTaskUIDs.isEmpty())) {
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.TASK_IMPORT_VV, null, addedTaskUIDs, updatedTaskUIDs, getOldestInitiatingEvent());
            notifTracker.addNotification(notification);
        }
    }
    
    /**
     * Only RUNNING remote copy tasks with a name and a type description count, and each is sorted
     * by the suffix of that description. Failover, Recover, Restore and Reverse collect task names
     * that are later matched against group names, while Sync collects names matched against the
     * groups' target volume names, and only while the task is unfinished: step 2 of 5 counts, step
     * 5 of 5 does not.
     */
    private void updateRemoteCopyGroups(List<TPDArrayTask> tasks) {
        if (stop || tasks == null) {
            return;
        }
        TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(arrayUID);
        if (rcopy == null) {
            return;
        }
        List<TPDRemoteCopyGroup> groups = rcopy.getGroups();
        if (groups == null || groups.isEmpty()) {
            return;
        }
        Set<String> failoverGroups = new HashSet<>();
        Set<String> recoverGroups = new HashSet<>();
        Set<String> restoreGroups = new HashSet<>();
        Set<String> reverseGroups = new HashSet<>();
        Set<String> syncGroupVols = new HashSet<>();
        for (TPDArrayTask task : tasks) {
            if (task.getState() != TPDTaskState.RUNNING) {
                continue;
            }
            if (!task.isRemoteCopy()) {
                continue;
            }
            String objName = task.getName();
            if (objName == null) {
                continue;
            }
            TPDXlatType type = task.getType();
            if (type == null) {
                continue;
            }
            String typeDescr = type.getDescription();
            if (typeDescr == null) {
                continue;
            }
            if (typeDescr.endsWith("Failover")) {
                failoverGroups.add(objName);
            }
            if (typeDescr.endsWith("Recover")) {
                recoverGroups.add(objName);
            }
            if (typeDescr.endsWith("Restore")) {
                restoreGroups.add(objName);
            }
            if (typeDescr.endsWith("Reverse")) {
                reverseGroups.add(objName);
            }
            if (typeDescr.endsWith("Sync") && task.getStep() < task.getMaxStep()) {
                syncGroupVols.add(objName);
            }
        }
        
        Set<String> updatedUIDs = new HashSet<>();
        // Every group has every flag set on each pass, true if matched and false otherwise, so a
        // flag clears once its task stops running. A true return from any setter marks the group
        // as updated.
        for (TPDRemoteCopyGroup group : groups) {
            String groupName = group.getName();
            boolean update = false;
            
            if (failoverGroups.contains(groupName)) {
                if (group.setFailoverTasks(true)) {
                    update = true;
                }
            } else {
                if (group.setFailoverTasks(false)) {
                    update = true;
                }
            }
            if (recoverGroups.contains(groupName)) {
                if (group.setRecoverTasks(true)) {
                    update = true;
                }
            } else {
                if (group.setRecoverTasks(false)) {
                    update = true;
                }
            }
            if (restoreGroups.contains(groupName)) {
                if (group.setRestoreTasks(true)) {
                    update = true;
                }
            } else {
                if (group.setRestoreTasks(false)) {
                    update = true;
                }
            }
            if (reverseGroups.contains(groupName)) {
                if (group.setReverseTasks(true)) {
                    update = true;
                }
            } else {
                if (group.setReverseTasks(false)) {
                    update = true;
                }
            }
            
            List<TPDRemoteCopyGroupVolume> groupVolumes = group.getAllTargetsVolumes();
            boolean hasSync = false;
            // A group has sync work if any one of its target volumes is named by a running Sync
            // task.
            for (TPDRemoteCopyGroupVolume groupVolume : groupVolumes) {
                if (syncGroupVols.contains(groupVolume.getName())) {
                    hasSync = true;
                    break;
                }
            }
            if (hasSync) {
                if (group.setSyncTasks(true)) {
                    update = true;
                }
            } else {
                if (group.setSyncTasks(false)) {
                    update = true;
                }
            }
            
            if (update) {
                updatedUIDs.add(group.getUID());
            }
        }
        // Only updated groups produce notifications; the group notification is queued first, then
        // the cluster update.
        if (!updatedUIDs.isEmpty()) {
            TPDUpdateNotification groupsNotif = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.REMOTE_COPY_GROUP, null, null, updatedUIDs, getOldestInitiatingEvent());
            notifTracker.addNotification(groupsNotif);

            TPDUpdateNotification clstrNotif = TPDRemoteCopyTracker.getInstance().updateClusters();
            if (!clstrNotif.isEmpty()) {
                Set<String> clusterUIDs = clstrNotif.getUpdated(TPDNotificationSubType.REMOTE_COPY_CLUSTER);
                // Group-combo UIDs come from the updated clusters together with the updated groups
                // and ride on the cluster notification, which is queued only when it is non-empty.
                Set<String> comboUIDs = TPDDataStoreHelper.getGroupComboUIDs(clusterUIDs, updatedUIDs);
                if (comboUIDs != null && !comboUIDs.isEmpty()) {
                    clstrNotif.putUpdated(TPDNotificationSubType.REMOTE_COPY_GROUP_COMBO, comboUIDs);
                }
                notifTracker.addNotification(clstrNotif);
            }
        }
    }
}
