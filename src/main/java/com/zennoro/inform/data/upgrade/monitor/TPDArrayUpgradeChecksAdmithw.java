/*
 * Runs an admithw task on the array through the CLI connector. It starts the task with retries,
 * polls its progress until it ends or monitoring gives up, and then turns the last task state into
 * a checkpoint result. runCheckLoop gets the task id from the start reply and stores it in taskId
 * and in the wrap; getLog issues the same monitor call with that id. The last good poll is kept in
 * taskAdmithw, which processCheckpointFinalChecks judges. The abort flag,
 * parentThreadInterruptCount and doupdateFailedCount, all shared with the base class, decide when
 * the loops stop.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdTaskAdmithw;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapAdmithw;

public class TPDArrayUpgradeChecksAdmithw extends TPDArrayUpgradeChecksMonitor {

    /**
     * Stays 0 until runCheckLoop parses the start reply, so getLog called earlier asks about task
     * 0.
     */
    private Long taskId = 0L;
    /**
     * Holds the task from the last poll that returned OK with a data element. It stays null if no
     * such poll happened, which the final checks report as admithwNull.
     */
    private TPDCmdTaskAdmithw taskAdmithw = null;

    /**
     * This is the retry budget in seconds. Both loops compare failure count times their sleep
     * period against it.
     */
    final static public int ADMITHW_RETRY_TIMEOUT_SEC = 600;

    public TPDArrayUpgradeChecksAdmithw(TPDCliConnectorUpgrades connCli) {
        super("admithw");
        logger = Logger.getLogger(TPDArrayUpgradeChecksAdmithw.class);

        //wrap class abstracts the command details; allows us to avoid having CLI detail at this level
        wrap = new TPDArrayUpgradeWrapAdmithw(connCli);
    }

    /**
     * Depends on taskId, so it only reflects the running task after runCheckLoop has set it.
     */
    @Override
    public TPDArrayUpgradeCmdHdr getLog() throws TPDException {
        //getlog and monitor commands are actually the same call.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) connCli.monitorAdmithw(taskId);
        return hdr;
    }

    /**
     * Retries the start call every 30 s while it returns PING_FAIL or ARRAY_UID_NULL or throws. It
     * returns the reply on OK. It returns null on abort, on any other status, or when the budget
     * runs out; the last two also raise doupdateFailedCount, but abort does not.
     */
    private TPDArrayUpgradeCmdHdr
    startAdmithwRetry() {
        int sleepTimeSec = 30;
        logger.info("Enter runAdmithwRetry");
        TPDArrayUpgradeCmdHdr hdr = null;

        int admithwRetryCount = 0;

        while (true) {
            try {
                // The abort flag is checked before each attempt, so an abort during retries stops
                // without another CLI call.
                if (info.getOperationAbortFlag()) {
                    logger.info("info.getOperationAbortFlag() TRUE");
                    hdr = null;
                    return hdr;
                }

                hdr = (TPDArrayUpgradeCmdHdr) connCli.startAdmithw();
                logger.info("admithwRetryCount: " + admithwRetryCount);
                logger.info("hdr.getStatus() : " + hdr.getStatus());
                if (hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.OK) {
                    logger.info("Exit startAdmithw started ok. exiting.");
                    return hdr;
                } else if (hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.PING_FAIL
                        || hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.ARRAY_UID_NULL) {
                    admithwRetryCount++;
                    logger.error("Retry: startAdmithw PingFail || ARRAY_UID_NULL");

                } else {
                    logger.error("Exit startAdmithw failed.");
                    doupdateFailedCount++;
                    hdr = null;
                    return hdr;
                }
            } catch (Exception ex) {
                admithwRetryCount++;
                logger.error(
                        "runAdmithwRetry exception. Catch and continue. Ignore. ExceptionStack: " + admithwRetryCount,
                        ex);
            }

            // The check is strictly greater. At 20 failures, 20*30 = 600 keeps retrying; at 21
            // failures, 630 > 600 breaks. So about 20 sleeps of 30 s happen before giving up.
            if (admithwRetryCount * sleepTimeSec > ADMITHW_RETRY_TIMEOUT_SEC) {
                break;
            }

            try {
                Thread.sleep(sleepTimeSec * 1000);
            } catch (InterruptedException ex) {
                // The interrupt flag is left cleared and the loop keeps going, so an interrupt alone
                // does not end the retries; only the abort flag or the time limit does.
                logger.error("mySleep: ExceptionStack", ex);
            }
        } // while true

        doupdateFailedCount++;
        hdr = null;
        logger.error("Exit runAdmithwRetry exceeded retry time : " + ADMITHW_RETRY_TIMEOUT_SEC);
        return hdr;
    }

    @Override
    protected void runCheckLoop() throws TPDException {
        logger.info("*** START Admithw ***");
        // The default is 10, and a positive sleep time from info replaces it. With 10, the timeout
        // check below trips once 61 failures in a row give 610 > 600.
        super.setSleepTime(10);

        // a sleep time from info overrides the default polling cycle
        if (info.getSleepTime() > 0) {
            super.setSleepTime(info.getSleepTime());
            logger.info("SETTING SLEEP TIME MS: " + super.getSleepTime());
        }

        logger.info("Polling Cycle: Sec:" + super.getSleepTime());

        //variables for output trace only
        int parentThreadExitCount = 0;
        int loopCount = 0;
        int getlogCount = 0;

        TPDArrayUpgradeCmdHdr hdr;

        //Starting the admithw is retried on ping fail or a missing array UID
        hdr = startAdmithwRetry();
        // Abort is tested before the null check, so an aborted start returns without logging a
        // start failure.
        if (info.getOperationAbortFlag()) {
            logger.info("info.getOperationAbortFlag() TRUE. startAdmithwRetry");
            return;
        }

        if (hdr == null) {
            logger.error("start admithw failed.");
            return;
        }

        // The start reply's data string carries the task id. A non-numeric string makes parseLong
        // throw NumberFormatException, which leaves this method unchecked.
        taskId = Long.parseLong(hdr.getDataString());

        // A negative id ends the check without polling, so taskAdmithw stays null.
        if (taskId < 0) {
            logger.error("taskId: " + taskId);
            return;
        }

        wrap.setTaskId(taskId);
        String curr = null;
        String prev = null;
        logger.info("START LOOP:");
        int admithwRetryCount = 0;
        while (true) {
            logger.info("loopCount:" + loopCount + "; getlogCount:" + getlogCount + " info.getOperationAbortFlag()():"
                    + info.getOperationAbortFlag());
            // interrupt has been sent.
            if (info.getOperationAbortFlag()) {
                logger.info("info.getOperationAbortFlag() TRUE. monitorAdmithw");
                break;
            } else if (parentThreadInterruptCount > 0 || doupdateFailedCount > 0) {
                //still need to check for the outcome of the upgrade
                fetchArrayInfo();
                break;
            }
            // The interrupt is only counted here, so one more poll runs before the branch above
            // stops the loop.
            if (parentDoupdateInterrupted()) {
                parentThreadInterruptCount++;
            }

            try {
                hdr = (TPDArrayUpgradeCmdHdr) connCli.monitorAdmithw(taskId);
                if (hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.OK) {
                    // Resetting on OK means only consecutive failures count toward the timeout.
                    admithwRetryCount = 0;
                    logger.info("runAdmithwRetry reset " + admithwRetryCount);
                } else if (hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.PING_FAIL) {
                    admithwRetryCount++;
                    logger.error("runAdmithwRetry PingFail " + admithwRetryCount);
                } else {
                    admithwRetryCount++;
                    logger.error("runAdmithwRetry Status:  " + hdr.getStatus());
                }
            } catch (Exception ex) {
                admithwRetryCount++;
                logger.error(
                        "connCli.monitorAdmithw() exception. Catch and continue. Ignore. ExceptionStack: "
                                + admithwRetryCount, ex);
            }

            logger.info("admithwRetryCount: " + admithwRetryCount);
            // The counter is zero only when this cycle's call returned OK. This branch order keeps
            // stale or failed replies from being read.
            if (admithwRetryCount > 0) {
                logger.error("skip processing. admithwRetryCount > 0. ");
            } else if (hdr.getDataElement() == null) {
                logger.error("getDataElement null. unexpected.");
            } else {
                taskAdmithw = (TPDCmdTaskAdmithw) hdr.getDataElement();

                if (taskAdmithw.getTaskDetail() != null) {

                    //only show new output text. 'admithw' output is cumulative
                    // so get the delta from direct string match.
                    // compare length to assume only a single addition.
                    // expect to enter this block with lenCurr > lenPrev
                    prev = curr;
                    curr = taskAdmithw.getTaskDetail();
                    super.setTaskDetail(curr);

                    // The output is cumulative, so the new part is the suffix past the old length.
                    // For example, prev "abc" (3) and curr "abcdef" (6) give "def". If the text
                    // did not grow, "...." is logged instead.
                    int lenPrev = prev != null ? prev.length() : 0;
                    int lenCurr = curr.length();
                    String newDeltaStr;
                    if (lenCurr > lenPrev) {
                        newDeltaStr = curr.substring(lenPrev);
                    } else {
                        newDeltaStr = "....";
                    }

                    logger.info(newDeltaStr);
                    logger.info("TaskEndTime: " + taskAdmithw.getEndTimeEpoch());

                    // A positive end time marks the task as finished. The loop only breaks once
                    // fetchArrayInfo has set arrayFinal; otherwise the next cycle polls again and
                    // retries the fetch.
                    if (taskAdmithw.getEndTimeEpoch() > 0) {
                        logger.info("monitorAdmithw EXIT");
                        fetchArrayInfo(); //check that the array is responsive after the admithw

                        if (arrayFinal != null) {
                            break; // success!
                        }
                    }
                } else {
                    logger.error("getTaskDetail null");
                }
            }

            // raise fail if exceeded time threshold
            if (admithwRetryCount * super.getSleepTime() > ADMITHW_RETRY_TIMEOUT_SEC) {
                logger.error("Exception Timeout exceeded. sec:" + ADMITHW_RETRY_TIMEOUT_SEC);
                doupdateFailedCount++;
            }
            // The wait between polls uses the base class sleep time set at the start of this
            // method.
            mySleep();
            getlogCount++;
            loopCount++;
        }

        String endTraceStr =
                "; sleepSeconds:" + super.getSleepTime()
                        + "; loopCount: " + loopCount + "; getlogCount: " + getlogCount
                        + "; parentThreadExitCount: " + parentThreadExitCount + "; parentThreadInterruptCount: "
                        + parentThreadInterruptCount + " doupdateFailedCount:" + doupdateFailedCount;
        logger.info("END LOOP: " + endTraceStr);
    }

    /**
     * Checks run in a fixed order: abort, then missing task, then unfinished task, then task
     * error. The first match sets the message, and the passed message stays only if none match.
     */
    @Override
    protected void processCheckpointFinalChecks() {
        TPDArrayUpgradeMessage msg = new TPDArrayUpgradeMessage("Upgrade.task.check.admithwPassed",
                "Admithw PASSED.", new Object[] {});
        boolean errFlag = false;
        // Abort gets its own final result and leaves errFlag false, so it is not also marked FAIL.
        if (info.getOperationAbortFlag()) {
            msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.operationabort",
                    "Operation Aborted.", new Object[] {});
            logger.error(msg.getDefaultMessage());
            this.updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.OPERATION_ABORT);
        } else if (taskAdmithw == null) {
            msg = new TPDArrayUpgradeMessage("Upgrade.task.check.admithwNull",
                    "Error: Admithw task is null.", new Object[] {});
            errFlag = true;
        } else if (taskAdmithw.getEndTimeEpoch() == 0) {
            msg = new TPDArrayUpgradeMessage("Upgrade.task.check.admithwRunning",
                    "Error: Admithw task still running.", new Object[] {});
            errFlag = true;
        } else if (taskAdmithw.getErr() != null) {
            msg = new TPDArrayUpgradeMessage("Upgrade.task.check.admithwFailed",
                    "Error: Admithw failed: Error ID %1: %2",
                    new Object[] { taskAdmithw.getErrId(), taskAdmithw.getErr() });
            errFlag = true;
        }

        //regardless of errors embedded in the last admithw task, update the checkpointFinal with the outputText
        checkpointFinal.setCheckMessage(msg);
        // The last cumulative output from the loop is stored even when the check failed.
        checkpointFinal.setArrayCommandData(super.getTaskDetail());

        logger.info(msg);
        // Only the three error cases lead to FAIL; a passed check leaves the final result as it
        // was.
        if (errFlag) {
            this.updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
            logger.error(msg);
        }
    }

}
