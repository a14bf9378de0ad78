/*
 * Checks, before an MU upgrade runs, that the request carries no patch list. It records an error
 * for the parent class when the info is missing or patches are present. The START-state gate comes
 * from TPDArrayUpgradeThreadCmdUpgrade.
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
 * Runs a Upgrade MU Command on an array in START state.
 */
public class TPDArrayUpgradeThreadCmdUpgradeMU extends TPDArrayUpgradeThreadCmdUpgrade {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeThreadCmdUpgradeMU.class);

    public TPDArrayUpgradeThreadCmdUpgradeMU(TPDArrayUpgradeInfo info, TPDCliConnectorUpgrades connUpgrades, long rawEndTimeEpoch, TPDBaseObject initBase, TPDVersion currentVersion) {
        super(info, connUpgrades, rawEndTimeEpoch,  initBase, currentVersion);
    }
    
    public TPDArrayUpgradeThreadCmdUpgradeMU(){
    }
    
    @Override
    protected  void runPreProcessingCommand() throws TPDException {

        TPDArrayUpgradeMessage errMsg = null;

        // There are three outcomes. Null info gives an internal error. A null target version or a
        // null patch list passes with no message. Any other case means patches were supplied, and
        // that is refused.
        if (this.getInfo() == null) {
            errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.getTargetVersionFailed", "Internal Error: Failed to get target version.");
            logger.error(errMsg.getDefaultMessage() + "  getInfo failed. ");
        } else if (this.getInfo().getTargetVersion() == null || this.getInfo().getTargetVersion().getPatches() == null) {
        } else {
            errMsg = new TPDArrayUpgradeMessage("Upgrade.task.ppcmdmsg.CannotApplyPatch", "Error: Cannot apply patch package.");
            logger.error(errMsg.getDefaultMessage());
        }
        //TODO: pre-checks on the node staged

        if (errMsg != null) {
            // pass message
            super.setPreProcessingCmdErrorMessage(errMsg);
            // The flag is raised only after the message is stored; a passing check sets neither.
            super.setPreProcessingCmdErrorMessageFlag(true);
        }
    }
}
