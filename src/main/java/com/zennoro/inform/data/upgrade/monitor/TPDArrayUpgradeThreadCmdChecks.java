/*
 * Command thread whose preprocessing step reads the monitor's second log header and stores it as
 * the stale log header before the shared run continues. It never sets the preprocessing error
 * flag, so a missing or failed log read does not stop the command.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;

public class TPDArrayUpgradeThreadCmdChecks extends TPDArrayUpgradeThreadCmdCommon {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeThreadCmdChecks.class);

    public TPDArrayUpgradeThreadCmdChecks(TPDArrayUpgradeInfo info,
            TPDCliConnectorUpgrades connUpgrades, long timestamp, TPDBaseObject arrayStartState,
            TPDVersion targetVersion) {
        super(info, connUpgrades, timestamp, arrayStartState, targetVersion);
    }

    public TPDArrayUpgradeThreadCmdChecks() {
        super();
    }

    @Override
    protected void runPreProcessingCommand() throws TPDException {
        // Arguments 0 and 1 mean a single read with no sleep: if the first header is neither OK
        // nor TPD_CMD_NOT_STARTED, count 1 already reaches countMax 1 and the loop ends.
        TPDArrayUpgradeCmdHdr staleLogHdr = this.initStaleLogHdr(0, 1);

        super.setStaleLogHdr(staleLogHdr);
    }

    /**
     * Polls up to countMax times, sleeping sleepSec seconds between reads, and returns the last
     * header read, which may be null or carry a failed status when every attempt missed; for
     * example (3, 2) reads at most three times with two 2-second waits.
     */
    private TPDArrayUpgradeCmdHdr initStaleLogHdr(int sleepSec, int countMax)
            throws TPDException {
        TPDArrayUpgradeCmdHdr hdr;
        int count = 0;
        while (true) {
            count++;
            hdr = this.info.getMonitor().getLog2();
            if (hdr != null && hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.OK) {
                logger.info("Success");
                break;
            } else if (hdr != null
                    && hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.TPD_CMD_NOT_STARTED) {
                logger.info("Success: No logs on Server");
                break;
            }
            logger.warn(
                    "hdr is NULL or hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK. count = "
                            + count);
            if (count >= countMax) {
                logger.error("initStaleLogHdr FAIL. countMax:" + countMax);
                break;
            }
            try {
                logger.info("Sleep: " + sleepSec);
                Thread.sleep(sleepSec * 1000);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and polling carries on with the next read.
                logger.error("initStaleLogHdr: ExceptionStack", e);
            }
        }
        return hdr;
    }

}
