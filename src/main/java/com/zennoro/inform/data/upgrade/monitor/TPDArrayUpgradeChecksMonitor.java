/*
 * Runs a monitor thread beside a parent upgrade command, polling the array's operation log until
 * the operation is aborted, the parent is interrupted, or the parent finishes. It then builds a
 * final checkpoint and writes it to disk. init must be called before run, and a subclass must
 * assign wrap before the loop reads a log. The parent thread shares state through cmd: its exit
 * and socket-interrupt flags, its stale log header, its doupdate header, and the latest log header
 * that this monitor stores back with setHdr. run drives runCheckLoop, then fills checkpointFinal
 * in a fixed order, writes it, and removes the shared per-array command and monitor objects.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint.FinalRC;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

import java.util.ArrayList;

/**
 * Subclasses pass in the label used in the START and END log lines, and must set wrap.
 */
public abstract class TPDArrayUpgradeChecksMonitor implements
        TPDArrayUpgradeMonitorIf, Runnable {

    protected TPDCliConnectorUpgrades connCli = null;

    protected TPDArrayUpgradeWrap wrap = null;

    private final static boolean TEST_WARNING_CHECKRESULT = true;

    // Allow attributes taskDetail access using multiple threads
    private String taskDetail = null;

    public synchronized String getTaskDetail() {
        return taskDetail;
    }

    public synchronized void setTaskDetail(String taskDetail) {
        this.taskDetail = taskDetail;
    }

    /**
     * Parent command object whose flags, socket and headers steer every pass of the check loop.
     */
    protected TPDArrayUpgradeThreadCmdCommon cmd = null;

    /**
     * Volatile so that other threads reading it see the value set in cleanupForThreadExit.
     */
    protected volatile boolean exitThreadFlag = false;

    protected Logger logger = null;

    protected String username = null;

    protected String password = null;

    protected TPDCommInfo commInfo = null;

    protected TPDArrayUpgradeInfo info;

    /**
     * Default poll interval; runCheckLoop replaces it with the info sleep time when that is
     * positive.
     */
    private int sleepSeconds = 3;

    /**
     * Makes processDoupdateExitStatus judge the parent's result once, on the first pass after the
     * parent exits.
     */
    private boolean doupdateProcessedFlag = false;

    /**
     * Incremented only while doupdateProcessedFlag is first being set, so it reaches at most 1 in
     * this class; any nonzero value makes the counters step report failure.
     */
    protected int doupdateFailedCount = 0;

    protected String checkStringForMsg = null;

    public TPDArrayUpgradeChecksMonitor(String checkStringForMsgInput) {
        logger = Logger.getLogger(TPDArrayUpgradeChecksMonitor.class);
        checkStringForMsg = checkStringForMsgInput;
    }

    protected String ipaddress = null;

    @Override
    public void init(TPDArrayUpgradeInfo info,
            TPDCliConnectorUpgrades connCli, TPDArrayUpgradeThreadCmdCommon cmd,
            TPDCommInfo commInfo, String username, String password) {
        this.info = info;
        this.cmd = cmd;

        this.commInfo = commInfo;
        this.username = username;
        this.password = password;
        this.connCli = connCli;
        // Dereferences connCli and its upgrades connection, so both must be non-null when init is
        // called. The address is kept for cleanup and for the final checkpoint write.
        ipaddress = connCli.getConnUpgrades().getIpAddress();
    }

    public TPDArrayUpgradeCmdHdr getLog() throws TPDException {
        // The parent command's timestamp is the key for the log read, so a timestamp of 1700 reads
        // entry "1700".
        Long ts = cmd.getTimestamp();
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) wrap.getOperationLogData(ts.toString(),
                info);
        return hdr;
    }

    @Override
    public TPDArrayUpgradeCmdHdr getLog2() throws TPDException {

        return getLogNoWriteToDiskDB();
    }

    private TPDArrayUpgradeCmdHdr getLogNoWriteToDiskDB() throws TPDException {

        // Works on a clone, so zeroing the timestamp for the key "0" leaves the shared info
        // untouched.
        TPDArrayUpgradeInfo tmpInfo = TPDArrayUpgradeInfo.customClone(info);
        tmpInfo.setTimestamp(0L);
        Long ts = 0L;
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) wrap.getOperationLogData(ts.toString(),
                tmpInfo);

        return hdr;

    }

    public int getSleepTime() {
        return sleepSeconds;
    }

    public void setSleepTime(int sleepSeconds) {
        this.sleepSeconds = sleepSeconds;
    }

    /**
     * Read after the loop by processCheckpointFinalCounters to report a user interrupt.
     */
    protected int parentThreadInterruptCount = 0;

    /**
     * Polls the operation log every sleepSeconds until an abort, a parent interrupt or parent
     * completion. Exit needs more than three passes after the parent finished with the array
     * fetched, plus at least one successful getLog, so the last log read happens after the parent
     * command is done. If no getLog has succeeded by then, the loop ends without one.
     */
    protected void runCheckLoop() throws Exception {

        logger.info("-----> START " + checkStringForMsg);

        // A zero or negative sleep time in info keeps the current sleepSeconds.
        if (info.getSleepTime() > 0) {
            sleepSeconds = info.getSleepTime();
            logger.info("SETTING SLEEP TIME SEC: " + sleepSeconds);
        }

        int parentThreadExitCount = 0;

        int loopCount = 0;
        int getlogCount = 0;

        // While true, each pass compares the current log's MD5 with the parent's stale header.
        // getLog and cmd.setHdr run only after the two differ once.
        boolean staleLogFlag = true;
        // Set when no stale header exists after the parent has exited; the next pass then leaves
        // the loop.
        boolean staleLogErrorFlag = false;

        logger.info("Polling Cycle: Sec:" + getSleepTime());

        // poll until abort, interrupt or the parent command has finished
        while (true) {

            logger.info("loopCount:" + loopCount + "; getlogCount:"
                    + getlogCount + "; parentThreadExitCount"
                    + parentThreadExitCount + " info.getOperationAbortFlag():"
                    + info.getOperationAbortFlag());
            // Check if we need to get out of loop on abort request.
            if (info.getOperationAbortFlag()) {
                // To handle the case when possibly the primary connection is
                // being used: close its socket to stop it.
                if (cmd.isExitThreadFlag()) {
                    logger.info("TAG_SOCK: primary cmd exited, so no socket held.");
                } else {
                    logger.info("TAG_SOCK: possibly socket held.");
                    if (cmd.getCliSocketForAbort() != null) {
                        logger.info("TAG_SOCK: forcibly closing socket: "
                                + cmd.getCliSocketForAbort());
                        cmd.getCliSocketForAbort().closeSocket();
                    }
                }

                logger.info("info.getOperationAbortFlag() TRUE");
                break;
            } else if ((parentThreadExitCount > 3 && getlogCount > 0)
                    || parentThreadInterruptCount > 0
                    || staleLogErrorFlag == true) {
                fetchArrayInfo();
                break;
            } else if (parentThreadExitCount > 3) {
                logger.error("XX_log_not_read_after_parent_exit: exiting loop.");
                fetchArrayInfo();
                break;
            }

            if (cmd.isExitThreadFlag()) {
                logger.info("parent thread completed execution.");
                fetchArrayInfo();
                // The count only grows once an array has been fetched. If getArray keeps returning
                // null, fetchArrayInfo is retried every pass and only an abort, an interrupt or a
                // stale-log error can end the loop.
                if (arrayFinal != null) {
                    parentThreadExitCount++;
                }
            }

            // Counted only when the parent both saw a socket interrupt and has exited.
            if (parentDoupdateInterrupted()) {
                // check if we can leave this loop after trying a final read.
                parentThreadInterruptCount++;
            }

            if (staleLogFlag) {
                if (cmd.getStaleLogHdr() == null) {
                    // If the parent has finished without recording a stale header, the log can
                    // never be compared, so waiting longer cannot help.
                    if (cmd.isExitThreadFlag()) {
                        staleLogErrorFlag = true;
                        logger.error("XX_stale_log_run_not_complete_and_chk_finished: will exit in next iteration..");
                    } else {
                        logger.warn("XX_stale_log_run_not_complete");
                    }
                } else {
                    try {

                        TPDArrayUpgradeCmdHdr hdr = getLog2();

                        // Equal checksums mean the log has not changed since the parent recorded
                        // it. A different checksum turns the stale check off for the rest of the
                        // loop. Exceptions here are logged and the flag stays true, so the
                        // comparison is retried on the next pass.
                        if (hdr.getRawDataMD5().equalsIgnoreCase(
                                cmd.getStaleLogHdr().getRawDataMD5())) {
                            logger.warn("XX_stale_log_detected");
                        } else {
                            logger.info("XX_stale_log_check_disabled");
                            staleLogFlag = false;
                        }

                    } catch (Exception e) {
                        logger.error("getLog2: ExceptionStack", e);
                    }
                }
            }

            // fetch the current operation log once it is no longer stale
            if (!staleLogFlag) {
                // A failed read is logged and leaves getlogCount unchanged, so it does not count
                // toward the exit condition.
                try {
                    TPDArrayUpgradeCmdHdr hdr = getLog();
                    cmd.setHdr(hdr);
                    debugLogInfo(hdr);
                    getlogCount++;
                } catch (Exception e) {
                    logger.error("getLog: ExceptionStack", e);
                }
            }

            // Called every pass, but it acts only once, after the parent has exited.
            processDoupdateExitStatus();

            // sleep in between get_log
            mySleep();

            loopCount++;

        }

        String endTraceStr = "; sleepSeconds:" + sleepSeconds + "; loopCount: "
                + loopCount + "; getlogCount: " + getlogCount
                + "; parentThreadExitCount: " + parentThreadExitCount
                + "; parentThreadInterruptCount: " + parentThreadInterruptCount
                + "";

        logger.info("END LOOP: " + endTraceStr);

        logger.info("-----> END " + checkStringForMsg);
    }

    protected void fetchArrayInfo() {
        // Keeps the first non-null array. Later calls skip the connection, so repeated calls
        // during the exit passes cost nothing.
        if (arrayFinal == null) {
            arrayFinal = (TPDStorageArray) connCli.getConnUpgrades()
                    .getArray();
        }
    }

    private void debugLogInfo(TPDArrayUpgradeCmdHdr hdr) {

        ArrayList<String> rows = TPDArrayUpgradeUtils.arrayCheckToString(hdr);

        logger.info("----------------------------");
        int i = 0;
        for (String s : rows) {
            // Rows are numbered in pairs: rows 0 and 1 print as "0.", and rows 2 and 3 print as
            // "1.".
            logger.info(i / 2 + ". " + s);
            i++;
        }
    }

    /**
     * sleepSeconds is converted to milliseconds, so the default of 3 gives 3000 ms. The interrupt
     * status is left cleared, so later sleeps still wait.
     */
    public void mySleep() {
        try {
            Thread.sleep(sleepSeconds * 1000);
        } catch (InterruptedException ex) {
            logger.error("mySleep: ExceptionStack", ex);
        }
    }

    public final boolean parentDoupdateInterrupted() {

        // Returns true only when both the socket-interrupt and exit flags are set. An interrupt
        // while the parent is still running is only logged.
        if (cmd.isSocketInterruptFlag()) {
            logger.info("Parent Thread Interrupted.");
            if (cmd.isExitThreadFlag()) {
                logger.info("Parent Thread Exited.");
                return true;
            }
        }
        return false;
    }

    public void cleanupForThreadExit() {
        // Removes the entries for all three semaphore copy types, keyed by this array's address
        // and the info semaphores. exitThreadFlag is set only after the removals.
        TPDArrayUpgradeObjects.removeCmdMonitorObjects(ipaddress,
                info.getOpSemaCmd(), info.getOpSemaMonitor(),
                TPDArrayUpgradeObjects.OpSemaType.PROD);

        TPDArrayUpgradeObjects.removeCmdMonitorObjects(ipaddress,
                info.getOpSemaCmd(), info.getOpSemaMonitor(),
                TPDArrayUpgradeObjects.OpSemaType.PROD_COPY);

        TPDArrayUpgradeObjects.removeCmdMonitorObjects(ipaddress,
                info.getOpSemaCmd(), info.getOpSemaMonitor(),
                TPDArrayUpgradeObjects.OpSemaType.PROD_LAST_GOOD_COPY);

        exitThreadFlag = true;

        logger.info("*** END Check getlog ***");

    }

    /**
     * Stays null if the loop ended by abort or by an exception before any fetch; the final write
     * still receives it.
     */
    protected TPDStorageArray arrayFinal = null;
    protected TPDArrayUpgradeCheckpoint checkpointFinal = new TPDArrayUpgradeCheckpoint();

    protected void processCheckpointFinalInit() {

        // Copies the package and version from the start checkpoint so the final record describes
        // the same upgrade.
        checkpointFinal.setUpgradePkg(info.getCheckpointStart().getUpgradePkg());
        checkpointFinal.setTpdversion(info.getCheckpointStart().getTpdversion());
    }

    protected void updateFinalRC(FinalRC rc) {
        // Only the first non-SUCCESS code sticks. If the doupdate step sets FAIL, later calls with
        // FAIL or with the checks' result leave FAIL in place.
        if (checkpointFinal.getFinalRC() == FinalRC.SUCCESS) {
            checkpointFinal.setFinalRC(rc);
        }
    }

    protected void processCheckpointFinalChecks() {

        // Judges the checks from cmd.getHdr(), the last log header stored by the loop.
        TPDArrayUpgradeChecksMonitorExt
                checksMonitorExt = new TPDArrayUpgradeChecksMonitorExt(
                        checkpointFinal, cmd.getHdr(), info.getMessageHandler(), false);

        updateFinalRC(checksMonitorExt.getFinalRC());
    }

    private void processCheckpointFinalDoupdate() {

        TPDArrayUpgradeMessage msg = null;
        TPDArrayUpgradeMessage msgDetail = null;
        
        // In this branch the abort message is only logged and the result is recorded through
        // FinalRC. The array message fields are not set.
        if (info.getOperationAbortFlag()) {
            msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.operationabort",
                    "Operation Aborted.", new Object[] {});
            logger.error(msg.getDefaultMessage());
            updateFinalRC(FinalRC.OPERATION_ABORT);
        } else {
            // On resume the parent skipped its start command, so there is no doupdate header to
            // judge and the array messages are left as they are.
            if (info.isSkipStartCmd()) {
                logger.info("doupdate Skipped upon resume.");
            } else {
                if (cmd.getMyHdr() != null && cmd.getMyHdr().getResp() != null) {
                    // An OK response leaves msg and msgDetail null, so the array message fields
                    // are set to null.
                    if (!cmd.getMyHdr().getResp().isStateOK()) {
                        msg = new TPDArrayUpgradeMessage("Upgrade.task.arraymsg.operationFailed",
                                "HPE 3PAR CLI Error: Operation failed; HPE 3PAR CLI "
                                        + "Response Code = %1",
                                new Object[] { cmd.getMyHdr().getResp()
                                        .getState() });
                        logger.error(msg.getDefaultMessage());
                        // The detail text strips the CLI's result wrapper from the raw response
                        // and starts it on a new line.
                        msgDetail = new TPDArrayUpgradeMessage(
                                "Upgrade.task.arraymsg.details",
                                "HPE 3PAR CLI Error Details: %1", new Object[] {
                                        "\n" + getTCLMessage(cmd.getMyHdr()
                                                .getRawData()) });

                        updateFinalRC(FinalRC.FAIL);
                    }
                } else {
                    msg = new TPDArrayUpgradeMessage(
                            "Upgrade.task.arraymsg.operationResponseNull",
                            "HPE 3PAR CLI Error: Operation failed; No HPE 3PAR CLI "
                                    + "response.", new Object[] {});
                    logger.error(msg.getDefaultMessage());

                    updateFinalRC(FinalRC.FAIL);
                }
                checkpointFinal.setArrayMessage(msg);
                checkpointFinal.setArrayMessageDetail(msgDetail);

            }
        }
    }

    private String getTCLMessage(String rawData) {
        String msg = rawData;
        // For "1 {disk busy}", the last '}' is at index 12, so the result is substring(3, 12),
        // giving "disk busy". For "1 {}", end is 3 and the guard keeps the raw text. Text without
        // the prefix is returned trimmed.
        if (rawData.startsWith("1 {")) {
            int end = rawData.lastIndexOf('}');
            if (end > 3)
                msg = rawData.substring(3, end);
        }
        return msg.trim();
    }

    private void processCheckpointFinalCounters() {

        TPDArrayUpgradeMessage msg = null;

        // An interrupt takes precedence over a failed doupdate. When neither occurred, the SP
        // message is set to null.
        if (parentThreadInterruptCount > 0) {
            msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.interrupted",
                    "Operation interrupted by user.", new Object[] {});
            updateFinalRC(FinalRC.FAIL);
        } else if (doupdateFailedCount > 0) {
            msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.failed",
                    "Operation Failed.", new Object[] {});
            updateFinalRC(FinalRC.FAIL);
        }
        checkpointFinal.setSpMessage(msg);

    }

    // ==== common method to process doupdate exit status
    protected void processDoupdateExitStatus() {
        TPDArrayUpgradeCmdHdr doupdateHdr = cmd.getMyHdr();

        // The first pass that finds the parent exited records its result. A null header or
        // response is logged without counting as a failure.
        if (!doupdateProcessedFlag && cmd.isExitThreadFlag()) {
            doupdateProcessedFlag = true;

            if (doupdateHdr == null) {
                logger.error("Interface violation; doupdateHdr == null");
            } else if (doupdateHdr.getResp() == null) {
                logger.error("Interface violation; doupdateHdr.resp == null");
            } else if (!doupdateHdr.getResp().isStateOK()) {
                doupdateFailedCount++;
                logger.error("Interface violation; doupdate FAILED: "
                        + doupdateHdr.getRawData());
            } else if (doupdateHdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.TCL_OK_APP_ERR_FROM_SS) {
                doupdateFailedCount++;
                logger.error("RESPONSE FAILED CMD: " + doupdateHdr.getRawData());
            } else {
                logger.info("doupdate SUCCESS: " + doupdateHdr.getRawData());
            }
        }
    }

    @Override
    public void run() {

        try {

            // The early return still runs the finally block, so a final checkpoint is written and
            // cleanup happens even when the loop never ran.
            if (connCli == null || connCli.getConnUpgrades() == null
                    || cmd == null) {
                logger.fatal("conn || cmd Should never be null. Internal Error");
                return;
            }

            runCheckLoop();

        } catch (Exception ex) {
            logger.error("run: ExceptionStack", ex);
        } finally {
            // populate the final checkpoint and write it to disk
            processCheckpointFinalInit();
            processCheckpointFinalDoupdate();
            processCheckpointFinalCounters();
            processCheckpointFinalChecks();

            // Writes the final state with whatever array was fetched, possibly null, together with
            // the address captured in init.
            checkpointFinal.setAndWriteToDiskFinishState(arrayFinal, info, ipaddress);

            // Runs last, so the shared objects are removed only after the checkpoint has been
            // written.
            cleanupForThreadExit();
        }

    }

}
