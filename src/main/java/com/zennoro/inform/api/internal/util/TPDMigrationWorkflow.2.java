package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationActivity;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationRCGroup;
import com.zennoro.inform.data.federation.TPDMigrationRCGroupTarget;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyComponent;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {
    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);
    private TPDFederationManagerUtil federationManagerUtil = null;

    // Migration data this workflow operates on
    private TPDMigration migrationData = null;

    // Data store holding the persistent data.
    private TPDDataStoreInterface dataStore = null;

    private void runCurrentActivity() throws TPDException {
        TPDMigrationActivity currentActivity = migrationData.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        beginRunActivity(currentActivity);
        try {
            // The activity's method name is resolved by reflection as a public no-argument method
            // of this class, so renaming or adding parameters to createMigration, startMigration
            // or validateVolumes breaks every stored activity that refers to them; getMethod
            // throws NoSuchMethodException, which lands in the generic catch below and suspends
            // the migration.
            Method migrationMethod = TPDMigrationWorkflow.class.getMethod(currentActivity.getMigrationMethodName());
            migrationMethod.invoke(this);

            currentActivity.setResult(TPDI18N.formatWithBundle("LOCALIZED_API", "Info.MIGRATION_SUCCESSFUL",
                    currentActivity.getMigrationMethodName()));
            currentActivity.updateState(TPDMigrationState.COMPLETED);

        } catch (InvocationTargetException e) {
            // Starts as the wrapper's own message and is replaced by the cause's localized message
            // when one is known; a NullPointerException keeps this value.
            String error = e.getMessage(); // generic error when things go wrong
            if (e.getTargetException() != null) {
                if (e.getTargetException() instanceof NullPointerException) {
                    logger.error(logMigrationDataInfo() + "Null pointer exception", e);
                } else if (e.getTargetException() instanceof TPDException) {
                    TPDException ex = (TPDException) e.getTargetException();
                    logger.error(logMigrationDataInfo(), e);
                    // Error ID -101 returns straight away: the activity keeps its running state,
                    // no result or last error is recorded, and endRunActivity is skipped.
                    if (-101 == ex.getErrorID()) {
                        return;
                    }
                    error = ex.getLocalizedMessage();
                } else if (e.getTargetException() instanceof TPDMultipleException) {
                    TPDMultipleException exs = (TPDMultipleException) e.getTargetException();
                    // A multiple exception is reduced to one exception; when that yields null, the
                    // wrapper's message is kept and nothing is logged here.
                    TPDException ex = TPDFederationManagerUtil.consolidateMultiException(exs);
                    if (ex != null) {
                        error = ex.getLocalizedMessage();
                        logger.error(logMigrationDataInfo(), e);
                    }
                } else {
                    error = e.getTargetException().getLocalizedMessage();
                    logger.error(logMigrationDataInfo(), e);
                }
            }
            currentActivity
                    .setResult(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.MIGRATION_ACTIVITY_FAILED_WITHERRORS")
                            + error);
            logger.error("Peer Motion activity " + currentActivity.getMigrationMethodName() + " failed with error.", e);

            // The error can still be null, for example when the wrapper carries no message, so a
            // generic unknown-error text is stored instead.
            if (error != null) {
                migrationData.setLastError(error);
            } else {
                migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.UNKNOWN"));
                logger.error(logMigrationDataInfo() + "Unknown error", e);
            }

            // The migration's own state decides the outcome: an already failed migration fails the
            // activity, a partially failed one only suspends the activity and leaves the migration
            // state as is, and anything else suspends both.
            if (migrationData.getState() == TPDMigrationState.FAILED) {
                // migration already failed and can't continue
                currentActivity.updateState(TPDMigrationState.FAILED);
            } else if (migrationData.getState() == TPDMigrationState.COMPLETED_WITH_ERROR) {
                // partial failure: keep activity as suspended, migration state unchanged
                currentActivity.updateState(TPDMigrationState.SUSPENDED);
            } else {
                currentActivity.updateState(TPDMigrationState.SUSPENDED);
                migrationData.updateState(TPDMigrationState.SUSPENDED);
            }
        } catch (Exception e) {
            // Failures outside the invoked method, such as a missing method or denied access,
            // always suspend both the activity and the migration.
            String error = (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : TPDI18N.formatWithBundle(
                    "LOCALIZED_API", "Error.UNKNOWN"));
            currentActivity
                    .setResult(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.MIGRATION_ACTIVITY_FAILED_WITHERRORS")
                            + error);
            logger.error("Peer Motion activity " + currentActivity.getMigrationMethodName() + " failed with error.", e);

            currentActivity.updateState(TPDMigrationState.SUSPENDED);
            migrationData.setLastError(error);
            migrationData.updateState(TPDMigrationState.SUSPENDED);
        }

        // Reached after success and after any caught failure, but not after the -101 early return.
        endRunActivity(currentActivity);
    }

    /*
     * Validate the systems and volumes and create the migration.
     */
    public void createMigration() throws TPDException {
        // The source system type is compared with "OIU" before any other check, so it must not be
        // null here.
        if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
            if (getOIUSourceArray() == null) {
                // Error codes 1001 and 1002 tell a disconnected source system apart from a
                // disconnected destination system.
                migrationData.setLastErrorCode(1001);
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.SOURCE_SYSTEM_DISCONNECTED"));
            }
        } else {
            if (getSourceArray() == null) {
                migrationData.setLastErrorCode(1001);
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.SOURCE_SYSTEM_DISCONNECTED"));
            }
        }
        if (getDestinationArray() == null) {
            migrationData.setLastErrorCode(1002);
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_SYSTEM_DISCONNECTED"));
        }

        validateAndGetFederationCluster();

        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {

            String srcArrayUID = migrationData.getSrcArrayUID();
            // Get a connector by system UID
            TPDConnector srcConn = getConnector(srcArrayUID);
            // The cached list is used when present; the connector is asked directly only when no
            // cached list exists.
            List<String> migratedVols = srcConn.getCachedMigratedVolumes();
            if (migratedVols == null) {
                migratedVols = srcConn.getMigratedVolumes();
            }
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDVolume volObj = dataStore.getByName(TPDVolume.class, srcArrayUID, vol.getName());
                    if (volObj == null) {
                        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.SOURCE_VOLUME_NOT_EXIST", vol.getName()));
                    }
                    // Only volumes the source reports as migrated are checked further; a migrated
                    // volume is rejected only when its "Migration" key-value pairs name a
                    // destination, and the message names the other workflow when one is recorded.
                    if (!TPDCollectionUtil.nullOrEmpty(migratedVols) && migratedVols.contains(vol.getName())) {
                        // check if this volume is already being migrated or was migrated
                        Map<String, String> kvs = srcConn.getKeyValuePairs("Migration", volObj.getID());
                        if (kvs != null && kvs.containsKey("destination")) {
                            if (kvs.containsKey("workflow") && kvs.get("workflow") != null) {
                                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                        "Error.MIGRATION_INPROCESS_ORDONE_WORKFLOW", vol.getName(), kvs.get("workflow")));
                            }
                            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "Error.MIGRATION_INPROCESS_ORDONE", vol.getName()));
                        }
                    }
                }
            }

        }

        // Create this migration
        migrationData.create();
        // Creation happens only after every source volume has been checked, so one bad volume
        // leaves nothing created.
        migrationData.updateState(TPDMigrationState.NEW);
    }

    /**
     * OIU sources are left unmarked; only other source types get the migration flag on their
     * volumes.
     */
    public void startMigration() throws TPDException {
        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
            // Mark the source volumes for migration
            setVolumeMigrationFlag();
        }
    }

    /*
     * Validate the migration.
     */
    public void validateVolumes() throws TPDException {
        // Set when any volume is suspended; checking continues over all volumes so each one
        // records its own reason before the single exception below.
        boolean suspendWorkflow = false;
        TPDMigrationPhase currentPhase = TPDMigrationPhase.VALIDATING;
        // Get source array
        TPDStorageArray srcArray = null;
        OIUStorageArray oiuArray = null;
        String srcArrayUID = null;
        String srcArrayName = null;

        boolean isSourceFederatable = false;
        Set<String> migrationDomains = new HashSet<String>();
        Map<String, TPDRemoteCopyGroup> rcGroupsMap = new HashMap<String, TPDRemoteCopyGroup>();
        TPDRemoteCopy rcopy = null;

        if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
            oiuArray = getOIUSourceArray();
            srcArrayUID = oiuArray.getArrayUID();
            srcArrayName = oiuArray.getName();
        } else {
            srcArray = getSourceArray();
            srcArrayUID = srcArray.getUID();
            srcArrayName = srcArray.getName();
            isSourceFederatable = federationManagerUtil.isFederatableArray(srcArray);
            rcopy = federationManagerUtil.getRemoteCopyForSystem(srcArrayUID);
        }

        // Get destination array
        String dstArrayUID = migrationData.getDstArrayUID();
        phaseProcessingInit(currentPhase);
        IList<TPDVlun> srcVluns = null;
        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
            srcVluns = getAllVluns(srcArrayUID);
        }

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {

            setExportInfoForSourceVVSet(srcArrayUID, vvSet, srcVluns);

            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {

                // Skip the volume validation if it's already passed
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                // Volumes that already passed this phase are skipped, which lets validation be
                // rerun after suspended volumes are corrected.
                if (result.getState() == TPDMigrationVolumeState.OK) {
                    continue;
                }

                String volName = vol.getName();
                TPDVolume volObj = null;
                if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
                    volObj = dataStore.getByName(TPDVolume.class, srcArrayUID, volName);
                    if (volObj == null) {
                        // source volume doesn't exist, suspend this volume
                        suspendWorkflow = true;
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                TPDI18N.formatWithBundle("LOCALIZED_API", "Error.SOURCE_VOLUME_NOT_EXIST", volName));
                        vol.setMigrationResult(currentPhase, result);
                        continue;
                    }
                }

                // Export information is set before the destination checks, so it is recorded even
                // for volumes that are later suspended.
                setExportInfoForSourceVolume(srcArrayUID, dstArrayUID, vvSet, vol, srcVluns);

                String dstName = vol.getDestinationName();
                // If destination volume already exists, suspend this volume
                volObj = dataStore.getByName(TPDVolume.class, dstArrayUID, dstName);
                if (volObj != null) {
                    suspendWorkflow = true;
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_VOLUME_EXIST", dstName));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                // If user CPG doesn't exist, suspend this volume
                String userCpg = vol.getUserCpg();
                if (StringUtils.isEmpty(userCpg)) {
                    suspendWorkflow = true;
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_CPG_NOT_SPECIFIED", volName));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }
                TPDBaseObject userCpgObj = dataStore.getByName(TPDCpg.class, dstArrayUID, userCpg);
                // The CPG's domain is copied onto both the volume and its set, so the domain of
                // the set follows the last checked volume in it.
                if (userCpgObj != null) {
                    // Take the domain from the user CPG
                    vol.setDomain(userCpgObj.getDomain());
                    vvSet.setDomain(userCpgObj.getDomain());
                } else {
                    suspendWorkflow = true;
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_CPG_NOT_EXIST", userCpg));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                // If snap CPG doesn't exist, suspend this volume
                String snapCpg = vol.getSnapCpg();
                if (StringUtils.isNotEmpty(snapCpg)) {
                    TPDBaseObject snapCpgObj = dataStore.getByName(TPDCpg.class, dstArrayUID, snapCpg);
                    if (snapCpgObj == null) {
                        suspendWorkflow = true;
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_SNAPCPG_NOT_EXIST", snapCpg));
                        vol.setMigrationResult(currentPhase, result);
                        continue;
                    }
                }

                // Check provisioning type. Only FP, TPVV and TDVV volumes are supported.
                if (vol.getProvisionType() == TPDTpType.FP || vol.getProvisionType() == TPDTpType.TPVV
                        || vol.getProvisionType() == TPDTpType.TDVV) {
                    // supported
                } else {
                    suspendWorkflow = true;
                    setMigrationResult(
                            result,
                            TPDMigrationVolumeState.SUSPENDED,
                            null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.PROVISIONINGTYPE_MIGRATION_NOTSUPPORTED",
                                    vol.getProvisionType().name()));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                // Validate if the destination supports compression
                TPDStorageArray dstArray = getDestinationArray();
                // Compression is checked against the destination array, which is looked up again
                // for each volume.
                if (vol.getNeedCompression() && !dstArray.getSupportsCompression()) {
                    suspendWorkflow = true;
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                            TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "Error.COMPRESSION_MIGRATION_NOTSUPPORTED", dstArray.getName()));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
                    // collect the volume domains of a non-federatable source
                    if (!isSourceFederatable) {
                        String volDomain = vol.getDomain();
                        if (volDomain == null || volDomain.isEmpty()) {
                            // A placeholder marks volumes without a domain so they still take part
                            // in domain set matching; it is turned back into a null domain below.
                            volDomain = "DOMAIN_###_NONE";
                        }
                        migrationDomains.add(volDomain);
                    }

                    // collect volume's rc group
                    String rcGroupName = vol.getRemoteCopyGroup();
                    // Each remote copy group is looked up only once; later volumes of a known
                    // group skip the lookup and keep no phase result here.
                    if (StringUtils.isNotEmpty(rcGroupName) && rcGroupsMap.get(rcGroupName) == null) {
                        // Validate if the source array has rc group configured at all
                        if (rcopy == null) {
                            suspendWorkflow = true;
                            setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                    TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_NOT_CONFIGURED", srcArrayName));
                            vol.setMigrationResult(currentPhase, result);
                            continue;
                        }
                        TPDRemoteCopyGroup rcGroup = federationManagerUtil.getRemoteCopyGroup(rcopy, rcGroupName);
                        if (rcGroup == null) {
                            suspendWorkflow = true;
                            setMigrationResult(
                                    result,
                                    TPDMigrationVolumeState.SUSPENDED,
                                    null,
                                    TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_GRP_NOT_FOUND", rcGroupName,
                                            srcArrayName));
                            vol.setMigrationResult(currentPhase, result);
                            continue;
                        }
                        rcGroupsMap.put(rcGroupName, rcGroup);
                    }

                    // set up volume phase state to OK since volume does not have rcgroup
                    if (StringUtils.isEmpty(rcGroupName)) {
                        setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
                        vol.setMigrationResult(currentPhase, result);
                    }
                }
            }
        }

        // If there is at least one failed volume validation, throw exception.
        if (suspendWorkflow) {
            String error = null;
            // The last recorded migration error, when present, is preferred over the generic
            // validation message.
            if (StringUtils.isNotEmpty(migrationData.getLastError())) {
                error = migrationData.getLastError();
            } else {
                error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_VALIDATION_FAILED");
            }
            throw new TPDException(error);
        }

        List<TPDMigrationRCGroup> migrationRcGroups = new ArrayList<TPDMigrationRCGroup>();

        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
            for (Map.Entry<String, TPDRemoteCopyGroup> entry : rcGroupsMap.entrySet()) {
                String rcGroupName = entry.getKey();
                TPDRemoteCopyGroup rcGroup = entry.getValue();

                // source rc group is not primary: use the snapshots of the primary/secondary pair
                if (!rcGroup.isPrimaryRole()) {
                    TPDRemoteCopyGroupCombo rcGroupCombo = federationManagerUtil.getRemoteCopyGroupCombo(rcopy,
                            rcGroupName);
                    if (rcGroupCombo == null) {
                        suspendWorkflow = true;
                        setRcVolMigrationResult(
                                rcGroupName,
                                TPDMigrationPhase.VALIDATING,
                                TPDMigrationVolumeState.SUSPENDED,
                                TPDI18N.formatWithBundle("LOCALIZED_API", "Error.RC_GRP_NOT_FOUND", rcGroupName,
                                        srcArrayName));
                        continue;
                    }

                    String primaryArrayUID = rcGroupCombo.getPrimaryArrayUID();
                    String secondaryArrayUID = rcGroupCombo.getSecondary1ArrayUID();
                    TPDRemoteCopyGroup primaryRcGroup = rcGroupCombo.getPrimary();
                    Map<String, String> sourceTargetVolumesMap = federationManagerUtil.getRcGroupComboVolumeMap(rcGroupCombo);

                    try {
                        List<String> copyNames = getMigrationVolSnapshots(rcGroup.getName());

                        // map target volumes
                        if (copyNames != null && !copyNames.isEmpty()) {
                            // Waits up to 30 minutes (30 * 60 * 1000 = 1,800,000 ms) for the
                            // copies to appear, first on the primary array and then on the
                            // secondary.
                            waitForVolumesAppear(copyNames, primaryArrayUID, 30 * 60 * 1000); // 30min
                            waitForVolumesAppear(copyNames, secondaryArrayUID, 30 * 60 * 1000); // 30min
                        } else {
                            createCoordinatedRcSnapshot(primaryArrayUID, secondaryArrayUID, primaryRcGroup, sourceTargetVolumesMap);

                            setMigrationVolSnapshots(secondaryArrayUID, sourceTargetVolumesMap);
                        }
                    } catch (TPDException ex) {
                        // A snapshot failure suspends every volume of this group and moves on, so
                        // the other groups are still processed.
                        suspendWorkflow = true;
                        String message = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.CREATE_RC_GRP_VC_FAILED",
                                primaryRcGroup.getName(), getSystemName(primaryArrayUID), ex.getLocalizedMessage());
                        setRcVolMigrationResult(rcGroupName, TPDMigrationPhase.VALIDATING, TPDMigrationVolumeState.SUSPENDED, message);
                        continue;
                    }
                }

                // Each group target takes its type from the remote copy target of the same name,
                // ignoring case; when no name matches the type stays null, and when several match
                // the last one wins.
                List<TPDRemoteCopyTarget> rcTargets = rcopy.getTargets();
                // Create migration rc group targets
                List<TPDMigrationRCGroupTarget> migrationRcTargets = new ArrayList<TPDMigrationRCGroupTarget>();
                for (TPDRemoteCopyComponent rcComponent : rcGroup.getTargets()) {
                    TPDXlatType targetType = null;
                    TPDRemoteCopyGroupTarget rcGroupTarget = (TPDRemoteCopyGroupTarget) rcComponent;
                    for (TPDRemoteCopyTarget rcTarget : rcTargets) {
                        if (rcTarget.getName().equalsIgnoreCase(rcGroupTarget.getName())) {
                            targetType = rcTarget.getType();
                        }
                    }
                    TPDMigrationRCGroupTarget target = new TPDMigrationRCGroupTarget(rcGroupTarget, targetType);
                    migrationRcTargets.add(target);
                }

                TPDMigrationRCGroup migrationRcGroup = new TPDMigrationRCGroup(rcGroup);
                migrationRcGroup.setTargets(migrationRcTargets);
                migrationRcGroups.add(migrationRcGroup);

                // Marks all volumes of the group OK only after its targets have been collected.
                setRcVolMigrationResult(rcGroupName, TPDMigrationPhase.VALIDATING, TPDMigrationVolumeState.OK, "");
            }

            // If any rc group volume was suspended, throw exception.
            if (suspendWorkflow) {
                String error = null;
                if (StringUtils.isNotEmpty(migrationData.getLastError())) {
                    error = migrationData.getLastError();
                } else {
                    error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_VALIDATION_FAILED");
                }
                throw new TPDException(error);
            }

            // Update wf with migration rc groups info.
            if (migrationRcGroups != null && !migrationRcGroups.isEmpty()) {
                migrationData.setMigrationRCGroups(migrationRcGroups);
            }

            // The volume domains of a non-federatable source must match one domain set
            if (!isSourceFederatable) {
                // All collected volume domains must fall in one domain set; otherwise the
                // migration cannot go on.
                String domainSet = matchDomainSet(srcArrayUID, migrationDomains);
                if (domainSet == null) {
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_NOTIN_DOMAINSET"));
                }

                if (domainSet.equals("DOMAIN_###_NONE")) {
                    // volumes have no domain, set to no domain
                    migrationData.setDomain(null);
                } else {
                    migrationData.setDomain(domainSet);
                }
            }
        }
    }

    /*
     * Set the migration result of every volume in the given remote copy group.
     */
    private void setRcVolMigrationResult(String rcGroupName, TPDMigrationPhase currentPhase, TPDMigrationVolumeState state, String message) {
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                // Called only with names of groups that were found, but every volume is compared,
                // and a volume with no remote copy group must still return a non-null name here.
                if (vol.getRemoteCopyGroup().equalsIgnoreCase(rcGroupName)) {
                    setMigrationResult(result, state, null, message);
                    vol.setMigrationResult(currentPhase, result);

                }
            }
        }
    }
}
