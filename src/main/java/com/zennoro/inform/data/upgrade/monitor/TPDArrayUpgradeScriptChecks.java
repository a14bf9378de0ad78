/*
 * Follows script check failures reported while an array upgrade is in its script phase. A
 * processScriptErrors call acts when the state shows a script error in the script phase, or when
 * debugMode is set. It then reruns the check command to get results and wraps them in a
 * TPDArrayUpgradeChecksMonitorExt. Permanent failures end tracking at once, temporary ones only
 * after they outlast the monitor's wait time, and checks not yet run keep it waiting. startFlag
 * and finishFlag tell the caller that tracking began and ended, the error getters give the
 * recorded result, and resetScriptVariables starts over.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessages;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysState;

/** The TPDArrayUpgradeScriptChecks supports to update script check information
 *
 *  This object tracks the script error information
 *  reported during the upgrade.
 *
 */
public class   TPDArrayUpgradeScriptChecks {
// ****************************************************************************
// Local Variables
// ****************************************************************************
    private static Logger logger = Logger.getLogger(TPDArrayUpgradeScriptChecks.class);

    /**
     * Handed to each new monitor and replaced with a fresh one on reset.
     */
    private TPDArrayUpgradeCheckpoint tmpCheckpoint   = new TPDArrayUpgradeCheckpoint();
    private TPDArrayUpgradeMessages  upgradeScriptErrorMsg = null;
    private int upgradeScriptErrorCount            = 0;
    /**
     * Seconds since the epoch at the first temporary failure seen; 0 means none yet, and only
     * resetScriptVariables clears it.
     */
    private long startTimeSecForTempFailures       = 0;
    private TPDArrayUpgradeChecksMonitorExt checksMonitorExt = null;
    /**
     * Set once a result is final, or once the script error is gone after tracking began; only
     * resetScriptVariables clears it.
     */
    private boolean finishFlag        = false;
    private boolean startFlag         = false;
    /**
     * When true, every call queries results whatever the reported state; resetScriptVariables
     * leaves it as it is.
     */
    private boolean debugMode         = false;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isStartFlag() {
        return startFlag;
    }
    public boolean isFinishFlag() {
        return finishFlag;
    }

    /**
     * Resets all script tracking state.
     */
    public void resetScriptVariables(){
        upgradeScriptErrorMsg = null;
        upgradeScriptErrorCount            = 0;
        startTimeSecForTempFailures       = 0;
        checksMonitorExt = null;
        finishFlag        = false;
        startFlag         = false;
        tmpCheckpoint   = new TPDArrayUpgradeCheckpoint();
    }

    public TPDArrayUpgradeScriptChecks(){
        resetScriptVariables();
    }

    public int getUpgradeScriptErrorCount() {
        return upgradeScriptErrorCount;
    }
    public TPDArrayUpgradeMessages getUpgradeScriptErrorMsg() {
        return upgradeScriptErrorMsg;
    }

