package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;

/**
 * TPDMigrationWorkflow class which handles migration workflow.
 * 
 */
public class TPDMigrationWorkflow implements
        TPDNotificationTrackerListener
{
    private static final Logger logger =
            Logger.getLogger(TPDMigrationWorkflow.class);

    private TPDMigration migrationData = null;

    //. Guards virtual volume migration data accessed by multiple threads
    private ReadWriteLock virtualVolumeLock = new ReentrantReadWriteLock();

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
        while (retryCount++ < 3)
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
                            if (retryCount < 3)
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
            workflowSleep(500);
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
            List<TPDEvent> eventObjs = conn.getEvents(startTime, endTime, 5000);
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
            workflowSleep(3000);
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
                if (count >= 3)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute getCurrentDate.",
                                 te);
                    // The last exception is rethrown as is, unlike setKeyValuePairs, which wraps
                    // it in a localized message.
                    throw te;
                }
                workflowSleep(3000);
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
                if (count >= 3)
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
                workflowSleep(3000);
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
                if (count >= 3)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute removeKeyValuePairs",
                                 te);
                    throw te;
                }
                workflowSleep(3000);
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

                if (count >= 3)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute createObjectSet",
                                 te);
                    throw te;
                }
                workflowSleep(3000);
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
                if (count >= 3)
                {
                    // failed after 3 retries
                    logger.error(logMigrationDataInfo()
                                         + "Fail to execute modifyObjectSet",
                                 te);
                    throw te;
                }
                workflowSleep(3000);
            }
        }
    }
}
