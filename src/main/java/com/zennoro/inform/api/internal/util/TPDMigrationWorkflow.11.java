package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLdIfc;
import com.zennoro.inform.data.provisioning.op.TPDRemoveLd;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.immutable.Indexes;
import com.zennoro.inform.util.TPDI18N;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);

    private TPDFederationManagerUtil federationManagerUtil = null;

    private TPDMigration migrationData = null;

    private TPDDataStoreInterface dataStore = null;

    /**
     * Verifies that the poll-refreshed cache reflects the volume set removals and membership
     * updates for this phase. Each volume's result becomes SUSPENDED with the errors, or RUNNING
     * with an empty error, and is stored back into the volume.
     */
    private void checkCleanupVVSetsResult(String systemUID, TPDMigrationPhase currentPhase) {
        String systemName = getSystemName(systemUID);
        int retryCount = 0;
        // Runs at most 3 passes. Each pass re-polls object sets and re-checks every volume, and
        // the loop stops early once a pass finds no cache errors.
        while (retryCount < 3) {
            retryCount++;
            boolean retry = false;
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.OBJECT_SET, 0);
            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                String vvSetError = null;
                TPDObjectSet vvSetObj = null;
                // The && binds tighter than ||, so this matches either a flagged set on the source
                // array, or an unflagged consistency-group set on the destination array.
                if ((vvSet.getObjectSetFlag() && systemUID.equals(migrationData.getSrcArrayUID())) || systemUID.equals(migrationData.getDstArrayUID())
                        && (!vvSet.getObjectSetFlag()) && vvSet.getConsistencyGroup()) {
                    vvSetObj = getObjectSet(systemUID, vvSet.getName(), TPDObjectSetType.VOLUME);
                    if (vvSetObj != null && needRemoveVVSet(systemUID, vvSet.getName())) {
                        vvSetError = TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.NOT_REMOVED_FROM_CACHE",
                                "Volume set",
                                vvSet.getName(),
                                systemName);
                        logger.error(logMigrationDataInfo()
                                + String.format("%s %s on system %s is not removed from SSMC cache.",
                                        "Volume set",
                                        vvSet.getName(),
                                        systemName));
                    }
                }
                // This return exits the whole method, not only this set, so on the destination
                // array only the first volume set is checked and no retry takes place.
                if (systemUID.equals(migrationData.getDstArrayUID())) {
                    // no further checks on the destination array
                    return;
                }

                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                    List<String> errors = new ArrayList<String>();
                    String volError = vvSetError;
                    // A set-level "not removed" error takes precedence. The membership check only
                    // runs when the set still exists and has no such error.
                    if (vvSetObj != null && vvSetError == null) {
                        if (vvSetObj.getMembers() != null && vvSetObj.getMembers().contains(vol.getName())) {
                            volError = TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "Error.NOT_UPDATED_IN_CACHE",
                                    "Volume set",
                                    vvSet.getName(),
                                    systemName);
                            logger.error(logMigrationDataInfo()
                                    + String.format("%s %s on system %s is not updated in SSMC cache.",
                                            "Volume set",
                                            vvSet.getName(),
                                            systemName));
                        }
                    }

                    if (StringUtils.isNotEmpty(volError)) {
                        errors.add(volError);
                    }

                    for (String vvSetName : vol.getVVSets()) {
                        String volSetError = null;
                        TPDObjectSet volSetObj = getObjectSet(systemUID, vvSetName, TPDObjectSetType.VOLUME);
                        if (volSetObj != null) {
                            if (needRemoveVVSet(systemUID, vvSetName)) {
                                volSetError = TPDI18N.formatWithBundle("LOCALIZED_API",
                                        "Error.NOT_REMOVED_FROM_CACHE",
                                        "Volume set",
                                        vvSetName,
                                        systemName);
                                logger.error(logMigrationDataInfo()
                                        + String.format("%s %s on system %s is not removed from SSMC cache.",
                                                "Volume set",
                                                vvSetName,
                                                systemName));
                            }
                            else {
                                if (volSetObj.getMembers() != null && volSetObj.getMembers().contains(vol.getName())) {
                                    volSetError = TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "Error.NOT_UPDATED_IN_CACHE",
                                            "Volume set",
                                            vvSetName,
                                            systemName);
                                    logger.error(logMigrationDataInfo()
                                            + String.format("%s %s on system %s is not updated in SSMC cache.",
                                                    "Volume set",
                                                    vvSetName,
                                                    systemName));
                                }
                            }
                        }
                        if (StringUtils.isNotEmpty(volSetError)) {
                            errors.add(volSetError);
                        }
                    }

                    if (!TPDCollectionUtil.nullOrEmpty(errors)) {
                        retry = true;
                        // A result error that is already set is kept. Otherwise the errors are
                        // joined with ',', e.g. two errors "a" and "b" become "a,b" (the exact
                        // separator spacing depends on TPDCollectionUtil).
                        String error = StringUtils.isEmpty(result.getError()) ? TPDCollectionUtil.toString(errors, ',') : result.getError();
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                    }
                    else {
                        // A clean pass resets the state to RUNNING and clears the error, so a
                        // volume suspended on an earlier pass can recover.
                        setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                    }

                    vol.setMigrationResult(currentPhase, result);
                }
            }
            if (!retry) {
                break;
            }
        }
    }

    /**
     * Returns -1 unless the volume is a peer and the first admitted hidden PD has a positive ID.
     * Callers treat only values above 0 as a PD to remove.
     */
    private Long getHiddenPdId(TPDConnector conn, TPDVolume volume) throws TPDException {
        Long hiddenPdId = -1L;
        if (volume.isPeer()) {
            List<TPDSystemDisk> pdObjs = conn.getAdmittedVolHiddenPD(volume.getWWN());
            if (pdObjs != null && !pdObjs.isEmpty()) {
                long pdId = pdObjs.get(0).getID();
                if (pdId > 0) {
                    hiddenPdId = pdId;
                }
            }
        }
        return hiddenPdId;
    }

    /**
     * Returns null when the connector has no LD map for the volume. Whether LDs come from the data
     * store or from compacted LDs on the connector depends on the advanced setting for loading
     * logical disks.
     */
    private <T extends TPDCompactedLdIfc> IList<T> getVvLdsMap(TPDConnector conn, TPDVolume volume) {
        IList<T> vvLds = null;
        TPDVolumeLdMap vvLdMap = conn.getVvLdMap(volume.getName());
        if (vvLdMap != null) {
            Collection<Long> ldIDs = vvLdMap.getLdIds();
            if (AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
                // This is an unchecked cast. The data store returns TPDLd, and the cast relies on
                // the caller's T matching.
                vvLds = (IList<T>) dataStore.getByIds(TPDLd.class, volume.getArrayUID(), ldIDs);
            }
            else {
                vvLds = IList.adapt(conn.getCompactedLds(ldIDs));
            }
        }
        return vvLds;
    }

    /**
     * Removes the remote copy snapshots of RUNNING volumes that have a remote copy group and a
     * snapshot name. Hidden PDs and user or CPG-less LDs are collected before removal, because
     * they cannot be looked up once the volume is gone.
     */
    private <T extends TPDCompactedLdIfc> void cleanupRcSnapshots(String arrayUID, TPDMigrationPhase phase) throws TPDException {
        String arrayName = getSystemName(arrayUID);
        Map<String, Long> hiddenPdIds = new HashMap<String, Long>();
        Map<String, Set<T>> removeLdsMap = new HashMap<String, Set<T>>();
        Map<String, TPDMigrationVolume> removeVols = new HashMap<String, TPDMigrationVolume>();
        TPDConnector conn = getConnector(arrayUID);
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                checkStopWorkflow();
                TPDMigrationResult result = vol.getMigrationResult(phase);
                if (result.getState() != TPDMigrationVolumeState.RUNNING || StringUtils.isEmpty(vol.getRemoteCopyGroup())
                        || StringUtils.isEmpty(vol.getSnapshotName())) {
                    continue;
                }
                TPDVolume snapshotVol = dataStore.getByName(TPDVolume.class, arrayUID, vol.getSnapshotName());
                if (snapshotVol == null) {
                    continue;
                }
                try {
                    Long vvPdId = getHiddenPdId(conn, snapshotVol);
                    if (vvPdId > 0) {
                        hiddenPdIds.put(snapshotVol.getName(), vvPdId);
                    }

                    IList<T> vvLds = getVvLdsMap(conn, snapshotVol);
                    conn.getVvLdMap(snapshotVol.getName());
                    if (vvLds != null && !vvLds.isEmpty()) {
                        for (T vvLd : vvLds) {
                            // Only LDs with no CPG (ID -1) or with user space usage are removed
                            // after the volume. Other LDs are left alone.
                            if (vvLd.getCpgID() == -1 || vvLd.getSpaceUsage() == TPDVolSpaceUsage.USER) {
                                if (!removeLdsMap.containsKey(snapshotVol.getName())) {
                                    removeLdsMap.put(snapshotVol.getName(), new HashSet<T>());
                                }
                                removeLdsMap.get(snapshotVol.getName()).add(vvLd);
                            }
                        }
                    }
                    removeVols.put(snapshotVol.getName(), vol);
                }
                catch (TPDException ex) {
                    setMigrationResult(result,
                            TPDMigrationVolumeState.SUSPENDED,
                            null,
                            TPDI18N.formatWithBundle("LOCALIZED_API",
                                    "Error.REMOVE_RC_GRP_VC_FAILED",
                                    snapshotVol.getName(),
                                    arrayName,
                                    ex.getLocalizedMessage()));
                    vol.setMigrationResult(phase, result);
                }
            }
        }
        conn = null;

        if (removeVols == null || removeVols.isEmpty()) {
            return;
        }

        String removeError = null;
        try {
            // All snapshots are removed in one call. A failure here is not thrown; it is kept so
            // that volumes still present after polling report it.
            removeVolumes(arrayUID, new ArrayList<String>(removeVols.keySet()));
        }
        catch (TPDException e) {
            removeError = e.getLocalizedMessage();
        }

        int retryCount = 0;
        // Up to 3 poll passes confirm that the removed volumes left the cache. Cleanup of hidden
        // PD and LD runs for each volume found gone. Volumes already cleaned are processed again
        // on later passes, and the "not found"/"is in use" LD errors are ignored on those repeats.
        while (retryCount < 3) {
            retryCount++;
            boolean retry = false;
            TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.VOLUME, 0);
            for (Map.Entry<String, TPDMigrationVolume> entry : removeVols.entrySet()) {
                String volName = entry.getKey();
                TPDMigrationVolume vol = entry.getValue();
                TPDMigrationResult result = vol.getMigrationResult(phase);

                TPDVolume volObj = dataStore.getByName(TPDVolume.class, arrayUID, volName);
                if (volObj != null) {
                    // The volume is still cached, so it is suspended. The error reports the
                    // removal failure if there was one, and otherwise reports that the cache has
                    // not been updated.
                    retry = true;
                    String error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Volume", volName, arrayName);
                    if (StringUtils.isNotEmpty(removeError)) {
                        error = TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.REMOVE_VOLUME_FAILED",
                                volName,
                                arrayName,
                                removeError);
                    }
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                    vol.setMigrationResult(phase, result);
                    continue;
                }

                TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
                if (array != null && federationManagerUtil.isRemoveldRequired(array)) {
                    Long pdID = hiddenPdIds.get(volName);
                    if (pdID != null) {
                        try {
                            // Hidden LDs must go before their hidden PD is removed. Any failure
                            // here is logged only and does not suspend the volume.
                            Set<String> ldNames = getConnector(arrayUID).getAdmittedVolHiddenLDNames(pdID);
                            for (String ldName : ldNames) {
                                removeHiddenLD(arrayUID, ldName);
                            }
                            getConnector(arrayUID).removeHiddenPD(pdID);
                        }
                        catch (TPDException ex) {
                            logger.error(logMigrationDataInfo() + "Failed to remove hidden PD: " + pdID, ex);
                        }
                    }
                    Set<T> lds = removeLdsMap.get(volName);
                    if (lds != null && !lds.isEmpty()) {
                        for (T ld : lds) {
                            try {
                                if (conn == null) {
                                    conn = getConnector(arrayUID);
                                }
                                conn.removeLd(new TPDRemoveLd(ld.getName(), false));
                            }
                            catch (TPDException ex) {
                                // LDs that are already gone or still in use are skipped silently.
                                // Only other failures are logged.
                                if (!ex.getMessage().contains("not found") && !ex.getMessage().contains("is in use")) {
                                    logger.error(logMigrationDataInfo() + "Failed to remove LD: " + ld.getName(), ex);
                                }
                            }
                        }
                    }
                }
                setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                vol.setMigrationResult(phase, result);
            }
            // Dropping the connector makes the next pass fetch a fresh one.
            conn = null;
            if (!retry) {
                break;
            }
        }
    }

    /**
     * Removes the migrated volumes themselves on the given array when itemCleanup is set. It
     * follows the same collect, remove, then poll-and-verify sequence as cleanupRcSnapshots.
     */
    private <T extends TPDCompactedLdIfc> void cleanupVolumes(String arrayUID, // NOPMD
            TPDMigrationPhase phase, boolean itemCleanup) throws TPDException {
        if (!itemCleanup) {
            return;
        }
        String systemName = getSystemName(arrayUID);
        TPDStorageArray srcArray = getSourceArray();
        TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
        Map<String, Long> hiddenPdIds = new HashMap<String, Long>();
        Map<String, Set<T>> removeLdsMap = new HashMap<String, Set<T>>();
        Map<String, TPDMigrationVolume> removeVols = new HashMap<String, TPDMigrationVolume>();
        TPDConnector conn = null;
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                checkStopWorkflow();
                TPDMigrationResult result = vol.getMigrationResult(phase);
                // Volumes without a remote copy group are skipped only when the source array is
                // federatable. A non-federatable source has all its RUNNING volumes removed.
                if (result.getState() != TPDMigrationVolumeState.RUNNING
                        || (StringUtils.isEmpty(vol.getRemoteCopyGroup()) && federationManagerUtil.isFederatableArray(srcArray))) {
                    continue;
                }
                String volName = vol.getName();
                try {
                    TPDVolume tpdVol = dataStore.getByName(TPDVolume.class, arrayUID, volName);
                    // Remote copy snapshots must disappear first. Otherwise they count as child
                    // snapshots below and block the removal.
                    if (tpdVol != null && StringUtils.isNotEmpty(vol.getRemoteCopyGroup())) {
                        // The wait polls the array, so the connector is cleared and a fresh one is
                        // fetched afterwards.
                        conn = null;
                        waitForRcSnapshotsRemove(arrayUID, tpdVol);
                    }
                    // A volume that is already gone is skipped without error. A volume that still
                    // has child snapshots is suspended through the catch below.
                    if (tpdVol == null || volumeHasSnapshots(arrayUID, tpdVol)) {
                        if (tpdVol != null) {
                            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_HAS_SNAPSHOT", volName));
                        }
                        continue;
                    }

                    if (conn == null) {
                        conn = getConnector(arrayUID);
                    }
                    Long vvPdId = getHiddenPdId(conn, tpdVol);
                    if (vvPdId > 0) {
                        hiddenPdIds.put(volName, vvPdId);
                    }
                    IList<T> vvLds = getVvLdsMap(conn, tpdVol);
                    conn.getVvLdMap(volName);

                    if (vvLds != null && !vvLds.isEmpty()) {
                        for (T vvLd : vvLds) {
                            if (vvLd.getCpgID() == -1 || vvLd.getSpaceUsage() == TPDVolSpaceUsage.USER) {
                                if (!removeLdsMap.containsKey(volName)) {
                                    removeLdsMap.put(volName, new HashSet<T>());
                                }
                                removeLdsMap.get(volName).add(vvLd);
                            }
                        }
                    }
                    removeVols.put(volName, vol);
                }
                catch (TPDException e) {
                    setMigrationResult(result,
                            TPDMigrationVolumeState.SUSPENDED,
                            null,
                            TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_VOLUME_FAILED", volName, systemName, e.getLocalizedMessage()));
                    vol.setMigrationResult(phase, result);
                }
            }
        }
        conn = null;

        if (removeVols == null || removeVols.isEmpty()) {
            return;
        }

        String removeError = null;
        try {
            removeVolumes(arrayUID, new ArrayList<String>(removeVols.keySet()));
        }
        catch (TPDException e) {
            removeError = e.getLocalizedMessage();
        }

        int retryCount = 0;
        while (retryCount < 3) {
            retryCount++;
            boolean retry = false;
            TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.VOLUME, 0);
            for (Map.Entry<String, TPDMigrationVolume> entry : removeVols.entrySet()) {
                String volName = entry.getKey();
                TPDMigrationVolume vol = entry.getValue();
                TPDMigrationResult result = vol.getMigrationResult(phase);

                TPDVolume volObj = dataStore.getByName(TPDVolume.class, arrayUID, volName);
                if (volObj != null) {
                    retry = true;
                    String error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Volume", volName, systemName);
                    if (StringUtils.isNotEmpty(removeError)) {
                        error = TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.REMOVE_VOLUME_FAILED",
                                volName,
                                systemName,
                                removeError);
                    }
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                    vol.setMigrationResult(phase, result);
                    continue;
                }

                // remove the hidden PD and LDs left behind by the removed volume
                if (federationManagerUtil.isRemoveldRequired(array)) {
                    Long pdID = hiddenPdIds.get(volName);
                    if (pdID != null) {
                        try {
                            Set<String> ldNames = getConnector(arrayUID).getAdmittedVolHiddenLDNames(pdID);
                            for (String ldName : ldNames) {
                                removeHiddenLD(arrayUID, ldName);
                            }
                            getConnector(arrayUID).removeHiddenPD(pdID);
                        }
                        catch (TPDException ex) {
                            logger.error(logMigrationDataInfo() + "Failed to remove hidden PD: " + pdID, ex);
                        }
                    }
                    Set<T> lds = removeLdsMap.get(volName);
                    if (lds != null && !lds.isEmpty()) {
                        for (T ld : lds) {
                            try {
                                if (conn == null) {
                                    conn = getConnector(arrayUID);
                                }
                                conn.removeLd(new TPDRemoveLd(ld.getName(), false));
                            }
                            catch (TPDException ex) {
                                if (!ex.getMessage().contains("not found") && !ex.getMessage().contains("is in use")) {
                                    logger.error(logMigrationDataInfo() + "Failed to remove LD: " + ld.getName(), ex);
                                }
                            }
                        }
                    }
                }
                setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                vol.setMigrationResult(phase, result);
            }
            conn = null;
            if (!retry) {
                break;
            }
        }
    }

    /**
     * Any child volume under the same parent ID counts as a snapshot, including the remote copy
     * ones. A null volume reports false.
     */
    private boolean volumeHasSnapshots(String systemUID, TPDBaseObject volume) {
        boolean hasSnapshots = false;
        if (volume == null) {
            return hasSnapshots;
        }

        List<TPDVolume> children = Indexes.VOLUME_ARRAY_PARENTID.get(volume.getArrayUID(), volume.getID());

        if (!children.isEmpty()) {
            hasSnapshots = true;
        }

        return hasSnapshots;
    }

    /**
     * Polls up to 3 times for children named with the "rcpy." prefix to vanish. It returns as soon
     * as none remain, and otherwise only logs a warning and lets the caller continue.
     */
    private void waitForRcSnapshotsRemove(String systemUID, TPDVolume volume) {
        if (volume == null) {
            return;
        }
        int retryCount = 0;
        while (retryCount < 3) {
            retryCount++;
            boolean rcSnapshotFound = false;
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.VOLUME, 0);
            List<TPDVolume> copyVolumes = Indexes.VOLUME_ARRAY_PARENTID.get(volume.getArrayUID(), volume.getID());
            for (TPDVolume copyVolume : copyVolumes) {
                if (copyVolume.getName().startsWith("rcpy.")) {
                    rcSnapshotFound = true;
                    break;
                }
            }
            if (!rcSnapshotFound) {
                return;
            }
        }
        logger.warn(logMigrationDataInfo()
                + String.format("Remote copy snapshots of virtual volume %s  on system %s is not removed.",
                        volume.getName(),
                        getSystemName(systemUID)));
    }
}
