/*
 * Sets up the shared check-monitor base for the post-check phase, tagging it "postCheck", logging
 * under this class and running checks through a post-check wrapper built on the given CLI
 * connection.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPostCheck;

public class TPDArrayUpgradeChecksPostChecksMonitor extends TPDArrayUpgradeChecksMonitor {
	
	public TPDArrayUpgradeChecksPostChecksMonitor(TPDCliConnectorUpgrades connCli) {
		super("postCheck");
		logger = Logger.getLogger(TPDArrayUpgradeChecksPostChecksMonitor.class);
		wrap = new TPDArrayUpgradeWrapPostCheck(connCli);
		}	

}
