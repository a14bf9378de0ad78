/*
 * Sends upgrade-related TCL commands to a storage array over sockets from the connector and
 * returns each result in a TPDArrayUpgradeCmdHdr whose status carries success or the failure
 * reason. Most queries run chkUpgradeSetup, format a command, and pass the header to a runner that
 * attaches a raw, native or notcl parser, sends the command, and stores the raw text and the
 * response; the caller then maps the response to typed objects. Upgrades go through
 * runUpgradeCmdMonitorCore, which registers a command and monitor pair for the IP and starts both
 * on threads. Static maps of futures and updating values let repeated lookups share one background
 * run.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.google.common.base.Preconditions;
import com.hp.tpd.share.UpdatingValue;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.comm.tcl.util.TPDTclParserFactory;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdrExt;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeFile;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeState;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeStateNew;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksMonitorExt;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorAdvanced;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorChain;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorIf;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorOffline;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorPatch;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorRevertMU;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorRevertPatch;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorSimple;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmd;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdRevertMU;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdRevertPatch;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdUpgradeMU;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdUpgradePatch;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdChkDistributePkgToNodes;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdListStagedPackages;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdListStagedPackages2;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdPkgProperties;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdPreChecks;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdResponseRawData;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdTaskAdmithw;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradeMsgCatalogEntry;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysRevertVersion;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysState;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStateLegacy;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStatus;
import com.zennoro.inform.data.upgrade.translate.TPDArrayUpgradeDataTranslator;
import com.zennoro.inform.data.upgrade.translate.TPDArrayUpgradeDataTranslatorPreChecks;
import com.zennoro.inform.data.upgrade.translate.TPDArrayUpgradeDataTranslatorStaging;
import com.zennoro.inform.data.upgrade.translate.TPDArrayUpgradeDataTranslatorUpgradesys;
import com.zennoro.inform.data.user.TPDArrayUser;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Declared abstract, though no member here is abstract. It passes itself as `this` into
 * info.update, into command and monitor init, and into the thread command, so those objects call
 * back into these methods over the same connector. Instance state is only the connector, a dataset
 * id and a start-upgrade object; the caches further down are static and shared by every instance.
 */
public abstract class TPDCliConnectorUpgrades {

    private static final boolean TEST_CHECKRESULT_FAILWARN = false;
    private static final boolean TEST_CHECKRESULT_FAILTEMP = false;

    private static int failTempCount = 0;
    private static boolean failTempAllRun = true;

    // 
    // Connector object that handles the communications with the Array
    // 
    private TPDArrayUpgradeConnector connUpgrades = null;

    private long datasetId = 0;
    private Logger logger = null;

    /**
     * Only read and written through its getter and setter here; runUpgradeCmdMonitorCore takes the
     * array for its start checkpoint from connUpgrades.getArray() instead.
     */
    private TPDBaseObject arrayStartUpgrade = null;

    /**
     * Each command reads connUpgrades at call time, so a connector swapped in with setConnUpgrades
     * applies to the next call made on this instance.
     */
    public TPDCliConnectorUpgrades(TPDArrayUpgradeConnector connUpgrades) {
        super();
        logger = Logger.getLogger(TPDCliConnectorUpgrades.class);
        this.connUpgrades = connUpgrades;
    }

    public long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(long datasetId) {
        this.datasetId = datasetId;
    }

    public TPDArrayUpgradeConnector getConnUpgrades() {
        return connUpgrades;
    }

    public void setConnUpgrades(TPDArrayUpgradeConnector connUpgrades) {
        this.connUpgrades = connUpgrades;
    }

    public TPDBaseObject getArrayStartUpgrade() {
        return arrayStartUpgrade;
    }

    public void setArrayStartUpgrade(TPDBaseObject arrayStartUpgrade) {
        this.arrayStartUpgrade = arrayStartUpgrade;
    }

    ///////////////////////////////////////////////////////////
    //
    // Core upgrade commands
    //
    ///////////////////////////////////////////////////////////
    public TPDBaseObject runUpgradePatch(TPDArrayUpgradeInfo info) throws TPDException {

        // The target path is the staging directory plus the target version string, so a target of
        // "pkgA" gives "/common/staging/pkgA".
        String targetVersionPath = "/common/staging/" + info.getTargetVersionStr();
        // getWorkarounds also rewrites the parms list in place, so the caller's workaround list is
        // deduplicated after this call.
        String workarounds = getWorkarounds(info);

        // Same doupdate form as runUpgradeOnline; runUpgradeOffline differs only by passing "1" as
        // its first flag. The patch path is set apart by the monitor and thread command passed to
        // info.update below.
        String tclCmd = TPDTclFormatUtil.formatTclCommand("doupdate", targetVersionPath, "0", "0", workarounds);

        // info.update stores the target, this connector, the command text, the monitor, the thread
        // command and the file type in info. runUpgradeCmdMonitor then sets the UPGRADE sema pair,
        // which is what makes the core parse the target version.
        info.update(info.getTargetVersionStr(), this, tclCmd, new TPDArrayUpgradeMonitorPatch(), new TPDArrayUpgradeThreadCmdUpgradePatch(), TPDArrayUpgradeUtils.OpFileType.UPGRADE_PATCH);

        // Now we call the (public) core command
        return runUpgradeCmdMonitor(info);

    }

    /**
     * Same steps as runUpgradePatch, with the offline monitor and the MU thread command.
     */
    public TPDBaseObject runUpgradeOffline(TPDArrayUpgradeInfo info) throws TPDException {

        String targetVersionPath = "/common/staging/" + info.getTargetVersionStr();
        final String workarounds = getWorkarounds(info);

        // The "1" in the first flag position is the only difference from the online and patch
        // doupdate commands.
        String tclCmd = TPDTclFormatUtil.formatTclCommand("doupdate", targetVersionPath, "1", "0", workarounds);

        info.update(info.getTargetVersionStr(), this, tclCmd, new TPDArrayUpgradeMonitorOffline(), new TPDArrayUpgradeThreadCmdUpgradeMU(), TPDArrayUpgradeUtils.OpFileType.UPGRADE_OFFLINE);

        // Now we call the (public) core command
        return runUpgradeCmdMonitor(info);

    }

    // De-duplicates the requested workarounds; "all" when none are given
    private String getWorkarounds(TPDArrayUpgradeInfo info) throws TPDException {
        // Returned unchanged when the list is null or empty.
        String workarounds = "all";
        final java.util.List<String> workaroundList = info.getStoreServUpgradeParms().getUpgradeWorkarounds();
        if (workaroundList != null && !workaroundList.isEmpty()) {
            // Deduplicates through a HashSet and refills the original list, so the order becomes
            // the set's iteration order: [b, a, b] becomes two entries, b and a in some order,
            // joined as "a,b" or "b,a".
            final Set<String> workaroundSet = new HashSet<>();
            workaroundSet.addAll(workaroundList);
            workaroundList.clear();
            workaroundList.addAll(workaroundSet);
            // Joins from the parms list again, which now holds the deduplicated entries written
            // back above.
            workarounds = String.join(",", info.getStoreServUpgradeParms().getUpgradeWorkarounds());
        }
        return workarounds;
    }

    /**
     * Patch and MU reverts send the same upgradesysload command; only the monitor, thread command
     * and file type set through info.update tell them apart.
     */
    public TPDBaseObject runUpgradeRevertMU(TPDArrayUpgradeInfo info) throws TPDException {

        String tclCmd = TPDTclFormatUtil.formatTclCommand("upgradesysload", "1", "0", "1", "0");

        // Special case for Revert upgrade
        info.setSkipTargetVersionParsing(true);

        // With parsing skipped, the core leaves the target version null. It does not stop with
        // INTERNAL_ERROR when the target string fails to parse as a staged version and no
        // upgrade-in-progress flag is set.
        info.update(info.getTargetVersionStr(), this, tclCmd, new TPDArrayUpgradeMonitorRevertMU(), new TPDArrayUpgradeThreadCmdRevertMU(), TPDArrayUpgradeUtils.OpFileType.UPGRADE_REVERT_MU);

        // Now we call the (public) core command

        return runUpgradeCmdMonitor(info);

    }

    /**
     * Same as runUpgradeRevertMU, with the patch-revert monitor and thread command.
     */
    public TPDBaseObject runUpgradeRevertPatch(TPDArrayUpgradeInfo info) throws TPDException {

        String tclCmd = TPDTclFormatUtil.formatTclCommand("upgradesysload", "1", "0", "1", "0");

        // Special case for Revert upgrade
        info.setSkipTargetVersionParsing(true);

        info.update(info.getTargetVersionStr(), this, tclCmd, new TPDArrayUpgradeMonitorRevertPatch(), new TPDArrayUpgradeThreadCmdRevertPatch(), TPDArrayUpgradeUtils.OpFileType.UPGRADE_REVERT_PATCH);

        // Invoke common upgrade command core
        return runUpgradeCmdMonitor(info);

    }


    /**
     * Both online variants share runUpgradeOnline and differ only in file type and monitor.
     */
    public TPDBaseObject runUpgradeOnlineSimple(TPDArrayUpgradeInfo info) throws TPDException {
        return runUpgradeOnline(info, TPDArrayUpgradeUtils.OpFileType.UPGRADE_SIMPLE, new TPDArrayUpgradeMonitorSimple());
    }

    public TPDBaseObject runUpgradeAdvanced(TPDArrayUpgradeInfo info) throws TPDException {
        return runUpgradeOnline(info, TPDArrayUpgradeUtils.OpFileType.UPGRADE_ADVANCED, new TPDArrayUpgradeMonitorAdvanced());
    }

    /**
     * Always pairs the caller's monitor with the MU thread command; the doupdate form matches
     * runUpgradePatch.
     */
    public TPDBaseObject runUpgradeOnline(TPDArrayUpgradeInfo info, TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeMonitorIf monitor) throws TPDException {

        String targetVersionPath = "/common/staging/" + info.getTargetVersionStr();
        String workarounds = getWorkarounds(info);

        String tclCmd = TPDTclFormatUtil.formatTclCommand("doupdate", targetVersionPath, "0", "0", workarounds);

        info.update(info.getTargetVersionStr(), this, tclCmd, monitor, new TPDArrayUpgradeThreadCmdUpgradeMU(), opFileType);

        // Now we call the (public) core command
        return runUpgradeCmdMonitor(info);

    }


    /**
     * Unlike the other launchers this calls runUpgradeCmdMonitorCore directly, so the UPGRADE pair
     * is never set. With the chain pair the version gate does not apply and the target version
     * stays null.
     */
    public TPDBaseObject runUpgradeChain(TPDArrayUpgradeInfo info) throws TPDException {

        String targetVersionPath = "/common/staging/" + info.getTargetVersionStr();

        // FYI: We use 'null' for TclCmd since it is NOT being used.
        String tclCmd = null;
        // OpFileType.NA with a null command text; the core still calls init on the plain
        // TPDArrayUpgradeThreadCmd and starts it on its own thread.
        info.update(info.getTargetVersionStr(), this, tclCmd, new TPDArrayUpgradeMonitorChain(), new TPDArrayUpgradeThreadCmd(), TPDArrayUpgradeUtils.OpFileType.NA);

        // Special Case since we don't have a "cmd" object
        info.setSkipStartCmd(true);

        // Set the Upgrade Chain Op Sema objects up.
        info.setOpSemaCmd(TPDArrayUpgradeObjects.OpSema.UPGRADE_CHAIN);
        // These set the registry keys; a chain already registered for the same IP makes the core
        // return TPD_CMD_ALREADY_IN_PROGRESS.
        info.setOpSemaMonitor(TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR_CHAIN);

        // Invoke common upgrade command core
        return runUpgradeCmdMonitorCore(info);

    }

    /**
     * Reads an earlier saved response from disk rather than querying the array. The file name
     * comes from the IP, the pre-check translator's file type and both timestamps, so these must
     * match the values used when the file was written.
     */
    public TPDBaseObject getUpgradelogDisk(long timestamp, long timestampChild) {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        TPDArrayUpgradeDataTranslator translator = new TPDArrayUpgradeDataTranslatorPreChecks();
        String filename = TPDArrayUpgradeUtils.genFilename(connUpgrades.getIpAddress(), translator.getFileType(), timestamp, timestampChild);
        // Read from disk file and parse the TCL output
        runUpgradeTPDTclCmdFromDiskParserRaw(hdr, filename);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // Wrap raw data as a TPD object
        List<TPDBaseObject> dataList = new ArrayList<>();
        // The raw text is wrapped as the single item of the data list, so callers receive it
        // through the same getDataList path as parsed results.
        TPDCmdResponseRawData rawData = new TPDCmdResponseRawData();
        rawData.setRawData(hdr.getRawData());
        dataList.add(rawData);
        hdr.setDataList(dataList);
        return hdr;
    }

    /**
     * Expects the disk response as [state, rows]; any other size gives RESPONSE_NULL, and success
     * is reported as SSMC_CMD_FINISHED rather than OK.
     */
    public TPDBaseObject getUpgradePreCheckDisk2(long timestamp, long timestampChild) {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        String filename = TPDArrayUpgradeUtils.genFilename(connUpgrades.getIpAddress(), TPDArrayUpgradeUtils.OpFileType.PRE_CHECK, timestamp, timestampChild);
        // Read from disk file and parse the TCL output
        runUpgradeTPDTclCmdFromDiskParserRaw(hdr, filename);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // Convert respDisk to TPD objects
        ArrayList<Object> resp = hdr.getRespDisk();
        List<TPDCmdPreChecks> objects = null;
        if (resp != null && resp.size() == 2) {

            // A non-string first element gives RESPONSE_STATE_NOT_OK and leaves the data list
            // unset.
            if (!(resp.get(0) instanceof String)) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
                return hdr;
            }

            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.SSMC_CMD_FINISHED);

