package com.zennoro.inform.data.upgrade.wrap;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeStatusHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksMonitor;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdChecks;

import java.util.List;

/**
 * Base of the upgrade wraps: one operation (check, upgrade, admithw, chain) on one array. The
 * semaphore pair names the operation's command and monitor in the in-progress registry; the file
 * types name the files its command and its log reads are saved under.
 */
public abstract class TPDArrayUpgradeWrap {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeWrap.class);

    protected TPDCliConnectorUpgrades connCli = null;

    private TPDArrayUpgradeObjects.OpSema opSemaCmd = null;
    private TPDArrayUpgradeObjects.OpSema opSemaMonitor = null;
    private TPDArrayUpgradeUtils.OpFileType opFileTypeCmd = null;
    private TPDArrayUpgradeUtils.OpFileType opFileTypeMonitor = null;

    /**
     * Task id of an array task the operation follows (admithw); 0 until set.
     */
    protected Long taskId = 0L;

    public TPDArrayUpgradeWrap(TPDCliConnectorUpgrades connCli, TPDArrayUpgradeObjects.OpSema opSemaCmd,
            TPDArrayUpgradeObjects.OpSema opSemaMonitor, TPDArrayUpgradeUtils.OpFileType opFileTypeCmd,
            TPDArrayUpgradeUtils.OpFileType opFileTypeMonitor) {
        this.connCli = connCli;
        this.opSemaCmd = opSemaCmd;
        this.opSemaMonitor = opSemaMonitor;
        this.opFileTypeCmd = opFileTypeCmd;
        this.opFileTypeMonitor = opFileTypeMonitor;
    }

    public abstract TPDBaseObject start(final TPDArrayUpgradeInfo info) throws TPDException;

    public abstract void stop(final boolean forceFlag);

    public abstract TPDArrayUpgradeCmdHdr getFromDisk(final String timestamp, final String timestampChild);

    public abstract TPDBaseObject getOperationLogData(final String timestamp, final TPDArrayUpgradeInfo info)
            throws TPDException;

    public TPDArrayUpgradeUtils.OpFileType getOpFileTypeCmd() {
        return opFileTypeCmd;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * Running state of this operation on the array, read from the in-progress registry.
     */
    public TPDBaseObject getOperationStatus() {
        TPDArrayUpgradeStatusHdr shdr = new TPDArrayUpgradeStatusHdr();
        // The header is filled in place from the registry entries of both the command and the
        // monitor semaphore, looked up by the array address.
        TPDArrayUpgradeObjects.fillStatusHdr(connCli.getConnUpgrades().getIpAddress(), opSemaCmd, opSemaMonitor,
                TPDArrayUpgradeObjects.OpSemaType.PROD, shdr);
        return shdr;
    }

    /**
     * Data of the operation started at timestamp: the last log its monitor read while it runs,
     * else the last log saved on disk; null when there is neither.
     */
    public List<TPDBaseObject> getOperationData(Long timestamp) {
        // Only the command's registry entry is looked up; a header found there takes precedence
        // over anything saved on disk.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) TPDArrayUpgradeObjects.getUpgradeHdrFromRAM(
                connCli.getConnUpgrades(), opSemaCmd, TPDArrayUpgradeObjects.OpSemaType.PROD);
        if (hdr == null) {
            // The child timestamp is the second dash-separated part of the file name, e.g. "205"
            // from 100-205-<type>.txt.
            List<String> files = TPDArrayUpgradeUtils.getListFiles(connCli.getConnUpgrades().getIpAddress(),
                    opFileTypeMonitor.toString(), timestamp.toString());
            // Nothing held and nothing saved for this timestamp gives null, not an empty list.
            if (files.isEmpty()) {
                return null;
            }
            // <timeVal>-<timeValChild>-<type>.txt: the newest file is the tail of the list
            hdr = getFromDisk(timestamp.toString(), files.get(files.size() - 1).split("-")[1]);
        }
        // getFromDisk may itself return null (the admithw wrap always does), and that is passed on
        // as null.
        return hdr == null ? null : hdr.getDataList();
    }

    /**
     * Time frame of the checks this wrap runs; null for a wrap that runs no checks.
     */
    public TPDArrayUpgradeTimeFrame getCheckKeyword() {
        return null;
    }

    /**
     * Monitor that follows the checks this wrap starts; null for a wrap that runs no checks.
     */
    protected TPDArrayUpgradeChecksMonitor getCheckObject() {
        return null;
    }

    /**
     * Default for wraps that run no checks: null rather than an empty list, so callers must test
     * for null.
     */
    public List<TPDBaseObject> getCheckList(final TPDArrayUpgradeInfo info) throws TPDException {
        return null;
    }

    /**
     * Same default as getCheckList: null for wraps without checks.
     */
    public List<TPDBaseObject> getCheckWorkaroundList(final TPDArrayUpgradeInfo info) throws TPDException {
        return null;
    }

    /**
     * Starts the checks of getCheckKeyword() on the array, followed by getCheckObject(), the same
     * way the connector starts an upgrade: a command thread and a monitor thread.
     */
    protected TPDBaseObject runUpgradeRelatedChecks(final TPDArrayUpgradeInfo info) throws TPDException {
        // In this base class getCheckKeyword() and getCheckObject() are null, so only a wrap that
        // overrides both should call this.
        String tclCmd = TPDArrayUpgradeUtils.buildCheckTclCmd(info, getCheckKeyword());
        // info is changed in place: from here it carries this wrap's command, monitor, command
        // thread and command file type, which the connector then runs.
        info.update(info.getTargetVersionStr(), connCli, tclCmd, getCheckObject(), new TPDArrayUpgradeThreadCmdChecks(),
                opFileTypeCmd);
        return connCli.runUpgradeCheckCmdMonitor(info);
    }

    /**
     * Reads the check results of the running (or last) checks; with a timestamp above 0 the
     * answer is also saved under the monitor file type.
     */
    protected TPDBaseObject runUpgradeCmdPreOrUpgradeCheckGetlog(final String timestamp,
            final TPDArrayUpgradeInfo info, final TPDArrayUpgradeTimeFrame timeFrame) throws TPDException {
        logger.debug("getlog of " + timeFrame + " checks, timestamp " + timestamp);
        // Only the clone is switched to GET_RESULTS, so the caller's info keeps its own time
        // frame.
        TPDArrayUpgradeInfo tmpInfo = TPDArrayUpgradeInfo.customClone(info);
        tmpInfo.setTimeFrame(TPDArrayUpgradeTimeFrame.GET_RESULTS);
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric timestamp.
        return connCli.runUpgradeCmdUpgradeCheckNewFormat(Long.parseLong(timestamp), opFileTypeMonitor, tmpInfo);
    }

    /**
     * Check results from a saved log file. Both strings must hold decimal longs.
     */
    protected TPDArrayUpgradeCmdHdr getFromDiskForChecksOnly(final String timestampS, final String timestampChildS) {
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) connCli.getUpgradeRespFromDisk(
                Long.parseLong(timestampS), Long.parseLong(timestampChildS), opFileTypeMonitor);
        // Check objects are built only for an OK header with a non-empty data list; any other
        // header is returned as read.
        if (hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.OK && hdr.getResp() != null
                && hdr.getResp().getDataList() != null && !hdr.getResp().getDataList().isEmpty()) {
            connCli.buildUpgradeCheckUpgradeObjects2(hdr, hdr.getResp().getDataList(), getCheckKeyword());
        }
        // Set on every path, including a failed read, so callers can tell a disk answer from a
        // live one.
        hdr.setDataFromDiskFlag(true);
        return hdr;
    }

    /**
     * The check list of a time frame; null while a cached list is still being fetched.
     */
    protected List<TPDBaseObject> getCheckListDefault(final TPDArrayUpgradeInfo info,
            final TPDArrayUpgradeTimeFrame timeFrame) throws TPDException {
        // Unlike the getlog path, this sets the time frame on the caller's own info, and the
        // caller sees the change afterwards.
        info.setTimeFrame(timeFrame);
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) connCli.getUpgradeCmdChecksSchema(timeFrame, info);
        return hdr == null ? null : hdr.getDataList();
    }

}
