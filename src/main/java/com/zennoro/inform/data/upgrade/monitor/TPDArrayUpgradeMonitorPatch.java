/*
 * Monitors a patch install on an array as a subclass of the general upgrade monitor, replacing its
 * hooks with patch-specific ones. Completion comes from the upgrade state's patch-command check
 * and is blocked by a recorded error. Markers are chosen from the upgradesys status fields, and
 * APPLY_PATCH is forced on an error exit before any post-upgrade command has run. The post-upgrade
 * step runs only after a doupdate was processed. Once complete, processCheckpointFinalVersion
 * looks for the target patch id in the patches of the final array and the start checkpoint, then
 * stores the resulting message and any FAIL result in the final checkpoint.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;

import java.util.Arrays;
import java.util.List;

public class TPDArrayUpgradeMonitorPatch extends TPDArrayUpgradeMonitor {

	private Logger logger = null;

	public TPDArrayUpgradeMonitorPatch() {
		logger = Logger.getLogger(TPDArrayUpgradeMonitorPatch.class);

	}

	@Override
	protected void initAdditionalObjects() {
		logger.info("Inside TPDArrayUpgradeMonitorPatch");
		// Only the base class's patch recovery abort timeout is set up here; no other extra
		// objects are created for patches.
		super.updatePatchRecovAbortTimeout();
	}

	@Override
	protected synchronized void injectMarkerPatch() {
	}

	@Override
	protected boolean isUpgradeComplete() {

		// A recorded error means completion is never reported, whatever the upgrade state says.
		if (errorFlag == true) {
			return false;
		}

		if ((state != null) && (state.isUpgradeCompleteUsingPatchCommand(cmd))) {

			// On an error exit the marker hook runs first, but this class overrides it with an
			// empty body, so only UPGRADE_COMPLETE is set.
			if (isErrorExitFlag()) {
				injectMarkerPatch();
			}

			logger.info("*** PATCH UPGRADE Complete ***");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.UPGRADE_COMPLETE);
			return true;
		}

		return false;
	}
	
	@Override
	protected void processCheckpointFinalVersion() {
		// The target version is stored in the final checkpoint before any check, so it is recorded
		// even when a later branch fails or returns early.
		TPDVersion targetVersion = info.getTargetVersion();
		checkpointFinal.setTpdversion(targetVersion);
		TPDArrayUpgradeMessage msg = null;
		boolean versionError = true;

		// The branches run in order, and each later one dereferences what the earlier ones proved
		// non-null; every failing branch records FAIL and leaves versionError true.
		if (targetVersion == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.null",
					"Version Error: target HPE 3PAR OS version is null", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (targetVersion.getPatches() == null) {
			String version = info.getTargetVersionStr();
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.notPatch",
					"Version Error: target HPE 3PAR OS version (%1) is not a patch.",
					new Object[] { version });
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (targetVersion.getPatches().startsWith("U")) {
			// patches with a 'U' id are not verified here
			return;
		} else if (arrayFinal == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.finalArrayNull",
					"Version Error: Final array is null.", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (arrayFinal.getVersion() == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.finalArrayVersionNull",
					"Version Error: Final array version is null.", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (arrayFinal.getVersion().getPatches() == null) {
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.finalArrayPatchNull",
					"Version Error: Final array patch version is null.", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		} else if (arrayFinal.getVersion().getPatches().contains(targetVersion.getPatches())) {
			String version = info.getTargetVersionStr();
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.patchSuccess",
					"Patch %1 successfully deployed.", new Object[] { version });

			// If the start checkpoint already listed the patch, the message is replaced to say it
			// existed before; it still counts as success.
			if (info.getCheckpointStart() != null) {
				if (info.getCheckpointStart().getTpdversion() != null) {
					if (info.getCheckpointStart().getTpdversion().getPatches() != null) {
						if (info.getCheckpointStart().getTpdversion().getPatches()
								.contains(targetVersion.getPatches())) {
							msg = new TPDArrayUpgradeMessage("Upgrade.task.version.patchSucces2",
									"Patch %1 successfully deployed. Also existed on HPE 3PAR OS Version prior to applying patch.",
									new Object[] { version });
						}
					}
				}
			}
			versionError = false;
		} else if ((info.getCheckpointStart() != null)
				&& (info.getCheckpointStart().getTpdversion() != null)
				&& (info.getCheckpointStart().getTpdversion().getPatches() != null)
				&& isPatchInstalled(info.getCheckpointStart().getTpdversion().getPatches(), targetVersion.getPatches())) {
			// Reached when the substring test failed: the start patches are searched again with
			// the id's first character forced to 'P', and a hit counts as success.
			String version = info.getTargetVersionStr();
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.patchSucces2",
					"Patch %1 successfully deployed. Also existed on HPE 3PAR OS Version prior to applying patch.",
					new Object[] { version });
			versionError = false;
		} else if (isPatchInstalled(arrayFinal.getVersion().getPatches(), targetVersion.getPatches())) {
			// This is the same 'P'-prefixed lookup, made on the final array's list.
			String version = info.getTargetVersionStr();
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.patchSuccess",
					"Patch %1 successfully deployed.", new Object[] { version });
			versionError = false;
		} else {
			// No lookup found the patch, so the deploy is reported as failed.
			msg = new TPDArrayUpgradeMessage("Upgrade.task.version.patchFailed",
					"Version Error: Patch does not exist on new HPE 3PAR OS Version.", new Object[0]);
			updateFinalRC2(TPDArrayUpgradeCheckpoint.FinalRC.FAIL);
		}

		// The log level follows the outcome, and the message is stored in every branch except the
		// 'U' early return.
		if (versionError) {
			logger.error(msg.getDefaultMessage());
		} else {
			logger.info(msg.getDefaultMessage());
		}
		checkpointFinal.setVersionMessage(msg);
	}
	
	// Looks for the patch id, with its first character replaced by 'P', in a comma separated list
	private boolean isPatchInstalled (String installedPatches, String patch) {
		  // Splitting on commas with surrounding whitespace removed turns 'P01 , P05' into [P01,
		  // P05].
		  List<String> items = Arrays.asList(installedPatches.split("\\s*,\\s*"));
		  StringBuilder searchKey = new StringBuilder(patch);
		  // The patch id must be non-empty; e.g. 'X05' becomes 'P05', which must then equal one
		  // list entry exactly.
		  searchKey.setCharAt(0, 'P');
		  String searchString  = searchKey.toString();
		  
		  if (items.contains(searchString)) {
			  return true;
		  }
		return false;
	}



	@Override
	protected void fetchArrayErrors() {
		logger.info("skip processing for patches");
	}
	
	/**
	 * Patch upgrade sleeps 1000 ms (1 second) between iterations
	 */
	@Override
	public long getSleepDelay() {
		return 1000;
	}
	
	@Override
	protected void processUpgradesysPostUpgrade() throws Exception {
		// Both a processed doupdate and no error exit are required; otherwise post-upgrade
		// processing is skipped entirely.
		if ( (doupdateProcessedFlag == true) && (isErrorExitFlag() == false) ) {
			// This block is only valid if "doupdate" was processed
			super.processUpgradesysPostUpgrade();
		}
	}
	
	@Override
	void setMarkerBasedUponState() {
		// Checks run in order, so a zero upgdinprog wins over the other fields; if no branch
		// matches, the marker is left unchanged.
		if (uss == null) {
			logger.info("UNDEFINED");
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.UNDEFINED);

		} else if (uss.getUpgdinprog() == 0){ 
			logger.info("INIT");                          
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.INIT); 

		}else if ((uss.getPostupgrade() == 1) || (uss.getFinishing() == 1)) { 
			// Either postupgrade or finishing at 1 maps to APPLY_PATCH.
			logger.info("APPLY_PATCH");                       
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.APPLY_PATCH);                       

		} else if (uss.getRebootnode() != null) {
			logger.error("Rebooting node. i/f error. Cannot happen in patch. Node: " + uss.getRebootnode());                   
			// The reboot node number is turned into its per-node marker, even though the log
			// treats this case as unexpected for patches.
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.nodeNumToMarker(uss.getRebootnode()));  
		}

		else if (uss.isIdleState()) {                 
			logger.info("WAIT_IDLE_STATE");                   
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.WAIT_IDLE_STATE); 
		}
	}
	
	/*
	 * On error exit with no post-upgrade command run, force the APPLY_PATCH marker
	 */
	@Override
	protected synchronized void processMarkerForThisIteration() {
		// Setting the marker before super runs lets the base processing see APPLY_PATCH for this
		// iteration.
		if ( (isErrorExitFlag()) && (postupgradeSubCmd.getCmdCount() == 0) ){
			setMarker(TPDArrayUpgradeMarkerUtil.Marker.APPLY_PATCH);
		}
		super.processMarkerForThisIteration();
	}
	
	@Override
	protected boolean isFastUpgrade() {
		return true;
	}
}
