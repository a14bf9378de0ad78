/*
 * Runs a background loop that watches an array upgrade and ends by writing a final checkpoint with
 * its result code and messages. init() stores the connector, the command thread and the
 * credentials, and builds the waitadmin and upgradesyspostupgrade subcommands. run() then repeats
 * one pass every sleepMilliSeconds until one of these happens: the upgrade is complete, the parent
 * command is interrupted, an error calls for exit, or the operation is aborted. Each pass pings
 * the array, fetches state and nodes, reads the log and checks doupdate, script, recovery-abort
 * and post-upgrade progress, then records one marker. A marker that stays unchanged for too long
 * sets the abort flag. Within a pass the steps share errorFlag: a failing step sets it, and the
 * later steps skip their array work.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.socket.security.TPDCliSecurity;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.upgrade.adaptor.TPDArrayUpgradeCommInfoReal;
import com.zennoro.inform.data.upgrade.adaptor.TPDArrayUpgradeConnector;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessages;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeState;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysState;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStateNode;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply isUpgradeComplete and may override the protected hooks (advanced upgrade,
 * abort, post-upgrade marker, timer reset, fix-error policy). The monitor is run on its own thread
 * through Runnable, while the command thread named by cmd drives the upgrade itself.
 */
public abstract class TPDArrayUpgradeMonitor implements TPDArrayUpgradeMonitorIf, Runnable {
	/**
	 * Connector for every array call in the loop; init stores it, and run refuses to start if it
	 * or its upgrade connection is null.
	 */
	protected TPDCliConnectorUpgrades connCli = null;

	public TPDCliConnectorUpgrades getConnCli() {
		return connCli;
	}

	public TPDArrayUpgradeThreadCmdCommon getCmd() {
		return cmd;
	}

	/**
	 * Command thread whose exit and socket-interrupt flags, headers and last-error text the
	 * monitor reads each pass; processStateInfo also writes the last error into it.
	 */
	protected TPDArrayUpgradeThreadCmdCommon cmd = null;

	/**
	 * Set by cleanupForThreadExit as the final step of run; volatile so that other threads polling
	 * it see the change.
	 */
	protected volatile boolean exitThreadFlag = false;
	protected Logger logger = null;
	/**
	 * Delay between passes: 30000 ms, which getSleepDelaySec reports as 30; getSleepDelay may be
	 * overridden to change it.
	 */
	protected long sleepMilliSeconds = 30000;

	private static final String TRUSTSTORE_NAME = "StoreServ";
	private static final String TRUSTSTORE_PATH = "Upgrade";
	
	/**
	 * Use by multiple threads; When one thread is updating the flag, make sure
	 * the other thread(s) do not read this data at the same time.
	 */
	protected volatile boolean waitFlag = false;

	/**
	 * Node list from the current pass only; it is reset to null at the top of every pass, so a
	 * failed fetch leaves null rather than last pass's list.
	 */
	protected List<TPDControllerNode> nodes = null;
	/**
	 * Upgrade state computed this pass; uss and usss are derived from it, and it is null after a
	 * failed fetch.
	 */
	protected TPDArrayUpgradeState state = null;
	/**
	 * When non-null at the end, processCheckpointFinalDoupdate fails the run with this message,
	 * unless a last-error, script-error or upgrade-bit message takes precedence.
	 */
	protected TPDArrayUpgradeMessage nodeMissingErrorMessage = null;

	/**
	 * Loop counters are only logged; loopCount grows once per completed pass, just before the
	 * sleep.
	 */
	protected int loopCount = 0;
	protected int loopExceptionCount = 0;
	protected int loopExceptionSleepCount = 0;

	/**
	 * Consecutive failure counts for the state and node fetches; a successful fetch zeroes its own
	 * count, and reconnectToArray zeroes both. getAndVerifyStateAndNodeInfo compares them against
	 * the reconnect thresholds.
	 */
	protected int errorCountStatus = 0;
	protected int errorCountGetNodes = 0;

	/**
	 * Diagnostic counters shown by logCounters and in the exit summary;
	 * arrayPingFailCountConsecutive goes back to zero on each successful ping.
	 */
	protected int reconnCount = 0;
	protected int reconnFailCount = 0;
	protected int arrayPingCount = 0;
	protected int arrayPingFailCount = 0;
	protected int arrayPingFailCountConsecutive = 0;
	protected int arrayPingFailCountAfterDoupdateThreadExits = 0;
	protected int doupdateFailedCount = 0;
	protected int nodesNullCount = 0;
	protected int stateFailCount = 0;
	/**
	 * Script error count and message, copied from scriptChecks once a script check finishes; a
	 * positive count forces an error exit, and the message becomes the checkpoint's last error.
	 */
	private int upgradeScriptErrorCount = 0;
	private TPDArrayUpgradeMessages upgradeScriptErrorMsg = null;
	/**
	 * Not incremented in this class. A positive value makes
	 * processCheckpointFinalAdvancedUpgradeRevert report ADVANCED_UPGRADE_ABORT_OK.
	 */
	protected int upgradesysAbortCount = 0;

	/**
	 * Per-pass node tallies, zeroed by resetNodesCountAndBuffer and rebuilt by
	 * processNodeDataAndUpdateCounters.
	 */
	protected int nodesCount;
	protected int nodesOnlineCount;
	protected int nodesClusterCount;

	protected TPDArrayUpgradeThreadCmd upgradeFinish = null;
	protected int upgradeFinishCount = 0;
	/**
	 * uss is the upgradesys state taken from state each pass. usss (status) is filled only when
	 * the monitor has reverted to Chelsea, in which case uss stays null.
	 */
	protected TPDCmdUpgradesysState uss = null;
	protected TPDCmdUpgradesysStatus usss = null;

	/**
	 * Cleared at the top of every pass and set by any step that fails. Later steps test it and
	 * return early, so one failure skips the rest of that pass without ending the loop.
	 */
	protected boolean errorFlag = false;
	protected int errorFlagCount = 0;
	protected String username = null;
	protected String password = null;
	protected TPDCommInfo commInfo = null;
	protected boolean arrayPingFlag = false;

	/**
	 * Its panic flag, revert flag and node number feed isErrorExitFlag, the exit summary and the
	 * final SP message.
	 */
	protected TPDArrayUpgradePanicCheck panicCheck = new TPDArrayUpgradePanicCheck();

	/** One character per loop iteration, built from the recorded markers */
	protected StringBuilder markerArray = new StringBuilder();

	public TPDArrayUpgradeMarkerUtil.Marker getMarker() {
		return marker;
	}

	/**
	 * Sets the marker to the marker
	 *
	 * Convenience method; DO NOT OVERRIDE IN SUBCLASS
	 *
	 * @param marker
	 */
	protected void setMarker(TPDArrayUpgradeMarkerUtil.Marker marker) {
		// Passes overwriteOK as false, so replacing a different marker that is still unrecorded in
		// this pass logs a warning.
		setMarker(marker, false);
	}

	/**
	 * Sets the marker to the marker
	 * 
	 * With overwriteOK, replacing a marker that has not been recorded yet is
	 * not warned about. DO NOT OVERRIDE IN SUBCLASS
	 *
	 * @param marker
	 * @param overwriteOK
	 */

	protected void setMarker(TPDArrayUpgradeMarkerUtil.Marker marker, boolean overwriteOK) {
		logger.info("Setting marker to " + marker + " in " + this);

		// The check only warns; the new marker replaces the old one either way.
		if (false == overwriteOK) {
			// processMarkerForThisIteration leaves UNDEFINED behind, so the warning appears only
			// when a pass sets two different markers before it is recorded; setting the same
			// marker twice stays silent.
			if (this.marker != TPDArrayUpgradeMarkerUtil.Marker.UNDEFINED && this.marker != marker)
				logger.warn("Current marker, " + this.marker + ", not added to markerArrayEnums before being changed to " + marker);
		}

		this.marker = marker;
	}

	/**
	 * Marker for the current pass; it returns to UNDEFINED after each call to
	 * processMarkerForThisIteration.
	 */
	protected TPDArrayUpgradeMarkerUtil.Marker marker = TPDArrayUpgradeMarkerUtil.Marker.UNDEFINED;

	/**
	 * One entry per recorded pass, with INIT first; setMarkerTimeoutTracker compares the last two
	 * entries. Reads go through synchronized methods because other threads may call
	 * getMarkerArrayEnums.
	 */
	protected List<TPDArrayUpgradeMarkerUtil.Marker> markerArrayEnums = new ArrayList<TPDArrayUpgradeMarkerUtil.Marker>();

	/**
	 * Hash codes of the last log raw data, used by runGetlog to print the log only when it
	 * changed. hashSummaryPrev serves info logging and hashRawDataPrev serves trace logging.
	 */
	protected int hashSummaryPrev = 0;
	protected int hashRawDataPrev = 0;

	protected TPDArrayUpgradeInfo info;
	/**
	 * Makes the first-exit handling in processDoupdateExitStatus run only once, on the first pass
	 * that sees the command thread exited.
	 */
	protected boolean doupdateProcessedFlag = false;

	protected String ipAddress = null;

	/**
	 * Only this constructor sets the logger; nearly every method in the class logs through it.
	 */
	public TPDArrayUpgradeMonitor() {
		logger = Logger.getLogger(TPDArrayUpgradeMonitor.class);
	}

	public TPDArrayUpgradeMonitor(TPDArrayUpgradeMonitor mon) {
	}

	/**
	 * convenience method. DO NOT OVERRIDE IN SUBCLASS
	 */
	protected synchronized void processMarkerForThisIteration() {
		// Records the pass's marker, even UNDEFINED, both as an enum and as a character, then logs
		// the whole history as split by markerStringToList. Synchronized with getMarkerArrayEnums
		// so that a copy never sees a half-updated list.
		markerArrayEnums.add(marker);
		markerArray.append(TPDArrayUpgradeMarkerUtil.Marker.markerToChar(marker));
		List<String> list = TPDArrayUpgradeUtils.markerStringToList(markerArray.toString());

		logger.info("");

		for (String str : list) {
			logger.info("marker:" + str);
		}
		// Resetting to UNDEFINED lets setMarkerIfNotSet in the next pass tell that nothing has
		// been set yet.
		marker = TPDArrayUpgradeMarkerUtil.Marker.UNDEFINED;
	}

