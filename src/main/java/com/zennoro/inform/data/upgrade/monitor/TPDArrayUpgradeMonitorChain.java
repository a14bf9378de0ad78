/*
 * Drives an array upgrade through up to four components, in a fixed order: pre checks, the upgrade
 * itself, post checks and admithw. The retry buffer's component letters choose which of them run.
 * runCheckLoop prepares the super block and retry buffer files, then runWraps checks array state,
 * node tracking, the retry buffer and file-service status before it dispatches components. For
 * each component the code appends a chain element, marks its retry-buffer column 'I', starts a
 * wrap and polls it through runOperationWrap until a CHECKPOINT_STOP file appears. It then records
 * the result and persists the chain. builder and errCount collect a PASS/FAIL summary, and
 * processCheckpointFinalChecks turns any counted error into a FAIL final RC.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.google.common.base.Preconditions;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdrExt;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeState;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeStatusHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChain;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChainElement;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChainSuperBlock;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeStep;
import com.zennoro.inform.data.upgrade.tracker.TPDArrayUpgradeCheckStateHdr;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap2;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapAdmithw;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPostCheck;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPreCheck;

import java.util.List;

public class TPDArrayUpgradeMonitorChain extends TPDArrayUpgradeChecksMonitor {

	/**
	 * Collects one "header PASS" or "header FAIL" line per component run, each ended by eol; the
	 * whole text is logged at once in processCheckpointFinalChecks.
	 */
	private StringBuilder builder = new StringBuilder();
	/**
	 * Counts failures from setup steps and components; any value above zero makes
	 * processCheckpointFinalChecks set FinalRC.FAIL.
	 */
	private int errCount = 0;
	private String eol = System.getProperty("line.separator");

	/**
	 * Sets the abort flag on the shared upgrade info object, so info must already be set when this
	 * is called.
	 */
	public void setOperationAbortFlagToTrue() {
		this.info.setOperationAbortFlagToTrue();
	}

	public TPDArrayUpgradeMonitorChain() {
		super("monitor");
		this.logger = Logger.getLogger(TPDArrayUpgradeMonitorChain.class);
	}

	/**
	 * This monitor has no command header log of its own, so both log getters return null.
	 */
	@Override
	public TPDArrayUpgradeCmdHdr getLog() throws TPDException {
		return null;
	}

	@Override
	public TPDArrayUpgradeCmdHdr getLog2() throws TPDException {
		return null;
	}

	/**
	 * The super block and retry buffer files are created before runWraps reads the retry buffer
	 * from disk. A new retry-buffer cycle starts only when the user state is not UNDEFINED.
	 */
	@Override
	protected void runCheckLoop() throws Exception {
		TPDArrayUpgradeChainSuperBlock.createFile(ipaddress);
		TPDArrayUpgradeRetryBuffer.createFile(ipaddress);
		if (!TPDArrayUpgradeRetryBuffer.UNDEFINED.equals(this.info.getStateUser())) {
			TPDArrayUpgradeRetryBuffer.newCycle(this.info.getStateUser(), ipaddress);
		}
		TPDArrayUpgradeChain chain = new TPDArrayUpgradeChain(
				this.info.getTimestamp());
		try {
			logger.info("*** START Wrap CHAIN ***");
			runWraps(chain);
			logger.info("END Wrap Chain ");
		} finally {
			// The finally block sets the exit flag and writes the chain even when runWraps throws,
			// so the persisted chain records that the monitor ended.
			chain.setExitFlag(true);
			chain.write2disk(this.ipaddress);
		}
	}

	private boolean cancelFlag = false;

	/**
	 * When true, each printMsg helper echoes its message to standard output as well as to the
	 * logger.
	 */
	private boolean printToStdout = false;

	public boolean isPrintToStdout() {
		return printToStdout;
	}

	public void setPrintToStdout(boolean printToStdout) {
		this.printToStdout = printToStdout;
	}

	/**
	 * printMsgWarn and printMsgInfo below behave the same way and differ only in the log level
	 * they use.
	 */
	private void printMsgError(String msg) {
		logger.error(msg);
		if (this.printToStdout) {
			System.out.println(msg);
		}
	}

	private void printMsgWarn(String msg) {
		logger.warn(msg);
		if (this.printToStdout) {
			System.out.println(msg);
		}
	}

	private void printMsgInfo(String msg) {
		logger.info(msg);
		if (this.printToStdout) {
			System.out.println(msg);
		}
	}

	/**
	 * Holds the header from the most recent wrap.start call; runAdmithw clears it to null before
	 * each attempt so runAdmithwRetry reads only that attempt's start status.
	 */
	TPDArrayUpgradeCmdHdr wrapStartHeader = null;

	/**
	 * If the wrap does not start, this returns a dummy checkpoint flagged as errored and missing.
	 * Otherwise it polls the status every SleepSec seconds while the operation runs. Once the
	 * operation stops, it reads the newest CHECKPOINT_STOP file that matches info's timestamp.
	 */
	private TPDArrayUpgradeCheckpoint runOperationWrap(
			TPDArrayUpgradeInfo info, String ipaddress,
			TPDArrayUpgradeWrap wrap, int SleepSec, String msgHdr,
			boolean printToStdout) throws Exception {

		// The header is stored before the started test, so a caller can inspect the status of a
		// start that failed.
		TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) wrap.start(info);
		this.wrapStartHeader = hdr;
		if (!hdr.isStarted()) {
			return createDummyCheckPoint();
		}

		// Each caller passes a cloned info with a fresh timestamp, so this value selects only the
		// CHECKPOINT_STOP files of this run.
		Long ts = info.getTimestamp();
		printMsgInfo(msgHdr);

		TPDArrayUpgradeStatusHdr shdr;
		int checkpointStopMissingCount = 0;
		int checkpointStopMissingCountMax = 10; // Give up after this many
												// polls without a
												// CHECKPOINT_STOP

		TPDArrayUpgradeCheckpoint cp = null;

		while (true) {
			shdr = (TPDArrayUpgradeStatusHdr) wrap.getOperationStatus();
			if (shdr.isRunning()) {
				String str = String.format("Status(%s) ts(%s) tsChild(%s)",
						shdr.getStatus().toString(), shdr.getTimestamp(),
						shdr.getTimestampChild());
				printMsgInfo(str);
				// Both waits use SleepSec * 1000 milliseconds; for example, runUpgrade's 30 gives
				// 30000 ms between polls.
				Thread.sleep(SleepSec * 1000);
				continue;
			}

			// The operation has stopped; look for its CHECKPOINT_STOP file.
			List<String> fileList = TPDArrayUpgradeUtils.getListFiles(ipaddress,
					TPDArrayUpgradeUtils.OpFileType.CHECKPOINT_STOP.toString(),
					ts.toString());
			// An absent file and an unreadable file share one counter, which goes 0, 1 ... 11 over
			// eleven stopped polls; the twelfth miss returns the dummy checkpoint.
			if (fileList == null || fileList.size() <= 0) {
				String msg = "WARN: CHECKPOINT_STOP missing 2.";
				printMsgWarn(msg);
				if (checkpointStopMissingCount > checkpointStopMissingCountMax) {
					printMsgError("ERROR: CHECKPOINT_STOP missing");
					cp = createDummyCheckPoint();
					return cp;
				} else {
					checkpointStopMissingCount++;
				}

			} else { // found CHECKPOINT_STOP
				// When several files match, only the last entry of the returned list is read.
				String filename = TPDArrayUpgradeUtils.genFilepath(ipaddress,
						fileList.get(fileList.size() - 1));
				cp = (TPDArrayUpgradeCheckpoint) TPDArrayUpgradeUtils.readJson(
						filename, TPDArrayUpgradeCheckpoint.class);
				if (cp != null) {
					// Abort-OK, CONTINUE and INTERRUPT codes keep the error flag as read from the
					// file. Any other non-SUCCESS code forces the flag to true, and SUCCESS forces
					// it to false. Callers interpret the FinalRC themselves.
					if ((cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.ADVANCED_UPGRADE_ABORT_OK)
							|| (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.RECOVERY_UPGRADE_ABORT_OK)
							|| (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.CONTINUE)
							|| (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.INTERRUPT)) {
						String msg = "INFO: CHECKPOINT_STOP FinalRC: "
								+ cp.getFinalRC().toString();
						printMsgInfo(msg);
					} else if (cp.getFinalRC() != TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
						String msg = "ERROR: CHECKPOINT_STOP FinalRC: "
								+ cp.getFinalRC().toString();
						cp.setErrFlag(true);
						printMsgError(msg);
					} else {
						cp.setErrFlag(false);
						String msg = "INFO: CHECKPOINT_STOP FinalRC: SUCCESS";
						printMsgInfo(msg);
					}
					// The loop exits only when a checkpoint was parsed; the sleep below runs only
					// after a missing or unreadable file.
					break;
				} else {
					String msg = "WARN: CHECKPOINT_STOP missing 1.";
					printMsgWarn(msg);
					if (checkpointStopMissingCount > checkpointStopMissingCountMax) {
						printMsgError("ERROR: CHECKPOINT_STOP missing");
						cp = createDummyCheckPoint();
						return cp;
					} else {
						checkpointStopMissingCount++;
					}
				}
			}

			Thread.sleep(SleepSec * 1000);
		}

		return cp;
	}

	/**
	 * Both flags are set so every caller treats a start failure or an absent checkpoint as a
	 * failed component; runCheckCore uses the missing flag to log it separately.
	 */
	private TPDArrayUpgradeCheckpoint createDummyCheckPoint() {
		TPDArrayUpgradeCheckpoint cp = new TPDArrayUpgradeCheckpoint();
		cp.setErrFlag(true);
		cp.setMissingFlag(true);
		return cp;
	}
	
	/**
	 * Logs the accumulated summary at error level and sets FinalRC.FAIL when any error was
	 * counted; otherwise it logs the summary at info level.
	 */
	@Override
	protected void processCheckpointFinalChecks() {
		logger.info("inside processCheckpointFinalChecks");
		
		String finalMsg = builder.toString();
		if (errCount > 0) {
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
			logger.error(finalMsg);
		} else {
			logger.info(finalMsg);
		}
	}

	/**
	 * Pre checks use retry-buffer column 2 and are recorded as EXTERNAL chain elements.
	 */
	private void runPreCheck(TPDArrayUpgradeChain chain,
			TPDArrayUpgradeRetryBuffer retryBuffer) throws Exception {
		logger.info("--> inside runPreCheck");
		runCheckCore(chain, retryBuffer, "==> Pre Checks: ",
				2,
				TPDArrayUpgradeUtils.OpFileType.PRE_CHECK,
				TPDArrayUpgradeChainElement.ElementType.EXTERNAL);
	}

	/**
	 * For targets whose version string contains 3.2.2 or 3.2.1, this marks POST_CHECK as SKIPPED
	 * and returns without touching the chain or errCount. A missing version only logs a warning,
	 * and the checks still run.
	 */
	private void runPostCheck(TPDArrayUpgradeChain chain,
			TPDArrayUpgradeRetryBuffer retryBuffer) throws Exception {
		logger.info("--> inside runPostCheck");

		// Post checks are skipped for 3.2.1 and 3.2.2 targets.
		if ((this.info == null)
				|| (this.info.getTargetVersionStr() == null)) {
			logger.warn("info == null || info.getTargetVersionStr() == null");
		} else if (this.info.getTargetVersionStr().contains("3.2.2")
				|| this.info.getTargetVersionStr().contains("3.2.1")) {
			logger.info("--> runPostCheck skipped for target " + this.info.getTargetVersionStr());
			TPDArrayUpgradeRetryBuffer.updateStep(TPDArrayUpgradeStep.ID.POST_CHECK, TPDArrayUpgradeStep.State.SKIPPED, this.ipaddress);
			return;
		}
		runCheckCore(chain, retryBuffer, "==> Post Checks: ",
				5,
				TPDArrayUpgradeUtils.OpFileType.POST_CHECK,
				TPDArrayUpgradeChainElement.ElementType.EXTERNAL);
	}

	/**
	 * rbColumn chooses both the retry-buffer column and the wrap. Column 2 builds a pre-check wrap
	 * from the upgrade type and target version, and column 5 builds a post-check wrap. Any other
	 * value fails the Preconditions check with IllegalStateException.
	 */
	private void runCheckCore(TPDArrayUpgradeChain chain,
			TPDArrayUpgradeRetryBuffer retryBuffer, String msgHdr,
			int rbColumn, TPDArrayUpgradeUtils.OpFileType opFileType,
			TPDArrayUpgradeChainElement.ElementType elementType)
			throws Exception {

		this.info.getTargetVersionStr();
		Preconditions
				.checkState(
						(rbColumn == 2)
								|| (rbColumn == 5),
						"RB Column invalid:  " + rbColumn);

		TPDArrayUpgradeWrap wrap2 = null;
		if (rbColumn == 2) {
			wrap2 = new TPDArrayUpgradeWrapPreCheck(connCli,
					this.info.getUpgradeType(), this.info.getTargetVersionStr());
		} else if (rbColumn == 5) {
			wrap2 = new TPDArrayUpgradeWrapPostCheck(connCli);
		}

		TPDArrayUpgradeCheckpoint cp = null;
		boolean errFlag = false;

		TPDArrayUpgradeCheckStateHdr chkHdr;

		TPDArrayUpgradeChainElement element = null;
		chkHdr = new TPDArrayUpgradeCheckStateHdr();
		// The same check-state header is attached to info before the retries and marked finished
		// after them, whatever the outcome.
		this.info.setChkHdr(chkHdr);
		long startTimeSec = System.currentTimeMillis() / 1000L;
		long elapsedTimeSec = 0;
		long currentTimeSec = startTimeSec;

		while (true) {
			errFlag = false;
			// Each attempt gets its own clone and timestamp, hence its own chain element and its
			// own CHECKPOINT_STOP match in runOperationWrap.
			TPDArrayUpgradeInfo infoTmp = TPDArrayUpgradeInfo
					.customClone(this.info);
			infoTmp.setTimestamp(System.currentTimeMillis());

			element = new TPDArrayUpgradeChainElement(infoTmp.getTimestamp(),
					opFileType);
			element.setType(elementType);
			chain.getChainElement().add(element);
			// The element is persisted and the column set to 'I' before the wrap runs; after the
			// loop the column becomes 'C' or 'F'.
			chain.write2disk(this.ipaddress);
			TPDArrayUpgradeRetryBuffer.updateResult('I',
					rbColumn, this.ipaddress);

			cp = runOperationWrap(infoTmp, this.ipaddress, wrap2,
					10,
					msgHdr, true);

			currentTimeSec = System.currentTimeMillis() / 1000L;
			elapsedTimeSec = currentTimeSec - startTimeSec;

			// badCond starts true, so every branch except SUCCESS and an in-time CONTINUE ends the
			// loop as a failure.
			boolean badCond = true;
			if (cp.isMissingFlag()) {
				logger.error("cp is missing. Exit");
			} else if (cp.isErrFlag()) {
				logger.info("cp.isErrFlag() == true");
			} else if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
				badCond = false;
				logger.info("PASS");
			} else if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.CONTINUE) {
				badCond = false;
				logger.info("CONTINUE");

				// Elapsed time counts from before the first attempt, so all retries share one
				// budget. For example, with getTotalWaitSec 300 and 310 s elapsed, the check fails
				// with a timeout message.
				if (elapsedTimeSec > cp.getTotalWaitSec()) {
					logger.error("CHECK_TIME_OUT. Exit. cp.getTotalWaitSec(): "
							+ cp.getTotalWaitSec() + ". elapsedTimeSec:"
							+ elapsedTimeSec);
					this.info
							.getMessageHandler()
							.updateTaskMessage(
									"Upgrade.task.check.timeout",
									"Check Error: Time out on retrying temporary failures.");
					badCond = true;
				} else {
					logger.info("CONTINUE: RETRY");
					this.info
							.getMessageHandler()
							.updateTaskMessage(
									"Upgrade.task.check.retry",
									"Re-running checks due to temporary failures.");
					
					// The retry pause comes from the checkpoint itself; continue skips the failure
					// bookkeeping and starts a new attempt with a new element.
					Thread.sleep(cp.getRetryWaitSec() * 1000);
					continue;
				}
			} else {
				logger.error("INTERNAL ERROR-1: Unsupported condition.");
			}

			errFlag = badCond;
			break;
		}
		chkHdr.setFinishFlag(true);

		this.builder.append(msgHdr + (errFlag ? "FAIL" : "PASS") + eol);
		if (errFlag) {
			this.errCount++;
			TPDArrayUpgradeRetryBuffer.updateResult(
					'F', rbColumn,
					this.ipaddress);
			element.setRc(TPDArrayUpgradeChainElement.RCType.FAIL);
		} else {
			TPDArrayUpgradeRetryBuffer.updateResult(
					'C', rbColumn,
					this.ipaddress);
			element.setRc(TPDArrayUpgradeChainElement.RCType.PASS);

			// A passing post check clears the run-post-check flag; runUpgrade sets it again after
			// a successful upgrade that is not a patch upgrade.
			if (rbColumn == 5) { // don't run
									// Post Check
									// for this
									// cycle
				TPDArrayUpgradeRetryBuffer
						.updateRunPostCheckFlag(false, this.ipaddress);
			}
		}
		// The chain's final RC takes this check's result, replacing the PASS that runWraps set;
		// runWraps' debug early exit tests this value.
		chain.setFinalRC(element.getRc());
		chain.write2disk(this.ipaddress);
	}

	/**
	 * The retry buffer supplies the upgrade wrap, its op file type and its message header. The
	 * clone carries the chain, the retry buffer, both user states and the skip-start flag. The
	 * upgrade uses retry-buffer column 3 and polls every 30 seconds.
	 */
	private TPDArrayUpgradeCheckpoint runUpgrade(TPDArrayUpgradeChain chain,
			TPDArrayUpgradeRetryBuffer retryBuffer) throws Exception {

		this.info.getTargetVersionStr();
		String msgHdr = null;

		logger.info("Inside ==> runUpgrade");

		TPDArrayUpgradeChainElement element = null;
		TPDArrayUpgradeInfo infoTmp = TPDArrayUpgradeInfo
				.customClone(this.info);
		infoTmp.setTimestamp(System.currentTimeMillis());
		infoTmp.setChain(chain);
		infoTmp.setRetryBuffer(retryBuffer);
		infoTmp.setStateUser(this.info.getStateUser());
		infoTmp.setStateUserExt(this.info.getStateUserExt());
		infoTmp.setSkipStartCmd(this.info.isSkipStartCmd()); // Propagate this flag
												// explicitly.

		TPDArrayUpgradeWrap2 wrap2 = retryBuffer
				.genUpgradeWrap2Object(connCli);
		element = new TPDArrayUpgradeChainElement(infoTmp.getTimestamp(),
				wrap2.getOpFileType());
		chain.getChainElement().add(element);
		chain.write2disk(this.ipaddress);
		TPDArrayUpgradeRetryBuffer.updateResult(
				'I', 3,
				this.ipaddress);

		msgHdr = wrap2.getMsgHdr();
		TPDArrayUpgradeCheckpoint cp = runOperationWrap(
				infoTmp,
				this.ipaddress,
				wrap2.getWrap(),
				30,
				msgHdr, true);
		// The summary and errCount follow only the checkpoint's error flag, so an INTERRUPT or
		// abort-OK result without that flag counts as PASS here.
		logger.info(msgHdr + cp.isErrFlag());

		this.builder.append(msgHdr + (cp.isErrFlag() ? "FAIL" : "PASS") + eol);
		this.errCount += (cp.isErrFlag()) ? 1 : 0;
		if (!cp.isErrFlag()) {

			// INTERRUPT records 'F' and an INTERRUPT element RC, which makes runWraps stop.
			// Advanced abort-OK records 'A' with PASS, and recovery abort-OK records 'A' with
			// FAIL.
			if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.INTERRUPT) {
				TPDArrayUpgradeRetryBuffer.updateResult(
						'F', 3,
						this.ipaddress);
				element.setRc(TPDArrayUpgradeChainElement.RCType.INTERRUPT);
			} else if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.ADVANCED_UPGRADE_ABORT_OK) {
				logger.info("PASS: ADVANCED_UPGRADE_ABORT_OK");
				TPDArrayUpgradeRetryBuffer.updateResult(
						'A',
						3, this.ipaddress);
				element.setRc(TPDArrayUpgradeChainElement.RCType.PASS);
			} else if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.RECOVERY_UPGRADE_ABORT_OK) {
				logger.info("FAIL Upgrade: RECOVERY_UPGRADE_ABORT_OK");
				TPDArrayUpgradeRetryBuffer.updateResult(
						'A',
						3, this.ipaddress);
				element.setRc(TPDArrayUpgradeChainElement.RCType.FAIL);
			} else {
				// A completed upgrade sets the degrade flag, which runAdmithw clears when admithw
				// passes. For non-patch upgrades it also requests a post check.
				TPDArrayUpgradeRetryBuffer.updateDegradeFlag(true,
						this.ipaddress);
				if (retryBuffer.isPatchUpgrade() == false) {
					TPDArrayUpgradeRetryBuffer.updateRunPostCheckFlag(true,
							this.ipaddress);
				}

				TPDArrayUpgradeRetryBuffer.updateResult(
						'C', 3,
						this.ipaddress);
				element.setRc(TPDArrayUpgradeChainElement.RCType.PASS);

			}
		} else {
			TPDArrayUpgradeRetryBuffer.updateResult(
					'F', 3,
					this.ipaddress);
			element.setRc(TPDArrayUpgradeChainElement.RCType.FAIL);
		}
		// The checkpoint is returned so runWraps can stop after an abort-OK result.
		chain.setFinalRC(element.getRc());
		chain.write2disk(this.ipaddress);
		return cp;
	}

	/**
	 * This uses the same version skip rule as runPostCheck but marks the ADMITHW step as SKIPPED.
	 * Otherwise it repeats runAdmithw while the start reports PING_FAIL or ARRAY_UID_NULL or an
	 * attempt throws.
	 */
	private void runAdmithwRetry(TPDArrayUpgradeChain chain,
			TPDArrayUpgradeRetryBuffer retryBuffer) throws Exception {
		// Admithw is skipped for 3.2.1 and 3.2.2 targets.
		if (this.info == null || this.info.getTargetVersionStr() == null) {
			logger.warn("info == null || info.getTargetVersionStr() == null");
		} else if (this.info.getTargetVersionStr().contains("3.2.2")
				|| this.info.getTargetVersionStr().contains("3.2.1")) {
			logger.info("--> runAdmithw skipped for target " + this.info.getTargetVersionStr());
			
			TPDArrayUpgradeRetryBuffer.updateStep(TPDArrayUpgradeStep.ID.ADMITHW, TPDArrayUpgradeStep.State.SKIPPED, this.ipaddress);
			return;
		}

		//
		// Retry while the start fails with PING_FAIL or ARRAY_UID_NULL,
		// for at most about 600 seconds. Any other start failure ends
		// the retries.
		//
		int admithwRetryCount = 0;
		int sleepTimeSec = 30;
		// errCount is restored to its entry value before every attempt, so only the last attempt's
		// failure, an unrecoverable status or the timeout adds to it.
		int errCountSafe = errCount;
		logger.info("Enter runAdmithwRetry. errCount: " + errCount);
		TPDArrayUpgradeCmdHdr hdr;
		for (;;) {
			try {
				errCount = errCountSafe;
				runAdmithw(chain, retryBuffer);
				hdr = wrapStartHeader;
				logger.info("admithwRetryCount: " + admithwRetryCount);
				if (hdr == null) {
					logger.error("Exit runAdmithwRetry. wrapStartHeader is NULL. Unexpected. Failure case.");
					errCount++;
					break;
				}

				logger.info("admithwRetryCount: " + admithwRetryCount);
				logger.info("hdr.getStatus() : " + hdr.getStatus());

				// Once the wrap started, runAdmithw has already recorded the admithw result, so
				// the loop ends whether it passed or failed.
				if (hdr.isStarted()) {
					logger.info("Exit. Threads did launch. admithw may or maynot have succeeded.");
					break;
				} else if ((hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.PING_FAIL) || 
						(hdr.getStatus() == TPDArrayUpgradeCmdHdr.Status.ARRAY_UID_NULL)) {
					admithwRetryCount++;
					logger.error("Retry: PingFail || ARRAY_UID_NULL. Threads did not launch.");
				} else {
					// Any other status of a start that did not launch counts one error and ends
					// the retries at once.
					errCount++;
					logger.info("Exit runAdmithwRetry. Failure case. Irrecoverable Status.");
					break;
				}
			} catch (Exception ex) {
				// An exception counts as one more retry instead of ending the loop.
				admithwRetryCount++;
				logger.error(
						"runAdmithwRetry exception. Catch and continue. Ignore. ExceptionStack: "
								+ admithwRetryCount, ex);
			}

			// With 30 s pauses, 20 retries give 600, which is not over the limit, and the 21st
			// gives 630, which ends the loop. That allows up to 21 attempts with 20 sleeps between
			// them.
			if ((admithwRetryCount * sleepTimeSec) > 600) {
				errCount++;
				logger.error("Exit runAdmithwRetry exceeded retry time : 600");
				break;
			}

			// Do the sleep at end to save time rather than
			// beginning.
			if (admithwRetryCount > 0) {
				Thread.sleep(sleepTimeSec * 1000);
			}
		}
		logger.info("Final Exit. errCount: " + errCount);
	}

	/**
	 * Admithw uses retry-buffer column 6 and polls every 10 seconds. A pass marks 'C' and clears
	 * the degrade flag, and a fail marks 'F'.
	 */
	private void runAdmithw(TPDArrayUpgradeChain chain,
			TPDArrayUpgradeRetryBuffer retryBuffer) throws Exception {

		logger.info("--> inside runAdmithw");

		this.wrapStartHeader = null; // Init the HDR

		String msgHdr = null;

		boolean rcFlag = false;

		TPDArrayUpgradeChainElement element = null;
		TPDArrayUpgradeInfo infoTmp = TPDArrayUpgradeInfo
				.customClone(this.info);
		infoTmp.setTimestamp(System.currentTimeMillis());

		element = new TPDArrayUpgradeChainElement(infoTmp.getTimestamp(),
				TPDArrayUpgradeUtils.OpFileType.ADMITHW);
		chain.getChainElement().add(element);
		chain.write2disk(this.ipaddress);
		TPDArrayUpgradeRetryBuffer.updateResult(
				'I', 6,
				this.ipaddress);

		msgHdr = "==> Admithw : ";
		TPDArrayUpgradeCheckpoint cp = runOperationWrap(infoTmp, this.ipaddress,
				new TPDArrayUpgradeWrapAdmithw(connCli),
				10, // Sleep 10 sec
				msgHdr, true);

		logger.info(msgHdr + cp.isErrFlag());

		this.builder.append(msgHdr + (cp.isErrFlag() ? "FAIL" : "PASS") + eol);
		this.errCount += (cp.isErrFlag()) ? 1 : 0;
		if (!cp.isErrFlag()) {

			TPDArrayUpgradeRetryBuffer.updateResult(
					'C', 6,
					this.ipaddress);
			TPDArrayUpgradeRetryBuffer.updateDegradeFlag(false, this.ipaddress);

		} else {
			TPDArrayUpgradeRetryBuffer.updateResult(
					'F', 6,
					this.ipaddress);
		}
		element.setRc(cp.isErrFlag() ? TPDArrayUpgradeChainElement.RCType.FAIL
				: TPDArrayUpgradeChainElement.RCType.PASS);
		// Unlike the other components, admithw changes the chain's final RC only on FAIL, so a
		// pass keeps the result left by earlier components.
		if (element.getRc() == TPDArrayUpgradeChainElement.RCType.FAIL) {
			chain.setFinalRC(element.getRc());
		}
		chain.write2disk(this.ipaddress);
	}

	/**
	 * Setup runs in order: array upgrade state, node start snapshot, retry buffer read, then the
	 * file-service query. A failure at any of these steps adds one error and returns before any
	 * component runs.
	 */
	private void runWraps(TPDArrayUpgradeChain chain) throws Exception {

		String msgHdr = null;

		this.info.getTimestamp();

		chain.write2disk(this.ipaddress);
		TPDArrayUpgradeState arrayState = connCli
				.computeUpgradeStateRetry(TPDArrayUpgradeInfo.customClone(this.info),
						5,
						10,
						1,
						1);
		if (arrayState.getRetryRC() != 0) { // failure. Can't proceed with
											// upgrade
			msgHdr = "==> computeUpgradeStateRetry FAIL ";
			// cannot proceed. Cant release anything. Let the checkpoint etc etc
			// take care of things.
			this.errCount++;

			return;
		} else {
			// An upgdinprog value of 1 marks an upgrade already in progress on the array.
			if (arrayState.getUpgradesysState().getUpgdinprog().intValue() == 1) {
				this.info.setUpgradeInProgressFlag(true);
			}
		}

		TPDArrayUpgradeNodeStateTracking nodeTracking = new TPDArrayUpgradeNodeStateTracking();
		if (!nodeTracking.initStartSnapshot(TPDArrayUpgradeInfo.customClone(this.info),
				5,
				1,
				this.connCli)) {
			msgHdr = "==> nodeTrackingInitStartSanpshot FAIL ";
			// cannot proceed. Cant release anything. Let the checkpoint etc etc
			// take care of things.
			this.errCount++;

			return;
		}
		// Node tracking is attached to info only after its start snapshot succeeds.
		this.info.setNodeTracking(nodeTracking);

		TPDArrayUpgradeRetryBuffer retryBuffer = TPDArrayUpgradeRetryBuffer
				.readFromDisk(this.ipaddress);
		if (retryBuffer == null) {
			msgHdr = "==> TPDArrayUpgradeRetryBuffer NULL ";
			// cannot proceed. Cant release anything. Let the checkpoint etc etc
			// take care of things.
			this.errCount++;

			return;
		}

		TPDArrayUpgradeCmdHdrExt hdrx = connCli.getIsFsvcConfigured(
				5,
				10);
		if ((hdrx == null) || (hdrx.getRc() != 0)) {
			msgHdr = "==> getIsFsvcConfigured FAIL ";
			// cannot proceed. Cant release anything. Let the checkpoint etc etc
			// take care of things.
			this.errCount++;

			return;
		}

		this.info.setFsEnabledFlag(hdrx.getFlag());
		String dbgMsg = String.format(
				"TAG_TIMEOUTS: getIsFsvcConfigured flag: %s",
				this.info.getFsEnabledFlag());
		logger.info(dbgMsg);

		// Once setup succeeds the chain starts as PASS; the components then overwrite this value.
		chain.setFinalRC(TPDArrayUpgradeChainElement.RCType.PASS);

		// The letters are 'V' pre checks, 'U' upgrade, 'P' post checks and 'A' admithw. They run
		// in this fixed order whatever the list order, and a letter listed twice still runs once.
		List<Character> componentsToRun = retryBuffer.getComponentsToRun();
		for (int i = 0; i < componentsToRun.size(); i++) {
			logger.info("Component to run: " + componentsToRun.toString());
		}

		if (componentsToRun.contains('V')) {
			// Called with countMax 18 and SleepSec 10, this waits through 18 checks and 17 pauses,
			// about 170 s, before it gives up.
			boolean flag = spinUntilPrevCheckComplete(18, 10);
			if (!flag) {
				msgHdr = "==> C_PRE_CHECKS spinUntilPrevCheckComplete FAIL. "
						+ "Lock free detect Timeout";

				// cannot proceed. Cant release anything. Let the checkpoint etc
				// etc
				// take care of things.
				this.errCount++;

				return;
			}

			connCli.displayUtypepatchVersionInfo(this.info);

			runPreCheck(chain, retryBuffer);

			connCli.displayUtypepatchVersionInfo(this.info);

			// A FAIL result stops the chain here only when the debug flag is set; otherwise later
			// components still run after a failure.
			if (this.info.isDebugExitChainUponErrorFlag()) {
				if (chain.getFinalRC() == TPDArrayUpgradeChainElement.RCType.FAIL) {
					return;
				}
			}
		}

		if (componentsToRun.contains('U')) {
			boolean flag = spinUntilPrevCheckComplete(18, 10);
			if (!flag) {
				msgHdr = "==> C_PRE_CHECKS spinUntilPrevCheckComplete FAIL. "
						+ "Lock free detect Timeout";

				// cannot proceed. Cant release anything. Let the checkpoint etc
				// etc
				// take care of things.
				this.errCount++;

				return;
			}

			connCli.displayUtypepatchVersionInfo(this.info);

			TPDArrayUpgradeCheckpoint cp = runUpgrade(chain, retryBuffer);

			connCli.displayUtypepatchVersionInfo(this.info);

			if (this.info.isDebugExitChainUponErrorFlag()) {
				if (chain.getFinalRC() == TPDArrayUpgradeChainElement.RCType.FAIL) {
					return;
				}
			}

			// INTERRUPT stops the chain whether or not the debug flag is set.
			if (chain.getFinalRC() == TPDArrayUpgradeChainElement.RCType.INTERRUPT) {
				return;
			}

			// Both abort-OK results end the chain without running post checks or admithw.
			if (cp != null) {
				if (cp.isErrFlag() == false) {
					if ((cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.ADVANCED_UPGRADE_ABORT_OK)
							|| (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.RECOVERY_UPGRADE_ABORT_OK)) {
						if (cp.getFinalRC() == TPDArrayUpgradeCheckpoint.FinalRC.ADVANCED_UPGRADE_ABORT_OK) {
							logger.info("ADVANCED_UPGRADE_ABORT_OK is True");
						} else {
							logger.info("RECOVERY_UPGRADE_ABORT_OK is True");
						}
						return; // Upgrade aborted; skip the remaining components
					}
				}
			}
		}

		if (componentsToRun.contains('P')) {
			connCli.displayUtypepatchVersionInfo(this.info);

			runPostCheck(chain, retryBuffer);

			connCli.displayUtypepatchVersionInfo(this.info);

			if (this.info.isDebugExitChainUponErrorFlag()) {
				if (chain.getFinalRC() == TPDArrayUpgradeChainElement.RCType.FAIL) {
					return;
				}
			}
		}

		if (componentsToRun.contains('A')) {
			runAdmithwRetry(chain, retryBuffer);

			if (this.info.isDebugExitChainUponErrorFlag()) {
				if (chain.getFinalRC() == TPDArrayUpgradeChainElement.RCType.FAIL) {
					return;
				}
			}
		}
	}

	/**
	 * Returns true as soon as the CHECK and CHECK_MONITOR pair for this array is not held. It
	 * sleeps SleepSec seconds between checks and returns false once countMax checks have all found
	 * the pair held.
	 */
	public boolean spinUntilPrevCheckComplete(int countMax, int SleepSec)
			throws Exception {

		int count = 1;
		while (true) {
			boolean flag = TPDArrayUpgradeObjects.isCmdMonitorPair(
					this.ipaddress, TPDArrayUpgradeObjects.OpSema.CHECK,
					TPDArrayUpgradeObjects.OpSema.CHECK_MONITOR,
					TPDArrayUpgradeObjects.OpSemaType.PROD);

			logger.info("CheckLock: " + flag);

			if (flag == false) {
				logger.info("CheckLock NOT held. Good to proceed to next component.");
				return true;
			} else if (++count > countMax) {
				logger.error("ERROR ** CheckLock held. Timing out...");
				return false;
			}

			Thread.sleep(SleepSec * 1000);
		}
	}
}
