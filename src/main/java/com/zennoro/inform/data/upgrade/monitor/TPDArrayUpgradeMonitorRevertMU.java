/*
 * Monitors the reverting of an upgrade by reusing the offline monitor, changing only how
 * completion, the final version message and the ping-failure marker are decided. When the target
 * version string contains "3.2.1", completion is read from the upgrade state returning to START.
 * Otherwise, or when there is no info or target string, the offline completion check decides. On
 * completion the node-cluster status message is computed from the tracked nodes. The final version
 * step only checks that the stored version has base and build values.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeState;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;

public class TPDArrayUpgradeMonitorRevertMU extends TPDArrayUpgradeMonitorOffline {

	public static final int MIN_PING_FAIL_COUNT = 3;

	private Logger logger = null;
	/**
	 * Set only through the setter; nothing in this class reads it.
	 */
	private boolean revertedToChelsea = false;

	public TPDArrayUpgradeMonitorRevertMU() {
		logger = Logger.getLogger(TPDArrayUpgradeMonitorRevertMU.class);
	}

	@Override
	protected void processCheckpointFinalVersion() {
		// Validates the version already stored in the final checkpoint; nothing is compared
		// against a target.
		TPDVersion arrayVersion = checkpointFinal.getTpdversion();
		boolean versionError = true;
		TPDArrayUpgradeMessage msg = null;

		if (arrayVersion == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.arrayNull",
					"Version Error: array version is null.", new Object[0]);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (arrayVersion.getBase() == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.arrayBaseNull",
					"Version Error: array base version is null.", new Object[0]);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (arrayVersion.getBuild() == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.arrayBuildNull",
					"Version Error: array build version null.", new Object[0]);
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.revertSuccess",
					"Array successfully reverted to version %1, build %2.", new Object[] { arrayFinal.getVersion().getBase(), arrayFinal.getVersion().getBuild() });
			versionError = false;
		}

		// Only failures store their message in the final checkpoint; a successful revert is only
		// logged.
		if (versionError) {
			logger.error(msg.getDefaultMessage());
			checkpointFinal.setVersionMessage(msg);
		} else {
			logger.info(msg.getDefaultMessage());
		}
	}

	@Override
	public final boolean isUpgradeComplete() {

		boolean upgradeCompleteFlag = false;

		// Allow for CHELSEA_VERSION version variation
		if ( info == null) { 
			// A null info or a null target string falls back to the offline completion check.
			upgradeCompleteFlag = super.isUpgradeCompleteOffline();
		} else if ( info.getTargetVersionStr() == null) {
			upgradeCompleteFlag = super.isUpgradeCompleteOffline();
		} else if ( !info.getTargetVersionStr().contains("3.2.1")) {
			upgradeCompleteFlag = super.isUpgradeCompleteOffline();
		} else if (isChelseaUpgradeComplete() == true) {
				// Only a target containing '3.2.1' reaches the state-based check.
				upgradeCompleteFlag = true;
		}

		if (upgradeCompleteFlag == true) {
			// Computed only once completion is reported, from the nodes tracked during the run.
			nodeMissingErrorMessage = super.getInfo().getNodeTracking().computeNodeClusterStatusMessage(nodes);
		}

		return upgradeCompleteFlag;
	}

	private boolean isChelseaUpgradeComplete() {
		// Without a state or upgradesys status the state check cannot be made, so the offline
		// check decides.
		if ((state == null) || (state.getUpgradesysStatus() == null)) {
			return super.isUpgradeCompleteOffline();
		}

		// The revert is complete once the state is back at START
		if (state.getState().equals(TPDArrayUpgradeState.State.START)) {
			logger.info("*** UPGRADE Complete ***");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.UPGRADE_COMPLETE);
			return true;
		} else {
			return false;
		}
	}

	public boolean isRevertedToChelsea() {
		return revertedToChelsea;
	}

	public void setRevertedToChelsea(boolean revertedToChelsea) {
		this.revertedToChelsea = revertedToChelsea;
	}

	@Override
	protected void setPingFailMarker() {
		// Ping failures during a revert are marked as the offline node-reboot phase.
		setMarker(TPDArrayUpgradeMarkerUtil.Marker.OFFLINE_UPGRADE_NODES_REBOOT);

	}
	
}
