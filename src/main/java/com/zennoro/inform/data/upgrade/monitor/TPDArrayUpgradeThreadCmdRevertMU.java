/*
 * Revert command thread whose preprocessing step queries the array's revert version before
 * anything is sent. Only a version that reports itself as MU and not as a patch passes. Every
 * other outcome stores a keyed error message and raises the preprocessing error flag, which
 * TPDArrayUpgradeThreadCmdCommon.run checks to abort before its setup check.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysRevertVersion;

public class TPDArrayUpgradeThreadCmdRevertMU extends TPDArrayUpgradeThreadCmdUpgrade {

    private static Logger logger = Logger
            .getLogger(TPDArrayUpgradeThreadCmdRevertMU.class);

    public TPDArrayUpgradeThreadCmdRevertMU(TPDArrayUpgradeInfo info,
            TPDCliConnectorUpgrades connUpgrades, long timestamp, TPDBaseObject arrayStartState,
            TPDVersion targetVersion) {
        super(info, connUpgrades, timestamp, arrayStartState, targetVersion);
    }

    public TPDArrayUpgradeThreadCmdRevertMU() {
        super();
    }

    @Override
    protected void runPreProcessingCommand() throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) this.connUpgrades
                .getUpgradesysRevertVersion();

        // Stays null on the accepted path; a non-null value at the end marks the preprocessing as
        // failed.
        TPDArrayUpgradeMessage errMsg = null;

        // A null header and a header without a data element produce the same message key and are
        // told apart only by the log text.
        if (hdr == null) {
            errMsg = new TPDArrayUpgradeMessage(
                    "Upgrade.task.ppcmdmsg.getRevertVersionFailed",
                    "Internal Error: Failed to get revert version.", new Object[0]);
            logger.error(errMsg.getDefaultMessage() + "  hdr == null");

        } else if (hdr.getDataElement() == null) {
            errMsg = new TPDArrayUpgradeMessage(
                    "Upgrade.task.ppcmdmsg.getRevertVersionFailed",
                    "Internal Error: Failed to get revert version.", new Object[0]);
            logger.error(errMsg.getDefaultMessage() + "  hdr.getDataElement() == null");

        } else {
            TPDCmdUpgradesysRevertVersion ver = (TPDCmdUpgradesysRevertVersion) hdr
                    .getDataElement();

            logger.info("version type:" + ver.getVersionType() + " more details: "
                    + ver.getVersionInternal());

            // Checked first, so a version that is neither kind gets notMUorPatch; placeholder %1
            // is filled from info's target version string.
            if (!ver.isMU() && !ver.isPatch()) {
                errMsg = new TPDArrayUpgradeMessage(
                        "Upgrade.task.ppcmdmsg.notMUorPatch",
                        "Internal Error: Array verion is neither MU or patch.  Version type: %1",
                        new Object[] { info.getTargetVersionStr() });
                logger.error(errMsg.getDefaultMessage() + "  More details: "
                        + ver.getVersionInternal());

            } else if (ver.isPatch()) {
                errMsg = new TPDArrayUpgradeMessage(
                        "Upgrade.task.ppcmdmsg.notMU",
                        "Error: Cannot revert MU. Only Patch revert possible.", new Object[0]);
                logger.error(errMsg.getDefaultMessage());
            }

        }

        // The message is set before the flag, and both are set only on failure.
        if (errMsg != null) {
            super.setPreProcessingCmdErrorMessage(errMsg);
            super.setPreProcessingCmdErrorMessageFlag(true);
        }
    }

}
