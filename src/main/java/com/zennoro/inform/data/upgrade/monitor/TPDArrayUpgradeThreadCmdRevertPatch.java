/*
 * Checks, before a revert runs, that the array's revertible version is a patch, and records an
 * error if it is not. runPreProcessingCommand gets the revert version from the connector, checks
 * the header and its data element for null, and then looks at the version type. Any failure leaves
 * one message, which goes to the parent class together with a flag. The gate on array state comes
 * from TPDArrayUpgradeThreadCmdUpgrade.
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

/**
 * Runs a Revert Patch Command.
 */
public class TPDArrayUpgradeThreadCmdRevertPatch extends TPDArrayUpgradeThreadCmdUpgrade {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeThreadCmdRevertPatch.class);

    public TPDArrayUpgradeThreadCmdRevertPatch(TPDArrayUpgradeInfo info, TPDCliConnectorUpgrades connUpgrades, long rawEndTimeEpoch, TPDBaseObject initBase, TPDVersion currentVersion) {
        super(info, connUpgrades, rawEndTimeEpoch, initBase, currentVersion);
    }
    
    public TPDArrayUpgradeThreadCmdRevertPatch(){
    }

    @Override
    protected  void runPreProcessingCommand() throws TPDException {

        // The cast assumes the connector returns a TPDArrayUpgradeCmdHdr; any other type throws
        // ClassCastException here.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) connUpgrades.getUpgradesysRevertVersion();
        TPDArrayUpgradeMessage errMsg = null;
        // hdr processing
        if (hdr == null) {
            errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.getRevertVersionFailed", "Internal Error: Failed to get revert version.");
            logger.error(errMsg.getDefaultMessage() + "  hdr == null");

        } else if (hdr.getDataElement() == null) {
            errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.getRevertVersionFailed", "Internal Error: Failed to get revert version.");
            logger.error(errMsg.getDefaultMessage() + "  hdr.getDataElement() == null");
        } else {

            // The data element must be a TPDCmdUpgradesysRevertVersion, otherwise this cast fails.
            TPDCmdUpgradesysRevertVersion ver = (TPDCmdUpgradesysRevertVersion) hdr.getDataElement();
            logger.info("version type:" + ver.getVersionType() + " more details: " + ver.getVersionInternal());

            // Only PATCH gets through. MU, UNDEFINED, NOT_SET and PARSE_ERROR all produce an
            // error, and this first branch covers every type that is neither MU nor patch.
            if (ver.isMU() == false && ver.isPatch() == false) {
                errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.notMUorPatch", "Internal Error: Array verion is neither MU or patch.  Version type: %1", ver.getVersionType());
                logger.error(errMsg.getDefaultMessage() + "  More details: " + ver.getVersionInternal());
            } else if (ver.isMU()) {
                // print error msg
                errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.notPatch", "Error. Cannot revert Patch. Only MU revert possible.");
                logger.error(errMsg);
            }
        }
        // The message is stored before the flag is raised. Neither is set when the version is a
        // patch, so the parent sees no error in that case.
        if (errMsg != null) {
            // pass message
            super.setPreProcessingCmdErrorMessage(errMsg);
            super.setPreProcessingCmdErrorMessageFlag(true);
        }
    }
}
