package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDBaseXlatOpID;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationRCGroup;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.op.TPDCreatePMSched;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.pm.op.TPDPMOperation;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDStartRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDStopRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDSyncRCopyGroup;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);

    private TPDFederationManagerUtil federationManagerUtil = null;
    private TPDMigration migrationData = null;
    private TPDDataStoreInterface dataStore = null;

    private static final TPDEventComponentType[] COMP_RCGROUP_AND_TASK = new TPDEventComponentType[] {
            TPDEventComponentType.REMOTE_COPY, TPDEventComponentType.TASK };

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
                    if (count < 3) {
                        workflowSleep(3000L);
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
                    if (count < 3) {
                        workflowSleep(3000L);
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
                    if (count < 3) {
                        workflowSleep(3000L);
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
                if (count < 3) {
                    workflowSleep(3000L);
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

        int maxRemoves = TPDConstant.MAX_VV_REMOVE.getValue(getConnector(arrayUID).getArrayUID());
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
                            if (count < 3) {
                                workflowSleep(3000L);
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
                if (count < 3) {
                    workflowSleep(3000L);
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
                    if ((System.currentTimeMillis() > timeout) && (count >= 3)) {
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
                    if (count >= 3) {
                        logger.error(logMigrationDataInfo() + "Fail to execute admitVolume", e);
                        throw e;
                    }
                }
                workflowSleep(3000L);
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
                    if (count < 3) {
                        workflowSleep(3000L);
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
                if (count < 3) {
                    workflowSleep(3000L);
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
        Long timeout = System.currentTimeMillis() + 1800000L;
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
                    if (count < 3) {
                        workflowSleep(3000L);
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

    /**
     * Key of a volume name and host name pair; both must be non-null because hashCode and equals
     * dereference them.
     */
    private class ExportKey {
        private String volName;
        private String hostName;

        public ExportKey(String volName, String hostName) {
            this.volName = volName;
            this.hostName = hostName;
        }

        @Override
        public int hashCode() {
            return volName.hashCode() + hostName.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ExportKey) {
                ExportKey key = ((ExportKey) obj);
                return key.volName.equals(volName) && key.hostName.equals(hostName);
            }
            return false;
        }

        public String getVolName() {
            return volName;
        }

        public String getHostName() {
            return hostName;
        }
    }

    private class ImportvvTaskEvent {
        private String taskName;
        long taskId;
        String status;
        String progress;
        String jobId;
        Calendar eventTime;

        /**
         * The event message is expected as space-separated name, ID, status, progress and job ID;
         * with fewer than five fields these stay unset, and a non-numeric ID throws
         * NumberFormatException.
         */
        ImportvvTaskEvent(TPDEvent event) {
            if (null != event.getMessage()) {
                String[] elements = event.getMessage().split(" ");
                if (elements.length >= 5) { // name, id, status, progress and jobId
                    taskName = elements[0];
                    taskId = Long.parseLong(elements[1]);
                    status = elements[2];
                    progress = elements[3];
                    jobId = elements[4];
                }
                eventTime = event.getFirstTime();
            }
        }

        public String getTaskName() {
            return taskName;
        }

        public long getTaskID() {
            return taskId;
        }

        public String getStatus() {
            return status;
        }

        public String getProgress() {
            return progress;
        }

        public String getJobId() {
            return jobId;
        }

        public Calendar getEventTime() {
            return eventTime;
        }
    }
}
