/*
 * Supplies the middle, progress-tracking phase for an upgrade chain. It polls the operation status
 * through the wrap and follows the upgrade monitor registered for the array. Each new progress
 * marker becomes a step update and a task status or message. The loop also handles pauses by
 * queuing user commands or marking the reboot step paused, and it logs when the array connection
 * is down. It ends when the status is no longer running or the registered monitor is replaced.
 */
package com.zennoro.inform.data.upgrade.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDArrayManagerIfc;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeStatusHdr;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeStep;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMarkerUtil;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitor;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorAdvanced;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

import java.util.List;

/**
 *  Description:  Track the progress in back end mode the running of a chained operation
 */
public class TPDArrayUpgradeChainExecutionTrackerUpgrade extends TPDArrayUpgradeChainExecutionTrackerCommon {
    private static Logger logger = Logger.getLogger(TPDArrayUpgradeChainExecutionTrackerUpgrade.class);

    public TPDArrayUpgradeChainExecutionTrackerUpgrade(String ipAddress, TPDArrayUpgradeWrap wrap, Long timestamp, TPDArrayUpgradeMessageHandler msgHandler) {
        super(ipAddress, wrap, timestamp, msgHandler);
    }

    /**
     * Queues a NEXT command for the upgrade and returns the running or paused step to RUNNING.
     */
    protected void resumeUpgrade() {
        TPDArrayUpgradeObjects.queueAdvancedUpgradeUserCommand(ipAddress, TPDArrayUpgradeMonitorAdvanced.AdvancedUpgradeUserCommand.NEXT);
        TPDArrayUpgradeRetryBuffer.updateRunningOrPausedStep(TPDArrayUpgradeStep.State.RUNNING, ipAddress);
    }

    /**
     * Queues EXIT_UPGRADE and marks the running or paused step as STOPPING until the stop
     * checkpoint gives its final state.
     */
    protected void stopUpgrade() {
        TPDArrayUpgradeObjects.queueAdvancedUpgradeUserCommand(ipAddress, TPDArrayUpgradeMonitorAdvanced.AdvancedUpgradeUserCommand.EXIT_UPGRADE);
        TPDArrayUpgradeRetryBuffer.updateRunningOrPausedStep(TPDArrayUpgradeStep.State.STOPPING, ipAddress);
    }

    /**
     * Used for paused advanced upgrades that are neither reverting nor simple; it marks the
     * reboot-nodes step PAUSED.
     */
    @Override
    protected void runAdvancedPauseHandler() {
        msgHandler.updateTaskMessage("Upgrade.task.advUpdatePaused", "Advanced upgrade in paused state.");
        TPDArrayUpgradeRetryBuffer.updateStep(TPDArrayUpgradeStep.ID.REBOOT_NODES, TPDArrayUpgradeStep.State.PAUSED, ipAddress);
    }

    /**
     * Checked in priority order: a revert flag queues PREV, a simple upgrade resumes with NEXT,
     * and otherwise the advanced pause hook runs.
     */
    private void runPauseHandler() {
        if (TPDArrayUpgradeObjects.isRevertNodeFlag(ipAddress)) {
            logger.info("ADVANCED-UPGRADE PREV Processing");
            TPDArrayUpgradeObjects.queueAdvancedUpgradeUserCommand(ipAddress, TPDArrayUpgradeMonitorAdvanced.AdvancedUpgradeUserCommand.PREV);
        }
        else if (TPDArrayUpgradeObjects.isSimpleUpgrade(ipAddress)) {
            logger.info("SIMPLE-UPGRADE NEXT Processing");
            resumeUpgrade();
        }
        else {
            runAdvancedPauseHandler();
        }
    }

