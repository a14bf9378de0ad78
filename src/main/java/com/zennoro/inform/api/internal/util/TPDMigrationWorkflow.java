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
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.definition.operation.task.TPDSetTaskDef;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDBaseXlatOpID;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederationPeerLink;
import com.zennoro.inform.data.federation.TPDMigrationPriority;
import com.zennoro.inform.data.federation.TPDMigrationRCGroup;
import com.zennoro.inform.data.federation.TPDMigrationRCGroupTarget;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.TPDMigrationType;
import com.zennoro.inform.data.federation.op.TPDCreatePMSched;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.pm.op.TPDPMOperation;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLdIfc;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDRemoveLd;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyComponent;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.op.TPDCreateGroupTarget;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDGroupTarget;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupCpg;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupPolicy;
import com.zennoro.inform.data.rc.op.TPDRemoteCopyMode;
import com.zennoro.inform.data.rc.op.TPDStartRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDStopRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDSyncRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDVolumePair;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.user.op.TPDMoveToDomain;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.immutable.Indexes;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.util.TPDStringUtil;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;
import javax.annotation.Nullable;
import org.apache.commons.lang3.StringUtils;

// The workflow of migration.
/**
 * The workflow to move the migrated volumes, volume sets, host sets from the source system to the
 * destination system as well as their associated host export data. The bulk of the work in this
 * class is migrating the export data which is a complex task since there are a lot of scenarios while
 * trying to match up exports.
 *
 * Workflow helper for moving volumes between two arrays; each step reads and updates the shared
 * migrationData and looks up objects through dataStore on the source or destination array.
 *
 * TPDMigrationWorkflow class which handles migration workflow.
 */
