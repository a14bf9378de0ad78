/*
 * Adds only a logging constructor to the advanced upgrade monitor; all monitoring behaviour is
 * inherited from it.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;

public class TPDArrayUpgradeMonitorSimple extends TPDArrayUpgradeMonitorAdvanced {

	private Logger logger = null;

	public TPDArrayUpgradeMonitorSimple() {
		logger = Logger.getLogger(TPDArrayUpgradeMonitorSimple.class);
		logger.info("Inside: TPDArrayUpgradeMonitorSimple");
	}

}
