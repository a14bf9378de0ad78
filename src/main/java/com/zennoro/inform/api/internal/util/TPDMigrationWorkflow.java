package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFederationManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationAction;
import com.zennoro.inform.data.federation.TPDMigrationActivity;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.federation.op.TPDSetFederationOp;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.util.TPDI18N;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);

    private TPDFederationManagerIfc federationManager = null;
    private TPDFederationManagerUtil federationManagerUtil = null;
    private TPDMigration migrationData = null;
    private TPDDataStoreInterface dataStore = null;
    private List<TPDBaseObject> dstHostPersonas = new ArrayList<>();
    private TPDMigrationAction action = TPDMigrationAction.UNKNOWN;
    private ReadWriteLock virtualVolumeLock = new ReentrantReadWriteLock();
    private boolean processNotificationUpdates = false;

    private Map<String, String> srcHostsMap = new HashMap<>();
    private Map<String, String> dstHostsMap = new HashMap<>();

    /**
     * Times are in milliseconds: 500 ms between polls, 1 minute for the cache, and 30 minutes for
     * remote copy cache waits.
     */
    private static final long WAIT_SLEEP = 500;
    private static final long MAX_CACHE_WAIT = 60 * 1000;
    private static final long MAX_CACHE_RC_WAIT = 30 * 60 * 1000;
    private static final int RETRY_COUNT = 3;
    /**
     * Retry pause of 3000 ms, used with RETRY_COUNT of 3.
     */
    private static final int RETRY_SLEEP = 3000;

    private static final int MAX_EVENTS_PER_SYSTEM = 5000;

    private static final String TASK_FAILED = "FAILED";
    private static final String TASK_FAILED_UNKNOWN = "FAILED_UNKNOWN";
    private static final String TASK_FAILED_RESTARTABLE = "FAILED_RESTARTABLE";

    private static final TPDEventComponentType[] COMP_RCGROUP_AND_TASK = {TPDEventComponentType.REMOTE_COPY, TPDEventComponentType.TASK};

    /* Private Virtual Volume Capabilities */
    private static final String CAPABILITY_SNAP_ALLOC_LIMIT = "Snapshot Space Allocation Limit";
    private static final String CAPABILITY_SNAP_ALLOC_WARN = "Snapshot Space Allocation Warning";
    private static final String CAPABILITY_USER_ALLOC_LIMIT = "User Space Allocation Limit";
    private static final String CAPABILITY_USER_ALLOC_WARN = "User Space Allocation Warning";
    private static final String CAPABILITY_IS_STALE_SNAP = "Stale Snapshot";
    private static final String CAPABILITY_IS_ZERO_DETECT = "Zero Detect Policy";
    private static final String CAPABILITY_IS_ONE_HOST = "One Host Poicy";
    private static final String CAPABILITY_VIRTUAL_LOCK = "Virtual Lock";
    private static final String CAPABILITY_AUTO_EXPIRE = "Auto Expire";
    private static final String CAPABILITY_IS_ZERO_FILL = "Zero Fill Policy";
    private static final String CAPABILITY_COMMENT = "Comment";

    /* Stop Workflow Code */
    private static final int STOP_WORKFLOW_FIRST_CODE = -100;
    private static final int STOP_WORKFLOW_LAST_CODE = -110;
    private static final int STOP_WORKFLOW_BY_USER = -100;
    private static final int STOP_WORKFLOW_OWNER_CHANGED = -101;
    private static final int STOP_WORKFLOW_EXCEPTION = -102;

    public TPDMigrationWorkflow(TPDMigration migrationData) {

        this.migrationData = migrationData;
        this.dataStore = TPDDataStore.getInstance();
        this.federationManager = TPDApi.getInstance().getFederationManager();
        this.federationManagerUtil = TPDFederationManagerUtil.getInstance();
    }

    public String getUID() {

        return migrationData.getUID();
    }

    public String getName() {

        return migrationData.getName();
    }

    public TPDMigration getMigration() {

        return migrationData;
    }

    public String getFedUUID() {
        return migrationData.getParentUID();
    }

    public TPDMigrationState getState() {

        return migrationData.getState();
    }

    public TPDMigrationState updateState(TPDMigrationState state) {

        return migrationData.updateState(state);
    }

    public String getLastError() {

        return migrationData.getLastError();
    }

    /**
     * Stamps the modification time and persists through the destination array. Failures are
     * recorded in lastError, not thrown.
     */
    private void saveMigrationData() {

        try {
            migrationData.setAtlasModified(Calendar.getInstance());
            federationManagerUtil.saveMigration(getConnector(migrationData.getDstArrayUID()), migrationData);
        }
        catch (TPDException e) {
            migrationData.setLastError(e.getLocalizedMessage());
        }
    }

    public TPDMigrationAction getAction() {
        return action;
    }

    /**
     * Checked before every activity. The order is user stop, then lost ownership, then a state
     * other than RUNNING or SCHEDULED. All three codes fall inside the stop range, so
     * runActivities ends without rethrowing.
     */
    private void checkStopWorkflow() throws TPDException {

        String name = migrationData.getName();

        // stopped by user?
        if (action == TPDMigrationAction.STOP) {
            logger.info(logMigrationDataInfo() + "Stop Peer Motion by user request.");
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.WORKFLOW_STOPPED", name, "by user request"),
                    STOP_WORKFLOW_BY_USER);
        }
        // owner changed?
        if (!migrationData.isOwnedByMe()) {
            logger.info(logMigrationDataInfo() + "Stop Peer Motion due to ownership changed.");
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.WORKFLOW_STOPPED", name, "workflow owner changed"),
                    STOP_WORKFLOW_OWNER_CHANGED);
        }
        // suspended due to exception?
        TPDMigrationState state = migrationData.getState();
        if (state != TPDMigrationState.RUNNING && state != TPDMigrationState
                .SCHEDULED) {
            logger.info(logMigrationDataInfo() + "Pause Peer Motion in state: " + state.name());
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                        "Error.WORKFLOW_STOPPED", name, "workflow suspended"),
                    STOP_WORKFLOW_EXCEPTION);
        }
    }

    /**
     * Falls back to the WWN when the API knows no name for the system.
     */
    private static String getSystemName(String systemWWN) {

        String systemName = TPDApi.getInstance().getArrayName(systemWWN);
        if (systemName == null) {
            systemName = systemWWN;
        }
        return systemName;
    }

    @Override
    public void newUpdateNotification(TPDUpdateNotification update) {

        // Notifications are ignored entirely until processNotificationUpdates is true.
        if (! processNotificationUpdates) {
            return;
        }

        Set<String> addedGeneralUIDs = update.getAdded(TPDNotificationSubType.TASK_GENERAL);
        Set<String> updatedGeneralUIDs = update.getUpdated(TPDNotificationSubType.TASK_GENERAL);
        Set<String> updatedTaskUIDs = update.getUpdated(TPDNotificationSubType.TASK_IMPORT_VV);
        Set<String> addedTaskUIDs = update.getAdded(TPDNotificationSubType.TASK_IMPORT_VV);
        // Import results store the task's numeric ID as a string, so the updated task UIDs are
        // turned into ID strings for the contains() match below. Tasks no longer in the data store
        // are dropped.
        List<String> updatedTaskIds = new ArrayList<>();
        if (updatedTaskUIDs != null) {
            for (String taskUID : updatedTaskUIDs) {
                TPDArrayTask task = (TPDArrayTask) dataStore.get(taskUID);
                if (task != null) {
                    updatedTaskIds.add(Long.toString(task.getID()));
                }
            }
        }

        String systemUID = migrationData.getDstArrayUID();
        TPDMigrationPhase currentPhase = TPDMigrationPhase.IMPORTING;

        // The write lock covers every change to volume results made from this notification, so it
        // must be released in finally even if a lookup throws.
        virtualVolumeLock.writeLock().lock();
        try {
            // Mark scheduling as failed when the scheduled task of a volume ended abnormally.
            if (addedGeneralUIDs != null || updatedGeneralUIDs != null) {
                List<String> generalTaskUIDs = new ArrayList<>();
                if (addedGeneralUIDs != null) {
                    generalTaskUIDs.addAll(addedGeneralUIDs);
                }
                if (updatedGeneralUIDs != null) {
                    generalTaskUIDs.addAll(updatedGeneralUIDs);
                }

                for (String addedGeneralUID : generalTaskUIDs) {
                    TPDArrayTask generalTask = (TPDArrayTask) dataStore.get(addedGeneralUID);
                    if (generalTask != null) {
                        TPDXlatType taskType = generalTask.getType();
                        if (taskType != null && "scheduled_task".equals(taskType.getShortDescription())) {
                            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                                    if (vol.getDestinationName().equals(generalTask.getName())) {
                                        if (generalTask.getState() == TPDTaskState.EXCEPTION ||
                                                generalTask.getState() == TPDTaskState.INTERRUPTED ||
                                                generalTask.getState() == TPDTaskState.KILLED ||
                                                generalTask.getState() == TPDTaskState.TERMINATED) {
                                            TPDMigrationResult schedResult = vol.getMigrationResult(TPDMigrationPhase.SCHEDULING);
                                            this.setMigrationResult(schedResult, TPDMigrationVolumeState.FAILED, null, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            if (addedTaskUIDs != null) {
                for (String addedTaskUID : addedTaskUIDs) {
                    TPDArrayTask addedTask = (TPDArrayTask) dataStore.get(addedTaskUID);
                    if (addedTask == null) {
                        continue;
                    }

                    for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                        for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                            if (vol.getDestinationName().equals(addedTask.getName())) {
                                TPDMigrationResult schedResult = vol.getMigrationResult(TPDMigrationPhase.SCHEDULING);
                                if (schedResult != null) {
                                    // The import task exists, so scheduling succeeded.
                                    this.setMigrationResult(schedResult, TPDMigrationVolumeState.OK, null, null);
                                    vol.setImportStartTime(addedTask.getStartTime());
                                }
                            }
                        }
                    }
                }
            }

            // Stops scanning once every updated task ID has been matched to a result. For example,
            // with 2 updated tasks the scan ends after the second match instead of walking every
            // volume.
            int updateCount = 0;
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                if (updateCount >= updatedTaskIds.size()) {
                    //We've gotten all updates that we need.
                    break;
                }
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    if (updateCount >= updatedTaskUIDs.size()) {
                        break;
                    }
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                    //Skip the result if it is missing or its state is later than Running
                    if (result == null || result.getState().laterThan(TPDMigrationVolumeState.RUNNING)) {
                        continue;
                    } else {
                        long taskId = getTaskId(result.getEntityID());
                        // A negative ID means the entity ID does not name a usable task, so the
                        // result is left alone.
                        if (taskId < 0) {
                            continue;
                        }
                        else if (updatedTaskIds.contains(result.getEntityID())) {
                            updateCount ++;
                            updateImportTaskResult(getImportTaskByIDName(result.getEntityID(), vol.getDestinationName(), systemUID), result);
                            vol.setMigrationResult(currentPhase, result);
                        }
                    }
                }
            }
        }finally {
            virtualVolumeLock.writeLock().unlock();
        }
    }

    /**
     * Maps the import task state to a volume result. COMPLETED gives OK. EXCEPTION and TERMINATED
     * give SUSPENDED with an error text. Any other state, including queued ones, stays RUNNING. A
     * null task changes nothing.
     */
    private void updateImportTaskResult(TPDArrayTask task, TPDMigrationResult result) {

        if (task == null) {
            return;
        }
        TPDTaskState taskState = task.getState();
        if (taskState == TPDTaskState.COMPLETED) {
            this.setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
            logger.info(logMigrationDataInfo() + "Importvv task for virtual volume "
                        + task.getName() + " is completed successfully.");
        } else if (taskState == TPDTaskState.EXCEPTION) { /* if task has failed */
            this.setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, TASK_FAILED_UNKNOWN, retrieveErrors(getTaskDetails(task)));
            logger.error(logMigrationDataInfo() + "Importvv task for virtual volume "
                        + task.getName() + " failed.");
        } else if (taskState == TPDTaskState.TERMINATED) {
            this.setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, "Importvv task is canceled");
            logger.warn(logMigrationDataInfo() + "Importvv task for virtual volume "
                        + task.getName() + " is canceled.");
        } else {
            this.setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, null);
        }
    }

    /**
     * create runs only the createMigration activity with ID 0. A suspend turns into an exception,
     * so the caller sees the failure directly.
     */
    public void create() throws TPDException {

        migrationData.addAcitivity(new TPDMigrationActivity(0, "createMigration", "Create Peer Motion",
                "createMigration"));
        migrationData.setCurrentActivityByName("createMigration");
        migrationData.updateState(TPDMigrationState.RUNNING);
        runActivities();

        // runActivities can end quietly on a stop code while the state is SUSPENDED, so the state
        // is checked here rather than relying on an exception.
        if (this.getState() == TPDMigrationState.SUSPENDED) {
            throw new TPDException(migrationData.getLastError());
        }
    }

    /**
     * Returns at once if already RUNNING, so a second call cannot start another pass over the same
     * activities.
     */
    public void run() {

        if (migrationData.getState() == TPDMigrationState.RUNNING) {
            return;
        }
        TPDMigrationActivity currentActivity = migrationData.getCurrentActivity();

        // a completed cancel activity makes the workflow start over
        if (currentActivity != null && currentActivity.getName().equals("cancelMigration") &&
                currentActivity.getState() == TPDMigrationState.COMPLETED) {
            currentActivity = null;
        }
        // With no current activity, resume at data movement if pre-migration already completed,
        // otherwise start from the beginning.
        if (currentActivity == null) {
            TPDMigrationActivity completePreMigration = getActivity("completePreMigration");
            if (completePreMigration != null && completePreMigration.getState() == TPDMigrationState.COMPLETED) {
                migrationData.setCurrentActivityByName("startDataMovement");
            } else {
                migrationData.setCurrentActivityByName("startMigration");
            }
        }

        try {
            migrationData.setLastError(null);
            migrationData.updateState(TPDMigrationState.RUNNING);
            runActivities();
        } catch (TPDException e) {
            migrationData.updateState(TPDMigrationState.SUSPENDED);
            migrationData.setLastError(e.getLocalizedMessage());
        }

        // After a suspend, a lost connection replaces the activity error. The destination is
        // checked last, so its message and code 1002 win when both systems are down.
        if (migrationData.getState() == TPDMigrationState.SUSPENDED) {
            if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
                if (!isOIUConnectionAlive(migrationData.getSrcArrayUID())) {
                    migrationData.setLastErrorCode(1001);
                    migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                                    "Error.SOURCE_SYSTEM_DISCONNECTED"));
                }

            } else {
                if (!isConnectionAlive(migrationData.getSrcArrayUID())) {
                    migrationData.setLastErrorCode(1001);
                    migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                        "Error.SOURCE_SYSTEM_DISCONNECTED"));
                }
            }

            if (!isConnectionAlive(migrationData.getDstArrayUID())) {
                migrationData.setLastErrorCode(1002);
                migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                    "Error.DESTINATION_SYSTEM_DISCONNECTED"));
            }
        }

        // State and errors are saved even when the run suspended. A save failure only overwrites
        // lastError.
        this.saveMigrationData();
    }

    public void stop() {

        action = TPDMigrationAction.STOP;
    }

    /**
     * A migration that cannot be canceled is marked SUSPENDED with an error, and no activity runs.
     */
    public void cancel() {
        if (! migrationData.isCancelable()) {
            migrationData.updateState(TPDMigrationState.SUSPENDED);
            migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.MIGRATION_CANNOT_CANCELLED",
                    migrationData.getName()));
            return;
        }
        action = TPDMigrationAction.CANCEL;

        TPDMigrationActivity cancelActivity = migrationData.getActivity("cancelMigration");
        // The existing cancel activity is reused. Its per-volume CANCELING results are cleared so
        // the new run starts from nothing.
        if (cancelActivity != null) {
            cancelActivity.reset();

            // Clear the results left by the previous cancel run.
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    vol.setMigrationResult(TPDMigrationPhase.CANCELING, null);
                }
            }
        }
        else {
            // A new cancel activity gets the next ID after the highest existing one. For example,
            // if the maximum is 7, it gets 8.
            long cancelActivityID = migrationData.getMaxActivityID() + 1;

            migrationData.addAcitivity(new TPDMigrationActivity(cancelActivityID, "cancelMigration",
                    "Abort Migration", "cancelMigration"));
        }

        migrationData.setCurrentActivityByName("cancelMigration");
        try {
            migrationData.setLastError(null);
            migrationData.updateState(TPDMigrationState.RUNNING);
            runActivities();
        } catch (TPDException e) {
            migrationData.updateState(TPDMigrationState.SUSPENDED);
            migrationData.setLastError(e.getLocalizedMessage());
            logger.error(logMigrationDataInfo() + e.getMessage(), e);
        }

        // Same connection checks as run(). Unlike run(), the result is not saved here.
        if (migrationData.getState() == TPDMigrationState.SUSPENDED) {
            if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
                if (!isOIUConnectionAlive(migrationData.getSrcArrayUID())) {
                    migrationData.setLastErrorCode(1001);
                    migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                                    "Error.SOURCE_SYSTEM_DISCONNECTED"));
                }
            } else {
                if (!isConnectionAlive(migrationData.getSrcArrayUID())) {
                    migrationData.setLastErrorCode(1001);
                    migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                            "Error.SOURCE_SYSTEM_DISCONNECTED"));
                }
            }

            if (!isConnectionAlive(migrationData.getDstArrayUID())) {
                migrationData.setLastErrorCode(1002);
                migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                    "Error.DESTINATION_SYSTEM_DISCONNECTED"));
            }
        }
    }

    /**
     * Deletion order matters. The federation cluster is looked up before the migration leaves the
     * data store. An active migration is canceled before its schedules and key-value pairs are
     * removed. The federation is then set with a null value, and finally the source volumes are
     * removed.
     */
    public void delete() {

        migrationData.setLastError(null);
        if (! migrationData.isDeletable()) {
            migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.MIGRATION_CANNOT_DELETED",
                    migrationData.getName()));
            return;
        }
        try {
            TPDFederationCluster fedCluster = federationManagerUtil.getFederationClusterByUUID(migrationData.getParentUID());
            boolean cancelMigration = migrationData.isCancelable();
            migrationData.updateState(TPDMigrationState.RUNNING);

            if (cancelMigration) {
                this.cancelMigration();
            }

            // Schedules exist only when a scheduled time was set.
            if (migrationData.getScheduledDateTime() != null) {
                this.removeSchedules(migrationData.getDstArrayUID());
            }

            this.removeKeyValuePairs(migrationData.getDstArrayUID(),
                                     "Migration_" + migrationData.getUID(),
                                     "fed", "0", 0);
            dataStore.remove(migrationData);
            if (fedCluster != null) {
                TPDConnector conn = this.getConnector(migrationData.getDstArrayUID());

                conn.setFederation(new TPDSetFederationOp(fedCluster.getName(), null));
            }

            // Collects the names of every volume in every VV set. The removal is skipped when
            // there are none.
            List<String> volumeNames =
                        migrationData.getMigrationVVSets()
                                    .stream()
                                    .flatMap(vvSet -> vvSet.getMigrationVolumes()
                                                                   .stream()
                                                                   .map(vol -> vol.getName()))
                                    .collect(Collectors.toList());

            if (!TPDCollectionUtil.nullOrEmpty(volumeNames)) {
                federationManagerUtil.removeMigrateVolumes(volumeNames, migrationData.getSrcArrayUID());
            }
        }
        catch (TPDException e) {
            // On any failure the migration stays SUSPENDED. The localized prefix is followed by
            // the cause text.
            migrationData.updateState(TPDMigrationState.SUSPENDED);
            migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.MIGRATION_CANNOT_DELETED_WITHERRORS",
                    migrationData.getName()) + e.getLocalizedMessage());
            logger.error(logMigrationDataInfo() + migrationData.getLastError(), e);
        }
    }

    private void runActivities() throws TPDException {

        boolean running = true;
        try {
            // The running flag never changes here, so the loop ends only by an exception. That is
            // either a stop code from checkStopWorkflow or an activity, or a real failure.
            while (running) {
                checkStopWorkflow();
                TPDMigrationActivity activity = getActivityToRun(migrationData.getCurrentActivity());
                if (activity != null) {
                    migrationData.setCurrentActivity(activity);
                } else {
                    // workflow failed by invalid activity
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                            "Error.MIGRATION_INVALID_ACTIVITY",
                            migrationData.getCurrentActivity().getName()));
                }
                runCurrentActivity();
            }
        }
        catch (TPDException e) {
            // Error IDs from -110 to -100 inclusive are the stop codes and end the workflow
            // quietly. Any other ID, such as 1001 or an activity failure, is rethrown to the
            // caller. For example, -101 (owner changed) is swallowed, while -99 or -111 is
            // rethrown.
            if (e.getErrorID() > STOP_WORKFLOW_FIRST_CODE || e.getErrorID() < STOP_WORKFLOW_LAST_CODE) {
                throw e;
            }
            // else stop workflow by code, throw nothing
        }
    }

    private TPDMigrationActivity getActivity(String activityName) {
        return migrationData.getActivity(activityName);
    }

    private TPDMigrationActivity getActivityToRun(TPDMigrationActivity activity) {
        return migrationData.getActivityToRun(activity);
    }

}