            // Create TPDObject objects
            TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdPreChecks.class);
            // The second element is the list of rows; each row becomes one TPDCmdPreChecks through
            // the connector's processor.
            objects = processor.createTPDObjects(TPDCmdPreChecks.class, (ArrayList) resp.get(1));
        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL);
        }

        hdr.setDataList(objects);

        return hdr;
    }


    /**
     * Same steps and statuses as getUpgradePreCheckDisk2.
     */
    public TPDBaseObject getUpgradePreCheckDisk(long timestamp, long timestampChild) {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        String filename = TPDArrayUpgradeUtils.genFilename(connUpgrades.getIpAddress(), TPDArrayUpgradeUtils.OpFileType.PRE_CHECK, timestamp, timestampChild);
        // Read from disk file and parse the TCL output
        runUpgradeTPDTclCmdFromDiskParserRaw(hdr, filename);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // Convert respDisk to TPD objects
        ArrayList<Object> resp = hdr.getRespDisk();
        List<TPDCmdPreChecks> objects = null;
        if (resp != null && resp.size() == 2) {

            if (!(resp.get(0) instanceof String)) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
                return hdr;
            }

            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.SSMC_CMD_FINISHED);

            // Create TPDObject objects
            TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdPreChecks.class);
            objects = processor.createTPDObjects(TPDCmdPreChecks.class, (ArrayList) resp.get(1));
        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL);
        }

        hdr.setDataList(objects);

        return hdr;
    }

    /**
     * Does nothing unless the header is still OK, so a failed setup passes through. On success the
     * header holds the raw text, the parsed list, and a TPDCliResponse whose state comes from
     * element 0 read as an integer and whose data is element 1. For ["0", [...]] the state is
     * whatever TclResponseState maps 0 to. A missing file, a non-numeric or non-string state, or a
     * list shorter than two all end as EXCEPTION_ERROR.
     */
    public void runUpgradeTPDTclCmdFromDiskParserRaw(TPDArrayUpgradeCmdHdr hdr, String filename) {
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return;
        }

        ArrayList<Object> arrayList = null;
        TPDTclParser parser = null;

        try {

            final String data = TPDArrayUpgradeUtils.readFromFile2(filename, false);
            // Translate TCL output to an object list using Parser
            parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.RAW);
            arrayList = parser.makeList(data);
            // The raw text is stored before the list is interpreted, so when a later step throws,
            // the log in the catch can still print what was read.
            hdr.setRawData(parser.getParserExt().getBuffer());
            hdr.setRespDisk(arrayList);

            // Create TPDCliResponse from ArrayList
            TPDCliResponse resp = new TPDCliResponse(TclResponseState.getState(Integer.parseInt((String) arrayList.get(0))), (ArrayList<Object>) arrayList.get(1));
            hdr.setResp(resp);
        } catch (Exception e) {
            logger.error("runUpgradeTPDTclCmdFromDiskParserRaw: ExceptionStack", e);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());
        }

    }


    /**
     * Unlike the raw variant, no TPDCliResponse is built. Callers read the native parser's list
     * from getRespDisk, as getNodesFromDisk does with its element 0 code check.
     */
    public void runUpgradeTPDTclCmdFromDiskParserNative(TPDArrayUpgradeCmdHdr hdr, String filename) {
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return;
        }

        ArrayList<Object> resp = null;
        TPDTclParser parser = null;

        try {
            final String data = TPDArrayUpgradeUtils.readFromFile2(filename, false);
            // Translate TCL output to an object list using Parser
            parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.NATIVE);
            resp = parser.makeList(data);
            hdr.setRawData(parser.getParserExt().getBuffer());
            hdr.setRespDisk(resp);

        } catch (Exception e) {
            logger.error("runUpgradeTPDTclCmdFromDiskParserNative: ExceptionStack", e);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());
        }

    }

    /**
     * Fills the header's data list with check results parsed from array. The message text saying
     * that no check has run yields TPD_CMD_NOT_STARTED with a null list. Otherwise the status is
     * TPD_CMD_ALREADY_IN_PROGRESS, even when parsing succeeds.
     */
    public void buildUpgradeCheckUpgradeObjects2(TPDArrayUpgradeCmdHdr hdr, ArrayList array, TPDArrayUpgradeTimeFrame timeFrame) {

        List<TPDCmdUpgradeCheckResults> objects = null;

        if (hdr != null && hdr.getRawData() != null && hdr.getRawData().contains("Need to run the check scripts command, there is no log available to view")) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_CMD_NOT_STARTED);
        } else {

            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_CMD_ALREADY_IN_PROGRESS);

            // Create TPDObject objects
            TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdUpgradeCheckResults.class);

            // The rows must be nested as the first element of array; if not, the status becomes
            // RESPONSE_STATE_NOT_OK and the data list is left as it was.
            if (!(array.get(0) instanceof ArrayList)) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
                return;
            }

            objects = processor.createTPDObjects(TPDCmdUpgradeCheckResults.class, (ArrayList<ArrayList>) array.get(0));

            for (TPDBaseObject object : objects) {

                TPDCmdUpgradeCheckResults chk = (TPDCmdUpgradeCheckResults) object;
                chk.setUID("test-uid");

                //TODO build UID in TPDArrayUpgradeCmdHdr
            }
        }

        hdr.setDataList(objects);

    }

    public java.util.List<TPDBaseObject> getUpgradePreChecksSchema() {
        return null;
    }

    //-----------------------------------------------------------------------------
    //upgradesys_getlog
    //-----------------------------------------------------------------------------
    public TPDBaseObject runUpgradeCmdUpgradesysGetlog(long timeVal, TPDArrayUpgradeInfo info) throws TPDException {

        // Sends upgradesys_getlog; a positive timeVal makes the core also write the output to a
        // file under the UPGRADE_GETLOG type. The response body is not interpreted here: the
        // header comes back OK, carrying the raw text and response for the caller.
        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // build tcl command from input parameters
        String cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesys_getlog");

        // Send TCL command and parse output and save raw data

        runUpgradeTPDTclCmd(hdr, cmdStr, timeVal, TPDArrayUpgradeUtils.OpFileType.UPGRADE_GETLOG, info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        TPDCliResponse resp = hdr.getResp();

        logger.info("completed getlog");
        hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);

        return hdr;

    }

    //-----------------------------------------------------------------------------
    //liststaged - check if "*.installing" package is staged
    //-----------------------------------------------------------------------------
    public TPDBaseObject runUpgradeCmdPkgDistributionToNodes(TPDArrayUpgradeInfo info) throws TPDException {

        // The finally block logs the connector's user count after the check, whether the core
        // returns or throws.
        try {
            return runUpgradeCmdPkgDistributionToNodesCore(info);
        } finally {
            List<TPDArrayUser> userList = connUpgrades.getUsers();
            if (userList != null) {
                logger.info("** userlist after pkg.installing: " + userList.size());
            } else {
                logger.error("** userlist after pkg.installing is NULL ");
            }
        }

    }

    /**
     * Uses the raw parser and checks the response in this order: null, bad state, empty list,
     * non-string first item. Only a first string equal to the no-kits message clears the flag; any
     * other string sets the flag and becomes the package name.
     */
    public TPDBaseObject runUpgradeCmdPkgDistributionToNodesCore_OLD(TPDArrayUpgradeInfo info) throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // build tcl command from input parameters
        String cmdStr = TPDTclFormatUtil.formatTclCommand("liststaged", "/common/staging/", "*.installing", "0");

        // Send TCL command and parse output and save raw data

        runUpgradeTPDTclCmd(hdr, cmdStr, 0, TPDArrayUpgradeUtils.OpFileType.NA, info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // check TCL errors
        TPDCliResponse resp = hdr.getResp();
        if (resp == null) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL);
            logger.error("NULL String - no good");
            return hdr;
        }

        if (!resp.isStateOK()) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
            logger.error("NULL String - no good");
        } else if (resp.getDataList().size() == 0) {
            logger.error("zero size resp..");
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_SIZE_ZERO);
        } else if (!(resp.getDataList().get(0) instanceof String)) {
            logger.error("Not a string?? internal error.");
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_NOT_STRING);
        } else {
            String msg = (String) resp.getDataList().get(0);
            TPDCmdChkDistributePkgToNodes obj = new TPDCmdChkDistributePkgToNodes();
            if (msg.equals("No kits are currently staged")) {
                obj.setDistPkg2NodeFlag(false);
            } else {
                obj.setDistPkg2NodeFlag(true);
            }
            obj.setPkgName(msg);
            hdr.setDataElement(obj);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);

        }

        return hdr;

    }


    //-----------------------------------------------------------------------------
    //liststaged - check if "*.installing" package is staged
    //-----------------------------------------------------------------------------
    public TPDBaseObject runUpgradeCmdPkgDistributionToNodesCore(TPDArrayUpgradeInfo info) throws TPDException {

        // Sends liststaged for "*.installing" with the notcl parser and decides from the raw text
        // alone.
        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // build tcl command from input parameters
        String cmdStr = TPDTclFormatUtil.formatTclCommand("liststaged", "/common/staging/", "*.installing", "0");

        // Send TCL command and save raw data
        runUpgradeTPDTclCmdNotclParser(hdr, cmdStr, 0, TPDArrayUpgradeUtils.OpFileType.NA, info);
        // The outcome rests on the raw text only: null text gives INTERNAL_ERROR, any text gives
        // OK, and the flag is false only when the text contains the no-kits message.
        if (hdr.getRawData() == null) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.INTERNAL_ERROR);
            logger.error("NULL String - no good");
        } else {
            logger.info("KIT INFO - " + hdr.getRawData());
            TPDCmdChkDistributePkgToNodes obj = new TPDCmdChkDistributePkgToNodes();
            if (hdr.getRawData().contains("No kits are currently staged")) {
                obj.setDistPkg2NodeFlag(false);
            } else {
                obj.setDistPkg2NodeFlag(true);
            }
            // The whole raw text, not a single name, is stored as the package name.
            obj.setPkgName(hdr.getRawData());
            hdr.setDataElement(obj);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
        }

        return hdr;

    }

    /**
     * Leaves interpretation to the caller. The header carries the raw text, the parsed list and a
     * response, or EXCEPTION_ERROR if reading failed.
     */
    public TPDBaseObject getUpgradeRespFromDisk(long timestamp, long timestampChild, TPDArrayUpgradeUtils.OpFileType opFileType) {
        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        String filename = TPDArrayUpgradeUtils.genFilename(connUpgrades.getIpAddress(), opFileType, timestamp, timestampChild);
        runUpgradeTPDTclCmdFromDiskParserRaw(hdr, filename);

        return hdr;
    }

    /**
     * Sends getsys -nopsbat on its own socket, closed by try-with-resources, and logs the serial
     * number and node count read through the interface tracker. Returns the first object list, or
     * null when the response is missing, not OK or empty.
     */
    public TclObjectList runUpgradeCmdTestGetsysNopsbat() throws TPDException {
        TclObjectList getsysList = null;

        try (TPDArrayUpgradeSocket cliSocket = connUpgrades.getSocket(0)) {
            String command;
            TPDCliResponse getsys;

            command = TPDTclFormatUtil.formatTclCommand("getsys", "-nopsbat");

            getsys = cliSocket.sendCommandQuiet(command);

            if (getsys != null && getsys.isStateOK()) {
                if (!getsys.isEmpty()) {
                    getsysList = getsys.getObjectList(0);

                    BigInteger val = TclXlatUtil.getBigInteger(connUpgrades.ifcTracker(), getsysList, "getsysInd", "sernum");
                    logger.warn("sernum: " + val);

                    val = TclXlatUtil.getBigInteger(connUpgrades.ifcTracker(), getsysList, "getsysInd", "totalnodes");
                    logger.warn("totalnodes: " + val);
                }

            }
        }

        return getsysList;

    }

    //-----------------------------------------------------------------------
    // Launch Upgrade
    //-----------------------------------------------------------------------
    public TPDArrayUpgradeThreadCmd launchUpgradeCommand(TPDArrayUpgradeInfo info, long timeVal) {

        // A null array UID returns null and no thread is started; launchCmdAndGetCmdHdr turns that
        // null into a TPDConnectionException.
        final String arrayUID = connUpgrades.arrayUID();
        if (arrayUID == null) {
            return null;
        }

        // The command runs info's TCL text on its own thread and keeps its own header. This method
        // does not enter it in the command/monitor registry that runUpgradeCmdMonitorCore uses.
        TPDArrayUpgradeThreadCmd runUpgrade = new TPDArrayUpgradeThreadCmd(info, this, timeVal, null, null);

        Thread t1 = new Thread(runUpgrade, "Upgrade command " + (info.getCmd() != null ? info.getCmd().getClass().getSimpleName() : "NULL"));
        t1.start();

        // Returns at once; callers poll isExitThreadFlag and read getMyHdr once it is set.
        return runUpgrade;

    }

    //-----------------------------------------------------------------------------
    // runUpgradeTPDTclCmd   (update hdr, no object return)
    //-----------------------------------------------------------------------------
    protected void runUpgradeTPDTclCmdCore(TPDArrayUpgradeCmdHdr hdr, String tclCmd, long timeVal, TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeSocket cliSocket, TPDArrayUpgradeInfo info) throws TPDException {

        // A null socket throws at once, before the header status is checked.
        Preconditions.checkNotNull(cliSocket);

        // Like every runner here, it passes an already failed header through untouched, so callers
        // can chain steps and test the status once.
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return;
        }

        TPDCliResponse resp = null;
        TPDTclParser parser = null;
        String filename = null;
        // Taken once, so the full file name built for the parser and the bare name passed to
        // fixFilename in finally share the same child timestamp.
        final Long childTimestamp = System.currentTimeMillis();

        // With timeVal above zero, the output is also written to a file named from the IP, file
        // type, timeVal and child timestamp. With zero, an injected parser on info is used if
        // present, else an in-memory raw parser. This is the only runner that uses an injected
        // parser.
        try {
            // Send TCL command
            if (timeVal > 0) {
                filename = TPDArrayUpgradeUtils.genFilename(connUpgrades.getIpAddress(), opFileType, timeVal, childTimestamp);
                parser = TPDTclParserFactory.getParserExtFile(TPDTclParser.ParserType.RAW, filename);
            } else {

                if (info.getParser() != null) {
                    logger.info("** using injected parser: " + info.getParser());
                    parser = info.getParser();
                } else {
                    parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.RAW);
                }
            }
            // The parser must be set on the socket before sending, since the buffer read below is
            // the one the socket filled while reading the reply.
            cliSocket.setParser(parser);

            resp = cliSocket.sendCommandQuiet(tclCmd);

            // The MD5 is computed only when raw text exists. A null response and a non-OK state
            // both map to TPD_BAD_RC, while the raw text and response stay stored for the caller.
            hdr.setRawData(parser.getParserExt().getBuffer());
            hdr.setResp(resp);
            if (hdr.getRawData() != null) {
                hdr.setRawDataMD5(TPDArrayUpgradeUtils.md5String(hdr.getRawData()));
            }

            if (resp == null) {
                logger.debug("resp = null");
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_BAD_RC);
            } else if (!resp.isStateOK()) {
                logger.debug("resp.getState() = " + resp.getState());
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_BAD_RC);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("rawData: " + hdr.getRawData());
            }

        } catch (Exception e) {
            logger.error("runUpgradeTPDTclCmdCore-1: ExceptionStack", e);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());
        } finally {
            // Marks the parser finished even after a failure. For file runs it then passes the
            // same name parts to fixFilename; an IOException there is logged and does not change
            // the status.
            parser.getParserExt().setFinished();

            if (timeVal > 0) {

                final TPDArrayUpgradeFile upFile = new TPDArrayUpgradeFile(TPDArrayUpgradeUtils.genFilenameOnly(opFileType, timeVal, childTimestamp));
                try {
                    TPDArrayUpgradeUtils.fixFilename(false, getConnUpgrades().getIpAddress(), upFile);

                } catch (IOException e) {
                    logger.error("runUpgradeTPDTclCmdCore-2: ExceptionStack", e);

                }
            }
        }
    } // runUpgradeTPDTclCmdCore

    //-----------------------------------------------------------------------------
    // runUpgradeTPDTclCmdCoreNotclParser
    //-----------------------------------------------------------------------------

    protected void runUpgradeTPDTclCmdCoreNotclParser(TPDArrayUpgradeCmdHdr hdr, String tclCmd, long timeVal, TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeSocket cliSocket, TPDArrayUpgradeInfo info) throws TPDException {

        // Same flow as runUpgradeTPDTclCmdCore with the notcl parser, except that info's parser is
        // ignored and a null response has no branch of its own: isStateOK on it throws, and the
        // catch records EXCEPTION_ERROR.
        Preconditions.checkNotNull(cliSocket);

        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return;
        }

        TPDCliResponse resp = null;
        TPDTclParser parser = null;
        String filename = null;
        final Long childTimestamp = System.currentTimeMillis();

        try {
            // Send TCL command
            if (timeVal > 0) {
                filename = TPDArrayUpgradeUtils.genFilename(connUpgrades.getIpAddress(), opFileType, timeVal, childTimestamp);
                parser = TPDTclParserFactory.getParserExtFile(TPDTclParser.ParserType.NOTCL, filename);
            } else {

                parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.NOTCL);

            }
            cliSocket.setParser(parser);

            resp = cliSocket.sendCommandQuiet(tclCmd);

            hdr.setRawData(parser.getParserExt().getBuffer());
            hdr.setResp(resp);
            if (hdr.getRawData() != null) {
                hdr.setRawDataMD5(TPDArrayUpgradeUtils.md5String(hdr.getRawData()));
            }

            if (!resp.isStateOK()) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_BAD_RC);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("rawData: " + hdr.getRawData());
            }

        } catch (Exception e) {
            logger.error("runUpgradeTPDTclCmdCoreNotclParser-1: ExceptionStack", e);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());
        } finally {
            parser.getParserExt().setFinished();
            if (timeVal > 0) {

                final TPDArrayUpgradeFile upFile = new TPDArrayUpgradeFile(TPDArrayUpgradeUtils.genFilenameOnly(opFileType, timeVal, childTimestamp));
                try {
                    TPDArrayUpgradeUtils.fixFilename(false, getConnUpgrades().getIpAddress(), upFile);

                } catch (IOException e) {
                    logger.error("runUpgradeTPDTclCmdCoreNotclParser-2: ExceptionStack", e);

                }
            }
        }
    } // runUpgradeTPDTclCmdCoreNotclParser

    //----------------------------------------------------------------------------
    // runUpgradeTPDTclCmdCoreNativeParser
    //-----------------------------------------------------------------------------
    protected void runUpgradeTPDTclCmdCoreNativeParser(TPDArrayUpgradeCmdHdr hdr, String tclCmd, long timeVal, TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeSocket cliSocket, TPDArrayUpgradeInfo info) throws TPDException {

        // Same flow as the notcl runner with the native parser; a null response also ends as
        // EXCEPTION_ERROR through the catch rather than as TPD_BAD_RC.
        Preconditions.checkNotNull(cliSocket);

        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return;
        }

        TPDCliResponse resp = null;
        TPDTclParser parser = null;
        String filename = null;
        final Long childTimestamp = System.currentTimeMillis();

        try {
            // Send TCL command
            if (timeVal > 0) {
                filename = TPDArrayUpgradeUtils.genFilename(connUpgrades.getIpAddress(), opFileType, timeVal, childTimestamp);
                parser = TPDTclParserFactory.getParserExtFile(TPDTclParser.ParserType.NATIVE, filename);
            } else {

                parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.NATIVE);

            }

            cliSocket.setParser(parser);

            resp = cliSocket.sendCommandQuiet(tclCmd);
            hdr.setRawData(parser.getParserExt().getBuffer());
            hdr.setResp(resp);
            if (hdr.getRawData() != null) {
                hdr.setRawDataMD5(TPDArrayUpgradeUtils.md5String(hdr.getRawData()));
            }

            if (!resp.isStateOK()) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_BAD_RC);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("rawData: " + hdr.getRawData());
            }

        } catch (Exception e) {
            logger.error("runUpgradeTPDTclCmdCoreNativeParser-1: ExceptionStack", e);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());
        } finally {
            parser.getParserExt().setFinished();

            if (timeVal > 0) {

                final TPDArrayUpgradeFile upFile = new TPDArrayUpgradeFile(TPDArrayUpgradeUtils.genFilenameOnly(opFileType, timeVal, childTimestamp));
                try {
                    TPDArrayUpgradeUtils.fixFilename(false, getConnUpgrades().getIpAddress(), upFile);

                } catch (IOException e) {
                    logger.error("runUpgradeTPDTclCmdCoreNativeParser-2: ExceptionStack", e);

                }
            }
        }
    } // runUpgradeTPDTclCmdCoreNativeParser

    //-----------------------------------------------------------------------
    // Wrapper - runUpgradeTPDTclCmd 
    //-----------------------------------------------------------------------
    public void runUpgradeTPDTclCmd(TPDArrayUpgradeCmdHdr hdr, String tclCmd, long timeVal, TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeInfo info) throws TPDException {
        // Each wrapper opens a socket with timeout 0, runs one command and closes the socket with
        // try-with-resources, so no socket carries over between calls.
        try (TPDArrayUpgradeSocket socket = connUpgrades.getSocket(0)) {
            runUpgradeTPDTclCmdCore(hdr, tclCmd, timeVal, opFileType, socket, info);

        }
    } // runUpgradeTPDTclCmd

    //-----------------------------------------------------------------------
    // Wrapper - runUpgradeTPDTclCmdNativeParser
    //-----------------------------------------------------------------------

    public void runUpgradeTPDTclCmdNativeParser(TPDArrayUpgradeCmdHdr hdr, String tclCmd, long timeVal, TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeInfo info) throws TPDException {
        try (TPDArrayUpgradeSocket socket = connUpgrades.getSocket(0)) {
            runUpgradeTPDTclCmdCoreNativeParser(hdr, tclCmd, timeVal, opFileType, socket, info);

        }
    } // runUpgradeTPDTclCmdNativeParser

    //-----------------------------------------------------------------------
    // Wrapper - runUpgradeTPDTclCmdNotclParser
    //-----------------------------------------------------------------------

    public void runUpgradeTPDTclCmdNotclParser(TPDArrayUpgradeCmdHdr hdr, String tclCmd, long timeVal, TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeInfo info) throws TPDException {
        try (TPDArrayUpgradeSocket socket = connUpgrades.getSocket(0)) {
            runUpgradeTPDTclCmdCoreNotclParser(hdr, tclCmd, timeVal, opFileType, socket, info);

        }
    } // runUpgradeTPDTclCmdNotclParser

    //-----------------------------------------------------------------------
    // Wrapper - runUpgradeTPDTclCmd on a given socket
    //-----------------------------------------------------------------------
    public void runUpgradeTPDTclCmd(TPDArrayUpgradeCmdHdr hdr, String tclCmd, long timeVal, TPDArrayUpgradeUtils.OpFileType opFileType, TPDArrayUpgradeSocket cliSocket, TPDArrayUpgradeInfo info) throws TPDException {
        // Runs on the caller's socket and does not close it, so the caller can send several
        // commands over one connection.
        runUpgradeTPDTclCmdCore(hdr, tclCmd, timeVal, opFileType, cliSocket, info);
    } // runUpgradeTPDTclCmd

    //-----------------------------------------------------------------------
    // Launch Upgrade Helper Methods
    //-----------------------------------------------------------------------
    public TPDBaseObject runUpgradeCmdMonitor(TPDArrayUpgradeInfo info) throws TPDException {

        // UPGRADE with UPGRADE_MONITOR is the only pair for which the core parses the target
        // version.
        info.setOpSemaCmd(TPDArrayUpgradeObjects.OpSema.UPGRADE);
        info.setOpSemaMonitor(TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR);

        return runUpgradeCmdMonitorCore(info);

    }

    //-----------------------------------------------------------------------
    // Check Upgrade Launch Command
    //-----------------------------------------------------------------------
    public TPDBaseObject runUpgradeCheckCmdMonitor(TPDArrayUpgradeInfo info) throws TPDException {

        // Check runs register under the CHECK pair rather than the UPGRADE pair.
        info.setOpSemaCmd(TPDArrayUpgradeObjects.OpSema.CHECK);
        info.setOpSemaMonitor(TPDArrayUpgradeObjects.OpSema.CHECK_MONITOR);

        return runUpgradeCmdMonitorCore(info);
    }

    //-----------------------------------------------------------------------
    // Launch Admithw Monitor
    //-----------------------------------------------------------------------
    public TPDBaseObject runAdmithwCmdMonitor(TPDArrayUpgradeInfo info) throws TPDException {
        info.setOpSemaCmd(TPDArrayUpgradeObjects.OpSema.ADMINHW);
        info.setOpSemaMonitor(TPDArrayUpgradeObjects.OpSema.ADMINHW_MONITOR);

        // Set after the sema pair. Version parsing is skipped here too, since ADMINHW_MONITOR is
        // not UPGRADE_MONITOR.
        info.setSkipStartCmd(true);

        return runUpgradeCmdMonitorCore(info);
    }

    //-----------------------------------------------------------------------
    // Upgrade - Core Monitor Command
    //-----------------------------------------------------------------------
    private TPDBaseObject runUpgradeCmdMonitorCore(TPDArrayUpgradeInfo info) throws TPDException {

        // Order matters: setup check, version gate, registry lookup, command and monitor init,
        // registry add, start checkpoint, then the command thread and the monitor thread. Every
        // early return comes before a successful registry add, so a failed launch leaves nothing
        // registered or started.
        logger.info("Logging TAG_INFO");
        info.logDetails();

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        // The request timestamp is set before the status test, so even a failed setup header
        // carries it.
        hdr.setTimestamp(info.getTimestamp());

        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            logger.error("Failed. Status: " + hdr.getStatus());
            return hdr;
        }

        //gate that we can parse and set the TPD Target Version type
        TPDVersion targetVersion = null;
        // Only the UPGRADE_MONITOR pair parses the version, and reverts opt out with the skip
        // flag. A null parse still passes when the upgrade-in-progress flag is set.
        if (info.getOpSemaMonitor() == TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR) {
            if (!info.isSkipTargetVersionParsing()) {
                targetVersion = TPDArrayUpgradeUtils.stagedToTPDVersion(info.getTargetVersionStr());
                //If the target version was not parsed and the upgrade progress flag
                //is not on, then return.  This is only null when the staged build string does not
                //parse into a valid TPDVersion.
                if (targetVersion == null && !info.isUpgradeInProgressFlag()) {
                    hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.INTERNAL_ERROR);
                    TPDArrayUpgradeMessage msg = new TPDArrayUpgradeMessage("Upgrade.task.error.versionParseError",
                            "Internal Error: Could not parse version: %1",
                            new Object[] {info.getTargetVersionStr()});
                    info.getMessageHandler().updateTaskMessage(msg);
                    logger.error(msg.getDefaultMessage());
                    return hdr;
                }
            }
        }
        // Stored even when null: this is the case for every other pair, for skipped parsing, and
        // for an unparsed version while an upgrade is in progress.
        info.setTargetVersion(targetVersion);

        // check registry to see if upgrade in progress
        // if in progress return code and timestamp

        long ts = TPDArrayUpgradeObjects.getCmdMonitorPairTimestamp(connUpgrades.getIpAddress(), info.getOpSemaCmd(), info.getOpSemaMonitor(), TPDArrayUpgradeObjects.OpSemaType.PROD);
        // A non-negative timestamp means a pair is already registered for this IP; that timestamp
        // replaces the request timestamp in the returned header.
        if (ts >= 0) {
            // raise Error - Upgrade in Progress...
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_CMD_ALREADY_IN_PROGRESS);
            hdr.setTimestamp(ts);
            logger.error("TPD_CMD_ALREADY_IN_PROGRESS. IP Address: " + connUpgrades.getIpAddress());
            return hdr;
        } else {

            // No threads or upgrade in progress yet..

            TPDStorageArray arrayStartUpgrade2 = (TPDStorageArray) connUpgrades.getArray();
            // The socket, opened with info's socket timeout, serves only to init the command and
            // to give the monitor the connection info and credentials. It closes before any thread
            // starts.
            try (TPDArrayUpgradeSocket cliSocket = connUpgrades.getSocket(info.getSocketTimeout())) {
                info.getCmd().init(info, this, info.getTimestamp(), arrayStartUpgrade2, info.getTargetVersion());
                TPDCommInfo commInfo = cliSocket.getCommInfo();
                String username = cliSocket.getUsername();
                String password = cliSocket.getPassword();
                info.getMonitor().init(info, this, info.getCmd(), commInfo, username, password);

            }

            if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
                logger.error("Failed. Status: " + hdr.getStatus());
                return hdr;
            }

            // The add can fail even though the lookup above found nothing, when another caller
            // registers for the same IP in between; that case is reported as already in progress.
            boolean addFlag = TPDArrayUpgradeObjects.addCmdMonitorObjects(connUpgrades.getIpAddress(), info.getOpSemaCmd(),
                    info.getOpSemaMonitor(), info.getCmd(), info.getMonitor(), TPDArrayUpgradeObjects.OpSemaType.PROD);

            if (!addFlag) {
                // just exit if ADD fails.
                logger.error("addUpgradeObjects FAILED. IP Address: Possible race condition." + connUpgrades.getIpAddress());
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TPD_CMD_ALREADY_IN_PROGRESS);
                return hdr;
            }
            // write the startUpgrade checkpoint to disk
            TPDArrayUpgradeCheckpoint checkpoint = new TPDArrayUpgradeCheckpoint();
            // The start checkpoint is written to disk and kept on info before either thread
            // starts.
            checkpoint.setAndWriteToDiskStartState(arrayStartUpgrade2, info, connUpgrades.getIpAddress());
            info.setCheckpointStart(checkpoint);

            // The command thread starts before the monitor thread; both are named after their sema
            // values.
            Thread t1 = new Thread(info.getCmd());
            t1.setName(info.getOpSemaCmd().toString());
            t1.start();

            // SSMC_CMD_STARTED, not OK, marks a successful launch, together with the started flag.
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.SSMC_CMD_STARTED);
            hdr.setTimestamp(info.getTimestamp());

            // Start observer thread
            Thread t2 = new Thread((Runnable) info.getMonitor());
            t2.setName(info.getOpSemaMonitor().toString());
            t2.start();
            hdr.setStarted(true);
            logger.info("Threads Launched Successfully. Status: " + hdr.getStatus());

            return hdr;

        }

    } // runUpgradeCmdMonitorCore


    /**
     * Passes true for preManchesterFlag.
     */
    public TPDBaseObject getUpgradeStagedPackages() throws TPDException {
        return getUpgradeStagedPackages(true);
    }

    //-----------------------------------------------------------------------------
    // getUpgradeStagedPackages
    //-----------------------------------------------------------------------------
    public TPDBaseObject getUpgradeStagedPackages(boolean preManchesterFlag) throws TPDException {

        // Builds its own header and checks ping and array UID inline instead of through
        // chkUpgradeSetup, using the socket's IP for the ping.
        TPDArrayUpgradeCmdHdr hdr = new TPDArrayUpgradeCmdHdr();

        connUpgrades.getIpAddress();
        TPDCliResponse resp = null;
        String rawData = null;
        TPDTclParser parser = null;
        String arrayUID = null;

        // Works in two phases. The first sends on a socket closed by try-with-resources and keeps
        // only the response and raw text; the second, outside it, maps the response to objects.
        try (TPDArrayUpgradeSocket cliSocket = connUpgrades.getSocket(0)) {
            // test ping
            if (!TPDArrayUpgradeUtils.ping(cliSocket.getIpAddress())) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.PING_FAIL);
                return hdr;
            }

            arrayUID = connUpgrades.arrayUID();

            if (arrayUID == null) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.ARRAY_UID_NULL);
                return hdr;
            }

            // Create a parser
            parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.RAW);
            cliSocket.setParser(parser);

            // With the flag false it returns UNSUPPORTED_FORMAT_MANCHESTER after the parser is
            // attached but before anything is sent; finally still marks the parser finished.
            if (!preManchesterFlag) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.UNSUPPORTED_FORMAT_MANCHESTER);
                return hdr;
            }

            // TCL command
            String cmdStr = TPDTclFormatUtil.formatTclCommand("liststaged", "/common/staging/", "*", "0");
            resp = cliSocket.sendCommandQuiet(cmdStr);

            // Process response
            hdr.setRawData(parser.getParserExt().getBuffer());
            if (logger.isDebugEnabled()) {
                logger.debug("rawData: " + hdr.getRawData());
            }

        } catch (Exception e) {
            logger.error("getUpgradeStagedPackages-1: ExceptionStack", e);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());
        } finally {

            if (parser != null) {
                parser.getParserExt().setFinished();
            }

        }

        // Runs even after the first phase caught an exception, so an EXCEPTION_ERROR set there is
        // replaced, for example by RESPONSE_NULL when no response arrived.
        try {

            // response == null
            if (resp == null) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL);
                logger.error("format error: null response");

            } else if (!resp.isStateOK()) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
                logger.error("format error: TPDCliResponse.STATE_OK fails");
            } else if (resp.getDataList().size() == 0) {
                logger.error("format error: getDataList().size() == 0");
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);

            } else {
                // A non-string first item makes this cast throw, and the catch below records it as
                // EXCEPTION_ERROR.
                String str = (String) resp.getDataList().get(0);
                List<? extends TPDBaseObject> objects;

                // The no-kits message gives status OK with a null data list, not an empty one.
                if (str.equals("No kits are currently staged")) {
                    logger.info("NO_KITS_STAGED_MSG");
                    objects = null;
                    hdr.setDataList((java.util.List<TPDBaseObject>) objects);

                } else {
                    if (preManchesterFlag) {

                        // The staging translator turns the first string into a parse tree. Each
                        // package object's UID is the array UID, a dash and the package name, so
                        // "uid1" and "pkgA" give "uid1-pkgA".
                        TPDArrayUpgradeDataTranslator translator = new TPDArrayUpgradeDataTranslatorStaging();
                        ArrayList parseTree = translator.stringToArrayList(str);

                        TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdListStagedPackages.class);
                        objects = processor.createTPDObjects(TPDCmdListStagedPackages.class, parseTree);

                        for (TPDBaseObject obj : objects) {
                            obj.setUID(arrayUID + "-" + ((TPDCmdListStagedPackages) obj).getPkgName());
                        }
                        hdr.setDataList((java.util.List<TPDBaseObject>) objects);

                    } else {
                        //
                        // POST MANCHESTER
                        //

                        TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdListStagedPackages2.class);
                        objects = processor.createTPDObjects(TPDCmdListStagedPackages2.class, resp.getDataList());

                        for (TPDBaseObject obj : objects) {
                            obj.setUID(arrayUID + "-" + ((TPDCmdListStagedPackages2) obj).getPkgName());
                        }

                        hdr.setDataList((java.util.List<TPDBaseObject>) objects);

                    }

                }

                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);

            }

        } catch (Exception e) {
            logger.error("getUpgradeStagedPackages-2: ExceptionStack", e);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());
        }

        return hdr;
    }

    //----------------------------------------------------------------------
    // chkUpgradeSetup
    //----------------------------------------------------------------------
    public TPDArrayUpgradeCmdHdr chkUpgradeSetup() {
        // Checks in this order: IP, ping, array UID. On success the new header is returned without
        // any status being set, and callers test it against OK. A null IP is reported as
        // PING_FAIL, the same as an unanswered ping.
        TPDArrayUpgradeCmdHdr hdr = new TPDArrayUpgradeCmdHdr();

        final String ip = connUpgrades.getIpAddress();
        if (ip == null) {
            logger.error("XXX: IP Address is NULL. Need to FIX this");
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.PING_FAIL);
            return hdr;
        }

        if (!TPDArrayUpgradeUtils.ping(ip)) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.PING_FAIL);
            logger.error("Ping Fail");
            return hdr;
        }

        final String arrayUID = connUpgrades.arrayUID();
        if (arrayUID == null) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.ARRAY_UID_NULL);
            logger.error("TPDArrayUpgradeCmdHdr.Status.ARRAY_UID_NULL");
            return hdr;
        }

        return hdr;
    }

    //----------------------------------------------------------------------
    // Test TCL Commands
    //----------------------------------------------------------------------
    public TPDBaseObject runUpgradeTclCmdForDiagnostics(String arrayCmd, TPDArrayUpgradeInfo info) throws TPDException {
        // Sends arrayCmd exactly as given, without formatting, through the notcl parser; the
        // caller reads the raw text and status from the header.
        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        runUpgradeTPDTclCmdNotclParser(hdr, arrayCmd, 0, TPDArrayUpgradeUtils.OpFileType.NA, info);
        return hdr;
    }

    /**
     * Same as runUpgradeTclCmdForDiagnostics, with the native parser.
     */
    public TPDBaseObject runUpgradeTclCmdForDiagnostics2(String arrayCmd, TPDArrayUpgradeInfo info) throws TPDException {
        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        runUpgradeTPDTclCmdNativeParser(hdr, arrayCmd, 0, TPDArrayUpgradeUtils.OpFileType.NA, info);
        return hdr;
    }

    // Debug
    public java.util.List<TPDBaseObject> runUpgradeDBG(int val, String filename) {

        logger.error("Unsupported CMD ");

        return null;
    }

    /**
     * Returns null on every failure, so the header status is not visible to the caller.
     */
    public java.util.List<TPDControllerNode> getNodes2() throws TPDException {
        java.util.List<TPDControllerNode> nodes = null;

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return null;
        }

        // A fresh info with no parser; timeVal 0 below means nothing is written to a file.
        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        info.setTimestamp(System.currentTimeMillis());

        // build tcl command from input parameters
        String cmdStr = TPDTclFormatUtil.formatTclCommand("getnode");

        // Send TCL command and parse output and save raw data

        runUpgradeTPDTclCmdNativeParser(hdr, cmdStr, 0, TPDArrayUpgradeUtils.OpFileType.GETNODES, info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return null;
        }

        // check TCL errors
        final TPDCliResponse resp = hdr.getResp();

        try {
            if (resp == null) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL);
                logger.error("getnodes failed: TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL");
                return null;
            } else if (!resp.isStateOK()) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
                logger.error("getnodes failed: TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK");
                return null;
            } else if (resp.isEmpty()) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);
                logger.error("getnodes failed: TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK");
                return null;
            }

            // Node objects are built from the response's object lists and tied to the current
            // array UID.
            nodes = connUpgrades.createNodes(resp.getObjectsList(), connUpgrades.arrayUID(), false, true);

            return nodes;

        } catch (Exception e) {

            logger.error("getNodes2: ExceptionStack", e);
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());

        }

        return null;

    }

    /**
     * Reads the file written for GETNODES with these timestamps, using the native parser.
     */
    public java.util.List<TPDControllerNode> getNodesFromDisk(Long timestamp, Long timestampChild) {
        java.util.List<TPDControllerNode> nodes = null;

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return null;
        }

        String filename = TPDArrayUpgradeUtils.genFilename(connUpgrades.getIpAddress(), TPDArrayUpgradeUtils.OpFileType.GETNODES, timestamp, timestampChild);

        // Read from disk file and parse the TCL output
        runUpgradeTPDTclCmdFromDiskParserNative(hdr, filename);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return null;
        }

        // check TCL errors
        ArrayList<Object> resp = hdr.getRespDisk();

        // Expects [code, nodes]: a null list, a null first element or any code other than 0
        // returns null. A first element that is not a numeric string makes the cast or parseInt
        // throw, and this method does not catch it.
        if (resp == null || resp.get(0) == null || Integer.parseInt((String) resp.get(0)) != 0) {
            return null;
        } else {

            ArrayList nodesList = (ArrayList) resp.get(1);
            nodes = connUpgrades.createNodes(nodesList, connUpgrades.arrayUID(), false, true);

        }

        return nodes;

    }

    /**
     * Same as getUpgradelogDisk, but with a file name the caller supplies.
     */
    public TPDBaseObject getTclCmdDataFromDisk(String filename) {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        runUpgradeTPDTclCmdFromDiskParserRaw(hdr, filename);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        List<TPDBaseObject> dataList = new ArrayList<>();
        TPDCmdResponseRawData rawData = new TPDCmdResponseRawData();
        rawData.setRawData(hdr.getRawData());
        dataList.add(rawData);
        hdr.setDataList(dataList);
        return hdr;

    }

    /**
     * Shared by all instances and keyed by array UID; each value recomputes through the supplier
     * of the instance that created it.
     */
    private static ConcurrentHashMap<String, UpdatingValue<TPDBaseObject>> cachedUpgradeStagedPackagesMap = new ConcurrentHashMap<>();

    // Returns null when the cache has no value for the array yet
    public static Iterable<TPDBaseObject> getUpgradeStagedPackagesFromCache(String arrayUID) {
        // Static and read-only: it never creates an entry or starts a fetch. An exception from
        // getLatestValue gives null, and the header's data list is returned rather than the
        // header.
        TPDBaseObject returnHdr = null;
        if (cachedUpgradeStagedPackagesMap.containsKey(arrayUID)) {
            try {
                returnHdr = cachedUpgradeStagedPackagesMap.get(arrayUID).getLatestValue().orElse(null);
            } catch (Exception e) {
                return null;
            }
        }
        return returnHdr != null ? ((TPDArrayUpgradeCmdHdr) returnHdr).getDataList() : null;
    }

    /**
     * An inner class, so get runs getUpgradeStagedPackages2 on the instance that built it. Later
     * instances for the same array UID reuse that first instance's supplier and its connector.
     */
    private class CachedUpgradeStagedPackages implements UpdatingValue.ExceptionalSupplier<TPDBaseObject> {
        public CachedUpgradeStagedPackages() {
        }

        @Override
        public TPDBaseObject get() throws TPDException {
            return getUpgradeStagedPackages2();
        }
    }

    //We wrap getUpgradeStagedPackages with an updating value for automatic retries
    public TPDBaseObject getCachedUpgradeStagedPackages() throws TPDException {
        TPDBaseObject returnObj;
        // The entry is created once per array UID and named after the connector's IP; later calls
        // only read the latest value. An IOException from the read gives null.
        if (!cachedUpgradeStagedPackagesMap.containsKey(connUpgrades.arrayUID())) {
            final UpdatingValue<TPDBaseObject> stagedPackages = UpdatingValue.create(new CachedUpgradeStagedPackages(),
                    "CachedUpgradeStagedPackages",
                    connUpgrades.getIpAddress());
            cachedUpgradeStagedPackagesMap.put(connUpgrades.arrayUID(), stagedPackages);
        }

        try {
            returnObj = cachedUpgradeStagedPackagesMap.get(connUpgrades.arrayUID()).getLatestValue().orElse(null);
            return returnObj;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uses the native parser and handles two reply shapes: plain strings, one package each, or
     * rows that the processor maps to package objects with a suffix.
     */
    public TPDBaseObject getUpgradeStagedPackages2() throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        //
        // **** Native parser
        //

        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();

        // build tcl command from input parameters
        String cmdStr = TPDTclFormatUtil.formatTclCommand("liststaged", "/common/staging/", "*", "0");
        info.setTclCmd(cmdStr);

        runUpgradeTPDTclCmdNativeParser(hdr, info.getTclCmd(), 0, info.getOpFileType(), info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            // log error
            logger.error("conn.runUpgradeTPDTclCmd FAILED: " + cmdStr);
            return hdr;
        }

        final TPDCliResponse resp = hdr.getResp();

        // A null raw text gives INTERNAL_ERROR. The no-kits message returns status OK with no data
        // list.
        if (hdr.getRawData() == null) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.INTERNAL_ERROR);
            logger.error("NULL String - no good");
            return hdr;
        }

        if (hdr.getRawData().contains("No kits are currently staged")) {
            logger.info("NO_KITS_STAGED_MSG");

            return hdr;  //no data so return empty header
        }

        java.util.List<TPDCmdListStagedPackages> dataList = null;
        final String arrayUID = connUpgrades.arrayUID();

        // A null or empty data list gives DATALIST_SIZE_ZERO.
        if (resp.getDataList() != null && resp.getDataList().size() > 0) {

            if (resp.getDataList().get(0) instanceof String) {

                // The list is attached to the header before it is filled; non-string items in the
                // same reply are skipped.
                dataList = new ArrayList<>();
                hdr.setDataList((java.util.List) dataList);
                for (int i = 0; i < resp.getDataList().size(); i++) {
                    if (resp.getDataList().get(i) instanceof String) {
                        final String str = (String) resp.getDataList().get(i);
                        TPDCmdListStagedPackages pkg = new TPDCmdListStagedPackages();
                        pkg.setPkgName(str);
                        dataList.add(pkg);
                        pkg.setUID(arrayUID + "-" + pkg.getPkgName());
                    }
                }

            } else {

                // Staged packages come first, then installed, installing and failed ones whose
                // name is not already staged. Rows pkgA.staged, pkgA.installed and pkgB.installing
                // give pkgA staged, then pkgB installing. Only staged names are checked, so
                // pkgB.installed and pkgB.failed would both be kept; other suffixes are dropped.
                dataList = new ArrayList<>();
                ArrayList<TPDCmdListStagedPackages> dataInstalledList = new ArrayList<>();
                ArrayList<TPDCmdListStagedPackages> dataInstallingList = new ArrayList<>();
                ArrayList<TPDCmdListStagedPackages> dataFailedList = new ArrayList<>();
                Set<String> stagedNames = new HashSet<>();

                // create staged objects
                final TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdListStagedPackages.class);

                java.util.List<TPDCmdListStagedPackages> workList = processor.createTPDObjects(TPDCmdListStagedPackages.class, resp.getDataList());
                for (TPDCmdListStagedPackages obj : workList) {
                    obj.setUID(arrayUID + "-" + obj.getPkgName());
                    if (".staged".equals(obj.getPkgSuffixName())) {
                        dataList.add(obj);
                        stagedNames.add(obj.getPkgName());
                    } else if (".installed".equals(obj.getPkgSuffixName())) {
                        dataInstalledList.add(obj);
                    } else if (".installing".equals(obj.getPkgSuffixName())) {
                        dataInstallingList.add(obj);
                    } else if (".failed".equals(obj.getPkgSuffixName())) {
                        dataFailedList.add(obj);
                    }
                }
                // add installed packages if not already a staged package
                for (TPDCmdListStagedPackages obj : dataInstalledList) {
                    if (!stagedNames.contains(obj.getPkgName())) {
                        dataList.add(obj);
                    }
                }
                // add installing packages if not already a staged package
                for (TPDCmdListStagedPackages obj : dataInstallingList) {
                    if (!stagedNames.contains(obj.getPkgName())) {
                        dataList.add(obj);
                    }
                }
                // add FAILED packages if not already a staged package
                for (TPDCmdListStagedPackages obj : dataFailedList) {
                    if (!stagedNames.contains(obj.getPkgName())) {
                        dataList.add(obj);
                    }
                }
                hdr.setDataList((java.util.List) dataList);
            }
        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);
            logger.info("DATALIST_SIZE_ZERO");
            return hdr;
        }

        return hdr;
    }

    //Cache of package properties lookups, keyed by array UID and package name as in a staged package's UID
    private static final Map<String, Future<TPDBaseObject>> stagedPkgPropertiesMap = new HashMap<>();

    /**
     * Raw Callable whose call runs getTpdUpgradePkgProperties on this instance, so the lookup uses
     * this connector.
     */
    protected class UpgradePkgProperties implements Callable {

        String pkgName;

        UpgradePkgProperties(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        public TPDBaseObject call() throws TPDException {
            return getTpdUpgradePkgProperties(pkgName);
        }
    }

    /**
     * Never starts a lookup. It returns null until a future for the array's name exists and is done.
     */
    public static Iterable<TPDBaseObject> getUpgradePkgPropertiesFromCache(String arrayUID, String pkgName) {

        Future<TPDBaseObject> resultFuture = null;
        TPDBaseObject returnHdr = null;
        // A lookup that threw gives null here, while getAsyncUpgradePkgProperties turns it into an
        // EXCEPTION_ERROR header.
        if (stagedPkgPropertiesMap.containsKey(arrayUID + "-" + pkgName)) {
            resultFuture = stagedPkgPropertiesMap.get(arrayUID + "-" + pkgName);
            if (resultFuture.isDone()) {
                try {
                    returnHdr = resultFuture.get();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return returnHdr != null ? ((TPDArrayUpgradeCmdHdr) returnHdr).getDataList() : null;
    }

    /**
     * The first call for a name on this array starts the lookup on a new single-thread executor
     * and returns null. Later calls return null until it is done, then return its result, or an
     * EXCEPTION_ERROR header if it threw.
     */
    public TPDBaseObject getAsyncUpgradePkgProperties(String pkgName) throws TPDException {
        TPDBaseObject returnHdr = null;
        Future<TPDBaseObject> resultFuture = null;
        final String pkgUID = connUpgrades.arrayUID() + "-" + pkgName;
        // The lock makes lookup and insert one step, so concurrent callers for one name submit a
        // single lookup.
        synchronized (stagedPkgPropertiesMap) {
            if (!stagedPkgPropertiesMap.containsKey(pkgUID)) {
                // Each new name gets its own single-thread executor. The future stays in the map,
                // and no code here removes entries, so a finished result, including an error
                // header, is returned for that name on every later call.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                UpgradePkgProperties task = new TPDCliConnectorUpgrades.UpgradePkgProperties(pkgName);
                resultFuture = executor.submit(task);
                stagedPkgPropertiesMap.put(pkgUID, resultFuture);

            } else {
                resultFuture = stagedPkgPropertiesMap.get(pkgUID);
                if (resultFuture.isDone()) {
                    try {
                        returnHdr = resultFuture.get();
                    } catch (Exception e) {
                        returnHdr = new TPDArrayUpgradeCmdHdr();
                        ((TPDArrayUpgradeCmdHdr) returnHdr).setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
                    }
                }
            }
        }
        return returnHdr;
    }

    /**
     * Polls getAsyncUpgradePkgProperties every second, with no limit, until a result exists. A
     * lookup taking 2.5 s is returned after the third sleep, about 3 s in. An interrupt is logged
     * and polling goes on.
     */
    public TPDBaseObject getUpgradePkgProperties(String pkgName) throws TPDException {
        TPDBaseObject returnHdr = getAsyncUpgradePkgProperties(pkgName);
        while (returnHdr == null) {
            try {
                java.lang.Thread.sleep(1000);
                returnHdr = getAsyncUpgradePkgProperties(pkgName);
            } catch (InterruptedException e) {
                logger.error("sleep: ExceptionStack", e);
            }
        }
        return returnHdr;
    }

    /**
     * Sends getstagedproperty for the name using the native parser. An invalid-name reply returns
     * the header with status OK and no data list.
     */
    private TPDBaseObject getTpdUpgradePkgProperties(String pkgName) throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        //
        // **** Native parser
        //

        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        info.setTargetVersionStr(pkgName);

        // build tcl command from input parameters
        final String cmdStr = TPDTclFormatUtil.formatTclCommand("getstagedproperty", pkgName);
        info.setTclCmd(cmdStr);

        runUpgradeTPDTclCmdNativeParser(hdr, info.getTclCmd(), 0, info.getOpFileType(), info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            // log error
            logger.error("conn.runUpgradeTPDTclCmd FAILED: " + cmdStr);
            return hdr;
        }

        final TPDCliResponse resp = hdr.getResp();

        if (hdr.getRawData() == null) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.INTERNAL_ERROR);
            logger.error("NULL String - no good");
            return hdr;
        }
        if (hdr.getRawData().contains("getstagedproperty was called with an invalid package name")) {
            logger.error("INVALID_PKG_NAME_MSG" + hdr.getRawData());
            return hdr;
        }

        List<TPDCmdPkgProperties> dataList = null;
        String arrayUID = connUpgrades.arrayUID();

        if (resp.getDataList() != null && resp.getDataList().size() > 0) {
            // Plain-string replies are split on "=" and only exact pairs are kept. "ver=1" gives
            // key ver and value 1. "a=b=c" splits into three parts, and "a=" into one because
            // split drops the trailing empty string, so both are skipped. Each UID is the array
            // UID, a dash and the key.
            if (resp.getDataList().get(0) instanceof String) {

                dataList = new ArrayList<>();
                hdr.setDataList((java.util.List) dataList);
                for (int i = 0; i < resp.getDataList().size(); i++) {
                    if (resp.getDataList().get(i) instanceof String) {
                        final String str = (String) resp.getDataList().get(i);
                        // each entry is a "key=value" pair
                        if (str != null) {
                            String[] parts = str.split("=");
                            if (parts != null && parts.length == 2) {
                                String part1 = parts[0];
                                String part2 = parts[1];
                                TPDCmdPkgProperties properties = new TPDCmdPkgProperties();
                                properties.setKey(part1);
                                properties.setValue(part2);
                                dataList.add(properties);
                                properties.setUID(arrayUID + "-" + properties.getKey());
                            }
                        }
                    }
                }
            } else {

                // create property objects
                final TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdPkgProperties.class);
                // Structured replies are mapped by the processor and get the same key-based UID.
                dataList = processor.createTPDObjects(TPDCmdPkgProperties.class, resp.getDataList());
                for (TPDBaseObject obj : dataList) {
                    obj.setUID(arrayUID + "-" + ((TPDCmdPkgProperties) obj).getKey());
                }

                hdr.setDataList((java.util.List) dataList);

            }
        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);
            logger.info("DATALIST_SIZE_ZERO");
            return hdr;
        }

        return hdr;
    }

    /**
     * Runs upgradesys_state on a command thread through launchCmdAndGetCmdHdr with info's socket
     * timeout, replacing the setup header. A timed-out command or a missing command header returns
     * null.
     */
    public TPDBaseObject getUpgradesysState(TPDArrayUpgradeInfo info) throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // info keeps the command it last ran: this sets the state command, and getUpgradesysStatus
        // overwrites it. That is how computeUpgradeState tells the two paths apart.
        String cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesys_state");
        info.setTclCmd(cmdStr);
        TPDTclParser parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.NATIVE);
        hdr = launchCmdAndGetCmdHdr(cmdStr, parser, info.getSocketTimeout());
        if (hdr == null) {
            logger.error("cmd.getMyHdr() == null");
            return null;
        }

        // check TCL errors
        final TPDCliResponse resp = hdr.getResp();

        TPDBaseObject dataElement = null;

        // A permission-denied reply with a target string containing "3.2.1" falls back to
        // upgradesys -status on the same header. The header is first marked OK so that runner does
        // not skip it, and the reverted flag is set on a revert-MU monitor.
        if (hdr.getRawData().contains("upgradesys_state : Permission denied")) {
            logger.info("upgradesys_state returns hdr.getRawData() -> " + hdr.getRawData());

            // check whether we are really trying to revert back to 3.2.1
            if (info.getTargetVersionStr() != null && info.getTargetVersionStr().contains("3.2.1")) {
                logger.info("possibly revert back to 3.2.1");

                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);

                if (info.getMonitor() instanceof TPDArrayUpgradeMonitorRevertMU) {
                    ((TPDArrayUpgradeMonitorRevertMU) info.getMonitor()).setRevertedToChelsea(true);
                }
                // go to the next status call.
                return getUpgradesysStatus(hdr, info);
            }

        }

        // Any other reply, including a permission-denied one for a different target, continues
        // here and needs a non-empty data list.
        if (resp == null || resp.getDataList() == null || resp.getDataList().size() <= 0) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);
            logger.error("DATALIST_SIZE_ZERO");
            return hdr;
        }

        // create state objects
        TPDObjectProcessor processor = null;
        // A first element that is a list of at most 7 items is read as the legacy state: 7 items
        // give the legacy object, 8 the current one. Either way, the object's spcheckval becomes
        // the header's data string.
        if (resp.getDataList().get(0) instanceof ArrayList
                && ((ArrayList) resp.getDataList().get(0)).size() <= 7) {
            processor = connUpgrades.getProcessor(TPDCmdUpgradesysStateLegacy.class);
            dataElement = processor.createTPDObject(TPDCmdUpgradesysStateLegacy.class, resp.getDataList());
            logger.info("dataElement represents 3.2.2 upgradesys state");
        } else {
            processor = connUpgrades.getProcessor(TPDCmdUpgradesysState.class);
            dataElement = processor.createTPDObject(TPDCmdUpgradesysState.class, resp.getDataList());
            logger.debug("dataElement represents 3.3.1 upgradesys state");
        }
        hdr.setDataElement(dataElement);

        if (dataElement == null) {
            logger.error("dataElement is NULL after parsing..");
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_FORMAT_ERROR);
        } else {
            TPDCmdUpgradesysState state = (TPDCmdUpgradesysState) hdr.getDataElement();
            hdr.setDataString(state.getSpcheckval());
        }

        return hdr;
    }

    /**
     * Runs upgradesys -status through the raw-parser runner on the header passed in, so that
     * header must be OK. An empty reply gives status OK with no list and is logged as no online
     * upgrade in progress.
     */
    private TPDBaseObject getUpgradesysStatus(TPDArrayUpgradeCmdHdr hdr, TPDArrayUpgradeInfo info) throws TPDException {

        String cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesys", "-status");
        info.setTclCmd(cmdStr);

        runUpgradeTPDTclCmd(hdr, cmdStr, 0, TPDArrayUpgradeUtils.OpFileType.NA, info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        // check TCL errors
        final TPDCliResponse resp = hdr.getResp();
        try {
            if (resp == null) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL);
            } else if (!resp.isStateOK()) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
            } else if (resp.getDataList().size() == 0) {
                logger.info("System is not currently undergoing an online upgrade");
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
            } else {

                ArrayList threadPairs = new ArrayList<>();

                // extract the raw data content...
                TPDArrayUpgradeDataTranslator translator = new TPDArrayUpgradeDataTranslatorUpgradesys();
                List<TPDCmdUpgradesysStatus> objects = null;
                // The translator reads the whole response into a parse tree. Each status object's
                // strings are then converted: the node number with parseInt, and the node state
                // matched to old, new or rebooting ignoring case, anything else UNDEFINED. A
                // non-numeric node number throws and ends as EXCEPTION_ERROR.
                ArrayList parseTree = translator.stringToArrayList(resp);
                // create status objects
                TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdUpgradesysStatus.class);
                objects = processor.createTPDObjects(TPDCmdUpgradesysStatus.class, parseTree);

                // convert string fields to enum and integer types
                for (TPDBaseObject tmpObj : objects) {

                    TPDCmdUpgradesysStatus obj = (TPDCmdUpgradesysStatus) tmpObj;

                    obj.setNodeNumber(Integer.parseInt(obj.getNodeNumberStr()));

                    if (obj.getNodeUpgradeStateStr().equalsIgnoreCase("old")) {
                        obj.setNodeUpgradeState(TPDCmdUpgradesysStatus.NodeUpgradeState.OLD);
                    } else if (obj.getNodeUpgradeStateStr().equalsIgnoreCase("new")) {
                        obj.setNodeUpgradeState(TPDCmdUpgradesysStatus.NodeUpgradeState.NEW);
                    } else if (obj.getNodeUpgradeStateStr().equalsIgnoreCase("rebooting")) {
                        obj.setNodeUpgradeState(TPDCmdUpgradesysStatus.NodeUpgradeState.REBOOTING);
                    } else {
                        obj.setNodeUpgradeState(TPDCmdUpgradesysStatus.NodeUpgradeState.UNDEFINED);
                    }
                }

                hdr.setDataList(objects);
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
            }

        } catch (Exception e) {

            logger.error(e.getMessage());
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
            logger.error("rawData: " + hdr.getRawData());
        }

        return hdr;

    }

    /**
     * Retries fsvc_is_fsvc_configured and sets flag and rc only for a true or false answer; a
     * failed run or any other answer returns hdrx as constructed.
     */
    public TPDArrayUpgradeCmdHdrExt getIsFsvcConfigured(int sleepSec, int countMax) throws TPDException {

        TPDArrayUpgradeCmdHdrExt hdrx = new TPDArrayUpgradeCmdHdrExt();
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) getFsvcArrayCommandCoreRetry("fsvc_is_fsvc_configured", sleepSec, countMax);

        if (hdr == null) {
            return hdrx;
        }

        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdrx;
        }

        if (hdr.getRespVal() == TPDArrayUpgradeCmdHdr.RespVal.RESP_VAL_TRUE) {
            hdrx.setFlag(true);
            hdrx.setRc(0);
        } else if (hdr.getRespVal() == TPDArrayUpgradeCmdHdr.RespVal.RESP_VAL_FALSE) {
            hdrx.setFlag(false);
            hdrx.setRc(0);
        }

        return hdrx;
    }

    public TPDBaseObject getUpgradesysPickNextNode() throws TPDException {

        // The all-nodes message is tested before the status, so it counts as success whenever the
        // raw text holds it, even if the single-value step reported an error.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) execArrayCmdResponseSingleValues("upgradesys_pick_next_node", true);

        if (hdr.getRawData() != null && hdr.getRawData().contains("All nodes are at the new version")) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
            hdr.setRespVal(TPDArrayUpgradeCmdHdr.RespVal.RESP_VAL_ALL_NODES_AT_NEW);
        } else if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
            // Otherwise the header's node-number conversion turns the single value string into a
            // RespVal.
            hdr.setRespVal(hdr.convertNodeNumToRespVal(hdr.getDataString()));
        }

        return hdr;

    }

    /**
     * Same single-value flow as getUpgradesysPickNextNode, without the all-nodes case.
     */
    public TPDBaseObject getServerNodeNumber() throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) execArrayCmdResponseSingleValues("getservernode", true);

        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {

            return hdr;
        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
            hdr.setRespVal(hdr.convertNodeNumToRespVal(hdr.getDataString()));
        }

        return hdr;

    }

    /**
     * Runs one command and expects exactly one value back, stored as the header's data string via
     * toString. A reply ["2"] gives "2"; no value gives DATALIST_SIZE_ZERO and two give
     * DATALIST_SIZE_NOT_ONE. The flag picks the native runner or the raw one; with a fresh info,
     * the raw one uses an in-memory parser.
     */
    private TPDBaseObject execArrayCmdResponseSingleValues(String cmd, boolean nativeParserFlag) throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();

        // build tcl command from input parameters
        String cmdStr = TPDTclFormatUtil.formatTclCommand(cmd);
        info.setTclCmd(cmdStr);

        if (nativeParserFlag) {
            runUpgradeTPDTclCmdNativeParser(hdr, info.getTclCmd(), 0, info.getOpFileType(), info);
        } else {
            runUpgradeTPDTclCmd(hdr, info.getTclCmd(), 0, info.getOpFileType(), info);
        }
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            // log error
            logger.error("conn.runUpgradeTPDTclCmd FAILED: " + cmdStr);
            return hdr;
        }

        // check TCL errors
        final TPDCliResponse resp = hdr.getResp();

        if (hdr.getRawData() == null) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.INTERNAL_ERROR);
            logger.error("NULL String - no good");
            return hdr;
        }

        // The raw-data null check above runs first. That keeps an empty response from being
        // reported as a size error before the missing output is noticed.
        // A reply the socket reads with its old parser (setupgradestate, getservernode ...) holds its
        // values in the data list.
        final List<?> values = resp.getObjectsList() != null ? resp.getObjectsList() : resp.getDataList();
        if (values == null || values.size() <= 0) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);
            logger.error("DATALIST_SIZE_ZERO");
            return hdr;
        }

        if (values.size() > 1) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_NOT_ONE);
            logger.error("DATALIST_SIZE_NOT_ONE");
            return hdr;
        }

        final String str = values.get(0).toString();
        logger.info("cmd: " + cmd + " val: " + str);
        hdr.setDataString(str);

        return hdr;
    }

    //upgradesysactual -revertversion
    public TPDBaseObject getUpgradesysRevertVersion() throws TPDException {
        return getUpgradesysRevertVersion(false);
    }

    /**
     * Sends upgradesysactual -revertversion with the native parser and builds the revert version
     * object from the first element of the data list; an empty reply gives DATALIST_SIZE_ZERO.
     */
    public TPDBaseObject getUpgradesysRevertVersion(boolean forPrecheck) throws TPDException {
        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }
        // build tcl command from input parameters
        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        String cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesysactual", "-revertversion");
        info.setTclCmd(cmdStr);

        runUpgradeTPDTclCmdNativeParser(hdr, info.getTclCmd(), 0, info.getOpFileType(), info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            // log error
            logger.error("conn.runUpgradeTPDTclCmd FAILED: " + cmdStr);
            return hdr;
        }
        final TPDCliResponse resp = hdr.getResp();
        if (hdr.getRawData() == null) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.INTERNAL_ERROR);
            logger.error("NULL String - no good");
            return hdr;
        }

        TPDCmdUpgradesysRevertVersion dataElement = null;
        if (resp.getDataList() != null && resp.getDataList().size() > 0) {
            TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdUpgradesysRevertVersion.class);
            dataElement = processor.createTPDObject(TPDCmdUpgradesysRevertVersion.class, TPDTclXlatUtil.getArray(resp.getDataList(), 0));

        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);
            logger.info("DATALIST_SIZE_ZERO");
            return hdr;
        }

        // For MU reverts the internal version is taken from the alt-root version
        if (!forPrecheck && dataElement.isMU()) {
            // Pre-checks skip this extra getversion call; a null alt-root version leaves the
            // internal version as the array reported it.
            TPDVersion altVersion = getAltRootVersion();
            if (altVersion != null) {
                dataElement.setVersionInternal(altVersion.toStringWithBuildAndPatch(true));
            }
        }

        hdr.setDataElement(dataElement);
        return hdr;
    }

    /**
     * Falls back to "0" when the internal version is null or empty, and when the header failed,
     * since a failed header has no data element.
     */
    private String getRevertTargetVersionForPreCheck() throws TPDException {
        TPDArrayUpgradeCmdHdr vers = (TPDArrayUpgradeCmdHdr) getUpgradesysRevertVersion(true);
        TPDCmdUpgradesysRevertVersion ver = (TPDCmdUpgradesysRevertVersion) vers.getDataElement();
        String targetVersionStr = "0";

        if (ver != null) {
            // prefer internal version at present
            if (ver.getVersionInternal() != null && !ver.getVersionInternal().isEmpty()) {
                targetVersionStr = ver.getVersionInternal();
            }
        }
        return targetVersionStr;
    }

    //Used for getting the REVERT build name
    public String getRevertBuildNameForPreCheck() throws TPDException {
        // Same as getRevertTargetVersionForPreCheck, but reads the release field, with "0" as
        // fallback.
        TPDArrayUpgradeCmdHdr vers = (TPDArrayUpgradeCmdHdr) getUpgradesysRevertVersion(true);
        TPDCmdUpgradesysRevertVersion ver = (TPDCmdUpgradesysRevertVersion) vers.getDataElement();
        String buildName = "0";

        if (ver != null) {
            if (ver.getVersionRelease() != null && !ver.getVersionRelease().isEmpty()) {
                buildName = ver.getVersionRelease();
            }
        }
        return buildName;
    }

    /**
     * Sends the literal getversion -altroot command on its own socket, which is closed before the
     * reply is read. The version comes from the first object list; a non-OK state is logged and
     * gives null.
     */
    private TPDVersion getAltRootVersion() throws TPDException {
        TPDCliResponse getversion = null;
        try (TPDArrayUpgradeSocket cliSocket = connUpgrades.getSocket(0)) {
            getversion = cliSocket.sendCommandQuiet("{getversion -altroot}");
        }
        TPDVersion version = null;
        if (getversion.isStateOK()) {
            List<TclObjectList> versionsList = getversion.getObjectsList();
            //store version details
            version = TclXlatUtil.getVersion(connUpgrades.arrayUID(), null, versionsList.get(0));
        } else {
            logger.warn("failed to get altroot version, ignore results");
        }
        return version;
    }

    public TPDBaseObject getUpgradesysStateSP() throws TPDException {

        // Uses the raw-parser path (flag false), unlike the other single-value queries.
        return execArrayCmdResponseSingleValues("get_spcheck_state", false);

    }

    /**
     * Reaches the same state through the full upgradesys_state path with a default info.
     */
    public TPDBaseObject getUpgradesysStateSP2() throws TPDException {
        return getUpgradesysState(new TPDArrayUpgradeInfo());
    }

    /**
     * Returns the header from the send without reading the reply; callers judge success by its
     * status alone.
     */
    public TPDBaseObject setUpgradesysStateSP(String val) throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();

        // build tcl command from input parameters
        String cmdStr = TPDTclFormatUtil.formatTclCommand("set_spcheck_state", val);
        info.setTclCmd(cmdStr);

        runUpgradeTPDTclCmdNativeParser(hdr, info.getTclCmd(), 0, info.getOpFileType(), info);
        return hdr;
    }

    //-----------------------------------------------------------------------------
    //ADMITHW
    //-----------------------------------------------------------------------------

    public TPDBaseObject startAdmithw() throws TPDException {

        // Sends the starttask command as one single-value query; the reply value is left in the
        // header's data string.
        return execArrayCmdResponseSingleValues("starttask \"admithw -reporterror\"", true);

    }

    /**
     * Reads task details with gettask -d and fills a TPDCmdTaskAdmithw from the first object list.
     * A missing, non-OK or empty reply returns status OK with no data element. A finish time that
     * is not a number makes parseLong throw out of this method.
     */
    public TPDBaseObject monitorAdmithw(long id) throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();

        // build tcl command from input parameters
        final String cmdStr = TPDTclFormatUtil.formatTclCommand("gettask", "-d", id);
        info.setTclCmd(cmdStr);

        runUpgradeTPDTclCmdNativeParser(hdr, info.getTclCmd(), 0, info.getOpFileType(), info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            // log error
            logger.error("conn.monitorAdmithw FAILED: " + cmdStr);
            return hdr;
        }

        // check TCL errors
        final TPDCliResponse response = hdr.getResp();

        if (response != null && response.isStateOK() && !response.isEmpty()) {

            TclObjectList data = response.getObjectList(0);

            TPDCmdTaskAdmithw task = new TPDCmdTaskAdmithw();
            hdr.setDataElement(task);

            TPDTclInterfaceDataTracker ifcTracker = connUpgrades.ifcTracker();

            String val = TclXlatUtil.getString(ifcTracker, data, "gettaskInd", "detail");
            task.setTaskDetail(val);
            Long tm = Long.parseLong(TclXlatUtil.getString(ifcTracker, data, "gettaskInd", "finish_timeSecs"));
            task.setEndTimeEpoch(tm);

            val = TclXlatUtil.getString(ifcTracker, data, "gettaskInd", "err");
            task.setErr(val);

            val = TclXlatUtil.getString(ifcTracker, data, "gettaskInd", "errid");
            task.setErrId(val);
        }

        return hdr;
    }

    public TPDArrayUpgradeStateNew computeUpgradeState(TPDArrayUpgradeInfo info) throws TPDException {

        // Works on a clone with a 30-second socket timeout, so the state query does not change the
        // caller's info.
        TPDArrayUpgradeInfo tmpInfo = TPDArrayUpgradeInfo.customClone(info);
        tmpInfo.setSocketTimeout(30);
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) getUpgradesysState(tmpInfo);

        TPDArrayUpgradeStateNew state = new TPDArrayUpgradeStateNew();

        // upgradesys -status is used when the state call fell back to it

        if (tmpInfo.getTclCmd().equals(TPDTclFormatUtil.formatTclCommand("upgradesys", "-status"))) {
            // Comparing with the formatted status command detects the permission-denied fallback,
            // since getUpgradesysStatus leaves that command on the clone.
            state.upgradesysStatus(hdr);
        } else {
            // upgradesys_state - parse updating_tiles
            state.upgradesysUpdateCountersForUpgradeInProgress(hdr);
        }

        logger.info("Computed State: " + state.getState().toString());

        return state;

    }

    /**
     * Polls computeUpgradeState until it gets a usable state or hits a limit. START, UPGRADING and
     * PKG_DIST return at once with retryRC untouched; any state not listed returns at once with
     * retryRC 1.
     */
    public TPDArrayUpgradeState computeUpgradeStateRetry(TPDArrayUpgradeInfo info,
            int sleepSec, int pingFailCountMax,
            int failCountMax, int undefinedCountMax) throws TPDException {

        TPDArrayUpgradeState state = null;

        // The three failure counters are independent and never reset. With pingFailCountMax 2, the
        // third PING_FAIL returns with "pingFailCount: 3"; with a max of 0, the first one does.
        // With all three maxes at 2, the loop may poll up to seven times before giving up.
        int pingFailCount = 0;
        int failCount = 0;
        int undefinedCount = 0;
        int count = 0;

        while (true) {

            state = computeUpgradeState(info);
            count++;

            switch (state.getState()) {
                case START:
                case UPGRADING:
                case PKG_DIST:
                    return state;
                case PING_FAIL:
                    if (++pingFailCount > pingFailCountMax) {
                        state.setRetryRC(1);
                        state.setRetryRCMsg("pingFailCount: " + pingFailCount);
                        logger.error(state.getRetryRCMsg());
                        return state;
                    }
                    break;
                case FAIL:
                    if (++failCount > failCountMax) {
                        state.setRetryRC(1);
                        state.setRetryRCMsg("failCount: " + failCount);
                        logger.error(state.getRetryRCMsg());
                        return state;
                    }
                    break;
                case UNDEFINED:
                    if (++undefinedCount > undefinedCountMax) {
                        state.setRetryRC(1);
                        state.setRetryRCMsg("undefinedCount: " + undefinedCount);
                        logger.error(state.getRetryRCMsg());
                        return state;
                    }
                    break;
                default:
                    state.setRetryRC(1);
                    state.setRetryRCMsg("Unsupported state: " + state.getState());
                    logger.fatal(state.getRetryRCMsg());
                    return state;

            } // switch

            try {
                // Sleeps sleepSec seconds between polls; an interrupt is logged and the loop
                // continues.
                Thread.sleep(sleepSec * 1000);
            } catch (InterruptedException e) {

                logger.error("sleep: ExceptionStack", e);
            }
        } // ... while loop
    }

    // Timed countdown - for GETNODES at present
    public java.util.List<TPDControllerNode> getNodesTimed(int timeSec) throws TPDException {

        // build tcl command from input parameters
        String cmdStr = TPDTclFormatUtil.formatTclCommand("getnode");

        // Runs getnode on a command thread that is abandoned after about timeSec seconds, so the
        // caller waits no longer than that. Returns null on timeout or any bad reply.
        TPDTclParser parser = TPDTclParserFactory.getParserExtBuffer(TPDTclParser.ParserType.NATIVE);
        TPDCliResponse resp = launchCmdAndGetResp(cmdStr, parser, timeSec);

        try {
            if (resp == null) {
                logger.error("xx_timer: getnodes failed: TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL");
                return null;
            } else if (!resp.isStateOK()) {
                logger.error("xx_timer: getnodes failed: TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK");
                return null;
            } else if (resp.isEmpty()) {
                logger.error("xx_timer: getnodes failed: TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK");
                return null;
            } else {
                logger.info("xx_timer: timed getnodes success");
            }

            java.util.List<TPDControllerNode> nodes = connUpgrades.createNodes(resp.getObjectsList(), connUpgrades.arrayUID(), false, true);

            return nodes;

        } catch (Exception e) {

            logger.error("getNodesTimed: ExceptionStack", e);

        }

        return null;

    }

    /**
     * Returns only the response; the header status is dropped.
     */
    public TPDCliResponse launchCmdAndGetResp(String tclCmd, TPDTclParser parser, int timeoutSec) throws TPDException {
        TPDArrayUpgradeCmdHdr hdr = launchCmdAndGetCmdHdr(tclCmd, parser, timeoutSec);
        if (hdr == null) {
            logger.error("cmd.getMyHdr() == null");
            return null;
        }
        return hdr.getResp();
    }

    private TPDArrayUpgradeCmdHdr launchCmdAndGetCmdHdr(String tclCmd, TPDTclParser parser, int timeoutSec) throws TPDConnectionException {

        // Builds a fresh info carrying only the command, parser and timeout; timeVal 0 means
        // nothing is written to disk.
        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        info.setTclCmd(tclCmd);
        info.setParser(parser);
        info.setSocketTimeout(timeoutSec);
        TPDArrayUpgradeThreadCmd cmd = launchUpgradeCommand(info, 0);
        if (cmd == null) {
            throw new TPDConnectionException(connUpgrades.getIpAddress(), "Failed to launch command.  No connection");
        }

        // poll once per second until the command thread exits or the timeout passes
        int loopCount = 0;
        // Checks the exit flag, then sleeps one second, and repeats while the incremented count
        // stays at or below timeoutSec. For timeoutSec 3, the flag is checked at about 0, 1, 2 and
        // 3 s, and the wait ends after the fourth sleep, near 4 s. For 0 there is one check and
        // one sleep.
        do {
            if (cmd.isExitThreadFlag()) {
                logger.info("xx_timer OK: cmd: " + tclCmd + " timeSec: " + timeoutSec + "; loopCount: " + loopCount);
                return cmd.getMyHdr();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                logger.error("launchCmdAndGetResp: ExceptionStack", e);
            }
        } while (++loopCount <= timeoutSec);

        //thread does not complete on time or is blocked;  so we interrupt
        logger.warn("xx_timer TIMEOUT: thread did not complete on time. Cmd = " + tclCmd + "; timeSec: " + timeoutSec + "; loopCount: " + loopCount);
        // On timeout the command's processing is interrupted and null is returned; any header the
        // command fills later is not read.
        cmd.interruptProcessing();

        return null;
    }

    private TPDBaseObject getFsvcArrayCommandCore(String tclCmd) throws TPDException {

        // The single-value step runs first, and its status is then replaced. With no response, for
        // example after a failed setup, the result is RESPONSE_STATE_NOT_OK.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) execArrayCmdResponseSingleValues(tclCmd, true);
        TPDCliResponse resp = hdr.getResp();

        if (resp == null || !resp.isStateOK() || hdr.getRawData() == null || resp.getDataList() == null) {
            logger.error("resp == null || resp.isStateOK()==false || hdr.getRawData()==null || resp.getDataList()==null");
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
            return hdr;
        }

        // Only a one-item string reply is read. "true" and "false", in any case, set the RespVal
        // and OK. Any other string sets RESP_VAL_INVALID and keeps the status the single-value
        // step set; for a single value that is OK, so getFsvcArrayCommandCoreRetry takes it as
        // success.
        if (resp.getDataList().size() == 1 && (resp.getDataList().get(0) instanceof String)) {

            String str = (String) resp.getDataList().get(0);
            if (str == null) {
                logger.error("Resp string from array == null");
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
                return hdr;
            } else if (str.equalsIgnoreCase("false")) {
                hdr.setRespVal(TPDArrayUpgradeCmdHdr.RespVal.RESP_VAL_FALSE);
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
            } else if (str.equalsIgnoreCase("true")) {
                hdr.setRespVal(TPDArrayUpgradeCmdHdr.RespVal.RESP_VAL_TRUE);
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
            } else {
                hdr.setRespVal(TPDArrayUpgradeCmdHdr.RespVal.RESP_VAL_INVALID);
                logger.error("TPDArrayUpgradeCmdHdr.RespVal.RESP_VAL_INVALID: str = " + str + "   RAW DATA: " + hdr.getRawData());
            }

        } else {
            logger.error("!(resp.getDataList().size() == 1 && resp.getDataList().get(0) instanceof String)");
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_STATE_NOT_OK);
            return hdr;
        }
        return hdr;
    }

    /**
     * Tries up to countMax times, sleeping sleepSec between failures, and returns the last failed
     * header when attempts run out. countMax 3 with sleepSec 5 gives at most three attempts and
     * two 5-second sleeps; a countMax of 1 or less gives one attempt.
     */
    public TPDBaseObject getFsvcArrayCommandCoreRetry(String tclCmd, int sleepSec, int countMax) throws TPDException {

        int count = 0;

        while (true) {

            count++;

            TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) getFsvcArrayCommandCore(tclCmd);
            if (hdr == null || hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
                if (count >= countMax) {
                    logger.error("getFsvcArrayCommandCoreRetry FAIL");
                    return hdr;
                }
                try {
                    logger.info("getFsvcArrayCommandCoreRetry Sleep");
                    Thread.sleep(sleepSec * 1000);
                } catch (InterruptedException e) {

                    logger.error("getFsvcArrayCommandCoreRetry: ExceptionStack", e);
                }

            } else {
                logger.info("getFsvcArrayCommandCoreRetry OK");
                return hdr;
            }

        }
    }

    ///////////////////////////////////////////////////////////
    //
    // Reconnect
    //
    ///////////////////////////////////////////////////////////
    public void reconnect(String arrayUID) throws TPDException {
        getConnUpgrades().reconnect(arrayUID);
    }

    ///////////////////////////////////////////////////////////
    //
    // Cached Methods
    //
    ///////////////////////////////////////////////////////////
    private static final Map<UpgradeCheckTarget, Future<TPDBaseObject>> upgradeCheckListMap = new HashMap<>();
    /**
     * One map per time frame: workarounds and pre-check lists. Each is locked on itself while read
     * or changed. An entry is removed once its finished result is handed out, so the next call
     * starts a new run.
     */
    private static final Map<UpgradeCheckTarget, Future<TPDBaseObject>> upgradeWorkaroundListMap = new HashMap<>();

    /**
     * Map key. Equality and hash use all fields, and nulls are allowed.
     */
    private class UpgradeCheckTarget {

        /**
         * Filled from this instance's connector when the key is built, so connectors for different
         * arrays keep separate entries for the same target and method.
         */
        String arrayUID = connUpgrades.arrayUID();
        String targetVersionStr;
        String upgradeMethod;

        public UpgradeCheckTarget(String targetVersionStr, String upgradeMethod) {
            this.targetVersionStr = targetVersionStr;
            this.upgradeMethod = upgradeMethod;
        }

        @Override
        public int hashCode() {
            return Objects.hash(arrayUID, targetVersionStr, upgradeMethod);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            // Requires the exact same class. Null fields compare equal to null fields through
            // EqualsBuilder and hash consistently through Objects.hash.
            if (obj.getClass() != getClass()) {
                return false;
            }
            final UpgradeCheckTarget that = (UpgradeCheckTarget) obj;
            return new EqualsBuilder()
                    .append(arrayUID, that.arrayUID)
                    .append(targetVersionStr, that.targetVersionStr)
                    .append(upgradeMethod, that.upgradeMethod)
                    .isEquals();
        }
    }

    /**
     * Raw Callable that runs the check on the executor thread with the values captured here; info
     * is the same object the caller passed.
     */
    protected class UpgradeCmdUpgradeCheckNewFormat implements Callable {

        long timeVal = 0;
        TPDArrayUpgradeUtils.OpFileType opFileTypeMonitor;
        TPDArrayUpgradeInfo info = null;

        UpgradeCmdUpgradeCheckNewFormat(long timeVal, TPDArrayUpgradeUtils.OpFileType opFileTypeMonitor, TPDArrayUpgradeInfo info) {
            this.timeVal = timeVal;
            this.opFileTypeMonitor = opFileTypeMonitor;
            this.info = info;
        }

        @Override
        public TPDBaseObject call() throws TPDException {
            return runUpgradeCmdUpgradeCheckNewFormat(timeVal, opFileTypeMonitor, info);
        }
    }

    //Cache will contain a map of upgrade target and pending upgrade check results
    public TPDBaseObject getCachedUpgradeCmdUpgradeCheckNewFormat(long timeVal, TPDArrayUpgradeUtils.OpFileType opFileTypeMonitor, TPDArrayUpgradeInfo info) throws TPDException {
        // Poll-style. The first call for a target starts the check and returns null, and calls
        // while it runs also return null. The first call after it finishes gets the result and
        // clears the entry, and the next call starts a new run. A failed run yields an
        // EXCEPTION_ERROR header; time frames other than the two below return null without
        // running.
        TPDBaseObject returnHdr = null;
        final String targetVersion = info.getTargetVersionStr();
        final String upgradeType = info.getUpgradeType();
        final TPDArrayUpgradeTimeFrame timeFrame = info.getTimeFrame();
        // The key combines array UID, target version and upgrade type, so a different type for the
        // same target runs separately.
        UpgradeCheckTarget upgradeTarget = new UpgradeCheckTarget(targetVersion, upgradeType);
        Future<TPDBaseObject> resultFuture = null;
        if (timeFrame == TPDArrayUpgradeTimeFrame.GET_WORK_AROUNDS) {
            synchronized (upgradeWorkaroundListMap) {
                if (!upgradeWorkaroundListMap.containsKey(upgradeTarget)) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    UpgradeCmdUpgradeCheckNewFormat task = new UpgradeCmdUpgradeCheckNewFormat(timeVal, opFileTypeMonitor, info);
                    resultFuture = executor.submit(task);
                    upgradeWorkaroundListMap.put(upgradeTarget, resultFuture);
                } else {
                    resultFuture = upgradeWorkaroundListMap.get(upgradeTarget);
                    if (resultFuture.isDone()) {
                        try {
                            returnHdr = resultFuture.get();
                        } catch (Exception e) {
                            returnHdr = new TPDArrayUpgradeCmdHdr();
                            ((TPDArrayUpgradeCmdHdr) returnHdr).setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
                        }

                        upgradeWorkaroundListMap.remove(upgradeTarget);
                    }
                }
            }
        } else if (timeFrame == TPDArrayUpgradeTimeFrame.PRE_CHECK_LIST) {
            synchronized (upgradeCheckListMap) {
                if (!upgradeCheckListMap.containsKey(upgradeTarget)) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    UpgradeCmdUpgradeCheckNewFormat task = new UpgradeCmdUpgradeCheckNewFormat(timeVal, opFileTypeMonitor, info);
                    resultFuture = executor.submit(task);
                    upgradeCheckListMap.put(upgradeTarget, resultFuture);
                } else {
                    resultFuture = upgradeCheckListMap.get(upgradeTarget);
                    // The finished result goes to exactly one caller, since it is removed right
                    // after being read.
                    if (resultFuture != null && resultFuture.isDone()) {
                        try {
                            returnHdr = resultFuture.get();
                        } catch (Exception e) {
                            returnHdr = new TPDArrayUpgradeCmdHdr();
                            ((TPDArrayUpgradeCmdHdr) returnHdr).setStatus(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR);
                        }
                        upgradeCheckListMap.remove(upgradeTarget);
                    }
                }
            }
        } else {
            logger.info("getCachedUpgradeCmdUpgradeCheckNewFormat for " + timeFrame + ": not supported");
        }
        return returnHdr;
    }

    /**
     * Runs a check command on demand. A target starting with "REVERT to" fetches the revert
     * internal version as the build name, or "0" when there is none; if that lookup throws, the
     * build name stays null. buildCheckTclCmd then builds the command from info, its time frame
     * and the build name.
     */
    public TPDBaseObject runUpgradeCmdUpgradeCheckNewFormat(long timeVal, TPDArrayUpgradeUtils.OpFileType opFileTypeMonitor, TPDArrayUpgradeInfo info) throws TPDException {
        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }
        String buildName = null;

        final String targetVersionStr = info.getTargetVersionStr();

        if (!StringUtils.isBlank(targetVersionStr) && targetVersionStr.startsWith("REVERT to")) {
            try {
                buildName = getRevertTargetVersionForPreCheck();
            } catch (Exception e) {
                logger.warn("Unable to caulculate TpdTargetVersion string for : \"" + targetVersionStr + "\"");
            }
        }

        final String cmdStr = TPDArrayUpgradeUtils.buildCheckTclCmd(info, info.getTimeFrame(), buildName);
        // A positive timeVal also writes the reply to a file under opFileTypeMonitor.
        runUpgradeTPDTclCmdNativeParser(hdr, cmdStr, timeVal, opFileTypeMonitor, info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        TPDCliResponse resp = hdr.getResp();

        java.util.List<TPDBaseObject> objects = null;
        // The data list is cleared first, so a reply that is neither an error nor OK returns with
        // no data.
        hdr.setDataList(objects);

        // An application error inside an OK TCL reply is tested first and becomes
        // TCL_OK_APP_ERR_FROM_SS. Parse failures while building results are rethrown as
        // TPDException.
        if (TPDArrayUpgradeUtils.isErrorResp(resp)) {
            logger.error("ERROR MSG RAW:" + hdr.getRawData());
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.TCL_OK_APP_ERR_FROM_SS);
        } else if (resp != null && resp.isStateOK()) {
            try {
                buildUpgradeCheckUpgradeObjects2(hdr, resp.getDataList(), info.getTimeFrame());
            } catch (Exception e) {
                logger.error("ERROR buildUpgradeCheckUpgradeObjects2, MSG ROW: " + hdr.getRawData());
                throw new TPDException(e);
            }
        }

        return hdr;
    }

    /**
     * Returns a build version, with "0" on every failure. Revert targets use the revert release
     * name; other packages use getstagedinfo, whose first item must start with a digit.
     */
    public String getBuildFromStagedInfo(String pkgName, String upgradeType) {
        String defaultVersion = "0";
        if (pkgName.startsWith("REVERT to")) {
            try {
                defaultVersion = getRevertBuildNameForPreCheck();
            } catch (Exception e) {
                logger.warn("Unable to get build name for pkgName : \"" + pkgName + "\"");
            }
            return defaultVersion;
        }

        try {
            final TPDArrayUpgradeCmdHdr infoHdr = getUpgradeStagedInfo(pkgName, upgradeType);
            if (infoHdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
                // while the package is still being staged the version is not returned.
                logger.error("Failed to get staged info for package " + pkgName + ": getStagedInfo return status " + infoHdr
                        .getStatus());
                return defaultVersion;
            }
            if (infoHdr != null && infoHdr.getResp().getDataList() != null && infoHdr.getResp().getDataList()
                    .size() != 0) {
                String tpdBuildVersion = (String) infoHdr.getResp().getDataList().get(0);
                // A first item "x1" fails the digit test and gives "0". An empty string makes
                // charAt throw, and the catch also turns that into "0".
                if (!Character.isDigit(tpdBuildVersion.charAt(0))) {
                    logger.error("Failed to get staged info for package " + pkgName + ": tpdBuildVersion not valid " +
                            tpdBuildVersion);
                    return defaultVersion;
                }
                return tpdBuildVersion;
            }
            logger.error("Failed to get staged info for package " + pkgName + ": getStagedInfo return empty info");
        } catch (Exception e) {
            logger.error("Failed to get staged info for package " + pkgName, e);
        }
        return defaultVersion;
    }

    ///////////////////////////////////////////////////////////
    //
    // checks
    //
    ///////////////////////////////////////////////////////////
    public TPDBaseObject getUpgradeCmdChecksSchema(TPDArrayUpgradeTimeFrame checkType, TPDArrayUpgradeInfo info) throws TPDException {

        // Only PRE_CHECK_LIST goes through the cache, and it may return null while the check runs;
        // this branch also sets that time frame on info. Other types run at once with whatever
        // time frame info already holds.
        TPDArrayUpgradeCmdHdr hdr = null;
        if (checkType == TPDArrayUpgradeTimeFrame.PRE_CHECK_LIST) {
            info.setTimeFrame(checkType);
            hdr = (TPDArrayUpgradeCmdHdr) getCachedUpgradeCmdUpgradeCheckNewFormat(0L, TPDArrayUpgradeUtils.OpFileType.NA, info);
        } else {
            hdr = (TPDArrayUpgradeCmdHdr) runUpgradeCmdUpgradeCheckNewFormat(0L, TPDArrayUpgradeUtils.OpFileType.NA, info);
        }

        return hdr;
    }

    public TPDBaseObject getUpgradeCmdPreChecksWorkarounds(TPDArrayUpgradeInfo info) throws TPDException {

        // Sets the time frame on the caller's info before the cached run, so this call also
        // returns null until the run finishes.
        info.setTimeFrame(TPDArrayUpgradeTimeFrame.GET_WORK_AROUNDS);

        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) getCachedUpgradeCmdUpgradeCheckNewFormat(0, TPDArrayUpgradeUtils.OpFileType.NA, info);

        return hdr;
    }

    /**
     * Sends getmsgcatalog with the facility and locale through the native parser.
     */
    private TPDBaseObject getMsgCatalogCore(String facility, String locale) throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        String cmdStr = TPDTclFormatUtil.formatTclCommand("getmsgcatalog", facility, locale);
        runUpgradeTPDTclCmdNativeParser(hdr, cmdStr, 0, TPDArrayUpgradeUtils.OpFileType.NA, info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        List<TPDCmdUpgradeMsgCatalogEntry> objects = null;

        TPDCliResponse resp = hdr.getResp();

        // the catalog entries are the third element of the response
        int index = 2;
        // The reply must have exactly three items, with a list as the third. A reply of four
        // items, or a non-OK one, gives RESPONSE_FORMAT_ERROR and a null data list.
        if (resp != null && resp.isStateOK()
                && resp.getDataList().size() == (index + 1)
                && resp.getDataList().get(index) instanceof ArrayList) {

            ArrayList arrayList = (ArrayList) resp.getDataList().get(index);
            TPDObjectProcessor processor = connUpgrades.getProcessor(TPDCmdUpgradeMsgCatalogEntry.class);
            objects = processor.createTPDObjects(TPDCmdUpgradeMsgCatalogEntry.class, arrayList);

            for (TPDBaseObject object1 : objects) {

                TPDCmdUpgradeMsgCatalogEntry keyval = (TPDCmdUpgradeMsgCatalogEntry) object1;
                keyval.setUID("test-uid");

                //TODO build UID in TPDArrayUpgradeCmdHdr
            }

        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.RESPONSE_FORMAT_ERROR);
        }
        hdr.setDataList(objects);

        return hdr;
    }

    /**
     * Returns the catalog entries or null; the header status is dropped.
     */
    public ArrayList getMsgCatalog(String facility, String locale) throws TPDException {

        ArrayList entrylist = null;
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) getMsgCatalogCore(facility, locale);
        if (hdr != null && hdr.getDataList() != null) {
            entrylist = (ArrayList) hdr.getDataList();
        }
        return entrylist;
    }

    //-----------------------------------------------------------------------------
    // reset reboot timer
    // setupgradestate {} {} -1 0 -1
    // return boolean depending on status
    //-----------------------------------------------------------------------------
    public boolean resetArrayRebootTimer() throws TPDException {
        // Returning true needs exactly one value in the reply, since
        // execArrayCmdResponseSingleValues reports zero or several values as failures.
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) execArrayCmdResponseSingleValues("setupgradestate {} {} -1 0 -1", true);
        if (hdr == null) {
            logger.error("resetArrayRebootTimer FAILED: hdr==null");
            return false;
        } else if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            logger.error("resetArrayRebootTimer FAILED: raw output:" + hdr.getRawData());
            return false;
        } else {
            return true;
        }

    }

    //Advanced can provide a node number to revert from.
    public int getAdvancedUpgradeRevertNode(TPDArrayUpgradeState state) throws TPDException {

        int nodeNum = -1;
        nodeNum = state.getPrevNodeNum();
        return nodeNum;
    }

    /**
     * Sends getstagedinfo for the package. The second argument is "1" only when upgradeType is
     * exactly "offline"; the third is always "1".
     */
    public TPDArrayUpgradeCmdHdr getUpgradeStagedInfo(String pkgName, String upgradeType) throws TPDException {

        TPDArrayUpgradeCmdHdr hdr = chkUpgradeSetup();
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            return hdr;
        }

        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();

        //Send a different argument for an offline upgrade
        String sawOffline = "offline".equals(upgradeType) ? "1" : "0";

        String cmdStr = TPDTclFormatUtil.formatTclCommand("getstagedinfo", pkgName, sawOffline, "1");
        info.setTclCmd(cmdStr);

        runUpgradeTPDTclCmdNativeParser(hdr, info.getTclCmd(), 0, info.getOpFileType(), info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            // log error
            logger.error("conn.runUpgradeTPDTclCmd FAILED: " + cmdStr);
            return hdr;
        }

        if (hdr.getRawData() == null) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.INTERNAL_ERROR);
            logger.error("NULL String - no good");
            return hdr;
        }

        // The invalid-kit message maps to DATALIST_SIZE_ZERO, the same status as an empty reply.
        if (hdr.getRawData().contains("Verify the name of the kit being installed and correct it if the wrong name was provided.")) {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);
            logger.info("GETSTAGEDINFO_INVALID_PKG_NAME_MSG");
            return hdr;
        }

        final TPDCliResponse resp = hdr.getResp();

        // only one thing returned
        if (resp.getDataList() != null && resp.getDataList().size() > 0) {
            // Only the first item is checked to be a string. The data list is left unset, and
            // callers read the reply through getResp.
            Object str = resp.getDataList().get(0);
            if (!(str instanceof String)) {
                hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.INTERNAL_ERROR);
                logger.error("Wrong format: " + resp.getDataList().get(0));
                return hdr;
            }
        } else {
            hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.DATALIST_SIZE_ZERO);
            logger.info("DATALIST_SIZE_ZERO");
            return hdr;
        }

        return hdr;
    }

    /**
     * Fetches check results on a clone set to GET_RESULTS and "online", run at once with no file.
     * The results are wrapped with a fresh checkpoint and info's message handler.
     */
    public TPDArrayUpgradeChecksMonitorExt processCheckupgradeGetResultsArrayErrors(TPDArrayUpgradeInfo info) throws TPDException {

        TPDArrayUpgradeChecksMonitorExt checksMonitorExt = null;
        TPDArrayUpgradeCheckpoint checkPoint = null;

        logger.info("TAG_CHECKUPGRADE_GET_RESULT:");
        TPDArrayUpgradeInfo tmpInfo = TPDArrayUpgradeInfo.customClone(info);
        tmpInfo.setTimeFrame(TPDArrayUpgradeTimeFrame.GET_RESULTS);
        tmpInfo.setUpgradeType("online");
        final TPDArrayUpgradeUtils.OpFileType opFileTypeMonitor = TPDArrayUpgradeUtils.OpFileType.NA;
        TPDArrayUpgradeCmdHdr chkHdr = (TPDArrayUpgradeCmdHdr) runUpgradeCmdUpgradeCheckNewFormat(0, opFileTypeMonitor, tmpInfo);

        checkPoint = new TPDArrayUpgradeCheckpoint();
        checksMonitorExt = new TPDArrayUpgradeChecksMonitorExt(checkPoint, chkHdr, info.getMessageHandler(), true);

        if (checksMonitorExt.getTimeFrame() == TPDArrayUpgradeTimeFrame.PRE_CHECK
                || checksMonitorExt.getTimeFrame() == TPDArrayUpgradeTimeFrame.POST_CHECK) {
            logger.error("TAG_CHECKUPGRADE_GET_RESULT: invalid timeframe:" + checksMonitorExt.getTimeFrame());
            // The final RC is forced here since the status array is not updated on this path
            checksMonitorExt.setFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS);
        } else {

            logger.info("TAG_CHECKUPGRADE_GET_RESULT: valid timeframe:" + checksMonitorExt.getTimeFrame());
        }

        return checksMonitorExt;
    }

    /**
     * Sends getversion 0 on its own socket and returns a message holding the version of the first
     * entry named "Upgrade Check Scripts", or null.
     */
    public TPDArrayUpgradeMessage getUtypePatchVersion() {
        TPDCliResponse getversion = null;
        TPDArrayUpgradeMessage msg = null;

        try (TPDArrayUpgradeSocket cliSocket = connUpgrades.getSocket(0)) {
            String verscmd = TPDTclFormatUtil.formatTclCommand("getversion", "0");
            getversion = cliSocket.sendCommandQuiet(verscmd);

            if (getversion != null) {
                // A non-OK state is only logged; the object lists are still searched.
                if (!getversion.isStateOK()) {
                    logger.error(cliSocket.getIpAddress() + ":"
                            + TPDTclXlatUtil.getString(getversion.getDataList()));
                }
            } else {
                logger.error("getversion == null");
                return null;
            }

            if (getversion != null && getversion.getObjectsList() != null) {
                List<TclObjectList> getverList = getversion.getObjectsList();
                String version = null;
                final String CHECK_SCRIPT_KEY = "Upgrade Check Scripts";

                // use the first check scripts entry
                for (TclObjectList objList : getverList) {
                    // The first matching entry wins; its second string is the version.
                    if (objList.getString(0) != null && objList.getString(0).equals(CHECK_SCRIPT_KEY)) {
                        version = objList.getString(1);
                        break;
                    }

                }

                if (StringUtils.isBlank(version)) {
                    logger.error("version is empty. "
                           + " getverList.size() is: " + getverList.size());
                    return null;
                }
                logger.info("Version Info: " + version);
                // Whitespace, commas and square brackets are removed, so "[ a.b ]" becomes "a.b".
                final String trimmedVersion = version.replaceAll("[\\s\\,\\[\\]]", "");
                msg = new TPDArrayUpgradeMessage("Upgrade.task.version.checkScript",
                        "Upgrade Check Scripts on StoreServ: %1",
                        new Object[] {trimmedVersion});
                logger.info("getUtypePatchVersion" + msg.getDefaultMessage());

            } else {
                logger.error("getversion == null");
                return null;
            }

        } catch (Exception ex) {

            // Exceptions are logged, with the stack trace only at trace level, and msg stays null.
            if (logger.isTraceEnabled()) {
                logger.error("Exception:", ex);
            } else {
                logger.error("Exception:", new Object[] {ex.getMessage()});
            }
        }
        return msg;
    }

    /**
     * A null message is only logged; nothing is sent to the handler.
     */
    public void displayUtypepatchVersionInfo(TPDArrayUpgradeInfo info) {
        TPDArrayUpgradeMessage msg = getUtypePatchVersion();
        if (msg != null) {
            info.getMessageHandler().updateTaskMessage(msg);
        } else {
            logger.error("displayUtypepatchVersionInfo: null");
        }
    }
}
