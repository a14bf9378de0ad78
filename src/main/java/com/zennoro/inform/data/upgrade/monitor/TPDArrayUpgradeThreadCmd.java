/*
 * Concrete command thread that adds nothing to TPDArrayUpgradeThreadCmdCommon: preprocessing is
 * the empty default and isOkToRunArrayCommand stays true, so run goes straight from the setup
 * check to the TCL command.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;

public class TPDArrayUpgradeThreadCmd extends TPDArrayUpgradeThreadCmdCommon {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeThreadCmd.class);

    public TPDArrayUpgradeThreadCmd(TPDArrayUpgradeInfo info, TPDCliConnectorUpgrades connUpgrades,
            long timestamp, TPDBaseObject arrayStartState, TPDVersion targetVersion) {
        super(info, connUpgrades, timestamp, arrayStartState, targetVersion);
    }

    public TPDArrayUpgradeThreadCmd() {
        super();
    }

}
