/*
 * Follows one iteration of upgrade checks on an array. Every 5 seconds it polls the operation
 * status and per-check results, builds an indexed check list from the first results it sees, and
 * reports each check as its state is recorded. State that lasts beyond this tracker lives in
 * chkHdr: the check list, the name-to-index map, per-check states, display flags and the iteration
 * number. When the operation stops running, the tracker ends only if the header's finish flag is
 * set, after printing totals and a summary of non-passing checks. Otherwise it keeps polling.
 */
package com.zennoro.inform.data.upgrade.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeStatusHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeStep;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TPDArrayUpgradeChainExecutionTrackerChecks extends
		TPDArrayUpgradeChainExecutionTrackerCommon {

	private static Logger logger = Logger
			.getLogger(TPDArrayUpgradeChainExecutionTrackerChecks.class);

	/**
	 * The constructor increments this header's iteration count every time a tracker is built on
	 * it.
	 */
	private TPDArrayUpgradeCheckStateHdr chkHdr = null;

	public TPDArrayUpgradeChainExecutionTrackerChecks(
			final String ipAddress,
			final TPDArrayUpgradeWrap wrap,
			final Long timestamp,
			final TPDArrayUpgradeMessageHandler msgHandler,
			final TPDArrayUpgradeCheckStateHdr chkHdr) {
		super(ipAddress, wrap, timestamp, msgHandler);
		this.chkHdr = chkHdr;
		chkHdr.incrIteration();
	}

	/**
	 * Number of finished 5 second polls; results are only processed once it is above zero, so the
	 * first poll only builds the check list unless the checks have already finished.
	 */
	private int count = 0;
	/**
	 * Filled only by updateCheckStateCounters during the final summary.
	 */
	private Integer passedChecks = 0;
	private Integer failedChecks = 0;
	private Integer notRunChecks = 0;
	private Integer tempFailedChecks = 0;
	private Integer warnChecks = 0;
	private Integer notApplicableChecks = 0;

	/**
	 * Runs once per header: only while the check list is null and results exist. Indices are
	 * 1-based, so results [A, B] map A to 1 and B to 2. With a duplicate name, the list keeps both
	 * entries and the map keeps the later index.
	 */
	private void createCheckList(final List<TPDBaseObject> objs) {

		if (chkHdr.getCheckList() == null) {
			if (objs != null) {
				List<String> checkList = new ArrayList<String>();
				Map<String, Integer> checkListMap = new HashMap<String, Integer>();
				for (int i = 0; i < objs.size(); i++) {
					TPDCmdUpgradeCheckResults log = (TPDCmdUpgradeCheckResults) objs
							.get(i);
					checkList.add(log.getTestName());
					checkListMap.put(log.getTestName(), i + 1);
				}
				chkHdr.setCheckList(checkList);
				chkHdr.setCheckListMap(checkListMap);
			}
		}
	}

	/**
	 * While polling (summaryFlag false), only checks for which chkHdr.add returns an element are
	 * reported. In summary mode every check is reported. Passed checks are shown only while
	 * polling, not-run checks only in the summary, and the other results in both.
	 */
	private void processAndDisplayTpdCheckResults(
			final List<TPDBaseObject> objs, final boolean summaryFlag) {
		TPDArrayUpgradeMessage msg = null;
		if (summaryFlag) {
			chkHdr.dump("top");
		}

		if (objs != null && count > 0 && objs.size() > 0) {
			for (int i = 0; i < objs.size(); i++) {
				TPDCmdUpgradeCheckResults log = (TPDCmdUpgradeCheckResults) objs
						.get(i);
				logger.info("Processing checks: i: " + i + "; name: "
						+ log.getTestName() + "; results: "
						+ log.getTestReturn() + "; count: " + count);
				// Reset for each check, so detail text from an earlier check is never attached to
				// this one.
				msg = null;
				if (log.getTestText() != null && !log.getTestText().isEmpty()) {
					msg = new TPDArrayUpgradeMessage(
							"Upgrade.task.check.results",
							"Results from %1: %2",
							new Object[] { log.getTestName(),
									"\n" + log.getTestText() });
				}

				TPDArrayUpgradeCheckState element = chkHdr.add(
						log.getTestName(), log.getTestReturn(), msg);

				if (element != null || summaryFlag) {

					String val = log.getTestName();
					// Null if this name was not in the results the map was built from.
					Integer id = chkHdr.getCheckListMap().get(val);
					boolean displayFlag = false;
					switch (log.getTestReturn()) {
					case TPDCmdUpgradeCheckResults.RC_PASS:
						if (!summaryFlag) {
							msgHandler.updateTaskMessage(
									"Upgrade.task.checks.checkPassed",
									"[%1] Check Name: %2; Check Status: Passed",
									id, val);
							displayFlag = true;
						}
						break;
					case TPDCmdUpgradeCheckResults.RC_FAILPERM:
						msgHandler
								.updateTaskMessage(
										"Upgrade.task.checks.checkFailed",
										"[%1] Check Name: %2; Check Status: Failed",
										id, val);
						displayFlag = true;
						break;
					case TPDCmdUpgradeCheckResults.RC_FAILTEMP:
						msgHandler
								.updateTaskMessage(
										"Upgrade.task.checks.checkTempFailed",
										"[%1] Check Name: %2; Check Status: Temporarily Failed",
										id, val);
						displayFlag = true;
						break;
					case TPDCmdUpgradeCheckResults.RC_FAILWARN:
						msgHandler
								.updateTaskMessage(
										"Upgrade.task.checks.checkWarn",
										"[%1] Check Name: %2; Check Status: Warning",
										id, val);
						displayFlag = true;
						break;
					case TPDCmdUpgradeCheckResults.RC_FAILNOTRUN:
						if (summaryFlag) {
							msgHandler
									.updateTaskMessage(
											"Upgrade.task.checks.checkNotRun",
											"[%1] Check Name: %2; Check Status: Not Run",
											id, val);
							displayFlag = true;
						}
						break;
					case TPDCmdUpgradeCheckResults.RC_FAILNA:
						msgHandler
								.updateTaskMessage("Upgrade.task.checks.checkNA",
										"[%1] Check Name: %2; Check Status: Not Applicable",
										id, val);
						displayFlag = true;
						break;
					default:
						break;
					}

					// Detail text appears only after a status line was shown for this check.
					if (msg != null && displayFlag) {
						// display check message
						msgHandler.updateTaskMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Adds one to the counter for each result's return code. Codes outside the six known ones are
	 * not counted.
	 */
	private void updateCheckStateCounters(final List<TPDBaseObject> objs) {

		if (objs != null && count > 0 && objs.size() > 0) {
			for (int i = 0; i < objs.size(); i++) {
				TPDCmdUpgradeCheckResults log = (TPDCmdUpgradeCheckResults) objs
						.get(i);

				switch (log.getTestReturn()) {
				case TPDCmdUpgradeCheckResults.RC_PASS:
					passedChecks++;
					break;
				case TPDCmdUpgradeCheckResults.RC_FAILPERM:
					failedChecks++;
					break;
				case TPDCmdUpgradeCheckResults.RC_FAILTEMP:
					tempFailedChecks++;
					break;
				case TPDCmdUpgradeCheckResults.RC_FAILWARN:
					warnChecks++;
					break;
				case TPDCmdUpgradeCheckResults.RC_FAILNOTRUN:
					notRunChecks++;
					break;
				case TPDCmdUpgradeCheckResults.RC_FAILNA:
					notApplicableChecks++;
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void executeContinue() throws Exception {
		TPDArrayUpgradeMessage msg = null;
		msg = new TPDArrayUpgradeMessage("Upgrade.task.checks.iteration",
				"Check iteration: %1",
				new Object[] { chkHdr.getIteration() });
		msgHandler.updateTaskMessage(msg);
		logger.info(msg.getDefaultMessage());

		while (true) {
			TPDArrayUpgradeStatusHdr shdrStatus = (TPDArrayUpgradeStatusHdr) wrap
					.getOperationStatus();
			// Results are fetched for this tracker's timestamp on every pass.
			List<TPDBaseObject> objs = wrap.getOperationData(getTimestamp());

			// Create and set checklist and corresponding map of indices if null
			createCheckList(objs);

			if (chkHdr != null && chkHdr.getCheckList() != null) {

				// The flag is cleared once the total is shown, so it appears once per header even
				// across iterations.
				if (chkHdr.isDisplayChecksTotalFlag()) {
					msg = new TPDArrayUpgradeMessage(
							"Upgrade.task.checks.total", "Checks total: %1",
							new Object[] { chkHdr.getCheckList().size() });
					msgHandler.updateTaskMessage(msg);
					logger.info(msg.getDefaultMessage());
					chkHdr.setDisplayChecksTotalFlag(false);
				}
			}

			// write checks to UI...
			processAndDisplayTpdCheckResults(objs, false);

			// A missing status is treated as an operation that is no longer running.
			if (shdrStatus != null && shdrStatus.isRunning()) {
				// running so continue sleep
			} else {
				logger.info("!shdrStatus.isRunning()");

				if (chkHdr.isFinishFlag()) {
					logger.info("TAG_CHK_HDR: Checks finished Totally ");

					if (count == 0) {
						// finished on the first poll, so show the results now
						count++;
						processAndDisplayTpdCheckResults(objs, false);
					}

					// Cleared below, so totals and the summary are shown once per header.
					if (chkHdr.isDisplayResultsFlag()) {
						// Calculate passed, failed, notrun checks
						// Display summary TPD checks message
						updateCheckStateCounters(objs);

						msg = new TPDArrayUpgradeMessage(
								"Upgrade.task.checks.results",
								"Checks finished; %1 passed; %2 failed; %3 temporarily failed; %4 warning; %5 not run.",
								new Object[] { passedChecks, failedChecks,
										tempFailedChecks, warnChecks,
										notRunChecks });
						msgHandler.updateTaskMessage(msg);
						logger.info(msg.getDefaultMessage());
						msg = null;

						// only summarize failed, temperorily failed, warn and
						// not run checks
						if (failedChecks.intValue() > 0
								|| tempFailedChecks.intValue() > 0
								|| warnChecks.intValue() > 0
								|| notRunChecks.intValue() > 0) {
							// checks summary header
							msg = new TPDArrayUpgradeMessage(
									"Upgrade.task.checks.summary",
									"Checks summary", new Object[] {});
							msgHandler.updateTaskMessage(msg);
							msg = null;

							// display checks that need summarizing
							processAndDisplayTpdCheckResults(objs, true);
						}
						// Cleared whether or not a summary section was needed.
						chkHdr.setDisplayResultsFlag(false);
					}
					return; // this is the finish line!
				} else {
					logger.info("TAG_CHK_HDR: Checks finished Iteration only.");
				}
			}
			// Trace: pass one runs with count 0 and only builds the list, count then becomes 1,
			// and pass two reports results.
			Thread.sleep(5000);
			count++;
		}
	}

	@Override
	protected void updateFirstStepToRunning() {
		// Only a POST_CHECK operation marks its step RUNNING; for other operation types the retry
		// buffer is left as it is.
		if (wrap.getOpFileTypeCmd() == TPDArrayUpgradeUtils.OpFileType.POST_CHECK) {
			TPDArrayUpgradeRetryBuffer.updateStep(
					TPDArrayUpgradeStep.ID.POST_CHECK,
					TPDArrayUpgradeStep.State.RUNNING, ipAddress);
		}
	}
}
