/*
 * Decides whether an upgrade command may run by asking the connector for the array's upgrade state
 * and accepting only START. The MU, patch and revert subclasses inherit this gate and add their
 * own pre-processing.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeState;

/**
 * Runs a Upgrade Command. All upgrade types share this code.  
 */
public class TPDArrayUpgradeThreadCmdUpgrade extends TPDArrayUpgradeThreadCmdCommon {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeThreadCmdUpgrade.class);

    public TPDArrayUpgradeThreadCmdUpgrade(TPDArrayUpgradeInfo info, TPDCliConnectorUpgrades connUpgrades, long rawEndTimeEpoch, TPDBaseObject initBaseObject, TPDVersion currentVersion) {
        super(info, connUpgrades, rawEndTimeEpoch, initBaseObject, currentVersion);
    }
    
    public TPDArrayUpgradeThreadCmdUpgrade(){
        
    }

    @Override
    protected boolean isOkToRunArrayCommand() throws TPDException {
        // if not acceptable state print error message and return with string

        lastState = connUpgrades.computeUpgradeStateRetry(TPDArrayUpgradeInfo.customClone(this.getInfo()),
                5,
                10,
                1, 1);

        // A nonzero retry code means the state could not be read. sbErrorRC becomes 1 and the
        // retry message is appended to sbError, so the caller can report why nothing ran.
        if (lastState.getRetryRC() != 0) {
            sbErrorRC = 1;
            sbError.append(lastState.getRetryRCMsg());
            return false;
        }

        if (lastState.getState() == TPDArrayUpgradeState.State.START) {
            return true;
        } else if (lastState.getState() == TPDArrayUpgradeState.State.UPGRADING || lastState.getState() == TPDArrayUpgradeState.State.PKG_DIST) {
            return false; // already running
        } else {
            logger.info("Bypassing running upgrade command. State: " + lastState.getState());
            return false; // wrong state
        }
        // TODO:  for pkg_dist perhaps run nodeSync still.
    }
}
