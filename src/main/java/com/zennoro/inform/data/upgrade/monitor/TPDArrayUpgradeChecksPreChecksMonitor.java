/*
 * Sets up the shared check-monitor base for the pre-check phase, tagging it "preCheck", logging
 * under this class and building a pre-check wrapper from the CLI connection, upgrade type and
 * package name.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPreCheck;

public class TPDArrayUpgradeChecksPreChecksMonitor extends TPDArrayUpgradeChecksMonitor {
	
	public TPDArrayUpgradeChecksPreChecksMonitor(TPDCliConnectorUpgrades connCli, String upgradetype, String pkgname) {
		super("preCheck");
		logger = Logger.getLogger(TPDArrayUpgradeChecksPreChecksMonitor.class);
		wrap = new TPDArrayUpgradeWrapPreCheck(connCli, upgradetype, pkgname);
	}

}
