package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDFederationManagerIfc;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.util.TPDI18N;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

    /**
     * The logger.
     */
    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);

    /**
     * Federation manager.
     */
    private TPDFederationManagerIfc federationManager = null;

    /**
     * Migration data.
     */
    private TPDMigration migrationData = null;

    /**
     * DataStore.
     */
    private TPDDataStoreInterface dataStore = null;

    /**
     * <p>
     * Applies the source volume capabilities to the destination volumes and sets the volume set comments.
     * </p>
     *
     * @param arrayUID destination array system WWN
     * @param currentPhase current migration phase
     * @throws TPDException
     */
    private void setVolumeCapabilities(final String arrayUID,
                                       final TPDMigrationPhase currentPhase)
            throws TPDException {
        // Fails early with a TPDException when the destination array is unknown or disconnected,
        // before any volume is touched.
        TPDConnector conn = getConnector(arrayUID);

        // Names of volume sets already given a comment in this call; shared by all volumes in the
        // loop.
        Set<String> vvsetsDone = new HashSet<String>();

        // Volume set comments are only set when the migration has a comment map.
        boolean changeVvsetComment = ((migrationData.getVvSetCommentMap() != null) && (!migrationData.getVvSetCommentMap().isEmpty()));
        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                // Checked per volume so a stop request takes effect between volumes rather than
                // after the whole migration.
                checkStopWorkflow();

                TPDMigrationResult result = vol.getMigrationResult(currentPhase);

                // no more action for volumes that are not running
                if (result.getState() != TPDMigrationVolumeState.RUNNING) {
                    continue;
                }

                TPDVolume destVolObj = dataStore.getByName(TPDVolume.class, arrayUID, vol.getDestinationName());
                // A destination volume not found in the data store suspends just this volume; the
                // rest are still processed.
                if (destVolObj == null) {
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED,
                            null, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_VOLUME_NOT_EXIST", vol.getName()));
                    vol.setMigrationResult(currentPhase, result);
                    continue;
                }

                try {
                    modifyVolumeCapabilities(vol.getCapabilityMap(), destVolObj,
                            conn);
                } catch (TPDException ex) {
                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED,
                            null, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILTO_SET_VOLUME_CAPABILITIES", vol.getDestinationName(), ex.getLocalizedMessage()));
                    vol.setMigrationResult(currentPhase, result);
                    logger.warn(logMigrationDataInfo()
                                    + "Failed to set capabilities for volume "
                                    + vol.getName(),
                            ex);

                    // The volume is marked SUSPENDED with a localized reason before rethrowing, so
                    // the phase result shows which volume stopped the workflow; other exceptions
                    // are logged and rethrown without touching the result.
                    throw ex;
                } catch (Exception ex) {
                    logger.warn(logMigrationDataInfo()
                                    + "Failed to set capabilities for volume "
                                    + vol.getName(),
                            ex);
                    throw ex;
                }

                // Without a comment map only the volume capabilities are copied.
                if (!changeVvsetComment) {
                    continue;
                }

                List<String> setNames = destVolObj.getSetNames();
                if (!TPDCollectionUtil.nullOrEmpty(setNames)) {
                    // Checking for an empty set only skips a no-op removeAll.
                    if (!TPDCollectionUtil.nullOrEmpty(vvsetsDone)) {
                        // Skip the volume sets already processed
                        setNames.removeAll(vvsetsDone);
                    }
                    // Set comment for vv Sets here.
                    setVvSetsComment(conn, currentPhase, vol, setNames);
                    vvsetsDone.addAll(setNames);
                }
            }
        }
    }

    private void setVvSetsComment(final TPDConnector destConn,
                                 final TPDMigrationPhase currentPhase, final TPDMigrationVolume vol,
                                 final List<String> vvsetNames) throws TPDException {
        TPDMigrationResult result = vol.getMigrationResult(currentPhase);

        // The caller already checks this; the guard keeps the method harmless when called
        // directly.
        if ((migrationData.getVvSetCommentMap() == null)
                || (migrationData.getVvSetCommentMap().isEmpty())) {
            return;
        }
        String destArrayUID = destConn.getArrayUID();
        int typeID = TPDObjectSetType.VOLUME.getStateValue();
        TPDOpXlatType typeOpXlat = destConn.getOpXlatValue("set_type",
                BigInteger.valueOf(typeID));
        // Copying into a set drops duplicate names so each set is modified at most once per call.
        Set<String> vvsets = new HashSet<String>(vvsetNames);
        for (String vvsetName : vvsets) {
            if(!migrationData.getVvSetCommentMap().containsKey(vvsetName)) {
                continue;
            }

            TPDBaseObject destVolSetObj = dataStore.getObjectSetByName(TPDObjectSetType.VOLUME, destArrayUID, vvsetName);
            // A missing destination set suspends this volume but lets the loop continue with the
            // remaining sets.
            if (destVolSetObj == null) {
                setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED,
                        null, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.DESTINATION_VOLUMESET_NOT_EXIST", vvsetName));
                vol.setMigrationResult(currentPhase, result);
                continue;
            }
            try {
                // An existing comment on the destination set is kept and never overwritten.
                if (StringUtils.isNotEmpty(((TPDObjectSet) destVolSetObj).getComment())) {
                    continue;
                }
                TPDSetObjectSet modify = new TPDSetObjectSet(vvsetName,
                        typeOpXlat,
                        (String) migrationData.getVvSetCommentMap().get(vvsetName), null,
                        null, null);
                destConn.modifyObjectSet(modify);
                // The poll refreshes object sets in the data store, so later lookups see the new
                // comment.
                TPDPollExecutorUtil.executePoll(destArrayUID, TPDEventComponentType.OBJECT_SET);
            } catch (TPDException ex) {
                setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED,
                        null, TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILTO_SET_VOLUMESET_COMMENT", vvsetName, ex.getLocalizedMessage()));
                vol.setMigrationResult(currentPhase, result);
                logger.error(logMigrationDataInfo()
                               + "Failed to set comment for volume set " + vvsetName,
                        ex);
                throw ex;
            } catch (Exception ex) {
                logger.error(logMigrationDataInfo()
                               + "Failed to set comment for volume set " + vvsetName,
                        ex);
                throw ex;
            }
        }
    }

    /**
     * <p>
     * Modify capabilities from source volume to destination volume.
     * </p>
     *
     * @param srcVolCapability capabilities of original volume
     * @param destVol destination volume
     * @param destConn destination system connection
     * @throws TPDException
     */
    private void modifyVolumeCapabilities(final Map<String, String> srcVolCapability,
                                          final TPDVolume destVol,
                                          final TPDConnector destConn) throws TPDException {
        // Fully provisioned and thin volumes take different modify operations with different sets
        // of capabilities.
        if (destVol.isFullyProvisioned()) {
            modifyFPVVCapabilities(srcVolCapability, destVol, destConn);
        } else {
            modifyTPVVCapabilities(srcVolCapability, destVol, destConn);
        }
    }

    private void modifyFPVVCapabilities(
            final Map<String, String> srcVolCapability,
            final TPDVolume destVol, final TPDConnector destConn)
            throws TPDException {
        // With nothing to copy, or no volume or connection, no request is sent.
        if ((srcVolCapability == null) || srcVolCapability.isEmpty()
                || (destVol == null) || (destConn == null)) {
            return;
        }

        // Retention Time.
        long ret = -1L;
        if (srcVolCapability.containsKey("Virtual Lock")
                && (srcVolCapability.get("Virtual Lock") != null)) {
            // A non-numeric value throws NumberFormatException, which is not a TPDException and
            // ends the whole capability step for this migration.
            ret = Long.parseLong(srcVolCapability.get("Virtual Lock"));
        }

        // Expiration time.
        long exp = -1L;
        if (srcVolCapability.containsKey("Auto Expire")
                && (srcVolCapability.get("Auto Expire") != null)) {
            exp = Long.parseLong(srcVolCapability.get("Auto Expire"));
        }

        // allocation limit.
        int copyAllocLimit = -1;
        if (srcVolCapability.containsKey("Snapshot Space Allocation Limit")
                && srcVolCapability.get("Snapshot Space Allocation Limit") != null) {
            copyAllocLimit = Integer.parseInt(srcVolCapability.get("Snapshot Space Allocation Limit"));
        }

        int copyAllocWarn = -1;
        if (srcVolCapability.containsKey("Snapshot Space Allocation Warning")
                && srcVolCapability.get("Snapshot Space Allocation Warning") != null) {
            copyAllocWarn = Integer.parseInt(srcVolCapability.get("Snapshot Space Allocation Warning"));
        }

        // Flags are taken from key presence alone, so a key with any value, even null or "false",
        // turns the policy on; an absent key sends false and clears the policy on the destination.
        // The key spelling "One Host Poicy" must match the map as it is filled.
        boolean staleSnap = srcVolCapability.containsKey("Stale Snapshot");
        boolean oneHost = srcVolCapability.containsKey("One Host Poicy");
        String vvComment = null;
        if (srcVolCapability.containsKey("Comment")
                && StringUtils.isNotEmpty(srcVolCapability.get("Comment"))) {
            vvComment = srcVolCapability.get("Comment");
        }

        // Values already set on the destination win: each source value is reset to the -1 "not
        // set" marker so an existing destination setting is never overwritten. A limit or warning
        // of 0 on the destination counts as unset and is still copied.
        if (destVol.isRetentionTimeSet()) {
            ret = -1L;
        }
        if (destVol.isExpirationTimeSet()) {
            exp = -1L;
        }

        if (destVol.getCopyAllocWarning() > 0) {
            copyAllocWarn = -1;
        }

        if (destVol.getCopyAllocLimit() > 0) {
            copyAllocLimit = -1;
        }

        if ((vvComment != null) && StringUtils.isNotEmpty(destVol.getComments())) {
            vvComment = null;
        }
        /*******************************************************************/
        /* Modify Retention interval */
        /*******************************************************************/
        if (ret != -1L) {
            TPDStorageArray dest = ((TPDStorageArray) dataStore.get(destConn.getArrayUID()));

            if (dest != null && dest.getLicense() != null && dest.getLicense().isVirtLockEnabled()) {
                TPDSetVolumeFP modifyVol1 = new TPDSetVolumeFP();

                modifyVol1.setName(destVol.getName());
                modifyVol1.setRetentionInterval(ret);

                destConn.modifyVolume(modifyVol1);
            }
        }

        /*******************************************************************/
        /* Modify other capabilities */
        /*******************************************************************/
        TPDSetVolumeFP modifyVol = new TPDSetVolumeFP();

        modifyVol.setName(destVol.getName());
        modifyVol.setStaleSnapshot(staleSnap);
        modifyVol.setOneHost(oneHost);
        if (vvComment != null) {
            modifyVol.setComment(vvComment);
        }
        if (exp != -1L) {
            modifyVol.setExpirationInterval(exp);
        }
        // set space
        if ((destVol.getCopyCpgID() != -1)
                && ((copyAllocWarn != -1)
                || (copyAllocLimit != -1))) {

            TPDVolumeSpaceSet copySpace = new TPDVolumeSpaceSet();

            if (copyAllocWarn != -1) {
                copySpace.setAllocWarning(copyAllocWarn);
            }
            if (copyAllocLimit != -1) {
                copySpace.setAllocLimit(copyAllocLimit);
            }
            modifyVol.setCopySpace(copySpace);
        }

        destConn.modifyVolume(modifyVol);
    }

    private void modifyTPVVCapabilities(
            final Map<String, String> srcVolCapability,
            final TPDVolume destVol, final TPDConnector destConn)
            throws TPDException {
        if ((srcVolCapability == null) || srcVolCapability.isEmpty()
                || (destVol == null) || (destConn == null)) {
            return;
        }

        // Retention Time.
        long ret = -1L;
        if (srcVolCapability.containsKey("Virtual Lock")
                && (srcVolCapability.get("Virtual Lock") != null)) {
            ret = Long.parseLong(srcVolCapability.get("Virtual Lock"));
        }

        // Expiration time.
        long exp = -1L;
        if (srcVolCapability.containsKey("Auto Expire")
                && (srcVolCapability.get("Auto Expire") != null)) {
            exp = Long.parseLong(srcVolCapability.get("Auto Expire"));
        }

        // allocation limit.
        int userAllocLimit = -1;
        if (srcVolCapability.containsKey("User Space Allocation Limit")
                && srcVolCapability.get("User Space Allocation Limit") != null) {
            userAllocLimit = Integer.parseInt(srcVolCapability.get("User Space Allocation Limit"));
        }

        int userAllocWarn = -1;
        if (srcVolCapability.containsKey("User Space Allocation Warning")
                && srcVolCapability.get("User Space Allocation Warning") != null) {
            userAllocWarn = Integer.parseInt(srcVolCapability.get("User Space Allocation Warning"));
        }
        int copyAllocLimit = -1;
        if (srcVolCapability.containsKey("Snapshot Space Allocation Limit")
                && srcVolCapability.get("Snapshot Space Allocation Limit") != null) {
            copyAllocLimit = Integer.parseInt(srcVolCapability.get("Snapshot Space Allocation Limit"));
        }

        int copyAllocWarn = -1;
        if (srcVolCapability.containsKey("Snapshot Space Allocation Warning")
                && srcVolCapability.get("Snapshot Space Allocation Warning") != null) {
            copyAllocWarn = Integer.parseInt(srcVolCapability.get("Snapshot Space Allocation Warning"));
        }

        boolean staleSnap = srcVolCapability.containsKey("Stale Snapshot");
        boolean oneHost = srcVolCapability.containsKey("One Host Poicy");
        boolean zeroDetect = srcVolCapability.containsKey("Zero Detect Policy");
        boolean zeroFill = srcVolCapability.containsKey("Zero Fill Policy");
        String vvComment = null;
        if (srcVolCapability.containsKey("Comment")
                && StringUtils.isNotEmpty(srcVolCapability.get("Comment"))) {
            vvComment = srcVolCapability.get("Comment");
        }

        TPDStorageArray dest = ((TPDStorageArray) dataStore.get(destConn.getArrayUID()));
        TPDLicense tpdLicense = dest != null ? dest.getLicense() : null;
        boolean isVirtualLockEnabled = tpdLicense != null ? tpdLicense.isVirtLockEnabled() : false;

        if (destVol.isRetentionTimeSet()) {
            ret = -1L;
        }
        if (destVol.isExpirationTimeSet()) {
            exp = -1L;
        }

        if (destVol.getUserAllocWarning() > 0) {
            userAllocWarn = -1;
        }

        if (destVol.getUserAllocLimit() > 0) {
            userAllocLimit = -1;
        }

        if (destVol.getCopyAllocWarning() > 0) {
            copyAllocWarn = -1;
        }

        if (destVol.getCopyAllocLimit() > 0) {
            copyAllocLimit = -1;
        }

        if ((vvComment != null) && StringUtils.isNotEmpty(destVol.getComments())) {
            vvComment = null;
        }
        /*******************************************************************/
        /* Modify Retention interval */
        /*******************************************************************/
        if (ret != -1L && isVirtualLockEnabled) {
            TPDSetVolumeTPVV modifyVol1 = new TPDSetVolumeTPVV();

            modifyVol1.setName(destVol.getName());
            modifyVol1.setRetentionInterval(ret);

            destConn.modifyVolume(modifyVol1);
        }

        /*******************************************************************/
        /* Modify other capabilities */
        /*******************************************************************/
        TPDSetVolumeTPVV modifyVol = new TPDSetVolumeTPVV();

        modifyVol.setName(destVol.getName());
        modifyVol.setStaleSnapshot(staleSnap);
        modifyVol.setOneHost(oneHost);
        if (vvComment != null) {
            modifyVol.setComment(vvComment);
        }
        // Zero detect is applied only to thin-provisioned volumes that are not TDVV; zero fill is
        // sent for every volume this method handles.
        if (destVol.isThinProvisioned() && !destVol.isTdvvProvisioned()) {
            modifyVol.setZeroDetect(zeroDetect);
        }
        modifyVol.setZeroFill(zeroFill);
        if (userAllocLimit != -1) {
            modifyVol.setUserAllocLimit(userAllocLimit);
        }
        if (userAllocWarn != -1) {
            modifyVol.setUserAllocWarning(userAllocWarn);
        }
        if (copyAllocLimit != -1) {
            modifyVol.setCopySpaceAllocLimit(copyAllocLimit);
        }
        if (copyAllocWarn != -1) {
            modifyVol.setCopySpaceAllocWarning(copyAllocWarn);
        }
        if (exp != -1L) {
            modifyVol.setExpirationInterval(exp);
        }
        destConn.modifyVolume(modifyVol);
    }

    /**
     * True only when the OIU manager returns an accessible OIU system for this UID.
     */
    private boolean isOIUConnectionAlive(final String systemUID) {
        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        OIUStorageArray oiuArray = oiuManager.getAccessibleOIUSystem(systemUID);
        if (oiuArray == null) {
            return false;
        }

        return true;
    }
    /**
     * False when the array is not in the data store or its connection is down.
     */
    private boolean isConnectionAlive(final String systemUID) {
        TPDStorageArray array = ((TPDStorageArray) dataStore.get(systemUID));
        if (array != null && array.isConnectionAlive()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a connector to a connected array using the migration's stored credentials; throws if
     * the array is not in the data store, not connected, or no connector could be obtained.
     */
    private TPDConnector getConnector(final String systemUID)
            throws TPDException {
        TPDStorageArray array = (TPDStorageArray) dataStore.get(systemUID);
        if (array != null && array.isConnectionAlive()) {
            String username = migrationData.getUserName();
            String password = TPDMigrationUtil.getInstance().decrypt(
                    migrationData.getPassword());
            TPDAuthenticationMethod authMethod = migrationData.getAuthMethod();

            // Credentials are set on the shared federation manager just before asking for the
            // connector, so that connector uses this migration's user and authentication method.
            federationManager.setCredential(username, password, authMethod);
            TPDConnector conn = federationManager.getConnector(systemUID);

            if (conn == null) {
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.CONNECTION_NOT_ESTABLISHED",
                        array.getName()));
            }

            return conn;
        } else {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.ARRAY_DISCONNECTED", systemUID));
        }
    }

    /**
     * Confirms every destination volume of this phase shows up in the data store after a fresh
     * volume poll, retrying the whole pass up to three times. Volumes found become OK; missing
     * ones stay SUSPENDED with their earlier error or a "not found in cache" message.
     */
    private void checkAdmitVirtualVolumesResult(final String systemUID,
                                                final TPDMigrationPhase currentPhase)
            throws TPDException {
        String systemName = getSystemName(systemUID);

        // check up to three times before giving up
        int retry = 3;

        boolean suspendWorkflow = false;
        while (retry-- > 0) {
            // Reset on each pass so only the volumes still missing in the last pass decide the
            // outcome.
            suspendWorkflow = false;
            // make sure we have fresh volumes in cache
            TPDPollExecutorUtil.executePoll(systemUID,
                    TPDEventComponentType.VOLUME,
                    0);

            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);

                    // already ok, no more action needed
                    if (result.getState() == TPDMigrationVolumeState.OK) {
                        continue;
                    }

                    String volName = vol.getDestinationName();

                    TPDVolume volume = TPDDataStore.getInstance().getByName(
                            TPDVolume.class, systemUID, volName);
                    if (volume != null) {
                        setMigrationResult(result, TPDMigrationVolumeState.OK,
                                null, "");
                    } else {
                        suspendWorkflow = true;

                        String error = result.getError();
                        if (StringUtils.isEmpty(error)) {
                            error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Volume", volName, systemName);
                        }

                        setMigrationResult(result,
                                TPDMigrationVolumeState.SUSPENDED, null, error);
                        logger.error(logMigrationDataInfo()
                                + String.format("Failed to admit volume %s on system %s, %s",
                                volName, systemName, error));
                    }
                    vol.setMigrationResult(currentPhase, result);
                }
            }
            if (!suspendWorkflow) { // no issue lets break the retry loop
                break;
            }
        }
        // After three failed passes the migration's last error, or a generic admit failure
        // message, is thrown to stop the workflow.
        if (suspendWorkflow) {
            String error = migrationData.getLastError();
            if (StringUtils.isEmpty(error)) {
                error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.ADMIT_VOLUMES_FAILED", systemName);
            }
            throw new TPDException(error);
        }
    }
}
