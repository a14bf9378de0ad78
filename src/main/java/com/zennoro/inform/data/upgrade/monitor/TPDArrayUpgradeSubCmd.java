/*
 * Tracks one upgrade command across repeated runCmd calls. The first call launches the command
 * through the connector. Later calls inspect the finished thread's header and decide whether the
 * command is done, should be retried or has failed for good. The launched TPDArrayUpgradeThreadCmd
 * runs on its own and sets its exit flag when it finishes, and runCmd polls that flag. Retries
 * stop once the failure count passes errCountMax, and forceCloseSocket lets a caller cut the
 * socket of a running command.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;

public class TPDArrayUpgradeSubCmd {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeSubCmd.class);
    private String tag = null;

    public TPDArrayUpgradeSubCmd(String tag, int errCountMax, String cmdStr,
            TPDArrayUpgradeMonitor monitor) {
        super();
        this.tag = tag;
        this.errCountMax = errCountMax;
        this.cmdStr = cmdStr;
        this.monitor = monitor;
    }

    private int errCount = 0;
    private String errMessage = null;
    private int errCountMax = 0;
    private TPDArrayUpgradeThreadCmd cmd = null;
    private int cmdCount = 0;

    private String cmdStr = null;
    private TPDArrayUpgradeMonitor monitor = null;

    public int getCmdCount() {
        return cmdCount;
    }

    public String getErrMessage() {
        return errMessage;
    }

    /**
     * Permanent only when errCount is strictly greater than errCountMax; with errCountMax 2 the
     * third failure makes it true, so at most three launches happen.
     */
    public boolean isPermError() {
        if (errCount > errCountMax)
            return true;
        return false;
    }

    private boolean completedFlag = false;

    public boolean isCompletedFlag() {
        return completedFlag;
    }

    /**
     * Checks the result of the previous launch and launches the command again if needed.
     * Logs at info level so the progress can be followed when debugging.
     */
    public void runCmd(TPDArrayUpgradeInfo info, TPDCliConnectorUpgrades connCli,
            long timestamp) throws Exception {

        if (this.completedFlag) {
            logger.info(this.tag + " true.");
            return;
        }

        if (this.isPermError()) {
            logger.error(this.tag + " isPermError() true.");
            return;
        }

        logger.info("Need to run: " + tag);

        boolean runFlag = false;

        // The first call always launches; later calls launch again only after the previous thread
        // has exited.
        if (cmdCount == 0) {
            runFlag = true;
        } else {
            if (this.cmd != null && this.cmd.isExitThreadFlag()) {
                runFlag = true;

                // When the finished thread left no header, runFlag stays true, so the command is
                // launched again and errCount is not raised.
                if (this.cmd.getMyHdr() != null) {

                    logger.info(tag + " resp: " + this.cmd.getMyHdr().getRawData());

                    if (this.cmd.getMyHdr().getResp().isStateOK()) {
                        logger.info(tag + " completed. Success");
                        completedFlag = true;
                        return;
                    } else {
                        this.errCount++;

                        // Checked right after the increment, so the failure that crosses the limit
                        // suppresses the relaunch instead of starting one more attempt.
                        if (isPermError()) {
                            logger.info(tag + " isPermError() true. Disable running: " + tag);
                            runFlag = false;
                        }

                        // The failure text prefers the response's data list and falls back to the
                        // raw reply.
                        if (this.cmd.getMyHdr().getResp().getDataList() != null) {
                            this.errMessage = this.cmd.getMyHdr().getResp().getDataList()
                                    .toString();
                        } else {
                            this.errMessage = this.cmd.getMyHdr().getRawData();
                        }
                        logger.error(tag + " Fail Msg: " + errMessage);
                    }

                } else {
                    logger.info(tag + " cmd.getMyHdr() is NULL.");
                }
            } else {
                logger.info(tag + " previous cmd not completed.. ");
            }
        } // else

        logger.info(tag + " cmdCount: " + cmdCount);

        if (runFlag) {
            // The command string is set on the object returned by customClone, so the caller's
            // info keeps its own TclCmd.
            TPDArrayUpgradeInfo tmpInfo = TPDArrayUpgradeInfo.customClone(info);
            tmpInfo.setTclCmd(this.cmdStr);
            this.cmd = connCli.launchUpgradeCommand(tmpInfo, timestamp);

            // cmdCount rises only on an actual launch, so it counts attempts, not calls.
            this.cmdCount++;
            logger.info(tag + "invoked: cmdCount: " + cmdCount);
        } else {
            logger.info(tag + " runFlag false");
        }
    }

    /**
     * Delegates to the current thread command; any exception is logged rather than thrown.
     */
    public void forceCloseSocket() {
        try {
            if (this.cmd != null) {
                this.cmd.forceCloseSocket();
            }
        } catch (Exception ex) {
            logger.error("Exception: ", ex);
        }
    }

}