	/**
	 * convenience method. DO NOT OVERRIDE IN SUBCLASS
	 */
	protected synchronized void injectMarkerPatch() {
	}

	/**
	 * Runs before the first pass, so markerArrayEnums already holds INIT when
	 * setMarkerTimeoutTracker first runs and the list then has at least two entries.
	 */
	private synchronized void initMarker() {
		setMarker(TPDArrayUpgradeMarkerUtil.Marker.INIT);
		processMarkerForThisIteration();
	}

	/**
	 * Returns a copy of the markers recorded so far for the running Monitor
	 * 
	 * @return
	 */
	public synchronized List<TPDArrayUpgradeMarkerUtil.Marker> getMarkerArrayEnums() {
		// Copies element by element while holding the monitor lock, so callers on other threads
		// can iterate the result while the loop keeps appending.
		List<TPDArrayUpgradeMarkerUtil.Marker> tmp = new ArrayList<TPDArrayUpgradeMarkerUtil.Marker>();
		for (int i = 0; i < markerArrayEnums.size(); i++) {
			tmp.add(markerArrayEnums.get(i));
		}
		return tmp;
	}

	@Override
	public boolean isWaitFlag() {
		return waitFlag;
	}

	@Override
	public void init(TPDArrayUpgradeInfo info, TPDCliConnectorUpgrades connCli, TPDArrayUpgradeThreadCmdCommon cmd, TPDCommInfo commInfo, String username,
			String password) {
		// The host address is read from the connector here, before the connector itself is stored;
		// it keys the registration cleanup, the ping and the retry-buffer update.
		this.info = info;
		this.cmd = cmd;
		this.commInfo = commInfo;
		this.username = username;
		this.password = password;
		this.ipAddress = connCli.getConnUpgrades().getIpAddress();

		upgradeFinish = null;
		upgradeFinishCount = 0;
		this.connCli = connCli;
		// Clears the per-pass buffers, so a monitor initialised again does not carry nodes or
		// state from an earlier run.
		resetNodesCountAndBuffer();

		// Both subcommands share this retry count of 5.
		int retryCount = 5;
		String tclCmd;

		try {
			// Builds the postupgrade arguments from the retry buffer: an offline upgrade gives
			// "1", otherwise "0"; a patch upgrade gives "0", otherwise "1". For example, an
			// offline upgrade that is not a patch passes "1" and "1".
			String onlineVal = info.getRetryBuffer().isOffline() ? "1" : "0";
			String patchVal = info.getRetryBuffer().isPatchUpgrade() ? "0" : "1";
			tclCmd = TPDTclFormatUtil.formatTclCommand("upgradesyspostupgrade", onlineVal, patchVal);
			logger.info("TAG_postupgradeSubCmd: Normal Path: " + tclCmd);
		} catch (Exception ex) {
			// If reading the retry buffer throws, the fixed arguments "0 1" are used, the same as
			// an online upgrade that is not a patch.
			tclCmd = TPDTclFormatUtil.formatTclCommand("upgradesyspostupgrade 0 1");
			logger.error("upgradesyspostupgrade exception. Catch and continue. Ignore. ExceptionStack: ", ex);
			logger.info("TAG_postupgradeSubCmd: Exception Path: " + tclCmd);
		}

		postupgradeSubCmd = new TPDArrayUpgradeSubCmd("TAG_PostUpgrade", retryCount, tclCmd, this);
		adminvolSubCmd = new TPDArrayUpgradeSubCmd("TAG_AdminVol", retryCount, TPDTclFormatUtil.formatTclCommand("waitadmin"), this);

		// Called last, so subclass setup can rely on every field above, the subcommands included.
		initAdditionalObjects();
	}

	protected void initAdditionalObjects() {
		logger.info("Inside TPDArrayUpgradeMonitor");
	}

	public TPDArrayUpgradeInfo getInfo() {
		return info;
	}

	/**
	 * Zeroes only the three loop counters, leaving the error, ping and reconnect counters
	 * untouched.
	 */
	protected void resetLoopCount() {
		loopCount = 0;
		loopExceptionCount = 0;
		loopExceptionSleepCount = 0;
	}

	/**
	 * Called from init and at the top of every pass; nulling state, nodes, uss and usss makes a
	 * fetch that fails this pass show up as null.
	 */
	protected void resetNodesCountAndBuffer() {
		nodesCount = 0;
		nodesOnlineCount = 0;
		nodesClusterCount = 0;
		state = null;
		nodes = null;

		uss = null;
		usss = null;
	}

	protected void logCounters() {
		String s;
		s = String.format("[upgradeFinishCount, errorFlagCount, nodesCount, nodesOnlineCount, nodesClusterCount] = [%d, %d, %d, %d, %d]", upgradeFinishCount, errorFlagCount, nodesCount, nodesOnlineCount, nodesClusterCount);
		logger.info(s);
		s = String.format("[loopCount, loopExceptionCount, loopExceptionSleepCount]      = [%d, %d, %d]", loopCount, loopExceptionCount, loopExceptionSleepCount);
		logger.info(s);
		s = String.format("[reconnCount, reconnFailCount, nodesNullCount, stateFailCount]                        = [%d, %d, %d, %d]", reconnCount, reconnFailCount, nodesNullCount, stateFailCount);
		logger.info(s);
		s = String.format("[arrayPingFailCount, arrayPingCount, arrayPingFailCountAfterDoupdateThreadExits]      = [%d, %d, %d]", arrayPingFailCount, arrayPingCount, arrayPingFailCountAfterDoupdateThreadExits);
		logger.info(s);

		// Prefers the state view; the status view is logged only when uss is null and usss exists,
		// which is the reverted-to-Chelsea case.
		if (uss != null) {
				logger.info(uss.getStates());
			// getLastError prints only if there is an error
			if ( uss.getErrorfound() != 0 || uss.getScripterror() != 0)
				logger.info(uss.getLastError());
		} else if (usss != null) {
			logger.info(usss.getNodeUpgradeStateStr());
		} else {
			logger.warn("uss NULL");
		}

		// Exceptions swallowed by the four wrapper methods are counted here, since they never
		// reach the loop.
		s = String.format("runGetlogWrapExcepCount(%d) processAdvancedUpgradeWrapExcepCount(%d) processUpgradesysPostUpgradeWrapExcepCount(%d) runGetArrayWrapExcepCount(%d)", runGetlogWrapExcepCount, processAdvancedUpgradeWrapExcepCount, processUpgradesysPostUpgradeWrapExcepCount, runGetArrayWrapExcepCount);
		logger.info(s);
	}
	
	/**
	 * On interrupt errorFlag is set and the interrupt status is left cleared, so later sleeps
	 * still wait. The loop clears errorFlag at the top of the next pass, so it does not exit
	 * because of this alone.
	 */
	private void mySleep() {
		try {
			// A full 30 s with the default delay; this time is part of the next pass's tDeltaSec.
			Thread.sleep(getSleepDelay());
		} catch (InterruptedException ex) {
			errorFlag = true;
			loopExceptionSleepCount++;
			
			logger.error("mySleep: ExceptionStack", ex);
			logger.error("loopExceptionSleepCount:" + loopExceptionSleepCount);
		}
	}

	public long getSleepDelay() {
		return sleepMilliSeconds;
	}

	/**
	 * Makes the one-time retry-buffer update in getAndVerifyStateInfo happen only on the first
	 * UPGRADING state seen.
	 */
	private boolean updateRetryBufferUpgradingStateFlag = false;

	protected void reconnectToArray() {
		TPDArrayUpgradeCommInfoReal commInfoNew = null;
		TPDArrayUpgradeConnector connNew = null;

		logger.info("** reconnectToArray **");

		try {
			// Both error counts are zeroed before the attempt, so the reconnect thresholds start
			// counting again even when the reconnect throws.
			reconnCount++;
			errorCountGetNodes = 0;
			errorCountStatus = 0;

			// Reconnection is keyed by the array UID from commInfo; a failure is only counted and
			// logged, and the loop carries on with the old connector.
			connCli.reconnect(commInfo.getArrayUID());
	
			logger.info("** reconnectToArray SUCCESS  **");
		} catch (Exception e) {
			logger.error("reconnectToArray: ExceptionStack", e);
			reconnFailCount++;
		}
	}
	

	/**
	 * Fetches the certificate chain from the SSL CLI port of the given host and returns the first
	 * certificate, or null when the chain is null or empty. Any failure is logged and rethrown
	 * wrapped in a TPDException.
	 */
	public TPDCertificate getCertificate(String ip) throws TPDException {
		TPDCertificate[] cert = new TPDCertificate[0];
		
		try {
			cert = TPDCliSecurity.getCertificate(ip, TPDCommInfo.CLI_PORT_SSL, 3000);
		} catch (Exception e) {
			logger.error("Failed to get certificate. ExceptionStack",e);
			TPDException exp = new TPDException(e);
			throw exp;
		}
		
		if (cert != null && cert.length > 0) {
			return cert[0];
		} else {
			return null;
		}
	}

