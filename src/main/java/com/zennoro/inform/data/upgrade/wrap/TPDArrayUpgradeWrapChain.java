/*
 * Starts an upgrade chain through the CLI connector and, when the returned header reports that the
 * chain has started, launches a background thread that walks the chain using the header's
 * timestamp and the caller's info. Reading a log from disk and fetching operation log data both
 * return null, and stop does nothing, so a running chain cannot be interrupted through this class.
 */
package com.zennoro.inform.data.upgrade.wrap;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.tracker.TPDArrayUpgradeChainWalk;

/**
 * This subclass wraps the ability to start an upgrade chain.
 * 
 *
 */
public class TPDArrayUpgradeWrapChain extends TPDArrayUpgradeWrap {


    private Logger logger = null;
    
    public TPDArrayUpgradeWrapChain(TPDCliConnectorUpgrades connCli) {
        // Passes OpFileType.NA as the first file type and CHAIN as the second, while the
        // single-upgrade wraps pass an upgrade file type and UPGRADE_GETLOG.
        super(connCli, TPDArrayUpgradeObjects.OpSema.UPGRADE_CHAIN, TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR_CHAIN, 
                TPDArrayUpgradeUtils.OpFileType.NA, TPDArrayUpgradeUtils.OpFileType.CHAIN);
        logger = Logger.getLogger(TPDArrayUpgradeWrapChain.class);
    }

    @Override
    public TPDArrayUpgradeCmdHdr getFromDisk(final String timestamp,
            final String timestampChild) {
        return null; // not supported for this wrap
    }

    @Override
    public TPDBaseObject start(final TPDArrayUpgradeInfo info) throws TPDException {
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) this.connCli.runUpgradeChain(info);
        // If the chain did not start, no walk thread is created and the header is returned as is,
        // so the caller can read its status.
        if (hdr.isStarted()) {
            // the walk reports the progress of each chained operation to info's message handler
            new Thread(new TPDArrayUpgradeChainWalk(this.connCli, hdr.getTimestamp(), info), "Upgrade chain walk").start();
        }
        return hdr;
    }

    @Override
    public TPDBaseObject getOperationLogData(final String timestamp,
            final TPDArrayUpgradeInfo info) {
        return null; // not supported for this wrap
    }

    @Override
    public void stop(final boolean forceFlag) {
        // no-op for this wrap
    }

}
