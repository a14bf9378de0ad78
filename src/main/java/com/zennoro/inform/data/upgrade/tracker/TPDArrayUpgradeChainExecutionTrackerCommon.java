/*
 * Follows one chained array-upgrade operation for a given array address and chain timestamp, in
 * three phases. execute runs executeStart, then the subclass's executeContinue, then executeStop.
 * The start and stop phases each poll for a checkpoint file of the matching type, read the newest
 * one, and report it through the message handler and standard output. The stop phase then sets the
 * final state of the upgrade steps from the checkpoint's final return code. The address, wrap,
 * timestamp and message handler are set once in the constructor and shared by every phase.
 */
package com.zennoro.inform.data.upgrade.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeStep;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses must supply updateFirstStepToRunning and executeContinue, and may override the pause,
 * log and status hooks.
 */
public abstract class TPDArrayUpgradeChainExecutionTrackerCommon {
    protected String ipAddress = null;
    protected TPDArrayUpgradeWrap wrap = null;
    protected TPDArrayUpgradeMessageHandler msgHandler = null;
    /**
     * The chain timestamp is passed to the checkpoint file search to choose this chain's files,
     * and is logged as the ChainElementID.
     */
    private Long timestamp = 0L;
    private static Logger logger = Logger.getLogger(TPDArrayUpgradeChainExecutionTrackerCommon.class);

    public Long getTimestamp() {
        return timestamp;
    }

    public TPDArrayUpgradeChainExecutionTrackerCommon(String ipAddress, TPDArrayUpgradeWrap wrap, Long timestamp, TPDArrayUpgradeMessageHandler msgHandler) {
        this.wrap = wrap;
        this.ipAddress = ipAddress;
        this.timestamp = timestamp;
        this.msgHandler = msgHandler;
    }

    /**
     * Default pause hook, which only logs; the upgrade subclass replaces it with a step and
     * message update.
     */
    protected void runAdvancedPauseHandler() {
        logger.error("Inside runAdvancedPauseHandler");
    }

    /**
     * The first step is marked running before any waiting, so progress shows while the START
     * checkpoint is still missing.
     */
    protected void executeStart() throws Exception {
        boolean exitFlag = false;
        int exitCount = 0;
        // With 20 as the limit and 10 seconds between checks, the error is raised on the 22nd
        // check, after 21 misses and about 210 seconds of sleeping.
        int checkpointStopCountMax = 20;
        int SleepSec = 10;

        updateFirstStepToRunning();
        /*
         *   1.  Wait for 1st checkpoint file
         */
        //noinspection InfiniteLoopStatement
        while (true) {
            // Once the limit is passed, the error message is posted but the file check below still
            // runs once more before the loop ends.
            if (exitCount > checkpointStopCountMax) {
                msgHandler.updateTaskMessage("Upgrade.task.error.noStartInfo", "ERROR: Could not get START info");
                exitFlag = true;
            }

            // Files are matched by array address, checkpoint type and this chain's timestamp; a
            // null list counts as a miss, the same as an empty one.
            List<String> fileList = TPDArrayUpgradeUtils.getListFiles(ipAddress, TPDArrayUpgradeUtils.OpFileType.CHECKPOINT_START.toString(), timestamp.toString());
            if (fileList != null && fileList.size() > 0) {
                // Only the last entry returned by the file listing is read.
                String filename = TPDArrayUpgradeUtils.genFilepath(ipAddress, fileList.get(fileList.size() - 1));  // read TAIL of list
                TPDArrayUpgradeCheckpoint cp = (TPDArrayUpgradeCheckpoint) TPDArrayUpgradeUtils.readJson(filename, TPDArrayUpgradeCheckpoint.class);
                // The subclass-overridable status report runs before the log lines, using the
                // freshly read checkpoint.
                updateTaskStartStatus(cp);
                logger.info("Starting " + cp.getFileType());
                logger.info("ChainElementID: " + timestamp.toString());
                exitFlag = true;
            }
            else {
                exitCount++;
            }

            if (exitFlag)
                break;
            // The sleep is in whole seconds, converted to milliseconds here.
            Thread.sleep(SleepSec * 1000);
        }
    }

    /**
     * Called once at the very start of executeStart.
     */
    protected abstract void updateFirstStepToRunning() throws UnsupportedEncodingException, NoSuchAlgorithmException;

    /**
     * Runs between the start and stop phases and should return once the operation stops running.
     */
    protected abstract void executeContinue() throws Exception;

    /**
     * Empty hook, called with the STOP checkpoint before its end status is reported.
     */
    protected void postProcessWriteLogToUI(TPDArrayUpgradeCheckpoint checkpointStop) {
    }


