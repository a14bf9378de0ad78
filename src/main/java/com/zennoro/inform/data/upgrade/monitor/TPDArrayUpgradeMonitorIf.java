/*
 * Contract for upgrade monitors. init hands over the upgrade info, CLI connector, command,
 * communication info and login credentials, while isWaitFlag and getLog2 default to false and null
 * unless a monitor overrides them.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;

public interface TPDArrayUpgradeMonitorIf {

    public abstract void init(final TPDArrayUpgradeInfo info,
			      final TPDCliConnectorUpgrades cliConnector, 
			      final TPDArrayUpgradeThreadCmdCommon cmd, 
			      final TPDCommInfo commInfo, 
			      final String username, 
			      final String password);

    default boolean isWaitFlag(){return false;}
    default TPDArrayUpgradeCmdHdr getLog2() throws TPDException {return null;}

}