public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {
  
  /**
   * Shared by every instance; warnings are prefixed with logMigrationDataInfo() so they can be
   * traced to one migration.
   */
  private static final Logger                 logger                    = Logger.getLogger(TPDMigrationWorkflow.class);

    /**
     * Federation manager.
     */
    private TPDFederationManagerIfc federationManager = null;

    // Utility object
    private TPDFederationManagerUtil federationManagerUtil = null;

    /**
     * Migration data.
     */
    private TPDMigration migrationData = null;

    /**
     * DataStore.
     */
    private TPDDataStoreInterface dataStore = null;
    private List<TPDBaseObject> dstHostPersonas = new ArrayList<>();
    private TPDMigrationAction action = TPDMigrationAction.UNKNOWN;

    //. Guards virtual volume migration data accessed by multiple threads
    private ReadWriteLock virtualVolumeLock = new ReentrantReadWriteLock();
    private boolean processNotificationUpdates = false;
  
  /*
   * Once we have found the correct host to migrate exports to then we have to create a two-way map so 
   * we can find the hosts on the source from the destination and visa versa. If the hosts are in the 
   * map that means we are looking for the host with the same set of paths. If we do not find one and 
   * the map contains no value then that means there is no match. 
   */
  private Map<String, String>                 srcHostsMap               = new HashMap<String, String>();
  private Map<String, String>                 dstHostsMap               = new HashMap<String, String>();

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

    private void runCurrentActivity() throws TPDException {
        TPDMigrationActivity currentActivity = migrationData.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        beginRunActivity(currentActivity);
        try {
            // The activity's method name is resolved by reflection as a public no-argument method
            // of this class, so renaming or adding parameters to createMigration, startMigration
            // or validateVolumes breaks every stored activity that refers to them; getMethod
            // throws NoSuchMethodException, which lands in the generic catch below and suspends
            // the migration.
            Method migrationMethod = TPDMigrationWorkflow.class.getMethod(currentActivity.getMigrationMethodName());
            migrationMethod.invoke(this);

            currentActivity.setResult(TPDI18N.formatWithBundle("LOCALIZED_API", "Info.MIGRATION_SUCCESSFUL",
                    currentActivity.getMigrationMethodName()));
            currentActivity.updateState(TPDMigrationState.COMPLETED);

        } catch (InvocationTargetException e) {
            // Starts as the wrapper's own message and is replaced by the cause's localized message
            // when one is known; a NullPointerException keeps this value.
            String error = e.getMessage(); // generic error when things go wrong
            if (e.getTargetException() != null) {
                if (e.getTargetException() instanceof NullPointerException) {
                    logger.error(logMigrationDataInfo() + "Null pointer exception", e);
                } else if (e.getTargetException() instanceof TPDException) {
                    TPDException ex = (TPDException) e.getTargetException();
                    logger.error(logMigrationDataInfo(), e);
                    // Error ID -101 returns straight away: the activity keeps its running state,
                    // no result or last error is recorded, and endRunActivity is skipped.
                    if (-101 == ex.getErrorID()) {
                        return;
                    }
                    error = ex.getLocalizedMessage();
                } else if (e.getTargetException() instanceof TPDMultipleException) {
                    TPDMultipleException exs = (TPDMultipleException) e.getTargetException();
                    // A multiple exception is reduced to one exception; when that yields null, the
                    // wrapper's message is kept and nothing is logged here.
                    TPDException ex = TPDFederationManagerUtil.consolidateMultiException(exs);
                    if (ex != null) {
                        error = ex.getLocalizedMessage();
                        logger.error(logMigrationDataInfo(), e);
                    }
                } else {
                    error = e.getTargetException().getLocalizedMessage();
                    logger.error(logMigrationDataInfo(), e);
                }
            }
            currentActivity
                    .setResult(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.MIGRATION_ACTIVITY_FAILED_WITHERRORS")
                            + error);
            logger.error("Peer Motion activity " + currentActivity.getMigrationMethodName() + " failed with error.", e);

            // The error can still be null, for example when the wrapper carries no message, so a
            // generic unknown-error text is stored instead.
            if (error != null) {
                migrationData.setLastError(error);
            } else {
                migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.UNKNOWN"));
                logger.error(logMigrationDataInfo() + "Unknown error", e);
            }

            // The migration's own state decides the outcome: an already failed migration fails the
            // activity, a partially failed one only suspends the activity and leaves the migration
            // state as is, and anything else suspends both.
            if (migrationData.getState() == TPDMigrationState.FAILED) {
                // migration already failed and can't continue
                currentActivity.updateState(TPDMigrationState.FAILED);
            } else if (migrationData.getState() == TPDMigrationState.COMPLETED_WITH_ERROR) {
                // partial failure: keep activity as suspended, migration state unchanged
                currentActivity.updateState(TPDMigrationState.SUSPENDED);
            } else {
                currentActivity.updateState(TPDMigrationState.SUSPENDED);
                migrationData.updateState(TPDMigrationState.SUSPENDED);
            }
        } catch (Exception e) {
            // Failures outside the invoked method, such as a missing method or denied access,
            // always suspend both the activity and the migration.
            String error = (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : TPDI18N.formatWithBundle(
                    "LOCALIZED_API", "Error.UNKNOWN"));
            currentActivity
                    .setResult(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.MIGRATION_ACTIVITY_FAILED_WITHERRORS")
                            + error);
            logger.error("Peer Motion activity " + currentActivity.getMigrationMethodName() + " failed with error.", e);

            currentActivity.updateState(TPDMigrationState.SUSPENDED);
            migrationData.setLastError(error);
            migrationData.updateState(TPDMigrationState.SUSPENDED);
        }

        // Reached after success and after any caught failure, but not after the -101 early return.
        endRunActivity(currentActivity);
    }

    /*
     * Validate the systems and volumes and create the migration.
     */
    public void createMigration() throws TPDException {
        // The source system type is compared with "OIU" before any other check, so it must not be
        // null here.
        if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
            if (getOIUSourceArray() == null) {
                // Error codes 1001 and 1002 tell a disconnected source system apart from a
                // disconnected destination system.
                migrationData.setLastErrorCode(1001);
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.SOURCE_SYSTEM_DISCONNECTED"));
            }
        } else {
            if (getSourceArray() == null) {
                migrationData.setLastErrorCode(1001);
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.SOURCE_SYSTEM_DISCONNECTED"));
            }
        }
        if (getDestinationArray() == null) {
            migrationData.setLastErrorCode(1002);
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_SYSTEM_DISCONNECTED"));
        }

        validateAndGetFederationCluster();

        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {

            String srcArrayUID = migrationData.getSrcArrayUID();
            // Get a connector by system UID
            TPDConnector srcConn = getConnector(srcArrayUID);
            // The cached list is used when present; the connector is asked directly only when no
            // cached list exists.
            List<String> migratedVols = srcConn.getCachedMigratedVolumes();
            if (migratedVols == null) {
                migratedVols = srcConn.getMigratedVolumes();
            }
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDVolume volObj = dataStore.getByName(TPDVolume.class, srcArrayUID, vol.getName());
                    if (volObj == null) {
                        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.SOURCE_VOLUME_NOT_EXIST", vol.getName()));
                    }
                    // Only volumes the source reports as migrated are checked further; a migrated
                    // volume is rejected only when its "Migration" key-value pairs name a
                    // destination, and the message names the other workflow when one is recorded.
                    if (!TPDCollectionUtil.nullOrEmpty(migratedVols) && migratedVols.contains(vol.getName())) {
                        // check if this volume is already being migrated or was migrated
                        Map<String, String> kvs = srcConn.getKeyValuePairs("Migration", volObj.getID());
                        if (kvs != null && kvs.containsKey("destination")) {
                            if (kvs.containsKey("workflow") && kvs.get("workflow") != null) {
                                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                        "Error.MIGRATION_INPROCESS_ORDONE_WORKFLOW", vol.getName(), kvs.get("workflow")));
                            }
                            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "Error.MIGRATION_INPROCESS_ORDONE", vol.getName()));
                        }
                    }
                }
            }

        }

        // Create this migration
        migrationData.create();
        // Creation happens only after every source volume has been checked, so one bad volume
        // leaves nothing created.
        migrationData.updateState(TPDMigrationState.NEW);
    }

    /**
     * OIU sources are left unmarked; only other source types get the migration flag on their
     * volumes.
     */
    public void startMigration() throws TPDException {
        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
            // Mark the source volumes for migration
            setVolumeMigrationFlag();
        }
    }

    /*
     * Validate the migration.
     */
    public void validateVolumes() throws TPDException {
        // Set when any volume is suspended; checking continues over all volumes so each one
        // records its own reason before the single exception below.
        boolean suspendWorkflow = false;
        TPDMigrationPhase currentPhase = TPDMigrationPhase.VALIDATING;
        // Get source array
        TPDStorageArray srcArray = null;
        OIUStorageArray oiuArray = null;
        String srcArrayUID = null;
        String srcArrayName = null;

        boolean isSourceFederatable = false;
        Set<String> migrationDomains = new HashSet<String>();
        Map<String, TPDRemoteCopyGroup> rcGroupsMap = new HashMap<String, TPDRemoteCopyGroup>();
        TPDRemoteCopy rcopy = null;

        if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
            oiuArray = getOIUSourceArray();
            srcArrayUID = oiuArray.getArrayUID();
            srcArrayName = oiuArray.getName();
        } else {
            srcArray = getSourceArray();
            srcArrayUID = srcArray.getUID();
            srcArrayName = srcArray.getName();
            isSourceFederatable = federationManagerUtil.isFederatableArray(srcArray);
            rcopy = federationManagerUtil.getRemoteCopyForSystem(srcArrayUID);
        }

        // Get destination array
        String dstArrayUID = migrationData.getDstArrayUID();
        phaseProcessingInit(currentPhase);
        IList<TPDVlun> srcVluns = null;
        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
            srcVluns = getAllVluns(srcArrayUID);
        }

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {

            setExportInfoForSourceVVSet(srcArrayUID, vvSet, srcVluns);

            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {

                // Skip the volume validation if it's already passed
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                // Volumes that already passed this phase are skipped, which lets validation be
                // rerun after suspended volumes are corrected.
                if (result.getState() == TPDMigrationVolumeState.OK) {
                    continue;
                }

                String volName = vol.getName();
                TPDVolume volObj = null;
                if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
                    volObj = dataStore.getByName(TPDVolume.class, srcArrayUID, volName);
                    if (volObj == null) {
                        // source volume doesn't exist, suspend this volume
                        suspendWorkflow = true;
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                TPDI18N.formatWithBundle("LOCALIZED_API", "Error.SOURCE_VOLUME_NOT_EXIST", volName));
                        vol.setMigrationResult(currentPhase, result);
                        continue;
                    }
                }

                // Export information is set before the destination checks, so it is recorded even
                // for volumes that are later suspended.
                setExportInfoForSourceVolume(srcArrayUID, dstArrayUID, vvSet, vol, srcVluns);

                String dstName = vol.getDestinationName();
                // If destination volume already exists, suspend this volume
                volObj = dataStore.getByName(TPDVolume.class, dstArrayUID, dstName);
                if (volObj != null) {
                    suspendWorkflow = true;
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_VOLUME_EXIST", dstName));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                // If user CPG doesn't exist, suspend this volume
                String userCpg = vol.getUserCpg();
                if (StringUtils.isEmpty(userCpg)) {
                    suspendWorkflow = true;
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_CPG_NOT_SPECIFIED", volName));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }
                TPDBaseObject userCpgObj = dataStore.getByName(TPDCpg.class, dstArrayUID, userCpg);
                // The CPG's domain is copied onto both the volume and its set, so the domain of
                // the set follows the last checked volume in it.
                if (userCpgObj != null) {
                    // Take the domain from the user CPG
                    vol.setDomain(userCpgObj.getDomain());
                    vvSet.setDomain(userCpgObj.getDomain());
                } else {
                    suspendWorkflow = true;
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_CPG_NOT_EXIST", userCpg));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                // If snap CPG doesn't exist, suspend this volume
                String snapCpg = vol.getSnapCpg();
                if (StringUtils.isNotEmpty(snapCpg)) {
                    TPDBaseObject snapCpgObj = dataStore.getByName(TPDCpg.class, dstArrayUID, snapCpg);
                    if (snapCpgObj == null) {
                        suspendWorkflow = true;
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_SNAPCPG_NOT_EXIST", snapCpg));
                        vol.setMigrationResult(currentPhase, result);
                        continue;
                    }
                }

                // Check provisioning type. Only FP, TPVV and TDVV volumes are supported.
                if (vol.getProvisionType() == TPDTpType.FP || vol.getProvisionType() == TPDTpType.TPVV
                        || vol.getProvisionType() == TPDTpType.TDVV) {
                    // supported
                } else {
                    suspendWorkflow = true;
                    setMigrationResult(
                            result,
                            TPDMigrationVolumeState.SUSPENDED,
                            null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.PROVISIONINGTYPE_MIGRATION_NOTSUPPORTED",
                                    vol.getProvisionType().name()));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                // Validate if the destination supports compression
                TPDStorageArray dstArray = getDestinationArray();
                // Compression is checked against the destination array, which is looked up again
                // for each volume.
                if (vol.getNeedCompression() && !dstArray.getSupportsCompression()) {
                    suspendWorkflow = true;
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                            TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "Error.COMPRESSION_MIGRATION_NOTSUPPORTED", dstArray.getName()));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
                    // collect the volume domains of a non-federatable source
                    if (!isSourceFederatable) {
                        String volDomain = vol.getDomain();
                        if (volDomain == null || volDomain.isEmpty()) {
                            // A placeholder marks volumes without a domain so they still take part
                            // in domain set matching; it is turned back into a null domain below.
                            volDomain = "DOMAIN_###_NONE";
                        }
                        migrationDomains.add(volDomain);
                    }

                    // collect volume's rc group
                    String rcGroupName = vol.getRemoteCopyGroup();
                    // Each remote copy group is looked up only once; later volumes of a known
                    // group skip the lookup and keep no phase result here.
                    if (StringUtils.isNotEmpty(rcGroupName) && rcGroupsMap.get(rcGroupName) == null) {
                        // Validate if the source array has rc group configured at all
                        if (rcopy == null) {
                            suspendWorkflow = true;
                            setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                    TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_NOT_CONFIGURED", srcArrayName));
                            vol.setMigrationResult(currentPhase, result);
                            continue;
                        }
                        TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rcopy, rcGroupName);
                        if (rcGroup == null) {
                            suspendWorkflow = true;
                            setMigrationResult(
                                    result,
                                    TPDMigrationVolumeState.SUSPENDED,
                                    null,
                                    TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_GRP_NOT_FOUND", rcGroupName,
                                            srcArrayName));
                            vol.setMigrationResult(currentPhase, result);
                            continue;
                        }
                        rcGroupsMap.put(rcGroupName, rcGroup);
                    }

                    // set up volume phase state to OK since volume does not have rcgroup
                    if (StringUtils.isEmpty(rcGroupName)) {
                        setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
                        vol.setMigrationResult(currentPhase, result);
                    }
                }
            }
        }

        // If there is at least one failed volume validation, throw exception.
        if (suspendWorkflow) {
            String error = null;
            // The last recorded migration error, when present, is preferred over the generic
            // validation message.
            if (StringUtils.isNotEmpty(migrationData.getLastError())) {
                error = migrationData.getLastError();
            } else {
                error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_VALIDATION_FAILED");
            }
            throw new TPDException(error);
        }

        List<TPDMigrationRCGroup> migrationRcGroups = new ArrayList<TPDMigrationRCGroup>();

        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
            for (Map.Entry<String, TPDRemoteCopyGroup> entry : rcGroupsMap.entrySet()) {
                String rcGroupName = entry.getKey();
                TPDRemoteCopyGroup rcGroup = entry.getValue();

                // source rc group is not primary: use the snapshots of the primary/secondary pair
                if (!rcGroup.isPrimaryRole()) {
                    TPDRemoteCopyGroupCombo rcGroupCombo = federationManagerUtil.getRemoteCopyGroupCombo(rcopy,
                            rcGroupName);
                    if (rcGroupCombo == null) {
                        suspendWorkflow = true;
                        setRcVolMigrationResult(
                                rcGroupName,
                                TPDMigrationPhase.VALIDATING,
                                TPDMigrationVolumeState.SUSPENDED,
                                TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_GRP_NOT_FOUND", rcGroupName,
                                        srcArrayName));
                        continue;
                    }

                    String primaryArrayUID = rcGroupCombo.getPrimaryArrayUID();
                    String secondaryArrayUID = rcGroupCombo.getSecondary1ArrayUID();
                    TPDRemoteCopyGroup primaryRcGroup = rcGroupCombo.getPrimary();
                    Map<String, String> sourceTargetVolumesMap = federationManagerUtil.getRcGroupComboVolumeMap(rcGroupCombo);

                    try {
                        List<String> copyNames = getMigrationVolSnapshots(rcGroup.getName());

                        // map target volumes
                        if (copyNames != null && !copyNames.isEmpty()) {
                            // Waits up to 30 minutes (30 * 60 * 1000 = 1,800,000 ms) for the
                            // copies to appear, first on the primary array and then on the
                            // secondary.
                            waitForVolumesAppear(copyNames, primaryArrayUID, 30 * 60 * 1000); // 30min
                            waitForVolumesAppear(copyNames, secondaryArrayUID, 30 * 60 * 1000); // 30min
                        } else {
                            createCoordinatedRcSnapshot(primaryArrayUID, secondaryArrayUID, primaryRcGroup, sourceTargetVolumesMap);

                            setMigrationVolSnapshots(secondaryArrayUID, sourceTargetVolumesMap);
                        }
                    } catch (TPDException ex) {
                        // A snapshot failure suspends every volume of this group and moves on, so
                        // the other groups are still processed.
                        suspendWorkflow = true;
                        String message = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.CREATE_RC_GRP_VC_FAILED",
                                primaryRcGroup.getName(), getSystemName(primaryArrayUID), ex.getLocalizedMessage());
                        setRcVolMigrationResult(rcGroupName, TPDMigrationPhase.VALIDATING, TPDMigrationVolumeState.SUSPENDED, message);
                        continue;
                    }
                }

                // Each group target takes its type from the remote copy target of the same name,
                // ignoring case; when no name matches the type stays null, and when several match
                // the last one wins.
                List<TPDRemoteCopyTarget> rcTargets = rcopy.getTargets();
                // Create migration rc group targets
                List<TPDMigrationRCGroupTarget> migrationRcTargets = new ArrayList<TPDMigrationRCGroupTarget>();
                for (TPDRemoteCopyComponent rcComponent : rcGroup.getTargets()) {
                    TPDXlatType targetType = null;
                    TPDRemoteCopyGroupTarget rcGroupTarget = (TPDRemoteCopyGroupTarget) rcComponent;
                    for (TPDRemoteCopyTarget rcTarget : rcTargets) {
                        if (rcTarget.getName().equalsIgnoreCase(rcGroupTarget.getName())) {
                            targetType = rcTarget.getType();
                        }
                    }
                    TPDMigrationRCGroupTarget target = new TPDMigrationRCGroupTarget(rcGroupTarget, targetType);
                    migrationRcTargets.add(target);
                }

                TPDMigrationRCGroup migrationRcGroup = new TPDMigrationRCGroup(rcGroup);
                migrationRcGroup.setTargets(migrationRcTargets);
                migrationRcGroups.add(migrationRcGroup);

                // Marks all volumes of the group OK only after its targets have been collected.
                setRcVolMigrationResult(rcGroupName, TPDMigrationPhase.VALIDATING, TPDMigrationVolumeState.OK, "");
            }

            // If any rc group volume was suspended, throw exception.
            if (suspendWorkflow) {
                String error = null;
                if (StringUtils.isNotEmpty(migrationData.getLastError())) {
                    error = migrationData.getLastError();
                } else {
                    error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_VALIDATION_FAILED");
                }
                throw new TPDException(error);
            }

            // Update wf with migration rc groups info.
            if (migrationRcGroups != null && !migrationRcGroups.isEmpty()) {
                migrationData.setMigrationRCGroups(migrationRcGroups);
            }

            // The volume domains of a non-federatable source must match one domain set
            if (!isSourceFederatable) {
                // All collected volume domains must fall in one domain set; otherwise the
                // migration cannot go on.
                String domainSet = matchDomainSet(srcArrayUID, migrationDomains);
                if (domainSet == null) {
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_NOTIN_DOMAINSET"));
                }

                if (domainSet.equals("DOMAIN_###_NONE")) {
                    // volumes have no domain, set to no domain
                    migrationData.setDomain(null);
                } else {
                    migrationData.setDomain(domainSet);
                }
            }
        }
    }

    /*
     * Set the migration result of every volume in the given remote copy group.
     */
    private void setRcVolMigrationResult(String rcGroupName, TPDMigrationPhase currentPhase, TPDMigrationVolumeState state, String message) {
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                // Called only with names of groups that were found, but every volume is compared,
                // and a volume with no remote copy group must still return a non-null name here.
                if (vol.getRemoteCopyGroup().equalsIgnoreCase(rcGroupName)) {
                    setMigrationResult(result, state, null, message);
                    vol.setMigrationResult(currentPhase, result);

                }
            }
        }
    }
	
    private void createCoordinatedRcSnapshot(String srcSystemUID, String tgtSystemUID, TPDRemoteCopyGroup rcGroup, Map<String, String> volumePairs) throws TPDException {
    	// With no volume pairs there is nothing to snapshot, so no copy is requested.
    	if (volumePairs == null || volumePairs.isEmpty()) {
    		return;
    	}

    	List<String> copyNames = new ArrayList<String>();
    	for (Map.Entry<String, String> entry : volumePairs.entrySet()) {
	        copyNames.add(entry.getKey() + ".pm");
	    }
    	
    	// Returning when the snapshots already exist keeps a rerun of the phase from issuing a
    	// second coordinated copy on the same group.
    	if (coordinatedRcSnapshotExist(srcSystemUID, tgtSystemUID, copyNames)) {
    		return;
    	}
    	
    	// create coordinated RC snapshot.
    	TPDCreateVirtualCopy createVc = new TPDCreateVirtualCopy("@vvname@.pm", 0L, 0L, null, false, rcGroup);
    	TPDConnector srcConn = getConnector(srcSystemUID);
    	srcConn.createCopy(createVc);
    	srcConn = null;    	
    	// wait for the snapshots to appear on the source and target side
    	waitForVolumesAppear(copyNames, srcSystemUID, MAX_CACHE_RC_WAIT);
    	waitForVolumesAppear(copyNames, tgtSystemUID, MAX_CACHE_RC_WAIT);
    }

	/**
	 * Maps each remote-copy target volume to its source volume's ".pm" snapshot; for example pair
	 * "vvA" -> "vvA_t" makes migration volume "vvA_t" use snapshot "vvA.pm". The WWN is taken from
	 * the cache of arrayUID and is left unset if that snapshot is not cached there yet.
	 */
	private void setMigrationVolSnapshots(String arrayUID, Map<String, String> rcVolPairs) throws TPDException {
    	Map<String, String> volSnapshotPairs = new HashMap<String, String>();
    	
    	for (Map.Entry<String, String> entry : rcVolPairs.entrySet()) {
    		String rcSrcVolume = entry.getKey();
    		String rcTargetVolume = entry.getValue();
    		volSnapshotPairs.put(rcTargetVolume, rcSrcVolume + ".pm");
    	}
    	
    	for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
    		for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
    			String volCopyName = volSnapshotPairs.get(vol.getName());
    			if (volCopyName != null) {
    				vol.setSnapshotName(volCopyName);
    				TPDVolume cacheVolume = dataStore.getByName(TPDVolume.class, arrayUID, volCopyName);
    				if (cacheVolume != null) {
    					// The WWN is stored in hexadecimal (radix 16); admitVirtualVolumes later
    					// passes it as the WWN to admit.
    					vol.setSnapshotWWN(cacheVolume.getWWN().toString(16));
    				}
    			}
    		}
    	}
    }
    
    /**
     * Returns null if any volume in the group still lacks a snapshot name, so callers can't
     * mistake a partial list for a complete one; it also returns null when no volume belongs to
     * the group.
     */
    private List<String> getMigrationVolSnapshots(String groupName) {
    	List<String> snapshotNames = null;
    	
    	for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
    		for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
    			String rcGroupName = vol.getRemoteCopyGroup();
    			if (rcGroupName != null && rcGroupName.equals(groupName)) {
					String snapshotName = vol.getSnapshotName();
    				if (snapshotName == null) {
    					return null;
    				} else {
    					if (snapshotNames == null) {
    						snapshotNames = new ArrayList<String>();
    					}
    					snapshotNames.add(snapshotName);
    				}
    			}
    		}
    	}
    	
    	return snapshotNames;
    }
	
	public void exportVolume2Destination() throws TPDException {
		TPDMigrationPhase currentPhase = TPDMigrationPhase.EXPORTING_TO_SYSTEM;
		phaseProcessingInit(currentPhase);

		String dstHostName = null;
		String srcArrayName = null;
		boolean suspendWorkflow = false;
		List<String> peerPortWWNs = null;
		String dstSystemWWN = null;
		Map<String, List<String>> destPortMap = null;
		String srcArrayUID = migrationData.getSrcArrayUID();
		
		// OIU sources are presented through the OIU manager using a port map; other sources are
		// exported through a host created or validated on the source array.
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
			// map the source host ports to the destination peer ports
			srcArrayName = getOIUSourceArray().getName();
			dstHostName = migrationData.getDstArrayUID();
			TPDFederationCluster fedCluster = federationManagerUtil.getFederationClusterByUUID(migrationData.getParentUID());
	    	TPDMigrationSystem srcSystem = fedCluster.getMigrationSystem(migrationData.getSrcArrayUID());
	    	TPDFederatedSystem dstSystem = fedCluster.getFederatedSystem(migrationData.getDstArrayUID());
	    	
	    	dstSystemWWN = migrationData.getDstArrayUID();
	    	
			destPortMap = new HashMap<String, List<String>> ();
	    	
	    	OIUStorageArray stArray = getOIUSourceArray();
	    	String peerPort = dstSystem.getPeerPort().getPortWWN();
	    	String peerPairedPort = dstSystem.getPeerPairedPort().getPortWWN();
	    	peerPortWWNs = new ArrayList<String>(Arrays.asList(peerPort, peerPairedPort));
	    	// For a TPAR source the destination host paths are grouped by the path value of each
	    	// peer port, so every destination port sharing that path is mapped, not only the peer
	    	// port itself.
	    	if(stArray!= null && stArray.getArrayType().equals(SourceArrayTypeEnum.TPAR.name()))
	    	{
	    		Map<String, TPDLpid> destHostPathsMap = this.federationManagerUtil.getDestinationHostPaths(srcArrayUID, migrationData.getDstArrayUID(), fedCluster);
	    		List<String> destPeerPorts = destHostPathsMap.entrySet().stream().filter(e -> e.getValue().equals(destHostPathsMap.get(peerPort))).map(e -> e.getKey()).collect(Collectors.toList());
	    		List<String> destPeerPairedPorts = destHostPathsMap.entrySet().stream().filter(e -> e.getValue().equals(destHostPathsMap.get(peerPairedPort))).map(e -> e.getKey()).collect(Collectors.toList());
	    		destPortMap.put(srcSystem.getHostPort().getPortWWN(), destPeerPorts);
	    		destPortMap.put(srcSystem.getHostPairedPort().getPortWWN(), destPeerPairedPorts);
	    	}
	    	else
	    	{
	    		destPortMap.put(srcSystem.getHostPort().getPortWWN(), new ArrayList<String>(Collections.singletonList(peerPort)));
	    		destPortMap.put(srcSystem.getHostPairedPort().getPortWWN(), new ArrayList<String>(Collections.singletonList(peerPairedPort)));
	    	}

		} else {
			srcArrayName = getSourceArray().getName();

			// get federation cluster.
			TPDFederationCluster fedCluster;
			TPDConnector conn;

			try 
			{			
				fedCluster = validateAndGetFederationCluster();
				
				Map<String, TPDLpid> destHostPathsMap = this.federationManagerUtil.getDestinationHostPaths(srcArrayUID, migrationData.getDstArrayUID(), fedCluster);
				
				dstHostName = this.federationManagerUtil.getDestInFormHost(srcArrayUID, migrationData.getDstArrayUID());
							
				conn = getConnector(srcArrayUID);
				List<String> dstArrayUIDs = new ArrayList<String>();
				dstArrayUIDs.add(migrationData.getDstArrayUID());
				
				// A missing destination host is created; an existing one is recreated when its
				// paths no longer match the destination host paths.
				if(dstHostName == null) {
					//create
					dstHostName = this.federationManagerUtil.createDestInformHosts(conn, dstArrayUIDs, fedCluster).get(0);
				}
				else {
					
					
					TPDHost host = this.federationManagerUtil.getHostByName(dstHostName, srcArrayUID);
					
					boolean validatePaths = this.federationManagerUtil.validateHostPaths(srcArrayName, destHostPathsMap, host);
					if(!validatePaths) {
						dstHostName = this.federationManagerUtil.createDestInformHosts(conn, dstArrayUIDs, fedCluster).get(0);
					}
				}
				
				
			} catch (TPDMultipleException exs) 
			{
				// Several failures are folded into one TPDException so the caller sees a single
				// error.
				throw TPDFederationManagerUtil.consolidateMultiException(exs);
			}
			conn = null;
			
			// Called here for its effect only; each export pass fetches the VLUNs again itself.
			getTemplateVluns(srcArrayUID, dstHostName);
		}//end inner else
		
		for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
				if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
					if (exportVolumes2DestinationForOIU(vvSet.getMigrationVolumes(), dstHostName, peerPortWWNs, dstSystemWWN, destPortMap, currentPhase)) {
						suspendWorkflow = true;
					}
				} else {
					exportVolumes2Destination(srcArrayUID, vvSet.getMigrationVolumes(), dstHostName, currentPhase);
				}
		}
		// Non-OIU exports record failures per volume instead of returning a flag, so the suspend
		// decision is derived afterwards from the recorded results.
		if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
			suspendWorkflow = checkExportVolumes2DestinationResult(srcArrayUID, dstHostName, currentPhase);
		}
		
		// make sure all volumes are present in the PM of the target.
		rescanForPM(migrationData.getDstArrayUID());
		
		if (suspendWorkflow) {
			String error = migrationData.getLastError();
			if (StringUtils.isEmpty(error)) {
				// A generic message is used only when no more specific error was recorded during
				// the phase.
				error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUMES_FAILED", 
					getSystemName(srcArrayUID));
			}
			throw new TPDException(error);
		}
		
	}
	
	/**
	 * Volumes that already have a VLUN to the host are marked OK without being exported again, so
	 * the phase can be repeated. A failed create leaves the volume RUNNING with an error message
	 * rather than aborting the rest of the set.
	 */
	private void exportVolumes2Destination(String arrayUID, List<TPDMigrationVolume> migrationVols, String dstHostName,
			TPDMigrationPhase currentPhase) throws TPDException {
		IList<TPDVlun> srcVluns = getTemplateVluns(arrayUID, dstHostName);
		
		for (TPDMigrationVolume vol : migrationVols) {
			checkStopWorkflow();
			TPDMigrationResult result = vol.getMigrationResult(currentPhase);
			String volName = vol.getName();
			// Remote-copy volumes with a snapshot export the snapshot instead of the live volume.
			if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup()) && StringUtils.isNotEmpty(vol.getSnapshotName())) {
				volName = vol.getSnapshotName();
			}
			TPDVlun srcVlun = getVlun(volName, dstHostName, srcVluns);
			if (srcVlun != null) {
				setMigrationResult(result, TPDMigrationVolumeState.OK,
	    				String.format("%s;%d;%s", vol.getName(), srcVlun.getID(), dstHostName), "");
	        	vol.setMigrationResult(currentPhase, result);
	        	continue;
			}
	        
	        try {
	        	TPDCreateVlun createVlun = new TPDCreateVlun(volName, 1, "0+", null, dstHostName, false, true);
	            createVLUN(arrayUID, createVlun);
	        } catch (TPDException ex) {
	        	setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, 
	        		TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", 
	        			volName, dstHostName, getSystemName(arrayUID), ex.getLocalizedMessage()));
	        	vol.setMigrationResult(currentPhase, result);	  
	        }
		}
	}		

	/**
	 * Only volumes not yet OK are sent to the OIU manager, but results are rewritten for every
	 * volume in the set. Volumes named in the returned exception map are SUSPENDED; an
	 * OIUException suspends every volume. Returns true when anything was suspended.
	 */
	private boolean exportVolumes2DestinationForOIU(List<TPDMigrationVolume> migVolumes, String dstHostName, List<String> peerPortWWNs, String dstSystemWWN, Map<String, List<String>> destPortMap, TPDMigrationPhase currentPhase) throws TPDException {
		checkStopWorkflow();
		String arrayUID = migrationData.getSrcArrayUID();
		
		List<String> migVolumeNames = new ArrayList<String>();
		
				
		for (TPDMigrationVolume migVolume : migVolumes)
		{
			if(!migVolume.getMigrationResult(currentPhase).getState().equals(TPDMigrationVolumeState.OK))
			{
				migVolumeNames.add(migVolume.getName());
			}
		}
		
		boolean suspendWorkflow = false;
		TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
		
		Map<String, String> volumeExceptionMap = null;
		
		try 
		{
			volumeExceptionMap = oiuManager.presentVolumesAndPrepareForAdmitToHost(arrayUID, dstHostName, peerPortWWNs, migVolumeNames, dstSystemWWN, destPortMap);
			
			for (TPDMigrationVolume migVolume : migVolumes)
			{
				TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);
				if (volumeExceptionMap != null && volumeExceptionMap.containsKey(migVolume.getName())) {
					setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, volumeExceptionMap.get(migVolume.getName()));
		       	 	migVolume.setMigrationResult(currentPhase, result);
		       	 	suspendWorkflow = true;
				} else {
					setMigrationResult(result, TPDMigrationVolumeState.OK,
			    				String.format("%s;%d;%s", migVolume.getName(), 0, dstHostName), "");
			        migVolume.setMigrationResult(currentPhase, result);
				}
			}
		} catch (OIUException ex) {
			suspendWorkflow = true;
			for (TPDMigrationVolume migVolume : migVolumes)
			{
	        	TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);
	        	setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, 
		        		TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", 
		        			migVolume.getName(), dstHostName, getSystemName(arrayUID), ex.getLocalizedMessage()));
		       	 migVolume.setMigrationResult(currentPhase, result);
			}
		}
		
		return suspendWorkflow;
	}
	
	
	/**
	 * Admit virtual volume as peer volume in destination array.
	 */
	public void admitVirtualVolumes() throws TPDException {
		TPDMigrationPhase currentPhase = TPDMigrationPhase.ADMITTING;
		phaseProcessingInit(currentPhase);

		// Only one of oiuArray and srcArray is set; for OIU, srcArray stays null and the source is
		// identified by its UID on the operation instead.
		OIUStorageArray oiuArray = null;
		TPDStorageArray srcArray = null;
		
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
			oiuArray = getOIUSourceArray();
		} else {
			srcArray = getSourceArray();
		}

		TPDStorageArray dstArray = getDestinationArray();
		String dstArrayUID = dstArray.getUID();
		
		for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
			admitVirtualVolumes(srcArray, dstArray, vvSet.getMigrationVolumes(), currentPhase);
		}
		
		checkAdmitVirtualVolumesResult(dstArrayUID, currentPhase);
	}
	
	/**
	 * A destination volume that already exists as PEER counts as admitted; one of any other type
	 * is SUSPENDED and excluded. All remaining volumes are admitted in one batched operation, and
	 * a failure marks each of them RUNNING with the error.
	 */
	private void admitVirtualVolumes(TPDStorageArray srcArray, TPDStorageArray dstArray, List<TPDMigrationVolume> migrationVols, 
			TPDMigrationPhase currentPhase) throws TPDException {
		String dstArrayUID = dstArray.getUID();
		String systemName = getSystemName(dstArrayUID);
		TPDPMOperation pmOperation = new TPDPMOperation(srcArray, dstArray);
		
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
			pmOperation.setOIUStorageArrayUID(migrationData.getSrcArrayUID());
		}
		
		List<String> volumesToAdmit = new ArrayList<String>();
		HashMap<String,String> wwnsToAdmitMap = new HashMap<String,String>();
		Map<String, String> domainToAdmitMap = new HashMap<String, String>();
		
		for (TPDMigrationVolume vol : migrationVols) {
			checkStopWorkflow();
			TPDMigrationResult result = vol.getMigrationResult(currentPhase);
			String dstVolName = vol.getDestinationName();
			TPDVolume dstVolObj = dataStore.getByName(TPDVolume.class, dstArrayUID, dstVolName);
			if (dstVolObj != null) {
				if (dstVolObj.getTpType() == TPDTpType.PEER) {
					setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
		        	vol.setMigrationResult(currentPhase, result);
		        	continue;
				}
				setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, 
					TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_NOT_PEER_TYPE", dstVolName, systemName));
				continue;
			}
	        volumesToAdmit.add(dstVolName);
	        
	        // Remote-copy volumes are admitted under their snapshot's WWN, matching the snapshot
	        // exported in the previous phase.
	        if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup()) && StringUtils.isNotEmpty(vol.getSnapshotName())) {
	        	wwnsToAdmitMap.put(dstVolName, vol.getSnapshotWWN());
	        } else {
	        	wwnsToAdmitMap.put(dstVolName, vol.getVolumeWWN());
	        }
	        
	        // Volumes without a domain are left out of the domain map.
	        if (vol.getDomain() != null && !vol.getDomain().isEmpty()) {
	        	domainToAdmitMap.put(dstVolName, vol.getDomain());
	        }
		}
		
		if (volumesToAdmit != null && !volumesToAdmit.isEmpty()) {
	        try {
	        	pmOperation.setVolumesToMigrate(volumesToAdmit);
	        	pmOperation.setWwnToAdmitMap(wwnsToAdmitMap);
	        	pmOperation.setDomainToAdmitMap(domainToAdmitMap);
	        	pmOperation.setSingleVVMigration(false);
	        	admitVolume(dstArrayUID, pmOperation);
	        } catch (TPDException ex) {
	        	for (TPDMigrationVolume vol : migrationVols) {
	        		if (volumesToAdmit.contains(vol.getDestinationName())) {    	
			        	TPDMigrationResult result = vol.getMigrationResult(currentPhase);
			        	setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, 
			        		TPDI18N.formatWithBundle("LOCALIZED_API", "Error.ADMIT_VOLUME_FAILED", 
			        			vol.getDestinationName(), systemName, ex.getLocalizedMessage()));
			        	vol.setMigrationResult(currentPhase, result);	        			
	        		}
	        	}
	        }
		}
	}
  
  /**
   * Map key identifying one export attempt by volume (or "set:"-prefixed volume set) and host (or
   * "set:"-prefixed host set) name. Used to collect failed exports so they can be retried later.
   */
  private class ExportKey {
    private String volName;
    private String hostName;
    
    public ExportKey (String volName, String hostName) {
      this.volName = volName;
      this.hostName = hostName;
    }
    
    @Override
    public int hashCode() {
      // Sum of the two field hashes, so equal keys always hash equal; a null volume or host name
      // makes hashCode and equals throw, so both names must be non-null.
      return volName.hashCode() + hostName.hashCode();
    }
    
    @Override
    public boolean equals (Object obj) {
      if (obj instanceof ExportKey) {
        ExportKey key = (ExportKey)obj;
        return key.volName.equals(volName) && key.hostName.equals(hostName);
      }
      return false;
    }
    
    public String getVolName() {
      return this.volName;
    }
    
    public String getHostName() {
      return this.hostName;
    }
  }

    /**
     * Removes source presentations on an OIU array, first of volume sets and then of single
     * volumes, recording a result per set or volume. It returns at once for any other source type,
     * and throws TPDException if the source array cannot be reached or any unpresent fails, so the
     * caller can suspend the migration.
     */
    public void oiuUnexportVirtualVolumes() throws TPDException {
        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
            return;
        }
        final String sourceUID = migrationData.getSrcArrayUID();
        final TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        final TPDMigrationPhase currentPhase = TPDMigrationPhase.OIU_UNEXPORT;
        String error = "";
        phaseProcessingInit(currentPhase);
        // try to connect to OIU source array, if failed, will suspend migration
        final OIUStorageArray oiuArray = getOIUSourceArray();
        if (oiuArray == null) {
            error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.OIU_SOURCE_CONNECTION_FAILED",
                    sourceUID);
            throw new TPDException(error);
        }
        // check if the workflow needs to be stopped
        checkStopWorkflow();
        // build a list of host members with a list of exported volume set names
        final Map<String, Set<String>> hostVolumeSetsMap = new HashMap<>();
        // build a map of volume set member names with their volume set names
        final Map<String, String> volumeSetsMap = new HashMap<>();
        for (final TPDMigrationVVSet migVolumeSet : migrationData.getMigrationVVSets()) {
            // unexport volume set
            if (migVolumeSet.getObjectSetFlag()) {
                final List<String> hostOrSetNames = new ArrayList<>();
                if (!TPDMapUtil.nullOrEmpty(migVolumeSet.getHostExportsLunIdMap())) {
                    hostOrSetNames.addAll(migVolumeSet.getHostExportsLunIdMap().keySet());
                }
                if (!TPDMapUtil.nullOrEmpty(migVolumeSet.getHostSetExportsLunIdMap())) {
                    migVolumeSet.getHostSetExportsLunIdMap().keySet().stream()
                            .forEach(hostSet -> hostOrSetNames.add("set:" + hostSet));
                }
                if (hostOrSetNames.isEmpty()) {
                    continue;
                }
                for (final String hostOrSetName : hostOrSetNames) {
                    // Keys are host names or "set:"-prefixed host-set names; a Set stops a volume
                    // set being unpresented twice from the same host.
                    if (hostVolumeSetsMap.containsKey(hostOrSetName)) {
                        final Set<String> exportedVolSetNames = hostVolumeSetsMap.get(hostOrSetName);
                        exportedVolSetNames.add(migVolumeSet.getName());
                    } else {
                        final Set<String> exportedVolSetNames = new HashSet<>();
                        exportedVolSetNames.add(migVolumeSet.getName());
                        hostVolumeSetsMap.put(hostOrSetName, exportedVolSetNames);
                    }
                }
            }
            for (final TPDMigrationVolume migVolume : migVolumeSet.getMigrationVolumes()) {
                // This list is created once per volume and never cleared between its other sets,
                // so hosts found for an earlier set are also counted for each later set of the
                // same volume.
                final List<String> hostOrSetNames = new ArrayList<>();
                final List<String> volumeSetNames = migVolume.getVVSets();
                if (TPDCollectionUtil.nullOrEmpty(volumeSetNames)) {
                    continue;
                }
                for (final String volumeSetName : volumeSetNames) {
                    if (volumeSetName.equals(migVolumeSet.getName())) {
                        continue;
                    }
                    // The raw Map cast assumes the stored value holds host or host-set names
                    // mapped to LUN ids; keys with another type would fail only when used.
                    Map<String, Long> hostLunIdsMap = (Map) migrationData.getVolumeSetHostExportsMap()
                            .get(volumeSetName);
                    if (!TPDMapUtil.nullOrEmpty(hostLunIdsMap)) {
                        hostOrSetNames.addAll(hostLunIdsMap.keySet());
                    }
                    hostLunIdsMap = (Map) migrationData.getVolumeSetHostSetExportsMap().get(volumeSetName);
                    if (!TPDMapUtil.nullOrEmpty(hostLunIdsMap)) {
                        hostLunIdsMap.keySet().stream().forEach(hostSet -> hostOrSetNames.add("set:" + hostSet));
                    }
                    if (hostOrSetNames.isEmpty()) {
                        continue;
                    }
                    // Links a further set a volume belongs to back to the migration set holding
                    // the volume, so results for that set's unexport land on the migration set. If
                    // two migration sets share it, the last one wins.
                    volumeSetsMap.put(volumeSetName, migVolumeSet.getName());
                    for (final String hostOrSetName : hostOrSetNames) {
                        if (hostVolumeSetsMap.containsKey(hostOrSetName)) {
                            final Set<String> exportedVolSetNames = hostVolumeSetsMap.get(hostOrSetName);
                            exportedVolSetNames.add(volumeSetName);
                        } else {
                            final Set<String> exportedVolSetNames = new HashSet<>();
                            exportedVolSetNames.add(volumeSetName);
                            hostVolumeSetsMap.put(hostOrSetName, exportedVolSetNames);
                        }
                    }
                }
            }

        }
        // unexport volume set from each host
        boolean suspendWorkflow = false;

        for (final Map.Entry<String, Set<String>> hostVolumeSet : hostVolumeSetsMap.entrySet()) {
            final String hostOrSetName = hostVolumeSet.getKey();
            final List<String> exportedVolSetNames = new ArrayList<>(hostVolumeSet.getValue());

            try {
                Map<String, String> volumeSetExceptionMap = null;
                if (hostOrSetName.startsWith("set:")) {
                    // Host-set keys carry a "set:" prefix so they share one map with plain host
                    // names; it is stripped before the call. replace removes every occurrence, not
                    // just the prefix. No per-set error map comes back on this branch, so only a
                    // thrown OIUException marks a failure.
                    oiuManager.unpresentVolumeSetFromHostSet(sourceUID, hostOrSetName.replace("set:", ""),
                            exportedVolSetNames);
                } else {
                    final String dstHostName = getDstHostName(hostOrSetName);
                    // The WWN lookup uses the mapped destination host name against the destination
                    // array, but the unpresent call below passes the original source host name.
                    final IList<TPDHostPath> srcHostPaths = federationManagerUtil.getHostPathsByHostName(dstHostName,
                            migrationData.getDstArrayUID());
                    // Create a list of WWNs from the path list
                    final List<String> hostWWNs = srcHostPaths.stream()
                            .filter((TPDHostPath path) -> (path instanceof TPDFCHostPath))
                            .map(path -> ((TPDFCHostPath) path).getHostWWN().toString(16).toUpperCase())
                            .collect(Collectors.toList());
                    volumeSetExceptionMap = oiuManager.unpresentVolumesFromHost(sourceUID, hostOrSetName, hostWWNs,
                            exportedVolSetNames);
                }
                for (final TPDMigrationVVSet volumeSet : migrationData.getMigrationVVSets()) {
                    for (final String exportedVolSetName : exportedVolSetNames) {
                        final String migVolumeSetName = volumeSetsMap.get(exportedVolSetName);
                        // Only sets recorded in volumeSetsMap get a result, so sets exported
                        // directly under their own name are unpresented but never given an
                        // unexport result here. The break stops after the first matching exported
                        // name, so each migration set gets one result per host.
                        if (StringUtils.isEmpty(migVolumeSetName) || !migVolumeSetName.equals(volumeSet.getName())) {
                            continue;
                        }
                        final TPDMigrationResult result = volumeSet.getUnexportResult();
                        if ((volumeSetExceptionMap != null) && volumeSetExceptionMap.containsKey(exportedVolSetName)) {
                            setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                    volumeSetExceptionMap.get(exportedVolSetName));
                            volumeSet.setUnexportResult(result);
                            suspendWorkflow = true;
                        } else {
                            setMigrationResult(result, TPDMigrationVolumeState.OK, volumeSet.getName(), "");
                            volumeSet.setUnexportResult(result);
                        }
                        break;
                    }
                }
            } catch (final OIUException ex) {
                for (final TPDMigrationVVSet volumeSet : migrationData.getMigrationVVSets()) {
                    for (final String exportedVolSetName : exportedVolSetNames) {
                        final String migVolumeSetName = volumeSetsMap.get(exportedVolSetName);
                        if (StringUtils.isEmpty(migVolumeSetName) || !migVolumeSetName.equals(volumeSet.getName())) {
                            continue;
                        }
                        final TPDMigrationResult result = volumeSet.getUnexportResult();
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, ex.getLocalizedMessage());
                        volumeSet.setUnexportResult(result);
                        break;
                    }
                }
                suspendWorkflow = true;
            }
        }
        // A stop request is checked between the set pass and the volume pass, so set unexports
        // already done are not rolled back.
        checkStopWorkflow();
        // build a list host members with a list of exported volume names
        final Map<String, List<String>> hostVolumeMap = new HashMap<>();
        for (final TPDMigrationVVSet migVolumeSet : migrationData.getMigrationVVSets()) {
            for (final TPDMigrationVolume migVolume : migVolumeSet.getMigrationVolumes()) {
                final List<String> hostOrSetNames = new ArrayList<>();
                if (!TPDMapUtil.nullOrEmpty(migVolume.getHostExportsLunIdMap())) {
                    hostOrSetNames.addAll(migVolume.getHostExportsLunIdMap().keySet());
                }
                if (!TPDMapUtil.nullOrEmpty(migVolume.getHostSetExportsLunIdMap())) {
                    migVolume.getHostSetExportsLunIdMap().keySet().stream()
                            .forEach(hostSet -> hostOrSetNames.add("set:" + hostSet));
                }
                if (hostOrSetNames.isEmpty()) {
                    continue;
                }
                // A List is used here, so a volume exported to a host both directly and through a
                // set shows up once under each key.
                for (final String hostOrSetName : hostOrSetNames) {
                    if (hostVolumeMap.containsKey(hostOrSetName)) {
                        final List<String> exportedvolNames = hostVolumeMap.get(hostOrSetName);
                        exportedvolNames.add(migVolume.getName());
                    } else {
                        final List<String> exportedvolNames = new ArrayList<>();
                        exportedvolNames.add(migVolume.getName());
                        hostVolumeMap.put(hostOrSetName, exportedvolNames);
                    }
                }
            }
        }
        // unexport volumes from each host
        for (final Map.Entry<String, List<String>> hostVolume : hostVolumeMap.entrySet()) {
            final String hostOrSetName = hostVolume.getKey();
            final List<String> volumeNames = hostVolume.getValue();
            try {
                Map<String, String> volumeExceptionMap = null;
                if (hostOrSetName.startsWith("set:")) {
                    oiuManager.unpresentVolumeFromHostSet(sourceUID, hostOrSetName.replace("set:", ""), volumeNames);
                } else {
                    final String dstHostName = getDstHostName(hostOrSetName);
                    final IList<TPDHostPath> srcHostPaths = federationManagerUtil.getHostPathsByHostName(dstHostName,
                            migrationData.getDstArrayUID());
                    // Create a list of WWNs from the path list
                    final List<String> hostWWNs = srcHostPaths.stream()
                            .filter((TPDHostPath path) -> (path instanceof TPDFCHostPath))
                            .map(path -> ((TPDFCHostPath) path).getHostWWN().toString(16).toUpperCase())
                            .collect(Collectors.toList());
                    volumeExceptionMap = oiuManager.unpresentVolumesFromHost(sourceUID, hostOrSetName, hostWWNs,
                            volumeNames);
                }
                for (final TPDMigrationVVSet volumeSet : migrationData.getMigrationVVSets()) {
                    for (final TPDMigrationVolume volume : volumeSet.getMigrationVolumes()) {
                        // A volume gets a result from every host it was unpresented from; a later
                        // OK can overwrite an earlier SUSPENDED for the same volume and phase,
                        // while suspendWorkflow stays true.
                        if (!volumeNames.contains(volume.getName())) {
                            continue;
                        }
                        final TPDMigrationResult result = volume.getMigrationResult(currentPhase);
                        if ((volumeExceptionMap != null) && volumeExceptionMap.containsKey(volume.getName())) {
                            setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                    volumeExceptionMap.get(volume.getName()));
                            volume.setMigrationResult(currentPhase, result);
                            suspendWorkflow = true;
                        } else {
                            setMigrationResult(result, TPDMigrationVolumeState.OK, volume.getName(), "");
                            volume.setMigrationResult(currentPhase, result);
                        }
                    }
                }
            } catch (final OIUException ex) {
                for (final TPDMigrationVVSet volumeSet : migrationData.getMigrationVVSets()) {
                    for (final TPDMigrationVolume volume : volumeSet.getMigrationVolumes()) {
                        if (!volumeNames.contains(volume.getName())) {
                            continue;
                        }
                        final TPDMigrationResult result = volume.getMigrationResult(currentPhase);
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, ex.getLocalizedMessage());
                        volume.setMigrationResult(currentPhase, result);
                    }
                }
                suspendWorkflow = true;
            }
        }
        // All hosts are attempted before failing, so one failed host does not block the rest. The
        // stored last error is preferred; the generic message is built only when none was
        // recorded.
        if (suspendWorkflow) {
            error = migrationData.getLastError();
            if (StringUtils.isEmpty(error)) {
                error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.UNEXPORT_VOLUMESET_VOLUME_FAILED",
                        error);
            }
            throw new TPDException(error);
        }
    }

    /**
     * Adds destination volumes to their VV sets: first to the migration set itself when it is a
     * set or consistency group, then to every other set a volume names. Failures are only recorded
     * per volume; the overall check at the end decides whether to throw.
     */
    public void addVolume2VVSets() throws TPDException {
        boolean suspendWorkflow = false;
        final TPDMigrationPhase currentPhase = TPDMigrationPhase.ADDING_TO_VVSET;
        phaseProcessingInit(currentPhase);
        // map each further VV set named by a volume to its member volumes;
        // these volumes are added to those VV sets below
        final Map<String, List<TPDMigrationVolume>> vvsetMemberVvsMap = new HashMap<>();
        for (final TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            // check if the workflow needs to be stopped
            checkStopWorkflow();
            // A plain grouping of volumes has no set on the destination, so only object sets and
            // consistency groups are created or filled here.
            if (vvSet.getObjectSetFlag() || vvSet.getConsistencyGroup()) {
                addVolumes2VVSet(migrationData.getDstArrayUID(), vvSet.getName(), vvSet.getDomain(),
                        vvSet.getMigrationVolumes(), currentPhase);
            }
            for (final TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                // getVVSets is iterated without a null check, unlike in the unexport pass.
                for (final String vvSetName : vol.getVVSets()) {
                    if (vvSetName.equals(vvSet.getName())) {
                        continue;
                    }

                    if (vvsetMemberVvsMap.containsKey(vvSetName)) {
                        vvsetMemberVvsMap.get(vvSetName).add(vol);
                    } else {
                        final List<TPDMigrationVolume> volList = new ArrayList<>();
                        volList.add(vol);
                        vvsetMemberVvsMap.put(vvSetName, volList);
                    }
                }
            }
        }
        if (!TPDCollectionUtil.nullOrEmpty(vvsetMemberVvsMap.keySet())) {
            for (final String setName : vvsetMemberVvsMap.keySet()) {
                checkStopWorkflow();
                // Each further set takes the domain of its first collected member; members from
                // other domains are still sent in the same call.
                addVolumes2VVSet(migrationData.getDstArrayUID(), setName,
                        vvsetMemberVvsMap.get(setName).get(0).getDomain(), vvsetMemberVvsMap.get(setName),
                        currentPhase);
            }
        }

        checkAddVolume2VVSetsResult(migrationData.getDstArrayUID(), currentPhase);
    }

    /**
     * Creates the set with all members if it is missing on the array, or else adds only members
     * not already in it. Errors leave volumes RUNNING with the message, so the phase carries on.
     */
    private void addVolumes2VVSet(final String arrayUID, final String vvSetName, final String domain,
                                  final List<TPDMigrationVolume> migrationVols, final TPDMigrationPhase currentPhase) {
        final TPDObjectSetType vvSetType = TPDObjectSetType.VOLUME;
        final TPDObjectSet vvSetObj = getObjectSet(arrayUID, vvSetName, vvSetType);
        final List<String> membersToAdd = new ArrayList<>();
        for (final TPDMigrationVolume vol : migrationVols) {
            membersToAdd.add(vol.getDestinationName());
        }
        if (vvSetObj == null) {
            try {
                createObjectSet(arrayUID, vvSetName, vvSetType, domain, membersToAdd);
            } catch (final TPDException ex) {
                for (final TPDMigrationVolume vol : migrationVols) {
                    // for all of volumes in this volume set set error result
                    final TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                    // keep the volume running and only record the error
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, ex.getLocalizedMessage());
                    vol.setMigrationResult(currentPhase, result);
                }
            }
        } else {
            // An existing set in another domain is left as is and its volumes get no result from
            // this step.
            if (!TPDStringUtil.nullOrEmptyEquals(vvSetObj.getDomain(), domain)) {
                return;
            }
            if ((vvSetObj.getMembers() != null) && !vvSetObj.isEmpty()) {
                // Members are compared by destination name, so volumes already in the set are not
                // sent again; if all are present no call is made.
                membersToAdd.removeAll(vvSetObj.getMembers());
            }
            if ((membersToAdd != null) && !membersToAdd.isEmpty()) {
                try {
                    addMembers2Set(arrayUID, vvSetName, vvSetType, membersToAdd, true);
                } catch (final TPDException ex) {
                    for (final TPDMigrationVolume vol : migrationVols) {
                        // Only volumes that were actually part of the failed add get the error.
                        if (membersToAdd.contains(vol.getDestinationName())) {
                            // for all of volumes in this volume set set error
                            // result
                            final TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                            // keep the volume running and only record the error
                            setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, ex.getLocalizedMessage());
                            vol.setMigrationResult(currentPhase, result);
                        }
                    }
                }
            }
        }

    }

    /**
     * Each VV set is exported through the OIU or the regular path by source type; errors from all
     * of them build up in one map keyed by volume and host, which is checked only once at the end.
     */
    public void exportVolume2Hosts() throws TPDException {
        final TPDMigrationPhase currentPhase = TPDMigrationPhase.EXPORTING_TO_HOST;
        phaseProcessingInit(currentPhase);
        final Map<ExportKey, String> exportErrorsMap = new HashMap<>();
        for (final TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
                exportVVSet2HostsForOIU(migrationData.getDstArrayUID(), vvSet, exportErrorsMap);
                exportVolumes2HostsForOIU(migrationData.getDstArrayUID(), vvSet, exportErrorsMap);
            } else {
                exportVVSet2Hosts(migrationData.getDstArrayUID(), vvSet, migrationData.getSrcArrayUID(),
                        exportErrorsMap);
                exportVolumes2Hosts(migrationData.getDstArrayUID(), vvSet, migrationData.getSrcArrayUID(),
                        exportErrorsMap);
            }
        }
        // Runs after all per-set exports, so it sees every error recorded by them.
        exportVolumes2LunTakenHosts(migrationData.getDstArrayUID(), exportErrorsMap);
        checkExportVolume2HostsResult(migrationData.getSrcArrayUID(), migrationData.getDstArrayUID(), exportErrorsMap,
                currentPhase);
    }

    // maps a source host name to its destination host name, if one is known
    private String getDstHostName(final String srcHostName) {
        final Map<String, String> srcDstHostsMap = migrationData.getSrcDstHostsMap();
        // Falls back to the source name when no mapping exists, so hosts with the same name on
        // both arrays need no entry.
        if (srcDstHostsMap.containsKey(srcHostName)) {
            return srcDstHostsMap.get(srcHostName);
        }
        return srcHostName;
    }
  
  /**
   * Online import variant: host names come from the migration data maps and are translated with
   * getDstHostName, not matched by paths. Failures are recorded in expErrorsMap instead of thrown,
   * so one bad export does not stop the rest.
   */
  private void exportVVSet2HostsForOIU (String arrayUID, TPDMigrationVVSet vvSet, Map<ExportKey, String> expErrorsMap) {
    String systemName = getSystemName(arrayUID);
    
    IList<TPDVlun> dstVluns = this.getTemplateVluns(arrayUID);
    
    // Only a volume set migrated as an object set has its own exports to recreate; the loop over
    // member volumes below runs either way.
    if (vvSet.getObjectSetFlag()) {
      vvSet.getExportResult();
    
      String volumeSetName = vvSet.getName();
    
      //
      // Is the volume set exported to host?
      //
    
      for (Map.Entry<String, Long> hostLunIdMap: vvSet.getHostExportsLunIdMap().entrySet()) {
        String srcHostName = hostLunIdMap.getKey();
      
        String dstHostName = getDstHostName(srcHostName);
      
        Long srcLunID = hostLunIdMap.getValue();
      
        // A missing source LUN ID becomes -1, the same value exportVolumes2LunTakenHosts passes
        // when it retries without a fixed LUN.
        if (srcLunID == null) {
          srcLunID = Long.valueOf(-1);
        }
        
        //
        // Is the destination volume set exported to the destination host?
        //
      
        TPDVlun dstVvSetLun = getVlun("set:" + volumeSetName, dstHostName, dstVluns);
      
        // Already exported on the destination, so rerunning the workflow does not export twice.
        if (dstVvSetLun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey("set:" + volumeSetName, dstHostName);
      
        try {
          exportVolume(arrayUID, srcLunID, "set:" + volumeSetName, dstHostName);
        } catch (Exception ex) {
          String errMsg = ex.getMessage();
        
          // An exception with an empty message is dropped silently and is never retried or
          // reported.
          if (StringUtils.isNotEmpty(errMsg)) {
          //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken" )) {
              // The raw message is kept because exportVolumes2LunTakenHosts picks retry candidates
              // by finding "is already taken" in the stored value.
              expErrorsMap.put(exportKey, errMsg);
            } else {
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", vvSet.getName(), dstHostName, systemName, ex.getLocalizedMessage()));
            }
          }          
        }
      }
    
      //
      // Is the volume set exported to a host set?
      //
    
      for (Map.Entry<String, Long> hostLunIdMap: vvSet.getHostSetExportsLunIdMap().entrySet()) {
        // Host set names get the "set:" prefix so they match the host name form of vluns exported
        // to a host set.
        String hostSetName = "set:" + hostLunIdMap.getKey();
      
        Long srcLunID = hostLunIdMap.getValue();
      
        if (srcLunID == null) {
          srcLunID = Long.valueOf(-1);
        }
      
        //
        // Is the destination volume set exported to the host set on the destination system?
        //
      
        TPDVlun dstVvSetLun = getVlun("set:" + volumeSetName, hostSetName, dstVluns);
      
        if (dstVvSetLun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey("set:" + volumeSetName, hostSetName);
      
        try {
          exportVolume(arrayUID, srcLunID, "set:" + volumeSetName, hostSetName);
        } catch (Exception ex) {
          String errMsg = ex.getMessage();
        
          if (StringUtils.isNotEmpty(errMsg)) {
            // 
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", volumeSetName, hostSetName, systemName, ex.getLocalizedMessage()));
            }
          }                
        }
      }
    }
    
    //
    // Export the other volume sets that the volumes in the volume set belong to.
    //    
    
    List<TPDMigrationVolume> vols = vvSet.getMigrationVolumes();
    
    for (TPDMigrationVolume vol: vols) {
      List<String> volumeSetNames = vol.getVVSets();
      
      if (TPDCollectionUtil.nullOrEmpty(volumeSetNames))
        continue;
      
      for (String volumeSetName: volumeSetNames) {
        if (volumeSetName.equals(vvSet.getName()))
          continue;
        
        // Assumes every volume set a member volume belongs to has an entry in both export maps; a
        // missing entry gives null here and the loop throws.
        Map<String, Long> hostLunIdsMap = (Map) migrationData.getVolumeSetHostExportsMap().get(volumeSetName);
        
        for (Map.Entry<String, Long> hostLunIdMap: hostLunIdsMap.entrySet()) {
          String srcHostName = hostLunIdMap.getKey();
        
          String dstHostName = getDstHostName(srcHostName);
        
          Long srcLunId = hostLunIdMap.getValue();
        
          if (srcLunId == null) {
            srcLunId = Long.valueOf(-1);
          }
        
          TPDVlun dstVvSetLun = getVlun("set:" + volumeSetName, dstHostName, dstVluns);
        
          if (dstVvSetLun != null) {
            continue;
          }
          
          ExportKey exportKey = new ExportKey("set:" + volumeSetName, dstHostName);
        
          // Only TPDException is caught in this loop, unlike the object set loops above, so other
          // exceptions end the whole method.
          try {
            exportVolume(arrayUID, srcLunId, "set:" + volumeSetName, dstHostName);
          } catch (TPDException ex) {
            String errMsg = ex.getMessage();

            if (StringUtils.isNotEmpty(errMsg)) {
              //
              // Check if the export failed because of LUN taken on the system
              //

              if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
                expErrorsMap.put(exportKey, errMsg);
              } else {
                expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", volumeSetName, dstHostName, systemName, ex.getLocalizedMessage()));
              }
            }                
          }
        }            
        
        Map<String, Long> hostSetLunIdsMap = (Map) migrationData.getVolumeSetHostSetExportsMap().get(volumeSetName);
        
        for (Map.Entry<String, Long> hostSetLunIdMap: hostSetLunIdsMap.entrySet()) {
          String hostSetName = "set:" + hostSetLunIdMap.getKey();
        
          Long srcLunId = hostSetLunIdMap.getValue();
        
          if (srcLunId == null) {
            srcLunId = Long.valueOf(-1);
          }
        
          TPDVlun dstVvSetLun = getVlun("set:" + volumeSetName, hostSetName, dstVluns);
        
          if (dstVvSetLun != null) {
            continue;
          }
          
          ExportKey exportKey = new ExportKey("set:" + volumeSetName, hostSetName);
        
          try {
            exportVolume(arrayUID, srcLunId, "set:" + volumeSetName, hostSetName);
          } catch (TPDException ex) {
            String errMsg = ex.getMessage();

            if (StringUtils.isNotEmpty(errMsg)) {
              //
              // Check if the export failed because of LUN taken on the system
              //

              if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
                expErrorsMap.put(exportKey, errMsg);
              } else {
                expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", volumeSetName, hostSetName, systemName, ex.getLocalizedMessage()));
              }
            }                
          }
        }            
      }
    }
    
  }
  
  /**
   * Exports each member volume under its destination name with the source LUN ID, first to hosts,
   * then to host sets. Existing destination exports are skipped.
   */
  private void exportVolumes2HostsForOIU (String arrayUID, TPDMigrationVVSet vvSet, Map<ExportKey, String> expErrorsMap) throws TPDException {   
    String systemName = getSystemName(arrayUID);
    
    //
    // Are the individual volumes exported to host?
    //    
        
    IList<TPDVlun> dstVluns = this.getTemplateVluns(arrayUID);
    
    List<TPDMigrationVolume> vols = vvSet.getMigrationVolumes();
    
    for (TPDMigrationVolume vol: vols) {
      for (Map.Entry<String, Long> hostLunIdMap: vol.getHostExportsLunIdMap().entrySet()) {
        String srcVolName = vol.getName();
        
        String dstVolName = vol.getDestinationName();
        
        String srcHostName = hostLunIdMap.getKey();
        
        String dstHostName = getDstHostName(srcHostName);
        
        Long srcLunID = hostLunIdMap.getValue();
        
        if (srcLunID == null) {
          srcLunID = Long.valueOf(-1);
        }
        
        TPDVlun dstVlun = getVlun(dstVolName, dstHostName, dstVluns);
        
        if (dstVlun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey(dstVolName, dstHostName);
        
        try {
          exportVolume(arrayUID, srcLunID, dstVolName, dstHostName);
        } catch (TPDException ex) {
          String errMsg = ex.getMessage();
          
          if (StringUtils.isNotEmpty(errMsg)) {
            //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {            
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", dstVolName, dstHostName, systemName, ex.getLocalizedMessage()));
            }
          }                
        }
      }
      
      //
      // Are individual volumes exported to host set?
      //
      
      for (Map.Entry<String, Long> hostLunIdMap: vol.getHostSetExportsLunIdMap().entrySet()) {
        String srcVolName = vol.getName();
        
        String dstVolName = vol.getDestinationName();
        
        String hostSetName = "set:" + hostLunIdMap.getKey();
        
        Long srcLunID = hostLunIdMap.getValue();
        
        if (srcLunID == null) {
          srcLunID = Long.valueOf(-1);
        }
        
        TPDVlun dstVlun = getVlun(dstVolName, hostSetName, dstVluns);
        
        if (dstVlun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey(dstVolName, hostSetName);
        
        try {
          exportVolume(arrayUID, srcLunID, dstVolName, hostSetName);
        } catch (TPDException ex) {
          String errMsg = ex.getMessage();
          
          if (StringUtils.isNotEmpty(errMsg)) {
            //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", dstVolName, hostSetName, systemName, ex.getLocalizedMessage()));
            }
          }                
        }
      }
    }
  }

  /**
   * This checks the exports of the source system volume set to source system 
   * hosts, then checks the destination system volume set to see if it is 
   * exported to the matching destination system host.  If it is not then it 
   * is exported.  The export is done with the same LUN ID of the source 
   * export.
   * 
   *  The LUN ID is taken from the recorded export result of the volume set; 
   *  if it is not found there, the export of the volume set to the matching 
   *  host on the source system is used.
   *     
   * @param arrayUID
   * @param vvSet
   * @param srcArrayUID
   * @param expErrorsMap
   * @throws TPDException
   */
  private void exportVVSet2Hosts (String arrayUID, TPDMigrationVVSet vvSet, String srcArrayUID, Map<ExportKey, String> expErrorsMap) throws TPDException {
    //
    // Has the workflow been stopped?
    //
    
    checkStopWorkflow();
    
    //
    // Get the system name
    //
    
    String systemName = getSystemName(arrayUID);
    
    //
    // Get the destination system vluns
    //
    
    IList<TPDVlun> dstVluns = this.getTemplateVluns(arrayUID);
    
    //
    // Get the source system vluns
    //

    IList<TPDVlun> srcVluns = this.getTemplateVluns(srcArrayUID);
    
    //
    // Is the source volume set exported to host?
    //
    
    if (vvSet.getObjectSetFlag()) {
      TPDMigrationResult vvSetResult = vvSet.getExportResult();
    
      Map<ExportKey, Long> srcVvSetExportMap = null;
      
      if (vvSetResult != null) {
        srcVvSetExportMap = getSourceExportMap(vvSetResult.getData());
      }
      
      String vvSetName = "set:" + vvSet.getName();
      
      List<String> hostNames = vvSet.getExportHosts();
      
      for (String hostName: hostNames) {
        // The recorded export result wins; a negative value means no recorded LUN, so the source
        // system vluns are checked next.
        long lunID = getLunID (vvSetName, hostName, srcVvSetExportMap);
        
        if (lunID < 0) {
          // If neither source gives a LUN, lunID stays -1.
          lunID = findSourceLunID(srcArrayUID, vvSetName, hostName, srcVluns, false);
        }
        
        //
        // Skip if the volume set is already exported to the host on the destination system
        //
        
        TPDVlun dstVvSetLun = getVlun(vvSetName, hostName, dstVluns);
        
        if (dstVvSetLun != null) {
          continue;
        }
        
        ExportKey exportKey = new ExportKey(vvSetName, hostName);
        
        try {
          exportVolume(arrayUID, lunID, vvSetName, hostName);
        } catch (Exception ex) {
          String errMsg = ex.getMessage();
          
          if (StringUtils.isNotEmpty(errMsg)) {
            //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", vvSet.getName(), hostName, systemName, ex.getLocalizedMessage()));
            }
          }          
        }
      }
    }
    
    //
    // Export the other volume sets that the volumes in the volume set belong to.
    //    
    
    List<TPDMigrationVolume> vols = vvSet.getMigrationVolumes();
    
    for (TPDMigrationVolume vol: vols) {
      List<String> volSetNames = vol.getVVSets();
      
      // Volumes in a remote copy group that also have a snapshot name are skipped, so their other
      // volume sets are not exported from here.
      if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup()) && StringUtils.isNotEmpty(vol.getSnapshotName())) {
        continue;
      }
      
      if (TPDCollectionUtil.nullOrEmpty(volSetNames)) {
        continue;
      }
      
      for (String volSetName: volSetNames) {
        if (volSetName.equals(vvSet.getName())) {
          continue;
        }
        
        // Unlike the OIU path, host names come from the source system's own vluns and are matched
        // to destination hosts by path set.
        List<TPDVlun> srcVolSetVluns = getVluns("set:" + volSetName, srcVluns);
        
        //
        // Is the volume set exported to any hosts?
        //
        
        if (TPDCollectionUtil.nullOrEmpty(srcVolSetVluns)) {
          continue;
        }
        
        //
        // Is the volume set exported to any destination hosts?
        //
        
        for (TPDVlun srcVolSetVlun: srcVolSetVluns) {
          Long srcLunID = srcVolSetVlun.getID();
          
          String hostName = srcVolSetVlun.getHostName();
          
          //
          // Find the destination host name with the same set of paths
          //
          
          String dstHostName = findHostNameInArray(arrayUID, hostName);
          
          // No destination host with the same paths means nothing to export to; the vlun is
          // skipped and no error is recorded.
          if (StringUtils.isNotEmpty(dstHostName)) {
            TPDVlun dstVvSetLun = getVlun("set:" + volSetName, dstHostName, dstVluns);
            
            if (dstVvSetLun != null) {
              continue;
            }
            
            ExportKey exportKey = new ExportKey("set:" + volSetName, dstHostName);
            
            try {
              exportVolume(arrayUID, srcLunID, "set:" + volSetName, dstHostName);
            } catch (TPDException ex) {
              String errMsg = ex.getMessage();
              
              if (StringUtils.isNotEmpty(errMsg)) {
                //
                // Check if the export failed because of LUN taken on the system
                //

                if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
                  expErrorsMap.put(exportKey, errMsg);
                } else {
                  expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", volSetName, dstHostName, systemName, ex.getLocalizedMessage()));
                }
              }                
            }
          }
        }
      }
    }
  }  

  /**
   * This checks the exports of the source system volume to source system hosts, 
   * then checks the destination system volumes to see if it is exported to 
   * the matching destination system host.  If it is not then it is exported.  
   * The export is done with the same LUN ID of the source export.
   *  
   * @param arrayUID the destination system unique ID 
   * @param vvSet the destination system volume set
   * @param srcArrayUID the source system unique ID
   * @throws TPDException
   */  
  private void exportVolumes2Hosts (String arrayUID, TPDMigrationVVSet vvSet, String srcArrayUID, Map<ExportKey, String> expErrorsMap) throws TPDException {   
    String systemName = getSystemName(arrayUID);
    
    //
    // Get the source system vluns
    //
    
    IList<TPDVlun> srcVluns = this.getTemplateVluns(srcArrayUID);

    //
    // Get the destination system vluns
    //
    
    IList<TPDVlun> dstVluns = this.getTemplateVluns(arrayUID);
    
    //
    // Are the individual volumes exported to host?
    //    
    
    List<TPDMigrationVolume> vols = vvSet.getMigrationVolumes();

    for (TPDMigrationVolume vol: vols) {
      //
      // Has the workflow been stopped?
      //
      
      this.checkStopWorkflow();
      
      // Checked before reading the export result, so volumes with no export hosts cost nothing.
      if (TPDCollectionUtil.nullOrEmpty(vol.getExportHosts())) {
        continue;
      }
      
      Map<ExportKey, Long> srcVolExportMap = null;
      
      //
      // Get the recorded export result of the volume.
      //
      
      TPDMigrationResult result = vol.getMigrationResult(TPDMigrationPhase.EXPORTING_TO_HOST);
      
      if (result != null) {
        srcVolExportMap = getSourceExportMap(result.getData());      
      }
      
      for (String hostName: vol.getExportHosts()) {
        String srcVolName = vol.getName();
        
        String dstVolName = vol.getDestinationName();
        
        TPDVlun dstVlun = getVlun(dstVolName, hostName, dstVluns);
        
        if (dstVlun != null) {
          continue;
        }
        
        // Looked up by the destination volume name, but the fallback below searches source vluns
        // by the source name.
        long srcLunID = getLunID (dstVolName, hostName, srcVolExportMap);
        
        if (srcLunID < 0) {
          srcLunID = findSourceLunID(srcArrayUID, srcVolName, hostName, srcVluns, false);
        }
        
        ExportKey exportKey = new ExportKey(dstVolName, hostName);
        
        try {
          exportVolume(arrayUID, srcLunID, dstVolName, hostName);
        } catch (TPDException ex) {
          String errMsg = ex.getMessage();
          
          if (StringUtils.isNotEmpty(errMsg)) {
            //
            // Check if the export failed because of LUN taken on the system
            //
          
            if (errMsg.contains("LUN") && errMsg.contains("is already taken")) {
              expErrorsMap.put(exportKey, errMsg);
            } else {            
              expErrorsMap.put(exportKey, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_FAILED", dstVolName, hostName, systemName, ex.getLocalizedMessage()));
            }
          }                
        }
      }
    }
  }
  
  /**
   * Second pass, run after the first exports: entries whose error says the LUN is taken are
   * retried with -1. Successes are removed; other failures replace the message with a localized
   * one, so the map ends up holding only errors to report.
   */
  private void exportVolumes2LunTakenHosts (String arrayUID, Map<ExportKey, String> expErrorsMap) throws TPDException {
    if (expErrorsMap.isEmpty()) {
      return;
    }
    
    String systemName = getSystemName(arrayUID);
    
    // The explicit iterator is needed because entries are removed while iterating; removing
    // through the map would throw ConcurrentModificationException.
    for (Iterator<Map.Entry<ExportKey, String>> it = expErrorsMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<ExportKey, String> entry = it.next();
      String expError = entry.getValue();
      
      if (StringUtils.isEmpty(expError) || !expError.contains("is already taken")) {
        continue;
      }
      
      ExportKey exportKey = entry.getKey();
      
      try {
        exportVolume(arrayUID, -1L, exportKey.getVolName(), exportKey.getHostName());
        
        it.remove();
      } catch (Exception ex) {
        // The "set:" prefixes are stripped so the message shows plain names. The volume set key is
        // used even for single volumes.
        entry.setValue(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUME_SET_FAILED", exportKey.getVolName().replace("set:", StringUtils.EMPTY), exportKey.getHostName().replace("set:", StringUtils.EMPTY), systemName, ex.getLocalizedMessage()));
      }
    }
  }
  
  /**
   * Returns the LUN ID of the source export matching the given destination host, or -1 if the
   * source vluns are empty, no source host has the same paths, or no vlun matches. Failures are
   * only logged.
   */
  private long findSourceLunID (String srcArrayUID, String srcVolName, String dstHostName, IList<TPDVlun> srcVluns, boolean templateOnly) {
    long lunID = -1;
    
    if (TPDCollectionUtil.nullOrEmpty(srcVluns)) {
      return lunID;
    }
    
    String srcHostName = findHostNameInArray(srcArrayUID, dstHostName);
    
    if (StringUtils.isEmpty(srcHostName)) {
      logger.warn(logMigrationDataInfo() + "Host that has same paths as destination host " + dstHostName + " is not found on source system");
    } else {      
      TPDVlun srcVlun = null;
      
      if (templateOnly) {
        List<TPDVlun> templateVluns = new ArrayList<TPDVlun>();
      
        for (TPDVlun vlun: srcVluns) {
          // An exact class match excludes TPDVlun subclasses, so only template vluns are searched.
          if (vlun.getClass() == TPDVlun.class) {
            templateVluns.add(vlun);
          }
        }
      
        srcVlun = getVlun (srcVolName, srcHostName, IList.adapt(templateVluns)); 
      } else {
        srcVlun = getVlun (srcVolName, srcHostName, srcVluns);
      }
      
      if (srcVlun != null) {
        lunID = srcVlun.getID();
      } else {
        logger.warn(logMigrationDataInfo() + "Volume/volume set " + srcVolName + " is not exported to host " + srcHostName + " on source system");
      }
    }
    
    return lunID;
  }
  
  /**
   * Finds the host on the other array with the same paths and domain, caching both directions. A
   * cached null means a known miss, so containsKey is checked rather than a non-null value. Host
   * set names are returned unchanged because they are not matched by paths.
   */
  private String findHostNameInArray (String arrayUID, String hostName) {
    if (StringUtils.isEmpty(arrayUID) || StringUtils.isEmpty(hostName)) {
      return null;
    }
    
    if (hostName.startsWith("set:")) {
      return hostName;
    }
    
    boolean findInDestination = true;
    
    String srcArrayUID = this.migrationData.getSrcArrayUID();
    
    // srcArrayUID here holds the array to read paths from: the source when searching the
    // destination, otherwise the destination.
    if (arrayUID.equals(srcArrayUID)) {
      findInDestination = false;
      srcArrayUID = this.migrationData.getDstArrayUID();
    }
    
    if (findInDestination) {
      if (this.srcHostsMap.containsKey(hostName)) {
        return this.srcHostsMap.get(hostName);
      }
    } else {
      if (this.dstHostsMap.containsKey(hostName)) {
        return this.dstHostsMap.get(hostName);
      }
    }
    
    //
    // Get the host's new name if it's in the new system.
    //
    
    IList<TPDHostPath> srcHostPaths = this.federationManagerUtil.getHostPathsByHostName(hostName, srcArrayUID);
    
    if (!TPDCollectionUtil.nullOrEmpty(srcHostPaths)) {
      List<TPDHostPath> dstHostPaths = this.federationManagerUtil.getHostPathsByPaths(srcHostPaths, arrayUID);
      
      if (isHostPathsSame(srcHostPaths, dstHostPaths)) {
        // The first destination path's host is taken as the match; the path sets have already been
        // checked to be identical.
        String foundHostName = dstHostPaths.get(0).getHostName();
        
        if (findInDestination) {
          this.srcHostsMap.put(hostName, foundHostName);
          this.dstHostsMap.put(foundHostName, hostName);
        } else {
          this.dstHostsMap.put(hostName, foundHostName);
          this.srcHostsMap.put(foundHostName, hostName);
        }
        
        return foundHostName;
      }
    }
    
    // Misses are cached too, so the path lookup is not repeated for the same host.
    if (findInDestination) {
      this.srcHostsMap.put(hostName, null);
    } else {
      this.dstHostsMap.put(hostName, null);
    }
    
    return null;
  }
  
  /**
   * Paths match only if the path sets are identical and the domains are equal, where null and
   * empty count as the same. The first element of each list stands for the whole host.
   */
  private boolean isHostPathsSame(IList<TPDHostPath> srcHostPaths, List<TPDHostPath> dstHostPaths) {
    if (this.federationManagerUtil.isHostPathIdentical(srcHostPaths, dstHostPaths) && srcHostPaths.getFirst() != null) {
      return TPDStringUtil.nullOrEmptyEquals(srcHostPaths.getFirst().getDomain(), dstHostPaths.get(0).getDomain());
    } else {
      return false;
    }
  }
  
  private boolean isHostPathsSame(IList<TPDHostPath> srcHostPaths, IList<TPDHostPath> dstHostPaths) {
    if (this.federationManagerUtil.isHostPathIdentical(srcHostPaths, dstHostPaths) && srcHostPaths.getFirst() != null && dstHostPaths.getFirst() != null) {
      return TPDStringUtil.nullOrEmptyEquals(srcHostPaths.getFirst().getDomain(), dstHostPaths.getFirst().getDomain());
    } else {
      return false;
    }
  }
  
  /**
   * Relies on isHostPathIdentical rejecting empty lists; otherwise get(0) throws.
   */
  private boolean isHostPathsSame(List<TPDHostPath> srcHostPaths, List<TPDHostPath> dstHostPaths) {
    if (this.federationManagerUtil.isHostPathIdentical(srcHostPaths, dstHostPaths)) {
      return TPDStringUtil.nullOrEmptyEquals(srcHostPaths.get(0).getDomain(), dstHostPaths.get(0).getDomain());
    } else {
      return false;
    }
  }

    /**
     * Moves the migration to the state that follows pre-migration, depending on the migration type.
     */
    public void completePreMigration() throws TPDException {

        TPDMigrationType type = migrationData.getMigrationType();
        // The offline type goes straight to RUNNING with no rescan. Online types depend on whether
        // the rescan succeeded, and every other type needs a shutdown.
        if (type == TPDMigrationType.OFFLINE) {

            migrationData.updateState(TPDMigrationState.RUNNING);

        } else if (type == TPDMigrationType.ONLINE || type == TPDMigrationType.ONLINE_VPORT) {

            if (this.rescanVVs()) {
                // A successful rescan still leaves the migration PAUSED when peer motion is set to
                // pause.
                if (migrationData.getPausePeerMotion()) {
                    migrationData.updateState(TPDMigrationState.PAUSED);
                } else {
                    migrationData.updateState(TPDMigrationState.RUNNING);
                }
            } else {
                migrationData.updateState(TPDMigrationState.RESCAN_NEEDED);
            }
        } else if (type == TPDMigrationType.ONLINE_UNZONE) {

            // If the rescan succeeded only unzoning is left, otherwise both a
            // rescan and unzoning are needed.

            if (this.rescanVVs()) {
                migrationData.updateState(TPDMigrationState.UNZONE_NEEDED);
            } else {
                migrationData.updateState(TPDMigrationState.RESCAN_AND_UNZONE_NEEDED);
            }

        } else {
            // Any other migration type requires a shutdown.
            migrationData.updateState(TPDMigrationState.SHUTDOWN_NEEDED);
        }
    }

    /**
     * Records the current time of the destination system as the import start time of every migration volume.
     */
    public void startDataMovement() throws TPDException {

        // The destination array's own clock is used, so every volume gets the same start time from
        // the system that runs the imports.
        Calendar currentServerTime = getCurrentDate(migrationData.getDstArrayUID());

        // Set all of the volume import start times.
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                vol.setImportStartTime(currentServerTime);
            }
        }

    }

    /**
     * Schedule the imports of the virtual volumes when a scheduled date is set.
     */
    public void scheduleVirtualVolumes() throws TPDException {

        // If a scheduled time has been selected for the migration then execute this
        // phase of the workflow.
        Calendar scheduledDateTime = migrationData.getScheduledDateTime();
        // Without a scheduled date this phase is skipped entirely and notification updates stay in
        // their current setting.
        if (scheduledDateTime != null) {

            phaseProcessingInit(TPDMigrationPhase.SCHEDULING);
            // Turned on so that tracker notifications are handled while the scheduled imports are
            // created and the workflow waits for them to start.
            processNotificationUpdates = true;

            this.scheduleImports();
            this.checkScheduleVolumeResult();

            // Wait for the scheduled import tasks to begin.
            this.waitForScheduledImportTasksToBegin();

        }
    }

    /**
     * Import the virtual volumes from the source system to the target system.
     */
    public void importVirtualVolumes() throws TPDException {

        // Initiate creation of imported virtual volumes by creating all imported virtual volume tasks.
        processNotificationUpdates = true;
        // Notification updates are only handled while the import tasks run. They are turned off
        // before the result check, so late updates cannot change the results it reads.
        this.initiateImportvvTasks();
        this.monitorImportvvTasks();
        processNotificationUpdates = false;
        this.checkImportvvResult();

    }

    /**
     * Perform post migration processing
     */
    public void postMigrationProcess() throws TPDException {

        final TPDMigrationPhase currentPhase = TPDMigrationPhase.POST_PROCESSING;

        phaseProcessingInit(currentPhase);
        final String srcArrayUID = migrationData.getSrcArrayUID();
        final String dstArrayUID = migrationData.getDstArrayUID();
        final boolean srcItemCleanup = migrationData.getSourceItemCleanup();
        boolean reportError = false;
        try {

            // Wait for the successful conversion of the target volumes from peer to base volumes.

            this.waitForPeerVolumes(dstArrayUID, currentPhase);

            // Updated volume capabilities of peer volumes

            this.setVolumeCapabilities(dstArrayUID, currentPhase);

            // Remote copy groups are stopped and recreated before the source exports, VV sets and
            // volumes are cleaned up, which keeps this order in place.
            performPostRcMigration(srcArrayUID, dstArrayUID, currentPhase);

            // OIU source systems need their own cleanup steps.

            if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
                this.cleanupVolumeExportsForOIU(currentPhase, srcItemCleanup);
                this.removeVolumeFromVolumeSetForOIU(currentPhase);
                this.removeConsistencyGroupVolumeSetForOIU(dstArrayUID, currentPhase);
            } else {

                this.cleanupVolumeExports(srcArrayUID, currentPhase, srcItemCleanup);
                this.cleanupVVSets(srcArrayUID, currentPhase, srcItemCleanup);
                this.cleanupRcSnapshots(srcArrayUID, currentPhase);
                this.cleanupVolumes(srcArrayUID, currentPhase, srcItemCleanup);

            }

        } finally {
            // Update the migration status to OK for volume having RUNNING as migration state.
            reportError = checkAndChangeVolumeState(currentPhase);
            if (reportError) {
                // The stored last error is preferred so the caller sees the specific failure
                // rather than the generic post-migration message.
                if (StringUtils.isNotEmpty(migrationData.getLastError())) {
                    throw new TPDException(migrationData.getLastError());
                } else {
                    throw new TPDException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API",
                            "Error.POST_MIGRATION_FAILED"));
                }
            }
        }
    }

    /**
     * Marks each RUNNING result of the phase as OK and returns true if any volume ended in a state
     * other than RUNNING or OK, such as SUSPENDED.
     */
    private boolean checkAndChangeVolumeState(TPDMigrationPhase currentPhase) {
        boolean reportError = false;
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                if (result.getState() == TPDMigrationVolumeState.RUNNING) {
                    result.setState(TPDMigrationVolumeState.OK);
                    vol.setMigrationResult(currentPhase, result);
                } else if (result.getState() != TPDMigrationVolumeState.OK) {
                    reportError = true;
                }
            }

        }

        return reportError;
    }

    /**
     * Wait for the successful conversion of all targetvolumes from peer to base volumes.
     */
    private void waitForPeerVolumes(String arrayUID, TPDMigrationPhase currentPhase) throws TPDException {

        // Cleared to true at the start of every pass; any missing or peer destination volume sets
        // it false and breaks out of the inner loop, so one bad volume is enough to trigger
        // another poll.
        boolean isVolumeReady = true;
        // Forces a volume refresh before the first check so the data store reflects the current
        // peer or base state, not an earlier cached copy.
        TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.VOLUME,
                0);

        // Wait for up to 60 seconds for the peer volumes to be
        // finalized.
        Long timeout = System.currentTimeMillis()
                + MAX_CACHE_WAIT;
        // Wait for volumes to be base volume
        while (System.currentTimeMillis() < timeout) {
            isVolumeReady = true;
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                    TPDVolume destVolObj = dataStore.getByName(TPDVolume.class, arrayUID,
                            vol.getDestinationName());
                    if (destVolObj == null) {
                        isVolumeReady = false;
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                TPDI18N.formatWithBundle(
                                        "LOCALIZED_API",
                                        "Error.DESTINATION_VOLUME_NOT_EXIST",
                                        vol.getName()));
                        // Only the inner loop is left here; the outer loop still goes on to the
                        // next VV set, so a volume in a later set can be marked RUNNING during the
                        // same pass.
                        break;
                    } else if (destVolObj.isPeer()) {
                        isVolumeReady = false;
                        setMigrationResult(
                                result,
                                TPDMigrationVolumeState.SUSPENDED,
                                null,
                                TPDI18N.formatWithBundle(
                                        "LOCALIZED_API",
                                        "Error.VOLUMES_NOT_READY_FOR_POSTMIGRATION"));
                        break;
                    } else {
                        setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                        vol.setMigrationResult(currentPhase, result);
                    }
                }
            }
            if (isVolumeReady) {
                return;
            }
            workflowSleep(1000L);
        }
        logger.error(logMigrationDataInfo() + "Few volumes are still in peer state.");
        throw new TPDException(
                TPDI18N.formatWithBundle(
                        "LOCALIZED_API",
                        "Error.VOLUMES_NOT_READY_FOR_POSTMIGRATION"));

    }

    private void performPostRcMigration(String srcArrayUID, String dstArrayUID, TPDMigrationPhase phase)
            throws TPDException {

        List<TPDMigrationRCGroup> migrationRcGroups = migrationData.getMigrationRCGroups();
        // A null or empty group list means there is no remote copy work, so the phase goes on
        // straight to the export and volume cleanup.
        if (migrationRcGroups == null || migrationRcGroups.isEmpty()) {
            return;
        }

        for (TPDMigrationRCGroup migrationRcGroup : migrationRcGroups) {

            checkStopWorkflow();

            try {

                String rcSrcGroupName = null;
                String rcSourceArrayUID = null;
                String rcTargetArrayUID = null;

                /*
                 * The idea here is to pick up the information from the existing RC group for the setup -> source
                 * system is the array where this new group is to be started -> target system is the other array in the
                 * pairing -> primary group is on the source system if a naturalPrimary is true
                 */
                if (migrationRcGroup.getNaturalPrimary()) {
                    // We want the primary pairing as it was before the migration steps
                    rcSrcGroupName = migrationRcGroup.getName();
                    rcSourceArrayUID = migrationRcGroup.getArrayUID();
                    // Get the targets to get the target for the source group
                    long targetSystemID = migrationRcGroup.getTargets().get(0).getTargetSystemID();
                    rcTargetArrayUID = federationManagerUtil.getArrayUidFromID(targetSystemID);
                } else {
                    // We want the source pairing as it was during the migration steps
                    rcSrcGroupName = migrationRcGroup.getRemoteName();
                    // Get the targets to determine the "source" for the source
                    // side of the pair that will actually have the RC group
                    long srcSystemID = migrationRcGroup.getTargets().get(0).getTargetSystemID();
                    rcSourceArrayUID = federationManagerUtil.getArrayUidFromID(srcSystemID);
                    // The target is the name we are using for the basic migration of the volume
                    rcTargetArrayUID = migrationRcGroup.getArrayUID();
                }
                // Find the rc group information and if a sync should be done.

                String rcSourceArrayName = getSystemName(rcSourceArrayUID);
                // The result is not used; only the lookup for the target array is carried out.
                getSystemName(rcTargetArrayUID);

                TPDRemoteCopy rcopy = federationManagerUtil.getRemoteCopyForSystem(rcSourceArrayUID);
                if (rcopy == null) {
                    throw new TPDException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API",
                            "Error.RC_NOT_CONFIGURED", rcSourceArrayName));
                }

                TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rcopy, rcSrcGroupName);
                if (rcGroup != null) {

                    TPDRemoteCopyGroupTarget rcGroupTarget = (TPDRemoteCopyGroupTarget) rcGroup.getTargets().get(0);
                    String targetArrayUID = federationManagerUtil.getArrayUidFromID(rcGroupTarget
                            .getTargetSystemID());

                    // Compare the source and target as if it where the source
                    // was the primary array
                    if (targetArrayUID.equals(rcTargetArrayUID)) {

                        // A synchronous long-distance group, an asynchronous group or a group that
                        // is not primary is treated as changed since the migration was set up, and
                        // the migration is stopped.
                        if (rcGroup.isSynchronousLongDistance()) {
                            throw new TPDException(TPDI18N.formatWithBundle(
                                    "LOCALIZED_API",
                                    "Error.RC_GRP_SYNCLD_CHANGED", rcSrcGroupName));
                        }

                        if (rcGroup.isAsynchronous()) {
                            throw new TPDException(TPDI18N.formatWithBundle(
                                    "LOCALIZED_API",
                                    "Error.RC_GRP_MODE_CHANGED", rcSrcGroupName));
                        }

                        if (rcGroup.isPrimaryRole() == false) {
                            throw new TPDException(TPDI18N.formatWithBundle(
                                    "LOCALIZED_API",
                                    "Error.RC_GRP_ROLE_CHANGED", rcSrcGroupName));
                        }

                        // Sync a periodic rc group before it is stopped, but only
                        // when it is on its natural primary
                        if (migrationRcGroup.isPeriodic() && migrationRcGroup.getNaturalPrimary()) {

                            Calendar syncStartTime = migrationRcGroup.getSyncStartTime();
                            if (syncStartTime == null) {
                                // no sync has been started yet, so start one
                                syncRemoteCopyGroup(rcSourceArrayUID, rcGroup.getName(), migrationRcGroup, false);
                            } else {
                                // wait for the sync started at syncStartTime to complete
                                waitForSyncRcGroupComplete(rcSourceArrayUID, rcGroup.getName(), syncStartTime);
                            }
                        }
                        stopRemoteCopyGroup(rcSourceArrayUID, rcGroup, true);
                        removeRemoteCopyGroup(rcSourceArrayUID, rcGroup);

                        // Both arrays are polled so the cached object sets can drop the RCP_
                        // volume sets that were removed along with the group.
                        TPDPollExecutorUtil.executePoll(rcSourceArrayUID, TPDEventComponentType.OBJECT_SET,
                                0);
                        TPDPollExecutorUtil.executePoll(targetArrayUID, TPDEventComponentType.OBJECT_SET,
                                0);
                        try {
                            waitForObjectSetRemove(rcSourceArrayUID, "RCP_" + rcGroup.getName(),
                                    TPDObjectSetType.VOLUME);

                        } catch (TPDException ex) {
                            logger.error(logMigrationDataInfo()
                                    + "Timed out waiting for the remote copy volume set RCP_"
                                    + rcGroup.getName() + " to be removed from cache.", ex);
                        }

                        try {
                            waitForObjectSetRemove(targetArrayUID, "RCP_" + rcGroup.getRemoteName(),
                                    TPDObjectSetType.VOLUME);

                        } catch (TPDException ex) {
                            logger.error(logMigrationDataInfo()
                                    + "Timed out waiting for the remote copy volume set RCP_"
                                    + rcGroup.getRemoteName() + " to be removed from cache.", ex);
                        }

                        // Only groups that are not on their natural primary get the fixed
                        // 60-second pause before the group is recreated.
                        if (!migrationRcGroup.getNaturalPrimary()) {
                            // Sleep for 60 seconds when the group is not on its natural primary
                            workflowSleep(60000L);
                        }

                    }
                }
                // Start the new rc but using natural primary
                String newRcSourceArrayUID = null;
                String newRcTargetArrayUID = null;
                // The new group is always built with the migration destination array in place of
                // the migrated side: it becomes the source if the group is on its natural primary,
                // and the target if not.
                if (migrationRcGroup.getNaturalPrimary()) {
                    newRcSourceArrayUID = dstArrayUID;
                    newRcTargetArrayUID = rcTargetArrayUID;

                } else {
                    newRcSourceArrayUID = rcSourceArrayUID;
                    newRcTargetArrayUID = dstArrayUID;
                }
                createStartRemoteCopyGroup(newRcSourceArrayUID, newRcTargetArrayUID, migrationRcGroup);

            } catch (TPDException ex) {
                setRcVolMigrationResult(migrationRcGroup.getName(), phase,
                        TPDMigrationVolumeState.SUSPENDED, ex.getLocalizedMessage());
                throw ex;
            }

        }
    }

    private void createStartRemoteCopyGroup(String rcSourceArrayUID, String rcTargetArrayUID,
            TPDMigrationRCGroup migrationRcGroup) throws TPDException {

        String srcSystemName = getSystemName(rcSourceArrayUID);
        // Get all the info for the RC group from to the source system for the
        // one we are about to create
        String rcGroupName = null;
        if (migrationRcGroup.getNaturalPrimary()) {
            rcGroupName = migrationRcGroup.getName();
        } else {
            rcGroupName = migrationRcGroup.getRemoteName();
        }

        TPDRemoteCopy rcopy = federationManagerUtil.getRemoteCopyForSystem(rcSourceArrayUID);
        if (rcopy == null) {
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.RC_NOT_CONFIGURED", srcSystemName));
        }
        // Now do the actual create or update if needed
        TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rcopy, rcGroupName);
        // With no existing group, any leftover RCP_ volume sets are removed first so the create
        // call does not run into them.
        if (rcGroup == null) {
            removeRemoteCopyVolumeSet(rcSourceArrayUID, rcTargetArrayUID, migrationRcGroup);
            createRCopyGroup(rcSourceArrayUID, rcTargetArrayUID, migrationRcGroup);
        } else {
            // The remote copy group exists, check for the case where some members of
            // the rc group where not migrated
            // in this case we want to remove and recreate the rc group
            List<TPDRemoteCopyGroupVolume> currRcVolumes = rcGroup.getAllTargetsVolumes();
            List<TPDVolumePair> orgRcVolumes = getVolumePairsForNewRCGroup(rcSourceArrayUID,
                    rcTargetArrayUID, migrationRcGroup);
            // Check if the rc volume in existing group has same number as
            // the one need to be created
            if (currRcVolumes == null || currRcVolumes.size() != orgRcVolumes.size()) {
                removeRemoteCopyGroup(rcSourceArrayUID, rcGroup);
                TPDPollExecutorUtil.executePoll(rcSourceArrayUID, TPDEventComponentType.OBJECT_SET,
                        0);
                TPDPollExecutorUtil.executePoll(rcTargetArrayUID, TPDEventComponentType.OBJECT_SET,
                        0);
                try {
                    waitForObjectSetRemove(rcSourceArrayUID, "RCP_" + rcGroup.getName(),
                            TPDObjectSetType.VOLUME);
                } catch (TPDException ex) {

                    logger.warn(logMigrationDataInfo()
                            + "Timed out waiting for the remote copy volume set RCP_" + rcGroup.getName()
                            + " on system " + getSystemName(rcSourceArrayUID) + " to be removed from cache.",
                            ex);

                }

                try {
                    waitForObjectSetRemove(rcTargetArrayUID, "RCP_" + rcGroup.getRemoteName(),
                            TPDObjectSetType.VOLUME);
                } catch (TPDException ex) {
                    logger.warn(logMigrationDataInfo()
                            + "Timed out waiting for the remote copy volume set RCP_"
                            + rcGroup.getRemoteName() + " on system "
                            + getSystemName(rcTargetArrayUID) + " to be removed from cache.", ex);

                }

                if (!migrationRcGroup.getNaturalPrimary()) {
                    // Sleep for 60 seconds when the group is not on its natural primary
                    workflowSleep(60000L);
                }

                createRCopyGroup(rcSourceArrayUID, rcTargetArrayUID, migrationRcGroup);
            }
        }
        // Runs on every path, whether the group was newly created, recreated or reused.
        startRCopyGroup(rcSourceArrayUID, migrationRcGroup);

    }

    /** Remove remote copy volume set on both migration source and target systems */
    private void removeRemoteCopyVolumeSet(String rcSrcArrayUID, String rcTargetArrayUID,
            TPDMigrationRCGroup migrationRcGroup) throws TPDException {

        List<String> rcVolumeSets = new ArrayList<>();
        String srcGroupName = migrationRcGroup.getName();
        String targetGroupName = migrationRcGroup.getRemoteName();

        // Populate all rc volume sets names from rc volume belonging rc group
        for (TPDMigrationVVSet migrationVVSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume migrationVolume : migrationVVSet.getMigrationVolumes()) {
                // Volumes are matched on either the local or the remote group name, ignoring case.
                // A volume with a null group name throws here.
                if (migrationVolume.getRemoteCopyGroup().equalsIgnoreCase(srcGroupName)
                        || migrationVolume.getRemoteCopyGroup().equalsIgnoreCase(targetGroupName)) {
                    for (String vvSet : migrationVolume.getVVSets()) {
                        if (vvSet.startsWith("RCP_")
                                && !rcVolumeSets.contains(vvSet)) {
                            rcVolumeSets.add(vvSet);
                        }
                    }
                }
            }
        }
        // remove rc volume set from srcArray and targetArray
        if (!TPDCollectionUtil.nullOrEmpty(rcVolumeSets)) {
            for (String rcVolumeSet : rcVolumeSets) {
                // The removal is tried on each array only if the set exists there. A failure is
                // wrapped with the set name and system name, which stops the loop.
                if (getObjectSet(rcSrcArrayUID, rcVolumeSet, TPDObjectSetType.VOLUME) != null) {
                    try {
                        removeVvSet(rcSrcArrayUID, rcVolumeSet);
                    } catch (TPDException ex) {
                        throw new TPDException(TPDI18N.formatWithBundle(
                                "LOCALIZED_API",
                                "Error.REMOVE_RC_GRP_VVSET_FAILED", rcVolumeSet,
                                getSystemName(rcSrcArrayUID), ex.getLocalizedMessage()));
                    }

                }
                if (getObjectSet(rcTargetArrayUID, rcVolumeSet, TPDObjectSetType.VOLUME) != null) {
                    try {
                        removeVvSet(rcTargetArrayUID, rcVolumeSet);
                    } catch (TPDException ex) {
                        throw new TPDException(TPDI18N.formatWithBundle(
                                "LOCALIZED_API",
                                "Error.REMOVE_RC_GRP_VVSET_FAILED", rcVolumeSet,
                                getSystemName(rcTargetArrayUID), ex.getLocalizedMessage()));
                    }
                }
            }
        }
    }

    private void createRCopyGroup(String srcArrayUID, String targetArrayUID, TPDMigrationRCGroup migrationRcGroup)
            throws TPDException {

        String srcArrayName = null;
        String targetArrayName = null;

        String primaryGrpName = null;

        try {
            srcArrayName = getSystemName(srcArrayUID);
            targetArrayName = getSystemName(targetArrayUID);

            primaryGrpName = null;
            if (migrationRcGroup.getNaturalPrimary()) {
                primaryGrpName = migrationRcGroup.getName();
            } else {
                primaryGrpName = migrationRcGroup.getRemoteName();
            }

            String rcTargetName = null;
            String rcRemoteTargetName = null;

            TPDMigrationRCGroupTarget groupTarget =
                    migrationRcGroup.getTargets().get(0);

            // The target is looked up on whichever array holds it under the user-selected name,
            // and its name and remote name are swapped when looked up from the target array, so
            // rcTargetName is always the name as seen from the source array.
            if (migrationRcGroup.getNaturalPrimary()) {
                TPDRemoteCopyTarget rcTarget = federationManagerUtil.getRemoteCopyTargetByName(srcArrayUID, migrationData.getDestRcTargetName());
                if (rcTarget != null) {
                    rcTargetName = rcTarget.getName();
                    rcRemoteTargetName = rcTarget.getRemoteName();
                }
            } else {
                TPDRemoteCopyTarget rcTarget = federationManagerUtil.getRemoteCopyTargetByName(targetArrayUID, migrationData.getDestRcTargetName());
                if (rcTarget != null) {
                    rcTargetName = rcTarget.getRemoteName();
                    rcRemoteTargetName = rcTarget.getName();
                }
            }

            logger.info(String.format("%sUser selected target name \"%s\", found target name \"%s\", remote target name \"%s\"",
                logMigrationDataInfo(), migrationData.getDestRcTargetName(), rcTargetName, rcRemoteTargetName));

            // Both names must resolve; the error names the destination array and the user-selected
            // target, whichever side the lookup ran on.
            if (rcTargetName == null || rcRemoteTargetName == null) {
                String destArrayName = getSystemName(migrationData.getDstArrayUID());
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_TARGET_NAME_NOT_FOUND", destArrayName, migrationData.getDestRcTargetName()));
            }

            TPDRemoteCopyMode mode = getRemoteCopyMode(groupTarget);

            TPDRCopyGroupPolicy policy = getRemoteCopyPolicy(groupTarget);

            List<TPDVolumePair> volumePairs =
                    getVolumePairsForNewRCGroup(srcArrayUID, targetArrayUID, migrationRcGroup);

            // Only the first migration target of the group is used; -1 is passed for the two
            // numeric arguments.
            TPDCreateGroupTarget createTarget = new TPDCreateGroupTarget(rcTargetName, -1, volumePairs, policy, mode, -1);
            createTarget.setArrayUID(targetArrayUID);

            List<TPDCreateGroupTarget> createTargets = new ArrayList<TPDCreateGroupTarget>();
            createTargets.add(createTarget);

            TPDCreateRCopyGroup createRCopyGroup = new TPDCreateRCopyGroup();
            createRCopyGroup.setName(primaryGrpName);
            // The group is created without auto start and without initial sync; startRCopyGroup
            // starts it later with snapshot pairs.
            createRCopyGroup.setAutoStart1(false);
            createRCopyGroup.setNoInitialSync1(true);
            createRCopyGroup.setArrayUID(srcArrayUID);
            createRCopyGroup.setDomainName(migrationRcGroup.getDomain());
            createRCopyGroup.setTargets(createTargets);

            TPDRCopyGroupCpg rcGroupCpg = null;

            String destUserCpg = migrationData.getDestRcGrpUserCpgNameMap().get(migrationRcGroup.getName());
            String destCopyCpg = migrationData.getDestRcGrpCopyCpgNameMap().get(migrationRcGroup.getName());

            // CPGs are set only when both the user CPG and the copy CPG are mapped for this group;
            // if either is missing the group is created with a null CPG setting.
            if (destUserCpg != null && destCopyCpg != null) {
                TPDGroupTarget sourceCpg = null;
                TPDGroupTarget targetOneCpg = null;

                // The destination CPGs go with the remote target name when this side is the
                // natural primary, and with the local target name otherwise, so they always land
                // on the destination array.
                if (migrationRcGroup.getNaturalPrimary()) {
                    sourceCpg = new TPDGroupTarget(rcRemoteTargetName, destUserCpg, destCopyCpg);
                    targetOneCpg =
                            new TPDGroupTarget(rcTargetName, migrationRcGroup.getRemoteUserCpgName(),
                                    migrationRcGroup.getRemoteSnapCpgName());
                } else {
                    sourceCpg =
                            new TPDGroupTarget(rcRemoteTargetName, migrationRcGroup.getRemoteUserCpgName(),
                                    migrationRcGroup.getRemoteSnapCpgName());
                    targetOneCpg = new TPDGroupTarget(rcTargetName, destUserCpg, destCopyCpg);
                }

                rcGroupCpg = new TPDRCopyGroupCpg(sourceCpg, targetOneCpg);
            }

            createRCopyGroup.setRcCpg(rcGroupCpg);

            createRemoteCopyGroup(srcArrayUID, createRCopyGroup);
        }catch (TPDException ex) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.CREATE_RC_GRP_FAILED", primaryGrpName, srcArrayName, ex.getLocalizedMessage()));
        }
    }

    /**
     * Returns null for a null target or for a mode that is none of synchronous, periodic or
     * asynchronous. Synchronous keeps auto recover, fail write on error, auto failover and path
     * management; periodic keeps auto recover and the over-period alert; asynchronous keeps only
     * auto recover.
     */
    private TPDRCopyGroupPolicy getRemoteCopyPolicy(TPDMigrationRCGroupTarget groupTarget) {
        TPDRCopyGroupPolicy groupPolicy = null;
        // Check group target for null
        if (groupTarget == null) {
            return groupPolicy;
        }

        if (groupTarget.isSynchronous()) {
            groupPolicy = new TPDRCopyGroupPolicy(null,
                    groupTarget.getPolAutoRecover(),
                    groupTarget.getPolFailWriteOnError(),
                    null, // overPerAlert
                    groupTarget.getPolAutoFailover(),
                    groupTarget.getPolPathManagement());
        } else if (groupTarget.isPeriodic()) {
            groupPolicy = new TPDRCopyGroupPolicy(null,
                    groupTarget.getPolAutoRecover(),
                    null, // failWriteOnError
                    groupTarget.getPolOverPerAlert(),
                    null, // autoFailover
                    null);  // pathManagement
        } else if (groupTarget.isAsynchronous()) {
            groupPolicy = new TPDRCopyGroupPolicy(null,
                    groupTarget.getPolAutoRecover(),
                    null, // failWriteOnError
                    null, // overPerAlert
                    null, // autoFailover
                    null);  // pathManagement
        }
        return groupPolicy;
    }

    /**
     * Asynchronous is checked before periodic and synchronous, so a target reporting several modes
     * gets the first match; a target reporting none is treated as SLD. A null target is not
     * accepted here.
     */
    public TPDRemoteCopyMode getRemoteCopyMode(TPDMigrationRCGroupTarget migrationGroupTarget) {
        TPDRemoteCopyMode mode = null;

        if (migrationGroupTarget.isAsynchronous()) {
            mode = TPDRemoteCopyMode.ASYNC;
        } else if (migrationGroupTarget.isPeriodic()) {
            mode = TPDRemoteCopyMode.PERIODIC;
        } else if (migrationGroupTarget.isSynchronous()) {
            mode = TPDRemoteCopyMode.SYNC;
        } else {
            mode = TPDRemoteCopyMode.SLD;
        }

        return mode;
    }

    private void startRCopyGroup(String sourceArrayUID, TPDMigrationRCGroup migrationRcGroup) throws TPDException {
        String srcSystemName = getSystemName(sourceArrayUID);

        String rcGroupName = null;
        if (migrationRcGroup.getNaturalPrimary()) {
            rcGroupName = migrationRcGroup.getName();
        } else {
            rcGroupName = migrationRcGroup.getRemoteName();
        }

        try {
            // Check if remote copy exists
            TPDRemoteCopy rcopy = federationManagerUtil.getRemoteCopyForSystem(sourceArrayUID);
            if (rcopy == null) {
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_NOT_CONFIGURED", srcSystemName));
            }

            // Check for remote copy group existence
            TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rcopy, rcGroupName);
            // Returns early when the group already exists and is started on all targets, so
            // calling this again does no harm. A missing group does not stop the start request.
            if (rcGroup != null && rcGroup.isStartedOnAllTargets()) {
                return;
            }

            // The volumes map is keyed by natural-primary volume names, so the key is the source
            // volume only when this side is the natural primary.
            Map<String, String> rcVolumePairs =
                    migrationRcGroup.getTargets().get(0).getVolumesMap();
            List<String> volumeSnapshotPair = new ArrayList<String>();
            for (Map.Entry<String, String> entry : rcVolumePairs.entrySet()) {
                String srcVolumeName = null;
                if (migrationRcGroup.getNaturalPrimary()) {
                    srcVolumeName = entry.getKey();
                } else {
                    srcVolumeName = entry.getValue();
                }
                // Each entry has the form "volume:volume.pm", for example "vv1:vv1.pm", pairing a
                // source volume with its ".pm" snapshot.
                volumeSnapshotPair.add(srcVolumeName + ":" + srcVolumeName + ".pm");
            }

            TPDStartRCopyGroup startRCopyGroup = null;

            startRCopyGroup = new TPDStartRCopyGroup(rcGroupName, false, null, volumeSnapshotPair);

            startRemoteCopyGroup(sourceArrayUID, startRCopyGroup);

        } catch (TPDException ex) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.START_RC_GRP_FAILED", rcGroupName, srcSystemName, ex.getLocalizedMessage()));
        }
    }

    private List<TPDVolumePair> getVolumePairsForNewRCGroup(String rcSrcArrayUID, String rcTargetArrayUID,
                                                            TPDMigrationRCGroup migrationRcGroup) throws TPDException {
        List<TPDVolumePair> volumePairs = new ArrayList<TPDVolumePair>();

        Map<String, String> rcVolumesMap =
                migrationRcGroup.getTargets().get(0).getVolumesMap();

        // Keys and values swap by natural primary, the same way as in startRCopyGroup, so
        // localVolume is always read from the source array.
        for (Map.Entry<String, String> rcVolumePair : rcVolumesMap.entrySet()) {
            String localVolumeName = null;
            String remoteVolumeName = null;

            if (migrationRcGroup.getNaturalPrimary()) {
                localVolumeName = rcVolumePair.getKey();
                remoteVolumeName = rcVolumePair.getValue();
            } else {
                localVolumeName = rcVolumePair.getValue();
                remoteVolumeName = rcVolumePair.getKey();
            }

            TPDVolumePair volumePair = null;

            TPDVolume localVolume = dataStore.getByName(TPDVolume.class, rcSrcArrayUID, localVolumeName);
            TPDVolume remoteVolume = dataStore.getByName(TPDVolume.class, rcTargetArrayUID, remoteVolumeName);
            try {
                // Any failure building a pair is rethrown as a TPDException carrying only its
                // message, and ends the whole list.
                volumePair = new TPDVolumePair(localVolume, remoteVolume, false);
                volumePairs.add(volumePair);
            } catch (Exception ex) {
                throw new TPDException(ex.getLocalizedMessage());
            }
        }
        return volumePairs;

    }

    /**
     * One volume whose post-processing result is not OK is enough to mark the whole migration
     * completed with error.
     */
    public void completeMigration() throws TPDException {
        TPDMigrationState workflowState = TPDMigrationState.COMPLETED;
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(TPDMigrationPhase.POST_PROCESSING);
                if (result.getState() != TPDMigrationVolumeState.OK) {
                    workflowState = TPDMigrationState.COMPLETED_WITH_ERROR;
                }
            }
        }

        migrationData.updateState(workflowState);
    }

    public void cancelMigration() throws TPDException {
        boolean suspendWorkflow = false;

        TPDMigrationPhase currentPhase = TPDMigrationPhase.CANCELING;
        phaseProcessingInit(currentPhase);

        String srcArrayUID = migrationData.getSrcArrayUID();
        // OIU sources only have their exports cleaned up; other sources also lose the volume
        // migration flag.
        if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
            cleanupVolumeExportsForOIU(currentPhase, false);
        } else {
            cleanupVolumeExports(srcArrayUID, currentPhase, false);
            removeVolumeMigrationFlag();
        }

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);

                // Only volumes still RUNNING in the canceling phase count as canceled; any other
                // state keeps the migration from being reset and makes this throw.
                if (result.getState() == TPDMigrationVolumeState.RUNNING) {
                    result.setState(TPDMigrationVolumeState.OK);
                    vol.setMigrationResult(currentPhase, result);
                } else {
                    suspendWorkflow = true;
                }
            }
        }

        if (suspendWorkflow) {
            String error =
                    TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILTO_CANCEL_WORKFLOW");
            // The last recorded error, if any, is added to the failure message.
            if (StringUtils.isNotEmpty(migrationData.getLastError())) {
                error += ", " + migrationData.getLastError();
            }
            throw new TPDException(error);
        }

        migrationData.reset();
        migrationData.updateState(TPDMigrationState.CANCELED);
    }

    private TPDStorageArray getSourceArray() {
        return (TPDStorageArray) dataStore.get(migrationData.getSrcArrayUID());
    }

    private OIUStorageArray getOIUSourceArray() {
        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        return oiuManager.getAccessibleOIUSystem(migrationData.getSrcArrayUID());
    }

    private TPDStorageArray getDestinationArray() {
        return (TPDStorageArray) dataStore.get(migrationData.getDstArrayUID());
    }

    private List<Long> getPeerPortNodeIds(TPDFederationCluster fedCluster) {
        // An empty list means no peer nodes to wait for, and waitForSystemOnline then returns the
        // array at once.
        if (fedCluster == null) {
            return Collections.emptyList();
        }

        String srcArrayUID = migrationData.getSrcArrayUID();
        String dstArrayUID = migrationData.getDstArrayUID();

        List<TPDFederationPeerLink> peerLinks = fedCluster.getPeerLinks(srcArrayUID, dstArrayUID);
        if (peerLinks == null || peerLinks.isEmpty()) {
            return Collections.emptyList();
        }

        List<Long> peerPortNodeIds = new ArrayList<Long>(peerLinks.size());
        for (TPDFederationPeerLink peerLink : peerLinks) {
            TPDLpid peerPort = peerLink.getPeerPort();
            if (peerPort != null) {
                peerPortNodeIds.add(Long.valueOf(peerPort.getNode()));
            }
        }

        return peerPortNodeIds;
    }

    /**
     * Polls every 500 ms for up to 15 minutes, 1000 * 60 * 15 = 900000 ms, until every peer-port
     * node is online on the array. Returns null on timeout. The array can also be null when there
     * are no peer nodes.
     */
    private TPDStorageArray waitForSystemOnline(String systemUID, TPDFederationCluster fedCluster) {
        List<Long> peerPortNodeIds = getPeerPortNodeIds(fedCluster);

        Long timeout = System.currentTimeMillis() + (1000 * 60 * 15);
        while (System.currentTimeMillis() < timeout) {
            TPDStorageArray array = (TPDStorageArray) dataStore.get(systemUID);
            // Without peer port nodes there are no nodes to wait for
            if (peerPortNodeIds.isEmpty()) {
                return array;
            }

            if (array != null && array.getNodes() != null) {
                int onlinePeerNodes = 0;
                for (TPDControllerNode node : array.getNodes()) {
                    // A node counts only if its ID is among the peer-port node IDs, so non-peer
                    // nodes never satisfy the wait.
                    if (node.isOnline() && peerPortNodeIds.contains(node.getID())) {
                        onlinePeerNodes++;
                    }
                }

                if (peerPortNodeIds.size() == onlinePeerNodes) {
                    return array;
                }
            }
            workflowSleep(WAIT_SLEEP);
        }

        return null;
    }

    private TPDFederationCluster validateAndGetFederationCluster() throws TPDException {
        TPDFederationCluster fedCluster = null;

        TPDFederatedSystem srcSystem = null;
        TPDFederatedSystem dstSystem = null;

        List<TPDFederationPeerLink> peerLinks = null;

        String srcArrayUID = migrationData.getSrcArrayUID();
        String dstArrayUID = migrationData.getDstArrayUID();

        // Polls every 500 ms for up to 5 minutes, 1000 * 60 * 5 = 300000 ms. The checks after the
        // loop report the first condition still unmet at timeout.
        Long timeout = System.currentTimeMillis() + (1000 * 60 * 5);
        // Wait for the federation, its member systems, the peer links and, for ONLINE_VPORT,
        // the virtual ports to be set up
        while (System.currentTimeMillis() < timeout) {
            fedCluster = federationManagerUtil.getFederationClusterByUUID(migrationData.getParentUID());
            if (fedCluster == null) {
                workflowSleep(WAIT_SLEEP);
                continue;
            }

            // The source may be registered either as a migration system or as a federated system.
            srcSystem = fedCluster.getMigrationSystem(srcArrayUID);
            if (srcSystem == null) {
                srcSystem = fedCluster.getFederatedSystem(srcArrayUID);
            }
            dstSystem = fedCluster.getFederatedSystem(dstArrayUID);
            if (srcSystem == null || dstSystem == null) {
                workflowSleep(WAIT_SLEEP);
                continue;
            }

            peerLinks = fedCluster.getPeerLinks(srcArrayUID, dstArrayUID);
            // At least two peer links are required.
            if (peerLinks.size() < 2) {
                workflowSleep(WAIT_SLEEP);
                continue;
            }

            if (migrationData.getMigrationType() != TPDMigrationType.ONLINE_VPORT) break;

            // Check for virtual port configuration
            boolean vPortSet = true;
            for (TPDFederationPeerLink peerLink : peerLinks) {
                // For ONLINE_VPORT, every peer link must carry exactly 8 virtual ports.
                if (peerLink.getVirtualPorts().size() != 8) {
                    vPortSet = false;
                    break;
                }
            }
            if (vPortSet) break;

            workflowSleep(WAIT_SLEEP);
        }

        if (fedCluster == null) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FEDERATION_NOT_EXIST"));
        } else if (srcSystem == null) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.SOURCE_NOT_FEDERATION_MEMBER"));
        } else if (dstSystem == null) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_NOT_FEDERATION_MEMBER"));
        } else if (peerLinks == null || peerLinks.size() < 2) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.PORT_NOT_SET"));
        } else if (migrationData.getMigrationType() == TPDMigrationType.ONLINE_VPORT) {
            for (TPDFederationPeerLink peerLink : peerLinks) {
                if (peerLink.getVirtualPorts().size() != 8) {
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NO_ENOUGH_VPORTS", peerLink.getPeerPort().toString()));
                }
            }
        }

        return fedCluster;
    }

    private void setMigrationResult(TPDMigrationResult result, TPDMigrationVolumeState state, String data, String error) {
        result.setState(state);
        result.setData(data);
        result.setError(error);
        // The error is also stored as the migration's last error, so a null error clears it.
        migrationData.setLastError(error);
    }

    private void beginRunActivity(TPDMigrationActivity activity) {
        if (activity == null) {
            return;
        }

        logger.info(logMigrationDataInfo() + "Begin activity " + activity.getName());

        activity.updateState(TPDMigrationState.RUNNING);
        activity.updateLastStart();
    }

    private void endRunActivity(TPDMigrationActivity activity) {
        if (activity == null) {
            return;
        }

        String activityName = activity.getName();
        // The state is read once before the stop handling, so the logging and volume marking below
        // still see COMPLETED even after the activity has been moved to SUSPENDED.
        TPDMigrationState activityState = activity.getState();

        // When user request stop, check whether the activity just finished or interrupted
        if (activityState == TPDMigrationState.COMPLETED && action == TPDMigrationAction.STOP) {
            activity.setResult(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.MIGRATION_ACTIVITY_STOPPED", activityName));
            activity.updateState(TPDMigrationState.SUSPENDED);

            migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.WORKFLOW_STOPPED", migrationData.getName(), "by user request"));
            migrationData.updateState(TPDMigrationState.SUSPENDED);
        }

        activity.updateLastComplete();

        // States not later than COMPLETED are logged as a success; otherwise the activity result
        // is logged when there is one.
        if (!activityState.laterThan(TPDMigrationState.COMPLETED)) {
            logger.info(logMigrationDataInfo() + "Complete activity " + activity.getName() + " successfully");
        } else if (StringUtils.isEmpty(activity.getResult())) {
            logger.error(logMigrationDataInfo() + "Complete activity " + activity.getName() + " unsuccessfully");
        } else {
            logger.error(logMigrationDataInfo() + activity.getResult());
        }

        // Don't mark volume as suspend when volume processing is not started
        if (activityState == TPDMigrationState.SUSPENDED && "createMigration".equals(activityName)) {
            return;
        }

        TPDMigrationPhase activityPhase = getActivityPhase(activityName);

        if (activityState == TPDMigrationState.SUSPENDED) {
            phaseProcessingError(activityPhase, TPDMigrationVolumeState.SUSPENDED, activity.getResult());
        } else if (activityState == TPDMigrationState.FAILED) {
            phaseProcessingError(activityPhase, TPDMigrationVolumeState.FAILED, activity.getResult());
        }

        // Migration data is saved after every activity unless the early return above is taken.
        saveMigrationData();
    }

    /**
     * Maps a workflow activity name to the phase whose per-volume results it drives; empty or
     * unrecognized names give UNKNOWN, which phaseProcessingError ignores.
     */
    TPDMigrationPhase getActivityPhase(final String activityName) {
        if (StringUtils.isEmpty(activityName)) {
            return TPDMigrationPhase.UNKNOWN;
        }

        TPDMigrationPhase activityPhase = TPDMigrationPhase.UNKNOWN;
        switch (activityName) {
            case "validateVolumes":
                activityPhase = TPDMigrationPhase.VALIDATING;
                break;
            case "exportVolume2Destination":
                activityPhase = TPDMigrationPhase.EXPORTING_TO_SYSTEM;
                break;
            case "admitVirtualVolumes":
                activityPhase = TPDMigrationPhase.ADMITTING;
                break;
            case "addVolume2VVSets":
                activityPhase = TPDMigrationPhase.ADDING_TO_VVSET;
                break;
            case "exportVolume2Hosts":
                activityPhase = TPDMigrationPhase.EXPORTING_TO_HOST;
                break;
            case "oiuUnexportVirtualVolumes":
                activityPhase = TPDMigrationPhase.OIU_UNEXPORT;
                break;
            case "scheduleVirtualVolumes":
                activityPhase = TPDMigrationPhase.SCHEDULING;
                break;
            case "importVirtualVolumes":
                activityPhase = TPDMigrationPhase.IMPORTING;
                break;
            case "postMigrationProcess":
                activityPhase = TPDMigrationPhase.POST_PROCESSING;
                break;
            case "cancelMigration":
                activityPhase = TPDMigrationPhase.CANCELING;
                break;
            default:
                activityPhase = TPDMigrationPhase.UNKNOWN;
                break;
        }
        return activityPhase;
    }

    /**
     * Marks every volume's result for this phase RUNNING before the phase starts, so
     * phaseProcessingError can later find and fail only the entries still running.
     */
    private void phaseProcessingInit(final TPDMigrationPhase phase) {
        for(final TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            // Only the host export phase also tracks a result at VVSet level; that result is
            // assumed to exist here and its data is kept.
            if (phase == TPDMigrationPhase.EXPORTING_TO_HOST) {
                // initialize VVSet's export phase
                TPDMigrationResult vvSetResult = vvSet.getExportResult();
                setMigrationResult(vvSetResult, TPDMigrationVolumeState.RUNNING, vvSetResult.getData(), "");
                vvSet.setExportResult(vvSetResult);
            }

            for(final TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(phase);
                // First time this phase runs for the volume: create a fresh result whose data is
                // the phase name. A rerun keeps the old data and clears the error.
                if ( result == null) {
                    result = new TPDMigrationResult(TPDMigrationVolumeState.RUNNING, phase.name());
                } else {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, result.getData(), "");
                }

                vol.setMigrationResult(phase, result);
            }
        }
    }

    /**
     * Moves every result still RUNNING in this phase to the given end state. Results already
     * finished keep their state and error.
     */
    private void phaseProcessingError(final TPDMigrationPhase phase, final TPDMigrationVolumeState state, final String error) {
        if (phase == TPDMigrationPhase.UNKNOWN) {
            return;
        }

        for(final TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            if (phase == TPDMigrationPhase.EXPORTING_TO_HOST) {
                TPDMigrationResult vvSetResult = vvSet.getExportResult();
                if (vvSetResult != null && vvSetResult.getState() == TPDMigrationVolumeState.RUNNING) {
                    // An error already recorded on the result is kept; the general error only
                    // fills an empty one.
                    String errorMsg = StringUtils.isEmpty(vvSetResult.getError()) ? error : vvSetResult.getError();
                    setMigrationResult(vvSetResult, state, vvSetResult.getData(), errorMsg);
                }
            }

            for(final TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(phase);
                if(result != null && result.getState() == TPDMigrationVolumeState.RUNNING) {
                    String errorMsg = StringUtils.isEmpty(result.getError()) ? error : result.getError();
                    setMigrationResult(result, state, result.getData(), errorMsg);
                }
            }
        }
    }

    /**
     * Tags each source volume with key-value pairs naming the destination array and workflow, and
     * records whether each VVSet exists as a volume set on the source.
     */
    private void setVolumeMigrationFlag() throws TPDException {
        String srcArrayUID = migrationData.getSrcArrayUID();
        String dstArrayUID = migrationData.getDstArrayUID();
        for(TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            if (null != this.getObjectSet(srcArrayUID, vvSet.getName(), TPDObjectSetType.VOLUME)) {
                vvSet.setObjectSetFlag(true);
            } else {
                vvSet.setObjectSetFlag(false);
            }
            for(TPDMigrationVolume vol: vvSet.getMigrationVolumes()) {
                String volName = vol.getName();
                TPDBaseObject volObj = dataStore.getByName(TPDVolume.class, srcArrayUID, volName);
                // A missing source volume stops the whole pass; volumes tagged before it stay
                // tagged. The error is also stored as the migration's last error.
                if ( volObj == null ) {
                    migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                            "Error.VOLUME_NOTEXIST_INSOURCE", volName));
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                            "Error.VOLUME_NOTEXIST_INSOURCE", volName));
                }
                Map<String, String> pmKVs = new HashMap<String, String>();
                pmKVs.put("destination", dstArrayUID);
                pmKVs.put("workflow", migrationData.getName());
                this.setKeyValuePairs(srcArrayUID, "Migration", "vv", volName, volObj.getID(), pmKVs);
            }
        }
    }

    /**
     * Undoes setVolumeMigrationFlag. Volumes no longer on the source are skipped, and a failed
     * removal is only logged, so one failure never stops the rest.
     */
    private void removeVolumeMigrationFlag() {
        String srcArrayUID = migrationData.getSrcArrayUID();
        for(TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for(TPDMigrationVolume vol: vvSet.getMigrationVolumes()) {
                String volName = vol.getName();
                TPDBaseObject volObj = dataStore.getByName(TPDVolume.class, srcArrayUID, volName);
                if ( volObj == null ) {
                    continue;
                }

                try {
                    this.removeKeyValuePairs(srcArrayUID, "Migration", "vv", volName, volObj.getID());
                } catch (TPDException e) {
                    logger.error(this.logMigrationDataInfo() + "Unable to remove key-value pair for virtual volume " + volName, e);
                }
            }
        }
    }

    /**
     * Names starting with "set:" refer to a host set; the prefix is removed and the name trimmed
     * before lookup. Returns null when nothing matches.
     */
    private TPDBaseObject getHostOrHostSet(String systemUID, String name) {
        TPDBaseObject hostObj = null;
        if (name.startsWith("set:")) {
            String hostsetName = name.replace("set:", "").trim();
            hostObj = dataStore.getByName(TPDObjectSet.class, systemUID, hostsetName);
        } else {
            hostObj = dataStore.getByName(TPDHost.class, systemUID, name);
        }
        return hostObj;
    }

    /**
     * Finds the array's allowed priority value whose short description equals the priority's
     * value; null when there is no priority, no allowed list, or no match.
     */
    private TPDOpXlatType getXlatTypePriority(final String arrayUID, TPDMigrationPriority priority) {
        TPDParamXlatList xlatList = (TPDParamXlatList) TPDSetTaskDef.PRIORITY.getAllowedValues(arrayUID);
        if((priority == null) || (xlatList == null)) {
            return null;
        }

        List<TPDOpXlatType> priorities = xlatList.getValues();
        if ((priorities == null) || (priorities.isEmpty())) {
            return null;
        }

        for(TPDOpXlatType pri : priorities) {
            if (priority.getValue().equals(pri.getShortDescription())) {
                return pri;
            }
        }

        return null;
    }

    /**
     * Keeps only the "Device Type And Speed" entry, the one capability containsCapabilities can
     * check; other keys are dropped.
     */
    private Map<String, String> getUserCpgMap(final Map<String, String> capMap) {
        Map<String, String> cpgMap = new HashMap<String, String>();

        final String cpgCapKey = "Device Type And Speed";
        if (capMap.containsKey(cpgCapKey)) {
            cpgMap.put(cpgCapKey, capMap.get(cpgCapKey));
        }

        return cpgMap;
    }

    /**
     * Returns the first destination CPG in the migration's domain that satisfies every capability,
     * or null for an empty map or no CPGs. With several matches, list order decides.
     */
    private TPDBaseObject matchUserCpg(final Map<String, String> capMap) {
        if ( (capMap == null) || capMap.isEmpty() ) {
            return null;
        }

        IList<TPDCpg> cpgs = dataStore.get(TPDCpg.class, migrationData.getDstArrayUID());
        if ((cpgs == null) || (cpgs.isEmpty())) {
            return null;
        }

        for (TPDBaseObject cpgObj : cpgs) {
            TPDCpg cpg = (TPDCpg)cpgObj;
            if (containsCapabilities(cpg, capMap)) {
                return cpg;
            }
        }

        return null;
    }

    /**
     * Moves an unexported host into the domain and waits until the cache shows the move. A null or
     * empty domain clears the host's domain.
     */
    private TPDBaseObject moveHost2Domain(TPDBaseObject host, String domain) throws TPDException {
        String systemUID = host.getArrayUID();
        String hostName = host.getName();

        // Check if the host is already in the target domain.
        if (TPDStringUtil.nullOrEmptyEquals(host.getDomain(), domain)) {
            return host;
        }

        // Exported host cannot be moved.
        IList<TPDVlun> vluns = getTemplateVluns(systemUID, hostName);
        // A host with template VLUNs cannot change domain, so this fails before any change is made
        // on the array.
        if ((vluns != null) && (!vluns.isEmpty())) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.EXPORTED_VOLUMES_FOUND", hostName));
        }

        // An empty target domain is sent as "-unset", which the domain move takes as clearing the
        // domain.
        String moveToDomainName = (domain == null || domain.isEmpty()) ? "-unset" : domain;
        TPDMoveToDomain moveDomain = new TPDMoveToDomain(moveToDomainName, hostName, false, false, true, false, false);
        TPDConnector conn = getConnector(host.getArrayUID());
        conn.domainMove(moveDomain);

        conn = null;

        // The move completes on the array before the cache sees it; each try refreshes the host
        // cache and rereads it, up to 3 times, then fails with a cache error.
        int retryCount = 0;
        final int MAX_RETRY = 3;
        while (retryCount < MAX_RETRY) {
            retryCount++;

            // Execute Refresh Host to update the host domain on SSMC cache.
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.HOST, 0);

            // Check if the host has been moved to taget domain on SSMC cache.
            TPDBaseObject moveHost = getHostOrHostSet(systemUID, hostName);
            // Assumes the host is still found after the move; a null lookup here would throw.
            if (TPDStringUtil.nullOrEmptyEquals(moveHost.getDomain(), domain)) {
                return moveHost;
            }
        }

        String systemName = getSystemName(systemUID);
        logger.error(this.logMigrationDataInfo() + "Host " + hostName + " on system " + systemName + " is not updated in SSMC cache.");
        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                "Error.NOT_UPDATED_IN_CACHE", "Host", hostName, systemName));
    }

    /**
     * True only when the CPG is in the migration's domain and every entry in the map matched. Any
     * key other than "Device Type And Speed" never counts, so such a map always fails.
     */
    private boolean containsCapabilities(TPDCpg cpg, final Map<String, String> capMap) {
        int caps = 0;

        if (!TPDStringUtil.nullOrEmptyEquals(cpg.getDomain(), migrationData.getDomain())) {
            return false;
        }

        for(Map.Entry<String, String> capEntry : capMap.entrySet()) {
            String capName = capEntry.getKey();
            String capValue = capEntry.getValue();

            if (capName.equals("Device Type And Speed")) {
                // Check device type and speed.
                TPDDevType devType = cpg.getDeviceType();
                TPDDevSpeed devSpeed = cpg.getDeviceSpeed();
                // Builds the same form as the capability value, for example type FC at speed 10
                // gives "DEVICE_TYPE_FC_10K".
                final String devCapValue = String.format("DEVICE_TYPE_%s_%dK", devType.name(), devSpeed.getSpeed());
                if (capValue.equals(devCapValue)) {
                    caps++;
                }
            }
        }

        if (caps == capMap.size()) {
            return true;
        }

        return false;
    }

    public TPDObjectSet getObjectSet(final String systemUID, final String setName, TPDObjectSetType type) {
        return dataStore.getObjectSetByName(type, systemUID, setName);
    }

    /**
     * Creates a set of the given type with the listed members. Any failure is rethrown as a
     * localized error naming the set and system, with the cause's message added.
     */
    private void createObjectSet(final String arrayUID, final String setName, TPDObjectSetType setType, final String domain,
            final List<String> memberNames) throws TPDException {
        try {
            final String[] addMembers = memberNames.toArray(new String[memberNames.size()]);
            final TPDOpXlatType setTypeXlat = getOpXlatValue(this.getConnector(arrayUID), "set_type", BigInteger.valueOf(setType.getStateValue()));

            TPDCreateObjectSet createObjSet = new TPDCreateObjectSet(setName, domain, setTypeXlat, null, addMembers);
            createObjectSet(arrayUID, createObjSet);
            return;
        } catch (TPDException ex) {
            String error = TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.CREATE_VOLUMESET_FAILED",
                    setName, getSystemName(arrayUID),
                    ex.getLocalizedMessage());
            throw new TPDException(error);
        }
    }

    /**
     * Adds or, with add false, removes members of an existing set. The set is looked up as a
     * volume set whatever type is passed; null means it was not found, and an empty member list
     * changes nothing.
     */
    private TPDObjectSet addMembers2Set(final String arrayUID, final String setName, TPDObjectSetType type,
            final List<String> memberNames, boolean add) throws TPDException {
        final TPDObjectSet vvSetObj = this.getObjectSet(arrayUID, setName, TPDObjectSetType.VOLUME);
        if( vvSetObj == null ) {
            return null;
        }

        if( (memberNames == null) || (memberNames.isEmpty()) ) {
            return vvSetObj;
        }

        try {
            final String[] addMembers = memberNames.toArray(new String[memberNames.size()]);
            final TPDOpXlatType setType = getOpXlatValue(this.getConnector(arrayUID), "set_type", BigInteger.valueOf(type.getStateValue()));

            TPDSetObjectSet setObjectSet = null;
            if (add) {
                // The member array goes to the add slot here and to the remove slot in the else
                // branch; the other slot stays null.
                setObjectSet = new TPDSetObjectSet(setName, setType, null, null, addMembers, null);
            } else {
                setObjectSet = new TPDSetObjectSet(setName, setType, null, null, null, addMembers);
            }
            modifyObjectSet(arrayUID, setObjectSet);
        } catch (TPDException ex) {
            String memberList = TPDStringUtil.getCSVString(memberNames);
            String error = TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.ADD_VOLUME_TO_VOLUMESET_FAILED",
                    memberList, setName, getSystemName(arrayUID),
                    ex.getLocalizedMessage());
            throw new TPDException(error);
        }

        return vvSetObj;
    }

    /**
     * Single member form of addMembers2Set; a null or empty name becomes an empty list, so the
     * call changes nothing.
     */
    private TPDBaseObject addMember2Set(final String arrayUID, final String setName, TPDObjectSetType type,
            final String memberName, boolean add) throws TPDException {
        List<String> memberNames = new ArrayList<String>();
        if ( (memberName != null) && (!memberName.isEmpty()) ) {
            memberNames.add(memberName);
        }

        return addMembers2Set(arrayUID, setName, type, memberNames, add);
    }

    /**
     * Exports the volume to the host unless that pair is already exported, which is treated as
     * success.
     */
    private void exportVolume(final String systemUID, final long lunID, final String volName, final String hostName) throws TPDException {

        IList<TPDVlun> allLuns = getTemplateVluns(systemUID, hostName);
        TPDVlun dstVlun = getVlun(volName, hostName, allLuns);
        if( dstVlun != null ) {
            // Already exported
            return;
        }

        // A requested LUN ID already in use is an error rather than being replaced by another ID.
        if ( this.isLunIDUsed(systemUID, lunID, volName, hostName) ){
            logger.info("Conflicting LUN: " + volName + " for the host: " + hostName + " with lunID: " + lunID);
            throw new TPDException("LUN " + Long.toString(lunID) + " is already taken");
        }

        // A negative LUN ID means none was recorded, so "0+" is sent and the array picks the next
        // free LUN from 0.
        String lunIDString = (lunID < 0) ? "0+" : Long.toString(lunID);
        TPDCreateVlun createVlun = new TPDCreateVlun(volName, 1, lunIDString, (String)null, hostName, false, true);
        this.createVLUN(systemUID, createVlun);
    }

    private IList<TPDVlun> getTemplateVluns(final String arrayUID) {
        return TPDDataStoreHelper.getTemplateVluns(arrayUID);
    }

    private IList<TPDVlun> getAllVluns(final String arrayUID) {
        return TPDDataStoreHelper.getVluns(arrayUID);
    }

    private IList<TPDVlun> getTemplateVluns(final String arrayUID, final String hostName) {
        return TPDDataStoreHelper.getTemplateVlunsByHost(arrayUID, hostName);
    }

    private TPDVlun getVlun(final String volName, final String hostName, final List<TPDVlun> vluns){
        if ((vluns == null) || (vluns.isEmpty())) {
            return null;
        }

        for(TPDVlun vlun : vluns) {
            if (TPDStringUtil.nonNullEquals(vlun.getVolumeName(), volName) &&
                   TPDStringUtil.nonNullEquals(vlun.getHostName(), hostName)) {
                return vlun;
            }
        }

        return null;
    }

    /**
     * Parses text like "[vol1;5;7;hostA, vol2;0;1;hostB]" into (volume, host) to source LUN ID,
     * for example (vol1, hostA) to 5. Entries with under four fields are skipped. A later
     * duplicate pair overwrites an earlier one, and a non-numeric LUN throws
     * NumberFormatException.
     */
    private Map<ExportKey, Long> getSourceExportMap(String exportInfo) {
        if ((exportInfo == null) || (exportInfo.isEmpty())) {
            return Collections.emptyMap();
        }

        int beginIdx = 0;
        int endIdx = exportInfo.length();
        // Brackets are optional; only a single leading "[" and trailing "]" are stripped.
        if (exportInfo.charAt(0) == '[') {
            beginIdx = 1;
        }
        if (exportInfo.charAt(endIdx - 1) == ']') {
            endIdx--;
        }
        exportInfo = exportInfo.substring(beginIdx, endIdx);

        Map<ExportKey, Long> exportMap = new HashMap<ExportKey, Long>();

        List<String> exportInfoList = new ArrayList<String>(Arrays.asList(exportInfo.split(",")));
        for (String info : exportInfoList) {
            if ((info == null) || (info.isEmpty())) {
                continue;
            }
            String[] exportArray = info.trim().split(";");
            if (exportArray.length < 4) {
                continue; // skip malformed entries
            }
            exportMap.put(new ExportKey(exportArray[0], exportArray[3]), Long.parseLong(exportArray[1]));
        }

        return exportMap;
    }

    /**
     * Builds one entry in the form getSourceExportMap reads, with "set:" removed from both names,
     * for example "vol1;5;7;hostA". A null name gives "" and that entry is skipped on parse.
     */
    private String formExportString(String volName,
                                    long srcLunID,
                                    long dstLunID,
                                    String hostName) {
        if ((volName == null) || (hostName == null)) {
            return "";
        }

        volName = volName.replace("set:", "");
        hostName = hostName.replace("set:", "");

        return String.format("%s;%d;%d;%s", volName, srcLunID, dstLunID, hostName);
    }

    /**
     * Returns the source LUN ID saved for the pair, or -1 when nothing is known, which
     * exportVolume takes as "let the array choose".
     */
    private long getLunID(String volName,
                          String hostName,
                          Map<ExportKey, Long> exportInfoMap) {
        if ((exportInfoMap == null) || (exportInfoMap.isEmpty()) ||
               (volName == null) || (hostName == null)) {
            return -1L;
        }

        // Prefixes are removed so host set names match the prefix-free keys made by
        // formExportString.
        volName = volName.replace("set:", "");
        hostName = hostName.replace("set:", "");

        Long lunID = exportInfoMap.get(new ExportKey(volName, hostName));
        if (lunID == null) {
            return -1L;
        }

        return lunID;
    }

    private TPDVlun getVlun(final String volName, final String hostName, IList<TPDVlun> vluns){
        if ((vluns == null) || (vluns.isEmpty())) {
            return null;
        }

        for(TPDVlun vlun : vluns) {
            if (TPDStringUtil.nonNullEquals(vlun.getVolumeName(), volName) &&
                   TPDStringUtil.nonNullEquals(vlun.getHostName(), hostName)) {
                return vlun;
            }
        }

        return null;
    }

    private TPDVlun getVlun(final String volName, final String hostName, final String systemUID) {
        return getVlun(volName, hostName, getTemplateVluns(systemUID, hostName));
    }

    /**
     * Null only for a missing or empty input; otherwise a list that may be empty. Each VLUN needs
     * a non-null volume name.
     */
    @Nullable
    private List<TPDVlun> getVluns(final String volName, IList<TPDVlun> vluns){
        if ((vluns == null) || (vluns.isEmpty())) {
            return null;
        }

        List<TPDVlun> exportedVluns = new ArrayList<TPDVlun>();
        for(TPDVlun vlun : vluns) {
            if (vlun.getVolumeName().equals(volName)) {
                exportedVluns.add(vlun);
            }
        }

        return exportedVluns;
    }

    /**
     * Distinct host names the volume is exported to, in first-seen order. VLUNs with no host name
     * are skipped.
     */
    private List<String> getExportHosts(final String volName, IList<TPDVlun> vluns) {
        List<String> exportedHosts = new ArrayList<String>();

        if ((vluns == null) || (vluns.isEmpty())) {
            return exportedHosts;
        }

        for(TPDVlun vlun : vluns) {
            if (vlun.getVolumeName().equals(volName)
                   && vlun.getHostName() != null
                   && !exportedHosts.contains(vlun.getHostName())) {
                exportedHosts.add(vlun.getHostName());
            }
        }

        return exportedHosts;
    }

    /**
     * Match requires the same ID, volume and host; both VLUNs must have non-null volume and host
     * names.
     */
    private boolean vlunExists(final TPDVlun vlun, final List<TPDVlun> vluns) {
        if ((vluns == null) || (vluns.isEmpty())) {
            return false;
        }

        for (TPDBaseObject vlunObj : vluns) {
            final TPDVlun existingVlun = (TPDVlun)vlunObj;
            if ((vlun.getID() == existingVlun.getID()) &&
                    (vlun.getVolumeName().equals(existingVlun.getVolumeName())) &&
                    (vlun.getHostName().equals(existingVlun.getHostName()))) {
                return true;
            }
        }

        return false;
    }

	/**
	 * Returns true when any LUN ID this export would take is already used on the same host or
	 * host-set member. A negative lunID never conflicts.
	 */
	private boolean isLunIDUsed(String systemUID, long lunID, String volName, String hostName) {
		if (lunID < 0) {
			return false;
		}

		IList<TPDVlun> vluns = getAllVluns(systemUID);

		if ((vluns == null) || vluns.isEmpty()) {
			return false;
		}

		List<Long> lunIDs = new ArrayList<Long>();
		List<String> hostSetMembers = new ArrayList<String>();
		lunIDs.add(lunID);
		hostSetMembers.add(hostName);
		int totalMembers = 0;

		if (volName.startsWith("set:")) {
			TPDObjectSet vvSetObj = getObjectSet(systemUID, volName.replace("set:", ""), TPDObjectSetType.VOLUME);

			if ((vvSetObj != null) && (vvSetObj.getMembers() != null)) {
				totalMembers += vvSetObj.getMembers().size();
			}
		}

		// The set name itself stays in the list, so a VLUN exported to the host set as a whole
		// also counts as a match.
		if (hostName.startsWith("set:")) {
			TPDObjectSet hostSetObj = getObjectSet(systemUID, hostName.replace("set:", ""), TPDObjectSetType.HOST);

			if ((hostSetObj != null) && (hostSetObj.getMembers() != null)) {
				hostSetMembers.addAll(hostSetObj.getMembers());
			}
		}

		// A set of N volumes is exported at N consecutive LUN IDs starting at lunID; for example
		// lunID 10 with 3 members checks 10, 11 and 12. An empty or unknown set still checks lunID
		// itself.
		for (int i = 0; i < (totalMembers - 1); i++) {
			lunIDs.add(++lunID);
		}

		for (TPDVlun vlun : vluns) {
			if (lunIDs.contains(vlun.getID()) && hostSetMembers.contains(vlun.getHostName())) {
				return true;
			}
		}

		return false;
	}

	private long importVirtualVolume(TPDStorageArray srcArray, TPDStorageArray dstArray, long consistencyGroupId,
			TPDMigrationVolume vol) throws TPDException {
		TPDPMOperation pmOperation = getPeerMotionOperation(srcArray, dstArray, vol, consistencyGroupId, null);

		return importVolume(dstArray.getArrayUID(), pmOperation);
	}

	private void scheduleImportVirtualVolume(TPDStorageArray srcArray, TPDStorageArray dstArray, long consistencyGroupId,
			String vvSetName, TPDMigrationVolume vol, TPDCreatePMSched scOp) throws TPDException {
		TPDPMOperation pmOperation = getPeerMotionOperation(srcArray, dstArray, vol, consistencyGroupId, scOp);

		if (pmOperation.isConsistencyGroup()) {
			pmOperation.setVolumeSetName("set:" + vvSetName);
		}

		scheduleImportVolume(dstArray.getArrayUID(), pmOperation, scOp);
	}

	private TPDPMOperation getPeerMotionOperation(TPDStorageArray srcArray, TPDStorageArray dstArray,
			TPDMigrationVolume vol, long consistencyGroupId, TPDCreatePMSched scOp) {
		TPDPMOperation pmOperation = new TPDPMOperation(srcArray, dstArray);

		// For an OIU source the OIU array UID is passed on the operation.
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
			pmOperation.setOIUStorageArrayUID(migrationData.getSrcArrayUID());
		}

		pmOperation.setVolumeToMigrate(vol.getDestinationName());
		pmOperation.setSingleVVMigration(true);

		if (vol.getProvisionType() == TPDTpType.TPVV) {
			pmOperation.setThinProvisioning(true);
		} else if (vol.getProvisionType() == TPDTpType.TDVV) {
			pmOperation.setTdvvProvisioning(true);
		}

		pmOperation.setCompression(vol.getNeedCompression());

		if ((vol.getDomain() != null) && !vol.getDomain().isEmpty()) {
			pmOperation.setAdmitDomain(vol.getDomain());
		}

		pmOperation.setUserCPGName(vol.getUserCpg());

		vol.getUserCpg();

		if (StringUtils.isNotEmpty(vol.getSnapCpg())) {
			pmOperation.setSnapCPGName(vol.getSnapCpg());
		}

		if (consistencyGroupId >= 0) {
			pmOperation.setConsistencyGroup(true);
			pmOperation.setVvSetId(consistencyGroupId);
		}

		pmOperation.setJobID(getUID());

		// Source cleanup is requested only for a federatable, non-OIU source whose volume has no
		// remote copy group.
		if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
			if (federationManagerUtil.isFederatableArray(srcArray)) {
				if (StringUtils.isEmpty(vol.getRemoteCopyGroup())) {
					pmOperation.setSourceVolumeCleanup(migrationData.getSourceItemCleanup());
				}
			}
		}

		// A volume in a remote copy group without a snapshot name gets the destination name plus
		// ".pm" as its snapshot name.
		if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup())) {
			if (vol.getSnapshotName() == null) {
				pmOperation.setSnapName(vol.getDestinationName() + ".pm");
			}
		}

		pmOperation.setPriority(vol.getPriority().getValue());

		return pmOperation;
	}

	private void scheduleImports() throws TPDException {
		TPDMigrationPhase currentPhase = TPDMigrationPhase.SCHEDULING;
		String dstArrayUID = migrationData.getDstArrayUID();

		TPDStorageArray srcArray = getSourceArray();
		TPDStorageArray dstArray = getDestinationArray();

		// The offset between the array clock and the local clock is measured once. For example, if
		// the array runs 90 seconds ahead, timeDifference is 90 and every "array now" below is
		// local now plus 90 seconds.
		ZonedDateTime arrayTime = ((GregorianCalendar) getCurrentDate(dstArray.getUID())).toZonedDateTime();
		ZonedDateTime ssmcTime = ZonedDateTime.now();
		Duration duration = Duration.between(ssmcTime, arrayTime);
		long timeDifference = duration.getSeconds();

		TPDMigrationPriority[] priorities = new TPDMigrationPriority[] { TPDMigrationPriority.HIGH,
				TPDMigrationPriority.MEDIUM,
				TPDMigrationPriority.LOW };

		ReentrantLock priorityLock = migrationData.getPriorityLock();

		// The priority lock is always taken before the volume write lock and released in reverse
		// order. Keep this order wherever both are held, or two workflows can deadlock.
		priorityLock.lock();
		virtualVolumeLock.writeLock().lock();

		try {
			// Volumes are handled from HIGH to LOW priority, so the set list is walked once per
			// priority and each pass skips volumes of other priorities.
			for (TPDMigrationPriority priority : priorities) {
				for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
					// -1 marks a volume that is not in a consistency group; getPeerMotionOperation
					// treats only values of 0 or more as a group ID.
					long consistencyGroupID = vvSet.getConsistencyGroup() ? vvSet.getID() : -1;
					String vvSetName = vvSet.getName();

					for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
						checkStopWorkflow();

						if (vol.getPriority() != priority) {
							continue;
						}

						TPDMigrationResult result = vol.getMigrationResult(currentPhase);

						try {
							TPDScheduleTask scheduleTask = getScheduleTask(vol.getDestinationName(), dstArrayUID,
									vol.getScheduledDateTime());

							// An existing schedule task for this volume and time means an earlier
							// run already scheduled it, so no second schedule is created.
							if (scheduleTask == null) {
								ZonedDateTime arrayNow = ZonedDateTime.now().plusSeconds(timeDifference);
								ZonedDateTime scheduledDateTime = ((GregorianCalendar) vol.getScheduledDateTime())
										.toZonedDateTime();

								// A volume is scheduled only when its time lies more than one
								// minute ahead of the array clock; otherwise it is marked OK and
								// left for the importing phase to start straight away.
								if (scheduledDateTime.isAfter(arrayNow.plusMinutes(1))) {
									ZoneId dstZoneId = ZoneId.of(dstArray.getTimeZone());
									TPDCreatePMSched scOp = new TPDCreatePMSched(vol.getDestinationName(),
											scheduledDateTime.withZoneSameInstant(dstZoneId));
									scOp.setArrayUID(dstArrayUID);

									scheduleImportVirtualVolume(srcArray, dstArray, consistencyGroupID, vvSetName, vol, scOp);
									setMigrationResult(result, TPDMigrationVolumeState.SCHEDULED, null, null);
								} else {
									setMigrationResult(result, TPDMigrationVolumeState.OK, null, null);
								}
							} else {
								setMigrationResult(result, TPDMigrationVolumeState.SCHEDULED, null, null);
							}
						} catch (TPDException e) {
							setMigrationResult(result, TPDMigrationVolumeState.FAILED, null, e.getLocalizedMessage());
						}

						vol.setMigrationResult(currentPhase, result);
					}
				}
			}
		} finally {
			virtualVolumeLock.writeLock().unlock();
			priorityLock.unlock();
		}
	}

	private void initiateImportvvTasks() throws TPDException {
		TPDMigrationPhase currentPhase = TPDMigrationPhase.IMPORTING;
		phaseProcessingInit(currentPhase);
		String dstArrayUID = migrationData.getDstArrayUID();

		// For an OIU source srcArray stays null; the peer motion operation then takes the source
		// through the OIU array UID.
		TPDStorageArray srcArray = null;
		if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
			srcArray = getSourceArray();
		}

		TPDStorageArray dstArray = waitForSystemOnline(dstArrayUID, validateAndGetFederationCluster());

		if (dstArray == null) {
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NODES_NOT_ONLINE"));
		}

		Calendar currentServerTime = getCurrentDate(dstArray.getUID());

		TPDMigrationPriority[] priorities = new TPDMigrationPriority[] { TPDMigrationPriority.HIGH,
				TPDMigrationPriority.MEDIUM,
				TPDMigrationPriority.LOW };
		ReentrantLock priorityLock = migrationData.getPriorityLock();

		priorityLock.lock();
		virtualVolumeLock.writeLock().lock();

		try {
			for (TPDMigrationPriority priority : priorities) {
				for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
					long consistencyGroupID = vvSet.getConsistencyGroup() ? vvSet.getID() : -1;
					for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
						checkStopWorkflow();
						if (vol.getPriority() != priority) {
							continue;
						}
						TPDMigrationResult result = vol.getMigrationResult(currentPhase);
						TPDVolume volObj = dataStore.getByName(TPDVolume.class, dstArray.getUID(),
								vol.getDestinationName());

						// Only a volume still in peer mode needs an import; the other branches
						// check whether a non-peer volume already matches its target provisioning.
						if ((volObj != null) && volObj.isPeer()) {
							try {
								// A previous import started at or after the stored start time is
								// reused. A completed task marks the volume OK, a running one
								// keeps its task ID, and only an EXCEPTION or TERMINATED task is
								// started again.
								TPDArrayTask importTask = getLastImportTask(vol.getDestinationName(), dstArray.getUID(),
										vol.getImportStartTime());
								if (importTask != null) {
									boolean restartImportTask = false;
									if (importTask.getState() == TPDTaskState.COMPLETED) {
										result.setEntityID(Long.toString(importTask.getID()));
										setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
									} else if ((importTask.getState() == TPDTaskState.EXCEPTION)
											|| (importTask.getState() == TPDTaskState.TERMINATED)) {
										result.setEntityID(null);
										restartImportTask = true;
									} else {
										result.setEntityID(Long.toString(importTask.getID()));
									}
									if (!restartImportTask) {
										continue;
									}
								}
								// The start time is stored before the import is issued, so a later
								// pass can find this task through getLastImportTask.
								vol.setImportStartTime(currentServerTime);
								long importTaskId = importVirtualVolume(srcArray, dstArray, consistencyGroupID, vol);
								if (importTaskId > 0) {
									result.setEntityID(Long.toString(importTaskId));
								} else {
									logger.error(
											logMigrationDataInfo() + String.format("Import volume succeeded but did not return task id for volume %s", vol.getName()));
								}
								setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, null);
							} catch (TPDException e) {
								// A retryable failure keeps the volume RUNNING so a later pass
								// tries again; anything else suspends it.
								if (this.needRetryException("importvv", e)) {
									setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, e.getLocalizedMessage());
								} else {
									setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, e.getLocalizedMessage());
								}
							}
							vol.setMigrationResult(currentPhase, result);
						} else if (volObj == null) {
							setMigrationResult(result, TPDMigrationVolumeState.FAILED, null, TPDI18N
									.formatWithBundle("LOCALIZED_API", "Error.VOLUME_REMOVED_FROM_DESTINATION",
											vol.getDestinationName()));
						} else if (((vol.getProvisionType() == TPDTpType.FP) && volObj.isFullyProvisioned())
								|| ((vol.getProvisionType() == TPDTpType.TPVV) && volObj.isThinProvisioned()
										&& !volObj.isTdvvProvisioned())
								|| ((vol.getProvisionType() == TPDTpType.TDVV) && volObj.isTdvvProvisioned())) {
							if (vol.getNeedCompression() && !volObj.getIsPolCompress()) {
								setMigrationResult(result, TPDMigrationVolumeState.FAILED, null, TPDI18N.formatWithBundle(
										"LOCALIZED_API", "Error.VOLUME_NOT_COMPRESSED", vol.getDestinationName()));
							} else {
								setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
							}
						} else {
							setMigrationResult(result, TPDMigrationVolumeState.FAILED, null,
									TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_NOT_PEERMODE",
											vol.getDestinationName()));
						}
					}
				}
			}
		} finally {
			virtualVolumeLock.writeLock().unlock();
			priorityLock.unlock();
			// Migration data is saved even when the loop exits through checkStopWorkflow or an
			// exception, so the per-volume results are kept.
			this.saveMigrationData();
		}
	}

	/**
	 * Retry is the default. It turns off only when the message shows the wanted end state already
	 * holds or cannot be reached by repeating the command, such as a missing object on remove or
	 * an existing set on create. A null or empty message always means retry.
	 */
	private boolean needRetryException(String cmd, Exception e) {
		boolean needRetry = true;
		String errorMsg = e != null ? e.getMessage() : null;

		if (StringUtils.isEmpty(errorMsg)) {
			return needRetry;
		}

		switch (cmd) {
		case "removeobjectset":
			if (errorMsg.contains("does not exist")) {
				needRetry = false;
			}
			break;

		case "createobjectset":
			if (errorMsg.contains("A set using that name already exists")) {
				needRetry = false;
			}
			break;

		case "createvlun":
			if (errorMsg.contains("LUN") && errorMsg.contains("is already taken")) {
				needRetry = false;
			}
			break;

		case "removevlun":
		case "removevv":
		case "removeld":
			if (errorMsg.contains("not found")) {
				needRetry = false;
			}
			break;
		case "importvv":
			if (errorMsg.contains("Rescan needed on host")) {
				needRetry = false;
			}
			break;

		default:
			needRetry = true;
			break;
		}

		return needRetry;
	}

	/**
	 * Any exception while setting the priority is swallowed and reported as false.
	 */
	private boolean setTaskPriority(String arrayUID, long taskId, TPDMigrationPriority priority) {
		boolean success = true;

		try {
			TPDOpXlatType xtPriority = getXlatTypePriority(arrayUID, priority);

			setTask(arrayUID, new TPDBaseXlatOpID(taskId, xtPriority));
			success = true;
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	/**
	 * VLUNs are looked up by the key "volume-host". Hosts with no entry are skipped, and a failed
	 * removal is collected as an error while the remaining VLUNs are still tried.
	 */
	private List<String> unexportVolume2Hosts(String arrayUID, String volName, List<String> hostNames,
			Map<String, List<TPDVlun>> vlunsMap) {
		List<String> errors = new ArrayList<String>();
		String systemName = getSystemName(arrayUID);

		for (String hostName : hostNames) {
			String vlunKey = volName + "-" + hostName;
			if (!vlunsMap.containsKey(vlunKey)) {
				continue;
			}

			for (TPDVlun vlun : vlunsMap.get(vlunKey)) {
				try {
					TPDRemoveVlun removeVlun = new TPDRemoveVlun(vlun.getVolumeName(), vlun.getID(), null,
							vlun.getHostName(), true);

					removeVLUN(arrayUID, removeVlun);
				} catch (TPDException e) {
					errors.add(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.UNEXPORT_VOLUME_FAILED", volName, hostName,
							systemName, e.getLocalizedMessage()));
					logger.error(
							logMigrationDataInfo()
									+ String.format("Failed to unexport %s to %s on system %s.", volName, hostName, systemName),
							e);
				}
			}
		}

		return errors;
	}

	/**
	 * On the destination the set is removed only if it is a consistency group the workflow built
	 * rather than a pre-existing object set. On any other system it is removed only when it is
	 * empty or holds nothing but migrated volumes. An absent set is never removed.
	 */
	private boolean needRemoveVVSet(String systemUID, String vvSetName) {
		TPDObjectSet vvSetObj = getObjectSet(systemUID, vvSetName, TPDObjectSetType.VOLUME);

		if (vvSetObj == null) {
			return false;
		}

		List<String> allVols = new ArrayList<String>();

		if (systemUID.equals(migrationData.getDstArrayUID())) {
			for (TPDMigrationVVSet volSet : migrationData.getMigrationVVSets()) {
				if (volSet.getName().equals(vvSetName)) {
					return !volSet.getObjectSetFlag() && volSet.getConsistencyGroup();
				}
			}

			return false;
		}

		for (TPDMigrationVVSet volSet : migrationData.getMigrationVVSets()) {
			for (TPDMigrationVolume vol : volSet.getMigrationVolumes()) {
				allVols.add(vol.getName());
			}
		}

		return TPDCollectionUtil.nullOrEmpty(vvSetObj.getMembers()) || allVols.containsAll(vvSetObj.getMembers());
	}

	private void cleanupVolumeExportsForOIU(TPDMigrationPhase currentPhase, boolean itemCleanup) {

		OIUStorageArray srcArray = getOIUSourceArray();
		String sourceUID = migrationData.getSrcArrayUID();
		// In the OIU unexport the destination array UID serves as the host name.
		String hostName = migrationData.getDstArrayUID();
		String systemNameOrUid = srcArray == null ? sourceUID : srcArray.getName();
		TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();

		TPDFederationCluster fedCluster = this.federationManagerUtil
				.getFederationClusterByUUID(migrationData.getParentUID());
		TPDFederatedSystem dstSystem = fedCluster.getFederatedSystem(migrationData.getDstArrayUID());
		List<String> peerPortWWNs = new ArrayList<>(Arrays.asList(dstSystem.getPeerPort().getPortWWN(),
				dstSystem.getPeerPairedPort().getPortWWN()));


		List<String> volumeList = migrationData.getMigrationVVSets().stream()
				.flatMap(vvSet -> vvSet.getMigrationVolumes().stream().map(vol -> vol.getName()))
				.collect(Collectors.toList());

		try {
			// The returned map holds per-volume failures keyed by volume name; only those volumes
			// are suspended. If the whole call throws, every volume is suspended.
			Map<String, String> volumeExceptionMap = oiuManager.unpresentVolumesFromHost(sourceUID, hostName, peerPortWWNs, volumeList);
			if (!TPDMapUtil.nullOrEmpty(volumeExceptionMap)) {
				for (TPDMigrationVVSet migVVset : migrationData.getMigrationVVSets()) {
					for (TPDMigrationVolume migVolume : migVVset.getMigrationVolumes()) {
						if (volumeExceptionMap != null && volumeExceptionMap.containsKey(migVolume.getName())) {
							logger.error(logMigrationDataInfo() +
									String.format("Failed to unexport %s from %s on OIU system %s. Reason: %s",
											migVolume.getName(), hostName, systemNameOrUid, volumeExceptionMap.get(migVolume.getName())));

							TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);
							setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, volumeExceptionMap.get(migVolume.getName()));
							migVolume.setMigrationResult(currentPhase, result);
						}
					}
				}
			}
		} catch (OIUException ex) {

			for (TPDMigrationVVSet migVVset : migrationData.getMigrationVVSets()) {
				for (TPDMigrationVolume migVolume : migVVset.getMigrationVolumes()) {
					logger.error(logMigrationDataInfo() +
							String.format("Exception occurs during unexport %s from %s on OIU system %s.", migVolume.getName(), hostName, systemNameOrUid), ex);

					TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);
					setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, ex.getLocalizedMessage());
					migVolume.setMigrationResult(currentPhase, result);
				}
			}
		}
	}

    private void removeVolumeFromVolumeSetForOIU(TPDMigrationPhase currentPhase)
    {
        if (!migrationData.getSourceItemType().equals("virtual-volumes"))
        {
            return;
        }

        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();

        OIUStorageArray srcArray = getOIUSourceArray();
        // Only a source array of type TPAR goes on to set-member removal; every other source type
        // returns here with nothing changed.
        if (!srcArray.getArrayType().equals(SourceArrayTypeEnum.TPAR.name()))
        {
            return;
        }

        String sourceUID = migrationData.getSrcArrayUID();

        // srcArray was already dereferenced on the line above, so the UID fallback is only reached
        // in this expression, not in the flow before it.
        String systemNameOrUid = srcArray == null ? sourceUID : srcArray.getName();

        // Key is the volume set name and value is the source volume names to drop from it, e.g.
        // {"setA": ["vol1", "vol2"]}.
        Map<String, List<String>> vvsetMap = new HashMap<String, List<String>>();

        for (TPDMigrationVVSet vvset : migrationData.getMigrationVVSets())
        {
            if (TPDCollectionUtil.nullOrEmpty(vvset.getMigrationVolumes()))
            {
                continue;
            }

            //For vvset volume sets, being removed as source
            for (TPDMigrationVolume migVolume : vvset.getMigrationVolumes())
            {

                List<String> volumeSetNames = migVolume.getVVSets();
                if (TPDCollectionUtil.nullOrEmpty(volumeSetNames))
                {
                    continue;
                }

                for (String volumeSetName : volumeSetNames)
                {
                    // A volume is listed for removal from a set unless that set is the migrated
                    // set itself; when the migrated set is an object set, it is listed for its own
                    // set too.
                    if (!volumeSetName.equals(vvset.getName()) || vvset.getObjectSetFlag())
                    {
                        if (vvsetMap.containsKey(volumeSetName))
                        {
                            List<String> setMembers = vvsetMap.get(volumeSetName);
                            setMembers.add(migVolume.getName());
                        }
                        else
                        {
                            List<String> setMembers = new ArrayList<String>();
                            setMembers.add(migVolume.getName());
                            vvsetMap.put(volumeSetName, setMembers);
                        }
                    }
                }
            }
        }

        if (TPDMapUtil.nullOrEmpty(vvsetMap))
        {
            return;
        }

        try
        {
            // One call covers every set in the map, so a single failure cannot be tied to one
            // volume; the catch marks every migrated volume instead.
            oiuManager.removeSrcVolFromVvset(sourceUID, vvsetMap);
        }
        catch (OIUException ex)
        {
            // Every volume in every migrated set is marked SUSPENDED with the same message,
            // including volumes that were never in vvsetMap.
            for (TPDMigrationVVSet migVVset : migrationData.getMigrationVVSets())
            {

                // The outer loop does not skip null volume lists here as the gathering loop does,
                // so a set with a null list would throw inside this handler.
                for (TPDMigrationVolume migVolume : migVVset.getMigrationVolumes())
                {
                    logger.error(logMigrationDataInfo()
                                    + String.format(
                                                    "Exception occurs during remove source volume %s on OIU system %s.",
                                                    migVolume.getName(), systemNameOrUid),
                                    ex);
                    TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);

                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, ex.getLocalizedMessage());

                    migVolume.setMigrationResult(currentPhase, result);

                }
            }
        }
    }

    /**
     * Removes the source-side volume sets that are consistency groups and not object sets, then
     * records any per-set failure on the RUNNING volumes of that set.
     */
    private void removeConsistencyGroupVolumeSetForOIU(String arrayUID, TPDMigrationPhase currentPhase)
                    throws TPDException
    {
        String systemName = getSystemName(arrayUID);

        Map<String, List<String>> vvSetMembersMap = new HashMap<String, List<String>>();

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            // Volume set to be removed
            if (!vvSet.getObjectSetFlag() && vvSet.getConsistencyGroup())
            {

                // volumes in volume set
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                {
                    checkStopWorkflow();

                    List<String> members = vvSetMembersMap.get(vvSet.getName());
                    if (members == null)
                    {
                        members = new ArrayList<String>();
                        vvSetMembersMap.put(vvSet.getName(), members);
                    }

                    // Add volume members to volume set
                    if (!members.contains(vol.getName()))
                    {
                        members.add(vol.getName());
                    }
                }
            }
        }

        // Nothing to remove: the method returns before the cache check in checkCleanupVVSetsResult
        // runs.
        if (TPDMapUtil.nullOrEmpty(vvSetMembersMap))
        {
            return;
        }

        // key: vvSet name, value: remove vvSet error
        Map<String, String> errorsMap = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : vvSetMembersMap.entrySet())
        {
            String vvSetName = entry.getKey();
            List<String> memberNames = entry.getValue();
            String error = null;
            try
            {
                // Each set is removed on its own, so one failed set does not stop the remaining
                // removals; its error is kept by set name.
                removeVvSet(arrayUID, vvSetName);
            }
            catch (TPDException e)
            {
                error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_VVSET_FAILED", vvSetName, systemName,
                                e.getLocalizedMessage());
                logger.error(logMigrationDataInfo()
                                + String.format("Failed to remove vvset %s on system %s.", vvSetName, systemName), e);
                errorsMap.put(vvSetName, error);
            }
        }

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            // Remove VVSet error
            String vvSetError = errorsMap.get(vvSet.getName());
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                // Volumes already failed or suspended in this phase keep their earlier result.
                if (result.getState() != TPDMigrationVolumeState.RUNNING)
                {
                    continue;
                }

                List<String> errors = new ArrayList<String>();
                if (vvSetError != null)
                {
                    errors.add(vvSetError);
                }

                if (TPDCollectionUtil.nullOrEmpty(errors))
                {
                    // A volume with no set error has its error cleared to an empty string while
                    // staying RUNNING.
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                }
                else
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null,
                                    TPDCollectionUtil.toString(errors, ','));
                }
                vol.setMigrationResult(currentPhase, result);
            }
        }

        // The final state is decided by checkCleanupVVSetsResult; this method only records errors
        // and leaves the volumes RUNNING.
        checkCleanupVVSetsResult(arrayUID, currentPhase);
    }

    // Remove the exported volumes from all exported hosts and virtual volume sets
    private void cleanupVolumeExports(String arrayUID, TPDMigrationPhase phase, boolean itemCleanup) throws TPDException
    {
        TPDStorageArray srcArray = getSourceArray();
        boolean isRemoteCopy = false;
        List<TPDMigrationRCGroup> migrationRCGroups = migrationData.getMigrationRCGroups();
        if (migrationRCGroups != null && !migrationRCGroups.isEmpty())
        {
            isRemoteCopy = true;
        }

        // With itemCleanup, a federatable source is left alone unless remote copy groups are part
        // of the migration.
        if (itemCleanup && federationManagerUtil.isFederatableArray(srcArray) && !isRemoteCopy)
        {
            return;
        }

        IList<TPDVlun> srcVluns = getTemplateVluns(arrayUID);

        if (TPDCollectionUtil.nullOrEmpty(srcVluns))
        {
            return;
        }

        checkStopWorkflow();

        // Key is volumeName-hostName of the vlun.
        Map<String, List<TPDVlun>> vlunsMap = new HashMap<String, List<TPDVlun>>();

        for (TPDBaseObject lunObj : srcVluns)
        {
            TPDVlun lun = (TPDVlun) lunObj;
            String lunKey = lun.getVolumeName() + "-" + lun.getHostName();
            if (vlunsMap.containsKey(lunKey))
            {
                vlunsMap.get(lunKey).add(lun);
            }
            else
            {
                List<TPDVlun> luns = new ArrayList<TPDVlun>();
                luns.add(lun);
                vlunsMap.put(lunKey, luns);
            }
        }

        // May be empty; in that case the non-itemCleanup path has no host to unexport from.
        String dstHostName = federationManagerUtil.getDestInFormHost(migrationData.getSrcArrayUID(),
                        migrationData.getDstArrayUID());

        // Tracks sets already unexported, so a set shared by several volumes or listed both as a
        // migrated set and as a volume's set is unexported only once.
        List<String> handledVVSets = new ArrayList<String>();

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            checkStopWorkflow();

            List<String> vvSetErrors = new ArrayList<String>();
            if (itemCleanup && needRemoveVVSet(arrayUID, vvSet.getName()))
            {
                // Unexport volume set from exported hosts
                String vvSetName = "set:" + vvSet.getName();
                vvSetErrors.addAll(unexportVolume2Hosts(arrayUID, vvSetName, getExportHosts(vvSetName, srcVluns),
                                vlunsMap));
            }

            handledVVSets.add(vvSet.getName());
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                checkStopWorkflow();

                TPDMigrationResult result = vol.getMigrationResult(phase);
                if (result.getState() != TPDMigrationVolumeState.RUNNING)
                {
                    continue;
                }

                List<String> errors = new ArrayList<String>();

                // The set-level errors are copied into every RUNNING volume of that set.
                errors.addAll(vvSetErrors);

                // Unexport volume sets of the volume
                for (String volSet : vol.getVVSets())
                {
                    if (handledVVSets.contains(volSet))
                    {
                        continue;
                    }
                    if (itemCleanup && needRemoveVVSet(arrayUID, volSet))
                    {
                        // Unexport volume set from exported hosts
                        String volSetName = "set:" + volSet;
                        errors.addAll(unexportVolume2Hosts(arrayUID, volSetName,
                                        getExportHosts(volSetName, srcVluns), vlunsMap));
                    }
                    handledVVSets.add(volSet);
                }

                List<String> exportHostNames = new ArrayList<String>();

                if (itemCleanup)
                {
                    exportHostNames.addAll(getExportHosts(vol.getName(), srcVluns));
                }
                else if (StringUtils.isNotEmpty(dstHostName))
                {
                    exportHostNames.add(dstHostName);
                }

                errors.addAll(unexportVolume2Hosts(arrayUID, vol.getName(), exportHostNames, vlunsMap));

                // Volumes stay RUNNING either way; whether they become SUSPENDED is decided after
                // the cache is re-polled.
                if (errors.isEmpty())
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                }
                else
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null,
                                    TPDCollectionUtil.toString(errors, ','));
                }
                vol.setMigrationResult(phase, result);
            }
        }

        // Unexport calls do not prove the VLUNs are gone, so the result is verified against a
        // fresh poll.
        checkCleanupVolumeExportsResult(arrayUID, dstHostName, itemCleanup, phase);
    }

    /**
     * Re-polls VLUNs up to 3 times; a volume whose VLUNs are still present is SUSPENDED, and the
     * loop ends early once a pass finds no leftovers.
     */
    private void checkCleanupVolumeExportsResult(String systemUID, String dstHostName, boolean itemCleanup,
                    TPDMigrationPhase currentPhase)
    {
        String systemName = getSystemName(systemUID);
        int retryCount = 0;
        while (retryCount < RETRY_COUNT)
        {
            retryCount++;

            boolean retry = false;

            // Refreshes the VLUN cache before reading it, so the check sees what was removed on
            // the array.
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.VLUN, 0);

            IList<TPDVlun> srcLuns = getTemplateVluns(systemUID);

            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
            {
                List<String> vvSetErrors = new ArrayList<String>();

                if (itemCleanup && needRemoveVVSet(systemUID, vvSet.getName()))
                {
                    String vvSetName = "set:" + vvSet.getName();

                    for (String hostName : getExportHosts(vvSetName, srcLuns))
                    {
                        TPDVlun vlun = getVlun(vvSetName, hostName, srcLuns);
                        if (vlun != null)
                        {
                            String lunName = vvSet.getName() + ":" + hostName;
                            vvSetErrors.add(TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "Error.NOT_REMOVED_FROM_CACHE", "VLUN", lunName,
                                            systemName));
                            logger.error(logMigrationDataInfo()
                                            + String.format("%s %s on system %s is not removed from SSMC cache.",
                                                            "VLUN", lunName, systemName));
                        }
                    }
                }

                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);

                    List<String> errors = new ArrayList<String>();

                    errors.addAll(vvSetErrors);

                    // Check the exports of the volume sets of the volume
                    for (String volSet : vol.getVVSets())
                    {
                        // Unlike cleanupVolumeExports, this skips only the current set, so a set
                        // shared by several volumes is checked for each of them.
                        if (volSet.equals(vvSet.getName()))
                        {
                            continue;
                        }
                        if (itemCleanup && needRemoveVVSet(systemUID, volSet))
                        {
                            String volSetName = "set:" + volSet;

                            List<String> exportHostNames = getExportHosts(volSetName, srcLuns);
                            if (!TPDCollectionUtil.nullOrEmpty(exportHostNames))
                            {
                                for (String hostName : exportHostNames)
                                {
                                    String lunName = volSet + ":" + hostName;
                                    errors.add(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                    "Error.NOT_REMOVED_FROM_CACHE", "VLUN",
                                                    lunName, systemName));
                                    logger.error(logMigrationDataInfo() + String
                                                    .format("%s %s on system %s is not removed from SSMC cache.",
                                                                    "VLUN", lunName, systemName));
                                }
                            }
                        }
                    }

                    List<String> exportHostNames = new ArrayList<String>();
                    if (itemCleanup)
                    {
                        exportHostNames.addAll(getExportHosts(vol.getName(), srcLuns));
                    }
                    else if (StringUtils.isNotEmpty(dstHostName))
                    {
                        exportHostNames.add(dstHostName);
                    }

                    for (String hostName : exportHostNames)
                    {
                        TPDVlun vlun = getVlun(vol.getName(), hostName, srcLuns);

                        if (vlun != null)
                        {
                            String lunName = vol.getName() + ":" + hostName;
                            errors.add(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_REMOVED_FROM_CACHE",
                                            "VLUN", lunName, systemName));
                            logger.error(logMigrationDataInfo()
                                            + String.format("%s %s on system %s is not removed from SSMC cache.",
                                                            "VLUN", lunName, systemName));
                        }
                    }

                    if (TPDCollectionUtil.nullOrEmpty(errors))
                    {
                        setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                    }
                    else
                    {
                        // Any leftover VLUN triggers another poll and check pass, up to the 3-pass
                        // limit.
                        retry = true;

                        // Last error has high priority.
                        String error = StringUtils.isEmpty(result.getError()) ? TPDCollectionUtil.toString(errors, ',')
                                        : result.getError();

                        // A volume suspended in an earlier pass is set back to RUNNING if a later
                        // pass finds its VLUNs gone, since this loop does not skip non-RUNNING
                        // volumes.
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                    }

                    vol.setMigrationResult(currentPhase, result);
                }
            }

            if (!retry)
            {
                break;
            }
        }
    }

    private void removeVvSet(String systemUID, String vvSetName) throws TPDException
    {

        // The set type is translated through the connector's "set_type" table from the VOLUME
        // object set state value, so the removal applies to a volume set.
        TPDOpXlatType setType = getOpXlatValue(getConnector(systemUID), "set_type",
                        BigInteger.valueOf(TPDObjectSetType.VOLUME.getStateValue()));

        removeObjectSet(systemUID, new TPDObjectSetOp(vvSetName, setType));
    }

    /**
     * With itemCleanup, each set that needRemoveVVSet approves is deleted outright; the migrated
     * volumes are dropped from every other set they belong to.
     */
    private void cleanupVVSets(String arrayUID, TPDMigrationPhase currentPhase, boolean itemCleanup)
                    throws TPDException
    {
        if (!itemCleanup)
        {
            return;
        }

        String systemName = getSystemName(arrayUID);

        TPDStorageArray srcArray = getSourceArray();
        boolean isRemoteCopy = false;
        List<TPDMigrationRCGroup> migrationRCGroups = migrationData.getMigrationRCGroups();
        if (migrationRCGroups != null && !migrationRCGroups.isEmpty())
        {
            isRemoteCopy = true;
        }
        // Same skip as cleanupVolumeExports: a federatable source without remote copy groups keeps
        // its sets.
        if (federationManagerUtil.isFederatableArray(srcArray) && !isRemoteCopy)
        {
            return;
        }

        Map<String, List<String>> vvSetMembersMap = new HashMap<String, List<String>>();

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            // volumes in volume set
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                checkStopWorkflow();

                // An object set lists its own migrated volumes as members, so if it is not deleted
                // they are taken out of it.
                if (vvSet.getObjectSetFlag())
                {
                    List<String> members = vvSetMembersMap.get(vvSet.getName());
                    if (members == null)
                    {
                        members = new ArrayList<String>();
                        vvSetMembersMap.put(vvSet.getName(), members);
                    }

                    // Add volume members to volume set
                    if (!members.contains(vol.getName()))
                    {
                        members.add(vol.getName());
                    }
                }

                // Remove volume members in volume set
                for (String vvSetName : vol.getVVSets())
                {
                    List<String> members = vvSetMembersMap.get(vvSetName);
                    if (members == null)
                    {
                        members = new ArrayList<String>();
                        vvSetMembersMap.put(vvSetName, members);
                    }

                    if (!members.contains(vol.getName()))
                    {
                        members.add(vol.getName());
                    }
                }
            }
        }

        // key: vvSet name, value: remove vvSet/set members of the vvSet error
        Map<String, String> errorsMap = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : vvSetMembersMap.entrySet())
        {
            String vvSetName = entry.getKey();
            List<String> memberNames = entry.getValue();
            String error = null;
            boolean removeVVSet = false;
            try
            {
                if (needRemoveVVSet(arrayUID, vvSetName))
                {
                    removeVVSet = true;
                    removeVvSet(arrayUID, vvSetName);
                }
                else
                {
                    // The false flag is what takes the members out of the set instead of adding
                    // them, going by the error text below.
                    addMembers2Set(arrayUID, vvSetName, TPDObjectSetType.VOLUME, memberNames, false);
                }
            }
            catch (TPDException e)
            {
                // removeVVSet tells which of the two calls failed, so the message names either the
                // set removal or the member removal.
                if (removeVVSet)
                {
                    error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_VVSET_FAILED", vvSetName,
                                    systemName, e.getLocalizedMessage());
                    logger.error(logMigrationDataInfo()
                                    + String.format("Failed to remove vvset %s on system %s.", vvSetName, systemName), e);
                }
                else
                {
                    error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_VVSET_MEMBERS_FAILED", vvSetName,
                                    systemName, e.getLocalizedMessage());
                    logger.error(logMigrationDataInfo() + String
                                    .format("Failed to remove members of vvset %s on system %s.", vvSetName, systemName),
                                                    e);
                }
            }

            if (error != null)
            {
                errorsMap.put(vvSetName, error);
            }
        }

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            // Remove VVSet error
            String vvSetError = errorsMap.get(vvSet.getName());
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                if (result.getState() != TPDMigrationVolumeState.RUNNING)
                {
                    continue;
                }

                List<String> errors = new ArrayList<String>();
                if (vvSetError != null)
                {
                    errors.add(vvSetError);
                }

                String error;
                // Remove virtual volume from vvSets error
                for (String vvSetName : vol.getVVSets())
                {
                    // The volume's own migrated set was already handled through vvSetError above,
                    // so skipping it keeps the same message from being added twice.
                    if (vvSetName.equals(vvSet.getName()))
                    {
                        continue;
                    }
                    error = errorsMap.get(vvSetName);
                    if (error != null)
                    {
                        errors.add(error);
                    }
                }

                if (TPDCollectionUtil.nullOrEmpty(errors))
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                }
                else
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null,
                                    TPDCollectionUtil.toString(errors, ','));
                }
                vol.setMigrationResult(currentPhase, result);
            }
        }

        // The set cleanup is verified by checkCleanupVVSetsResult only after all set errors have
        // been recorded on the volumes.
        checkCleanupVVSetsResult(arrayUID, currentPhase);
    }

    /**
     * Verifies that the poll-refreshed cache reflects the volume set removals and membership
     * updates for this phase. Each volume's result becomes SUSPENDED with the errors, or RUNNING
     * with an empty error, and is stored back into the volume.
     */
    private void checkCleanupVVSetsResult(String systemUID, TPDMigrationPhase currentPhase) {
        String systemName = getSystemName(systemUID);
        int retryCount = 0;
        // Runs at most 3 passes. Each pass re-polls object sets and re-checks every volume, and
        // the loop stops early once a pass finds no cache errors.
        while (retryCount < RETRY_COUNT) {
            retryCount++;
            boolean retry = false;
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.OBJECT_SET, 0);
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                String vvSetError = null;
                TPDObjectSet vvSetObj = null;
                // The && binds tighter than ||, so this matches either a flagged set on the source
                // array, or an unflagged consistency-group set on the destination array.
                if ((vvSet.getObjectSetFlag() && systemUID.equals(migrationData.getSrcArrayUID())) || systemUID.equals(migrationData.getDstArrayUID())
                        && (!vvSet.getObjectSetFlag()) && vvSet.getConsistencyGroup()) {
                    vvSetObj = getObjectSet(systemUID, vvSet.getName(), TPDObjectSetType.VOLUME);
                    if (vvSetObj != null && needRemoveVVSet(systemUID, vvSet.getName())) {
                        vvSetError = TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.NOT_REMOVED_FROM_CACHE",
                                "Volume set",
                                vvSet.getName(),
                                systemName);
                        logger.error(logMigrationDataInfo()
                                + String.format("%s %s on system %s is not removed from SSMC cache.",
                                        "Volume set",
                                        vvSet.getName(),
                                        systemName));
                    }
                }
                // This return exits the whole method, not only this set, so on the destination
                // array only the first volume set is checked and no retry takes place.
                if (systemUID.equals(migrationData.getDstArrayUID())) {
                    // no further checks on the destination array
                    return;
                }

                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                    List<String> errors = new ArrayList<String>();
                    String volError = vvSetError;
                    // A set-level "not removed" error takes precedence. The membership check only
                    // runs when the set still exists and has no such error.
                    if (vvSetObj != null && vvSetError == null) {
                        if (vvSetObj.getMembers() != null && vvSetObj.getMembers().contains(vol.getName())) {
                            volError = TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "Error.NOT_UPDATED_IN_CACHE",
                                    "Volume set",
                                    vvSet.getName(),
                                    systemName);
                            logger.error(logMigrationDataInfo()
                                    + String.format("%s %s on system %s is not updated in SSMC cache.",
                                            "Volume set",
                                            vvSet.getName(),
                                            systemName));
                        }
                    }

                    if (StringUtils.isNotEmpty(volError)) {
                        errors.add(volError);
                    }

                    for (String vvSetName : vol.getVVSets()) {
                        String volSetError = null;
                        TPDObjectSet volSetObj = getObjectSet(systemUID, vvSetName, TPDObjectSetType.VOLUME);
                        if (volSetObj != null) {
                            if (needRemoveVVSet(systemUID, vvSetName)) {
                                volSetError = TPDI18N.formatWithBundle("LOCALIZED_API",
                                        "Error.NOT_REMOVED_FROM_CACHE",
                                        "Volume set",
                                        vvSetName,
                                        systemName);
                                logger.error(logMigrationDataInfo()
                                        + String.format("%s %s on system %s is not removed from SSMC cache.",
                                                "Volume set",
                                                vvSetName,
                                                systemName));
                            }
                            else {
                                if (volSetObj.getMembers() != null && volSetObj.getMembers().contains(vol.getName())) {
                                    volSetError = TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "Error.NOT_UPDATED_IN_CACHE",
                                            "Volume set",
                                            vvSetName,
                                            systemName);
                                    logger.error(logMigrationDataInfo()
                                            + String.format("%s %s on system %s is not updated in SSMC cache.",
                                                    "Volume set",
                                                    vvSetName,
                                                    systemName));
                                }
                            }
                        }
                        if (StringUtils.isNotEmpty(volSetError)) {
                            errors.add(volSetError);
                        }
                    }

                    if (!TPDCollectionUtil.nullOrEmpty(errors)) {
                        retry = true;
                        // A result error that is already set is kept. Otherwise the errors are
                        // joined with ',', e.g. two errors "a" and "b" become "a,b" (the exact
                        // separator spacing depends on TPDCollectionUtil).
                        String error = StringUtils.isEmpty(result.getError()) ? TPDCollectionUtil.toString(errors, ',') : result.getError();
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                    }
                    else {
                        // A clean pass resets the state to RUNNING and clears the error, so a
                        // volume suspended on an earlier pass can recover.
                        setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                    }

                    vol.setMigrationResult(currentPhase, result);
                }
            }
            if (!retry) {
                break;
            }
        }
    }

    /**
     * Returns -1 unless the volume is a peer and the first admitted hidden PD has a positive ID.
     * Callers treat only values above 0 as a PD to remove.
     */
    private Long getHiddenPdId(TPDConnector conn, TPDVolume volume) throws TPDException {
        Long hiddenPdId = -1L;
        if (volume.isPeer()) {
            List<TPDSystemDisk> pdObjs = conn.getAdmittedVolHiddenPD(volume.getWWN());
            if (pdObjs != null && !pdObjs.isEmpty()) {
                long pdId = pdObjs.get(0).getID();
                if (pdId > 0) {
                    hiddenPdId = pdId;
                }
            }
        }
        return hiddenPdId;
    }

    /**
     * Returns null when the connector has no LD map for the volume. Whether LDs come from the data
     * store or from compacted LDs on the connector depends on the advanced setting for loading
     * logical disks.
     */
    private <T extends TPDCompactedLdIfc> IList<T> getVvLdsMap(TPDConnector conn, TPDVolume volume) {
        IList<T> vvLds = null;
        TPDVolumeLdMap vvLdMap = conn.getVvLdMap(volume.getName());
        if (vvLdMap != null) {
            Collection<Long> ldIDs = vvLdMap.getLdIds();
            if (AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
                // This is an unchecked cast. The data store returns TPDLd, and the cast relies on
                // the caller's T matching.
                vvLds = (IList<T>) dataStore.getByIds(TPDLd.class, volume.getArrayUID(), ldIDs);
            }
            else {
                vvLds = (IList<T>) IList.adapt(conn.getCompactedLds(ldIDs));
            }
        }
        return vvLds;
    }

    /**
     * Removes the remote copy snapshots of RUNNING volumes that have a remote copy group and a
     * snapshot name. Hidden PDs and user or CPG-less LDs are collected before removal, because
     * they cannot be looked up once the volume is gone.
     */
    private <T extends TPDCompactedLdIfc> void cleanupRcSnapshots(String arrayUID, TPDMigrationPhase phase) throws TPDException {
        String arrayName = getSystemName(arrayUID);
        Map<String, Long> hiddenPdIds = new HashMap<String, Long>();
        Map<String, Set<T>> removeLdsMap = new HashMap<String, Set<T>>();
        Map<String, TPDMigrationVolume> removeVols = new HashMap<String, TPDMigrationVolume>();
        TPDConnector conn = getConnector(arrayUID);
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                checkStopWorkflow();
                TPDMigrationResult result = vol.getMigrationResult(phase);
                if (result.getState() != TPDMigrationVolumeState.RUNNING || StringUtils.isEmpty(vol.getRemoteCopyGroup())
                        || StringUtils.isEmpty(vol.getSnapshotName())) {
                    continue;
                }
                TPDVolume snapshotVol = dataStore.getByName(TPDVolume.class, arrayUID, vol.getSnapshotName());
                if (snapshotVol == null) {
                    continue;
                }
                try {
                    Long vvPdId = getHiddenPdId(conn, snapshotVol);
                    if (vvPdId > 0) {
                        hiddenPdIds.put(snapshotVol.getName(), vvPdId);
                    }

                    IList<T> vvLds = getVvLdsMap(conn, snapshotVol);
                    conn.getVvLdMap(snapshotVol.getName());
                    if (vvLds != null && !vvLds.isEmpty()) {
                        for (T vvLd : vvLds) {
                            // Only LDs with no CPG (ID -1) or with user space usage are removed
                            // after the volume. Other LDs are left alone.
                            if (vvLd.getCpgID() == -1 || vvLd.getSpaceUsage() == TPDVolSpaceUsage.USER) {
                                if (!removeLdsMap.containsKey(snapshotVol.getName())) {
                                    removeLdsMap.put(snapshotVol.getName(), new HashSet<T>());
                                }
                                removeLdsMap.get(snapshotVol.getName()).add(vvLd);
                            }
                        }
                    }
                    removeVols.put(snapshotVol.getName(), vol);
                }
                catch (TPDException ex) {
                    setMigrationResult(result,
                            TPDMigrationVolumeState.SUSPENDED,
                            null,
                            TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "Error.REMOVE_RC_GRP_VC_FAILED",
                                    snapshotVol.getName(),
                                    arrayName,
                                    ex.getLocalizedMessage()));
                    vol.setMigrationResult(phase, result);
                }
            }
        }
        conn = null;

        if (removeVols == null || removeVols.isEmpty()) {
            return;
        }

        String removeError = null;
        try {
            // All snapshots are removed in one call. A failure here is not thrown; it is kept so
            // that volumes still present after polling report it.
            removeVolumes(arrayUID, new ArrayList<String>(removeVols.keySet()));
        }
        catch (TPDException e) {
            removeError = e.getLocalizedMessage();
        }

        int retryCount = 0;
        // Up to 3 poll passes confirm that the removed volumes left the cache. Cleanup of hidden
        // PD and LD runs for each volume found gone. Volumes already cleaned are processed again
        // on later passes, and the "not found"/"is in use" LD errors are ignored on those repeats.
        while (retryCount < RETRY_COUNT) {
            retryCount++;
            boolean retry = false;
            TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.VOLUME, 0);
            for (Map.Entry<String, TPDMigrationVolume> entry : removeVols.entrySet()) {
                String volName = entry.getKey();
                TPDMigrationVolume vol = entry.getValue();
                TPDMigrationResult result = vol.getMigrationResult(phase);

                TPDVolume volObj = dataStore.getByName(TPDVolume.class, arrayUID, volName);
                if (volObj != null) {
                    // The volume is still cached, so it is suspended. The error reports the
                    // removal failure if there was one, and otherwise reports that the cache has
                    // not been updated.
                    retry = true;
                    String error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Volume", volName, arrayName);
                    if (StringUtils.isNotEmpty(removeError)) {
                        error = TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.REMOVE_VOLUME_FAILED",
                                volName,
                                arrayName,
                                removeError);
                    }
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                    vol.setMigrationResult(phase, result);
                    continue;
                }

                TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
                if (array != null && federationManagerUtil.isRemoveldRequired(array)) {
                    Long pdID = hiddenPdIds.get(volName);
                    if (pdID != null) {
                        try {
                            // Hidden LDs must go before their hidden PD is removed. Any failure
                            // here is logged only and does not suspend the volume.
                            Set<String> ldNames = getConnector(arrayUID).getAdmittedVolHiddenLDNames(pdID);
                            for (String ldName : ldNames) {
                                removeHiddenLD(arrayUID, ldName);
                            }
                            getConnector(arrayUID).removeHiddenPD(pdID);
                        }
                        catch (TPDException ex) {
                            logger.error(logMigrationDataInfo() + "Failed to remove hidden PD: " + pdID, ex);
                        }
                    }
                    Set<T> lds = removeLdsMap.get(volName);
                    if (lds != null && !lds.isEmpty()) {
                        for (T ld : lds) {
                            try {
                                if (conn == null) {
                                    conn = getConnector(arrayUID);
                                }
                                conn.removeLd(new TPDRemoveLd(ld.getName(), false));
                            }
                            catch (TPDException ex) {
                                // LDs that are already gone or still in use are skipped silently.
                                // Only other failures are logged.
                                if (!ex.getMessage().contains("not found") && !ex.getMessage().contains("is in use")) {
                                    logger.error(logMigrationDataInfo() + "Failed to remove LD: " + ld.getName(), ex);
                                }
                            }
                        }
                    }
                }
                setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                vol.setMigrationResult(phase, result);
            }
            // Dropping the connector makes the next pass fetch a fresh one.
            conn = null;
            if (!retry) {
                break;
            }
        }
    }

    /**
     * Removes the migrated volumes themselves on the given array when itemCleanup is set. It
     * follows the same collect, remove, then poll-and-verify sequence as cleanupRcSnapshots.
     */
    private <T extends TPDCompactedLdIfc> void cleanupVolumes(String arrayUID, // NOPMD
            TPDMigrationPhase phase, boolean itemCleanup) throws TPDException {
        if (!itemCleanup) {
            return;
        }
        String systemName = getSystemName(arrayUID);
        TPDStorageArray srcArray = getSourceArray();
        TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
        Map<String, Long> hiddenPdIds = new HashMap<String, Long>();
        Map<String, Set<T>> removeLdsMap = new HashMap<String, Set<T>>();
        Map<String, TPDMigrationVolume> removeVols = new HashMap<String, TPDMigrationVolume>();
        TPDConnector conn = null;
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                checkStopWorkflow();
                TPDMigrationResult result = vol.getMigrationResult(phase);
                // Volumes without a remote copy group are skipped only when the source array is
                // federatable. A non-federatable source has all its RUNNING volumes removed.
                if (result.getState() != TPDMigrationVolumeState.RUNNING
                        || (StringUtils.isEmpty(vol.getRemoteCopyGroup()) && federationManagerUtil.isFederatableArray(srcArray))) {
                    continue;
                }
                String volName = vol.getName();
                try {
                    TPDVolume tpdVol = dataStore.getByName(TPDVolume.class, arrayUID, volName);
                    // Remote copy snapshots must disappear first. Otherwise they count as child
                    // snapshots below and block the removal.
                    if (tpdVol != null && StringUtils.isNotEmpty(vol.getRemoteCopyGroup())) {
                        // The wait polls the array, so the connector is cleared and a fresh one is
                        // fetched afterwards.
                        conn = null;
                        waitForRcSnapshotsRemove(arrayUID, tpdVol);
                    }
                    // A volume that is already gone is skipped without error. A volume that still
                    // has child snapshots is suspended through the catch below.
                    if (tpdVol == null || volumeHasSnapshots(arrayUID, tpdVol)) {
                        if (tpdVol != null) {
                            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_HAS_SNAPSHOT", volName));
                        }
                        continue;
                    }

                    if (conn == null) {
                        conn = getConnector(arrayUID);
                    }
                    Long vvPdId = getHiddenPdId(conn, tpdVol);
                    if (vvPdId > 0) {
                        hiddenPdIds.put(volName, vvPdId);
                    }
                    IList<T> vvLds = getVvLdsMap(conn, tpdVol);
                    conn.getVvLdMap(volName);

                    if (vvLds != null && !vvLds.isEmpty()) {
                        for (T vvLd : vvLds) {
                            if (vvLd.getCpgID() == -1 || vvLd.getSpaceUsage() == TPDVolSpaceUsage.USER) {
                                if (!removeLdsMap.containsKey(volName)) {
                                    removeLdsMap.put(volName, new HashSet<T>());
                                }
                                removeLdsMap.get(volName).add(vvLd);
                            }
                        }
                    }
                    removeVols.put(volName, vol);
                }
                catch (TPDException e) {
                    setMigrationResult(result,
                            TPDMigrationVolumeState.SUSPENDED,
                            null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_VOLUME_FAILED", volName, systemName, e.getLocalizedMessage()));
                    vol.setMigrationResult(phase, result);
                }
            }
        }
        conn = null;

        if (removeVols == null || removeVols.isEmpty()) {
            return;
        }

        String removeError = null;
        try {
            removeVolumes(arrayUID, new ArrayList<String>(removeVols.keySet()));
        }
        catch (TPDException e) {
            removeError = e.getLocalizedMessage();
        }

        int retryCount = 0;
        while (retryCount < RETRY_COUNT) {
            retryCount++;
            boolean retry = false;
            TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.VOLUME, 0);
            for (Map.Entry<String, TPDMigrationVolume> entry : removeVols.entrySet()) {
                String volName = entry.getKey();
                TPDMigrationVolume vol = entry.getValue();
                TPDMigrationResult result = vol.getMigrationResult(phase);

                TPDVolume volObj = dataStore.getByName(TPDVolume.class, arrayUID, volName);
                if (volObj != null) {
                    retry = true;
                    String error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Volume", volName, systemName);
                    if (StringUtils.isNotEmpty(removeError)) {
                        error = TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.REMOVE_VOLUME_FAILED",
                                volName,
                                systemName,
                                removeError);
                    }
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                    vol.setMigrationResult(phase, result);
                    continue;
                }

                // remove the hidden PD and LDs left behind by the removed volume
                if (federationManagerUtil.isRemoveldRequired(array)) {
                    Long pdID = hiddenPdIds.get(volName);
                    if (pdID != null) {
                        try {
                            Set<String> ldNames = getConnector(arrayUID).getAdmittedVolHiddenLDNames(pdID);
                            for (String ldName : ldNames) {
                                removeHiddenLD(arrayUID, ldName);
                            }
                            getConnector(arrayUID).removeHiddenPD(pdID);
                        }
                        catch (TPDException ex) {
                            logger.error(logMigrationDataInfo() + "Failed to remove hidden PD: " + pdID, ex);
                        }
                    }
                    Set<T> lds = removeLdsMap.get(volName);
                    if (lds != null && !lds.isEmpty()) {
                        for (T ld : lds) {
                            try {
                                if (conn == null) {
                                    conn = getConnector(arrayUID);
                                }
                                conn.removeLd(new TPDRemoveLd(ld.getName(), false));
                            }
                            catch (TPDException ex) {
                                if (!ex.getMessage().contains("not found") && !ex.getMessage().contains("is in use")) {
                                    logger.error(logMigrationDataInfo() + "Failed to remove LD: " + ld.getName(), ex);
                                }
                            }
                        }
                    }
                }
                setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                vol.setMigrationResult(phase, result);
            }
            conn = null;
            if (!retry) {
                break;
            }
        }
    }

    /**
     * Any child volume under the same parent ID counts as a snapshot, including the remote copy
     * ones. A null volume reports false.
     */
    private boolean volumeHasSnapshots(String systemUID, TPDBaseObject volume) {
        boolean hasSnapshots = false;
        if (volume == null) {
            return hasSnapshots;
        }

        List<TPDVolume> children = Indexes.VOLUME_ARRAY_PARENTID.get(volume.getArrayUID(), volume.getID());

        if (!children.isEmpty()) {
            hasSnapshots = true;
        }

        return hasSnapshots;
    }

    /**
     * Polls up to 3 times for children named with the "rcpy." prefix to vanish. It returns as soon
     * as none remain, and otherwise only logs a warning and lets the caller continue.
     */
    private void waitForRcSnapshotsRemove(String systemUID, TPDVolume volume) {
        if (volume == null) {
            return;
        }
        int retryCount = 0;
        while (retryCount < RETRY_COUNT) {
            retryCount++;
            boolean rcSnapshotFound = false;
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.VOLUME, 0);
            List<TPDVolume> copyVolumes = Indexes.VOLUME_ARRAY_PARENTID.get(volume.getArrayUID(), volume.getID());
            for (TPDVolume copyVolume : copyVolumes) {
                if (copyVolume.getName().startsWith("rcpy.")) {
                    rcSnapshotFound = true;
                    break;
                }
            }
            if (!rcSnapshotFound) {
                return;
            }
        }
        logger.warn(logMigrationDataInfo()
                + String.format("Remote copy snapshots of virtual volume %s  on system %s is not removed.",
                        volume.getName(),
                        getSystemName(systemUID)));
    }

    /**
     * <p>
     * Applies the source volume capabilities to the destination volumes and sets the volume set comments.
     * </p>
     *
     * @param arrayUID destination array system WWN
     * @param currentPhase current migration phase
     * @throws TPDException
     */
    private void setVolumeCapabilities(final String arrayUID,
                                       final TPDMigrationPhase currentPhase)
            throws TPDException {
        // Fails early with a TPDException when the destination array is unknown or disconnected,
        // before any volume is touched.
        TPDConnector conn = getConnector(arrayUID);

        // Names of volume sets already given a comment in this call; shared by all volumes in the
        // loop.
        Set<String> vvsetsDone = new HashSet<String>();

        // Volume set comments are only set when the migration has a comment map.
        boolean changeVvsetComment = ((migrationData.getVvSetCommentMap() != null) && (!migrationData.getVvSetCommentMap().isEmpty()));
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                // Checked per volume so a stop request takes effect between volumes rather than
                // after the whole migration.
                checkStopWorkflow();

                TPDMigrationResult result = vol.getMigrationResult(currentPhase);

                // no more action for volumes that are not running
                if (result.getState() != TPDMigrationVolumeState.RUNNING) {
                    continue;
                }

                TPDVolume destVolObj = dataStore.getByName(TPDVolume.class, arrayUID, vol.getDestinationName());
                // A destination volume not found in the data store suspends just this volume; the
                // rest are still processed.
                if (destVolObj == null) {
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED,
                            null, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_VOLUME_NOT_EXIST", vol.getName()));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                try {
                    modifyVolumeCapabilities(vol.getCapabilityMap(), destVolObj,
                            conn);
                } catch (TPDException ex) {
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED,
                            null, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILTO_SET_VOLUME_CAPABILITIES", vol.getDestinationName(), ex.getLocalizedMessage()));
                    vol.setMigrationResult(currentPhase, result);
                    logger.warn(logMigrationDataInfo()
                                    + "Failed to set capabilities for volume "
                                    + vol.getName(),
                            ex);

                    // The volume is marked SUSPENDED with a localized reason before rethrowing, so
                    // the phase result shows which volume stopped the workflow; other exceptions
                    // are logged and rethrown without touching the result.
                    throw ex;
                } catch (Exception ex) {
                    logger.warn(logMigrationDataInfo()
                                    + "Failed to set capabilities for volume "
                                    + vol.getName(),
                            ex);
                    throw ex;
                }

                // Without a comment map only the volume capabilities are copied.
                if (!changeVvsetComment) {
                    continue;
                }

                List<String> setNames = destVolObj.getSetNames();
                if (!TPDCollectionUtil.nullOrEmpty(setNames)) {
                    // Checking for an empty set only skips a no-op removeAll.
                    if (!TPDCollectionUtil.nullOrEmpty(vvsetsDone)) {
                        // Skip the volume sets already processed
                        setNames.removeAll(vvsetsDone);
                    }
                    // Set comment for vv Sets here.
                    setVvSetsComment(conn, currentPhase, vol, setNames);
                    vvsetsDone.addAll(setNames);
                }
            }
        }
    }

    private void setVvSetsComment(final TPDConnector destConn,
                                 final TPDMigrationPhase currentPhase, final TPDMigrationVolume vol,
                                 final List<String> vvsetNames) throws TPDException {
        TPDMigrationResult result = vol.getMigrationResult(currentPhase);

        // The caller already checks this; the guard keeps the method harmless when called
        // directly.
        if ((migrationData.getVvSetCommentMap() == null)
                || (migrationData.getVvSetCommentMap().isEmpty())) {
            return;
        }
        String destArrayUID = destConn.getArrayUID();
        int typeID = TPDObjectSetType.VOLUME.getStateValue();
        TPDOpXlatType typeOpXlat = destConn.getOpXlatValue("set_type",
                BigInteger.valueOf(typeID));
        // Copying into a set drops duplicate names so each set is modified at most once per call.
        Set<String> vvsets = new HashSet<String>(vvsetNames);
        for (String vvsetName : vvsets) {
            if(!migrationData.getVvSetCommentMap().containsKey(vvsetName)) {
                continue;
            }

            TPDBaseObject destVolSetObj = dataStore.getObjectSetByName(TPDObjectSetType.VOLUME, destArrayUID, vvsetName);
            // A missing destination set suspends this volume but lets the loop continue with the
            // remaining sets.
            if (destVolSetObj == null) {
                setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED,
                        null, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_VOLUMESET_NOT_EXIST", vvsetName));
                vol.setMigrationResult(currentPhase, result);
                continue;
            }
            try {
                // An existing comment on the destination set is kept and never overwritten.
                if (StringUtils.isNotEmpty(((TPDObjectSet) destVolSetObj).getComment())) {
                    continue;
                }
                TPDSetObjectSet modify = new TPDSetObjectSet(vvsetName,
                        typeOpXlat,
                        migrationData.getVvSetCommentMap().get(vvsetName), null,
                        null, null);
                destConn.modifyObjectSet(modify);
                // The poll refreshes object sets in the data store, so later lookups see the new
                // comment.
                TPDPollExecutorUtil.executePoll(destArrayUID, TPDEventComponentType.OBJECT_SET);
            } catch (TPDException ex) {
                setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED,
                        null, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILTO_SET_VOLUMESET_COMMENT", vvsetName, ex.getLocalizedMessage()));
                vol.setMigrationResult(currentPhase, result);
                logger.error(logMigrationDataInfo()
                               + "Failed to set comment for volume set " + vvsetName,
                        ex);
                throw ex;
            } catch (Exception ex) {
                logger.error(logMigrationDataInfo()
                               + "Failed to set comment for volume set " + vvsetName,
                        ex);
                throw ex;
            }
        }
    }

    /**
     * <p>
     * Modify capabilities from source volume to destination volume.
     * </p>
     *
     * @param srcVolCapability capabilities of original volume
     * @param destVol destination volume
     * @param destConn destination system connection
     * @throws TPDException
     */
    private void modifyVolumeCapabilities(final Map<String, String> srcVolCapability,
                                          final TPDVolume destVol,
                                          final TPDConnector destConn) throws TPDException {
        // Fully provisioned and thin volumes take different modify operations with different sets
        // of capabilities.
        if (destVol.isFullyProvisioned()) {
            modifyFPVVCapabilities(srcVolCapability, destVol, destConn);
        } else {
            modifyTPVVCapabilities(srcVolCapability, destVol, destConn);
        }
    }

    private void modifyFPVVCapabilities(
            final Map<String, String> srcVolCapability,
            final TPDVolume destVol, final TPDConnector destConn)
            throws TPDException {
        // With nothing to copy, or no volume or connection, no request is sent.
        if ((srcVolCapability == null) || srcVolCapability.isEmpty()
                || (destVol == null) || (destConn == null)) {
            return;
        }

        // Retention Time.
        long ret = -1L;
        if (srcVolCapability.containsKey("Virtual Lock")
                && (srcVolCapability.get("Virtual Lock") != null)) {
            // A non-numeric value throws NumberFormatException, which is not a TPDException and
            // ends the whole capability step for this migration.
            ret = Long.parseLong(srcVolCapability.get("Virtual Lock"));
        }

        // Expiration time.
        long exp = -1L;
        if (srcVolCapability.containsKey("Auto Expire")
                && (srcVolCapability.get("Auto Expire") != null)) {
            exp = Long.parseLong(srcVolCapability.get("Auto Expire"));
        }

        // allocation limit.
        int copyAllocLimit = -1;
        if (srcVolCapability.containsKey("Snapshot Space Allocation Limit")
                && srcVolCapability.get("Snapshot Space Allocation Limit") != null) {
            copyAllocLimit = Integer.parseInt(srcVolCapability.get("Snapshot Space Allocation Limit"));
        }

        int copyAllocWarn = -1;
        if (srcVolCapability.containsKey("Snapshot Space Allocation Warning")
                && srcVolCapability.get("Snapshot Space Allocation Warning") != null) {
            copyAllocWarn = Integer.parseInt(srcVolCapability.get("Snapshot Space Allocation Warning"));
        }

        // Flags are taken from key presence alone, so a key with any value, even null or "false",
        // turns the policy on; an absent key sends false and clears the policy on the destination.
        // The key spelling "One Host Poicy" must match the map as it is filled.
        boolean staleSnap = srcVolCapability.containsKey("Stale Snapshot");
        boolean oneHost = srcVolCapability.containsKey("One Host Poicy");
        String vvComment = null;
        if (srcVolCapability.containsKey("Comment")
                && StringUtils.isNotEmpty(srcVolCapability.get("Comment"))) {
            vvComment = srcVolCapability.get("Comment");
        }

        // Values already set on the destination win: each source value is reset to the -1 "not
        // set" marker so an existing destination setting is never overwritten. A limit or warning
        // of 0 on the destination counts as unset and is still copied.
        if (destVol.isRetentionTimeSet()) {
            ret = -1L;
        }
        if (destVol.isExpirationTimeSet()) {
            exp = -1L;
        }

        if (destVol.getCopyAllocWarning() > 0) {
            copyAllocWarn = -1;
        }

        if (destVol.getCopyAllocLimit() > 0) {
            copyAllocLimit = -1;
        }

        if ((vvComment != null) && StringUtils.isNotEmpty(destVol.getComments())) {
            vvComment = null;
        }
        /*******************************************************************/
        /* Modify Retention interval */
        /*******************************************************************/
        if (ret != -1L) {
            TPDStorageArray dest = ((TPDStorageArray) dataStore.get(destConn.getArrayUID()));

            if (dest != null && dest.getLicense() != null && dest.getLicense().isVirtLockEnabled()) {
                TPDSetVolumeFP modifyVol1 = new TPDSetVolumeFP();

                modifyVol1.setName(destVol.getName());
                modifyVol1.setRetentionInterval(ret);

                destConn.modifyVolume(modifyVol1);
            }
        }

        /*******************************************************************/
        /* Modify other capabilities */
        /*******************************************************************/
        TPDSetVolumeFP modifyVol = new TPDSetVolumeFP();

        modifyVol.setName(destVol.getName());
        modifyVol.setStaleSnapshot(staleSnap);
        modifyVol.setOneHost(oneHost);
        if (vvComment != null) {
            modifyVol.setComment(vvComment);
        }
        if (exp != -1L) {
            modifyVol.setExpirationInterval(exp);
        }
        // set space
        if ((destVol.getCopyCpgID() != -1)
                && ((copyAllocWarn != -1)
                || (copyAllocLimit != -1))) {

            TPDVolumeSpaceSet copySpace = new TPDVolumeSpaceSet();

            if (copyAllocWarn != -1) {
                copySpace.setAllocWarning(copyAllocWarn);
            }
            if (copyAllocLimit != -1) {
                copySpace.setAllocLimit(copyAllocLimit);
            }
            modifyVol.setCopySpace(copySpace);
        }

        destConn.modifyVolume(modifyVol);
    }

    private void modifyTPVVCapabilities(
            final Map<String, String> srcVolCapability,
            final TPDVolume destVol, final TPDConnector destConn)
            throws TPDException {
        if ((srcVolCapability == null) || srcVolCapability.isEmpty()
                || (destVol == null) || (destConn == null)) {
            return;
        }

        // Retention Time.
        long ret = -1L;
        if (srcVolCapability.containsKey("Virtual Lock")
                && (srcVolCapability.get("Virtual Lock") != null)) {
            ret = Long.parseLong(srcVolCapability.get("Virtual Lock"));
        }

        // Expiration time.
        long exp = -1L;
        if (srcVolCapability.containsKey("Auto Expire")
                && (srcVolCapability.get("Auto Expire") != null)) {
            exp = Long.parseLong(srcVolCapability.get("Auto Expire"));
        }

        // allocation limit.
        int userAllocLimit = -1;
        if (srcVolCapability.containsKey("User Space Allocation Limit")
                && srcVolCapability.get("User Space Allocation Limit") != null) {
            userAllocLimit = Integer.parseInt(srcVolCapability.get("User Space Allocation Limit"));
        }

        int userAllocWarn = -1;
        if (srcVolCapability.containsKey("User Space Allocation Warning")
                && srcVolCapability.get("User Space Allocation Warning") != null) {
            userAllocWarn = Integer.parseInt(srcVolCapability.get("User Space Allocation Warning"));
        }
        int copyAllocLimit = -1;
        if (srcVolCapability.containsKey("Snapshot Space Allocation Limit")
                && srcVolCapability.get("Snapshot Space Allocation Limit") != null) {
            copyAllocLimit = Integer.parseInt(srcVolCapability.get("Snapshot Space Allocation Limit"));
        }

        int copyAllocWarn = -1;
        if (srcVolCapability.containsKey("Snapshot Space Allocation Warning")
                && srcVolCapability.get("Snapshot Space Allocation Warning") != null) {
            copyAllocWarn = Integer.parseInt(srcVolCapability.get("Snapshot Space Allocation Warning"));
        }

        boolean staleSnap = srcVolCapability.containsKey("Stale Snapshot");
        boolean oneHost = srcVolCapability.containsKey("One Host Poicy");
        boolean zeroDetect = srcVolCapability.containsKey("Zero Detect Policy");
        boolean zeroFill = srcVolCapability.containsKey("Zero Fill Policy");
        String vvComment = null;
        if (srcVolCapability.containsKey("Comment")
                && StringUtils.isNotEmpty(srcVolCapability.get("Comment"))) {
            vvComment = srcVolCapability.get("Comment");
        }

        TPDStorageArray dest = ((TPDStorageArray) dataStore.get(destConn.getArrayUID()));
        TPDLicense tpdLicense = dest != null ? dest.getLicense() : null;
        boolean isVirtualLockEnabled = tpdLicense != null ? tpdLicense.isVirtLockEnabled() : false;

        if (destVol.isRetentionTimeSet()) {
            ret = -1L;
        }
        if (destVol.isExpirationTimeSet()) {
            exp = -1L;
        }

        if (destVol.getUserAllocWarning() > 0) {
            userAllocWarn = -1;
        }

        if (destVol.getUserAllocLimit() > 0) {
            userAllocLimit = -1;
        }

        if (destVol.getCopyAllocWarning() > 0) {
            copyAllocWarn = -1;
        }

        if (destVol.getCopyAllocLimit() > 0) {
            copyAllocLimit = -1;
        }

        if ((vvComment != null) && StringUtils.isNotEmpty(destVol.getComments())) {
            vvComment = null;
        }
        /*******************************************************************/
        /* Modify Retention interval */
        /*******************************************************************/
        if (ret != -1L && isVirtualLockEnabled) {
            TPDSetVolumeTPVV modifyVol1 = new TPDSetVolumeTPVV();

            modifyVol1.setName(destVol.getName());
            modifyVol1.setRetentionInterval(ret);

            destConn.modifyVolume(modifyVol1);
        }

        /*******************************************************************/
        /* Modify other capabilities */
        /*******************************************************************/
        TPDSetVolumeTPVV modifyVol = new TPDSetVolumeTPVV();

        modifyVol.setName(destVol.getName());
        modifyVol.setStaleSnapshot(staleSnap);
        modifyVol.setOneHost(oneHost);
        if (vvComment != null) {
            modifyVol.setComment(vvComment);
        }
        // Zero detect is applied only to thin-provisioned volumes that are not TDVV; zero fill is
        // sent for every volume this method handles.
        if (destVol.isThinProvisioned() && !destVol.isTdvvProvisioned()) {
            modifyVol.setZeroDetect(zeroDetect);
        }
        modifyVol.setZeroFill(zeroFill);
        if (userAllocLimit != -1) {
            modifyVol.setUserAllocLimit(userAllocLimit);
        }
        if (userAllocWarn != -1) {
            modifyVol.setUserAllocWarning(userAllocWarn);
        }
        if (copyAllocLimit != -1) {
            modifyVol.setCopySpaceAllocLimit(copyAllocLimit);
        }
        if (copyAllocWarn != -1) {
            modifyVol.setCopySpaceAllocWarning(copyAllocWarn);
        }
        if (exp != -1L) {
            modifyVol.setExpirationInterval(exp);
        }
        destConn.modifyVolume(modifyVol);
    }

    /**
     * True only when the OIU manager returns an accessible OIU system for this UID.
     */
    private boolean isOIUConnectionAlive(final String systemUID) {
        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        OIUStorageArray oiuArray = oiuManager.getAccessibleOIUSystem(systemUID);
        if (oiuArray == null) {
            return false;
        }

        return true;
    }
    /**
     * False when the array is not in the data store or its connection is down.
     */
    private boolean isConnectionAlive(final String systemUID) {
        TPDStorageArray array = ((TPDStorageArray) dataStore.get(systemUID));
        if (array != null && array.isConnectionAlive()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a connector to a connected array using the migration's stored credentials; throws if
     * the array is not in the data store, not connected, or no connector could be obtained.
     */
    private TPDConnector getConnector(final String systemUID)
            throws TPDException {
        TPDStorageArray array = (TPDStorageArray) dataStore.get(systemUID);
        if (array != null && array.isConnectionAlive()) {
            String username = migrationData.getUserName();
            String password = TPDMigrationUtil.getInstance().decrypt(
                    migrationData.getPassword());
            TPDAuthenticationMethod authMethod = migrationData.getAuthMethod();

            // Credentials are set on the shared federation manager just before asking for the
            // connector, so that connector uses this migration's user and authentication method.
            federationManager.setCredential(username, password, authMethod);
            TPDConnector conn = federationManager.getConnector(systemUID);

            if (conn == null) {
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.CONNECTION_NOT_ESTABLISHED",
                        array.getName()));
            }

            return conn;
        } else {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.ARRAY_DISCONNECTED", systemUID));
        }
    }

    /**
     * Confirms every destination volume of this phase shows up in the data store after a fresh
     * volume poll, retrying the whole pass up to three times. Volumes found become OK; missing
     * ones stay SUSPENDED with their earlier error or a "not found in cache" message.
     */
    private void checkAdmitVirtualVolumesResult(final String systemUID,
                                                final TPDMigrationPhase currentPhase)
            throws TPDException {
        String systemName = getSystemName(systemUID);

        // check up to three times before giving up
        int retry = RETRY_COUNT;

        boolean suspendWorkflow = false;
        while (retry-- > 0) {
            // Reset on each pass so only the volumes still missing in the last pass decide the
            // outcome.
            suspendWorkflow = false;
            // make sure we have fresh volumes in cache
            TPDPollExecutorUtil.executePoll(systemUID,
                    TPDEventComponentType.VOLUME,
                    0);

            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);

                    // already ok, no more action needed
                    if (result.getState() == TPDMigrationVolumeState.OK) {
                        continue;
                    }

                    String volName = vol.getDestinationName();

                    TPDVolume volume = TPDDataStore.getInstance().getByName(
                            TPDVolume.class, systemUID, volName);
                    if (volume != null) {
                        setMigrationResult(result, TPDMigrationVolumeState.OK,
                                null, "");
                    } else {
                        suspendWorkflow = true;

                        String error = result.getError();
                        if (StringUtils.isEmpty(error)) {
                            error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Volume", volName, systemName);
                        }

                        setMigrationResult(result,
                                TPDMigrationVolumeState.SUSPENDED, null, error);
                        logger.error(logMigrationDataInfo()
                                + String.format("Failed to admit volume %s on system %s, %s",
                                volName, systemName, error));
                    }
                    vol.setMigrationResult(currentPhase, result);
                }
            }
            if (!suspendWorkflow) { // no issue lets break the retry loop
                break;
            }
        }
        // After three failed passes the migration's last error, or a generic admit failure
        // message, is thrown to stop the workflow.
        if (suspendWorkflow) {
            String error = migrationData.getLastError();
            if (StringUtils.isEmpty(error)) {
                error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.ADMIT_VOLUMES_FAILED", systemName);
            }
            throw new TPDException(error);
        }
    }

	private void checkAddVolume2VVSetsResult(String systemUID, TPDMigrationPhase currentPhase)
			throws TPDException {

		boolean suspendWorkflow = false;

		String systemName = getSystemName(systemUID);

		int retryCount = 0;
		// Runs at most three passes, with a fresh poll of object sets before each one, and stops
		// early once a pass sees no suspension. Volumes already OK are skipped in later passes, so
		// only failures are re-checked.
		do {
			retryCount++;

			// Reset per pass so only the last pass decides whether the workflow is stopped.
			suspendWorkflow = false;

			// Poll and refresh object sets.
			TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.OBJECT_SET, 0);

			// Get all volumes assigned to virtual volume sets.
			for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {

				String vvSetError = null;

				TPDObjectSet vvSetObj = null;

				if (vvSet.getObjectSetFlag() || vvSet.getConsistencyGroup()) {
					vvSetObj = getObjectSet(systemUID, vvSet.getName(), TPDObjectSetType.VOLUME);

					// If volume set can not be found in SSMC cache, the volume migration may suspend.
					if (vvSetObj == null) {
						suspendWorkflow = true;

						logger.error(logMigrationDataInfo() + "Object set " + vvSet.getName() + " on system "
								+ systemName + " is not found in SSMC cache.");

						vvSetError =
								TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE",
										"Object set", vvSet.getName(), systemName);
					} else {
						vvSet.setID(vvSetObj.getID());
					}
				}

				for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {

					TPDMigrationResult result = vol.getMigrationResult(currentPhase);

					if (result.getState() == TPDMigrationVolumeState.OK) {
						continue;
					}

					// Starts from the set-level cache error, which is replaced by the membership
					// check whenever the set object was found.
					String error = vvSetError;

					List<String> errors = new ArrayList<>();

					String volName = vol.getDestinationName();
					String domain = vol.getDomain();

					// Check if the volume is in the vv set.
					if (vvSetObj != null) {
						error = checkAddVVSetMember(vvSetObj, volName, domain, systemName);
					}

					if (StringUtils.isNotEmpty(error)) {
						errors.add(error);
					}

					// Volume may be in more than one volume set, check it.
					for (String vvSetName : vol.getVVSets()) {
						if (vvSetName.equals(vvSet.getName())) {
							continue;
						}

						error = checkAddVVSetMember(vvSetName, volName, domain, systemUID, systemName);
						if (StringUtils.isNotEmpty(error)) {
							errors.add(error);
						}
					}

					if (errors.isEmpty()) {
						setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
					} else {
						suspendWorkflow = true;

						// Same error only need to be added once.
						error = result.getError();

						// If there is no previous error, set current error.
						if (StringUtils.isEmpty(error)) {
							error = TPDCollectionUtil.toString(errors, ',');
						}

						setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);

						logger.error(logMigrationDataInfo()
								+ String.format("Failed to add volume %s on system %s to vvsets, %s", volName,
										systemName, error));
					}

					vol.setMigrationResult(currentPhase, result);
				}
			}

		} while (suspendWorkflow && (retryCount < RETRY_COUNT));

		// After three failed passes the migration's last error is preferred over the generic
		// message.
		if (suspendWorkflow) {
			// Throw exception to stop the migration execution.
			String error = migrationData.getLastError();

			if (StringUtils.isEmpty(error)) {
				error =
						TPDI18N.formatWithBundle("LOCALIZED_API",
								"Error.ADD_VOLUMES_TO_VOLUMESET_FAILED", systemName);
			}

			throw new TPDException(error);
		}

	}

	/**
	 * @param domain
	 *          The domain of the member
	 */
	private String checkAddVVSetMember(String vvSetName, String memberName, String domain,
			String systemUID, String systemName) {

		TPDObjectSet vvSetObj = getObjectSet(systemUID, vvSetName, TPDObjectSetType.VOLUME);
		if (vvSetObj == null) {
			logger.warn(logMigrationDataInfo() + "Object set " + vvSetName + " on system " + systemName
					+ " is not found in SSMC cache.");

			return TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Object set",
					vvSetName, systemName);
		}

		return checkAddVVSetMember(vvSetObj, memberName, domain, systemName);
	}

	/**
	 * @param domain
	 *          The domain of the member
	 */
	private String checkAddVVSetMember(TPDObjectSet vvSetObj, String memberName, String domain,
			String systemName) {

		// No set object means no membership error here; the caller has already recorded the cache
		// miss.
		if (vvSetObj == null) {
			return null;
		}

		// A domain mismatch is reported before membership, so a set in the wrong domain is never
		// checked for members.
		if (!TPDStringUtil.nullOrEmptyEquals(vvSetObj.getDomain(), domain)) {
			logger
					.warn(logMigrationDataInfo() + "The domain of the virtual volume set "
							+ vvSetObj.getName()
							+ " is different between the source and destination systems.");

			return TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUMESET_NOT_SAME_DOMAIN",
					vvSetObj.getName());
		}

		// A missing member is treated as stale cache, not as a failed add, so the caller's retry
		// re-polls and checks again.
		if (vvSetObj.getMembers() == null || !vvSetObj.getMembers().contains(memberName)) {
			logger.warn(logMigrationDataInfo() + "Object set " + vvSetObj.getName() + " on system "
					+ systemName + " is not updated in SSMC cache.");

			return TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_UPDATED_IN_CACHE", "Object set",
					vvSetObj.getName(), systemName);
		}

		return null;
	}

	private void checkExportVolume2HostsResult(String srcArrayUID, String dstArrayUID,
			Map<ExportKey, String> expErrorsMap, TPDMigrationPhase currentPhase) throws TPDException {

		boolean suspendWorkflow = false;

		String systemName = getSystemName(dstArrayUID);

		// Source vluns are read once, while destination vluns are polled and reloaded on every
		// pass.
		IList<TPDVlun> srcVluns = getAllVluns(srcArrayUID);

		int retryCount = 0;
		do {
			retryCount++;

			suspendWorkflow = false;

			// Poll and refresh vluns.
			TPDPollExecutorUtil.executePoll(dstArrayUID, TPDEventComponentType.VLUN, 0);

			// Refresh vluns.
			IList<TPDVlun> dstVluns = getAllVluns(dstArrayUID);

			for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
				// Short-circuit OR: once one vv set reports a suspension, the remaining vv sets
				// are not checked in this pass, so their results keep the state from the previous
				// pass until a later retry.
				suspendWorkflow =
						suspendWorkflow
								|| checkExportVVSet2HostsResult(srcVluns, dstVluns, srcArrayUID, dstArrayUID,
										vvSet, expErrorsMap, currentPhase);
			}

		} while (suspendWorkflow && (retryCount < RETRY_COUNT));

		if (suspendWorkflow) {
			// Throw exception to stop the migration execution.
			String error = migrationData.getLastError();

			if (StringUtils.isEmpty(error)) {
				error =
						TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUMES_FAILED", systemName);
			}

			throw new TPDException(error);
		}

	}

	/**
	 * Checks the exports of one vv set and of each of its volumes, and updates their results in
	 * place. Returns true when any result is left SUSPENDED.
	 */
	private boolean checkExportVVSet2HostsResult(IList<TPDVlun> srcVluns, IList<TPDVlun> dstVluns,
			String srcArrayUID, String dstArrayUID, TPDMigrationVVSet vvSet,
			Map<ExportKey, String> expErrorsMap, TPDMigrationPhase currentPhase) {

		boolean suspendWorkflow = false;

		String systemName = getSystemName(dstArrayUID);

		TPDMigrationResult vvSetResult = vvSet.getExportResult();

		List<String> vvSetErrors = new ArrayList<>();

		if (vvSet.getObjectSetFlag()
				&& vvSetResult.getState() != TPDMigrationVolumeState.OK) {

			// Vluns exported through a volume set are named with the "set:" prefix, so lookups
			// must use the prefixed name.
			String vvSetName = "set:" + vvSet.getName();

			List<String> hostNames = vvSet.getExportHosts();

			// Verify if virtual volume set was exported to all specified hosts.

			List<String> data = new ArrayList<>();

			Map<ExportKey, Long> srcVvSetExportMap = getSourceExportMap(vvSetResult.getData());

			for (String hostName : hostNames) {

				long srcLunID = getLunID(vvSetName, hostName, srcVvSetExportMap);

				// Search the source vluns only when the lunID is not in the recorded data.
				if (srcLunID < 0) {
					srcLunID = findSourceLunID(srcArrayUID, vvSetName, hostName, srcVluns, false);
				}

				TPDVlun vvSetLun = getVlun(vvSetName, hostName, dstVluns);

				if (vvSetLun != null) {
					data.add(formExportString(vvSetName, srcLunID, vvSetLun.getID(), hostName));
				} else {
					// -1 marks a destination lunID that was not found, so the recorded data still
					// carries the source lunID for the next pass.
					data.add(formExportString(vvSetName, srcLunID, -1, hostName));

					String error = expErrorsMap.get(new ExportKey(vvSetName, hostName));

					// Without a recorded export error, report the vlun as missing from cache.
					if (StringUtils.isEmpty(error)) {

						String lunName = vvSet.getName() + ":" + hostName;

						error =
								TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "VLUN",
										lunName, systemName);

						logger.error(logMigrationDataInfo()
								+ String.format("%s %s on system %s is not found in SSMC cache.", "VLUN",
										lunName, systemName));
					}

					vvSetErrors.add(error);
				}
			}

			if (TPDCollectionUtil.nullOrEmpty(vvSetErrors)) {
				setMigrationResult(vvSetResult, TPDMigrationVolumeState.OK, data.toString(), "");
			} else {
				suspendWorkflow = true;

				setMigrationResult(vvSetResult, TPDMigrationVolumeState.SUSPENDED, data.toString(),
						TPDCollectionUtil.toString(vvSetErrors, ','));
			}

			vvSet.setExportResult(vvSetResult);
		}

		List<String> vvSetExportHosts = vvSet.getExportHosts();

		for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {

			TPDMigrationResult result = vol.getMigrationResult(currentPhase);

			if (result.getState() == TPDMigrationVolumeState.OK) {
				continue;
			}

			List<String> data = new ArrayList<>();

			// Volume-set errors are copied into every non-OK volume of the set, so a failed set
			// export also suspends each of its volumes even when their own vluns are present.
			List<String> errors = new ArrayList<>();
			errors.addAll(vvSetErrors); // If virtual volume set migration failed, the volume should also be failed.

			Map<ExportKey, Long> srcVolExportMap = getSourceExportMap(result.getData());

			// True unless the volume has both a remote copy group and a snapshot name; only then
			// are exports of its other volume sets checked.
			boolean exportVolumeSet =
					(StringUtils.isEmpty(vol.getRemoteCopyGroup()) || StringUtils
							.isEmpty(vol.getSnapshotName()));

			if (exportVolumeSet && !TPDCollectionUtil.nullOrEmpty(vol.getVVSets())) {

				// Check the exports of the other volume sets the volume belongs to.

				List<String> volSetNames = vol.getVVSets();

				for (String volSetName : volSetNames) {

					// Do not process virtual volume set migration twice.
					if (TPDStringUtil.nonNullOrEmptyEquals(vvSet.getName(), volSetName)) {
						continue;
					}

					List<TPDVlun> srcVolSetVluns = getVluns("set:" + volSetName, srcVluns);

					if (TPDCollectionUtil.nullOrEmpty(srcVolSetVluns)) {
						continue;
					}

					for (TPDVlun srcVolSetVlun : srcVolSetVluns) {
						Long srcLunID = srcVolSetVlun.getID();
						String hostName = srcVolSetVlun.getHostName();

						// The source host is mapped to a destination host before the destination
						// vlun is looked up. If no such host exists, an error is added and that
						// vlun is skipped.
						String dstHostName = findHostNameInArray(dstArrayUID, hostName);

						if (StringUtils.isEmpty(dstHostName)) {
							errors.add(TPDI18N.formatWithBundle("LOCALIZED_API",
									"Error.HOST_NOT_FOUND_ON_DESTINATION", hostName, systemName));

							logger.error(logMigrationDataInfo()
									+ "Host that has same paths as source host " + hostName
									+ " is not found on destination system " + systemName);

							continue;
						}

						TPDVlun dstVvSetLun = getVlun("set:" + volSetName, dstHostName, dstVluns);

						if (dstVvSetLun != null) {
							data.add(formExportString(volSetName, srcLunID, dstVvSetLun.getID(), dstHostName));
						} else {
							data.add(formExportString(volSetName, srcLunID, -1, dstHostName));

							String error =
									expErrorsMap.get(new ExportKey("set:" + volSetName, dstHostName));

							// Without a recorded export error, report the vlun as missing from cache.
							if (StringUtils.isEmpty(error)) {

								String lunName = volSetName + ":" + dstHostName;

								error =
										TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE",
												"VLUN", lunName, systemName);

								logger.error(logMigrationDataInfo()
										+ String.format("%s %s on system %s is not found in SSMC cache.", "VLUN",
												lunName, systemName));
							}

							errors.add(error);
						}
					}
				}
			}

			// The host list is the union of the volume's own export hosts and its set's hosts,
			// deduplicated by the set.
			Set<String> exportHostsSet = new HashSet<>(vol.getExportHosts());
			exportHostsSet.addAll(vvSetExportHosts);

			if (!TPDCollectionUtil.nullOrEmpty(exportHostsSet)) {
				for (String hostName : exportHostsSet) {
					String srcVolName = vol.getName();
					String dstVolName = vol.getDestinationName();

					// The source lunID is first taken from data recorded in an earlier pass, keyed
					// by the destination volume name. A negative value means it was not recorded,
					// and the source vluns are searched instead.
					long srcLunID = getLunID(dstVolName, hostName, srcVolExportMap);

					// Search the source vluns only when the lunID is not in the recorded data.
					if (srcLunID < 0) {
						srcLunID = findSourceLunID(srcArrayUID, srcVolName, hostName, srcVluns, false);
					}

					TPDVlun dstVlun = getVlun(dstVolName, hostName, dstVluns);

					// Neither side exports this volume to the host, which is not an error; the
					// host came from the plan or the set's host list only.
					if (srcLunID == -1 && dstVlun == null) {
						// This may occur when the host or host set specified in plan does not actually export
						// virtual volume on source.
						continue;
					}

					if (dstVlun != null) {
						data.add(formExportString(dstVolName, srcLunID, dstVlun.getID(), hostName));
					} else {
						data.add(formExportString(dstVolName, srcLunID, -1, hostName));

						// A strict search on the source is done before reporting. If the source
						// really holds no vlun for this host, the missing destination vlun is
						// recorded in the data with -1 but raises no error.
						if (findSourceLunID(srcArrayUID, srcVolName, hostName, srcVluns, true) < 0) {
							continue;
						}

						String error = expErrorsMap.get(new ExportKey(dstVolName, hostName));

						// Without a recorded export error, report the vlun as missing from cache.
						if (StringUtils.isEmpty(error)) {

							String lunName = dstVolName + ":" + hostName;

							error =
									TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "VLUN",
											lunName, systemName);

							logger.error(logMigrationDataInfo()
									+ String.format("%s %s on system %s is not found in SSMC cache.", "VLUN",
											lunName, systemName));
						}

						errors.add(error);
					}
				}
			}

			// Data is stored as null rather than "[]" when no export was recorded, for both OK and
			// suspended results.
			if (TPDCollectionUtil.nullOrEmpty(errors)) {
				if (TPDCollectionUtil.nullOrEmpty(data)) {
					setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
				} else {
					setMigrationResult(result, TPDMigrationVolumeState.OK, data.toString(), "");
				}
			} else {
				suspendWorkflow = true;

				if (TPDCollectionUtil.nullOrEmpty(data)) {
					setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
							TPDCollectionUtil.toString(errors, ','));
				} else {
					setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, data.toString(),
							TPDCollectionUtil.toString(errors, ','));
				}
			}

			vol.setMigrationResult(currentPhase, result);
		}

		return suspendWorkflow;
	}

	private void setExportInfoForSourceVVSet(String srcArrayUID, TPDMigrationVVSet vvSet,
			IList<TPDVlun> srcVluns) {

		if (!vvSet.getObjectSetFlag()) {
			return;
		}

		TPDMigrationResult vvSetResult = vvSet.getExportResult();

		List<String> data = new ArrayList<>();

		String vvSetName = vvSet.getName();

		// OIU sources carry the lunIDs in the export maps of the vv set.
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {

			for (Map.Entry<String, Long> hostLunIdMap : vvSet.getHostExportsLunIdMap().entrySet()) {

				String srcHostName = hostLunIdMap.getKey();

				// Host entries are renamed to destination host names, but host-set names are used
				// unchanged.
				String hostName = getDstHostName(srcHostName);

				Long lunID = hostLunIdMap.getValue();

				if (lunID == null) {
					lunID = -1L;
				}

				data.add(formExportString(vvSetName, lunID, -1, hostName));
			}

			for (Map.Entry<String, Long> hostLunIdMap : vvSet.getHostSetExportsLunIdMap().entrySet()) {
				String hostSetName = hostLunIdMap.getKey();
				Long lunID = hostLunIdMap.getValue();

				if (lunID == null) {
					lunID = -1L;
				}

				data.add(formExportString(vvSetName, lunID, -1, hostSetName));
			}

		} else {
			List<String> hostNames = vvSet.getExportHosts();

			for (String hostName : hostNames) {

				long lunID = findSourceLunID(srcArrayUID, "set:" + vvSetName, hostName, srcVluns, false);

				data.add(formExportString(vvSetName, lunID, -1, hostName));
			}
		}

		// Every exported object set starts QUEUED with its expected exports; data is null when
		// there are none.
		if (TPDCollectionUtil.nullOrEmpty(data)) {
			setMigrationResult(vvSetResult, TPDMigrationVolumeState.QUEUED, null, "");
		} else {
			setMigrationResult(vvSetResult, TPDMigrationVolumeState.QUEUED, data.toString(), "");
		}

		vvSet.setExportResult(vvSetResult);

	}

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
            workflowSleep(WAIT_SLEEP);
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
        while (retryCount < RETRY_COUNT) {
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
        while (retryCount < RETRY_COUNT) {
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
        while (retryCount < RETRY_COUNT) {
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
        while (retryCount < RETRY_COUNT) {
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
        while (retryCount < RETRY_COUNT) {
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
        while (retryCount < RETRY_COUNT) {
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
            workflowSleep(WAIT_SLEEP);
        }
    }

    /**
     * Importvv task events retrieved from event log.
     */
    private class ImportvvTaskEvent
    {
        private String taskName;
        long taskId;
        String status;
        String progress;
        String jobId;

        Calendar eventTime;

        /**
         * Constructor by migration event.
         * 
         * @param e
         *            migration event
         */
        ImportvvTaskEvent(TPDEvent e)
        {
            if (e.getMessage() != null)
            {
                //. Message format: <vv name> <task id> <status> <progress> <job id>
                String[] elements = e.getMessage().split(" ");
                if (elements.length >= 5)
                {
                    taskName = elements[0];
                    // A message with fewer than five space-separated fields leaves every field at
                    // its default (null, taskId 0); a non-numeric second field throws
                    // NumberFormatException out of the constructor.
                    taskId = Long.parseLong(elements[1]);
                    status = elements[2];
                    progress = elements[3];
                    jobId = elements[4];
                }

                // The event time is taken whenever a message exists, even when the fields were not
                // parsed.
                eventTime = e.getFirstTime();
            }
        }

        /**
         * Gets task name.
         * 
         * @return task name
         */
        public String getTaskName()
        {
            return taskName;
        }

        /**
         * Gets task ID.
         * 
         * @return task ID
         */
        public long getTaskID()
        {
            return taskId;
        }

        /**
         * Gets status.
         * 
         * @return status.
         */
        public String getStatus()
        {
            return status;
        }

        /**
         * Gets progress.
         * 
         * @return progress
         */
        public String getProgress()
        {
            return progress;
        }

        /**
         * Gets job ID.
         * 
         * @return job ID
         */
        public String getJobId()
        {
            return jobId;
        }

        /**
         * Gets event time.
         * 
         * @return event time.
         */
        public Calendar getEventTime()
        {
            return eventTime;
        }
    }

  
    /**
     * Checks scheduling volume migration result.
     * 
     * @throws TPDException
     *             transfer processing exception
     */
    private void checkScheduleVolumeResult() throws TPDException
    {
        TPDMigrationPhase currentPhase = TPDMigrationPhase.SCHEDULING;
        String systemUID = migrationData.getDstArrayUID();
        String systemName = getSystemName(systemUID);

        int retryCount = 0;
        boolean partialSuccess = false;
        // Three passes at most: the counter is checked before it is incremented, so the body runs
        // with retryCount 0, 1 and 2 on entry.
        while (retryCount++ < RETRY_COUNT)
        {
            boolean success = true;
            //. Make sure we have latest schedule tasks
            TPDPollExecutorUtil.executePoll(systemUID,
                                            TPDEventComponentType.SCHEDULER,
                                            0);

            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
            {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                {
                    TPDMigrationResult result =
                            vol.getMigrationResult(currentPhase);

                    //. Volumes whose scheduling result is already OK count as scheduled
                    if (result.getState() == TPDMigrationVolumeState.OK)
                    {
                        // partialSuccess is never reset between passes, so one volume scheduled in
                        // any pass is enough to mark the whole migration SCHEDULED.
                        partialSuccess = true;
                        continue;
                    }

                    String volName = vol.getDestinationName();
                    TPDScheduleTask scheduleTask =
                            getScheduleTask(volName,
                                            systemUID,
                                            vol.getScheduledDateTime());

                    if (scheduleTask != null)
                    {
                        partialSuccess = true;
                        setMigrationResult(result,
                                           TPDMigrationVolumeState.SCHEDULED,
                                           null,
                                           "");
                    }
                    else
                    // Schedule task not found
                    {
                        // One missing schedule task fails this pass and causes another poll and
                        // re-check, up to the three-pass limit.
                        success = false;
                        String error = result.getError();
                        // An error already recorded on the result is kept, so the localized
                        // not-found message only fills an empty slot.
                        if (StringUtils.isEmpty(error))
                        {
                            error =
                                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                                             "Error.NOT_FOUND_IN_CACHE",
                                                             "Schedule",
                                                             volName,
                                                             systemName);
                        }

                        setMigrationResult(result,
                                           TPDMigrationVolumeState.SUSPENDED,
                                           null,
                                           error);
                        logger.error(logMigrationDataInfo()
                                             + String.format("Failed to schedule volume %s on system %s, %s",
                                                             volName,
                                                             systemName,
                                                             error));
                    }

                    // The result is written back on every path, including the SCHEDULED and
                    // SUSPENDED updates above.
                    vol.setMigrationResult(currentPhase, result);
                }
            }

            if (success)
            {
                // Exit loop because all volumes are scheduled successfully.
                break;
            }
        }

        // Set main migration state TPDMigrationState depending on whether
        // any volume was successfully scheduled.
        if (partialSuccess)
        {
            // At least some volumes scheduled successfully
            updateState(TPDMigrationState.SCHEDULED);
        }
        else
        {
            // Reached only when no volume was ever scheduled; every volume, including any counted
            // in earlier passes, is forced to SUSPENDED with a null error.
            int suspendedCount = 0;
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
            {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                {
                    TPDMigrationResult result =
                            vol.getMigrationResult(TPDMigrationPhase.SCHEDULING);

                    setMigrationResult(result,
                                       TPDMigrationVolumeState.SUSPENDED,
                                       null,
                                       null);
                    suspendedCount++;
                }
            }

            String error = migrationData.getLastError();
            // The migration's last error takes precedence over the generic count message, e.g.
            // four volumes give "4" as the argument.
            if (StringUtils.isEmpty(error))
            {
                error =
                        TPDI18N.formatWithBundle("LOCALIZED_API",
                                                 "Error.SCHEDULE_VOLUMES_SUSPENDED",
                                                 Integer.toString(suspendedCount));
            }

            throw new TPDException(error);
        }
    }

    /**
     * Monitors importvv task.
     * 
     * @throws TPDException
     *             transfer processing exception
     */
    private void monitorImportvvTasks() throws TPDException
    {
        TPDMigrationPhase currentPhase = TPDMigrationPhase.IMPORTING;
        int retryCount = 0;

        String srcArrayUID = migrationData.getSrcArrayUID();
        String dstArrayUID = migrationData.getDstArrayUID();
        String systemName = getSystemName(dstArrayUID);

        //Poll latest tasks from the destination array
        TPDPollExecutorUtil.executePoll(dstArrayUID,
                                        TPDEventComponentType.TASK,
                                        0);

        //Re-check cached tasks periodically
        long lastCheckTaskTime = System.currentTimeMillis();
        // Starts true so the first pass inspects every running volume; afterwards volumes are only
        // re-read once a minute or when their priority changed.
        boolean checkChachedTask = true;

        while (true)
        {
            //check stop again
            checkStopWorkflow();

            boolean retry = false;
            //. Counts tasks still running; the loop stops when none are left
            int runningTasks = 0;
            //. Set when a task id was recovered and migration data needs saving
            boolean save_migration = false;

            //force check chached task again
            if (System.currentTimeMillis() - lastCheckTaskTime > 60000)
            {
                checkChachedTask = true;
                lastCheckTaskTime = System.currentTimeMillis();
            }

            // OIU source: check the OIU connection and the destination connection.
            boolean issuspendWorkflow = false;
            if (migrationData.getMigrationSourceSystemType().equals("OIU"))
            {
                if (!isOIUConnectionAlive(srcArrayUID)
                        || !isConnectionAlive(dstArrayUID))
                {
                    // Error code 1003 is set on the migration before the exception so callers can
                    // read it from the migration data.
                    migrationData.setLastErrorCode(1003);
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                                    "Error.ARRAY_DISCONNECTED_REMOVED"));
                }
            }
            else
            // Other sources: both array connections must be alive.
            {
                if (!isConnectionAlive(srcArrayUID)
                        || !isConnectionAlive(dstArrayUID))
                {
                    migrationData.setLastErrorCode(1003);
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                                    "Error.ARRAY_DISCONNECTED_REMOVED"));
                }
            }

            // Read lock only: entity IDs and results are updated in place while holding it, so
            // writers to the volume data are excluded but other readers are not.
            this.virtualVolumeLock.readLock().lock();
            try
            {
                for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
                {
                    for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                    {
                        TPDMigrationResult result =
                                vol.getMigrationResult(currentPhase);

                        // Volumes past RUNNING are not counted as running, so runningTasks reaches
                        // zero once every volume has a final state.
                        if (result.getState().laterThan(TPDMigrationVolumeState.RUNNING))
                        {
                            // Importvv tasks for this volume is already suspended, failed or OK
                            if (!(result.getState() == TPDMigrationVolumeState.OK)
                                    && vvSet.getConsistencyGroup())
                            {
                                //. For the sake of data integrity, once one virtual volume is 'not' OK, the copy back must stop
                                issuspendWorkflow = true;
                            }
                            continue;
                        }

                        runningTasks++;

                        // Skipped volumes still count as running, so the loop keeps going while
                        // they are not looked up.
                        if ((!checkChachedTask) && !vol.getPriorityChanged())
                        {
                            continue;
                        }

                        long taskId = getTaskId(result.getEntityID());
                        TPDArrayTask importTask = null;
                        // A negative id means no usable task id is stored yet; the task is then
                        // searched by destination name and import start time.
                        if (taskId < 0)
                        {
                            // Get task by task name
                            importTask =
                                    getLastImportTask(vol.getDestinationName(),
                                                      dstArrayUID,
                                                      vol.getImportStartTime());
                            //. Store the found task id in the result
                            if (importTask != null)
                            {
                                result.setEntityID(Long.toString(importTask.getID()));
                                // The recovered task id is persisted after the lock is released,
                                // so a restart finds the task directly by id.
                                save_migration = true;
                            }
                        }
                        else
                        {
                            // Get Importvv task with id from task cache
                            importTask =
                                    getImportTaskByIDName(result.getEntityID(),
                                                          vol.getDestinationName(),
                                                          dstArrayUID);
                        }

                        if (importTask != null)
                        {
                            updateImportTaskResult(importTask, result);
                            vol.setMigrationResult(currentPhase, result);
                            if (result.getState() == TPDMigrationVolumeState.RUNNING)
                            {
                                // Importvv task for this volume is still
                                // running
                                logger.info(logMigrationDataInfo()
                                                    + "Importvv task for virtual volume "
                                                    + vol.getDestinationName()
                                                    + " is still running.");
                                // check priority is changed
                                if (vol.getPriorityChanged())
                                {
                                    // The priority change is applied only while the task is
                                    // RUNNING; the flag is cleared only after setTaskPriority
                                    // returns.
                                    setTaskPriority(dstArrayUID,
                                                    importTask.getID(),
                                                    vol.getPriority());
                                    vol.setPriorityChanged(false);
                                }
                            }
                        }
                        else
                        {
                            //import task not found in cache
                            if (retryCount < RETRY_COUNT)
                            {
                                retry = true;
                            }
                            else
                            {
                                String error = result.getError();
                                if (StringUtils.isEmpty(error))
                                {
                                    error =
                                            TPDI18N.formatWithBundle("LOCALIZED_API",
                                                                     "Error.TASK_NOT_FOUND_IN_CACHE",
                                                                     "Importvv",
                                                                     vol.getDestinationName(),
                                                                     systemName);
                                }

                                setMigrationResult(result,
                                                   TPDMigrationVolumeState.SUSPENDED,
                                                   null,
                                                   error);
                                vol.setMigrationResult(currentPhase, result);
                                logger.error(logMigrationDataInfo()
                                                     + String.format("Failed to import volume %s on system %s, %s",
                                                                     vol.getDestinationName(),
                                                                     systemName,
                                                                     error));
                            }
                        }
                    }
                }
            }
            finally
            {
                this.virtualVolumeLock.readLock().unlock();
            }

            // The loop ends either when nothing is running or when a consistency group has a
            // failed member.
            if (runningTasks == 0
                    || issuspendWorkflow == true)
            {
                // We dont have any running imporvv task in the list
                return;
            }

            if (checkChachedTask)
            {
                logger.info(logMigrationDataInfo()
                                    + String.format("There are import virtual volume tasks still running, continue...",
                                                    Integer.valueOf(runningTasks)));
            }

            //Save migration data, if workflow need
            if (save_migration)
            {
                saveMigrationData();
            }

            //polling importvv task during we do not find task in cache, and the workflow will retry 3 times
            if (retry)
            {
                //retry
                retryCount++;
                //. Refresh the task cache before retrying
                TPDPollExecutorUtil.executePoll(dstArrayUID,
                                                TPDEventComponentType.TASK,
                                                0);
            }

            if (checkChachedTask)
            {
                checkChachedTask = false;
            }

            // A half-second pause between passes; with cache checks once a minute, most passes
            // only recount states.
            workflowSleep(WAIT_SLEEP);
        }
    }

    /**
     * Gets all importvv events.
     * 
     * @param failedTaskOnly
     *            failed task only.
     * @return list of importvv events.
     */
    private List<ImportvvTaskEvent>
            getAllImportvvEvents(boolean failedTaskOnly)
    {
        Calendar s = null;
        Calendar e = null;
        String dstArrayUID = migrationData.getDstArrayUID();

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                TPDMigrationResult result =
                        vol.getMigrationResult(TPDMigrationPhase.IMPORTING);

                // With failedTaskOnly, OK volumes are ignored so the event window covers only
                // tasks that may need re-evaluation.
                if (failedTaskOnly
                        && result.getState() == TPDMigrationVolumeState.OK)
                {
                    // Skip successfully imported volumes
                    continue;
                }

                TPDArrayTask importTask =
                        getImportTaskByIDName(result.getEntityID(),
                                              vol.getDestinationName(),
                                              dstArrayUID);
                if (importTask != null)
                {
                    Calendar taskCompleteTime = importTask.getEndTime();
                    // Tasks without an end time are still running or unknown and do not widen the
                    // window.
                    if (taskCompleteTime == null)
                    {
                        continue;
                    }

                    // Widen the start/end range to cover every task completion time
                    if (s == null
                            || s.after(taskCompleteTime))
                    {
                        if (s == null)
                        {
                            s = Calendar.getInstance();
                        }
                        // The bounds are copied into new Calendar objects, so the later minute
                        // adjustments do not change the task's own end time.
                        s.setTime(taskCompleteTime.getTime());
                    }

                    if (e == null
                            || e.before(taskCompleteTime))
                    {
                        if (e == null)
                        {
                            e = Calendar.getInstance();
                        }
                        e.setTime(taskCompleteTime.getTime());
                    }
                }
            }
        }

        if (s == null
                || e == null)
        {
            // Empty when no matching task has finished; no event query is made then.
            return Collections.<ImportvvTaskEvent> emptyList();
        }

        // One minute either side of the completion span, e.g. ends at 10:02 and 10:05 query events
        // from 10:01 to 10:06.
        s.add(Calendar.MINUTE, -1);
        e.add(Calendar.MINUTE, 1);

        // A null task accepts events for any importvv task that belongs to this workflow.
        return getImportvvEvents(null, s, e);
    }

    /**
     * Gets importvv events by importvv task.
     * 
     * @param task
     *            importvv task
     * @return list of importvv events
     */
    private List<ImportvvTaskEvent> getImportvvEventsByTask(TPDArrayTask task)
    {
        if (task == null
                || task.getEndTime() == null)
        {
            // A task that is missing or not finished has no event window, so the result is empty
            // rather than a query.
            return Collections.<ImportvvTaskEvent> emptyList();
        }

        Calendar s = Calendar.getInstance();
        Calendar e = Calendar.getInstance();

        s.setTime(task.getEndTime().getTime());
        e.setTime(task.getEndTime().getTime());

        s.add(Calendar.MINUTE, -1);
        e.add(Calendar.MINUTE, 1);

        return getImportvvEvents(task, s, e);
    }

    /**
     * Gets Importvv events by scope.
     * 
     * @param task
     *            TPD array task
     * @param startTime
     *            start time
     * @param endTime
     *            end time
     * @return list of Importvv events
     */
    private List<ImportvvTaskEvent> getImportvvEvents(TPDArrayTask task,
                                                      Calendar startTime,
                                                      Calendar endTime)
    {
        try
        {
            TPDConnector conn = getConnector(migrationData.getDstArrayUID());
            // At most 5000 events are read for the window; events beyond that limit are not
            // considered.
            List<TPDEvent> eventObjs = conn.getEvents(startTime, endTime, MAX_EVENTS_PER_SYSTEM);
            if (eventObjs == null)
            {
                return Collections.<ImportvvTaskEvent> emptyList();
            }

            List<ImportvvTaskEvent> events = new ArrayList<ImportvvTaskEvent>();
            for (TPDEvent e : eventObjs)
            {
                // Found Importvv task event
                // <vv name> <task id> <status> <progress> <job id>
                if (e.getType() != null
                        && e.getType().equals("task region done"))
                {
                    ImportvvTaskEvent ie = new ImportvvTaskEvent(e);
                    // Only events whose job id matches this workflow's UID are kept, so other
                    // migrations on the same array are ignored.
                    if (TPDStringUtil.nullOrEmptyEquals(getUID(),
                                                        ie.getJobId()))
                    {
                        // An event matches a task either by id or by name; with no task given,
                        // every event of this job is kept.
                        if (task == null
                                || (task.getID() == ie.getTaskID())
                                || TPDStringUtil.nullOrEmptyEquals(ie.getTaskName(),
                                                                   task.getName()))
                        {
                            events.add(ie);
                        }
                    }
                }
            }

            return events;
        }
        catch (Exception e)
        {
            logger.warn(logMigrationDataInfo()
                                + "Unable to get importvv events.",
                        e);
            // Failures are recorded as the migration's last error and produce an empty list, so
            // callers treat them as "no events yet".
            migrationData.setLastError("Unable to get importvv events, "
                    + e.getLocalizedMessage());
        }

        return Collections.<ImportvvTaskEvent> emptyList();
    }

    /**
     * Checks Importvv result for unknown failed task.
     * 
     * @throws TPDException
     *             transfer processing exception
     */
    private void checkImportvvResult() throws TPDException
    {
        TPDMigrationPhase currentPhase = TPDMigrationPhase.IMPORTING;

        // One-minute deadline for resolving FAILED_UNKNOWN volumes; any still unresolved when it
        // passes stay SUSPENDED.
        Long timeout = System.currentTimeMillis() + 60000; //1min
        String dstArrayUID = migrationData.getDstArrayUID();
        while (System.currentTimeMillis() < timeout)
        {
            //. For 'FAILED_UNKNOWN': wait 3 seconds before checking the task events again, until 1 minute has passed
            boolean hasUnknowStatus = false;
            // Events are fetched once per pass and shared by all volumes checked in that pass.
            List<ImportvvTaskEvent> importvvEvents = getAllImportvvEvents(true);
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
            {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                {
                    TPDMigrationResult result =
                            vol.getMigrationResult(currentPhase);

                    // Only suspended volumes tagged FAILED_UNKNOWN are re-examined; others keep
                    // their state.
                    if (result.getState() == TPDMigrationVolumeState.SUSPENDED
                            && TPDStringUtil.nullOrEmptyEquals(result.getData(),
                                                               "FAILED_UNKNOWN"))
                    {
                        TPDArrayTask task =
                                getImportTaskByIDName(result.getEntityID(),
                                                      vol.getDestinationName(),
                                                      dstArrayUID);
                        String taskFailedStatus =
                                getTaskFailedStatus(task, importvvEvents);
                        if (TPDStringUtil.nullOrEmptyEquals(taskFailedStatus,
                                                            "FAILED"))
                        {
                            // A confirmed FAILED result turns the volume from SUSPENDED to FAILED
                            // and keeps its existing error text.
                            setMigrationResult(result,
                                               TPDMigrationVolumeState.FAILED,
                                               null,
                                               result.getError());
                            vol.setMigrationResult(currentPhase, result);
                        }
                        else if (TPDStringUtil.nullOrEmptyEquals(taskFailedStatus,
                                                                 "FAILED_RESTARTABLE"))
                        {
                            // A restartable failure keeps the volume SUSPENDED, but the state is
                            // rewritten through setMigrationResult.
                            setMigrationResult(result,
                                               TPDMigrationVolumeState.SUSPENDED,
                                               null,
                                               result.getError());
                            vol.setMigrationResult(currentPhase, result);
                        }
                        else
                        {
                            //unknow status. continue to get importvv event status
                            hasUnknowStatus = true;
                        }
                    }
                }
            }

            if (!hasUnknowStatus)
            {
                //. No importvv task with unknown status left, just leave
                break;
            }
            //Sleep 3 seconds and then retry
            workflowSleep(RETRY_SLEEP);
        }

        int failedImport = 0;
        int suspendedImport = 0;
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                TPDMigrationResult result =
                        vol.getMigrationResult(currentPhase);
                TPDMigrationVolumeState state = result.getState();
                // RUNNING volumes are not counted, so a monitor stopped by a consistency group
                // does not report still-running volumes as failures.
                if (state == TPDMigrationVolumeState.OK
                        || state == TPDMigrationVolumeState.RUNNING)
                {
                    continue;
                }
                else if (state == TPDMigrationVolumeState.FAILED)
                {
                    failedImport++;
                }
                else
                {
                    suspendedImport++;
                }
            }
        }

        String error = null;
        // Mixed failures report both counts, e.g. 2 failed and 1 suspended; only the failed-only
        // case marks the migration FAILED.
        if (failedImport > 0
                && suspendedImport > 0)
        {
            error =
                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                             "Error.IMPORTVV_FAILED_AND_SUSPENDED",
                                             Integer.toString(failedImport),
                                             Integer.toString(suspendedImport));
        }
        else if (failedImport > 0)
        {
            error =
                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                             "Error.IMPORTVV_TASK_FAILED",
                                             Integer.toString(failedImport));
            migrationData.updateState(TPDMigrationState.FAILED);
        }
        else if (suspendedImport > 0)
        {
            error =
                    TPDI18N.formatWithBundle("LOCALIZED_API",
                                             "Error.IMPORTVV_TASK_SUSPENDED",
                                             Integer.toString(suspendedImport));
        }

        if (error != null)
        {
            if (StringUtils.isNotEmpty(migrationData.getLastError()))
            {
                // The migration's last error is appended after two spaces, so event-query problems
                // appear in the thrown message.
                error = error + "  " + migrationData.getLastError();
            }

            throw new TPDException(error);
        }
    }

    private void workflowSleep(long ms)
    {
        try
        {
            // An interrupt cuts the sleep short and is swallowed; the interrupt flag is not
            // restored, so callers loop on.
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            //do nothing
        }
    }

    private Calendar getCurrentDate(String arrayUID) throws TPDException
    {
        int count = 0;
        Calendar currentDate = null;

        logger.info(logMigrationDataInfo() + "Execute getCurrentDate()");
        while (true)
        {
            try
            {
                count++;
                // A null date is treated like a failed call and retried, up to three attempts
                // three seconds apart.
                currentDate = getConnector(arrayUID).getCurrentDate();
                if (currentDate == null)
                {
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                                    "Error.ARRAY_TIME_NOTSET"));
                }

                return currentDate;
            }
            catch (TPDException te)
            {
                logger.warn(logMigrationDataInfo()
                                    + "Exception caught in getCurrentDate.",
                            te);
                if (count >= RETRY_COUNT)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute getCurrentDate.",
                                 te);
                    // The last exception is rethrown as is, unlike setKeyValuePairs, which wraps
                    // it in a localized message.
                    throw te;
                }
                workflowSleep(RETRY_SLEEP);
            }
        }
    }

    /**
     * Sets key/value pairs on an array object, retrying up to 3 times.
     * 
     * @param arrayUID
     *            array UID
     * @param keyRoot
     *            key root
     * @param objType
     *            object type
     * @param objName
     *            object name
     * @param objId
     *            object ID
     * @param kvs
     *            key/value pairs
     * @throws TPDException
     *             transfer processing exception
     */
    private void setKeyValuePairs(String arrayUID,
                                  String keyRoot,
                                  String objType,
                                  String objName,
                                  long objId,
                                  Map<String, String> kvs) throws TPDException
    {
        int count = 0;

        while (true)
        {
            try
            {
                count++;
                // "vv" objects use the connector call without an object type; every other type
                // passes objType through.
                if (objType.equals("vv"))
                {
                    getConnector(arrayUID).setKeyValuePairs(keyRoot,
                                                            objName,
                                                            objId,
                                                            kvs);
                }
                else
                {
                    getConnector(arrayUID).setKeyValuePairs(keyRoot,
                                                            objType,
                                                            objName,
                                                            objId,
                                                            kvs);
                }
                return;
            }
            catch (TPDException te)
            {
                logger.warn(logMigrationDataInfo()
                                    + "Exception caught in setKeyValuePairs",
                            te);
                if (count >= RETRY_COUNT)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute setKeyValuePairs",
                                 te);
                    // After three failed attempts the cause is replaced by a localized error
                    // naming the system; the original stays only in the log.
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                                    "Error.SETKV_FAILED",
                                                                    getSystemName(arrayUID)));
                }
                workflowSleep(RETRY_SLEEP);
            }
        }
    }

    /**
     * Removes the schedules of the migration volumes.
     * 
     * @param arrayUID
     *            array UID
     * @throws TPDException
     *             transfer processing exception
     */
    private void removeSchedules(String arrayUID) throws TPDException
    {
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                Calendar scheduledDateTime = vol.getScheduledDateTime();
                // Volumes without a scheduled time never had a schedule created, so no lookup is
                // done.
                if (scheduledDateTime != null)
                {
                    TPDScheduleTask sched =
                            getScheduleTask(vol.getDestinationName(),
                                            migrationData.getDstArrayUID(),
                                            scheduledDateTime);
                    if (sched != null)
                    {
                        // A failed removal throws at once and leaves the remaining schedules in
                        // place.
                        getConnector(arrayUID).removeSchedule(new TPDBaseOp(sched.getName()));
                    }
                }
            }
        }
    }

    /**
     * Removes key/value pairs from an array object, retrying up to 3 times.
     * 
     * @param arrayUID
     *            array UID
     * @param keyRoot
     *            key root
     * @param objType
     *            object type
     * @param objName
     *            object name
     * @param objId
     *            object ID
     * @throws TPDException
     *             transfer processing exception
     */
    private void removeKeyValuePairs(String arrayUID,
                                     String keyRoot,
                                     String objType,
                                     String objName,
                                     long objId) throws TPDException
    {
        int count = 0;

        if (objType.equals("vv"))
        {
            logger.info(logMigrationDataInfo()
                                + String.format("Execute removeKeyValuePairs(%s, %s, %d)",
                                                keyRoot,
                                                objName,
                                                Long.valueOf(objId)));
        }
        else
        {
            logger.info(logMigrationDataInfo()
                                + String.format("Execute removeKeyValuePairs(%s, %s, %s, %d)",
                                                keyRoot,
                                                objType,
                                                objName,
                                                Long.valueOf(objId)));
        }
        while (true)
        {
            try
            {
                count++;
                if (objType.equals("vv"))
                {
                    getConnector(arrayUID).removeKeyValuePairs(keyRoot,
                                                               objName,
                                                               objId);
                }
                else
                {
                    getConnector(arrayUID).removeKeyValuePairs(keyRoot,
                                                               objType,
                                                               objName,
                                                               objId);
                }
                return;
            }
            catch (TPDException te)
            {
                logger.warn(logMigrationDataInfo()
                                    + "Exception caught in removeKeyValuePairs",
                            te);
                if (count >= RETRY_COUNT)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute removeKeyValuePairs",
                                 te);
                    throw te;
                }
                workflowSleep(RETRY_SLEEP);
            }
        }
    }

    /**
     * Gets TPD object XLAT value.
     * 
     * @param conn
     *            TPD connector
     * @param xlatMapName
     *            XLAT Map Name
     * @param actual
     *            XLAT actual value
     * @return TPD object XLAT value
     */
    private TPDOpXlatType getOpXlatValue(TPDConnector conn,
                                         String xlatMapName,
                                         BigInteger actual)
    {
        return conn.getOpXlatValue(xlatMapName, actual);
    }

    /**
     * Creates an object set.
     * 
     * @param arrayUID
     *            array UID
     * @param createObjSet
     *            create object set
     * @throws TPDException
     *             transfer processing exception
     */
    private void createObjectSet(String arrayUID,
                                 TPDCreateObjectSet createObjSet) throws TPDException
    {
        int count = 0;

        logger.info(logMigrationDataInfo()
                            + String.format("Execute createObjectSet(%s)",
                                            toJsonString(createObjSet)));
        while (true)
        {
            try
            {
                count++;
                getConnector(arrayUID).createObjectSet(createObjSet);
                return;
            }
            catch (TPDException te)
            {
                logger.warn(logMigrationDataInfo()
                                    + "Exception caught in createObjectSet",
                            te);
                // Exceptions that needRetryException rejects fail immediately; only retryable ones
                // get up to three attempts.
                if (!needRetryException("createobjectset", te))
                {
                    // failed without any retry
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute createObjectSet",
                                 te);
                    throw te;
                }

                if (count >= RETRY_COUNT)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute createObjectSet",
                                 te);
                    throw te;
                }
                workflowSleep(RETRY_SLEEP);
            }
        }
    }

    /**
     * Modifies an object set.
     * 
     * @param arrayUID
     *            array UID
     * @param modifyObjSet
     *            modify object set
     * @throws TPDException
     *             transfer processing exception
     */
    private void modifyObjectSet(String arrayUID,
                                 TPDSetObjectSet modifyObjSet) throws TPDException
    {
        int count = 0;

        logger.info(logMigrationDataInfo()
                            + String.format("Execute modifyObjectSet(%s)",
                                            toJsonString(modifyObjSet)));
        while (true)
        {
            try
            {
                count++;
                getConnector(arrayUID).modifyObjectSet(modifyObjSet);
                return;
            }
            catch (TPDException te)
            {
                // Every exception is retried here, with no retryability check and no warning for
                // the earlier attempts.
                if (count >= RETRY_COUNT)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute modifyObjectSet",
                                 te);
                    throw te;
                }
                workflowSleep(RETRY_SLEEP);
            }
        }
    }

    private void removeObjectSet(String arrayUID, TPDObjectSetOp removeObjectSet) throws TPDException {
        int count = 0;
        logger.info(logMigrationDataInfo() + String.format("Execute removeObjectSet(%s)", toJsonString(removeObjectSet)));
        while (true) {
            try {
                count++;
                getConnector(arrayUID).removeObjectSet(removeObjectSet);
                break;
            } catch (TPDException e) {
                logger.warn(logMigrationDataInfo() + "Exception caught in removeObjectSet", e);
                // Errors that need no retry are logged and swallowed, so the method returns
                // normally; retryable ones get three attempts in total.
                if (needRetryException("removeobjectset", e)) {
                    if (count < RETRY_COUNT) {
                        workflowSleep(RETRY_SLEEP);
                        continue;
                    }
                    logger.error(logMigrationDataInfo() + "Fail to execute removeObjectSet", e);
                    throw e;
                }
                break;
            }
        }
    }

    private void createVLUN(String arrayUID, TPDCreateVlun createVlun) throws TPDException {
        logger.info(logMigrationDataInfo() + String.format("Execute createVLUN(%s)", toJsonString(createVlun)));
        int count = 0;
        while (true) {
            try {
                count++;
                getConnector(arrayUID).createVLUN(createVlun);
                break;
            } catch (TPDException e) {
                // A retryable error gets three attempts in total, 3 seconds apart, before it is
                // rethrown.
                if (needRetryException("createvlun", e)) {
                    if (count < RETRY_COUNT) {
                        workflowSleep(RETRY_SLEEP);
                        continue;
                    }
                    logger.error(logMigrationDataInfo() + "Fail to execute createVLUN", e);
                    throw e;
                } else {
                    // Check whether the volume is already exported on the array
                    TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.VLUN, 0);
                    TPDVlun vlun = getVlun(createVlun.getName(), createVlun.getHostName(), arrayUID);
                    if (vlun != null) {
                        break;
                    }
                    // Retry with a '+' LUN ID so the array picks a free one
                    createVlun.setLunID("0+");
                    continue;
                }
            }
        }
    }

    public void removeVLUN(String arrayUID, TPDRemoveVlun removeVlun) throws TPDException {
        int count = 0;
        logger.info(logMigrationDataInfo() + String.format("Execute removeVLUN(%s)", toJsonString(removeVlun)));
        while (true) {
            try {
                count++;
                getConnector(arrayUID).removeVLUN(removeVlun);
                break;
            } catch (TPDException e) {
                logger.warn(logMigrationDataInfo() + "Exception caught in removeVLUN", e);
                // Like removeObjectSet, a non-retryable error ends the method without throwing.
                if (needRetryException("removevlun", e)) {
                    if (count < RETRY_COUNT) {
                        workflowSleep(RETRY_SLEEP);
                        continue;
                    }
                    logger.error(logMigrationDataInfo() + "Fail to execute removeVLUN", e);
                    throw e;
                }
                break;
            }
        }
    }

    private void setTask(String arrayUID, TPDBaseXlatOpID setTask) throws TPDException {
        int count = 0;
        logger.info(logMigrationDataInfo() + String.format("Execute setTask(%s)", toJsonString(setTask)));
        while (true) {
            try {
                count++;
                getConnector(arrayUID).setTask(setTask);
                break;
            } catch (TPDException e) {
                logger.warn(logMigrationDataInfo() + "Exception caught in setTask", e);
                // Every error is retried, regardless of type, for three attempts in total 3
                // seconds apart.
                if (count < RETRY_COUNT) {
                    workflowSleep(RETRY_SLEEP);
                } else {
                    throw e;
                }
            }
        }
    }

    private void removeVolumes(String arrayUID, List<String> removeVols) throws TPDException {
        if (TPDCollectionUtil.nullOrEmpty(removeVols)) {
            return;
        }

        int maxRemoves = TPDConstant.MAX_VV_REMOVE.getValue(getConnector(arrayUID).getArrayUID()).intValue();
        // make sure maxRemoves is at least 1
        if (maxRemoves < 1) {
            maxRemoves = 1;
        }
        logger.info(logMigrationDataInfo() + "MAX number of volumes: " + maxRemoves);

        List<TPDException> exceptions = new ArrayList<TPDException>();
        int totalRemove = 0;
        List<String> vvs = new ArrayList<String>(maxRemoves > removeVols.size() ? removeVols.size() : maxRemoves);
        for (String vvRemove : removeVols) {
            totalRemove++;
            vvs.add(vvRemove);
            // A batch is sent when it reaches maxRemoves or when the last volume has been added,
            // so with 7 volumes and maxRemoves 3 the calls carry 3, 3 and 1 names.
            if (vvs.size() == maxRemoves || totalRemove == removeVols.size()) {
                int count = 0;
                logger.info(logMigrationDataInfo() + String.format("Execute removeVolumes (%s)", toJsonString(vvs)));
                while (true) {
                    try {
                        count++;
                        getConnector(arrayUID).removeVolumes(new TPDBaseListOp(vvs));
                        break;
                    } catch (TPDException e) {
                        // A non-retryable error, or a retryable one that failed three times, does
                        // not stop the loop; only the three-times case is recorded, and the
                        // remaining batches are still sent.
                        if (needRetryException("removevv", e)) {
                            if (count < RETRY_COUNT) {
                                workflowSleep(RETRY_SLEEP);
                                continue;
                            }
                            logger.error(logMigrationDataInfo() + "Fail to execute removeVolumes", e);
                            // Add the exception here and continue to remove the rest of the volumes
                            exceptions.add(new TPDException(e.getLocalizedMessage()));
                        }
                        break;
                    }
                }
                // The same list object is reused for every batch, so it is emptied only after the
                // call that uses it has returned.
                vvs.clear();
            }
        }

        // A single failure is rethrown as is; two or more are merged into one exception, so the
        // caller sees at most one throw after all batches were tried.
        if (exceptions.size() == 1) {
            throw exceptions.get(0);
        } else if (exceptions.size() > 1) {
            TPDException e = TPDFederationManagerUtil.consolidateMultiException(new TPDMultipleException(exceptions));
            throw e;
        }
    }

    private void rescanForPM(String arrayUID) throws TPDException {
        int count = 0;
        logger.info(logMigrationDataInfo() + "Execute rescanForPM()");
        while (true) {
            try {
                count++;
                getConnector(arrayUID).rescanForPM();
                break;
            } catch (TPDException e) {
                logger.warn(logMigrationDataInfo() + "Exception caught in rescanForPM", e);
                // Every error is retried for three attempts in total; admitVolume calls this
                // inside its own retry loop.
                if (count < RETRY_COUNT) {
                    workflowSleep(RETRY_SLEEP);
                } else {
                    logger.error(logMigrationDataInfo() + "Fail to execute rescanForPM", e);
                    throw e;
                }
            }
        }
    }

    private void admitVolume(String arrayUID, TPDPMOperation pmOperation) throws TPDException {
        int count = 0;

        Long timeout = System.currentTimeMillis() + 60000L;

        logger.info(logMigrationDataInfo() + String.format("Execute admitVolume(%s)", toJsonString(pmOperation)));
        while (true) {
            try {
                count++;
                getConnector(arrayUID).admitVolume(pmOperation);
                break;
            } catch (TPDException e) {
                String errorMsg = e.getMessage();
                // A null message or a missing remote WWN is treated as the destination not yet
                // seeing the source volume: a PM rescan is run and the loop keeps trying until
                // both 60 seconds have passed and at least three attempts were made.
                if (errorMsg == null || (errorMsg.contains("Remote VV WWN") && errorMsg.contains("does not exist"))) {
                    logger.warn(logMigrationDataInfo() + "Exception caught in admitVolume", e);
                    if ((System.currentTimeMillis() > timeout) && (count >= RETRY_COUNT)) {
                        logger.error(logMigrationDataInfo() + "Fail to execute admitVolume", e);
                        throw e;
                    }
                    rescanForPM(arrayUID);
                    // This path waits 9 seconds and then the common 3 seconds below, about 12
                    // seconds per attempt, on top of any rescan retries.
                    workflowSleep(9000L);
                } else {
                    logger.warn(logMigrationDataInfo() + "Exception caught in admitVolume", e);
                    // Any other error gets three attempts in total, 3 seconds apart, with no time
                    // limit.
                    if (count >= RETRY_COUNT) {
                        logger.error(logMigrationDataInfo() + "Fail to execute admitVolume", e);
                        throw e;
                    }
                }
                workflowSleep(RETRY_SLEEP);
            }
        }
    }

    /**
     * Returns false when no connector exists for the destination array and true without any call
     * when the migration has no destination volumes.
     */
    private boolean rescanVVs() throws TPDException {

        TPDConnector conn = getConnector(migrationData.getDstArrayUID());
        if (conn != null) {
            List<String> vvNameList = getDestVVNameList();
            if (vvNameList.isEmpty()) {
                return true;
            } else {
                return conn.rescanVVs(new TPDBaseListOp(vvNameList));
            }
        } else {
            return false;
        }
    }

    private long importVolume(String arrayUID, TPDPMOperation pmOperation) throws TPDException {
        int count = 0;
        long taskId = -1;
        logger.info(logMigrationDataInfo() + String.format("Execute importVolume(%s)", toJsonString(pmOperation)));
        while (true) {
            try {
                count++;
                if (pmOperation.isConsistencyGroup()) {
                    taskId = getConnector(arrayUID).importVolumeSet(pmOperation);
                } else {
                    taskId = getConnector(arrayUID).importVolume(pmOperation);
                }
                break;
            } catch (TPDException e) {
                logger.warn(logMigrationDataInfo() + "Exception caught in TPDMigratioWorkflow::importVolume", e);
                // Only retryable errors get the three attempts; any other error is rethrown at
                // once.
                if (needRetryException("importvv", e)) {
                    if (count < RETRY_COUNT) {
                        workflowSleep(RETRY_SLEEP);
                        continue;
                    }
                }
                logger.error(logMigrationDataInfo() + "TPDMigratioWorkflow::importVolume", e);
                throw e;
            }
        }
        return taskId;
    }

    private void scheduleImportVolume(String arrayUID, TPDPMOperation pmOperation, TPDCreatePMSched scOp)
            throws TPDException {
        int count = 0;
        logger.info(logMigrationDataInfo() + String.format("Execute scheduleImportVolume(%s)",
                toJsonString(pmOperation)));
        while (true) {
            try {
                count++;
                getConnector(arrayUID).scheduleImportVolume(pmOperation, scOp);
                break;
            } catch (TPDException e) {
                logger.error(logMigrationDataInfo() + "TPDMigratioWorkflow::scheduleImportVolume", e);
                // Every error is retried for three attempts in total, 3 seconds apart.
                if (count < RETRY_COUNT) {
                    workflowSleep(RETRY_SLEEP);
                } else {
                    throw e;
                }
            }
        }
    }

    private void syncRemoteCopyGroup(String arrayUID, String groupName, TPDMigrationRCGroup migrationRcGroup,
            boolean noResyncSave) throws TPDException {
        boolean force = false;
        try {
            TPDConnector conn = getConnector(arrayUID);
            // The array's clock is read before the sync starts so that completion can be judged by
            // a sync time at or after this moment, not by a sync that happened earlier.
            Calendar syncStartTime = getCurrentDate(arrayUID);
            conn.syncRemoteCopyGroup(new TPDSyncRCopyGroup(groupName, noResyncSave, force));
            conn = null;
            migrationRcGroup.setSyncStartTime(syncStartTime);
            // The poll refreshes remote-copy and task data so the wait below reads current sync
            // times.
            TPDPollExecutorUtil.executePoll(arrayUID, COMP_RCGROUP_AND_TASK, 0);
            waitForSyncRcGroupComplete(arrayUID, groupName, syncStartTime);
        } catch (TPDException ex) {
            logger.error(logMigrationDataInfo() + "TPDMigratioWorkflow::syncRemoteCopyGroup", ex);
            throw ex;
        }
    }

    /**
     * Polls every 3 seconds for up to 30 minutes until the group's first target reports a sync
     * time equal to or later than syncStartTime; it throws a timed-out exception if that never
     * happens.
     */
    private void waitForSyncRcGroupComplete(String arrayUID, String groupName, Calendar syncStartTime)
            throws TPDException {
        Long timeout = System.currentTimeMillis() + MAX_CACHE_RC_WAIT;
        while (System.currentTimeMillis() < timeout) {
            TPDRemoteCopy rc = federationManagerUtil.getRemoteCopyForSystem(arrayUID);
            if (rc != null) {
                TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rc, groupName);
                if (null != rcGroup) {
                    // Only the first target is checked.
                    TPDRemoteCopyGroupTarget groupTarget = (TPDRemoteCopyGroupTarget) rcGroup.getTargets().get(0);
                    if (null != groupTarget && null != groupTarget.getSyncTime()
                            && (groupTarget.getSyncTime().equals(syncStartTime) || groupTarget.getSyncTime().after(
                                    syncStartTime))) {
                        return;
                    }
                }
            }
            workflowSleep(3000L);
        }
        throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));
    }

    private void stopRemoteCopyGroup(String arrayUID, TPDRemoteCopyGroup rcGroup, boolean noSnapshot)
            throws TPDException {
        logger.info(logMigrationDataInfo() + String.format("Execute stopRemoteCopyGroup(%s)", rcGroup.getName()));
        try {
            TPDConnector conn = getConnector(arrayUID);
            conn.stopRemoteCopyGroup(new TPDStopRCopyGroup(rcGroup.getName(), noSnapshot));
            conn = null;
            waitForRcGroupStop(arrayUID, rcGroup.getName());
        } catch (TPDException ex) {
            // Any failure, including a failed wait, is rethrown as a new exception carrying a
            // localized message with the group, system name and original text.
            String errorMsg = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.STOP_RC_GRP_FAILED",
                    rcGroup.getName(), getSystemName(arrayUID), ex.getLocalizedMessage());
            logger.error(
                    logMigrationDataInfo() + "Failed to stop RC group " + rcGroup.getName() + " on array "
                            + getSystemName(arrayUID), ex);
            throw new TPDException(errorMsg);
        }
    }

    private void removeRemoteCopyGroup(String arrayUID, TPDRemoteCopyGroup rcGroup) throws TPDException {
        logger.info(logMigrationDataInfo() + String.format("Execute removeRemoteCopyGroup (%s)", rcGroup.getName()));
        try {
            TPDConnector conn = getConnector(arrayUID);
            TPDBaseOp op = new TPDBaseOp(rcGroup.getName());
            op.setArrayUID(arrayUID);
            conn.removeRemoteCopyGroup(op);
            conn = null;
            waitForRcGroupRemove(arrayUID, rcGroup.getName());
        } catch (TPDException ex) {
            String errorMsg = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_RC_GRP_FAILED",
                    rcGroup.getName(), getSystemName(arrayUID), ex.getLocalizedMessage());
            logger.error(
                    logMigrationDataInfo() + "Failed to remove RC group " + rcGroup.getName() + " on array "
                            + getSystemName(arrayUID), ex);
            throw new TPDException(errorMsg);
        }
    }

    private void createRemoteCopyGroup(String arrayUID, TPDCreateRCopyGroup createGroup) throws TPDException {
        try {
            TPDConnector conn = getConnector(arrayUID);
            conn.createRemoteCopyGroup(createGroup, false);
            conn = null;
            waitForRcGroupAppear(arrayUID, createGroup.getName());
        } catch (TPDException ex) {
            String errorMsg = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.CREATE_RC_GRP_FAILED",
                    createGroup.getName(), getSystemName(arrayUID), ex.getLocalizedMessage());
            logger.error(
                    logMigrationDataInfo() + "Failed to create RC group " + createGroup.getName() + " on array "
                            + getSystemName(arrayUID), ex);
            throw new TPDException(errorMsg);
        }
    }

    private void startRemoteCopyGroup(String arrayUID, TPDStartRCopyGroup startGroup) throws TPDException {
        logger.info(logMigrationDataInfo() + String.format("Execute startRCopyGroup (%s)", toJsonString(startGroup)));
        try {
            TPDConnector conn = getConnector(arrayUID);
            conn.startRemoteCopyGroup(startGroup);
            conn = null;
            waitForRcGroupStart(arrayUID, startGroup.getName());
        } catch (TPDException ex) {
            String errorMsg = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.START_RC_GRP_FAILED",
                    startGroup.getName(), getSystemName(arrayUID), ex.getLocalizedMessage());
            logger.error(
                    logMigrationDataInfo() + "Failed to start RC group " + startGroup.getName() + " on array "
                            + getSystemName(arrayUID), ex);
            throw new TPDException(errorMsg);
        }
    }

    /**
     * All failures, including a missing connector, give an empty list; lines are split on LF or
     * CRLF.
     */
    private List<String> getTaskDetails(TPDArrayTask task) {
        try {
            TPDConnector conn = getConnector(task.getParentUID());
            String taskDetails = conn.getTaskDetails(task.getID());
            if (taskDetails == null || taskDetails.isEmpty()) {
                return Collections.emptyList();
            }
            String[] details = taskDetails.split("\\r?\\n");
            if (null == details) {
                return Collections.emptyList();
            }
            return Arrays.asList(details);
        } catch (TPDException e) {
        }
        return Collections.emptyList();
    }

    /**
     * Returns the lines that contain "Failed", joined by commas, or null when there are none or
     * the input is null.
     */
    private String retrieveErrors(List<String> taskDetails) {
        if (taskDetails == null) {
            return null;
        }
        List<String> errors = new ArrayList<String>();
        for (String taskDetail : taskDetails) {
            if (taskDetail != null && taskDetail.contains("Failed")) {
                errors.add(taskDetail);
            }
        }
        if (!errors.isEmpty()) {
            return TPDCollectionUtil.toString(errors, ',');
        }
        return null;
    }

    /**
     * A null task gives FAILED_RESTARTABLE; otherwise the first matching event with status
     * FAILED_RESTARTABLE or FAILED wins, and anything else gives FAILED_UNKNOWN.
     */
    private String getTaskFailedStatus(TPDArrayTask task, List<ImportvvTaskEvent> importvvEvents) {
        if (task == null) {
            return "FAILED_RESTARTABLE";
        }
        if (!TPDCollectionUtil.nullOrEmpty(importvvEvents)) {
            for (ImportvvTaskEvent event : importvvEvents) {
                if (event != null && !StringUtils.isEmpty(event.status)
                        && (event.getTaskID() == task.getID() || TPDStringUtil.nullOrEmptyEquals(event.getTaskName(), task.getName()))) {
                    if (event.status.equals("FAILED_RESTARTABLE")
                            || event.status.equals("FAILED")) {
                        return event.status;
                    }
                }
            }
        }
        return "FAILED_UNKNOWN";
    }

    /**
     * One domain is returned as is; several need a domain set on the system that contains all of
     * them, and the first such set found is returned.
     */
    private String matchDomainSet(String systemUID, Set<String> domains) {
        if (domains == null || domains.isEmpty()) {
            return null;
        } else if (domains.size() == 1) {
            return domains.iterator().next();
        } else {
            IList<TPDObjectSet> allDomainSets = dataStore.get(TPDObjectSet.class, systemUID, "getType",
                    TPDObjectSetType.DOMAIN);
            if (allDomainSets == null || allDomainSets.isEmpty()) {
                return null;
            }
            for (TPDBaseObject setObj : allDomainSets) {
                TPDObjectSet domainSet = (TPDObjectSet) setObj;
                if (domainSet.getMembers() != null
                        && !domainSet.getName().equals(".sys_federation_domain_set ")
                        && domainSet.getMembers().containsAll(domains)) {
                    return domainSet.getName();
                }
            }
            return null;
        }
    }

    private List<String> getDestVVNameList() {
        List<String> vvNameList = new ArrayList<String>();
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vv : vvSet.getMigrationVolumes()) {
                vvNameList.add(vv.getDestinationName());
            }
        }
        return vvNameList;
    }

    /**
     * Serialization failure is only logged; the text "{}" is returned so logging never fails the
     * workflow step.
     */
    private String toJsonString(Object value) {
        String jsonString = "{}";
        try {
            return federationManagerUtil.toJsonString(value);
        } catch (TPDException e) {
            logger.warn(logMigrationDataInfo() + "Fail to serialize object", e);
        }
        return jsonString;
    }

    private void removeHiddenLD(String arrayUID, String ldName) throws TPDException {
        int count = 0;
        logger.info(logMigrationDataInfo() + String.format("Execute removeld(%s)", ldName));
        while (true) {
            try {
                count++;
                getConnector(arrayUID).removeHiddenLD(ldName);
                break;
            } catch (TPDException e) {
                logger.warn(logMigrationDataInfo() + "Exception caught in removeld", e);
                // Non-retryable errors are swallowed and the method returns normally.
                if (needRetryException("removeld", e)) {
                    if (count < RETRY_COUNT) {
                        workflowSleep(RETRY_SLEEP);
                        continue;
                    }
                    logger.error(logMigrationDataInfo() + "Fail to execute removeld", e);
                    throw e;
                }
                break;
            }
        }
    }

    /**
     * Assumes migrationData and its migration type are not null; every log line above depends on
     * this.
     */
    private String logMigrationDataInfo() {
        return String.format("[%s&%s] ", migrationData.getName(), migrationData.getMigrationType().toString());
    }
}