	protected void processNodeDataAndUpdateCounters() {
		// Skipped on an errored pass, so node counts stay zero whenever the state or node fetch
		// failed.
		if (errorFlag) {
			return;
		}

		if (nodes != null) {
			for (TPDControllerNode node : nodes) {
				if (node.isOnline()) {
					nodesOnlineCount++;
				}
				if (node.isInCluster()) {
					nodesClusterCount++;
				}
				nodesCount++;

				// record every node seen in the checkpoint node list
				Long nodeNum = node.getID();
				// The node list is a ';'-separated string, and an ID is appended only when the
				// string does not already contain it. For example, a list ";0" seeing nodes 0 and
				// 1 becomes ";0;1".
				if (!checkpointFinal.getNodeList().contains(nodeNum.toString())) {
					checkpointFinal.setNodeList(checkpointFinal.getNodeList() + ";" + nodeNum.toString());
				}
			}
		} else {
			// This branch is reached only when nodes is null although no earlier step set
			// errorFlag; it marks the pass for a node-info retry.
			logger.error("nodes is null. Interface violation or recovery case: setting marker: NODE_INFO_RETRY?");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.NODE_INFO_RETRY);
			errorFlag = true;
		}
	}
	
	/**
	 * Checked once per pass after all other processing. True leads to fetchArrayInfo, and the loop
	 * ends only if the array object can be fetched.
	 */
	protected abstract boolean isUpgradeComplete();

	/** Subclasses override this when the upgrading state can recur */
	protected boolean isUpgradeToBeContinued() {
		return false;
	}
	
	/**
	 * Final so subclasses can reuse one definition: complete means the state's common checks pass
	 * for cmd and upgdinprog is 0. It returns false on any pass where an earlier step set
	 * errorFlag.
	 */
	public final boolean isUpgradeCompleteDefault() {
		if (errorFlag) {
			return false;
		}

		if (state.isUpgradeCompleteCommonOperations(cmd) && uss.getUpgdinprog() == 0) {
			logger.info("*** UPGRADE Complete ***");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.UPGRADE_COMPLETE);
			return true;
		}
		return false;
	}

	/**
	 * Removes from registration tables and flags the thread exit
	 */
	public void cleanupForThreadExit() {
		// Removes the command and monitor registration for this host under each of the three
		// semaphore types (PROD, PROD_COPY and PROD_LAST_GOOD_COPY).
		TPDArrayUpgradeObjects.removeCmdMonitorObjects(ipAddress, info.getOpSemaCmd(), info.getOpSemaMonitor(), TPDArrayUpgradeObjects.OpSemaType.PROD);
		TPDArrayUpgradeObjects.removeCmdMonitorObjects(ipAddress, info.getOpSemaCmd(), info.getOpSemaMonitor(), TPDArrayUpgradeObjects.OpSemaType.PROD_COPY);
		TPDArrayUpgradeObjects.removeCmdMonitorObjects(ipAddress, info.getOpSemaCmd(), info.getOpSemaMonitor(), TPDArrayUpgradeObjects.OpSemaType.PROD_LAST_GOOD_COPY);
		exitThreadFlag = true;
		logger.info("Exiting upgrade operation.");
	}

	private int runGetlogWrapExcepCount = 0;

	/**
	 * Counts and logs any exception from runGetlog, so a failed log fetch does not stop the rest
	 * of the pass.
	 */
	private void runGetlogWrap() throws Exception {
		try {
			runGetlog();
		} catch (Exception ex) {
			runGetlogWrapExcepCount++;
			logger.error("runGetlog() exception. Catch and continue. Ignore. ExceptionStack", ex);
		}
	}

	/**
	 * Fetches the upgrade log and logs it when it has changed.
	 * 
	 * @throws TPDException
	 * 
	 */
	public void runGetlog() throws TPDException {

		if (errorFlag) {
			return;
		}

		// Fetches the log starting from the command's timestamp; the header is also stored on cmd,
		// so it is shared with the command object.
		TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) connCli.runUpgradeCmdUpgradesysGetlog(cmd.getTimestamp(), info);
		cmd.setHdr(hdr);
		if (hdr != null && hdr.getRawData() != null) {
			// On the first call the previous hash is 0, so the log is printed unless its hash
			// happens to be 0. After that, identical text only logs "NO Change".
			if (this.hashSummaryPrev != hdr.getRawData().hashCode()) {
				logger.info(hdr.getRawData());
			} else {
				logger.info("NO Change");
			}
			this.hashSummaryPrev = hdr.getRawData().hashCode();
		}

		// The trace-level copy keeps its own hash, so turning trace on later still prints the
		// first log it sees.
		if (logger.isTraceEnabled()) {
			if (hdr != null && hdr.getRawData() != null) {
				if (this.hashRawDataPrev != hdr.getRawData().hashCode()) {
					logger.trace(hdr.getRawData());
				} else {
					logger.trace("NO Change");
				}
				this.hashRawDataPrev = hdr.getRawData().hashCode();
			}
		}

	}

	/**
	 * Limited logging of nodes and state
	 */
	public void logStateAndNodeInfo() {
		ArrayList<String> list = null;
		// Formats nodes, state and the last ping result into lines; nodes and state may be null
		// after a failed pass.
		list = TPDArrayUpgradeUtils.getStateAndNodeInfo(nodes, state, arrayPingFlag);

		for (String s : list) {
			logger.info(s);
		}

	}

	/**
	 * doupdateFastExitCount counts passes since the command thread exited. The error-bit flag and
	 * its message record that error found was set while no upgrade was in progress.
	 * doupdateCheckUpgradeBitFlag records that doupdate finished without the upgrade bit coming
	 * on.
	 */
	private int doupdateFastExitCount = 0;
	private boolean doupdateFastErrorBitExitFlag = false;
	private String doupdateFastErrorBitExitMessage = null;	
	private boolean doupdateCheckUpgradeBitFlag = false;
	
	protected void processDoupdateExitStatus() {
		// Handled once, on the first pass that sees the command thread exited, unless the start
		// command was skipped; the checks run without writing the checkpoint.
		if (!doupdateProcessedFlag && cmd.isExitThreadFlag()) {
			doupdateProcessedFlag = true;
			
			if (getInfo().isSkipStartCmd()) {
				logger.info("** Skipping doupdate command **");
			} else {
				processDoupdateExitStatusCore(false, null);
				processDoupdateExitStatusCoreExtDefault();				
			}
		}
		
		
		// Runs on every pass after the command exits; the count is logged on multiples of 5, for
		// example 5 and 10.
		if (cmd.isExitThreadFlag()) {
			doupdateFastExitCount++;
			
			if (doupdateFastExitCount%5 == 0) {
				logger.info("doupdateFastExitCount: " + doupdateFastExitCount);
			}
			
			// With only status data available nothing is recorded, so this test must stay ahead of
			// the error-bit test.
			if (!this.errorFlag && uss==null && usss != null) {
				// only status data available; abort and success can't be told apart here
			} else 	if (!this.errorFlag && uss!=null && uss.getErrorfound() == 1 && uss.getUpgdinprog() == 0) {
				// error bit set while no upgrade is in progress
				this.doupdateFastErrorBitExitFlag = true;
				// The last error is captured now, while uss is current, because the end-of-run
				// message uses this saved text.
				this.doupdateFastErrorBitExitMessage = uss.getLastError();
				logger.info("Final trigger doupdateFastExitCount: " + doupdateFastExitCount);
			}

		}
	}
	
	// Patch upgrades override this to ignore the upgrade bit
	protected boolean isFastUpgrade() {
		return false;
	}

	protected void processDoupdateExitStatusCoreExtDefault() {
		// errorFlag here comes from the current pass's fetch, so a failed pass means the doupdate
		// outcome cannot be judged from the array.
		if (errorFlag) {
			logger.error("doupdate exited but could not fetch state from array to determine if ok.");
		} else if (uss != null && uss.getUpgdinprog() == 0 && uss.getErrorfound() == 0) {
			if (isFastUpgrade()) {
				logger.debug("Ingore Upgdinprog() for Patch and patch revert");
			} else {
				this.doupdateCheckUpgradeBitFlag = true;
				logger.info("doupdate failed to turn upgrade-bit on.");
			}
		}
	}
	

	/**
	 * Checks the doupdate response. When checkpointFlag is set, the array message
	 * and its detail are written to checkpointFinal; otherwise a failure is counted.
	 * @param checkpointFlag
	 * @param msg
	 */
	private void processDoupdateExitStatusCore(boolean checkpointFlag, TPDArrayUpgradeMessage msg) {
		TPDArrayUpgradeMessage msgDetail = null;
		
		TPDArrayUpgradeCmdHdr doupdateHdr = cmd.getMyHdr();

		if (doupdateHdr == null) {
			logger.error("Interface violation-1; doupdateHdr == null");
		} else if (doupdateHdr.getResp() == null) {
			logger.error("Interface violation-2; doupdateHdr.resp == null");
		} else if (doupdateHdr.getRawData() == null) {
			logger.error("Interface violation-3; doupdateHdr.getRawData()==null");
		} else if (doupdateHdr.getRawData().length() <= 2) {
			logger.error("Interface violation-4; doupdateHdr.getRawData().length() <= 2");
			logger.error("doupdate FAILED: doupdateHdr.getRawData(): " + doupdateHdr.getRawData());
			logger.error("doupdate FAILED: doupdateHdr.getRawData() length: " + doupdateHdr.getRawData().length());	
		} else if (!doupdateHdr.getResp().isStateOK()) {
			logger.error("doupdate FAILED: doupdateHdr.getRawData() length: " + doupdateHdr.getRawData().length());
			logger.error("doupdate FAILED: doupdateHdr.getRawData(): " + doupdateHdr.getRawData());
			if (checkpointFlag) {	
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.arraymsg.updateFailed", 
						"Error: update failed; HPE 3PAR CLI Response Code = %1",
						new Object[] { cmd.getMyHdr().getResp().getState() });
				logger.error(msg.getDefaultMessage());			
				msgDetail = new TPDArrayUpgradeMessage(
						"Upgrade.task.arraymsg.details", 
						"HPE 3PAR CLI Error Details: %1", new Object[] { "\n" + getTCLMessage(cmd.getMyHdr().getRawData()) });
								
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
			} else {
				doupdateFailedCount++;
			}
		} else {
			logger.info("doupdate SUCCESS: " + doupdateHdr.getRawData());
		}
		
		// Both values are written whenever checkpointFlag is set, so on the non-failure paths the
		// caller's msg and a null detail are stored.
		if (checkpointFlag) {		
			checkpointFinal.setArrayMessage(msg);
			checkpointFinal.setArrayMessageDetail(msgDetail);
		}
	}
	
	/**
	 * Strips a leading "1 {" and everything from the last "}" on, then trims. For example, "1
	 * {disk error}" has its last brace at index 13, so it gives "disk error".
	 */
	private String getTCLMessage(String rawData) {
		String msg = rawData;
		if (rawData.startsWith("1 {")) {
			int end = rawData.lastIndexOf('}');
			// Requiring end > 3 leaves "1 {}" unchanged (last brace at 3), and that text is then
			// only trimmed.
			if (end > 3) {
				msg = rawData.substring(3, end);
			}
		}
		return msg.trim();
	}

	private int processAdvancedUpgradeWrapExcepCount = 0;

	/**
	 * Counts and logs any exception from the subclass hook, so the pass continues to the
	 * post-upgrade step.
	 */
	private void processAdvancedUpgradeWrap() throws Exception {
		try {
			processAdvancedUpgrade();
		} catch (Exception ex) {
			processAdvancedUpgradeWrapExcepCount++;
			logger.error("processAdvancedUpgrade() exception. Catch and continue. Ignore. ExceptionStack", ex);
		}
	}

	/**
	 * Subclasses will override...
	 * @throws Exception
	 */
	protected void processAdvancedUpgrade() throws Exception {
	}

	/**
	 * Both accessors return null when no state was fetched this pass.
	 */
	public TPDCmdUpgradesysState getUpgradesysState() {
		return (this.state != null) ? this.state.getUpgradesysState() : null;
	}

	public TPDCmdUpgradesysStatus getUpgradesysStatus() {
		return (this.state != null) ? this.state.getUpgradesysStatus() : null;
	}

	private int processUpgradesysPostUpgradeWrapExcepCount = 0;

	/**
	 * Counts and logs any exception from the post-upgrade step, so the interrupt and completion
	 * checks still run.
	 */
	private void processUpgradesysPostUpgradeWrap() throws Exception {
		try {
			processUpgradesysPostUpgrade();
		} catch (Exception ex) {
			processUpgradesysPostUpgradeWrapExcepCount++;
			logger.error("processUpgradesysPostUpgradeWrap() exception. Catch and continue. Ignore. ExceptionStack", ex);
		}
	}

	/**
	 * Built by init and reused for every pass; their permanent-error flags feed isErrorExitFlag
	 * and the final message, and processAbortOperation force-closes their sockets.
	 */
	protected TPDArrayUpgradeSubCmd postupgradeSubCmd = null;
	private TPDArrayUpgradeSubCmd adminvolSubCmd = null;

	protected void processUpgradesysPostUpgrade() throws Exception {
		if (errorFlag) {
			return;
		}

		if (this.cmd == null || this.nodes == null || this.state == null) {
			logger.error("Internal Error. md==null || nodes==null || ctx==null || this.state==null");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.INTERNAL_ERROR);
			errorFlag = true;
		}
		
		// Once the monitor has reverted to Chelsea, the post-upgrade subcommands are not run.
		if(this.info.getMonitor() instanceof TPDArrayUpgradeMonitorRevertMU && ((TPDArrayUpgradeMonitorRevertMU)this.info.getMonitor()).isRevertedToChelsea() ) {
			return;
		}
		

		// Runs only when uss reports the post-upgrade state. waitadmin runs first, and postupgrade
		// runs only after waitadmin reports completion, possibly in the same pass.
		if (uss != null && TPDArrayUpgradeUtils.isPostUpgradeState(uss)) {
			if (isNodeRebooted()) {
                adminvolSubCmd.runCmd(getInfo(), connCli, cmd.getTimestamp());
                
                if (adminvolSubCmd.isCompletedFlag()) {
                    postupgradeSubCmd.runCmd(getInfo(), connCli, cmd.getTimestamp());
                }
            } else {
                logger.info("TAG_NODE2: Race condition corrected by using Node Data. Should be offline upgrades."  );
            }
		}
	}
	
	/**
	 * Default true; subclasses can use node data to hold off the post-upgrade commands until a
	 * node has rebooted.
	 */
	protected boolean isNodeRebooted() {
		return true;
	}

	/**
	 * Needs both the socket-interrupt flag and the exit flag on cmd; an interrupt while the thread
	 * is still running returns false.
	 */
	public final boolean parentDoupdateInterrupted() {
		if (cmd.isSocketInterruptFlag()) {
			logger.info("Parent Thread Interrupted.");
			if (cmd.isExitThreadFlag()) {
				logger.info("Parent Thread Exited.");
				return true;
			}
		}
		return false;
	}

	protected int parentThreadInterruptCount = 0;
	protected int upgradeCompleteCount = 0;

	/**
	 * Whole seconds between the tops of the last two passes, sleep included, truncated; for
	 * example 30999 ms gives 30. It feeds the recovery-abort timer and the marker timeout tracker.
	 */
	private int tDeltaSec = 0;
	
	private int getIterationElapsedTimeSec() {
		return tDeltaSec;
	}

	protected void processAbortOperationSubClasses() {
		logger.info("NO-OP");
	}
	
	/**
	 * When the abort flag is set: runs the subclass hook, closes both subcommand sockets, and
	 * closes the command thread's CLI socket only if that thread is still running. It returns true
	 * so the loop stops.
	 */
	private boolean processAbortOperation() {
		if (info.getOperationAbortFlag()) {
			processAbortOperationSubClasses();
			
			adminvolSubCmd.forceCloseSocket();
			postupgradeSubCmd.forceCloseSocket();

			if (cmd.isExitThreadFlag()) {
				logger.info("TAG_SOCK: primary cmd exited, so no socket held.");
			} else {
				logger.info("TAG_SOCK: possibly socket held.");	
				
				if (cmd.getCliSocketForAbort() != null) {
					logger.info("TAG_SOCK BEGIN: forcibly closing socket: " + cmd.getCliSocketForAbort());
					cmd.getCliSocketForAbort().closeSocket();
					logger.info("TAG_SOCK END: forcibly closing socket: " );
				}
			}
			logger.info("info.getOperationAbortFlag() TRUE");
			return true;
		}
		return false;
	}

	private void runUpgradeLoopCore() throws Exception {
		boolean errorExitFlag;
		// Both times start at now, so the first pass reports 0 elapsed seconds.
		for (long tNew, tOld = tNew = System.currentTimeMillis();;) {
			tOld = tNew;
			tNew = System.currentTimeMillis();
			tDeltaSec = (int) ((tNew - tOld) / 1000);

			logger.info("--------------- ** xx_top upgrade loop **  ------------  sec-loop-time: " + tDeltaSec + " info.getOperationAbortFlag():" + info.getOperationAbortFlag());

			// Abort is checked first, before any array call. Returning here skips the post-loop
			// array and error fetches, while run still writes the final checkpoint.
			if (processAbortOperation()) {
				logger.error("isAbortOperationFlag True.Exit.");
				return;
			}

			// Clearing the flag each pass means one failed pass does not short-circuit the next.
			errorFlag = false;
			logger.trace("Before resetNodesCountAndBuffer");
			resetNodesCountAndBuffer();

			logger.trace("Before getAndVerifyStateAndNodeInfo");
			// State and nodes must be fetched before any later step reads nodes, uss or usss in
			// this pass.
			getAndVerifyStateAndNodeInfo();

			logger.trace("Before processNodeDataAndUpdateCounters");
			processNodeDataAndUpdateCounters();

			logger.trace("Before logStateAndNodeInfo");
			logStateAndNodeInfo();

			logger.trace("Before runGetlogWrap");
			runGetlogWrap();

			logger.trace("Before processDoupdateExitStatus");
			processDoupdateExitStatus();

			logger.trace("Before logCounters");
			logCounters();

			logger.trace("Before processScriptErrors");
			// Script errors are checked before the subclass hook and the post-upgrade commands,
			// and are skipped when the pass has errored or uss is null.
			processScriptErrors();

			logger.trace("Before processAdvancedUpgradeWrap");
			processAdvancedUpgradeWrap();

			logger.trace("Before processUpgradesysPostUpgradeWrap");
			processUpgradesysPostUpgradeWrap();

			if (parentDoupdateInterrupted()) {
				parentThreadInterruptCount++;
			}

			logger.trace("Before isUpgradeComplete");			
			// Completion counts only once the array object is in hand; if the fetch fails the loop
			// carries on and retries next pass.
			if (isUpgradeComplete()) {
				logger.trace("Before fetchArrayInfo");
				fetchArrayInfo();

				if (arrayFinal != null) {
					upgradeCompleteCount++;
				} else {
					logger.info("fetchArrayInfo Failed");
					// continue loop; hopefully it will be able to fetchArrayInfo() at end-loop
				}
			}
			
			logger.trace("Before processMarkerForThisIteration");
			// The marker is recorded before the timeout tracker runs, because the tracker compares
			// the last two recorded markers.
			processMarkerForThisIteration();
			setMarkerTimeoutTracker();

			// The loop ends on completion, on a parent interrupt, or when any of the conditions in
			// isErrorExitFlag holds.
			errorExitFlag = isErrorExitFlag();
			if (upgradeCompleteCount > 0 || parentThreadInterruptCount > 0 || errorExitFlag) {
				// Fetch arrayFinal/arrayErrors after loop break
				break;
			}

			loopCount++;
			logger.trace("Before mySleep");
			// Sleep happens only when the loop continues, so an exit never waits a further delay.
			mySleep();
			logger.info("** bottom upgrade loop **");
		}

		String str = String.format("Exiting upgrade loop: upgradeScriptErrorCount(%d) upgradeCompleteCount(%d) parentThreadInterruptCount(%d) doupdateFailedCount(%d) getUpgradesysLastError(%s) panicCheckFlag(%b) panicNodeNum(%d) arrayPingFailCountConsecutive(%d) doupdateFastErrorBitExitFlag(%b) doupdateFastErrorBitExitMessage(%s) doupdateCheckUpgradeBitFlag(%b)", upgradeScriptErrorCount, upgradeCompleteCount, parentThreadInterruptCount, doupdateFailedCount, cmd.getUpgradesysLastError(), panicCheck.isPanicFlag(), panicCheck.getPanicNodeNum(), arrayPingFailCountConsecutive, doupdateFastErrorBitExitFlag, doupdateFastErrorBitExitMessage, 	doupdateCheckUpgradeBitFlag);
		logger.info(str);
		
		// Fetch the array now so processCheckpointFinal() can use the data
		fetchArrayInfo();
		
		// Array errors are fetched only on an error exit; they can later replace the check message
		// in the checkpoint.
		if (errorExitFlag) {
			fetchArrayErrors();
			injectMarkerPatch();
		}
	}

    /**
     * Any one of nine conditions forces an error exit: a failed doupdate, a last error on cmd,
     * script errors, a preprocessing error, a node panic, the error-bit fast exit, the upgrade bit
     * not coming on, or a permanent error from either subcommand.
     */
    protected boolean isErrorExitFlag() {
		if ((doupdateFailedCount <= 0) && (cmd.getUpgradesysLastError() == null) && (upgradeScriptErrorCount <= 0) && !cmd.isPreProcessingCmdErrorMessageFlag() && 
				!panicCheck.isPanicFlag() && !doupdateFastErrorBitExitFlag && !doupdateCheckUpgradeBitFlag && !adminvolSubCmd.isPermError() && !postupgradeSubCmd.isPermError()) {
			return false;
		} else {
			return true;
		}
	}
    
    private TPDArrayUpgradeChecksMonitorExt arrayErrorsChecksMonitorExt = null;

	/**
	 * The results are kept for processCheckpointFinalDoupdate; a failure leaves the field null,
	 * which only logs a warning later.
	 */
	protected void fetchArrayErrors() {
		try {
			logger.info("Inside fetchArrayErrors");
			this.arrayErrorsChecksMonitorExt = connCli.processCheckupgradeGetResultsArrayErrors(info);
		} catch (Exception ex) {
			logger.error("fetchArrayErrors() exception. Catch and continue. Ignore. ExceptionStack", ex);
		}
	}

	private void runUpgradeLoop() throws Exception {
		// INIT is recorded before the first pass.
		initMarker();

		boolean errFlag = false;
		try {
			{
				// Any exception escaping the loop is logged here and not rethrown, so run goes on
				// to its finally block in the normal way.
				runUpgradeLoopCore();
			}
		} catch (Exception ex) {
			logger.error("FATAL Exception in upgrade MONITOR: ExceptionStack", ex);
			errFlag = true;
		} finally {
			if (errFlag) {
				logger.error("runUpgradeLoopCore FAILED. Exception.");
			} else {
				logger.info("runUpgradeLoopCore Finished OK");
			}
		}
	}

	private int runGetArrayWrapExcepCount = 0;

	/**
	 * Any failure leaves arrayFinal null and is counted, so callers test the field rather than
	 * catch anything.
	 */
	private void runGetArrayWrap() {
		try {
			this.arrayFinal = (TPDStorageArray) connCli.getConnUpgrades().getArray();
		} catch (Exception ex) {
			runGetArrayWrapExcepCount++;
			arrayFinal = null;
			logger.error("runGetArrayWrap() exception. Catch and continue. Ignore. ExceptionStack", ex);
		}
	}

    private int arrayFinalFailCount = 0;

	/**
	 * Fetches the array object if it is not yet known. After more than three
	 * failed attempts, reconnects to the array and tries once more.
	 */
    protected void fetchArrayInfo() {
    	logger.info("enter");
        if (this.arrayFinal == null) {
            runGetArrayWrap();
            if (this.arrayFinal == null) {
                logger.error("arrayFinal null");
                this.arrayFinalFailCount++;
			}
            if (this.arrayFinalFailCount > 3) {
            	reconnectToArray();
                this.arrayFinalFailCount = 0;
                logger.info("calling fetchArrayInfo - recursion");
                fetchArrayInfo();
			}
        }
    }
    
	/**
	 * Array fetched at completion or after the loop; it supplies the final version, and it is
	 * passed when the checkpoint is written.
	 */
	protected TPDStorageArray arrayFinal = null;
	/**
	 * Result record built up during the run; updateFinalRC only moves it away from SUCCESS, so the
	 * first failure reason recorded is kept.
	 */
	protected TPDArrayUpgradeCheckpoint checkpointFinal = new TPDArrayUpgradeCheckpoint();

	@Override
	public void run() {
		try {

			// A missing connector or command thread ends the run before the loop, but the finally
			// block still runs.
			if (connCli == null || connCli.getConnUpgrades() == null || cmd == null) {
				logger.fatal("conn || cmd Should never be null. Internal Error");
				return;
			}

			// Counts as the first timer reset, so processStateInfo allows only one more reset
			// before it gives up.
			resetTimerStatesForRunningWrap();
			runUpgradeLoop();
		} catch (Exception ex) {
			logger.error("Exception in upgrade MONITOR: ExceptionStack" + ex);
		} finally {
			// The finally block runs on normal completion, on an exception and on the early return
			// alike, so a checkpoint is written and the registration entries are removed in each
			// case.
			logger.info("Before checkpointFinal");
			processCheckpointFinal();
			logger.info("Before cleanupForThreadExit");
			cleanupForThreadExit();
			logger.info("After cleanupForThreadExit");
			logger.info("FinalRC: " + checkpointFinal.getFinalRC().toString());
		}
	}

	/**
	 * The order sets priority: doupdate and error messages first, then counters, preprocessing
	 * errors and abort outcomes. The version check runs only while the result is still SUCCESS.
	 * The checkpoint is written in a separate try even if the processing throws.
	 */
	private void processCheckpointFinal() {
		try {
			processCheckpointFinalInit();
			processCheckpointFinalDoupdate();
			processCheckpointFinalCounters();
			processPreProcessingErrorMessage();
			processCheckpointFinalAdvancedUpgradeRevert();
			if (checkpointFinal.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
				processCheckpointFinalVersion();
			}
		} catch (Exception e) {
			logger.error("processCheckpointFinal: ExceptionStack", e);
		}

		try {
			checkpointFinal.setAndWriteToDiskFinishState(arrayFinal, info, ipAddress);
			logger.info("Writing checkpointFinal SUCCESS");
		} catch (Exception e) {
			logger.error("Writing checkpointFinal FAILED: ExceptionStack", e);
		}
	}

	protected void processCheckpointFinalAdvancedUpgradeRevert() {
		// Maps the abort counters to an outcome; upgradesysRecoveryAbortCount counts recovery
		// aborts started by processAbortUpgrade.
		if (upgradesysAbortCount > 0) {
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.ADVANCED_UPGRADE_ABORT_OK);
		} else if (upgradesysRecoveryAbortCount > 0) {
			if (isRevertNodeFlag2()) {
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.ADVANCED_UPGRADE_ABORT_OK);
			} else {
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.RECOVERY_UPGRADE_ABORT_OK);
			}
		}
	}

	/**
	 * Over-ride in subclasses only when necessary
	 */
	protected void processCheckpointFinalInit() {
		// make sure the upgradePkg member is copied BEFORE checkpointFinal is
		// written to disk
		this.checkpointFinal.setUpgradePkg(info.getCheckpointStart().getUpgradePkg());

		// A null array leaves the version null, and processCheckpointFinalVersion then reports a
		// null array version.
		this.checkpointFinal.setTpdversion((arrayFinal == null) ? null : arrayFinal.getVersion());

		this.checkpointFinal.setMarkerArray(markerArray.toString());

	}

	protected void updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC rc) {
		// Changes the result only from SUCCESS. For example, OPERATION_ABORT followed by FAIL
		// stays OPERATION_ABORT.
		if (checkpointFinal.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
			checkpointFinal.setFinalRC(rc);
		}
	}

	private boolean isFinalRCSuccess() {
		return checkpointFinal.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS;
	}

	/**
	 * processCheckpointFinalVersion() can be disabled
	 * 
	 * @param rc
	 */
	protected void updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC rc) {
		// With the version check disabled after upgrade, version failures leave the result
		// unchanged, though their message is still stored.
		if (info.isDisableVersionCheckAfterUpgrade()) {
			return;
		}

		updateFinalRC(rc);
	}

	private void processCheckpointFinalDoupdate() {
		TPDArrayUpgradeMessage msg = null;
		String msgDetail = null;

		// An aborted operation returns right away with OPERATION_ABORT, skipping every
		// error-message choice below.
		if (info.getOperationAbortFlag()) {
			// The tracker flag tells a marker timeout apart from other aborts and adds a timeout
			// task message.
			if (markerTimeoutTrackerCountFlag) {
				TPDArrayUpgradeMessage tmpMsg = new TPDArrayUpgradeMessage(
						"Upgrade.task.spmsg.operationTimeoutAbort", "Operation timed out.", new Object[0]);
				
				info.getMessageHandler().updateTaskMessage(tmpMsg);
				logger.error(tmpMsg.getDefaultMessage());
			}
			
			msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.operationabort", "Operation Aborted.", new Object[0]);
			logger.error(msg.getDefaultMessage());
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.OPERATION_ABORT);
			return;
		}

		if (upgradeScriptErrorMsg != null && cmd.getUpgradesysLastError() != null) {
			logger.error("upgradeScriptErrorMsg and getUpgradesysLastError are both not null. LastError takes precedence.");
			logger.error("cmd.getUpgradesysLastError():" + cmd.getUpgradesysLastError());
			logger.error("upgradeScriptErrorMsg:" + upgradeScriptErrorMsg);
		}

		// Select only one error message if multiple errors occur... the upgrade-last-err bit
		// takes preference. Otherwise, the postupgrade error is selected over the adminvol error
		if ((cmd.getUpgradesysLastError() != null) || (doupdateFastErrorBitExitFlag)) {
			// When the fast error-bit exit fired, its saved text is used even if cmd also has a
			// last error.
			String lastErrorText = (doupdateFastErrorBitExitFlag) ? doupdateFastErrorBitExitMessage : cmd.getUpgradesysLastError();
			final TPDArrayUpgradeMessage errMsg = new TPDArrayUpgradeMessage("Upgrade.task.error.upgradesysError", "Last update error: %1", new Object[] { "\n" + lastErrorText });
			checkpointFinal.setUpgradesysLastErr(new TPDArrayUpgradeMessages(errMsg));
			logger.error(errMsg.getDefaultMessage());
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (upgradeScriptErrorMsg != null) {
			// Script errors come second; then the upgrade-bit failure, the node-missing message,
			// and the postupgrade and adminvol permanent errors follow in that order.
			checkpointFinal.setUpgradesysLastErr(this.upgradeScriptErrorMsg);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (doupdateCheckUpgradeBitFlag) {
			final TPDArrayUpgradeMessage errMsg = new TPDArrayUpgradeMessage("Upgrade.task.arraymsg.doupdateFail", "Internal Error: Failed to initiate array Update.", new Object[0]);
			checkpointFinal.setUpgradesysLastErr(new TPDArrayUpgradeMessages(errMsg));
			logger.error(errMsg.getDefaultMessage());			
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (nodeMissingErrorMessage != null) {
			checkpointFinal.setUpgradesysLastErr(new TPDArrayUpgradeMessages(nodeMissingErrorMessage));
			logger.error(nodeMissingErrorMessage.getDefaultMessage());
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (postupgradeSubCmd.isPermError()) {
			final TPDArrayUpgradeMessage errMsg = new TPDArrayUpgradeMessage("Upgrade.task.error.postupgradeError", "postupgrade error: %1", new Object[] { postupgradeSubCmd.getErrMessage() });
			checkpointFinal.setUpgradesysLastErr(new TPDArrayUpgradeMessages(errMsg));
			logger.error(errMsg.getDefaultMessage());
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (adminvolSubCmd.isPermError()) {
			final TPDArrayUpgradeMessage errMsg = new TPDArrayUpgradeMessage("Upgrade.task.error.postupgradeError", "postupgrade error: %1", new Object[] { adminvolSubCmd.getErrMessage() });
			checkpointFinal.setUpgradesysLastErr(new TPDArrayUpgradeMessages(errMsg));
			logger.error(errMsg.getDefaultMessage());

			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		}

		// overwrite the check results with the array errors, if any
		if (arrayErrorsChecksMonitorExt != null) {
			// Array error results replace the check message and details only when they are not
			// SUCCESS and both texts exist; the replaced texts are logged first.
			if (arrayErrorsChecksMonitorExt.getFinalRC() != TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
				logger.error("TAG_CHECKUPGRADE_GET_RESULT: arrayErrorsChecksMonitorExt: ");
				TPDArrayUpgradeCheckpoint cp = arrayErrorsChecksMonitorExt.getCheckpoint();
				if (cp != null) {
					if (cp.getCheckMessage() != null && cp.getCheckDetails() != null) {
						if (checkpointFinal.getCheckMessage() != null) {
							logger.error("TAG_CHECKUPGRADE_GET_RESULT: original message: " + checkpointFinal.getCheckMessage().getDefaultMessage());
						}
						if (checkpointFinal.getCheckDetails() != null) {
							logger.error("TAG_CHECKUPGRADE_GET_RESULT: original detail message: " + checkpointFinal.getCheckDetails().toString());
						}
						checkpointFinal.setCheckMessage(cp.getCheckMessage());
						checkpointFinal.setCheckDetails(cp.getCheckDetails());
						logger.error("TAG_CHECKUPGRADE_GET_RESULT: overwrite message: " + checkpointFinal.getCheckMessage().getDefaultMessage());
						logger.error("TAG_CHECKUPGRADE_GET_RESULT: overwrite detail message: " + checkpointFinal.getCheckDetails().toString());
					} else {
						logger.error("TAG_CHECKUPGRADE_GET_RESULT: cp.getCheckMessage() != null && cp.getCheckDetails() != null. INTERNAL ERROR ");
					}
				} else {
					logger.error("TAG_CHECKUPGRADE_GET_RESULT: arrayErrorsChecksMonitorExt.getCheckpoint() is NULL. INTERNAL ERROR ");
				}
			} else {
				logger.info("TAG_CHECKUPGRADE_GET_RESULT: arrayErrorsChecksMonitorExt.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS ");					
			}
		} else {					
			logger.warn("TAG_CHECKUPGRADE_GET_RESULT: arrayErrorsChecksMonitorExt NULL: ");
		}


		// diagnostic, not an error; always stored
		this.checkpointFinal.setUpgradeStateMsg(cmd.getSbError().toString());
		
		// A non-zero error code on the command's error buffer fails the run, while its text was
		// stored above in every case.
		if (cmd.getSbErrorRC() != 0) {
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		}
		
		// With the start command skipped, the run fails with an update-skipped message. Otherwise
		// the doupdate header is checked again, this time writing the checkpoint.
		if (info.isSkipStartCmd()) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.arraymsg.doupdateSkipped", "Internal Error: Update skipped.", new Object[0]);
			logger.error(msg.getDefaultMessage());
			this.checkpointFinal.setArrayMessage(msg);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else {
			// msg is still null here, so for a doupdate that did not fail the checkpoint's array
			// message and detail are set to null.
			processDoupdateExitStatusCore(true, msg);			
		}
	}


	public int getSleepDelaySec() {
		// Integer seconds of the sleep delay; the default 30000 ms gives 30.
		return (int) (getSleepDelay() / 1000);
	}

	private void processCheckpointFinalCounters() {
		TPDArrayUpgradeMessage msg = null;

		// Priority order: parent interrupt, node panic, failed doupdate, then completion; any
		// other exit is reported as an internal error with FAIL.
		if (parentThreadInterruptCount > 0) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.interrupted", "Operation interrupted by user.", new Object[0]);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.INTERRUPT);
		} else if (this.panicCheck.isPanicFlag()) {
			// The panic check's revert flag picks between the two messages, and both insert the
			// panicked node number.
			if (panicCheck.isRevertFlag()) {
				msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.nodePanicPrev",
						"Error: Update failed; Node %1 has automatically reverted to new version.", new Object[] { String.valueOf(panicCheck.getPanicNodeNum()) });
			} else {
				msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.nodePanicNext",
						"Error: Update failed; Node %1 has automatically reverted to old version.", new Object[] { String.valueOf(panicCheck.getPanicNodeNum()) });
			}
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (doupdateFailedCount > 0) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.failed", "Operation failed.", new Object[0]);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (upgradeCompleteCount > 0) {
		 String revertEarlyVersionMsg = "Remove StoreServ from SP, reimage SP to supported %1 version, add StoreServ to SP-%1 , run post update checks and Admit hardware.";

		    // On completion the result is left as it is; a revert message is stored only while the
		    // result is SUCCESS and the target version string contains one of the two listed
		    // versions, otherwise msg stays null.
		    if (info != null && info.getTargetVersionStr() != null) {
			          if (isFinalRCSuccess() && info.getTargetVersionStr().contains("3.2.2")) {
			        	  msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.revert.earlyRelease", revertEarlyVersionMsg, new Object[] { "4.4" });
			         } else if (isFinalRCSuccess() && info.getTargetVersionStr().contains("3.2.1")) {
			        	 msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.revert.earlyRelease", revertEarlyVersionMsg, new Object[] { "4.3" });
			         }
		   } else {
			    logger.info("info == null || info.getTargetVersionStr() == null");
		   }

		} else {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.spmsg.internalError", "Operation internal error.", new Object[0]);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		}
		// The SP message is written in every case, including null.
		this.checkpointFinal.setSpMessage(msg);
	}

	/**
	 * Compares base and build of the array version with the target version, ignoring case; a match
	 * is logged as success. A null anywhere, or a mismatch, produces a version message and a FAIL
	 * through updateFinalRC2.
	 */
	protected void processCheckpointFinalVersion() {
		TPDArrayUpgradeMessage msg = null;
		TPDVersion pkgVersion = info.getTargetVersion();
		boolean versionError = true;
		TPDVersion arrayVersion = checkpointFinal.getTpdversion();

		if (pkgVersion == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.null", "Version Error: target HPE 3PAR OS version is null", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (pkgVersion.getBase() == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.baseNull", "Version Error: target HPE 3PAR OS version (%1) base is null.", new Object[] { info.getTargetVersionStr() });
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (pkgVersion.getBuild() == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.buildNull", "Version Error: target HPE 3PAR OS version (%1) build is null.", new Object[] { info.getTargetVersionStr() });
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (arrayVersion == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.arrayNull", "Version Error: array version is null.", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (arrayVersion.getBase() == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.arrayBaseNull", "Version Error: array base version is null.", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (arrayVersion.getBuild() == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.arrayBuildNull", "Version Error: array build version is null.", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if ((arrayFinal.getVersion().getBase().compareToIgnoreCase(pkgVersion.getBase()) == 0)
				&& (arrayFinal.getVersion().getBuild().compareToIgnoreCase(pkgVersion.getBuild()) == 0)) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.success", "Array successfully upgraded to package %1.",
					new Object[] { info.getTargetVersionStr() });
			versionError = false;
		} else {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.mismatch",
					"Version Info: Array version (%1). Package version (%2).", new Object[] { arrayFinal.getVersion().toStringWithBuildAndPatch(true), info.getTargetVersionStr() });
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		}

		// Only failures are stored on the checkpoint; a success is only logged.
		if (versionError) {
			logger.error(msg.getDefaultMessage());
			this.checkpointFinal.setVersionMessage(msg);
		} else {
			logger.info(msg.getDefaultMessage());
		}
	}

	protected void processPreProcessingErrorMessage() {
		// A preprocessing error fails the run and copies its message into the checkpoint.
		if (cmd.isPreProcessingCmdErrorMessageFlag()) {
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
			this.checkpointFinal.setPreProcessingCmdErrorMessage(cmd.getPreProcessingCmdErrorMessage());
		}
	}
	
	/**
	 * Overridable so subclasses can record a different marker for a failed ping.
	 */
	protected void setPingFailMarker() {
		setMarker(TPDArrayUpgradeMarkerUtil.Marker.PING_FAIL);
	}

	/**
	 * A failed ping sets errorFlag and the PING_FAIL marker, and also counts toward the
	 * post-doupdate total when the command thread has exited. Success zeroes the consecutive
	 * count. The flag is also shown by logStateAndNodeInfo.
	 */
	private boolean pingArray() {
		if (!TPDArrayUpgradeUtils.ping(this.ipAddress)) {
			arrayPingFailCount++;
			arrayPingFailCountConsecutive++;
			setPingFailMarker();
			logger.warn("Array Ping FAIL");
			arrayPingFlag = false;
			errorFlag = true;
			if (cmd.isExitThreadFlag()) {
				arrayPingFailCountAfterDoupdateThreadExits++;
			}
		} else {
			arrayPingCount++;
			arrayPingFailCountConsecutive = 0;
			arrayPingFlag = true;
			logger.info("Array Ping ok");
		}

		return arrayPingFlag;
	}

	/**
	 * Assigns directly, without logging or warning, and keeps any marker already set this pass,
	 * such as UPGRADE_STATE_RETRY from the state fetch.
	 */
	private void setMarkerIfNotSet(TPDArrayUpgradeMarkerUtil.Marker marker) {
		if (this.marker == TPDArrayUpgradeMarkerUtil.Marker.UNDEFINED) {
			this.marker = marker;
		}
	}

	private void getAndVerifyNodeInfo() {
		boolean getNodesExceptionFlag = false;

		try {
			logger.info("-- ** before getNodesWithTimeout");
			// The node fetch is bounded by a timeout of 30 passed to getNodesTimed.
			int timeout = 30;
			nodes = connCli.getNodesTimed(timeout);
			logger.info("-- ** after getNodesWithTimeout");
		} catch (TPDException ex) {
			getNodesExceptionFlag = true;
			if (logger.isTraceEnabled()) {
				logger.warn("getNodes() exception. Catch and continue. Ignore: ExceptionStack", ex);	
			} else {
				logger.warn("getNodes() exception. Catch and continue. Ignore: " + ex.getMessage());
			}
		} catch (Exception ex) {
			getNodesExceptionFlag = true;
			logger.error("getNodes() exception. Catch and continue. Ignore: ExceptionStack", ex);
		}

		// process nodes buffer / variable
		if (nodes == null || getNodesExceptionFlag) {
			logger.warn("nodes null. Array Ping ok");
			setMarkerIfNotSet(TPDArrayUpgradeMarkerUtil.Marker.NODE_INFO_RETRY);
			errorFlag = true;
			errorCountGetNodes++;
		} else {
			// The checkpoint keeps the largest node count seen, so a pass with a node missing does
			// not lower it.
			if (checkpointFinal.getNodeCount() < nodes.size()) {
				checkpointFinal.setNodeCount(nodes.size());
			}

			logger.info("nodes ok; Array Ping ok");
			errorCountGetNodes = 0;
			
			if (info.getNodeTracking() != null) {
				// Node tracking is given the fresh list each pass so it can detect reboots.
				info.getNodeTracking().hasNodeRebooted(nodes);
			} else {
				logger.error("TAG_NODE: missing info.getNodeTracking()");
			}			
		}
	}
	
	private void getAndVerifyStateInfo() throws Exception {
		boolean computeStateExceptionFlag = false;
		
		try {
			logger.info("** before computeUpgradeState");
			state = connCli.computeUpgradeState(info);
			logger.info("** after computeUpgradeState");
		} catch (Exception ex) {
			computeStateExceptionFlag = true;
			logger.error("computeUpgradeState() exception. Catch and continue. Ignore: ExceptionStack", ex);
		}

		// process state object (this.state) buffer
		if (state == null || computeStateExceptionFlag) {
			// A missing state, or one in FAIL or UNDEFINED, marks the pass for a state retry and
			// adds to errorCountStatus; only FAIL and UNDEFINED add to stateFailCount.
			logger.warn("this.state == null; Array Ping ok");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.UPGRADE_STATE_RETRY);
			errorFlag = true;
			errorCountStatus++;
		} else if (state.getState() == TPDArrayUpgradeState.State.FAIL || state.getState() == TPDArrayUpgradeState.State.UNDEFINED) {
			logger.warn("ctx state FAIL; Array Ping ok");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.UPGRADE_STATE_RETRY);
			errorFlag = true;
			errorCountStatus++;
			stateFailCount++;
		}

		// take the upgradesys state from the state object; it is null when
		// no state object was fetched
		this.uss = getUpgradesysState();
		
		// Once reverted to Chelsea only the status view is used, and the validation, error-bit and
		// recovery-abort steps below are skipped.
		if (this instanceof TPDArrayUpgradeMonitorRevertMU && ((TPDArrayUpgradeMonitorRevertMU)this).isRevertedToChelsea()) {
			this.usss = getUpgradesysStatus();
			if (usss == null) {
				logger.error("this.usss == null");
				errorFlag = true;
			}
			return;
		}

		// A null uss, or one that fails validation (which also nulls it), errors the pass, and the
		// steps below then skip their work.
		if (this.uss == null) {
			logger.warn("this.uss == null");
			errorFlag = true;
		} else if (!this.uss.validateData()) {
			logger.warn("this.uss.validateData() FAILED");
			this.uss = null;
			errorFlag = true;
		} else {
			logger.info("ctx state: " + state.toString());
			// The flag limits the retry-buffer update to the first UPGRADING state seen by this
			// monitor.
			if (state.getState() == TPDArrayUpgradeState.State.UPGRADING && !updateRetryBufferUpgradingStateFlag) {
				// try to set result 'U'
				TPDArrayUpgradeRetryBuffer.updateResult('U', 3, ipAddress);
				updateRetryBufferUpgradingStateFlag = true;
			}
			// A valid state zeroes the consecutive status error count used by the reconnect
			// thresholds.
			errorCountStatus = 0;
		}
		
		// handle the error bit and the recovery abort
		processStateInfo();
		// Both steps read uss and do nothing when it is null.
		processAbortUpgrade();
	}

	/**
	 * Runs after both fetches and is skipped on an errored pass, so a retry marker set during a
	 * failed fetch is kept. The first matching condition picks the marker: not in progress,
	 * pre-upgrade checks, package distribution, post-upgrade, finishing, rebooting node, idle. If
	 * none match, the marker is left unchanged.
	 */
	void setMarkerBasedUponState() {
		if (errorFlag) {
			return;
		}
		
		// uss null with usss present is the reverted-to-Chelsea case.
		if (uss == null && usss != null) {			
 			logger.info("FINISH_STATE");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.FINISH_STATE);
		} else {
			// set marker based upon boolean properties (not strings)
			if (uss.getUpgdinprog() == 0) {
				logger.info("INIT");
				setMarker(TPDArrayUpgradeMarkerUtil.Marker.INIT);
			} else	if (uss.isPreUpgradeChecks()) {
				logger.info("PRE_UPGRADE_CHECK");
				setMarker(TPDArrayUpgradeMarkerUtil.Marker.PRE_UPGRADE_CHECK);
			} else	if (uss.isPkgDistribution()) {
				logger.info("PKG_DIST");
				setMarker(TPDArrayUpgradeMarkerUtil.Marker.PKG_DIST);
			} else 	if (uss.getPostupgrade() == 1) {
				setPostUpgradeStateMarker();
			} else	if (uss.getFinishing() == 1) {
				logger.info("FINISH_STATE");
				setMarker(TPDArrayUpgradeMarkerUtil.Marker.FINISH_STATE);
			} else	if (uss.getRebootnode() != null) {
				logger.info("Rebooting node " + uss.getRebootnode());
				// The rebooting node's number is mapped to its own marker.
				setMarker(TPDArrayUpgradeMarkerUtil.Marker.nodeNumToMarker(uss.getRebootnode()));
			} else	if (uss.isIdleState()) {
				logger.info("WAIT_IDLE_STATE");
				setMarker(TPDArrayUpgradeMarkerUtil.Marker.WAIT_IDLE_STATE);
			}
		}
	}
	
	/**
	 * Default true, which makes processStateInfo try a timer reset on the first error before
	 * giving up.
	 */
	protected boolean tryToFixErrorInUpgrade() {
		return true;
	}

	protected void resetTimerStatesForRunning() {
	}
	
	private int resetTimerStatesCount = 0;
	
	/**
	 * Counts every reset, including the one run makes at startup; processStateInfo reads this
	 * count.
	 */
	private void resetTimerStatesForRunningWrap() {
		resetTimerStatesCount++;
		resetTimerStatesForRunning();
	}
	
	/**
	 * Number of consecutive error-bit readings without a script error that are
	 * tolerated before the upgrade bails out
	 */
	protected int errorFoundCountMax = 1;
	private int errorFoundCount = 0;
	
	/**
	 * Handles the error-found bit. With the default limits the first reading (error found, no
	 * script error) gives count 1, and since the reset count is 1 it triggers a timer reset,
	 * making the reset count 2. The next such reading gives count 2, which is above 1, so the
	 * upgrade bails out.
	 */
	private void processStateInfo() throws TPDException {
		if (uss == null) {
			return;
		}
		
		if (uss.getErrorfound() == 0) {
			errorFoundCount = 0;
			logger.debug("errorFoundCount: " + errorFoundCount );
			return;
		}
		
		// Readings with a script error are not counted, but with the reset count already past 1
		// they still take the exit branch.
		if (uss.getScripterror() == 0) {
			errorFoundCount++;
			logger.debug("errorFoundCount: " + errorFoundCount );
		}
		
		boolean bailOutFlag = false;
		if (errorFoundCount > errorFoundCountMax) {
			bailOutFlag = true;
			logger.error("bailOutFlag true. errorFoundCount: " + errorFoundCount + "; errorFoundCountMax:" + errorFoundCountMax);
		}
		
		if (tryToFixErrorInUpgrade() || bailOutFlag) {			
			if (resetTimerStatesCount <= 1 && !bailOutFlag) {							
				logger.info("Calling resetTimerStatesForRunningWrap.");
				resetTimerStatesForRunningWrap();
			} else {
				logger.error("ERROR: Will exit upgrade. resetTimerStatesCount: " + resetTimerStatesCount + " bailOutFlag:" + bailOutFlag);
				logger.error(uss.getStates());						// raw data
				logger.error(uss.getLastError());					// raw data
				// Copying the last error to cmd makes isErrorExitFlag true, so the loop exits
				// after this pass and the text becomes the checkpoint's last error.
				cmd.setUpgradesysLastError(uss.getLastError());		// processed data - writes to checkpoint
			}
		}
	}

	/**
	 * Skipped when the pass has already errored or the ping fails. A reconnect follows when both
	 * error counts reach 2, or when either reaches 6.
	 */
	protected void getAndVerifyStateAndNodeInfo() throws Exception {
		if (!errorFlag && this.pingArray()) {

			getAndVerifyStateInfo();
			getAndVerifyNodeInfo();

			setMarkerBasedUponState();

			logger.info("errorCountGetNodes: " + errorCountGetNodes + " errorCountStatus: " + errorCountStatus);

			if ((errorCountGetNodes > 1 && errorCountStatus > 1) || errorCountGetNodes > 5 || errorCountStatus > 5) {
				logger.info("** Reconnecting to array: ; errorCountGetNodes = " + errorCountGetNodes + "; errorCountStatus" + errorCountStatus);
				reconnectToArray();
			}
		}
	}

	/**
	 * Recovery-abort threshold in minutes: 30 gives 1800 s; updatePatchRecovAbortTimeout raises it
	 * to 1080 (64800 s).
	 */
	protected int recovAbortTimeoutMinutesMax = 30;
	private int recovAbortCount = 0;
	private int recovAbortElapsedSec = 0;
	
	private TPDArrayUpgradeMonitorSingleCmd blockStorageObjAbort = null;
	private int cmdFinishCountRecovAbort = 0;
	private int upgradesysRecoveryAbortCount = 0;
	
	/**
	 * Starts a recovery abort when an upgrade is in progress outside the post-upgrade, pre-upgrade
	 * and post-unpack phases and every node reports old version and old type. This state must last
	 * more than the threshold in summed pass time; with 30 s passes, 61 passes give 1830 s, above
	 * 1800. Any interruption zeroes the timer.
	 */
	private void processAbortUpgrade() throws TPDException {
		if (recovAbortCount > 0) {
			logger.info("ABORT: recovAbortCount: " + recovAbortCount);
		}
		
		if (uss == null) {
			if (recovAbortCount > 0) {
				logger.error("ABORT: uss == null");
			}
			return;
		}

		if (uss.getUpgdinprog() != 1) {
			if (recovAbortCount > 0) {
				logger.error("ABORT: uss.getUpgdinprog() != 1");
			}
			recovAbortCount = 0;
			recovAbortElapsedSec = 0;
			return;
		}
		
		if (uss.getPostupgrade() == 1) {
			if (recovAbortCount > 0) {
				logger.info("ABORT: postupgrade bit is 1.");
			}
			recovAbortCount = 0;
			recovAbortElapsedSec = 0;
			return;
		}

		if (uss.getPreupgrade() == 1 || uss.getPostunpack() == 1) {
			if (recovAbortCount > 0) {
				logger.info("ABORT: uss.getPreupgrade() == 1 || uss.getPostunpack() == 1");
			}
			recovAbortCount = 0;
			recovAbortElapsedSec = 0;
			return;
		}

		// Count only while every node reports the old version and the old type;
		// any other node resets the count.
		List<TPDBaseObject> objectList = uss.getNodeStateList();
		// An empty list returns without touching the counters, so the timer neither grows nor
		// resets on that pass.
		if (objectList.size() == 0) {
			logger.error("ABORT: uss.getNodeStateList() == null. Not possible. Interface error.");
			return;
		}

		boolean resetCountFlag = false;
		for (TPDBaseObject object : objectList) {
			TPDCmdUpgradesysStateNode stateNode = (TPDCmdUpgradesysStateNode) object;
			
			// Null entries are skipped and do not reset the count.
			if (stateNode == null) {
				logger.error("stateNode == null. Not possible. Interface error.");
				continue;
			}
	
			if ((stateNode.getVersionTypeNode() == TPDCmdUpgradesysStateNode.VersionTypeNode.OLD) && 
					(stateNode.getOldNewType() == TPDCmdUpgradesysStateNode.OldNewType.OLD)) {
				logger.trace("ABORT: detected: ver-old, type-old");
			} else {
				logger.trace("ABORT: detected: !ver-old, type-old");
				resetCountFlag = true;
			}
		}
			
		if (resetCountFlag) {
			if (recovAbortCount > 0) {
				logger.info("ABORT: resetting recovAbortCount to zero. Current recovAbortCount: " + recovAbortCount + " recovAbortElapsedSec: " + recovAbortElapsedSec);
			}
			
			recovAbortCount = 0;
			recovAbortElapsedSec = 0;			
		} else {
			// Each qualifying pass adds its own elapsed seconds, including the sleep before it.
			recovAbortCount++;
			recovAbortElapsedSec += getIterationElapsedTimeSec();
			logger.info("ABORT: detected recovAbortCount partial condition. Current recovAbortCount: " + recovAbortCount + " recovAbortElapsedSec: " + recovAbortElapsedSec);
		}
			
		if (recovAbortElapsedSec > (recovAbortTimeoutMinutesMax*60)) {	
			logger.info("ABORT: Final - triggered recovAbortCount: " + recovAbortCount + "; recovAbortTimeoutMinutesMax: " + recovAbortTimeoutMinutesMax + " recovAbortElapsedSec: " + recovAbortElapsedSec);

			// Only one abort command is tracked at a time. Later qualifying passes count its
			// progress, and once it finishes the field is cleared, so a following qualifying pass
			// can start another.
			if (blockStorageObjAbort == null) {
				String cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesysabort 0 0 {} 1");
				
				TPDArrayUpgradeMonitorSingleCmd.CmdType cmdType = TPDArrayUpgradeMonitorSingleCmd.CmdType.UPGRADESYSABORT;			
				blockStorageObjAbort = new TPDArrayUpgradeMonitorSingleCmd(this, cmdStr);
				blockStorageObjAbort.setCmdType(cmdType);
				blockStorageObjAbort.invokeAndTrackTclCmd();
				this.cmdFinishCountRecovAbort = 0;
				setMarker(TPDArrayUpgradeMarkerUtil.Marker.ABORT_CMD);
				// This counter makes the final result report an abort outcome rather than SUCCESS.
				upgradesysRecoveryAbortCount++;
				logger.info("ABORT: invoked upgradesysabort for recovery.");
			} else {
				logger.info("ABORT: upgradesysabort for recovery already running");
				setMarker(TPDArrayUpgradeMarkerUtil.Marker.ABORT_CMD);
				if (blockStorageObjAbort.isFinishFlag() == false) {
					this.cmdFinishCountRecovAbort++;
					logger.info("ABORT: ** blockStorageObjAbort is still in progress.. cmdFinishCount: " + cmdFinishCountRecovAbort);
				} else {
					blockStorageObjAbort = null;
					logger.trace("ABORT: blockStorageObjAbort = null. command completed.");
				}
			}
		} 
	}
	
	/**
	 * Default false; in the recovery-abort case, true reports ADVANCED_UPGRADE_ABORT_OK instead of
	 * RECOVERY_UPGRADE_ABORT_OK.
	 */
	protected boolean isRevertNodeFlag2() {
		return false;
	}
	private TPDArrayUpgradeScriptChecks scriptChecks = new TPDArrayUpgradeScriptChecks();
	
	/**
	 * Skipped on an errored pass or without uss. Results are copied only once the checks report
	 * both started and finished; the checks are then reset so a later run starts fresh.
	 */
	private void processScriptErrors() throws TPDException {
		if (errorFlag) {
			return;
		}

		if (uss == null) {
			return;
		}
		
		scriptChecks.processScriptErrors(uss, getInfo(), getConnCli());
			
		if (scriptChecks.isStartFlag() && scriptChecks.isFinishFlag()) {
			upgradeScriptErrorCount = scriptChecks.getUpgradeScriptErrorCount();
			upgradeScriptErrorMsg = scriptChecks.getUpgradeScriptErrorMsg();
			scriptChecks.resetScriptVariables();
			logger.info("ScriptError Completed");
			logger.info("ScriptError: upgradeScriptErrorCount: " + upgradeScriptErrorCount);
			logger.info("ScriptError: upgradeScriptErrorMsg: " + upgradeScriptErrorMsg);
		} else if (scriptChecks.isStartFlag()) {
			logger.info("ScriptError in Progress");
		}
	}

	/**
	 * This method can be over-written in subclasses.
	 */
	protected void setPostUpgradeStateMarker() {
		setMarker(TPDArrayUpgradeMarkerUtil.Marker.POST_UPGRADE_STATE);
		logger.info("POST_UPGRADE_STATE");
	}
	
	/**
	 * Tracker state: passes and summed seconds with an unchanged marker, and whether a timeout
	 * triggered the abort.
	 */
	private int markerTimeoutTrackerCount = 0;
	private int markerTimeoutTrackerElapsedSec = 0;
	private boolean markerTimeoutTrackerCountFlag = false;
	
	/**
	 * The marker is constantly checked and when it hasn't changed for 
	 * TPDArrayUpgradeMarkerUtil.getTimeoutSeconds() then the abort flag is set
	 */
	private void setMarkerTimeoutTracker() {
		TPDArrayUpgradeMarkerUtil.Marker currentMarker = null; 
		TPDArrayUpgradeMarkerUtil.Marker prevMarker = null;
		// With initMarker run first there are at least two entries here; the 0 and 1 cases only
		// reset the tracker.
		int count = markerArrayEnums.size();

		if (count==0) {
			logger.error("TAG_MARKER_TIMEOUT: Internal Error. markerArrayEnums.size()==0. getSleepDelaySec(): " + getSleepDelaySec() );
			markerTimeoutTrackerCount = 0;
			markerTimeoutTrackerElapsedSec = 0;
			return;
		}  
		
		if (count == 1) {
			logger.info("TAG_MARKER_TIMEOUT: markerArrayEnums.size()==1. getSleepDelaySec(): " + getSleepDelaySec() );
			markerTimeoutTrackerCount = 1;
			markerTimeoutTrackerElapsedSec = getIterationElapsedTimeSec();
			return;
		}

		if (count > 1) {
			currentMarker = markerArrayEnums.get(count-1);
			prevMarker = markerArrayEnums.get(count-2);	
			
			// A change of marker restarts the timer at this pass's elapsed time. For example,
			// after PKG_DIST then POST_UPGRADE_STATE with a 30 s pass, the elapsed time becomes
			// 30.
			if (currentMarker != prevMarker) {
				markerTimeoutTrackerCount = 1;
				markerTimeoutTrackerElapsedSec = getIterationElapsedTimeSec();				
				logger.info("TAG_MARKER_TIMEOUT: marker reset. currentMarker: " + currentMarker + " prevMarker: " + prevMarker);				
				return;
			}
			
			markerTimeoutTrackerCount++; // this isn't used in the calculation, it is only for debugging
			// Unchanged markers add each pass's seconds, so the total covers the whole time the
			// marker has stayed the same.
			markerTimeoutTrackerElapsedSec += getIterationElapsedTimeSec();
		}
		
		// The limit depends on the marker, on info and on this monitor.
		int maxSecForMarker = TPDArrayUpgradeMarkerUtil.getTimeoutSeconds(currentMarker, info, this);
		logger.info("TAG_MARKER_TIMEOUT: currentMarker: " + currentMarker + " markerTimeoutTrackerCount: " + markerTimeoutTrackerCount + " markerTimeoutTrackerElapsedSec: " + markerTimeoutTrackerElapsedSec + " maxSecForMarker: " + maxSecForMarker);			

		if (markerTimeoutTrackerElapsedSec > maxSecForMarker) {			
			logger.error("TAG_MARKER_TIMEOUT: secElapsed > maxSecForMarker. Operation abort initiated for lastMarker: " + currentMarker);
			// The abort flag is acted on at the top of the next pass by processAbortOperation; the
			// tracker flag adds the timeout message to the final checkpoint.
			info.setOperationAbortFlagToTrue();
			markerTimeoutTrackerCountFlag = true;
		}
	}
	
	public void updatePatchRecovAbortTimeout() {
		// Applies only when FS is enabled, raising the recovery-abort threshold from minutes to
		// 1080, which is 18 hours.
		if (info.getFsEnabledFlag()) {
			this.recovAbortTimeoutMinutesMax = 1080;
			
			logger.info("TAG_TIMEOUT: updatePatchRecovAbortTimeout: FS enabled. MODIFY: recovAbortTimeoutMinutesMax: " + recovAbortTimeoutMinutesMax);
		}
	}
}
