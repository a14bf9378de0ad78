package com.zennoro.inform.data.upgrade.wrap;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksAdmithw;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmd;

/**
 * This subclass wraps the ability to start and stop admithw. The array task is started and
 * followed by the admithw monitor; the command thread only holds the operation in the registry.
 * 
 *
 */
public class TPDArrayUpgradeWrapAdmithw extends TPDArrayUpgradeWrap {


    private Logger logger = null;
    
    public TPDArrayUpgradeWrapAdmithw(TPDCliConnectorUpgrades connCli) {
        // Command files are saved under ADMITHW and monitor log reads under ADMITHW_GETLOG, which
        // getOperationData searches.
        super(connCli, TPDArrayUpgradeObjects.OpSema.ADMINHW, TPDArrayUpgradeObjects.OpSema.ADMINHW_MONITOR, 
                TPDArrayUpgradeUtils.OpFileType.ADMITHW, TPDArrayUpgradeUtils.OpFileType.ADMITHW_GETLOG);
        logger = Logger.getLogger(TPDArrayUpgradeWrapAdmithw.class);
    }

    @Override
    public TPDArrayUpgradeCmdHdr getFromDisk(final String timestamp,
            final String timestampChild) {
        // Because this is null, getOperationData gives null for admithw whenever nothing is held
        // in the registry, even if log files exist.
        return null; // not supported for this wrap
    }

    @Override
    public TPDBaseObject start(final TPDArrayUpgradeInfo info) throws TPDException {
        // No Tcl command: the monitor starts the admithw task itself.
        info.update(info.getTargetVersionStr(), this.connCli, null, new TPDArrayUpgradeChecksAdmithw(this.connCli),
                new TPDArrayUpgradeThreadCmd(), TPDArrayUpgradeUtils.OpFileType.ADMITHW);
        // The cast assumes the connector answers with a command header.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) this.connCli.runAdmithwCmdMonitor(info);
        return hdr;
    }

    /**
     * The log of admithw is the array task's detail, read by its task id.
     */
    @Override
    public TPDBaseObject getOperationLogData(final String timestamp,
            final TPDArrayUpgradeInfo info) throws TPDException {
        // taskId is 0 until setTaskId is called, so this is only meaningful after the task id is
        // set; timestamp and info are not used.
        return this.connCli.monitorAdmithw(this.taskId);
    }

    @Override
    public void stop(final boolean forceFlag) {
        // Interrupts through the registry of the shared upgrade connection, not through any state
        // of this wrap; forceFlag is passed on as given.
        TPDArrayUpgradeObjects.interruptAdminhw(this.connCli.getConnUpgrades(), forceFlag);
    }

}
