/*
 * Drives a user-paced rolling upgrade of an array, one step per call of processAdvancedUpgrade.
 * Each cycle refreshes panic and revert detection. At a pause point it blocks until another thread
 * queues a user command, then launches the command's Tcl counterpart. After that it either tracks
 * the single active command or launches the next automatic one, chosen from the nodes'
 * old/new/all-new state. Counters, flags and activeSingleCmd are shared between the launch rules,
 * the error-fix heuristic and the completion checks. At most one command is in flight at a time.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeState;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMarkerUtil.Marker;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMonitorSingleCmd.CmdType;

/**
 * This class supports the advanced upgrade use-case.
 */
public class TPDArrayUpgradeMonitorAdvanced extends TPDArrayUpgradeMonitor {
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeMonitorAdvanced.class);

	/**
	 * Raises the inherited error threshold to 10 for this use-case. It clears the finish flag so
	 * upgradesysfinish is launched automatically only after a user NEXT in the all-new state.
	 */
	public TPDArrayUpgradeMonitorAdvanced() {
		super();
		errorFoundCountMax = 10;
		upgradesysfinishInitiatedFlag = false;
	}
	
	/**
	 * Makes the timeout shortening below one-shot: it is set on the first call whatever the revert
	 * mode is.
	 */
	private boolean fastPathAbortFlag = false;
	/**
	 * Only the first call can cap recovAbortTimeoutMinutesMax at 1 minute, and only if revert mode
	 * is already on then. If revert mode starts later, the timeout is left unchanged.
	 */
	private void setFastPathForRevertAbortErrorCondition() {
		if (fastPathAbortFlag == false) {
			if (this.isRevertNodeFlag()) {
				this.recovAbortTimeoutMinutesMax = 1;
			}
		}
		fastPathAbortFlag = true;
	}

	@Override
	protected void processAbortOperationSubClasses() {
		logger.info("Inside Advanced Upgrade");
		if (this.activeSingleCmd != null) {
			logger.info("TAG_SOCK BEGIN: forcibly closing socket");
			this.activeSingleCmd.forceCloseSocket();
			logger.info("TAG_SOCK END: forcibly closing socket");
		}
	}

	/**
	 * Tracks the running command; returns true only when no command is active.
	 */
	private boolean processAdvancedUpgradeCommandsThreads() throws TPDException {
		// While a command runs, each poll returns false, so nothing new is launched until the slot
		// is empty again.
		if (this.activeSingleCmd == null) {
			logger.info("blockStorageObj2 is null");
			return true;
		} else {
			logger.info("blockStorageObj2.getCmdType() = "
					+ this.activeSingleCmd.getCmdType());
		}
		// Polls the command once; isFinishFlag afterwards tells whether it has ended.
		this.activeSingleCmd.invokeAndTrackTclCmd();
		if (this.activeSingleCmd.isFinishFlag() == false) {
			// Counts consecutive polls in which the command stayed unfinished; it drops back to 0
			// once the command ends.
			this.cmdFinishCount++;
			logger.info("** blockStorageObj2 is still in progress.. cmdFinishCount: " + this.cmdFinishCount);
			return false;
		} else {
			this.cmdFinishCount = 0;
		}
		// A non-zero error count is overridden when the raw output contains "0 PASS" or "scripts
		// failed.". For example, an error count of 2 with "0 PASS" in the output takes the success
		// branch.
		if (this.activeSingleCmd.getErrorCount() != 0 &&
				!this.activeSingleCmd.hackValidateCommandResponseFromRawData("0 PASS") &&
				!this.activeSingleCmd.hackValidateCommandResponseFromRawData("scripts failed.")) {
			logger.info("Finished Cmd: " + this.activeSingleCmd.getCmdType()
					+ " ErrCount: " + this.activeSingleCmd.getErrorCount());
			switch (this.activeSingleCmd.getCmdType()) {
			case UPGRADESYSFINISH:
				this.upgradesysfinishErrorCount++;
				break;
			case DOREVERTNODE:
				this.dorevertnodeErrorCount++;
				break;
			case UPGRADESYSCONTINUE:
				// A failed upgradesyscontinue still counts as finished, which feeds the
				// start/finish test in tryToFixErrorInUpgrade.
				this.upgradesyscontinueFinishCount++;
				this.upgradesyscontinueErrorCount++;
				break;
			case UPGRADESYSABORT:
				// Makes processAdvancedUpgrade return right after this cycle's command processing.
				this.processAdvancedUpgradeStopFlag  = true;
				this.upgradesysabortErrorCount++;
				break;
			case NA:
				break;
			default:
				logger.error("Unsupported Cmdtype: " + this.activeSingleCmd.getCmdType().toString());
				break;
			}
			// Frees the slot so the next cycle's call returns true and a new command may be
			// launched.
			this.activeSingleCmd = null;
			logger.error("TAG_CMD_ERROR:" +
					" dorevertnodeErrorCount: " + this.dorevertnodeErrorCount + 
					" upgradesysfinishErrorCount: " + this.upgradesysfinishErrorCount + 
					" upgradesyscontinueErrorCount: " + this.upgradesyscontinueErrorCount + 
					" upgradesysabortErrorCount: " + this.upgradesysabortErrorCount);
			// Returns false even though the slot is now free, so no new command starts in the same
			// cycle that saw one finish.
			return false;
		} else {
			logger.info("SUCCESS: blockStorageObj2.getErrorCount == 0");
			if (this.activeSingleCmd.getCmdType() == CmdType.UPGRADESYSCONTINUE) {
				// An upgradesyscontinue that succeeds after the reboot timer was reset is enough
				// on its own for tryToFixErrorInUpgrade to report a fix.
				if (this.resetRebootTimerCount > 0) {
					this.upgradesyscontinueSuccessAfterResetTimerCount++;
				}
				this.upgradesyscontinueFinishCount++;
			}
			this.activeSingleCmd = null;
			return false;
		}
	}

	private int dorevertnodeErrorCount = 0;
	private int upgradesysfinishErrorCount = 0;
	private int upgradesysabortErrorCount = 0;
	private int upgradesyscontinueErrorCount = 0;
	private int upgradesyscontinueSuccessAfterResetTimerCount = 0;

	@Override
	protected boolean tryToFixErrorInUpgrade() {
		if (this.isRevertNodeFlag() == true) {
			logger.info("FIX: blocking forward path.");
			return false;
		}
		logger.info("FIX: resetRebootTimerCount: " + this.resetRebootTimerCount);
		logger.info("FIX: upgradesyscontinueSuccessAfterResetTimerCount: " + this.upgradesyscontinueSuccessAfterResetTimerCount);
		logger.info("FIX: upgradesyscontinueStartCount:" + this.upgradesyscontinueStartCount);
		logger.info("FIX: upgradesyscontinueFinishCount:" + this.upgradesyscontinueFinishCount);
		boolean fixFlag = false;
		if (this.upgradesyscontinueSuccessAfterResetTimerCount >0) {
			fixFlag = true;
		} else if (this.resetRebootTimerCount > 0) {
			if (this.uss.getRebooting() == 0 && this.uss.getPostboot() == 0 &&  this.uss.getPreboot() == 0) {
				fixFlag = true;
			} else if (this.upgradesyscontinueStartCount > 2 && this.upgradesyscontinueFinishCount > 2) {
				fixFlag = true;
			}
		}
		logger.info("FIX: fixFlag:" + fixFlag);
		return fixFlag;
	}
	
	private int upgradesyscontinueStartCount = 0;
	private int upgradesyscontinueFinishCount = 0;
	/**
	 * 0 means the reboot timer has not been reset since the last resetTimerStatesForRunning;
	 * processAdvancedUpgradeCommands resets it once and bumps this.
	 */
	private int resetRebootTimerCount = 0;

	@Override
	protected void resetTimerStatesForRunning() {
		logger.info("Inside resetTimerStatesForRunning");
		this.upgradesyscontinueStartCount = 0;
		this.upgradesyscontinueFinishCount = 0;
		this.resetRebootTimerCount = 0;
		this.upgradesyscontinueSuccessAfterResetTimerCount = 0;
	}

	private int cmdFinishCount = 0;

	/**
	 * Runs only when no command is active, an upgrade is in progress, no pause is being handled
	 * and no user exit was requested. It then picks the first allowed command in the order finish,
	 * continue, revert node, abort.
	 */
	private void processAdvancedUpgradeCommands() throws TPDException {
		if (this.processAdvancedUpgradeCommandsThreads() == false) {
			return;
		}
		if (this.uss.getUpgdinprog() != 1) {
			logger.info("getUpgdinprog is != 1");
			return;
		}
		if (this.freezeCommandProcesing == true) {
			logger.info("freezeCommandProcesing TRUE");
			return;
		}
		if (this.exitUpgradeFlag == true) {
			logger.info("exitUpgradeFlag TRUE. Do not launch any new commands.");
			return;
		}

		// Resets the array reboot timer once per counter cycle, before any command is chosen; the
		// result is only logged.
		if (this.resetRebootTimerCount == 0) {
			boolean resetRebootTimerFlag = this.connCli.resetArrayRebootTimer();
			this.resetRebootTimerCount++;
			logger.info("resetArrayRebootTimer(): resetRebootTimerFlag: " + resetRebootTimerFlag + " resetRebootTimerCount:" + this.resetRebootTimerCount);
		}
		AdvancedUpgradeState advancedUpgradeState = this.getAdvancedUpgradeState();
		// The order matters. Continue is checked before revert node, but
		// isOkToInvokeUpgradesyscontinue only blocks on the panic revert flag. So with revert mode
		// set only from the user state, continue can still win.
		if (this.isOkToInvokeUpgradesysfinish() == true) {
			String cmdStr = "upgradesysfinish";
			String cmdStrTcl = TPDTclFormatUtil.formatTclCommand(cmdStr);						
			this.activeSingleCmd = new TPDArrayUpgradeMonitorSingleCmd(this, cmdStrTcl);
			this.activeSingleCmd.setCmdType(CmdType.UPGRADESYSFINISH);
			this.setMarker(Marker.FINISH_STATE);
			this.activeSingleCmd.invokeAndTrackTclCmd();
			logger.info("Triggering: blockStorageObj2: " + cmdStrTcl);
		} else if (this.isOkToInvokeUpgradesyscontinue(advancedUpgradeState) == true) {
			String cmdStr = "upgradesyscontinue " + "-1 {} "+ this.doscripts;
			String cmdStrTcl = TPDTclFormatUtil.formatTclCommand(cmdStr);						
			this.activeSingleCmd = new TPDArrayUpgradeMonitorSingleCmd(this, cmdStrTcl);
			this.activeSingleCmd.setCmdType(CmdType.UPGRADESYSCONTINUE);
			this.upgradesyscontinueStartCount++;
			this.activeSingleCmd.invokeAndTrackTclCmd();
			logger.info("Triggering: blockStorageObj2: " + cmdStrTcl);
		} else if (this.isOkToInvokeDorevertnode(advancedUpgradeState) == true) {
			// With a negative node number nothing is launched, and the next cycle tries again.
			int nodeNum = this.connCli.getAdvancedUpgradeRevertNode(this.state);
			if (nodeNum < 0) {
				logger.error("getAdvancedUpgradeRevertNode: Failed to get revert node. nodeNum:" + nodeNum);
				return;
			}
			String cmdStr = String.format("dorevertnode %d {} 1", nodeNum);
			String cmdStrTcl = TPDTclFormatUtil.formatTclCommand(cmdStr);
			this.activeSingleCmd = new TPDArrayUpgradeMonitorSingleCmd(this, cmdStrTcl);
			this.activeSingleCmd.setCmdType(CmdType.DOREVERTNODE);
			this.activeSingleCmd.invokeAndTrackTclCmd();
			logger.info("Triggering: blockStorageObj2: " + cmdStrTcl);
		} else if (this.isOkToInvokeUpgradesysabort(advancedUpgradeState) == true) {
			String cmdStr = "upgradesysabort 0 0 {} 1";
			String cmdStrTcl = TPDTclFormatUtil.formatTclCommand(cmdStr);						
			this.activeSingleCmd = new TPDArrayUpgradeMonitorSingleCmd(this, cmdStrTcl);
			this.activeSingleCmd.setCmdType(CmdType.UPGRADESYSABORT);
			this.activeSingleCmd.invokeAndTrackTclCmd();
			logger.info("Triggering: blockStorageObj2: " + cmdStrTcl);
		}
		logger.info("Bottom of processAdvancedUpgradeCommands.");
	}

	/**
	 * Allowed only after a user NEXT in the all-new state has set upgradesysfinishInitiatedFlag,
	 * the array reports finishing, and no panic revert is flagged.
	 */
	private boolean isOkToInvokeUpgradesysfinish() {
		if (this.panicCheck.isRevertFlag() == true) {
			return false;
		}
		if (this.uss.getFinishing() == 1 && this.upgradesysfinishInitiatedFlag == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Blocked once post-upgrade or finishing is reached, on panic revert, or when the status
	 * forbids it. It is otherwise allowed in a rebooting, postboot, preboot or idle phase, or when
	 * every node runs new code. Example: finishing 0, rebooting 1, legal gives true.
	 */
	private boolean isOkToInvokeUpgradesyscontinue(AdvancedUpgradeState advancedUpgradeState) {
		if (this.uss.getPostupgrade() == 1 ||
				this.uss.getFinishing() == 1 ||
				this.panicCheck.isRevertFlag() == true) {
			return false;
		}

		if (this.uss.isIllegalToRunUpgradesyscontinue()) {
			return false;
		}
		
		if (this.uss.getRebooting() == 1 ||
				this.uss.getPostboot() == 1 ||
				this.uss.getPreboot() == 1 ||
				this.uss.getIdle() == 1) {
			return true;
		}
		
		if (advancedUpgradeState == AdvancedUpgradeState.ALL_NEW) {
			logger.info("All nodes NEW. not finish || postupgrade");
			return true;
		}
		return false;
	}

	/**
	 * In revert mode, aborting is chosen only once every node is back on old code.
	 */
	private boolean isOkToInvokeUpgradesysabort(AdvancedUpgradeState advancedUpgradeState) {
		if (this.isRevertNodeFlag() == true &&
				advancedUpgradeState == AdvancedUpgradeState.ALL_OLD) {
			return true;
		}
		return false;
	}

	/**
	 * In revert mode, any state other than ALL_OLD reverts another node, UNDEFINED included.
	 * Example: 2 new and 2 old gives dorevertnode; 4 old and 0 new gives upgradesysabort instead.
	 */
	private boolean isOkToInvokeDorevertnode(AdvancedUpgradeState advancedUpgradeState) {
		if (this.isRevertNodeFlag() == true &&
		advancedUpgradeState != AdvancedUpgradeState.ALL_OLD) {
			return true;
		}
		return false;
	}

	/**
	 * Cleared at the start of every cycle; set only when an upgradesysabort finishes with errors.
	 */
	private boolean processAdvancedUpgradeStopFlag = false;

	@Override
	public void processAdvancedUpgrade()
			throws Exception {
		logger.info("enter: processAdvancedUpgrade");
		this.setFastPathForRevertAbortErrorCondition();
		this.processAdvancedUpgradeStopFlag = false;
		if (this.errorFlag == true) {
			return;
		}
		if (this.cmd == null || this.nodes == null
				|| this.state == null) {
			logger.error("Internal Error. md==null || nodes==null || ctx==null || ctx.getUpgradeState()==null");
			this.setMarker(Marker.INTERNAL_ERROR);
			this.errorFlag = true;
		}
		
		this.uss.initFirstPauseFlag();
		this.panicCheck.updateStateDetectPanic(this.uss);
		this.pauseForNextCommand();
		this.processAdvancedUpgradeCommands();
		if (this.processAdvancedUpgradeStopFlag == true) {
			logger.info("processAdvancedUpgradeStopFlag is TRUE");
			return;
		}
		if (this.activeSingleCmd != null) {
			logger.info("blockStorageObj2 completing current node processing.");
			return;
		}
		return;
	}

	/**
	 * Stays true when the pause point is reached while a command is still active. That blocks
	 * automatic launches until the next cycle re-evaluates the pause.
	 */
	private boolean freezeCommandProcesing = false;

	/**
	 * Blocks until a user command arrives when the array is at a pause point.
	 */
	private void pauseForNextCommand() throws TPDException {
		// Outside a pause point the freeze is lifted and the cycle goes on to automatic command
		// handling.
		if (this.isReadyForPause() == false) {
			logger.info("!isReadyForPause()");
			this.freezeCommandProcesing = false;
			return;
		} else {
			this.freezeCommandProcesing = true;
		}
		// A pause point reached while a command runs does not wait; the command is left to finish
		// first.
		if (this.activeSingleCmd != null) {
			logger.info("blockStorageObj2 != null");
			return;
		} else {
			synchronized (this.lockUserCmd) {
				// Clearing first means a command left over from an earlier pause is not reused.
				// The loop keeps waiting across wakeups that bring no command, and an
				// InterruptedException is logged before the wait resumes.
				this.advancedUpgradeUserCommand = null;
				while (this.advancedUpgradeUserCommand == null) {
					try {
						logger.info("BEFORE waitForUserCommand() for user command");
						this.uss.displayUpgradesysStatus(this.info, this.isRevertNodeFlag());
						this.waitFlag = true;
						this.waitForUserCommand();
						logger.info("AFTER waitForUserCommand() for user command");
						this.waitFlag = false;
					} catch (InterruptedException e) {
						logger.error("processAdvancedUpgrade: ExceptionStack", e);
					}
				}
			}
		}
		// The received command becomes pending and is launched straight away; EXIT_UPGRADE sets
		// the exit flag instead.
		this.queuePendingCmd();
		if (this.pendingAdvancedUpgradeUserCommand != null) {
			logger.info("TAG_PAUSE_CMD_HANDLER");
			this.processAdvancedUpgradePendingCmd();
			this.pendingAdvancedUpgradeUserCommand = null;
		}
		this.freezeCommandProcesing = false;
		return;
	}

	/**
	 * Passed as the last argument of every upgradesyscontinue built here.
	 */
	private final String doscripts = "1";
	private final Object lockUserCmd = new Object();

	/**
	 * Must be called while holding lockUserCmd's monitor, as pauseForNextCommand does, otherwise
	 * Object.wait throws IllegalMonitorStateException.
	 */
	protected void waitForUserCommand() throws InterruptedException {
		this.lockUserCmd.wait();
	}

	/**
	 * Entry point for other threads; it wakes the waiting monitor thread.
	 */
	public boolean queueAdvancedUpgradeUserCommand(AdvancedUpgradeUserCommand cmd) {
		return(queueAdvancedUpgradeUserCommandCore(cmd, true));
	}

	protected boolean queueAdvancedUpgradeUserCommandCore(AdvancedUpgradeUserCommand cmd,
			boolean notifyAllFlag) {
		// Outside a pause point the command is dropped and false is returned.
		if (this.isReadyForPause() == true) {
			logger.info("BEFORE setAdvancedUpgradeUserCommand: " + this.advancedUpgradeUserCommand);
			this.advancedUpgradeUserCommand = cmd;
			logger.info("AFTER setAdvancedUpgradeUserCommand: " + this.advancedUpgradeUserCommand);
			// With notifyAllFlag false the command is stored without waking a waiting thread.
			if (notifyAllFlag) {
				synchronized (this.lockUserCmd) {
					this.lockUserCmd.notifyAll();
				}
			}
			return true;
		} else {
			logger.error("Advanced upgrade NOT in OLD, NEW, OLD/NEW yet");
			return false;
		}
	}

	/**
	 * Compares only the old and new node counts with the state recorded at the last user command.
	 * Example: last 2 old/2 new, now 2/2 gives true, so the same point does not pause twice.
	 */
	private boolean sameStateAsLastUserCommand() {
		if (this.lastUserCmdState == null) {
			logger.info("lastUserCmdState == null");
			return false;
		}
		String str;
		str = String.format("TAG_PAUSE2: lastUserCmdState getOldCount(%d) getNewCount(%d) Current: getOldCount(%d) getNewCount(%d) ",
				this.lastUserCmdState.getOldCount(), this.lastUserCmdState.getNewCount(),
				this.state.getOldCount(), this.state.getNewCount());
		logger.info(str);
		if (this.lastUserCmdState.getOldCount() == this.state.getOldCount() &&
				this.lastUserCmdState.getNewCount() == this.state.getNewCount()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pause points are all-old or mixed, or all-new while finishing, each only if the counts
	 * differ from the last user command. Example: all new with finishing 0 is not a pause point.
	 */
	private boolean isReadyForPause() {
		AdvancedUpgradeState advancedUpgradeState = this.getAdvancedUpgradeState();
		if (((advancedUpgradeState == AdvancedUpgradeState.ALL_OLD ||
				advancedUpgradeState == AdvancedUpgradeState.OLD_NEW) &&
				!this.sameStateAsLastUserCommand()) ||
				(advancedUpgradeState == AdvancedUpgradeState.ALL_NEW && 
				this.uss.getFinishing() == 1 &&
				!this.sameStateAsLastUserCommand())
				) {
			return true;
		}
		return false;
	}

	private int getNextNode() {
		return 0;
	}

	private int getPrevNode() {
		return 0;
	}

	private AdvancedUpgradeUserCommand pendingAdvancedUpgradeUserCommand = null;
	/**
	 * EXIT_UPGRADE interrupts command processing and sets the exit flag at once. Other commands
	 * become pending only in the three defined states; in any other state the pending command is
	 * left as it was.
	 */
	private void queuePendingCmd() throws TPDException {
		if (this.advancedUpgradeUserCommand == null) {
			logger.error("advancedUpgradeUserCommand is NULL");
			return;
		}
		if (this.advancedUpgradeUserCommand == AdvancedUpgradeUserCommand.EXIT_UPGRADE) {
			logger.info("advancedUpgradeUserCommand is EXIT_UPGRADE");
			this.cmd.interruptProcessing();
			this.exitUpgradeFlag = true;
			return;
		}
		AdvancedUpgradeState advancedUpgradeState = this.getAdvancedUpgradeState();
		logger.info("advancedUpgradeUserCommand: " + this.advancedUpgradeUserCommand.toString());
		logger.info("advancedUpgradeState: " + advancedUpgradeState.toString());
		switch (advancedUpgradeState) {
		case ALL_OLD:
		case OLD_NEW:
		case ALL_NEW:
			this.pendingAdvancedUpgradeUserCommand = this.advancedUpgradeUserCommand;
			logger.info("pendingAdvancedUpgradeUserCommand: " + this.pendingAdvancedUpgradeUserCommand.toString());
			break;
		default:
			logger.error("Incorrect State to run cmd: " + advancedUpgradeState.toString());
			return;
		}		
	}

	/**
	 * Maps state and command to a Tcl command. NEXT continues in the all-old and mixed states and
	 * finishes in the all-new state. PREV aborts when all nodes are old and otherwise reverts the
	 * node reported by the CLI.
	 */
	private void processAdvancedUpgradePendingCmd() throws TPDException {
		if (this.pendingAdvancedUpgradeUserCommand == null) {
			logger.error("pendingAdvancedUpgradeUserCommand is NULL");
			return;
		}
		if (this.pendingAdvancedUpgradeUserCommand == AdvancedUpgradeUserCommand.EXIT_UPGRADE) {
			logger.info("pendingAdvancedUpgradeUserCommand is EXIT_UPGRADE");
			this.cmd.interruptProcessing();
			this.exitUpgradeFlag = true;
			return;
		}
		AdvancedUpgradeState advancedUpgradeState = this.getAdvancedUpgradeState();
		// Re-checks the pause point, since queuePendingCmd accepts states without comparing to the
		// last user command.
		if (this.isReadyForPause() == true) {
			logger.info("okToProceedFlag true. pendingAdvancedUpgradeUserCommand: " + this.pendingAdvancedUpgradeUserCommand);
		} else {
			logger.error("Advanced upgrade NOT in OLD, NEW, OLD/NEW yet. okToProceedFlag false");
			return;
		}
		logger.info("pendingAdvancedUpgradeUserCommand: " + this.pendingAdvancedUpgradeUserCommand.toString());
		logger.info("advancedUpgradeState: " + advancedUpgradeState.toString());
		// Setting the panic revert flag before choosing blocks later automatic finish and continue
		// launches.
		if (this.pendingAdvancedUpgradeUserCommand == AdvancedUpgradeUserCommand.PREV) {
			this.panicCheck.setRevertFlag(true);
			logger.info("setting super.panicCheck.setRevertFlag(true)");
		}
		int nodeNum = -1;
		String cmdStr = null;
		CmdType cmdType = CmdType.NA;
		switch (advancedUpgradeState) {
		case ALL_OLD:
			if (this.pendingAdvancedUpgradeUserCommand == AdvancedUpgradeUserCommand.NEXT) {
				cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesyscontinue " + "-1 {} "+ this.doscripts);
				cmdType = CmdType.UPGRADESYSCONTINUE;
			} else if (this.pendingAdvancedUpgradeUserCommand == AdvancedUpgradeUserCommand.PREV) {
				cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesysabort 0 0 {} 1");
				cmdType = CmdType.UPGRADESYSABORT;
			}
			break;
		case OLD_NEW:
			if (this.pendingAdvancedUpgradeUserCommand == AdvancedUpgradeUserCommand.NEXT) {
				cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesyscontinue " + "-1 {} "+ this.doscripts);
				cmdType = CmdType.UPGRADESYSCONTINUE;
			} else if (this.pendingAdvancedUpgradeUserCommand == AdvancedUpgradeUserCommand.PREV) {
				nodeNum = this.connCli.getAdvancedUpgradeRevertNode(this.state);
				if (nodeNum < 0) {
					logger.error("getAdvancedUpgradeRevertNode: Failed to get revert node. nodeNum:" + nodeNum);
					return;
				}
				cmdStr = TPDTclFormatUtil.formatTclCommand(String.format("dorevertnode %d {} 1", nodeNum));
				cmdType = CmdType.DOREVERTNODE;
				// Switches on revert mode, so the automatic revert-node/abort rules take over from
				// then on.
				this.revertNodeFlag = true;
			}
			break;
		case ALL_NEW:
			if (this.pendingAdvancedUpgradeUserCommand == AdvancedUpgradeUserCommand.NEXT) {
				cmdStr = TPDTclFormatUtil.formatTclCommand("upgradesysfinish");
				cmdType = CmdType.UPGRADESYSFINISH;
				this.setMarker(Marker.FINISH_STATE);
				// Lets isOkToInvokeUpgradesysfinish relaunch upgradesysfinish automatically in
				// later cycles while the array is finishing.
				this.upgradesysfinishInitiatedFlag = true;
				this.upgradeFinishCount++;
			} else if (this.pendingAdvancedUpgradeUserCommand == AdvancedUpgradeUserCommand.PREV) {
				nodeNum = this.connCli.getAdvancedUpgradeRevertNode(this.state);
				if (nodeNum < 0) {
					logger.error("getAdvancedUpgradeRevertNode: Failed to get revert node. nodeNum:" + nodeNum);
					return;
				}
				cmdStr = TPDTclFormatUtil.formatTclCommand(String.format("dorevertnode %d {} 1", nodeNum));
				cmdType = CmdType.DOREVERTNODE;
				this.revertNodeFlag = true;
			}
			break;
		default:
			logger.error("Incorrect State to run cmd: " + advancedUpgradeState.toString());
			return;
		}
		// Recorded so that sameStateAsLastUserCommand suppresses another pause until the node
		// counts change.
		this.lastUserCmdState = this.state;
		logger.info("TAG_PAUSE_CMD_HANDLER lastUserCmdState: " + this.lastUserCmdState.toString());
		if (this.lastUserCmdState.getUpgradesysState() != null) {
			logger.info("TAG_PAUSE_CMD_HANDLER lastUserCmdState: " + this.lastUserCmdState.getUpgradesysState().getStates());
		}

		boolean resetRebootTimerFlag = this.connCli.resetArrayRebootTimer();
		logger.info("TIMER: resetArrayRebootTimer(): resetRebootTimerFlag: " + resetRebootTimerFlag);
		this.activeSingleCmd = new TPDArrayUpgradeMonitorSingleCmd(this, cmdStr);
		this.activeSingleCmd.setCmdType(cmdType);
		if (cmdType == CmdType.UPGRADESYSCONTINUE) {
			this.upgradesyscontinueStartCount++;
		}
		this.activeSingleCmd.invokeAndTrackTclCmd();
		// A non-zero value here is required by isUpgradeCompleteUsingAbortCommand; any other
		// command type sets it back to 0.
		if (cmdType == CmdType.UPGRADESYSABORT) {
			this.upgradesysAbortCount = 1;
		} else {
			this.upgradesysAbortCount = 0;
		}
		return;
	}

	private boolean upgradesysfinishInitiatedFlag = false;
	private TPDArrayUpgradeState lastUserCmdState = null;

	/**
	 * Written by the thread calling queueAdvancedUpgradeUserCommand and read by the monitor
	 * thread, so volatile makes the write visible.
	 */
	private volatile AdvancedUpgradeUserCommand advancedUpgradeUserCommand = null;

	public enum AdvancedUpgradeUserCommand {
		NEXT, PREV, REVERT_ALL, EXIT_UPGRADE, NA
	}

	/**
	 * getAdvancedUpgradeState only produces ALL_OLD, ALL_NEW, OLD_NEW or UNDEFINED.
	 */
	enum AdvancedUpgradeState {
		ALL_OLD, ALL_NEW, OLD_NEW, OLD_NEW_REBOOTING, UNDEFINED
	}

	private AdvancedUpgradeState getAdvancedUpgradeState() {
		// Every defined state needs zero rebooting nodes, every node online and in the cluster,
		// and state UPGRADING. Example with 4 nodes: 4 old gives ALL_OLD, 4 new gives ALL_NEW, 2
		// and 2 gives OLD_NEW, one node offline gives UNDEFINED.
		AdvancedUpgradeState advancedUpgradeState = AdvancedUpgradeState.UNDEFINED;
		String str;
		str = String.format("TAG_PAUSE2: getRebootingCount(%d) getNewCount(%d) getOldCount(%d) nodesCount(%d)" +
				"nodesOnlineCount(%d) nodesClusterCount(%d) getState(%s) isFirstPauseFlag(%s)",
				this.state.getRebootingCount(), this.state.getNewCount(),
				this.state.getOldCount(), this.nodesCount, this.nodesOnlineCount,
				this.nodesClusterCount, this.state.getState().toString(),
				this.uss.isFirstPauseFlag() ? "Y" : "N");
		logger.info("StateDetails:" + str);
		if (this.state.getRebootingCount() == 0 && this.state.getNewCount() == 0 
				&& this.state.getOldCount() == this.nodesCount &&
				this.nodesCount == this.nodesOnlineCount &&
				this.nodesCount == this.nodesClusterCount &&
				this.state.getState() == TPDArrayUpgradeState.State.UPGRADING) {
			advancedUpgradeState = AdvancedUpgradeState.ALL_OLD; 
		} else if (this.state.getRebootingCount() == 0 && this.state.getNewCount() == this.nodesCount 
				&& this.state.getOldCount() == 0 &&
				this.nodesCount == this.nodesOnlineCount &&
				this.nodesCount == this.nodesClusterCount &&
				this.state.getState() == TPDArrayUpgradeState.State.UPGRADING) {
			advancedUpgradeState = AdvancedUpgradeState.ALL_NEW; 
		} else if (this.state.getRebootingCount() == 0 && this.state.getNewCount() > 0 
				&& this.state.getOldCount() > 0 &&
				this.nodesCount == this.nodesOnlineCount &&
				this.nodesCount == this.nodesClusterCount &&
				this.state.getState() == TPDArrayUpgradeState.State.UPGRADING) {
			advancedUpgradeState = AdvancedUpgradeState.OLD_NEW;
		}
		logger.info("TAG_PAUSE2: AdvancedUpgradeState:" + advancedUpgradeState.toString());
		return advancedUpgradeState;
	}

	/**
	 * Sets the user-exit marker each time it is checked while the exit flag is on.
	 */
	private boolean isUpgradeCompleteUsingUserExit() {
		if (this.exitUpgradeFlag == true) {
			logger.info("*** UPGRADE Complete via User Exit ***");
			this.setMarker(Marker.USER_EXIT_CMD);
		}
		return this.exitUpgradeFlag;
	}
	
	@Override
	protected boolean isUpgradeComplete() {
		return (this.isUpgradeCompleteUsingUserExit() ||
				super.isUpgradeCompleteDefault() ||
				this.isUpgradeCompleteUsingAbortCommand());
	}
	
	public boolean isRevertNodeFlag() {
		// A user state of 'C' in the info forces revert mode whatever revertNodeFlag holds.
		if (this.getInfo() != null && this.getInfo().getStateUser() == 'C') {
			return true;
		}
		return this.revertNodeFlag;
	}

	@Override
	protected boolean isRevertNodeFlag2() {
		return isRevertNodeFlag();
	}

	private boolean isUpgradeCompleteUsingAbortCommand() {
		// Complete only after an abort was launched by a user PREV. That needs either the common
		// completion checks on the state passing, or no upgrade in progress any more.
		if (this.errorFlag == true) {
			return false;
		}
		logger.info("Inside isUpgradeCompleteUsingAbortCommand");
		if ((this.state != null && this.state.isUpgradeCompleteCommonOperations(this.cmd))
				&& upgradesysAbortCount > 0) {
			logger.info("*** UPGRADE Complete via Abort-1 ***");
			this.setMarker(Marker.ABORT_CMD);
			return true;
		}
		if (this.uss.getUpgdinprog() ==0 && upgradesysAbortCount > 0) {
			logger.info("*** UPGRADE Complete via Abort-2 ***");
			this.setMarker(Marker.ABORT_CMD);
			return true;
		} 
		return false;
	}

	private boolean revertNodeFlag = false;
	private boolean exitUpgradeFlag = false;
	/**
	 * At most one command at a time; null means the slot is free for a new launch.
	 */
	private TPDArrayUpgradeMonitorSingleCmd activeSingleCmd = null;

	enum AdavncedUpgradeTPDCommand {
		UPGRADE_NODE, REVERT_NODE, FINISH, ABORT
	}
}
