/*
 * Monitors removal of a patch from an array as a subclass of the general upgrade monitor.
 * Completion follows the upgrade state's patch-command check unless an error was recorded, and
 * array error fetching is skipped. The final step compares the patch string in the start
 * checkpoint with the one in the final checkpoint. No patches left means the patch was removed, an
 * unchanged string means FAIL, and any other change means the last patch was removed.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;

public class TPDArrayUpgradeMonitorRevertPatch extends TPDArrayUpgradeMonitor {
	
	private Logger logger = null;

	public TPDArrayUpgradeMonitorRevertPatch() {
		logger = Logger.getLogger(TPDArrayUpgradeMonitorRevertPatch.class);
		
	}

	@Override
	protected void initAdditionalObjects() {
		logger.info("Inside TPDArrayUpgradeMonitorRevertPatch");
		// Only the base class's patch recovery abort timeout is set up here.
		super.updatePatchRecovAbortTimeout();
	}
	
	@Override
	protected boolean isUpgradeComplete() {

		if (errorFlag == true) {
			return false;
		} 

		if ((state != null) && (state.isUpgradeCompleteUsingPatchCommand(cmd))) {
			logger.info("*** PATCH UPGRADE Complete ***");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.UPGRADE_COMPLETE);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void processCheckpointFinalVersion() {
		String patchBefore = null;
		String patchAfter = null;
		// Starts as an internal-error message, which is what gets stored when any consistency
		// check below fails.
		TPDArrayUpgradeMessage msg = new TPDArrayUpgradeMessage(
				"Upgrade.task.error.internal", "Internal Error.", new Object[0]);
		// internal consistency checks before comparing patch versions
		if (info == null) {
			logger.error("info null; Internal Error");
			// Each failed check logs, records FAIL and leaves both patch strings null.
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (info.getCheckpointStart() == null) {
			logger.error("info.getCheckpointStart() null; Internal Error");
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (info.getCheckpointStart().getTpdversion() == null) {
			logger
					.error("info.getCheckpointStart().getTpdversion() null; Internal Error");
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (info.getCheckpointStart().getTpdversion().getPatches() == null) {
			logger
					.error("info.getCheckpointStart().getTpdversion().getPatch() null; Internal Error");
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (checkpointFinal == null) {
			logger.error("checkpointFinal null; Internal Error");
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (checkpointFinal.getTpdversion() == null) {
			logger
					.error("checkpointFinal.getTpdversion() null; Internal Error");
			updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else {
			patchBefore = info.getCheckpointStart().getTpdversion()
					.getPatches();
			patchAfter = checkpointFinal.getTpdversion().getPatches();
			// No patches after the revert means the patch was removed.
			if (patchAfter == null) {
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.version.revertPatchSuccess",
						"Patch removed successfully", new Object[0]);
			} else if (patchBefore.equalsIgnoreCase(patchAfter)) {
				// Compared ignoring case, so 'P01,P02' before and 'p01,p02' after counts as not
				// removed.
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.version.patchNotRemoved",
						"Patch not removed.", new Object[0]);
				updateFinalRC(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
			} else {
				// Any other difference counts as success, e.g. 'P01,P02' before and 'P01' after.
				msg = new TPDArrayUpgradeMessage(
						"Upgrade.task.version.revertPatchSuccess2",
						"Last Patch removed successfully", new Object[0]);
			}
			logger.info(msg.getDefaultMessage());
		}
		// This guard is needed because the checks above may have stopped on a null final
		// checkpoint.
		if (checkpointFinal != null) {
			checkpointFinal.setVersionMessage(msg);
		}
	}

	@Override
	protected void fetchArrayErrors() {
		logger.info("skip processing for patches");
	}

	@Override
	protected boolean isFastUpgrade() {
		logger.info("isFastUpgrade true. PatchRevert..");
		return true;
	}	

	
}
