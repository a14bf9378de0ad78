package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationRCGroup;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.TPDMigrationType;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.op.TPDVolumePair;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.util.TPDI18N;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);

    private TPDFederationManagerUtil federationManagerUtil = null;
    private TPDMigration migrationData = null;
    private TPDDataStoreInterface dataStore = null;
    private boolean processNotificationUpdates = false;

    /**
     * Moves the migration to the state that follows pre-migration, depending on the migration type.
     */
    public void completePreMigration() throws TPDException {

        TPDMigrationType type = migrationData.getMigrationType();
        // The offline type goes straight to RUNNING with no rescan. Online types depend on whether
        // the rescan succeeded, and every other type needs a shutdown.
        if (type == TPDMigrationType.OFFLINE) {

            migrationData.updateState(TPDMigrationState.RUNNING);

        } else if (type == TPDMigrationType.ONLINE || type == TPDMigrationType.ONLINE_VPORT) {

            if (this.rescanVVs()) {
                // A successful rescan still leaves the migration PAUSED when peer motion is set to
                // pause.
                if (migrationData.getPausePeerMotion()) {
                    migrationData.updateState(TPDMigrationState.PAUSED);
                } else {
                    migrationData.updateState(TPDMigrationState.RUNNING);
                }
            } else {
                migrationData.updateState(TPDMigrationState.RESCAN_NEEDED);
            }
        } else if (type == TPDMigrationType.ONLINE_UNZONE) {

            // If the rescan succeeded only unzoning is left, otherwise both a
            // rescan and unzoning are needed.

            if (this.rescanVVs()) {
                migrationData.updateState(TPDMigrationState.UNZONE_NEEDED);
            } else {
                migrationData.updateState(TPDMigrationState.RESCAN_AND_UNZONE_NEEDED);
            }

        } else {
            // Any other migration type requires a shutdown.
            migrationData.updateState(TPDMigrationState.SHUTDOWN_NEEDED);
        }
    }

    /**
     * Records the current time of the destination system as the import start time of every migration volume.
     */
    public void startDataMovement() throws TPDException {

        // The destination array's own clock is used, so every volume gets the same start time from
        // the system that runs the imports.
        Calendar currentServerTime = getCurrentDate(migrationData.getDstArrayUID());

        // Set all of the volume import start times.
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                vol.setImportStartTime(currentServerTime);
            }
        }

    }

    /**
     * Schedule the imports of the virtual volumes when a scheduled date is set.
     */
    public void scheduleVirtualVolumes() throws TPDException {

        // If a scheduled time has been selected for the migration then execute this
        // phase of the workflow.
        Calendar scheduledDateTime = migrationData.getScheduledDateTime();
        // Without a scheduled date this phase is skipped entirely and notification updates stay in
        // their current setting.
        if (scheduledDateTime != null) {

            phaseProcessingInit(TPDMigrationPhase.SCHEDULING);
            // Turned on so that tracker notifications are handled while the scheduled imports are
            // created and the workflow waits for them to start.
            processNotificationUpdates = true;

            this.scheduleImports();
            this.checkScheduleVolumeResult();

            // Wait for the scheduled import tasks to begin.
            this.waitForScheduledImportTasksToBegin();

        }
    }

    /**
     * Import the virtual volumes from the source system to the target system.
     */
    public void importVirtualVolumes() throws TPDException {

        // Initiate creation of imported virtual volumes by creating all imported virtual volume tasks.
        processNotificationUpdates = true;
        // Notification updates are only handled while the import tasks run. They are turned off
        // before the result check, so late updates cannot change the results it reads.
        this.initiateImportvvTasks();
        this.monitorImportvvTasks();
        processNotificationUpdates = false;
        this.checkImportvvResult();

    }

    /**
     * Perform post migration processing
     */
    public void postMigrationProcess() throws TPDException {

        final TPDMigrationPhase currentPhase = TPDMigrationPhase.POST_PROCESSING;

        phaseProcessingInit(currentPhase);
        final String srcArrayUID = migrationData.getSrcArrayUID();
        final String dstArrayUID = migrationData.getDstArrayUID();
        final boolean srcItemCleanup = migrationData.getSourceItemCleanup();
        boolean reportError = false;
        try {

            // Wait for the successful conversion of the target volumes from peer to base volumes.

            this.waitForPeerVolumes(dstArrayUID, currentPhase);

            // Updated volume capabilities of peer volumes

            this.setVolumeCapabilities(dstArrayUID, currentPhase);

            // Remote copy groups are stopped and recreated before the source exports, VV sets and
            // volumes are cleaned up, which keeps this order in place.
            performPostRcMigration(srcArrayUID, dstArrayUID, currentPhase);

            // OIU source systems need their own cleanup steps.

            if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
                this.cleanupVolumeExportsForOIU(currentPhase, srcItemCleanup);
                this.removeVolumeFromVolumeSetForOIU(currentPhase);
                this.removeConsistencyGroupVolumeSetForOIU(dstArrayUID, currentPhase);
            } else {

                this.cleanupVolumeExports(srcArrayUID, currentPhase, srcItemCleanup);
                this.cleanupVVSets(srcArrayUID, currentPhase, srcItemCleanup);
                this.cleanupRcSnapshots(srcArrayUID, currentPhase);
                this.cleanupVolumes(srcArrayUID, currentPhase, srcItemCleanup);

            }

        } finally {
            // Update the migration status to OK for volume having RUNNING as migration state.
            reportError = checkAndChangeVolumeState(currentPhase);
            if (reportError) {
                // The stored last error is preferred so the caller sees the specific failure
                // rather than the generic post-migration message.
                if (StringUtils.isNotEmpty(migrationData.getLastError())) {
                    throw new TPDException(migrationData.getLastError());
                } else {
                    throw new TPDException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API",
                            "Error.POST_MIGRATION_FAILED"));
                }
            }
        }
    }

    /**
     * Marks each RUNNING result of the phase as OK and returns true if any volume ended in a state
     * other than RUNNING or OK, such as SUSPENDED.
     */
    private boolean checkAndChangeVolumeState(TPDMigrationPhase currentPhase) {
        boolean reportError = false;
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                if (result.getState() == TPDMigrationVolumeState.RUNNING) {
                    result.setState(TPDMigrationVolumeState.OK);
                    vol.setMigrationResult(currentPhase, result);
                } else if (result.getState() != TPDMigrationVolumeState.OK) {
                    reportError = true;
                }
            }

        }

        return reportError;
    }

    /**
     * Wait for the successful conversion of all targetvolumes from peer to base volumes.
     */
    private void waitForPeerVolumes(String arrayUID, TPDMigrationPhase currentPhase) throws TPDException {

        // Cleared to true at the start of every pass; any missing or peer destination volume sets
        // it false and breaks out of the inner loop, so one bad volume is enough to trigger
        // another poll.
        boolean isVolumeReady = true;
        // Forces a volume refresh before the first check so the data store reflects the current
        // peer or base state, not an earlier cached copy.
        TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.VOLUME,
                0);

        // Wait for up to 60 seconds for the peer volumes to be
        // finalized.
        Long timeout = System.currentTimeMillis()
                + 60000L;
        // Wait for volumes to be base volume
        while (System.currentTimeMillis() < timeout) {
            isVolumeReady = true;
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                    TPDVolume destVolObj = dataStore.getByName(TPDVolume.class, arrayUID,
                            vol.getDestinationName());
                    if (destVolObj == null) {
                        isVolumeReady = false;
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                TPDI18N.formatWithBundle(
                                        "LOCALIZED_API",
                                        "Error.DESTINATION_VOLUME_NOT_EXIST",
                                        vol.getName()));
                        // Only the inner loop is left here; the outer loop still goes on to the
                        // next VV set, so a volume in a later set can be marked RUNNING during the
                        // same pass.
                        break;
                    } else if (destVolObj.isPeer()) {
                        isVolumeReady = false;
                        setMigrationResult(
                                result,
                                TPDMigrationVolumeState.SUSPENDED,
                                null,
                                TPDI18N.formatWithBundle(
                                        "LOCALIZED_API",
                                        "Error.VOLUMES_NOT_READY_FOR_POSTMIGRATION"));
                        break;
                    } else {
                        setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                        vol.setMigrationResult(currentPhase, result);
                    }
                }
            }
            if (isVolumeReady) {
                return;
            }
            workflowSleep(1000L);
        }
        logger.error(logMigrationDataInfo() + "Few volumes are still in peer state.");
        throw new TPDException(
                TPDI18N.formatWithBundle(
                        "LOCALIZED_API",
                        "Error.VOLUMES_NOT_READY_FOR_POSTMIGRATION"));

    }

    private void performPostRcMigration(String srcArrayUID, String dstArrayUID, TPDMigrationPhase phase)
            throws TPDException {

        List<TPDMigrationRCGroup> migrationRcGroups = migrationData.getMigrationRCGroups();
        // A null or empty group list means there is no remote copy work, so the phase goes on
        // straight to the export and volume cleanup.
        if (migrationRcGroups == null || migrationRcGroups.isEmpty()) {
            return;
        }

        for (TPDMigrationRCGroup migrationRcGroup : migrationRcGroups) {

            checkStopWorkflow();

            try {

                String rcSrcGroupName = null;
                String rcSourceArrayUID = null;
                String rcTargetArrayUID = null;

                /*
                 * The idea here is to pick up the information from the existing RC group for the setup -> source
                 * system is the array where this new group is to be started -> target system is the other array in the
                 * pairing -> primary group is on the source system if a naturalPrimary is true
                 */
                if (migrationRcGroup.getNaturalPrimary()) {
                    // We want the primary pairing as it was before the migration steps
                    rcSrcGroupName = migrationRcGroup.getName();
                    rcSourceArrayUID = migrationRcGroup.getArrayUID();
                    // Get the targets to get the target for the source group
                    long targetSystemID = migrationRcGroup.getTargets().get(0).getTargetSystemID();
                    rcTargetArrayUID = federationManagerUtil.getArrayUidFromID(targetSystemID);
                } else {
                    // We want the source pairing as it was during the migration steps
                    rcSrcGroupName = migrationRcGroup.getRemoteName();
                    // Get the targets to determine the "source" for the source
                    // side of the pair that will actually have the RC group
                    long srcSystemID = migrationRcGroup.getTargets().get(0).getTargetSystemID();
                    rcSourceArrayUID = federationManagerUtil.getArrayUidFromID(srcSystemID);
                    // The target is the name we are using for the basic migration of the volume
                    rcTargetArrayUID = migrationRcGroup.getArrayUID();
                }
                // Find the rc group information and if a sync should be done.

                String rcSourceArrayName = getSystemName(rcSourceArrayUID);
                // The result is not used; only the lookup for the target array is carried out.
                getSystemName(rcTargetArrayUID);

                TPDRemoteCopy rcopy = federationManagerUtil.getRemoteCopyForSystem(rcSourceArrayUID);
                if (rcopy == null) {
                    throw new TPDException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API",
                            "Error.RC_NOT_CONFIGURED", rcSourceArrayName));
                }

                TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rcopy, rcSrcGroupName);
                if (rcGroup != null) {

                    TPDRemoteCopyGroupTarget rcGroupTarget = rcGroup.getTargets().get(0);
                    String targetArrayUID = federationManagerUtil.getArrayUidFromID(rcGroupTarget
                            .getTargetSystemID());

                    // Compare the source and target as if it where the source
                    // was the primary array
                    if (targetArrayUID.equals(rcTargetArrayUID)) {

                        // A synchronous long-distance group, an asynchronous group or a group that
                        // is not primary is treated as changed since the migration was set up, and
                        // the migration is stopped.
                        if (rcGroup.isSynchronousLongDistance()) {
                            throw new TPDException(TPDI18N.formatWithBundle(
                                    "LOCALIZED_API",
                                    "Error.RC_GRP_SYNCLD_CHANGED", rcSrcGroupName));
                        }

                        if (rcGroup.isAsynchronous()) {
                            throw new TPDException(TPDI18N.formatWithBundle(
                                    "LOCALIZED_API",
                                    "Error.RC_GRP_MODE_CHANGED", rcSrcGroupName));
                        }

                        if (rcGroup.isPrimaryRole() == false) {
                            throw new TPDException(TPDI18N.formatWithBundle(
                                    "LOCALIZED_API",
                                    "Error.RC_GRP_ROLE_CHANGED", rcSrcGroupName));
                        }

                        // Sync a periodic rc group before it is stopped, but only
                        // when it is on its natural primary
                        if (migrationRcGroup.isPeriodic() && migrationRcGroup.getNaturalPrimary()) {

                            Calendar syncStartTime = migrationRcGroup.getSyncStartTime();
                            if (syncStartTime == null) {
                                // no sync has been started yet, so start one
                                syncRemoteCopyGroup(rcSourceArrayUID, rcGroup.getName(), migrationRcGroup, false);
                            } else {
                                // wait for the sync started at syncStartTime to complete
                                waitForSyncRcGroupComplete(rcSourceArrayUID, rcGroup.getName(), syncStartTime);
                            }
                        }
                        stopRemoteCopyGroup(rcSourceArrayUID, rcGroup, true);
                        removeRemoteCopyGroup(rcSourceArrayUID, rcGroup);

                        // Both arrays are polled so the cached object sets can drop the RCP_
                        // volume sets that were removed along with the group.
                        TPDPollExecutorUtil.executePoll(rcSourceArrayUID, TPDEventComponentType.OBJECT_SET,
                                0);
                        TPDPollExecutorUtil.executePoll(targetArrayUID, TPDEventComponentType.OBJECT_SET,
                                0);
                        try {
                            waitForObjectSetRemove(rcSourceArrayUID, "RCP_" + rcGroup.getName(),
                                    TPDObjectSetType.VOLUME);

                        } catch (TPDException ex) {
                            logger.error(logMigrationDataInfo()
                                    + "Timed out waiting for the remote copy volume set RCP_"
                                    + rcGroup.getName() + " to be removed from cache.", ex);
                        }

                        try {
                            waitForObjectSetRemove(targetArrayUID, "RCP_" + rcGroup.getRemoteName(),
                                    TPDObjectSetType.VOLUME);

                        } catch (TPDException ex) {
                            logger.error(logMigrationDataInfo()
                                    + "Timed out waiting for the remote copy volume set RCP_"
                                    + rcGroup.getRemoteName() + " to be removed from cache.", ex);
                        }

                        // Only groups that are not on their natural primary get the fixed
                        // 60-second pause before the group is recreated.
                        if (!migrationRcGroup.getNaturalPrimary()) {
                            // Sleep for 60 seconds when the group is not on its natural primary
                            workflowSleep(60000L);
                        }

                    }
                }
                // Start the new rc but using natural primary
                String newRcSourceArrayUID = null;
                String newRcTargetArrayUID = null;
                // The new group is always built with the migration destination array in place of
                // the migrated side: it becomes the source if the group is on its natural primary,
                // and the target if not.
                if (migrationRcGroup.getNaturalPrimary()) {
                    newRcSourceArrayUID = dstArrayUID;
                    newRcTargetArrayUID = rcTargetArrayUID;

                } else {
                    newRcSourceArrayUID = rcSourceArrayUID;
                    newRcTargetArrayUID = dstArrayUID;
                }
                createStartRemoteCopyGroup(newRcSourceArrayUID, newRcTargetArrayUID, migrationRcGroup);

            } catch (TPDException ex) {
                setRcVolMigrationResult(migrationRcGroup.getName(), phase,
                        TPDMigrationVolumeState.SUSPENDED, ex.getLocalizedMessage());
                throw ex;
            }

        }
    }

    private void createStartRemoteCopyGroup(String rcSourceArrayUID, String rcTargetArrayUID,
            TPDMigrationRCGroup migrationRcGroup) throws TPDException {

        String srcSystemName = getSystemName(rcSourceArrayUID);
        // Get all the info for the RC group from to the source system for the
        // one we are about to create
        String rcGroupName = null;
        if (migrationRcGroup.getNaturalPrimary()) {
            rcGroupName = migrationRcGroup.getName();
        } else {
            rcGroupName = migrationRcGroup.getRemoteName();
        }

        TPDRemoteCopy rcopy = federationManagerUtil.getRemoteCopyForSystem(rcSourceArrayUID);
        if (rcopy == null) {
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.RC_NOT_CONFIGURED", srcSystemName));
        }
        // Now do the actual create or update if needed
        TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rcopy, rcGroupName);
        // With no existing group, any leftover RCP_ volume sets are removed first so the create
        // call does not run into them.
        if (rcGroup == null) {
            removeRemoteCopyVolumeSet(rcSourceArrayUID, rcTargetArrayUID, migrationRcGroup);
            createRCopyGroup(rcSourceArrayUID, rcTargetArrayUID, migrationRcGroup);
        } else {
            // The remote copy group exists, check for the case where some members of
            // the rc group where not migrated
            // in this case we want to remove and recreate the rc group
            List<TPDRemoteCopyGroupVolume> currRcVolumes = rcGroup.getAllTargetsVolumes();
            List<TPDVolumePair> orgRcVolumes = getVolumePairsForNewRCGroup(rcSourceArrayUID,
                    rcTargetArrayUID, migrationRcGroup);
            // Check if the rc volume in existing group has same number as
            // the one need to be created
            if (currRcVolumes == null || currRcVolumes.size() != orgRcVolumes.size()) {
                removeRemoteCopyGroup(rcSourceArrayUID, rcGroup);
                TPDPollExecutorUtil.executePoll(rcSourceArrayUID, TPDEventComponentType.OBJECT_SET,
                        0);
                TPDPollExecutorUtil.executePoll(rcTargetArrayUID, TPDEventComponentType.OBJECT_SET,
                        0);
                try {
                    waitForObjectSetRemove(rcSourceArrayUID, "RCP_" + rcGroup.getName(),
                            TPDObjectSetType.VOLUME);
                } catch (TPDException ex) {

                    logger.warn(logMigrationDataInfo()
                            + "Timed out waiting for the remote copy volume set RCP_" + rcGroup.getName()
                            + " on system " + getSystemName(rcSourceArrayUID) + " to be removed from cache.",
                            ex);

                }

                try {
                    waitForObjectSetRemove(rcTargetArrayUID, "RCP_" + rcGroup.getRemoteName(),
                            TPDObjectSetType.VOLUME);
                } catch (TPDException ex) {
                    logger.warn(logMigrationDataInfo()
                            + "Timed out waiting for the remote copy volume set RCP_"
                            + rcGroup.getRemoteName() + " on system "
                            + getSystemName(rcTargetArrayUID) + " to be removed from cache.", ex);

                }

                if (!migrationRcGroup.getNaturalPrimary()) {
                    // Sleep for 60 seconds when the group is not on its natural primary
                    workflowSleep(60000L);
                }

                createRCopyGroup(rcSourceArrayUID, rcTargetArrayUID, migrationRcGroup);
            }
        }
        // Runs on every path, whether the group was newly created, recreated or reused.
        startRCopyGroup(rcSourceArrayUID, migrationRcGroup);

    }

    /** Remove remote copy volume set on both migration source and target systems */
    private void removeRemoteCopyVolumeSet(String rcSrcArrayUID, String rcTargetArrayUID,
            TPDMigrationRCGroup migrationRcGroup) throws TPDException {

        List<String> rcVolumeSets = new ArrayList<>();
        String srcGroupName = migrationRcGroup.getName();
        String targetGroupName = migrationRcGroup.getRemoteName();

        // Populate all rc volume sets names from rc volume belonging rc group
        for (TPDMigrationVVSet migrationVVSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume migrationVolume : migrationVVSet.getMigrationVolumes()) {
                // Volumes are matched on either the local or the remote group name, ignoring case.
                // A volume with a null group name throws here.
                if (migrationVolume.getRemoteCopyGroup().equalsIgnoreCase(srcGroupName)
                        || migrationVolume.getRemoteCopyGroup().equalsIgnoreCase(targetGroupName)) {
                    for (String vvSet : migrationVolume.getVVSets()) {
                        if (vvSet.startsWith("RCP_")
                                && !rcVolumeSets.contains(vvSet)) {
                            rcVolumeSets.add(vvSet);
                        }
                    }
                }
            }
        }
        // remove rc volume set from srcArray and targetArray
        if (!TPDCollectionUtil.nullOrEmpty(rcVolumeSets)) {
            for (String rcVolumeSet : rcVolumeSets) {
                // The removal is tried on each array only if the set exists there. A failure is
                // wrapped with the set name and system name, which stops the loop.
                if (getObjectSet(rcSrcArrayUID, rcVolumeSet, TPDObjectSetType.VOLUME) != null) {
                    try {
                        removeVvSet(rcSrcArrayUID, rcVolumeSet);
                    } catch (TPDException ex) {
                        throw new TPDException(TPDI18N.formatWithBundle(
                                "LOCALIZED_API",
                                "Error.REMOVE_RC_GRP_VVSET_FAILED", rcVolumeSet,
                                getSystemName(rcSrcArrayUID), ex.getLocalizedMessage()));
                    }

                }
                if (getObjectSet(rcTargetArrayUID, rcVolumeSet, TPDObjectSetType.VOLUME) != null) {
                    try {
                        removeVvSet(rcTargetArrayUID, rcVolumeSet);
                    } catch (TPDException ex) {
                        throw new TPDException(TPDI18N.formatWithBundle(
                                "LOCALIZED_API",
                                "Error.REMOVE_RC_GRP_VVSET_FAILED", rcVolumeSet,
                                getSystemName(rcTargetArrayUID), ex.getLocalizedMessage()));
                    }
                }
            }
        }
    }
}
