/*
 * Tallies the results of a batch of upgrade checks and turns them into one summary message, a
 * final return code and wait times stored on the checkpoint. All the work runs once, from the
 * constructor through processInfo; afterwards the getters only expose what it left behind: the
 * counts, the grouped failure messages and the summary. Each result is counted by its return code,
 * and each failing test is appended to a per-category message list by updateResult. A priority
 * chain then picks the summary, and reportDetails can push the details to the message handler,
 * comparing them with the details the checkpoint already holds.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessages;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;

import java.util.List;

public class TPDArrayUpgradeChecksMonitorExt {
	
	/** Module logger */
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeChecksMonitorExt.class);
	/**
	 * Starts at SUCCESS and is downgraded only through updateFinalRC, so the first non-success
	 * code recorded is the one that is kept.
	 */
	private TPDArrayUpgradeCheckpoint.FinalRC finalRC = TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS;
	private boolean showDetails;
	private TPDArrayUpgradeMessageHandler msgHandler;
	private TPDArrayUpgradeCheckpoint checkpoint;
	
	public TPDArrayUpgradeCheckpoint.FinalRC getFinalRC() {
		return finalRC;
	}
	
	/**
	 * Takes rc only while the result is still SUCCESS, so a FAIL set earlier is never replaced by
	 * a later CONTINUE.
	 */
	private void updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC rc) {
		if (finalRC == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
			finalRC = rc;
		}
	}
	
	/**
	 * Overwrites unconditionally, so it bypasses the first-downgrade-wins rule of updateFinalRC.
	 */
	public void setFinalRC(TPDArrayUpgradeCheckpoint.FinalRC finalRC) {
		this.finalRC = finalRC;
	}
	
	private TPDArrayUpgradeMessage msg = null;
	private TPDArrayUpgradeMessages failPerm  = null;
	private TPDArrayUpgradeMessages failTemp  = null;
	private TPDArrayUpgradeMessages failNotRun  = null;
	private TPDArrayUpgradeMessages failWarn  = null;
	/**
	 * The sentinels make the first temporary failure replace both values. With no temporary
	 * failure they stay MAX_VALUE and MIN_VALUE and are stored on the checkpoint as they are.
	 */
	private int retryWaitSec = Integer.MAX_VALUE;
	private int totalWaitSec = Integer.MIN_VALUE;
	/**
	 * Every result lands in exactly one switch branch, so after the loop the category counts add
	 * up to totalCount.
	 */
	private int passCount = 0;
	private int failPermCount = 0;
	private int failTempCount = 0;
	private int failNotRunYetCount = 0;
	private int failNaCount = 0;
	private int failWarnCount = 0;
	private int initCount = 0;
	private int defaultCount = 0;
	private int totalCount = 0;
	/**
	 * Taken from the first result only; later results never change it.
	 */
	private TPDArrayUpgradeTimeFrame timeFrame = null;
	
	public TPDArrayUpgradeTimeFrame getTimeFrame() {
		return timeFrame;
	}
	
	public TPDArrayUpgradeMessage getMsg() {
		return msg;
	}
	
	public TPDArrayUpgradeMessages getFailPerm() {
		return failPerm;
	}
	
	public TPDArrayUpgradeMessages getFailTemp() {
		return failTemp;
	}
	
	public TPDArrayUpgradeMessages getFailNotRun() {
		return failNotRun;
	}
	
	public TPDArrayUpgradeMessages getFailWarn() {
		return failWarn;
	}
	
	public int getRetryWaitSec() {
		return retryWaitSec;
	}
	
	public int getTotalWaitSec() {
		return totalWaitSec;
	}
	
	public int getPassCount() {
		return passCount;
	}
	
	public int getFailPermCount() {
		return failPermCount;
	}
	
	public int getFailTempCount() {
		return failTempCount;
	}
	
	public int getFailNotRunYetCount() {
		return failNotRunYetCount;
	}
	
	public int getFailNaCount() {
		return failNaCount;
	}
	
	public int getFailWarnCount() {
		return failWarnCount;
	}
	
	public int getInitCount() {
		return initCount;
	}
	
	public int getDefaultCount() {
		return defaultCount;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	/**
	 * The arguments are stored in fields before anything else because reportDetails reads
	 * showDetails, msgHandler and checkpoint from there.
	 */
	private void processInfo(TPDArrayUpgradeCheckpoint checkpoint, TPDArrayUpgradeCmdHdr hdr, TPDArrayUpgradeMessageHandler msgHandler , boolean showDetails) {
		logger.info("Entering TPDArrayUpgradeChecksMonitorExt; showDetails = " + showDetails);
		
		this.showDetails = showDetails;
		this.msgHandler = msgHandler;
		this.checkpoint = checkpoint;
		
		try {
			// A missing header or list marks the run FAIL with a checks-missing message and
			// returns early, without storing wait times on the checkpoint.
			if ((hdr == null) || (hdr.getDataList() == null)) {
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.check.checksMissing",
						"Check Error: Checks missing. Internal Error",
						new Object[0]);
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
				checkpoint.setCheckMessage(msg);
				return;
			}
			
			List<TPDBaseObject> objs = hdr.getDataList();
			
			// An empty list is handled like a missing one, but it also logs the message as an
			// error.
			if (objs.size() <= 0) {
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.check.checksMissing",
						"Check Error: Checks missing. Internal Error",
						new Object[0]);
				logger.error(msg.getDefaultMessage());
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
				checkpoint.setCheckMessage(msg);
				return;
			}
			
			for (TPDBaseObject obj : objs) {
				// An element of any other type throws ClassCastException here, and the catch below
				// turns it into an internal-error FAIL, keeping the counts made so far.
				TPDCmdUpgradeCheckResults checkLog = (TPDCmdUpgradeCheckResults) obj;
				
				// Only the first result's time frame is kept.
				if (timeFrame == null) {
					timeFrame = checkLog.getTimeFrame();
				}
				
				// Wait times are only tracked for temporary failures
				if (checkLog.getTestReturn() == TPDCmdUpgradeCheckResults.RC_FAILTEMP) {
					// Keeps the longest total wait and the shortest retry wait. For example,
					// temporary failures with (total 300, retry 30) and (total 600, retry 10) give
					// totalWaitSec 600 and retryWaitSec 10.
					if (checkLog.getTotalWaitSecs() > totalWaitSec) {
						totalWaitSec = checkLog.getTotalWaitSecs();
						logger.info("totalWaitSec = " + totalWaitSec);
					}
					
					if (checkLog.getRetryWaitSecs() < retryWaitSec) {
						retryWaitSec = checkLog.getRetryWaitSecs();
						logger.info("retryWaitSec = " + retryWaitSec);
					}
				}
				
				totalCount++;
				
				switch (checkLog.getTestReturn()) {
				case TPDCmdUpgradeCheckResults.RC_PASS:
					logger.info("TEST_RC: RC_PASS: Test Name: " + checkLog.getTestName()
								+ " Test Return: " + checkLog.getTestReturn());
					passCount++;
					
					break;
					
				case TPDCmdUpgradeCheckResults.RC_FAILPERM:
					logger.error("TEST_RC: RC_FAILPERM: Test Name: " + checkLog.getTestName()
								+ " Test Return: " + checkLog.getTestReturn());
					failPermCount++;
					failPerm = updateResult(failPerm, checkLog.getTestName(), checkLog.getTestText());
					
					break;
					
				case TPDCmdUpgradeCheckResults.RC_FAILTEMP:
					logger.warn("TEST_RC: RC_FAILTEMP: Test Name: " + checkLog.getTestName()
							+ " Test Return: " + checkLog.getTestReturn());
					failTempCount++;
					failTemp = updateResult(failTemp, checkLog.getTestName(), checkLog.getTestText());
					
					break;
				
				case TPDCmdUpgradeCheckResults.RC_FAILWARN:
					logger.warn("TEST_RC: RC_FAILWARN: Test Name: " + checkLog.getTestName()
							+ " Test Return: " + checkLog.getTestReturn());
					failWarnCount++;
					failWarn = updateResult(failWarn, checkLog.getTestName(), checkLog.getTestText());
					
					break;
					
				case TPDCmdUpgradeCheckResults.RC_FAILNOTRUN:
					logger.info("TEST_RC: RC_FAILTEMP: Test Name: " + checkLog.getTestName()
							+ " Test Return: " + checkLog.getTestReturn());
					failNotRunYetCount++;
					failNotRun = updateResult(failNotRun, checkLog.getTestName(), checkLog.getTestText());
					
					break;
					
					
				// Not-applicable results are neither logged nor listed, and they count toward the
				// all-passed case below.
				case TPDCmdUpgradeCheckResults.RC_FAILNA:
					failNaCount++;
					
					break;
					
				// RC_INIT and unknown codes both force the internal-error summary below.
				case TPDCmdUpgradeCheckResults.RC_INIT:
					initCount++;
					logger.error("TPDCmdUpgradeCheckResults.RC_INIT: Internal Error - 1");
					
					break;
					
				default:
					logger.error("TPDCmdUpgradeCheckResults.RC_INIT: Internal Error - 2");
					defaultCount++;
				}
			}
			
			String s = String.format("totalCount(%d) passCount(%d) failPermCount(%d) failTempCount(%d) failNotRunYetCount(%d) failNaCount(%d) failWarnCount(%d) initCount(%d) defaultCount(%d)",
					totalCount, passCount, failPermCount, failTempCount, failNotRunYetCount, failNaCount, failWarnCount, initCount, defaultCount);
			logger.info(s);
			
			s = String.format("totalWaitSec(%d) retryWaitSec(%d)", totalWaitSec, retryWaitSec);
			logger.info(s);
			
			// The first branch that matches wins: internal error, then permanent, then temporary,
			// then warning, then all passed, then not run. For example, 3 passes, 1 warning and 1
			// temporary failure give the temporary-failure message and CONTINUE.
			if ((defaultCount > 0) || (initCount > 0)) {
				msg = new TPDArrayUpgradeMessage("Upgrade.task.check.internalError",
								"Check Error: Internal Error.",
								new Object[0]);
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
			} else if (failPermCount > 0) {
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.check.checksFailed",
						"Check Error: %1 checks failed.",
						new Object[]{String.valueOf(failPermCount)});
				reportDetails(msg, failPerm);
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
			} else if (failTempCount > 0) {
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.check.checksTempFailed",
						"Check Warning: %1 checks failed with temporary failure status.",
						new Object[]{String.valueOf(failTempCount)});
				reportDetails(msg, failTemp);
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.CONTINUE);
			} else if (failWarnCount > 0) {
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.check.checksWarn",
						"Check Warning: %1 checks returned warnings.",
						new Object[]{String.valueOf(failWarnCount)});
				reportDetails(msg, failWarn);
			} else if ((passCount + failNaCount) == totalCount) {
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.check.checksPassed",
						"All checks passed.",
						new Object[0]);
			} else if (failNotRunYetCount > 0)  {
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.check.checksNotRun", 
						"Check Warning: %1 checks not run yet.",
						new Object[]{String.valueOf(failNotRunYetCount)});
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.CONTINUE);
			}
			
			// Wait times are written only on this normal path, not on the early returns or in the
			// catch.
			checkpoint.setCheckMessage(msg);
			checkpoint.setTotalWaitSec(totalWaitSec);
			checkpoint.setRetryWaitSec(retryWaitSec);
			
		} catch (Exception ex) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.check.internalError",
					"Check Error: Internal Error.",
					new Object[0]);
			logger.error("Exception in processCheckpointFinalChecks: ExceptionStack", ex);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
			checkpoint.setCheckMessage(msg);
		}
	}
	
	/**
	 * The constructor does all the processing, so the object is ready to read as soon as it is
	 * built.
	 */
	public TPDArrayUpgradeChecksMonitorExt(TPDArrayUpgradeCheckpoint checkpoint, TPDArrayUpgradeCmdHdr hdr, TPDArrayUpgradeMessageHandler msgHandler, boolean showDetails) {
		processInfo(checkpoint, hdr, msgHandler, showDetails);
	}
	
	/**
	 * Does nothing unless showDetails is set. If details equal the ones already on the checkpoint,
	 * it posts a single "same results" note instead of repeating them, then stores details so the
	 * next retry compares against this run.
	 */
	private void reportDetails(TPDArrayUpgradeMessage message, TPDArrayUpgradeMessages details) {
		if (showDetails) {
			if (details.equals(checkpoint.getCheckDetails())) {
				msgHandler.updateTaskMessage("Upgrade.task.check.sameResults", "Retry of checks generated same results.");
			} else {
				msgHandler.updateTaskMessage(message);
				msgHandler.updateTaskMessage(details);
			}
			
			checkpoint.setCheckDetails(details);
		}		
	}
	
	/**
	 * Builds one "Results from name: text" message, with the test text on a new line. The buffer
	 * is created on the first failure, so the list of a category with no entries stays null.
	 */
	private TPDArrayUpgradeMessages updateResult(TPDArrayUpgradeMessages buffer, String testName, String testText) {
		TPDArrayUpgradeMessage message = new TPDArrayUpgradeMessage("Upgrade.task.check.results",
				"Results from %1: %2",
				new Object[]{testName, "\n" + testText});
		
		if (buffer == null) {
			buffer = new TPDArrayUpgradeMessages(message);
		} else {
			buffer.add(message);
		}
		
		return buffer;
	}
	
	public TPDArrayUpgradeCheckpoint getCheckpoint() {
		return checkpoint;
	}

}
