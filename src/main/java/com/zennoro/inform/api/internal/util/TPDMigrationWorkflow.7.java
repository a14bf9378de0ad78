package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPeerLink;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationAction;
import com.zennoro.inform.data.federation.TPDMigrationActivity;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationRCGroup;
import com.zennoro.inform.data.federation.TPDMigrationRCGroupTarget;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.TPDMigrationType;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.op.TPDCreateGroupTarget;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDGroupTarget;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupCpg;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupPolicy;
import com.zennoro.inform.data.rc.op.TPDRemoteCopyMode;
import com.zennoro.inform.data.rc.op.TPDStartRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDVolumePair;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.util.TPDI18N;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);


    // TPD modules
    private TPDFederationManagerUtil federationManagerUtil = null;
    private TPDMigration migrationData = null;
    private TPDDataStoreInterface dataStore = null;

    private TPDMigrationAction action = TPDMigrationAction.UNKNOWN;

    private void createRCopyGroup(String srcArrayUID, String targetArrayUID, TPDMigrationRCGroup migrationRcGroup)
            throws TPDException {

        String srcArrayName = null;
        String targetArrayName = null;

        String primaryGrpName = null;

        try {
            srcArrayName = getSystemName(srcArrayUID);
            targetArrayName = getSystemName(targetArrayUID);

            primaryGrpName = null;
            if (migrationRcGroup.getNaturalPrimary()) {
                primaryGrpName = migrationRcGroup.getName();
            } else {
                primaryGrpName = migrationRcGroup.getRemoteName();
            }

            String rcTargetName = null;
            String rcRemoteTargetName = null;

            TPDMigrationRCGroupTarget groupTarget =
                    (TPDMigrationRCGroupTarget) migrationRcGroup.getTargets().get(0);

            // The target is looked up on whichever array holds it under the user-selected name,
            // and its name and remote name are swapped when looked up from the target array, so
            // rcTargetName is always the name as seen from the source array.
            if (migrationRcGroup.getNaturalPrimary()) {
                TPDRemoteCopyTarget rcTarget = federationManagerUtil.getRemoteCopyTargetByName(srcArrayUID, migrationData.getDestRcTargetName());
                if (rcTarget != null) {
                    rcTargetName = rcTarget.getName();
                    rcRemoteTargetName = rcTarget.getRemoteName();
                }
            } else {
                TPDRemoteCopyTarget rcTarget = federationManagerUtil.getRemoteCopyTargetByName(targetArrayUID, migrationData.getDestRcTargetName());
                if (rcTarget != null) {
                    rcTargetName = rcTarget.getRemoteName();
                    rcRemoteTargetName = rcTarget.getName();
                }
            }

            logger.info(String.format("%sUser selected target name \"%s\", found target name \"%s\", remote target name \"%s\"",
                logMigrationDataInfo(), migrationData.getDestRcTargetName(), rcTargetName, rcRemoteTargetName));

            // Both names must resolve; the error names the destination array and the user-selected
            // target, whichever side the lookup ran on.
            if (rcTargetName == null || rcRemoteTargetName == null) {
                String destArrayName = getSystemName(migrationData.getDstArrayUID());
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_TARGET_NAME_NOT_FOUND", destArrayName, migrationData.getDestRcTargetName()));
            }

            TPDRemoteCopyMode mode = getRemoteCopyMode(groupTarget);

            TPDRCopyGroupPolicy policy = getRemoteCopyPolicy(groupTarget);

            List<TPDVolumePair> volumePairs =
                    getVolumePairsForNewRCGroup(srcArrayUID, targetArrayUID, migrationRcGroup);

            // Only the first migration target of the group is used; -1 is passed for the two
            // numeric arguments.
            TPDCreateGroupTarget createTarget = new TPDCreateGroupTarget(rcTargetName, -1, volumePairs, policy, mode, -1);
            createTarget.setArrayUID(targetArrayUID);

            List<TPDCreateGroupTarget> createTargets = new ArrayList<TPDCreateGroupTarget>();
            createTargets.add(createTarget);

            TPDCreateRCopyGroup createRCopyGroup = new TPDCreateRCopyGroup();
            createRCopyGroup.setName(primaryGrpName);
            // The group is created without auto start and without initial sync; startRCopyGroup
            // starts it later with snapshot pairs.
            createRCopyGroup.setAutoStart1(false);
            createRCopyGroup.setNoInitialSync1(true);
            createRCopyGroup.setArrayUID(srcArrayUID);
            createRCopyGroup.setDomainName(migrationRcGroup.getDomain());
            createRCopyGroup.setTargets(createTargets);

            TPDRCopyGroupCpg rcGroupCpg = null;

            String destUserCpg = migrationData.getDestRcGrpUserCpgNameMap().get(migrationRcGroup.getName());
            String destCopyCpg = migrationData.getDestRcGrpCopyCpgNameMap().get(migrationRcGroup.getName());

            // CPGs are set only when both the user CPG and the copy CPG are mapped for this group;
            // if either is missing the group is created with a null CPG setting.
            if (destUserCpg != null && destCopyCpg != null) {
                TPDGroupTarget sourceCpg = null;
                TPDGroupTarget targetOneCpg = null;

                // The destination CPGs go with the remote target name when this side is the
                // natural primary, and with the local target name otherwise, so they always land
                // on the destination array.
                if (migrationRcGroup.getNaturalPrimary()) {
                    sourceCpg = new TPDGroupTarget(rcRemoteTargetName, destUserCpg, destCopyCpg);
                    targetOneCpg =
                            new TPDGroupTarget(rcTargetName, migrationRcGroup.getRemoteUserCpgName(),
                                    migrationRcGroup.getRemoteSnapCpgName());
                } else {
                    sourceCpg =
                            new TPDGroupTarget(rcRemoteTargetName, migrationRcGroup.getRemoteUserCpgName(),
                                    migrationRcGroup.getRemoteSnapCpgName());
                    targetOneCpg = new TPDGroupTarget(rcTargetName, destUserCpg, destCopyCpg);
                }

                rcGroupCpg = new TPDRCopyGroupCpg(sourceCpg, targetOneCpg);
            }

            createRCopyGroup.setRcCpg(rcGroupCpg);

            createRemoteCopyGroup(srcArrayUID, createRCopyGroup);
        }catch (TPDException ex) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.CREATE_RC_GRP_FAILED", primaryGrpName, srcArrayName, ex.getLocalizedMessage()));
        }
    }

    /**
     * Returns null for a null target or for a mode that is none of synchronous, periodic or
     * asynchronous. Synchronous keeps auto recover, fail write on error, auto failover and path
     * management; periodic keeps auto recover and the over-period alert; asynchronous keeps only
     * auto recover.
     */
    private TPDRCopyGroupPolicy getRemoteCopyPolicy(TPDMigrationRCGroupTarget groupTarget) {
        TPDRCopyGroupPolicy groupPolicy = null;
        // Check group target for null
        if (groupTarget == null) {
            return groupPolicy;
        }

        if (groupTarget.isSynchronous()) {
            groupPolicy = new TPDRCopyGroupPolicy(null,
                    groupTarget.getPolAutoRecover(),
                    groupTarget.getPolFailWriteOnError(),
                    null, // overPerAlert
                    groupTarget.getPolAutoFailover(),
                    groupTarget.getPolPathManagement());
        } else if (groupTarget.isPeriodic()) {
            groupPolicy = new TPDRCopyGroupPolicy(null,
                    groupTarget.getPolAutoRecover(),
                    null, // failWriteOnError
                    groupTarget.getPolOverPerAlert(),
                    null, // autoFailover
                    null);  // pathManagement
        } else if (groupTarget.isAsynchronous()) {
            groupPolicy = new TPDRCopyGroupPolicy(null,
                    groupTarget.getPolAutoRecover(),
                    null, // failWriteOnError
                    null, // overPerAlert
                    null, // autoFailover
                    null);  // pathManagement
        }
        return groupPolicy;
    }

    /**
     * Asynchronous is checked before periodic and synchronous, so a target reporting several modes
     * gets the first match; a target reporting none is treated as SLD. A null target is not
     * accepted here.
     */
    public TPDRemoteCopyMode getRemoteCopyMode(TPDMigrationRCGroupTarget migrationGroupTarget) {
        TPDRemoteCopyMode mode = null;

        if (migrationGroupTarget.isAsynchronous()) {
            mode = TPDRemoteCopyMode.ASYNC;
        } else if (migrationGroupTarget.isPeriodic()) {
            mode = TPDRemoteCopyMode.PERIODIC;
        } else if (migrationGroupTarget.isSynchronous()) {
            mode = TPDRemoteCopyMode.SYNC;
        } else {
            mode = TPDRemoteCopyMode.SLD;
        }

        return mode;
    }

    private void startRCopyGroup(String sourceArrayUID, TPDMigrationRCGroup migrationRcGroup) throws TPDException {
        String srcSystemName = getSystemName(sourceArrayUID);

        String rcGroupName = null;
        if (migrationRcGroup.getNaturalPrimary()) {
            rcGroupName = migrationRcGroup.getName();
        } else {
            rcGroupName = migrationRcGroup.getRemoteName();
        }

        try {
            // Check if remote copy exists
            TPDRemoteCopy rcopy = federationManagerUtil.getRemoteCopyForSystem(sourceArrayUID);
            if (rcopy == null) {
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_NOT_CONFIGURED", srcSystemName));
            }

            // Check for remote copy group existence
            TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rcopy, rcGroupName);
            // Returns early when the group already exists and is started on all targets, so
            // calling this again does no harm. A missing group does not stop the start request.
            if (rcGroup != null && rcGroup.isStartedOnAllTargets()) {
                return;
            }

            // The volumes map is keyed by natural-primary volume names, so the key is the source
            // volume only when this side is the natural primary.
            Map<String, String> rcVolumePairs =
                    ((TPDMigrationRCGroupTarget) migrationRcGroup.getTargets().get(0)).getVolumesMap();
            List<String> volumeSnapshotPair = new ArrayList<String>();
            for (Map.Entry<String, String> entry : rcVolumePairs.entrySet()) {
                String srcVolumeName = null;
                if (migrationRcGroup.getNaturalPrimary()) {
                    srcVolumeName = entry.getKey();
                } else {
                    srcVolumeName = entry.getValue();
                }
                // Each entry has the form "volume:volume.pm", for example "vv1:vv1.pm", pairing a
                // source volume with its ".pm" snapshot.
                volumeSnapshotPair.add(srcVolumeName + ":" + srcVolumeName + ".pm");
            }

            TPDStartRCopyGroup startRCopyGroup = null;

            startRCopyGroup = new TPDStartRCopyGroup(rcGroupName, false, null, volumeSnapshotPair);

            startRemoteCopyGroup(sourceArrayUID, startRCopyGroup);

        } catch (TPDException ex) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.START_RC_GRP_FAILED", rcGroupName, srcSystemName, ex.getLocalizedMessage()));
        }
    }

    private List<TPDVolumePair> getVolumePairsForNewRCGroup(String rcSrcArrayUID, String rcTargetArrayUID,
                                                            TPDMigrationRCGroup migrationRcGroup) throws TPDException {
        List<TPDVolumePair> volumePairs = new ArrayList<TPDVolumePair>();

        Map<String, String> rcVolumesMap =
                ((TPDMigrationRCGroupTarget) migrationRcGroup.getTargets().get(0)).getVolumesMap();

        // Keys and values swap by natural primary, the same way as in startRCopyGroup, so
        // localVolume is always read from the source array.
        for (Map.Entry<String, String> rcVolumePair : rcVolumesMap.entrySet()) {
            String localVolumeName = null;
            String remoteVolumeName = null;

            if (migrationRcGroup.getNaturalPrimary()) {
                localVolumeName = rcVolumePair.getKey();
                remoteVolumeName = rcVolumePair.getValue();
            } else {
                localVolumeName = rcVolumePair.getValue();
                remoteVolumeName = rcVolumePair.getKey();
            }

            TPDVolumePair volumePair = null;

            TPDVolume localVolume = dataStore.getByName(TPDVolume.class, rcSrcArrayUID, localVolumeName);
            TPDVolume remoteVolume = dataStore.getByName(TPDVolume.class, rcTargetArrayUID, remoteVolumeName);
            try {
                // Any failure building a pair is rethrown as a TPDException carrying only its
                // message, and ends the whole list.
                volumePair = new TPDVolumePair(localVolume, remoteVolume, false);
                volumePairs.add(volumePair);
            } catch (Exception ex) {
                throw new TPDException(ex.getLocalizedMessage());
            }
        }
        return volumePairs;

    }

    /**
     * One volume whose post-processing result is not OK is enough to mark the whole migration
     * completed with error.
     */
    public void completeMigration() throws TPDException {
        TPDMigrationState workflowState = TPDMigrationState.COMPLETED;
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(TPDMigrationPhase.POST_PROCESSING);
                if (result.getState() != TPDMigrationVolumeState.OK) {
                    workflowState = TPDMigrationState.COMPLETED_WITH_ERROR;
                }
            }
        }

        migrationData.updateState(workflowState);
    }

    public void cancelMigration() throws TPDException {
        boolean suspendWorkflow = false;

        TPDMigrationPhase currentPhase = TPDMigrationPhase.CANCELING;
        phaseProcessingInit(currentPhase);

        String srcArrayUID = migrationData.getSrcArrayUID();
        // OIU sources only have their exports cleaned up; other sources also lose the volume
        // migration flag.
        if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
            cleanupVolumeExportsForOIU(currentPhase, false);
        } else {
            cleanupVolumeExports(srcArrayUID, currentPhase, false);
            removeVolumeMigrationFlag();
        }

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);

                // Only volumes still RUNNING in the canceling phase count as canceled; any other
                // state keeps the migration from being reset and makes this throw.
                if (result.getState() == TPDMigrationVolumeState.RUNNING) {
                    result.setState(TPDMigrationVolumeState.OK);
                    vol.setMigrationResult(currentPhase, result);
                } else {
                    suspendWorkflow = true;
                }
            }
        }

        if (suspendWorkflow) {
            String error =
                    TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILTO_CANCEL_WORKFLOW");
            // The last recorded error, if any, is added to the failure message.
            if (StringUtils.isNotEmpty(migrationData.getLastError())) {
                error += ", " + migrationData.getLastError();
            }
            throw new TPDException(error);
        }

        migrationData.reset();
        migrationData.updateState(TPDMigrationState.CANCELED);
    }

    private TPDStorageArray getSourceArray() {
        return (TPDStorageArray) dataStore.get(migrationData.getSrcArrayUID());
    }

    private OIUStorageArray getOIUSourceArray() {
        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        return oiuManager.getAccessibleOIUSystem(migrationData.getSrcArrayUID());
    }

    private TPDStorageArray getDestinationArray() {
        return (TPDStorageArray) dataStore.get(migrationData.getDstArrayUID());
    }

    private List<Long> getPeerPortNodeIds(TPDFederationCluster fedCluster) {
        // An empty list means no peer nodes to wait for, and waitForSystemOnline then returns the
        // array at once.
        if (fedCluster == null) {
            return Collections.emptyList();
        }

        String srcArrayUID = migrationData.getSrcArrayUID();
        String dstArrayUID = migrationData.getDstArrayUID();

        List<TPDFederationPeerLink> peerLinks = fedCluster.getPeerLinks(srcArrayUID, dstArrayUID);
        if (peerLinks == null || peerLinks.isEmpty()) {
            return Collections.emptyList();
        }

        List<Long> peerPortNodeIds = new ArrayList<Long>(peerLinks.size());
        for (TPDFederationPeerLink peerLink : peerLinks) {
            TPDLpid peerPort = peerLink.getPeerPort();
            if (peerPort != null) {
                peerPortNodeIds.add(Long.valueOf(peerPort.getNode()));
            }
        }

        return peerPortNodeIds;
    }

    /**
     * Polls every 500 ms for up to 15 minutes, 1000 * 60 * 15 = 900000 ms, until every peer-port
     * node is online on the array. Returns null on timeout. The array can also be null when there
     * are no peer nodes.
     */
    private TPDStorageArray waitForSystemOnline(String systemUID, TPDFederationCluster fedCluster) {
        List<Long> peerPortNodeIds = getPeerPortNodeIds(fedCluster);

        Long timeout = System.currentTimeMillis() + (1000 * 60 * 15);
        while (System.currentTimeMillis() < timeout) {
            TPDStorageArray array = (TPDStorageArray) dataStore.get(systemUID);
            // Without peer port nodes there are no nodes to wait for
            if (peerPortNodeIds.isEmpty()) {
                return array;
            }

            if (array != null && array.getNodes() != null) {
                int onlinePeerNodes = 0;
                for (TPDControllerNode node : array.getNodes()) {
                    // A node counts only if its ID is among the peer-port node IDs, so non-peer
                    // nodes never satisfy the wait.
                    if (node.isOnline() && peerPortNodeIds.contains(node.getID())) {
                        onlinePeerNodes++;
                    }
                }

                if (peerPortNodeIds.size() == onlinePeerNodes) {
                    return array;
                }
            }
            workflowSleep(500);
        }

        return null;
    }

    private TPDFederationCluster validateAndGetFederationCluster() throws TPDException {
        TPDFederationCluster fedCluster = null;

        TPDFederatedSystem srcSystem = null;
        TPDFederatedSystem dstSystem = null;

        List<TPDFederationPeerLink> peerLinks = null;

        String srcArrayUID = migrationData.getSrcArrayUID();
        String dstArrayUID = migrationData.getDstArrayUID();

        // Polls every 500 ms for up to 5 minutes, 1000 * 60 * 5 = 300000 ms. The checks after the
        // loop report the first condition still unmet at timeout.
        Long timeout = System.currentTimeMillis() + (1000 * 60 * 5);
        // Wait for the federation, its member systems, the peer links and, for ONLINE_VPORT,
        // the virtual ports to be set up
        while (System.currentTimeMillis() < timeout) {
            fedCluster = federationManagerUtil.getFederationClusterByUUID(migrationData.getParentUID());
            if (fedCluster == null) {
                workflowSleep(500);
                continue;
            }

            // The source may be registered either as a migration system or as a federated system.
            srcSystem = fedCluster.getMigrationSystem(srcArrayUID);
            if (srcSystem == null) {
                srcSystem = fedCluster.getFederatedSystem(srcArrayUID);
            }
            dstSystem = fedCluster.getFederatedSystem(dstArrayUID);
            if (srcSystem == null || dstSystem == null) {
                workflowSleep(500);
                continue;
            }

            peerLinks = fedCluster.getPeerLinks(srcArrayUID, dstArrayUID);
            // At least two peer links are required.
            if (peerLinks.size() < 2) {
                workflowSleep(500);
                continue;
            }

            if (migrationData.getMigrationType() != TPDMigrationType.ONLINE_VPORT) break;

            // Check for virtual port configuration
            boolean vPortSet = true;
            for (TPDFederationPeerLink peerLink : peerLinks) {
                // For ONLINE_VPORT, every peer link must carry exactly 8 virtual ports.
                if (peerLink.getVirtualPorts().size() != 8) {
                    vPortSet = false;
                    break;
                }
            }
            if (vPortSet) break;

            workflowSleep(500);
        }

        if (fedCluster == null) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FEDERATION_NOT_EXIST"));
        } else if (srcSystem == null) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.SOURCE_NOT_FEDERATION_MEMBER"));
        } else if (dstSystem == null) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_NOT_FEDERATION_MEMBER"));
        } else if (peerLinks == null || peerLinks.size() < 2) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.PORT_NOT_SET"));
        } else if (migrationData.getMigrationType() == TPDMigrationType.ONLINE_VPORT) {
            for (TPDFederationPeerLink peerLink : peerLinks) {
                if (peerLink.getVirtualPorts().size() != 8) {
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NO_ENOUGH_VPORTS", peerLink.getPeerPort().toString()));
                }
            }
        }

        return fedCluster;
    }

    private void setMigrationResult(TPDMigrationResult result, TPDMigrationVolumeState state, String data, String error) {
        result.setState(state);
        result.setData(data);
        result.setError(error);
        // The error is also stored as the migration's last error, so a null error clears it.
        migrationData.setLastError(error);
    }

    private void beginRunActivity(TPDMigrationActivity activity) {
        if (activity == null) {
            return;
        }

        logger.info(logMigrationDataInfo() + "Begin activity " + activity.getName());

        activity.updateState(TPDMigrationState.RUNNING);
        activity.updateLastStart();
    }

    private void endRunActivity(TPDMigrationActivity activity) {
        if (activity == null) {
            return;
        }

        String activityName = activity.getName();
        // The state is read once before the stop handling, so the logging and volume marking below
        // still see COMPLETED even after the activity has been moved to SUSPENDED.
        TPDMigrationState activityState = activity.getState();

        // When user request stop, check whether the activity just finished or interrupted
        if (activityState == TPDMigrationState.COMPLETED && action == TPDMigrationAction.STOP) {
            activity.setResult(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.MIGRATION_ACTIVITY_STOPPED", activityName));
            activity.updateState(TPDMigrationState.SUSPENDED);

            migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.WORKFLOW_STOPPED", migrationData.getName(), "by user request"));
            migrationData.updateState(TPDMigrationState.SUSPENDED);
        }

        activity.updateLastComplete();

        // States not later than COMPLETED are logged as a success; otherwise the activity result
        // is logged when there is one.
        if (!activityState.laterThan(TPDMigrationState.COMPLETED)) {
            logger.info(logMigrationDataInfo() + "Complete activity " + activity.getName() + " successfully");
        } else if (StringUtils.isEmpty(activity.getResult())) {
            logger.error(logMigrationDataInfo() + "Complete activity " + activity.getName() + " unsuccessfully");
        } else {
            logger.error(logMigrationDataInfo() + activity.getResult());
        }

        // Don't mark volume as suspend when volume processing is not started
        if (activityState == TPDMigrationState.SUSPENDED && "createMigration".equals(activityName)) {
            return;
        }

        TPDMigrationPhase activityPhase = getActivityPhase(activityName);

        if (activityState == TPDMigrationState.SUSPENDED) {
            phaseProcessingError(activityPhase, TPDMigrationVolumeState.SUSPENDED, activity.getResult());
        } else if (activityState == TPDMigrationState.FAILED) {
            phaseProcessingError(activityPhase, TPDMigrationVolumeState.FAILED, activity.getResult());
        }

        // Migration data is saved after every activity unless the early return above is taken.
        saveMigrationData();
    }
}
