/*
 * Runs post-upgrade checks, lists them, reads their results from disk or through the getlog
 * command, and interrupts them. Nearly every method forwards to a shared helper in the base class
 * and fixes the time frame to POST_CHECK or POST_CHECK_LIST, so this class mostly selects values.
 * getCheckObject supplies a post-check monitor built on the same connector.
 */
package com.zennoro.inform.data.upgrade.wrap;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksMonitor;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksPostChecksMonitor;

import java.util.List;

/**
 * This subclass wraps the ability to start, stop and get log data for checks.
 * 
 *
 */
public class TPDArrayUpgradeWrapPostCheck extends TPDArrayUpgradeWrap {


    private Logger logger = null;
    
    /**
     * Reports POST_CHECK as the check keyword, the same time frame that getOperationLogData passes
     * to the getlog helper.
     */
    @Override
    public TPDArrayUpgradeTimeFrame getCheckKeyword() {
        return TPDArrayUpgradeTimeFrame.POST_CHECK;
    }

    public TPDArrayUpgradeWrapPostCheck(TPDCliConnectorUpgrades connCli) {
        super(connCli, TPDArrayUpgradeObjects.OpSema.CHECK, TPDArrayUpgradeObjects.OpSema.CHECK_MONITOR, 
                TPDArrayUpgradeUtils.OpFileType.POST_CHECK, TPDArrayUpgradeUtils.OpFileType.POST_CHECK_GETLOG);
        logger = Logger.getLogger(TPDArrayUpgradeWrapPostCheck.class);
    }

    @Override
    public TPDBaseObject start(final TPDArrayUpgradeInfo info) throws TPDException {
        // The info object is passed through untouched; unlike the pre-check wrap, no upgrade type,
        // target version or time frame is set here.
        return super.runUpgradeRelatedChecks(info);
    }

    @Override
    public void stop(final boolean forceFlag) {
        // Interrupts checks rather than an upgrade, passing the force flag through unchanged.
        TPDArrayUpgradeObjects.interruptUpgradeChecks(this.connCli.getConnUpgrades(), forceFlag);
    }
    
    
    @Override
    public TPDArrayUpgradeCmdHdr getFromDisk(final String timestampS,
            final String timestampChildS) {
        return super.getFromDiskForChecksOnly(timestampS, timestampChildS);
    }

    @Override
    public TPDBaseObject getOperationLogData(final String timestamp,
            final TPDArrayUpgradeInfo info) throws TPDException {
        return super.runUpgradeCmdPreOrUpgradeCheckGetlog(timestamp, info, TPDArrayUpgradeTimeFrame.POST_CHECK);
    }


    @Override
    protected TPDArrayUpgradeChecksMonitor getCheckObject() {
        // A new monitor is created on each call, so no monitor state carries over between calls.
        return new TPDArrayUpgradeChecksPostChecksMonitor(this.connCli);
    }


    @Override
    public List<TPDBaseObject> getCheckList(
            final TPDArrayUpgradeInfo info) throws TPDException {
        // The list call uses POST_CHECK_LIST, while start's helper and getOperationLogData work
        // with POST_CHECK.
        return super.getCheckListDefault(info, TPDArrayUpgradeTimeFrame.POST_CHECK_LIST);
    }

}
