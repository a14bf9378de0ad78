/*
 * Abstract holder for the tracked progress of an array upgrade: node counters, node numbers, a
 * retry code and message, the last error and a coarse State. It also keeps the raw upgradesys
 * state and status results, which subclasses fill in upgradesysStatus and then turn into counters.
 * Subclasses decide when the upgrade is complete and when a finish command may run. This base
 * class supplies the check for running the auto command.
 */
package com.zennoro.inform.data.upgrade.core;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdCommon;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysState;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStatus;

public abstract class TPDArrayUpgradeState extends TPDBaseObject {

	public enum State {
		START, UPGRADING, PING_FAIL, PKG_DIST, FAIL, UNDEFINED
	};

	/**
	 * Starts as UNDEFINED until a subclass or caller sets it; tryToRunAutoCommandForOnlineUpgrades
	 * needs UPGRADING.
	 */
	private State state = State.UNDEFINED;

	// Raw data
	protected TPDCmdUpgradesysState upgradesysState = null;

	public TPDCmdUpgradesysState getUpgradesysState() {
		return upgradesysState;
	}

	protected TPDCmdUpgradesysStatus upgradesysStatus = null;

	public TPDCmdUpgradesysStatus getUpgradesysStatus() {
		return upgradesysStatus;
	}

	private int oldCount = 0;
	private int newCount = 0;
	/**
	 * Must be zero before tryToRunAutoCommandForOnlineUpgrades returns true.
	 */
	private int rebootingCount = 0;
	/**
	 * Node numbers start at -1, meaning none recorded yet.
	 */
	private int rebootingNodeNumber = -1;
	private int nextNodeNum = -1;
	private int prevNodeNum = -1;
	private String lastErr = null;

	private int retryRC = 0;
	private String retryRCMsg = null;

	public String getRetryRCMsg() {
		return retryRCMsg;
	}

	public void setRetryRCMsg(String retryRCMsg) {
		this.retryRCMsg = retryRCMsg;
	}

	public int getRetryRC() {
		return retryRC;
	}

	public void setRetryRC(int retryRC) {
		this.retryRC = retryRC;
	}

	public abstract void upgradesysUpdateCountersForUpgradeInProgress(
			TPDArrayUpgradeCmdHdr hdr);

	// Get the raw intel
	public abstract void upgradesysStatus(TPDArrayUpgradeCmdHdr hdr);

	public abstract boolean tryToRunFinishCommandForOnlineUpgrades(
			TPDArrayUpgradeThreadCmdCommon cmd, int nodesCount,
			int nodesClusterCount, int nodesOnlineCount);

	public boolean tryToRunAutoCommandForOnlineUpgrades(
			TPDArrayUpgradeThreadCmdCommon cmd, int nodesCount,
			int nodesClusterCount, int nodesOnlineCount) {
		// True only when all four conditions hold. Example: nodesCount 4 with 4 online, 4 in the
		// cluster, 0 rebooting, state UPGRADING and the exit flag set gives true; with only 3
		// online, or one node still rebooting, it gives false.
		if ((cmd.isExitThreadFlag() == true) && (getRebootingCount() == 0)
				&& (nodesCount == nodesOnlineCount)
				&& (nodesCount == nodesClusterCount)
				&& (getState() == State.UPGRADING)) {
			return true;
		}

		return false;

	}

	public abstract boolean isUpgradeCompleteUsingPatchCommand(
			TPDArrayUpgradeThreadCmdCommon cmd);

	public abstract boolean isUpgradeCompleteCommonOperations(
			TPDArrayUpgradeThreadCmdCommon cmd);

	// ----------------

	public String getLastErr() {
		return lastErr;
	}

	public void setLastErr(String lastErr) {
		this.lastErr = lastErr;
	}

	public int getNextNodeNum() {
		return nextNodeNum;
	}

	public void setNextNodeNum(int nextNodeNum) {
		this.nextNodeNum = nextNodeNum;
	}

	public int getPrevNodeNum() {
		return prevNodeNum;
	}

	public void setPrevNodeNum(int prevNodeNum) {
		this.prevNodeNum = prevNodeNum;
	}

	public int getRebootingNodeNumber() {
		return rebootingNodeNumber;
	}

	public void setRebootingNodeNumber(int rebootingNodeNumber) {
		this.rebootingNodeNumber = rebootingNodeNumber;
	}

	@Override
	public String toString() {
		// Example output: "[old, new, reboot, state]          = [2, 2, 0, UPGRADING]". The
		// null-default raw data and node numbers are not included.
		String s = String.format(
				"[old, new, reboot, state]          = [%d, %d, %d, %s]",
				oldCount, newCount, rebootingCount, state.toString());
		return s;
	}

	public int getOldCount() {
		return oldCount;
	}

	public void setOldCount(int oldCount) {
		this.oldCount = oldCount;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public int getRebootingCount() {
		return rebootingCount;
	}

	public void setRebootingCount(int rebootingCount) {
		this.rebootingCount = rebootingCount;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

}