    private boolean triggerScriptTracking(TPDCmdUpgradesysState uss){

        if (debugMode == true){
            return true;
        }
        boolean flag = false;
        if ((uss.getScripterror() == 1) &&
            (uss.isScriptPhase() == true)
            ){
            flag = true;
        }
        return flag;
    }

// ****************************************************************************
// Local Methods
// ****************************************************************************

/**
 * Queries the script check results when a script error is reported in the
 * script phase and records permanent failures, or temporary failures that
 * outlast the allowed wait time.
 * @param uss
 * @param info
 * @param connCli
 * @throws TPDException
 */
public void processScriptErrors(
        TPDCmdUpgradesysState uss,
        TPDArrayUpgradeInfo info,
        TPDCliConnectorUpgrades connCli
        ) throws TPDException{

    logger.info("ScriptError: uss.getErrorfound(): " + uss.getErrorfound() +
            ", uss.getScripterror():" + uss.getScripterror() +
            ", uss.isScriptPhase():" + uss.isScriptPhase()
            );

    if (triggerScriptTracking(uss)){
        logger.info("ScriptError: triggerd");
        startFlag = true;
        // The query runs with tmpInfo, the value from customClone, set to fetch results with
        // upgrade type online; apart from the clone, info is used only for its message handler.
        TPDArrayUpgradeInfo tmpInfo = TPDArrayUpgradeInfo.customClone(info);
        tmpInfo.setTimeFrame(TPDArrayUpgradeTimeFrame.GET_RESULTS);
        tmpInfo.setUpgradeType("online"); // Try online to get result
        TPDArrayUpgradeUtils.OpFileType opFileTypeMonitor = TPDArrayUpgradeUtils.OpFileType.NA;

        boolean scriptLvlQueryFlag = true; // Yes! Go for all script checks for this phase.

        TPDArrayUpgradeCmdHdr scriptChecksHdr =
                (TPDArrayUpgradeCmdHdr)connCli.runUpgradeCmdUpgradeCheckNewFormat(
                        0L, // opt
                        opFileTypeMonitor,
                        tmpInfo
                );

        // A new monitor is built on every call, so its counts reflect only this query.
        checksMonitorExt =
                new TPDArrayUpgradeChecksMonitorExt(
                        tmpCheckpoint,
                        scriptChecksHdr,
                        info.getMessageHandler(),
                        scriptLvlQueryFlag
                );

        // Outcomes are checked in the order permanent, temporary, not yet run, and the first that
        // applies decides.
        if (checksMonitorExt.getFailPermCount() > 0){
            upgradeScriptErrorMsg = checksMonitorExt.getFailPerm();
            upgradeScriptErrorCount++;
            finishFlag = true;
            logger.error("ScriptError: : checksMonitorExt.getFailPermCount():"
                    + checksMonitorExt.getFailPermCount()
                    );
            logger.error("ScriptError: : upgradeScriptErrorMsg :" + upgradeScriptErrorMsg);
        }else if (checksMonitorExt.getFailTempCount() > 0){
            logger.error("ScriptError: checksMonitorExt.getFailTempCount(): "
                    + checksMonitorExt.getFailTempCount());
            // Example: the first temporary failure comes at 1000 s and getTotalWaitSec is 300;
            // calls up to 1300 s keep waiting, and one at 1301 s or later records the failures.
            // The start time survives calls that see no temporary failures, so the wait runs from
            // the first one ever seen.
            if (startTimeSecForTempFailures == 0){
                startTimeSecForTempFailures = (System.currentTimeMillis()/1000);
            }
            long elapsedTimeSec = (System.currentTimeMillis()/1000) - startTimeSecForTempFailures;
            logger.info("ScriptError: checksMonitorExt.getTotalWaitSec(): "
                    + checksMonitorExt.getTotalWaitSec() + "; elapsedTimeSec: "
                    + elapsedTimeSec);

            if (elapsedTimeSec > checksMonitorExt.getTotalWaitSec()){
                upgradeScriptErrorMsg = checksMonitorExt.getFailTemp();
                // The timeout message goes at index 0, ahead of the temporary failures taken from
                // the monitor.
                upgradeScriptErrorMsg.add(0,
                        new TPDArrayUpgradeMessage(
                                "Upgrade.task.check.timeout",
                                "Time out on retrying temporary failures.",
                                new Object[0]
                        ));
                upgradeScriptErrorCount++;
                finishFlag = true;
                logger.error("ScriptError: : checksMonitorExt.getFailTempCount():"
                        + checksMonitorExt.getFailTempCount());
                logger.error("ScriptError: Failed Scripts:" + upgradeScriptErrorMsg);
            }else{
                logger.info("ScriptError: recovery from temp errors. Wait.");
            }
        }else if (checksMonitorExt.getFailNotRunYetCount() > 0){
            logger.error("ScriptError: WAIT: checksMonitorExt.getFailNotRunYetCount():"
                    + checksMonitorExt.getFailNotRunYetCount());
        }else{
            // A query with no failures of any kind counts as done, and no error is recorded.
            logger.error("ScriptError: Skip-1");
            finishFlag = true;
        }
    }else{
        logger.info("ScriptError: skip-2");
        // Tracking that had begun ends once the state stops reporting a script error in the script
        // phase; before tracking begins, nothing changes.
        if (startFlag){
            finishFlag = true;
        }
    }
}






} // End of public class TPDArrayUpgradeScriptChecks
