/*
 * Runs one upgrade CLI command on behalf of a monitor and tracks it over repeated polls. Each call
 * to invokeAndTrackTclCmd advances it. The first call launches the command thread through the
 * monitor's CLI connection, and calls while the thread runs invoke the setMarker hook. Calls after
 * the thread exits set finishFlag and count failures found in the command header. forceCloseSocket
 * can interrupt a running command, and CmdType lets callers tag which step the command is.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;

public class TPDArrayUpgradeMonitorSingleCmd {
	
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeMonitorSingleCmd.class);
	protected TPDArrayUpgradeMonitor upgrade = null;

	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * Reset on every poll, so it is meaningful only once isFinishFlag is true; 0 means success.
	 */
	private int errorCount = 0;
	public boolean isFinishFlag() {
		return (finishFlag);
	}

	private String cmdStr = null;
	private TPDArrayUpgradeThreadCmd cmdStrThread = null;
	private boolean finishFlag = false;

	public TPDArrayUpgradeMonitorSingleCmd(TPDArrayUpgradeMonitor upgrade, String cmdStr) {
		this.upgrade = upgrade;
		this.cmdStr = cmdStr;
	}

	/**
	 * Hook called on each poll while the command runs; it is empty here, and a subclass can
	 * override it.
	 */
	protected void setMarker() {
	}

	public synchronized void invokeAndTrackTclCmd() throws TPDException {
		errorCount = 0;

		// A null thread means the command has not been launched yet, so it is launched at most
		// once per instance.
		if (cmdStrThread == null) {

			TPDArrayUpgradeInfo tmpInfo = TPDArrayUpgradeInfo
					.customClone(upgrade.getInfo());
			// The command is set on the customClone result rather than on the monitor's own info.
			tmpInfo.setTclCmd(cmdStr);

			// The launch reuses the timestamp of the monitor's command.
			cmdStrThread = upgrade.getConnCli().launchUpgradeCommand(tmpInfo,
					upgrade.getCmd().getTimestamp());
			
			logger.info("invoked: cmdStr: " + cmdStr);

		} else if (cmdStrThread.isExitThreadFlag() == false) {
			logger.info("running: cmdStr: " + cmdStr);
			setMarker();

		} else { 
			// Once the thread has exited, every later call repeats this evaluation.
			finishFlag = true;
			logger.info("completed: cmdStr: " + cmdStr);
			
			TPDArrayUpgradeCmdHdr myHdr = cmdStrThread.getMyHdr();
			// Failures are checked in order (missing header, non-OK status, missing response, then
			// a response state that is not OK), and each adds exactly one error.
			if (myHdr == null){
				logger.error("FAILED myHdr == null; " + " cmdStr: " + cmdStr);
				errorCount++;
			} else if (myHdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK){
				logger.error("FAILED myHdr.getStatus() = " + myHdr.getStatus() +  "; " + "cmdStr: " + cmdStr);
				logger.error("Raw Data: " + myHdr.getRawData());
				errorCount++;
			} else if (myHdr.getResp() == null) {
				// Response missing although status is OK
				logger.error("** CAUTION *** TPDArrayUpgradeCmdHdr.Status.RESPONSE_NULL. OVERRIDING NULL RESPONSE..");
				errorCount++;
			} else if (myHdr.getResp().isStateOK() == false) {
				logger.error("resp.getState() = " + myHdr.getResp().getState() );					
				errorCount++;
			} else {
				logger.info("SUCCESS: cmdStr: " + cmdStr);
			}
		} 
	}

	public void forceCloseSocket() {
		try {
			// Only a thread still running has its socket closed; any exception is logged and
			// swallowed so the caller carries on.
			if ((cmdStrThread != null) && (cmdStrThread.isExitThreadFlag() == false)) {
				logger.info("TAG_SOCK BEGIN: forcibly closing socket: " + cmdStrThread.getCliSocketForAbort());
				cmdStrThread.getCliSocketForAbort().closeSocket();
				logger.info("TAG_SOCK END forcibly closing socket");
			}
		} catch (Exception ex) {
			logger.error("Exception: ", ex);
		}
	}

	/*
	 * Checks whether the raw command response data contains the given value
	 */
	public boolean hackValidateCommandResponseFromRawData(String val) {
		// Call only after the command was launched, since the thread is used directly; the result
		// is a substring match and is false when there is no header or raw data.
		TPDArrayUpgradeCmdHdr myHdr = cmdStrThread.getMyHdr();
		if ((myHdr != null) && (myHdr.getRawData() != null) && (myHdr.getRawData().contains(val))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tag for callers, defaulting to NA; this class never consults it.
	 */
	private CmdType cmdType = CmdType.NA;

	public CmdType getCmdType() {
		return cmdType;
	}

	public void setCmdType(CmdType cmdType) {
		this.cmdType = cmdType;
	}

	enum CmdType {
		UPGRADESYSCONTINUE, UPGRADESYSFINISH, UPGRADESYSABORT, DOREVERTNODE, NA
	}

}
