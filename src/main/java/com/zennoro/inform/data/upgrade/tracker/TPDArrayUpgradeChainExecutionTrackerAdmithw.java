/*
 * Follows an admithw upgrade operation on one array. It polls the operation status through the
 * wrap and streams newly appended command output from a checks monitor into the task log. The
 * monitor is looked up by IP address until it is found. Each snapshot of its task detail is
 * compared with the one before, and only the tail that grew is published. lastLogWrittenToUI keeps
 * the last snapshot, so postProcessWriteLogToUI publishes only what the final checkpoint adds
 * beyond it. The loop ends once a status read returns null or a status that is no longer running.
 */
package com.zennoro.inform.data.upgrade.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeStatusHdr;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeStep;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksMonitor;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

public class TPDArrayUpgradeChainExecutionTrackerAdmithw extends
		TPDArrayUpgradeChainExecutionTrackerCommon {

	private static Logger logger = Logger
			.getLogger(TPDArrayUpgradeChainExecutionTrackerAdmithw.class);

	public TPDArrayUpgradeChainExecutionTrackerAdmithw(
			final String ipAddress, final TPDArrayUpgradeWrap wrap,
			final Long timestamp, final TPDArrayUpgradeMessageHandler msgHandler) {
		super(ipAddress, wrap, timestamp, msgHandler);
	}

	@Override
	protected void executeContinue() throws Exception {
		String curr = null;
		String prev = null;
		int loopCount = 0;

		TPDArrayUpgradeChecksMonitor monitor = null;

		while (true) {

			// The first poll runs at once; each later poll waits 30 seconds.
			if (loopCount > 0) {
				Thread.sleep(30000);
			}
			loopCount++;

			TPDArrayUpgradeStatusHdr shdrStatus = null;

			try {
				shdrStatus = (TPDArrayUpgradeStatusHdr) wrap
						.getOperationStatus();
			} catch (Exception e) {
				logger.error("executeContinue: ExceptionStack", e);
				// A failed status read skips the rest of this pass, including the exit check, so
				// the loop retries after the next sleep.
				continue;
			}

			// Looked up again on every pass until the monitor is registered under this IP address.
			if (monitor == null) {
				monitor = (TPDArrayUpgradeChecksMonitor) TPDArrayUpgradeObjects
						.getFromMapLRT(ipAddress,
								TPDArrayUpgradeObjects.OpSema.ADMINHW_MONITOR,
								TPDArrayUpgradeObjects.OpSemaType.PROD);
			}

			if (monitor != null) {
				prev = curr;
				curr = monitor.getTaskDetail();
				if (curr != null) {
					String newDeltaStr = diffLogData(prev, curr);
					if (newDeltaStr != null) {

						if (prev == null) {
							msgHandler
									.updateTaskMessage(
											"Upgrade.task.admithw.log",
											"Adminhw command output from array follows:");
						}

						// publish new array log to gui NOW!
						msgHandler.updateTaskLogArrayOutput(newDeltaStr.trim());
					}
					// Recorded even when nothing new was appended, so postProcessWriteLogToUI
					// diffs against the latest snapshot.
					setLastLogWrittenToUI(curr);
				}
			}

			// The check comes after output is published, so the last poll's output still reaches
			// the UI before exit.
			if (shdrStatus == null || !shdrStatus.isRunning()) {
				logger.info("ADMITHW thread done: shdrStatus == null || (!shdrStatus.isRunning(): Possible finished..");
				break;
			}
		}
	}

	@Override
	protected void postProcessWriteLogToUI(
			final TPDArrayUpgradeCheckpoint checkpointStop) {

		// For example, if "abc" was last written and the checkpoint holds "abcdef", only "def" is
		// sent. Unlike the loop, this text is not trimmed.
		String newDeltaStr = diffLogData(lastLogWrittenToUI,
				checkpointStop.getArrayCommandData());
		if (newDeltaStr != null) {

			if (lastLogWrittenToUI == null) {
				msgHandler
						.updateTaskMessage("Upgrade.task.admithw.log",
								"Adminhw command output from array follows:");
			}
			msgHandler.updateTaskLogArrayOutput(newDeltaStr);
		}
	}

	/**
	 * Treats curr as prev with text appended. A null curr gives null, a null prev gives all of
	 * curr, and a longer curr gives the part past prev's length. Otherwise the result is null. For
	 * example, prev "ab" and curr "abcd" give "cd". The prefix itself is not compared.
	 */
	private String diffLogData(final String prev, final String curr) {
		String newDeltaStr = null;
		if (curr == null) {
			return newDeltaStr;
		}
		if (prev == null) {
			return curr;
		}
		int lenPrev = prev.length();
		int lenCurr = curr.length();
		if (lenCurr > lenPrev) {
			newDeltaStr = curr.substring(lenPrev);
		}
		return newDeltaStr;
	}

	private String lastLogWrittenToUI = null;

	private String getLastLogWrittenToUI() {
		return lastLogWrittenToUI;
	}

	private void setLastLogWrittenToUI(final String lastLogWrittenToUI) {
		this.lastLogWrittenToUI = lastLogWrittenToUI;
	}

	@Override
	protected void updateFirstStepToRunning() {
		// Marks the ADMITHW step RUNNING in the retry buffer for this array.
		TPDArrayUpgradeRetryBuffer.updateStep(TPDArrayUpgradeStep.ID.ADMITHW,
				TPDArrayUpgradeStep.State.RUNNING, ipAddress);
	}
}
