/*
 * Base for upgrade command threads. Its run method opens a CLI socket, runs an overridable
 * preprocessing hook, checks the upgrade setup, and then sends the info's TCL command, recording
 * the outcome as a status on myHdr. Subclasses customise only runPreProcessingCommand and
 * isOkToRunArrayCommand, and they report a preprocessing failure through the error flag and
 * message, which run checks before the setup check. Other threads watch the object through
 * volatile flags: exitThreadFlag is set in finally on every exit path, and forceCloseSocket closes
 * the socket while the command is in flight. Objects built with the no-argument constructor need
 * init before run, since run reads info and connUpgrades.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDArrayUpgradeSocket;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeState;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

public abstract class TPDArrayUpgradeThreadCmdCommon extends TPDBaseObject implements Runnable {

    /**
     * Volatile because pollers on other threads read it; it is set only in run's finally block.
     */
    private volatile boolean exitThreadFlag = false;
    private String filename = null;
    private long timestamp = 0L;
    /**
     * Set by interruptProcessing; run only reads it to log on exit.
     */
    private volatile boolean socketInterruptFlag = false;

    private Logger logger = null;
    private TPDBaseObject arrayStartState = null;
    private TPDVersion targetVersion = null;
    protected TPDCliConnectorUpgrades connUpgrades = null;

    /**
     * Set by subclasses inside runPreProcessingCommand; when true, run logs the message and
     * returns before the setup check.
     */
    private boolean preProcessingCmdErrorMessageFlag = false;
    private TPDArrayUpgradeMessage preProcessingCmdErrorMessage = null;

    public boolean isPreProcessingCmdErrorMessageFlag() {
        return this.preProcessingCmdErrorMessageFlag;
    }

    public void setPreProcessingCmdErrorMessageFlag(boolean preProcessingCmdErrorMessageFlag) {
        this.preProcessingCmdErrorMessageFlag = preProcessingCmdErrorMessageFlag;
    }

    public TPDArrayUpgradeMessage getPreProcessingCmdErrorMessage() {
        return this.preProcessingCmdErrorMessage;
    }

    public void setPreProcessingCmdErrorMessage(
            TPDArrayUpgradeMessage preProcessingCmdErrorMessage) {
        this.preProcessingCmdErrorMessage = preProcessingCmdErrorMessage;
    }

    /**
     * Header captured during preprocessing by subclasses that need it; run itself does not read
     * it.
     */
    private TPDArrayUpgradeCmdHdr staleLogHdr = null;

    public TPDArrayUpgradeCmdHdr getStaleLogHdr() {
        return this.staleLogHdr;
    }

    public void setStaleLogHdr(TPDArrayUpgradeCmdHdr staleLogHdr) {
        this.staleLogHdr = staleLogHdr;
    }

    protected int sbErrorRC = 0;
    /**
     * Collects skip notes written by run, such as when the command is null or not allowed.
     */
    protected StringBuilder sbError = new StringBuilder();
    protected String eol = System.getProperty("line.separator");
    protected TPDArrayUpgradeState lastState = null;

    public int getSbErrorRC() {
        return this.sbErrorRC;
    }

    public void setSbErrorRC(int sbErrorRC) {
        this.sbErrorRC = sbErrorRC;
    }

    public StringBuilder getSbError() {
        return this.sbError;
    }

    public void setSbError(StringBuilder sbError) {
        this.sbError = sbError;
    }

    private String upgradesysLastError = null;

    public String getUpgradesysLastError() {
        return this.upgradesysLastError;
    }

    public void setUpgradesysLastError(String upgradesysLastError) {
        this.upgradesysLastError = upgradesysLastError;
    }

    /**
     * Holds the result of the setup check and then of the command; it stays unassigned when run
     * ends before the setup check, which TPDArrayUpgradeSubCmd handles by relaunching.
     */
    private TPDArrayUpgradeCmdHdr myHdr = null;

    private volatile TPDArrayUpgradeCmdHdr hdr = null;
    protected TPDArrayUpgradeInfo info;

    public TPDArrayUpgradeThreadCmdCommon(TPDArrayUpgradeInfo info,
            TPDCliConnectorUpgrades connUpgrades, long timestamp, TPDBaseObject arrayStartState,
            TPDVersion targetVersion) {
        init(info, connUpgrades, timestamp, arrayStartState, targetVersion);
    }

    public void init(TPDArrayUpgradeInfo info, TPDCliConnectorUpgrades connUpgrades,
            long timestamp, TPDBaseObject arrayStartState, TPDVersion targetVersion) {
        this.logger = Logger.getLogger(TPDArrayUpgradeThreadCmdCommon.class);
        this.filename = filename;
        this.timestamp = timestamp;
        this.arrayStartState = arrayStartState;
        this.targetVersion = targetVersion;
        this.connUpgrades = connUpgrades;
        this.info = info;

        this.UID = "test123";
    }

    public TPDArrayUpgradeThreadCmdCommon() {
        super();
    }

    public TPDArrayUpgradeCmdHdr getMyHdr() {
        return this.myHdr;
    }

    public void setMyHdr(TPDArrayUpgradeCmdHdr myHdr) {
        this.myHdr = myHdr;
    }

    public TPDBaseObject getArrayStartState() {
        return this.arrayStartState;
    }

    public void setArrayStartState(TPDBaseObject arrayStartState) {
        this.arrayStartState = arrayStartState;
    }

    public TPDArrayUpgradeCmdHdr getHdr() {
        return this.hdr;
    }

    public void setHdr(TPDArrayUpgradeCmdHdr hdr) {
        this.hdr = hdr;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getFilename() {
        return this.filename;
    }

    public TPDArrayUpgradeInfo getInfo() {
        return this.info;
    }

    public boolean isExitThreadFlag() {
        return this.exitThreadFlag;
    }

    public void interruptProcessing() {
        logger.info("socket interrupt.");
        this.socketInterruptFlag = true;
    }

    public boolean isSocketInterruptFlag() {
        return this.socketInterruptFlag;
    }

    /**
     * Hook for subclasses to veto sending the command; returning false makes run append a skip
     * note to sbError and return with the setup status left as OK.
     */
    protected boolean isOkToRunArrayCommand() throws TPDException {
        return true;
    }

    protected void runPreProcessingCommand() throws TPDException {
    }

    /**
     * Set just before runUpgradeTPDTclCmd and cleared after it returns, so forceCloseSocket called
     * from another thread can close the live socket.
     */
    private TPDArrayUpgradeSocket cliSocketForAbort = null;

    public TPDArrayUpgradeSocket getCliSocketForAbort() {
        return this.cliSocketForAbort;
    }

    public void forceCloseSocket() {
        try {
            if (this.cliSocketForAbort != null) {
                this.cliSocketForAbort.closeSocket();
            }
        } catch (Exception ex) {
            logger.error("Exception: ", ex);
        }
    }

    public boolean isSkipTclCmd() {
        return this.skipTclCmd;
    }

    /**
     * Starts true and is cleared just before the command is sent, so it tells whether run got as
     * far as sending it.
     */
    private boolean skipTclCmd = true;

    @Override
    public void run() {
        // Captured before any hook runs and written back into info just before sending, so changes
        // made to info's command in between are overwritten.
        String tclCmdBak = this.info.getTclCmd();
        // try-with-resources closes the socket on every exit path, including the early returns
        // below.
        try (TPDArrayUpgradeSocket cliSocket = this.connUpgrades.getConnUpgrades()
                .getSocket(0)) {

            runPreProcessingCommand();

            if (this.isPreProcessingCmdErrorMessageFlag()) {
                logger.error(
                        "runPreProcessingCommand FAILED. Abort upgrade operation. message: "
                                + this.preProcessingCmdErrorMessage);
                return;
            }

            this.myHdr = this.connUpgrades.chkUpgradeSetup();
            // A non-OK setup status ends the run and is left on myHdr.
            if (this.myHdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
                logger.error("conn.chkUpgradeSetup FAILED");
                return;
            }

            // With isSkipStartCmd the setup check alone counts as success, and the command is not
            // sent.
            if (info.isSkipStartCmd()) {
                logger.info("isSkipStartCmd TRUE");
                this.myHdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
                return;
            }

            try {

                if (!isOkToRunArrayCommand() || tclCmdBak == null) {
                    sbError.append("StateMachine: Skip Cmd: " + tclCmdBak);
                    return;
                }
                this.info.setTclCmd(tclCmdBak);

                try {
                    skipTclCmd = false;

                    this.cliSocketForAbort = cliSocket;
                    this.connUpgrades.runUpgradeTPDTclCmd(this.myHdr, this.info.getTclCmd(),
                            this.timestamp, this.info.getOpFileType(), cliSocket, this.info);
                    this.cliSocketForAbort = null;
                } catch (TPDException e) {
                    // A send failure is recorded as EXCEPTION_ERROR rather than propagated, so
                    // pollers see a status.
                    logger.error("run-0: ExceptionStack", e);
                    this.myHdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
                    return;
                }
                // Error responses are classified before the transport status is looked at, so they
                // get TCL_OK_APP_ERR_FROM_SS even when that status is OK.
                if (TPDArrayUpgradeUtils.isErrorResp(this.myHdr.getResp())) {
                    this.myHdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TCL_OK_APP_ERR_FROM_SS);
                    logger.error("ERROR MSG RAW V2:" + this.myHdr.getRawData());
                    return;
                }
                if (this.myHdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
                    logger.error("conn.runUpgradeTPDTclCmd not OK; status = "
                            + this.myHdr.getStatus());
                    return;
                }

                TPDCliResponse resp = this.myHdr.getResp();
                // A missing response is treated as success and marked OK.
                if (resp == null) {
                    logger.error(
                            "** CAUTION *** TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL. OVERRIDING NULL RESPONSE..");
                    this.myHdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
                    return;
                }
                // An OK response state leaves the OK status verified just above in place.
                if (resp.isStateOK()) {
                    return;
                }
                logger.error("resp.getState() != TPDCliResponse.STATE_OK");
                this.myHdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
            } catch (TPDException e) {
                logger.error("run-1: ExceptionStack", e);
                this.myHdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            }
        } catch (TPDException e) {
            // Reached when opening the socket, preprocessing or the setup check throws; the error
            // is only logged, so myHdr is left unassigned by this run, and the full stack is
            // logged only at trace level.
            if (logger.isTraceEnabled())
                logger.warn("run-2: Exception: ", e);
            else
                logger.warn("run-2: Exception: " + e.getMessage());
        } finally {
            if (info.isSkipStartCmd()) {
                logger.info("release socket");
            }
            if (this.socketInterruptFlag)
                logger.info(
                        "TPDArrayUpgradeThreadCmd: socketInterruptFlag true; exiting thread;");
            // Set last on every path, so a poller that reads the volatile flag as true then sees
            // the final myHdr status.
            this.exitThreadFlag = true;
        }
    }
}
