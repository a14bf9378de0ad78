/*
 * Checks, before a patch upgrade runs, that the request names a target version with a patch list,
 * and records an error for the parent class otherwise. The checks run in order, so each later one
 * can call getInfo() and getTargetVersion() without a null pointer once the earlier ones have
 * passed. The START-state gate comes from TPDArrayUpgradeThreadCmdUpgrade.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;

/**
 * Runs a Upgrade Patch Command on an array in START state.
 */
public class TPDArrayUpgradeThreadCmdUpgradePatch extends TPDArrayUpgradeThreadCmdUpgrade {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeThreadCmdUpgradePatch.class);

    public TPDArrayUpgradeThreadCmdUpgradePatch(TPDArrayUpgradeInfo info, TPDCliConnectorUpgrades connUpgrades, long rawEndTimeEpoch, TPDBaseObject initBase, TPDVersion currentVersion) {
        super(info, connUpgrades, rawEndTimeEpoch,  initBase, currentVersion);
    }
    
    public TPDArrayUpgradeThreadCmdUpgradePatch(){
    }
    
    @Override
    protected  void runPreProcessingCommand() throws TPDException {

        TPDArrayUpgradeMessage errMsg = null;

        // Null info and a null target version share the same message key and differ only in the
        // log text; a missing patch list gets its own key.
        if (this.getInfo() == null) {
            errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.getTargetVersionFailed", "Internal Error: Failed to get target version.");
            logger.error(errMsg.getDefaultMessage() + "  getInfo failed. ");
        } else if (this.getInfo().getTargetVersion() == null) {
            errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.getTargetVersionFailed", "Internal Error: Failed to get target version.");
            logger.error(errMsg.getDefaultMessage() + "  getInfo().getTargetVersion() == null");
        } else if (this.getInfo().getTargetVersion().getPatches() == null) {
            errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.NotPatchPackage", "Error: Patch package not specified.");
            logger.error(errMsg);
        }
        //TODO: pre-checks on the node staged

        if (errMsg != null) {
            // pass message
            super.setPreProcessingCmdErrorMessage(errMsg);
            // Set only when one of the three checks failed; with a patch list present, neither the
            // message nor the flag is touched.
            super.setPreProcessingCmdErrorMessageFlag(true);
        }
    }
}
