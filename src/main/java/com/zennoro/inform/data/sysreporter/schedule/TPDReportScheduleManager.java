/*
 * Runs report commands on a shared scheduled thread pool and keeps the schedule state consistent
 * across two stores. The Runnable for each task is kept in memory by task UID, and the pending
 * future goes to TPDReportScheduleStore. The task objects themselves are persisted in
 * TPDDataStore. createSchedule queues a single delayed run only; checkAndReScheduleIt must be
 * called again to queue the next occurrence. Suspend, edit and delete all cancel the pending
 * future first, so a stale run cannot fire with old settings.
 */
package com.zennoro.inform.data.sysreporter.schedule;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.sysreporter.templates.TPDPerformanceReportTemplate;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.util.TPDI18N;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TPDReportScheduleManager {

    private static Logger logger = Logger.getLogger(TPDReportScheduleManager.class);
    private static TPDReportScheduleManager instance;

    private ScheduledThreadPoolExecutor sampleTimer;

    /**
     * Lets resumeSchedule and editSchedule reschedule a task by UID without the caller passing the
     * command again.
     */
    private Map<String, Runnable> reportCmdMap = new HashMap<String, Runnable>();

    private TPDReportScheduleManager() {
        // Core thread count is one less than the processor count, e.g. 8 processors give 7
        // threads.
        sampleTimer = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() - 1);
    }

    /**
     * Lazy singleton; the method is synchronized so concurrent first calls create only one
     * instance.
     */
    public static synchronized TPDReportScheduleManager getInstance() {
        if (instance == null) {
            instance = new TPDReportScheduleManager();
        }
        return instance;
    }

    public void createSchedule(TPDReportScheduleTask scheduleInfo, Runnable reportCommand,
                               boolean reSchedulingIt) {

        String arrayUID = scheduleInfo.getArrayUID();
        TPDStorageArray tpdStorageArray = (TPDStorageArray) TPDDataStore.getInstance().get(arrayUID);
        // The command is recorded even when the status check below skips scheduling, so the task
        // can be resumed later.
        reportCmdMap.put(scheduleInfo.getUID(), reportCommand);
        // Only a status of 0 queues a run; any other value just records the command.
        if (scheduleInfo.getScheduleStatus() == 0) {
            long delayForNextRunInMillis =
                    TPDReportScheduleUtil.calculateDelayForNextRun(scheduleInfo, tpdStorageArray, reSchedulingIt);
            // schedule runs the command once after the delay; recurrence depends on calling this
            // again later.
            ScheduledFuture scheduledFutureTask =
                    sampleTimer.schedule(reportCommand, delayForNextRunInMillis, TimeUnit.MILLISECONDS);

            // Replaces any earlier future for this UID without cancelling it, which is why
            // editSchedule suspends first.
            TPDReportScheduleStore.getInstance().put(scheduleInfo.getUID(), scheduledFutureTask);
        }

    }

    public void checkAndReScheduleIt(TPDReportScheduleTask scheduleInfo, Runnable reportCommand) {
        String recurrencePattern = scheduleInfo.getType();
        // schedule jobs only for recurring patterns, not for "now" or "later"
        if (!recurrencePattern.equalsIgnoreCase("now")
                && !recurrencePattern.equalsIgnoreCase("later")) {
            // Passing true lets the delay calculation treat this as a follow-up run rather than a
            // first one.
            createSchedule(scheduleInfo, reportCommand, true);
        }
        // A "later" task gets no new run; its next run time is cleared and persisted.
        if (recurrencePattern.equalsIgnoreCase("later")) {
            scheduleInfo.setNextRun(null); // update next run as null
            TPDDataStore.getInstance().put(scheduleInfo);
        }
    }

    public void suspendSchedule(TPDReportScheduleTask scheduleInfo) {
        ScheduledFuture scheduledFutureTask = TPDReportScheduleStore.getInstance().get(scheduleInfo.getUID());
        if (scheduledFutureTask != null) {
            // cancel(true) also interrupts a run that is already executing.
            scheduledFutureTask.cancel(true);
        }
        TPDReportScheduleStore.getInstance().remove(scheduleInfo.getUID());
        scheduleInfo.setNextRun(null); // update next run as null
        TPDDataStore.getInstance().put(scheduleInfo); // update current state in the
        // store
    }

    /**
     * Deletes a schedule in four steps; stopping the pending run before records are removed means
     * no run fires against deleted data.
     */
    public void deleteSchedule(TPDReportScheduleTask reportScheduleInfo) throws TPDException {

        // step 1 - delete Schedule Reference from TPDPerformanceReport Object
        String reportUID = reportScheduleInfo.getReportUID();
        TPDPerformanceReportTemplate tpdPerfReport =
                (TPDPerformanceReportTemplate) TPDDataStore.getInstance().get(reportUID);
        tpdPerfReport.setScheduleTaskUID(null);
        TPDDataStore.getInstance().put(tpdPerfReport);

        // step 2 - cancel any pending scheduled run
        this.suspendSchedule(reportScheduleInfo);

        // step 3 - delete reports if any and their storage objects
        deleteGeneratedReports(
                TPDDataStore.getInstance().get(
                        TPDGenScheduleReport.class,
                        reportScheduleInfo.getUID()));

        // step 4 - delete Schedule Object from data store
        TPDDataStore.getInstance().remove(reportScheduleInfo);
    }

    /**
     * Works only if createSchedule has already recorded a command for this UID in this instance;
     * otherwise it throws a localized TPDException.
     */
    public void resumeSchedule(TPDReportScheduleTask reportScheduleInfo) throws TPDException {
        // lookup run command
        Runnable reportCmd =
                reportCmdMap.get(reportScheduleInfo.getUID());
        if (reportCmd != null) {
            createSchedule(reportScheduleInfo, reportCmd, false);
        } else {
            throw new TPDException(TPDI18N.getLocalizedString("Error.RESUME_REPORT_SCHEDULE"));
        }

    }

    public void editSchedule(TPDReportScheduleTask reportScheduleInfo) throws TPDException {

        // lookup run command
        Runnable reportCmd =
                reportCmdMap.get(reportScheduleInfo.getUID());
        if (reportCmd != null) {
            this.suspendSchedule(reportScheduleInfo);
            // Rescheduling happens after suspendSchedule has cancelled the old future and cleared
            // the next run, so the new delay reflects the edited settings.
            createSchedule(reportScheduleInfo, reportCmd, false);
        } else {
            throw new TPDException(TPDI18N.getLocalizedString("Error.EDIT_REPORT_SCHEDULE"));
        }

    }

    /**
     * Each data store record is removed in finally, even when its file cannot be deleted. The
     * result is false if any file deletion threw, and true for an empty iterable. deleteSchedule
     * ignores this result, so failed file deletions do not stop the schedule from being removed.
     */
    public boolean deleteGeneratedReports(Iterable<TPDGenScheduleReport> genScheduleReports)
            throws TPDException {
        boolean isFilesDeleted = true;
        for (TPDGenScheduleReport genScheduleReport : genScheduleReports) {
            try {
                String filePathStr = genScheduleReport.getFilePath();
                TPDReportScheduleUtil.deleteFile(filePathStr);
            } catch (Exception ex) {
                isFilesDeleted = false;
                logger.errorf("Share path not accessible", new Object[]{ex.getMessage()});
            } finally {
                TPDDataStore.getInstance().remove(genScheduleReport);
            }
        }
        return isFilesDeleted;
    }

    /**
     * True only when createSchedule has recorded a command for this UID since this instance was
     * created.
     */
    public boolean checkIfReportCommandExists(String scheduledTaskUID) {
        return (reportCmdMap.containsKey(scheduledTaskUID));
    }

}