    /**
     * Uses the same limit of 21 misses and 10-second sleeps as executeStart, but waits for the
     * STOP checkpoint.
     */
    protected void executeStop() throws Exception {
        boolean exitFlag = false;
        int exitCount = 0;
        int checkpointStopCountMax = 20;
        int SleepSec = 10;
        // Stays null if no STOP file is found in time; the final step update then treats the run
        // as failed.
        TPDArrayUpgradeCheckpoint cp = null;

        /*
         *   1.  Wait for last checkpoint file
         */
        //noinspection InfiniteLoopStatement
        while (true) {
            if (exitCount > checkpointStopCountMax) {
                msgHandler.updateTaskMessage("Upgrade.task.error.noStopInfo", "ERROR: Could not get STOP info");
                exitFlag = true;
            }

            List<String> fileList = TPDArrayUpgradeUtils.getListFiles(ipAddress, TPDArrayUpgradeUtils.OpFileType.CHECKPOINT_STOP.toString(), timestamp.toString());
            if (fileList != null && fileList.size() > 0) {
                String filename = TPDArrayUpgradeUtils.genFilepath(ipAddress, fileList.get(fileList.size() - 1));  // read TAIL of list
                cp = (TPDArrayUpgradeCheckpoint) TPDArrayUpgradeUtils.readJson(filename, TPDArrayUpgradeCheckpoint.class);
                // The log hook runs first, then the log lines, then updateTaskEndStatus, then each
                // non-null checkpoint message in a fixed order.
                postProcessWriteLogToUI(cp); // check if we need to write logs to UI for this type of upgrade
                logger.info("Ending " + cp.getFileType());
                logger.info("ChainElementID: " + timestamp.toString());
                logger.info("FinalRC: " + cp.getFinalRC());
                updateTaskEndStatus(cp);

                // end messages here
                if (cp.getCheckMessage() != null) {
                    // The end messages are posted one by one in this order, each only if its field
                    // is non-null.
                    msgHandler.updateTaskMessage(cp.getCheckMessage());
                }
                if (cp.getCheckDetails() != null) {
                    msgHandler.updateTaskMessage(cp.getCheckDetails());
                }
                if (cp.getVersionMessage() != null) {
                    msgHandler.updateTaskMessage(cp.getVersionMessage());
                }
                if (cp.getArrayMessage() != null) {
                    msgHandler.updateTaskMessage(cp.getArrayMessage());
                }
                if (cp.getArrayMessageDetail() != null) {
                    msgHandler.updateTaskMessage(cp.getArrayMessageDetail());
                }
                if (cp.getSpMessage() != null) {
                    msgHandler.updateTaskMessage(cp.getSpMessage());
                }
                if (cp.getUpgradesysLastErr() != null) {
                    msgHandler.updateTaskMessage(cp.getUpgradesysLastErr());
                }
                if (cp.getPreProcessingCmdErrorMessage() != null) {
                    msgHandler.updateTaskMessage(cp.getPreProcessingCmdErrorMessage());
                }
                exitFlag = true;
            }
            else {
                exitCount++;
            }

            if (exitFlag)
                break;
            // Once the loop exits, with or without a checkpoint, the steps are set to their final
            // state.
            Thread.sleep(SleepSec * 1000);
        }

        /*
         *  2.  Update steps to a final state
         */
        updateStepsToFinalStatus(cp);
    }

    /**
     * Maps the final return code to a step state. A PRE_CHECK operation leaves the steps alone,
     * and a null checkpoint marks the running or paused step FAILED.
     */
    private void updateStepsToFinalStatus(TPDArrayUpgradeCheckpoint cp) {
        if (wrap.getOpFileTypeCmd() == TPDArrayUpgradeUtils.OpFileType.PRE_CHECK) {
            return;
        }
        // A null checkpoint here means executeStop gave up waiting for the STOP file.
        if (cp == null)
            TPDArrayUpgradeRetryBuffer.updateRunningOrPausedStep(TPDArrayUpgradeStep.State.FAILED, ipAddress);
        else if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS || cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.ADVANCED_UPGRADE_ABORT_OK) {
            // A blank package name still completes the final step. A package name such as one
            // containing "3.2.1" skips the update on success, leaving the steps as they are.
            if (StringUtils.isBlank(cp.getUpgradePkg()) || !(cp.getUpgradePkg().contains("3.2.2") || cp.getUpgradePkg().contains("3.2.1"))) {
                TPDArrayUpgradeRetryBuffer.updateFinalStep(TPDArrayUpgradeStep.State.COMPLETED, ipAddress);
            }
        }
        else if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.INTERRUPT) {
            // An interrupted run marks whichever step is running or paused as STOPPED.
            TPDArrayUpgradeRetryBuffer.updateRunningOrPausedStep(TPDArrayUpgradeStep.State.STOPPED, ipAddress);
        }
        else if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.CONTINUE) {
            // assume pause state, keep it this way,
            TPDArrayUpgradeRetryBuffer.updateRunningOrPausedStep(TPDArrayUpgradeStep.State.RUNNING, ipAddress);
        }
        else {
            // Any other return code marks the running or paused step FAILED.
            TPDArrayUpgradeRetryBuffer.updateRunningOrPausedStep(TPDArrayUpgradeStep.State.FAILED, ipAddress);
        }
    }

    /**
     * These calls must stay in this order, since executeStop expects the work tracked by
     * executeContinue to have finished.
     */
    public void execute() throws Exception {
        executeStart(); // 1
        executeContinue(); // 2
        executeStop(); // 3
    }

    /**
     * Writes to standard output, not the logger, and reports a missing version instead of failing.
     */
    protected void updateTaskStartStatus(TPDArrayUpgradeCheckpoint cp) {
        System.out.println("Running " + cp.getFileType());
        if (cp.getTpdversion() != null) {
            System.out.println("  Version: " + cp.getTpdversion().toStringWithBuild(true));
            System.out.println("  Patches: " + cp.getTpdversion().getPatches());
        }
        else {
            System.out.println("  Error: Version: null");
        }
    }

    /**
     * Like the start report, but also prints the final return code.
     */
    protected void updateTaskEndStatus(TPDArrayUpgradeCheckpoint cp) {
        System.out.println(cp.getFileType() + " ended with FinalRC: " + cp.getFinalRC());
        if (cp.getTpdversion() != null) {
            System.out.println("  Version: " + cp.getTpdversion().toStringWithBuild(true));
            System.out.println("  Patches: " + cp.getTpdversion().getPatches());
        }
        else {
            System.out.println("  Version: info NULL");
        }
    }
}