    /*
     *      This method
     *              a.  monitors the upgrade markers
     *              b.  updates the Steps Client to show progress
     *              c.  runs the pause handler while the upgrade status has its wait flag set
     */
    @Override
    protected void executeContinue() throws Exception {
        List<TPDArrayUpgradeMarkerUtil.Marker> prevMarker = null;
        List<TPDArrayUpgradeMarkerUtil.Marker> currMarker = null;
        TPDArrayUpgradeMarkerUtil.Marker lastReported = null;
        TPDArrayUpgradeMonitor monitor = null;
        // Counts passes so that only the first status read happens without a sleep.
        int loopCount = 0;

        // The listener is registered for the whole loop and removed after it, so the connection
        // state can be checked on each pass.
        TPDArrayUpgradeChainConnectionListener listener = new TPDArrayUpgradeChainConnectionListener(ipAddress);
        TPDApiAdapter.getInstance().addConnectionListener(listener);

        while (true) {

            // There is no delay before the first status read. After that, the monitor, once found,
            // sets the polling interval; until then the monitor's default of 30 seconds is used.
            if (loopCount > 0) {
                Thread.sleep(monitor != null ? monitor.getSleepDelay() : 30000);
            }
            loopCount++;

            /*
             *  1.   get status
             */
            TPDArrayUpgradeStatusHdr shdrStatus = null;
            // If the status read fails, the pass is skipped and the next one sleeps first, since
            // loopCount has already increased.
            try {
                shdrStatus = (TPDArrayUpgradeStatusHdr) wrap.getOperationStatus();
            }
            catch (Exception e) {
                logger.error("executeContinue: ExceptionStack", e);
                continue;
            }

            // The monitor is looked up on each pass until one is registered, and is then kept.
            if (monitor == null) {
                monitor = (TPDArrayUpgradeMonitor) TPDArrayUpgradeObjects.getFromMapLRT(ipAddress, TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR, TPDArrayUpgradeObjects.OpSemaType.PROD);
            }

            if (monitor != null) {
                prevMarker = currMarker;
                currMarker = monitor.getMarkerArrayEnums();

                // Only markers after the count seen on the previous pass are handled; on the first
                // pass with a monitor, the count is 0.
                List<TPDArrayUpgradeMarkerUtil.Marker> newMarkerList = TPDArrayUpgradeMarkerUtil.getNewMarkers(currMarker, prevMarker == null ? 0 : prevMarker.size());
                for (TPDArrayUpgradeMarkerUtil.Marker marker : newMarkerList) {
                    // This skips a marker equal to the one just reported, so a repeated marker is
                    // reported once, and it also skips UNDEFINED.
                    if (marker == lastReported || marker == TPDArrayUpgradeMarkerUtil.Marker.UNDEFINED) {
                        continue;
                    }
                    // Major markers move a step to RUNNING and change the task status, while minor
                    // markers only add a task message.
                    if (TPDArrayUpgradeMarkerUtil.isMajorStep(marker)) {
                        // Major step, major task status change
                        TPDArrayUpgradeStep.ID id = TPDArrayUpgradeMarkerUtil.Marker.markerToStepID(marker);
                        if (id != null)
                            TPDArrayUpgradeRetryBuffer.updateStep(id, TPDArrayUpgradeStep.State.RUNNING, ipAddress);
                        logger.info("Calling updateTaskStatus: " + marker.toString());
                        // The key is built from the marker's name, so a marker named X gives the
                        // key "Upgrade.task.marker.X".
                        msgHandler.updateTaskStatus("Upgrade.task.marker." + marker, marker.toString());
                    }
                    else {
                        // fine grain progress, minor task messages
                        logger.info("Calling updateTaskMessage: " + marker.toString());
                        msgHandler.updateTaskMessage("Upgrade.task.marker." + marker, marker.toString());
                    }
                    lastReported = marker;
                }

                // This only logs; a lost connection neither stops nor pauses the tracking.
                if (listener.isNotConnected()) {
                    TPDArrayManagerIfc mgr = TPDApi.getInstance().getArrayManager();
                    boolean foundArray = false;
                    for (TPDStorageArray array : mgr.getAllArrays()) {
                        if (ipAddress.equals(array.getIpAddress())) {
                            foundArray = true;
                            logger.warn("Connection not connected: " + array.getConnectionDetailState());
                        }
                    }

                    if (!foundArray) {
                        logger.warn("Cannot find Array credential list");
                    }
                }

                // 2.   Stop tracking once the registered monitor has been replaced
                if (monitor != TPDArrayUpgradeObjects.getFromMapLRT(ipAddress, TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR, TPDArrayUpgradeObjects.OpSemaType.PROD)) {
                    // This is an identity comparison, so a new monitor object registered for the
                    // address ends this tracker.
                    break;
                }
            }

            // 3.   End cond logged
            if (!shdrStatus.isRunning()) {
                // The loop ends once the operation is not running, handing control to executeStop.
                break;
            }

            // 4.   Check for pause
            if (shdrStatus.isWaitFlag()) {
                // This runs on every pass while the wait flag stays set, not once per pause.
                this.runPauseHandler();
            }
        }
        // The listener is removed only when the loop exits normally.
        TPDApiAdapter.getInstance().removeConnectionListener(listener);
    }

    /**
     * Marks the INIT step RUNNING before the START checkpoint wait begins.
     */
    @Override
    protected void updateFirstStepToRunning() {
        TPDArrayUpgradeRetryBuffer.updateStep(TPDArrayUpgradeStep.ID.INIT, TPDArrayUpgradeStep.State.RUNNING, ipAddress);
    }
}
