package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationRCGroup;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.util.TPDI18N;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// The workflow of migration.
public class TPDMigrationWorkflow implements TPDNotificationTrackerListener
{
    private final static Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);

    private TPDFederationManagerUtil federationManagerUtil = null;

    private TPDMigration migrationData = null;

    private void removeVolumeFromVolumeSetForOIU(TPDMigrationPhase currentPhase)
    {
        if (!migrationData.getSourceItemType().equals("virtual-volumes"))
        {
            return;
        }

        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();

        OIUStorageArray srcArray = getOIUSourceArray();
        // Only a source array of type TPAR goes on to set-member removal; every other source type
        // returns here with nothing changed.
        if (!srcArray.getArrayType().equals(SourceArrayTypeEnum.TPAR.name()))
        {
            return;
        }

        String sourceUID = migrationData.getSrcArrayUID();

        // srcArray was already dereferenced on the line above, so the UID fallback is only reached
        // in this expression, not in the flow before it.
        String systemNameOrUid = srcArray == null ? sourceUID : srcArray.getName();

        // Key is the volume set name and value is the source volume names to drop from it, e.g.
        // {"setA": ["vol1", "vol2"]}.
        Map<String, List<String>> vvsetMap = new HashMap<String, List<String>>();

        for (TPDMigrationVVSet vvset : migrationData.getMigrationVVSets())
        {
            if (TPDCollectionUtil.nullOrEmpty(vvset.getMigrationVolumes()))
            {
                continue;
            }

            //For vvset volume sets, being removed as source
            for (TPDMigrationVolume migVolume : vvset.getMigrationVolumes())
            {

                List<String> volumeSetNames = migVolume.getVVSets();
                if (TPDCollectionUtil.nullOrEmpty(volumeSetNames))
                {
                    continue;
                }

                for (String volumeSetName : volumeSetNames)
                {
                    // A volume is listed for removal from a set unless that set is the migrated
                    // set itself; when the migrated set is an object set, it is listed for its own
                    // set too.
                    if (!volumeSetName.equals(vvset.getName()) || vvset.getObjectSetFlag())
                    {
                        if (vvsetMap.containsKey(volumeSetName))
                        {
                            List<String> setMembers = vvsetMap.get(volumeSetName);
                            setMembers.add(migVolume.getName());
                        }
                        else
                        {
                            List<String> setMembers = new ArrayList<String>();
                            setMembers.add(migVolume.getName());
                            vvsetMap.put(volumeSetName, setMembers);
                        }
                    }
                }
            }
        }

        if (TPDMapUtil.nullOrEmpty(vvsetMap))
        {
            return;
        }

        try
        {
            // One call covers every set in the map, so a single failure cannot be tied to one
            // volume; the catch marks every migrated volume instead.
            oiuManager.removeSrcVolFromVvset(sourceUID, vvsetMap);
        }
        catch (OIUException ex)
        {
            // Every volume in every migrated set is marked SUSPENDED with the same message,
            // including volumes that were never in vvsetMap.
            for (TPDMigrationVVSet migVVset : migrationData.getMigrationVVSets())
            {

                // The outer loop does not skip null volume lists here as the gathering loop does,
                // so a set with a null list would throw inside this handler.
                for (TPDMigrationVolume migVolume : migVVset.getMigrationVolumes())
                {
                    logger.error(logMigrationDataInfo()
                                    + String.format(
                                                    "Exception occurs during remove source volume %s on OIU system %s.",
                                                    migVolume.getName(), systemNameOrUid),
                                    ex);
                    TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);

                    setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, ex.getLocalizedMessage());

                    migVolume.setMigrationResult(currentPhase, result);

                }
            }
        }
    }

    /**
     * Removes the source-side volume sets that are consistency groups and not object sets, then
     * records any per-set failure on the RUNNING volumes of that set.
     */
    private void removeConsistencyGroupVolumeSetForOIU(String arrayUID, TPDMigrationPhase currentPhase)
                    throws TPDException
    {
        String systemName = getSystemName(arrayUID);

        Map<String, List<String>> vvSetMembersMap = new HashMap<String, List<String>>();

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            // Volume set to be removed
            if (!vvSet.getObjectSetFlag() && vvSet.getConsistencyGroup())
            {

                // volumes in volume set
                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                {
                    checkStopWorkflow();

                    List<String> members = vvSetMembersMap.get(vvSet.getName());
                    if (members == null)
                    {
                        members = new ArrayList<String>();
                        vvSetMembersMap.put(vvSet.getName(), members);
                    }

                    // Add volume members to volume set
                    if (!members.contains(vol.getName()))
                    {
                        members.add(vol.getName());
                    }
                }
            }
        }

        // Nothing to remove: the method returns before the cache check in checkCleanupVVSetsResult
        // runs.
        if (TPDMapUtil.nullOrEmpty(vvSetMembersMap))
        {
            return;
        }

        // key: vvSet name, value: remove vvSet error
        Map<String, String> errorsMap = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : vvSetMembersMap.entrySet())
        {
            String vvSetName = entry.getKey();
            List<String> memberNames = entry.getValue();
            String error = null;
            try
            {
                // Each set is removed on its own, so one failed set does not stop the remaining
                // removals; its error is kept by set name.
                removeVvSet(arrayUID, vvSetName);
            }
            catch (TPDException e)
            {
                error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_VVSET_FAILED", vvSetName, systemName,
                                e.getLocalizedMessage());
                logger.error(logMigrationDataInfo()
                                + String.format("Failed to remove vvset %s on system %s.", vvSetName, systemName), e);
                errorsMap.put(vvSetName, error);
            }
        }

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            // Remove VVSet error
            String vvSetError = errorsMap.get(vvSet.getName());
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                // Volumes already failed or suspended in this phase keep their earlier result.
                if (result.getState() != TPDMigrationVolumeState.RUNNING)
                {
                    continue;
                }

                List<String> errors = new ArrayList<String>();
                if (vvSetError != null)
                {
                    errors.add(vvSetError);
                }

                if (TPDCollectionUtil.nullOrEmpty(errors))
                {
                    // A volume with no set error has its error cleared to an empty string while
                    // staying RUNNING.
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                }
                else
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null,
                                    TPDCollectionUtil.toString(errors, ','));
                }
                vol.setMigrationResult(currentPhase, result);
            }
        }

        // The final state is decided by checkCleanupVVSetsResult; this method only records errors
        // and leaves the volumes RUNNING.
        checkCleanupVVSetsResult(arrayUID, currentPhase);
    }

    // Remove the exported volumes from all exported hosts and virtual volume sets
    private void cleanupVolumeExports(String arrayUID, TPDMigrationPhase phase, boolean itemCleanup) throws TPDException
    {
        TPDStorageArray srcArray = getSourceArray();
        boolean isRemoteCopy = false;
        List<TPDMigrationRCGroup> migrationRCGroups = migrationData.getMigrationRCGroups();
        if (migrationRCGroups != null && !migrationRCGroups.isEmpty())
        {
            isRemoteCopy = true;
        }

        // With itemCleanup, a federatable source is left alone unless remote copy groups are part
        // of the migration.
        if (itemCleanup && federationManagerUtil.isFederatableArray(srcArray) && !isRemoteCopy)
        {
            return;
        }

        IList<TPDVlun> srcVluns = getTemplateVluns(arrayUID);

        if (TPDCollectionUtil.nullOrEmpty(srcVluns))
        {
            return;
        }

        checkStopWorkflow();

        // Key is volumeName-hostName of the vlun.
        Map<String, List<TPDVlun>> vlunsMap = new HashMap<String, List<TPDVlun>>();

        for (TPDBaseObject lunObj : srcVluns)
        {
            TPDVlun lun = (TPDVlun) lunObj;
            String lunKey = lun.getVolumeName() + "-" + lun.getHostName();
            if (vlunsMap.containsKey(lunKey))
            {
                vlunsMap.get(lunKey).add(lun);
            }
            else
            {
                List<TPDVlun> luns = new ArrayList<TPDVlun>();
                luns.add(lun);
                vlunsMap.put(lunKey, luns);
            }
        }

        // May be empty; in that case the non-itemCleanup path has no host to unexport from.
        String dstHostName = federationManagerUtil.getDestInFormHost(migrationData.getSrcArrayUID(),
                        migrationData.getDstArrayUID());

        // Tracks sets already unexported, so a set shared by several volumes or listed both as a
        // migrated set and as a volume's set is unexported only once.
        List<String> handledVVSets = new ArrayList<String>();

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            checkStopWorkflow();

            List<String> vvSetErrors = new ArrayList<String>();
            if (itemCleanup && needRemoveVVSet(arrayUID, vvSet.getName()))
            {
                // Unexport volume set from exported hosts
                String vvSetName = "set:" + vvSet.getName();
                vvSetErrors.addAll(unexportVolume2Hosts(arrayUID, vvSetName, getExportHosts(vvSetName, srcVluns),
                                vlunsMap));
            }

            handledVVSets.add(vvSet.getName());
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                checkStopWorkflow();

                TPDMigrationResult result = vol.getMigrationResult(phase);
                if (result.getState() != TPDMigrationVolumeState.RUNNING)
                {
                    continue;
                }

                List<String> errors = new ArrayList<String>();

                // The set-level errors are copied into every RUNNING volume of that set.
                errors.addAll(vvSetErrors);

                // Unexport volume sets of the volume
                for (String volSet : vol.getVVSets())
                {
                    if (handledVVSets.contains(volSet))
                    {
                        continue;
                    }
                    if (itemCleanup && needRemoveVVSet(arrayUID, volSet))
                    {
                        // Unexport volume set from exported hosts
                        String volSetName = "set:" + volSet;
                        errors.addAll(unexportVolume2Hosts(arrayUID, volSetName,
                                        getExportHosts(volSetName, srcVluns), vlunsMap));
                    }
                    handledVVSets.add(volSet);
                }

                List<String> exportHostNames = new ArrayList<String>();

                if (itemCleanup)
                {
                    exportHostNames.addAll(getExportHosts(vol.getName(), srcVluns));
                }
                else if (StringUtils.isNotEmpty(dstHostName))
                {
                    exportHostNames.add(dstHostName);
                }

                errors.addAll(unexportVolume2Hosts(arrayUID, vol.getName(), exportHostNames, vlunsMap));

                // Volumes stay RUNNING either way; whether they become SUSPENDED is decided after
                // the cache is re-polled.
                if (errors.isEmpty())
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                }
                else
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null,
                                    TPDCollectionUtil.toString(errors, ','));
                }
                vol.setMigrationResult(phase, result);
            }
        }

        // Unexport calls do not prove the VLUNs are gone, so the result is verified against a
        // fresh poll.
        checkCleanupVolumeExportsResult(arrayUID, dstHostName, itemCleanup, phase);
    }

    /**
     * Re-polls VLUNs up to 3 times; a volume whose VLUNs are still present is SUSPENDED, and the
     * loop ends early once a pass finds no leftovers.
     */
    private void checkCleanupVolumeExportsResult(String systemUID, String dstHostName, boolean itemCleanup,
                    TPDMigrationPhase currentPhase)
    {
        String systemName = getSystemName(systemUID);
        int retryCount = 0;
        while (retryCount < 3)
        {
            retryCount++;

            boolean retry = false;

            // Refreshes the VLUN cache before reading it, so the check sees what was removed on
            // the array.
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.VLUN, 0);

            IList<TPDVlun> srcLuns = getTemplateVluns(systemUID);

            for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
            {
                List<String> vvSetErrors = new ArrayList<String>();

                if (itemCleanup && needRemoveVVSet(systemUID, vvSet.getName()))
                {
                    String vvSetName = "set:" + vvSet.getName();

                    for (String hostName : getExportHosts(vvSetName, srcLuns))
                    {
                        TPDVlun vlun = getVlun(vvSetName, hostName, srcLuns);
                        if (vlun != null)
                        {
                            String lunName = vvSet.getName() + ":" + hostName;
                            vvSetErrors.add(TPDI18N.formatWithBundle("LOCALIZED_API",
                                            "Error.NOT_REMOVED_FROM_CACHE", "VLUN", lunName,
                                            systemName));
                            logger.error(logMigrationDataInfo()
                                            + String.format("%s %s on system %s is not removed from SSMC cache.",
                                                            "VLUN", lunName, systemName));
                        }
                    }
                }

                for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
                {
                    TPDMigrationResult result = vol.getMigrationResult(currentPhase);

                    List<String> errors = new ArrayList<String>();

                    errors.addAll(vvSetErrors);

                    // Check the exports of the volume sets of the volume
                    for (String volSet : vol.getVVSets())
                    {
                        // Unlike cleanupVolumeExports, this skips only the current set, so a set
                        // shared by several volumes is checked for each of them.
                        if (volSet.equals(vvSet.getName()))
                        {
                            continue;
                        }
                        if (itemCleanup && needRemoveVVSet(systemUID, volSet))
                        {
                            String volSetName = "set:" + volSet;

                            List<String> exportHostNames = getExportHosts(volSetName, srcLuns);
                            if (!TPDCollectionUtil.nullOrEmpty(exportHostNames))
                            {
                                for (String hostName : exportHostNames)
                                {
                                    String lunName = volSet + ":" + hostName;
                                    errors.add(TPDI18N.formatWithBundle("LOCALIZED_API",
                                                    "Error.NOT_REMOVED_FROM_CACHE", "VLUN",
                                                    lunName, systemName));
                                    logger.error(logMigrationDataInfo() + String
                                                    .format("%s %s on system %s is not removed from SSMC cache.",
                                                                    "VLUN", lunName, systemName));
                                }
                            }
                        }
                    }

                    List<String> exportHostNames = new ArrayList<String>();
                    if (itemCleanup)
                    {
                        exportHostNames.addAll(getExportHosts(vol.getName(), srcLuns));
                    }
                    else if (StringUtils.isNotEmpty(dstHostName))
                    {
                        exportHostNames.add(dstHostName);
                    }

                    for (String hostName : exportHostNames)
                    {
                        TPDVlun vlun = getVlun(vol.getName(), hostName, srcLuns);

                        if (vlun != null)
                        {
                            String lunName = vol.getName() + ":" + hostName;
                            errors.add(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_REMOVED_FROM_CACHE",
                                            "VLUN", lunName, systemName));
                            logger.error(logMigrationDataInfo()
                                            + String.format("%s %s on system %s is not removed from SSMC cache.",
                                                            "VLUN", lunName, systemName));
                        }
                    }

                    if (TPDCollectionUtil.nullOrEmpty(errors))
                    {
                        setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                    }
                    else
                    {
                        // Any leftover VLUN triggers another poll and check pass, up to the 3-pass
                        // limit.
                        retry = true;

                        // Last error has high priority.
                        String error = StringUtils.isEmpty(result.getError()) ? TPDCollectionUtil.toString(errors, ',')
                                        : result.getError();

                        // A volume suspended in an earlier pass is set back to RUNNING if a later
                        // pass finds its VLUNs gone, since this loop does not skip non-RUNNING
                        // volumes.
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);
                    }

                    vol.setMigrationResult(currentPhase, result);
                }
            }

            if (!retry)
            {
                break;
            }
        }
    }

    private void removeVvSet(String systemUID, String vvSetName) throws TPDException
    {

        // The set type is translated through the connector's "set_type" table from the VOLUME
        // object set state value, so the removal applies to a volume set.
        TPDOpXlatType setType = getOpXlatValue(getConnector(systemUID), "set_type",
                        BigInteger.valueOf(TPDObjectSetType.VOLUME.getStateValue()));

        removeObjectSet(systemUID, new TPDObjectSetOp(vvSetName, setType));
    }

    /**
     * With itemCleanup, each set that needRemoveVVSet approves is deleted outright; the migrated
     * volumes are dropped from every other set they belong to.
     */
    private void cleanupVVSets(String arrayUID, TPDMigrationPhase currentPhase, boolean itemCleanup)
                    throws TPDException
    {
        if (!itemCleanup)
        {
            return;
        }

        String systemName = getSystemName(arrayUID);

        TPDStorageArray srcArray = getSourceArray();
        boolean isRemoteCopy = false;
        List<TPDMigrationRCGroup> migrationRCGroups = migrationData.getMigrationRCGroups();
        if (migrationRCGroups != null && !migrationRCGroups.isEmpty())
        {
            isRemoteCopy = true;
        }
        // Same skip as cleanupVolumeExports: a federatable source without remote copy groups keeps
        // its sets.
        if (federationManagerUtil.isFederatableArray(srcArray) && !isRemoteCopy)
        {
            return;
        }

        Map<String, List<String>> vvSetMembersMap = new HashMap<String, List<String>>();

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            // volumes in volume set
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                checkStopWorkflow();

                // An object set lists its own migrated volumes as members, so if it is not deleted
                // they are taken out of it.
                if (vvSet.getObjectSetFlag())
                {
                    List<String> members = vvSetMembersMap.get(vvSet.getName());
                    if (members == null)
                    {
                        members = new ArrayList<String>();
                        vvSetMembersMap.put(vvSet.getName(), members);
                    }

                    // Add volume members to volume set
                    if (!members.contains(vol.getName()))
                    {
                        members.add(vol.getName());
                    }
                }

                // Remove volume members in volume set
                for (String vvSetName : vol.getVVSets())
                {
                    List<String> members = vvSetMembersMap.get(vvSetName);
                    if (members == null)
                    {
                        members = new ArrayList<String>();
                        vvSetMembersMap.put(vvSetName, members);
                    }

                    if (!members.contains(vol.getName()))
                    {
                        members.add(vol.getName());
                    }
                }
            }
        }

        // key: vvSet name, value: remove vvSet/set members of the vvSet error
        Map<String, String> errorsMap = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : vvSetMembersMap.entrySet())
        {
            String vvSetName = entry.getKey();
            List<String> memberNames = entry.getValue();
            String error = null;
            boolean removeVVSet = false;
            try
            {
                if (needRemoveVVSet(arrayUID, vvSetName))
                {
                    removeVVSet = true;
                    removeVvSet(arrayUID, vvSetName);
                }
                else
                {
                    // The false flag is what takes the members out of the set instead of adding
                    // them, going by the error text below.
                    addMembers2Set(arrayUID, vvSetName, TPDObjectSetType.VOLUME, memberNames, false);
                }
            }
            catch (TPDException e)
            {
                // removeVVSet tells which of the two calls failed, so the message names either the
                // set removal or the member removal.
                if (removeVVSet)
                {
                    error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_VVSET_FAILED", vvSetName,
                                    systemName, e.getLocalizedMessage());
                    logger.error(logMigrationDataInfo()
                                    + String.format("Failed to remove vvset %s on system %s.", vvSetName, systemName), e);
                }
                else
                {
                    error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.REMOVE_VVSET_MEMBERS_FAILED", vvSetName,
                                    systemName, e.getLocalizedMessage());
                    logger.error(logMigrationDataInfo() + String
                                    .format("Failed to remove members of vvset %s on system %s.", vvSetName, systemName),
                                                    e);
                }
            }

            if (error != null)
            {
                errorsMap.put(vvSetName, error);
            }
        }

        for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets())
        {
            // Remove VVSet error
            String vvSetError = errorsMap.get(vvSet.getName());
            for (TPDMigrationVolume vol : vvSet.getMigrationVolumes())
            {
                TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                if (result.getState() != TPDMigrationVolumeState.RUNNING)
                {
                    continue;
                }

                List<String> errors = new ArrayList<String>();
                if (vvSetError != null)
                {
                    errors.add(vvSetError);
                }

                String error;
                // Remove virtual volume from vvSets error
                for (String vvSetName : vol.getVVSets())
                {
                    // The volume's own migrated set was already handled through vvSetError above,
                    // so skipping it keeps the same message from being added twice.
                    if (vvSetName.equals(vvSet.getName()))
                    {
                        continue;
                    }
                    error = errorsMap.get(vvSetName);
                    if (error != null)
                    {
                        errors.add(error);
                    }
                }

                if (TPDCollectionUtil.nullOrEmpty(errors))
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, "");
                }
                else
                {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null,
                                    TPDCollectionUtil.toString(errors, ','));
                }
                vol.setMigrationResult(currentPhase, result);
            }
        }

        // The set cleanup is verified by checkCleanupVVSetsResult only after all set errors have
        // been recorded on the volumes.
        checkCleanupVVSetsResult(arrayUID, currentPhase);
    }
}
