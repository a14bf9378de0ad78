package com.zennoro.inform.data.upgrade.wrap;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

/**
 * This subclass wraps the ability to start and stop an upgrade (Advanced)
 * 
 *
 */
public class TPDArrayUpgradeWrapAdvancedUpgrade extends TPDArrayUpgradeWrap {


    private Logger logger = null;
    
    public TPDArrayUpgradeWrapAdvancedUpgrade(TPDCliConnectorUpgrades connCli) {
        // Command files are saved under UPGRADE_ADVANCED, while monitor log reads go under
        // UPGRADE_GETLOG, the type getOperationData lists.
        super(connCli, TPDArrayUpgradeObjects.OpSema.UPGRADE, TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR, 
                TPDArrayUpgradeUtils.OpFileType.UPGRADE_ADVANCED, TPDArrayUpgradeUtils.OpFileType.UPGRADE_GETLOG);
        logger = Logger.getLogger(TPDArrayUpgradeWrapAdvancedUpgrade.class);
    }

    /**
     * getOperationData passes the base timestamp and the child part of the newest log file name
     * here.
     */
    @Override
    public TPDArrayUpgradeCmdHdr getFromDisk(final String timestamp,
            final String timestampChild) {
        // Both strings must hold decimal longs. A null, empty or non-numeric timestamp makes
        // Long.parseLong throw NumberFormatException.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) this.connCli.getUpgradelogDisk(
                Long.parseLong(timestamp), Long.parseLong(timestampChild));
        // Returned as read: unlike getFromDiskForChecksOnly, no check objects are built and the
        // from-disk flag is not set here.
        return hdr;
    }

    @Override
    public TPDBaseObject start(final TPDArrayUpgradeInfo info) throws TPDException {
        // Runs the online advanced upgrade. The cast assumes the result is a command header.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) 
        this.connCli.runUpgradeAdvanced(info);
        return hdr;
    }

    /**
     * Advanced upgrades keep no per-operation log through this path, so callers get null.
     */
    @Override
    public TPDBaseObject getOperationLogData(final String timestamp,
            final TPDArrayUpgradeInfo info) {
        return null; // not supported for this wrap
    }

    @Override
    public void stop(final boolean forceFlag) {
        // Interrupts the upgrade on the shared upgrade connection. forceFlag is passed through
        // unchanged.
        TPDArrayUpgradeObjects.interruptUpgrade(this.connCli.getConnUpgrades(), forceFlag);
    }

}
