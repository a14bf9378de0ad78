package com.zennoro.inform.api.internal.util;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

    // Utility object
    private TPDFederationManagerUtil federationManagerUtil = null;

    // Current migration
    private TPDMigration migrationData = null;

    private class ExportKey {
        private String volName;
        private String hostName;

        public ExportKey(final String volName, final String hostName) {
            this.volName = volName;
            this.hostName = hostName;
        }

        @Override
        public int hashCode() {
            // Equal keys need equal hashes: summing the two string hashes keeps that, and swapping
            // volume and host names gives the same hash but not equality. A null name throws here
            // and in equals.
            return volName.hashCode() + hostName.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof ExportKey) {
                final ExportKey key = (ExportKey) obj;
                return key.volName.equals(volName) && key.hostName.equals(hostName);
            }
            return false;
        }

        public String getVolName() {
            return volName;
        }

        public String getHostName() {
            return hostName;
        }
    }

    /**
     * Removes source presentations on an OIU array, first of volume sets and then of single
     * volumes, recording a result per set or volume. It returns at once for any other source type,
     * and throws TPDException if the source array cannot be reached or any unpresent fails, so the
     * caller can suspend the migration.
     */
    public void oiuUnexportVirtualVolumes() throws TPDException {
        if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
            return;
        }
        final String sourceUID = migrationData.getSrcArrayUID();
        final TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        final TPDMigrationPhase currentPhase = TPDMigrationPhase.OIU_UNEXPORT;
        String error = "";
        phaseProcessingInit(currentPhase);
        // try to connect to OIU source array, if failed, will suspend migration
        final OIUStorageArray oiuArray = getOIUSourceArray();
        if (oiuArray == null) {
            error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.OIU_SOURCE_CONNECTION_FAILED",
                    sourceUID);
            throw new TPDException(error);
        }
        // check if the workflow needs to be stopped
        checkStopWorkflow();
        // build a list of host members with a list of exported volume set names
        final Map<String, Set<String>> hostVolumeSetsMap = new HashMap<>();
        // build a map of volume set member names with their volume set names
        final Map<String, String> volumeSetsMap = new HashMap<>();
        for (final TPDMigrationVVSet migVolumeSet : migrationData.getMigrationVVSets()) {
            // unexport volume set
            if (migVolumeSet.getObjectSetFlag()) {
                final List<String> hostOrSetNames = new ArrayList<>();
                if (!TPDMapUtil.nullOrEmpty(migVolumeSet.getHostExportsLunIdMap())) {
                    hostOrSetNames.addAll(migVolumeSet.getHostExportsLunIdMap().keySet());
                }
                if (!TPDMapUtil.nullOrEmpty(migVolumeSet.getHostSetExportsLunIdMap())) {
                    migVolumeSet.getHostSetExportsLunIdMap().keySet().stream()
                            .forEach(hostSet -> hostOrSetNames.add("set:" + hostSet));
                }
                if (hostOrSetNames.isEmpty()) {
                    continue;
                }
                for (final String hostOrSetName : hostOrSetNames) {
                    // Keys are host names or "set:"-prefixed host-set names; a Set stops a volume
                    // set being unpresented twice from the same host.
                    if (hostVolumeSetsMap.containsKey(hostOrSetName)) {
                        final Set<String> exportedVolSetNames = hostVolumeSetsMap.get(hostOrSetName);
                        exportedVolSetNames.add(migVolumeSet.getName());
                    } else {
                        final Set<String> exportedVolSetNames = new HashSet<>();
                        exportedVolSetNames.add(migVolumeSet.getName());
                        hostVolumeSetsMap.put(hostOrSetName, exportedVolSetNames);
                    }
                }
            }
            for (final TPDMigrationVolume migVolume : migVolumeSet.getMigrationVolumes()) {
                // This list is created once per volume and never cleared between its other sets,
                // so hosts found for an earlier set are also counted for each later set of the
                // same volume.
                final List<String> hostOrSetNames = new ArrayList<>();
                final List<String> volumeSetNames = migVolume.getVVSets();
                if (TPDCollectionUtil.nullOrEmpty(volumeSetNames)) {
                    continue;
                }
                for (final String volumeSetName : volumeSetNames) {
                    if (volumeSetName.equals(migVolumeSet.getName())) {
                        continue;
                    }
                    // The raw Map cast assumes the stored value holds host or host-set names
                    // mapped to LUN ids; keys with another type would fail only when used.
                    Map<String, Long> hostLunIdsMap = (Map) migrationData.getVolumeSetHostExportsMap()
                            .get(volumeSetName);
                    if (!TPDMapUtil.nullOrEmpty(hostLunIdsMap)) {
                        hostOrSetNames.addAll(hostLunIdsMap.keySet());
                    }
                    hostLunIdsMap = (Map) migrationData.getVolumeSetHostSetExportsMap().get(volumeSetName);
                    if (!TPDMapUtil.nullOrEmpty(hostLunIdsMap)) {
                        hostLunIdsMap.keySet().stream().forEach(hostSet -> hostOrSetNames.add("set:" + hostSet));
                    }
                    if (hostOrSetNames.isEmpty()) {
                        continue;
                    }
                    // Links a further set a volume belongs to back to the migration set holding
                    // the volume, so results for that set's unexport land on the migration set. If
                    // two migration sets share it, the last one wins.
                    volumeSetsMap.put(volumeSetName, migVolumeSet.getName());
                    for (final String hostOrSetName : hostOrSetNames) {
                        if (hostVolumeSetsMap.containsKey(hostOrSetName)) {
                            final Set<String> exportedVolSetNames = hostVolumeSetsMap.get(hostOrSetName);
                            exportedVolSetNames.add(volumeSetName);
                        } else {
                            final Set<String> exportedVolSetNames = new HashSet<>();
                            exportedVolSetNames.add(volumeSetName);
                            hostVolumeSetsMap.put(hostOrSetName, exportedVolSetNames);
                        }
                    }
                }
            }

        }
        // unexport volume set from each host
        boolean suspendWorkflow = false;

        for (final Map.Entry<String, Set<String>> hostVolumeSet : hostVolumeSetsMap.entrySet()) {
            final String hostOrSetName = hostVolumeSet.getKey();
            final List<String> exportedVolSetNames = new ArrayList<>(hostVolumeSet.getValue());

            try {
                Map<String, String> volumeSetExceptionMap = null;
                if (hostOrSetName.startsWith("set:")) {
                    // Host-set keys carry a "set:" prefix so they share one map with plain host
                    // names; it is stripped before the call. replace removes every occurrence, not
                    // just the prefix. No per-set error map comes back on this branch, so only a
                    // thrown OIUException marks a failure.
                    oiuManager.unpresentVolumeSetFromHostSet(sourceUID, hostOrSetName.replace("set:", ""),
                            exportedVolSetNames);
                } else {
                    final String dstHostName = getDstHostName(hostOrSetName);
                    // The WWN lookup uses the mapped destination host name against the destination
                    // array, but the unpresent call below passes the original source host name.
                    final IList<TPDHostPath> srcHostPaths = federationManagerUtil.getHostPathsByHostName(dstHostName,
                            migrationData.getDstArrayUID());
                    // Create a list of WWNs from the path list
                    final List<String> hostWWNs = srcHostPaths.stream()
                            .filter((TPDHostPath path) -> (path instanceof TPDFCHostPath))
                            .map(path -> ((TPDFCHostPath) path).getHostWWN().toString(16).toUpperCase())
                            .collect(Collectors.toList());
                    volumeSetExceptionMap = oiuManager.unpresentVolumesFromHost(sourceUID, hostOrSetName, hostWWNs,
                            exportedVolSetNames);
                }
                for (final TPDMigrationVVSet volumeSet : migrationData.getMigrationVVSets()) {
                    for (final String exportedVolSetName : exportedVolSetNames) {
                        final String migVolumeSetName = volumeSetsMap.get(exportedVolSetName);
                        // Only sets recorded in volumeSetsMap get a result, so sets exported
                        // directly under their own name are unpresented but never given an
                        // unexport result here. The break stops after the first matching exported
                        // name, so each migration set gets one result per host.
                        if (StringUtils.isEmpty(migVolumeSetName) || !migVolumeSetName.equals(volumeSet.getName())) {
                            continue;
                        }
                        final TPDMigrationResult result = volumeSet.getUnexportResult();
                        if ((volumeSetExceptionMap != null) && volumeSetExceptionMap.containsKey(exportedVolSetName)) {
                            setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                    volumeSetExceptionMap.get(exportedVolSetName));
                            volumeSet.setUnexportResult(result);
                            suspendWorkflow = true;
                        } else {
                            setMigrationResult(result, TPDMigrationVolumeState.OK, volumeSet.getName(), "");
                            volumeSet.setUnexportResult(result);
                        }
                        break;
                    }
                }
            } catch (final OIUException ex) {
                for (final TPDMigrationVVSet volumeSet : migrationData.getMigrationVVSets()) {
                    for (final String exportedVolSetName : exportedVolSetNames) {
                        final String migVolumeSetName = volumeSetsMap.get(exportedVolSetName);
                        if (StringUtils.isEmpty(migVolumeSetName) || !migVolumeSetName.equals(volumeSet.getName())) {
                            continue;
                        }
                        final TPDMigrationResult result = volumeSet.getUnexportResult();
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, ex.getLocalizedMessage());
                        volumeSet.setUnexportResult(result);
                        break;
                    }
                }
                suspendWorkflow = true;
            }
        }
        // A stop request is checked between the set pass and the volume pass, so set unexports
        // already done are not rolled back.
        checkStopWorkflow();
        // build a list host members with a list of exported volume names
        final Map<String, List<String>> hostVolumeMap = new HashMap<>();
        for (final TPDMigrationVVSet migVolumeSet : migrationData.getMigrationVVSets()) {
            for (final TPDMigrationVolume migVolume : migVolumeSet.getMigrationVolumes()) {
                final List<String> hostOrSetNames = new ArrayList<>();
                if (!TPDMapUtil.nullOrEmpty(migVolume.getHostExportsLunIdMap())) {
                    hostOrSetNames.addAll(migVolume.getHostExportsLunIdMap().keySet());
                }
                if (!TPDMapUtil.nullOrEmpty(migVolume.getHostSetExportsLunIdMap())) {
                    migVolume.getHostSetExportsLunIdMap().keySet().stream()
                            .forEach(hostSet -> hostOrSetNames.add("set:" + hostSet));
                }
                if (hostOrSetNames.isEmpty()) {
                    continue;
                }
                // A List is used here, so a volume exported to a host both directly and through a
                // set shows up once under each key.
                for (final String hostOrSetName : hostOrSetNames) {
                    if (hostVolumeMap.containsKey(hostOrSetName)) {
                        final List<String> exportedvolNames = hostVolumeMap.get(hostOrSetName);
                        exportedvolNames.add(migVolume.getName());
                    } else {
                        final List<String> exportedvolNames = new ArrayList<>();
                        exportedvolNames.add(migVolume.getName());
                        hostVolumeMap.put(hostOrSetName, exportedvolNames);
                    }
                }
            }
        }
        // unexport volumes from each host
        for (final Map.Entry<String, List<String>> hostVolume : hostVolumeMap.entrySet()) {
            final String hostOrSetName = hostVolume.getKey();
            final List<String> volumeNames = hostVolume.getValue();
            try {
                Map<String, String> volumeExceptionMap = null;
                if (hostOrSetName.startsWith("set:")) {
                    oiuManager.unpresentVolumeFromHostSet(sourceUID, hostOrSetName.replace("set:", ""), volumeNames);
                } else {
                    final String dstHostName = getDstHostName(hostOrSetName);
                    final IList<TPDHostPath> srcHostPaths = federationManagerUtil.getHostPathsByHostName(dstHostName,
                            migrationData.getDstArrayUID());
                    // Create a list of WWNs from the path list
                    final List<String> hostWWNs = srcHostPaths.stream()
                            .filter((TPDHostPath path) -> (path instanceof TPDFCHostPath))
                            .map(path -> ((TPDFCHostPath) path).getHostWWN().toString(16).toUpperCase())
                            .collect(Collectors.toList());
                    volumeExceptionMap = oiuManager.unpresentVolumesFromHost(sourceUID, hostOrSetName, hostWWNs,
                            volumeNames);
                }
                for (final TPDMigrationVVSet volumeSet : migrationData.getMigrationVVSets()) {
                    for (final TPDMigrationVolume volume : volumeSet.getMigrationVolumes()) {
                        // A volume gets a result from every host it was unpresented from; a later
                        // OK can overwrite an earlier SUSPENDED for the same volume and phase,
                        // while suspendWorkflow stays true.
                        if (!volumeNames.contains(volume.getName())) {
                            continue;
                        }
                        final TPDMigrationResult result = volume.getMigrationResult(currentPhase);
                        if ((volumeExceptionMap != null) && volumeExceptionMap.containsKey(volume.getName())) {
                            setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
                                    volumeExceptionMap.get(volume.getName()));
                            volume.setMigrationResult(currentPhase, result);
                            suspendWorkflow = true;
                        } else {
                            setMigrationResult(result, TPDMigrationVolumeState.OK, volume.getName(), "");
                            volume.setMigrationResult(currentPhase, result);
                        }
                    }
                }
            } catch (final OIUException ex) {
                for (final TPDMigrationVVSet volumeSet : migrationData.getMigrationVVSets()) {
                    for (final TPDMigrationVolume volume : volumeSet.getMigrationVolumes()) {
                        if (!volumeNames.contains(volume.getName())) {
                            continue;
                        }
                        final TPDMigrationResult result = volume.getMigrationResult(currentPhase);
                        setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, ex.getLocalizedMessage());
                        volume.setMigrationResult(currentPhase, result);
                    }
                }
                suspendWorkflow = true;
            }
        }
        // All hosts are attempted before failing, so one failed host does not block the rest. The
        // stored last error is preferred; the generic message is built only when none was
        // recorded.
        if (suspendWorkflow) {
            error = migrationData.getLastError();
            if (StringUtils.isEmpty(error)) {
                error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.UNEXPORT_VOLUMESET_VOLUME_FAILED",
                        error);
            }
            throw new TPDException(error);
        }
    }

    /**
     * Adds destination volumes to their VV sets: first to the migration set itself when it is a
     * set or consistency group, then to every other set a volume names. Failures are only recorded
     * per volume; the overall check at the end decides whether to throw.
     */
    public void addVolume2VVSets() throws TPDException {
        boolean suspendWorkflow = false;
        final TPDMigrationPhase currentPhase = TPDMigrationPhase.ADDING_TO_VVSET;
        phaseProcessingInit(currentPhase);
        // map each further VV set named by a volume to its member volumes;
        // these volumes are added to those VV sets below
        final Map<String, List<TPDMigrationVolume>> vvsetMemberVvsMap = new HashMap<>();
        for (final TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            // check if the workflow needs to be stopped
            checkStopWorkflow();
            // A plain grouping of volumes has no set on the destination, so only object sets and
            // consistency groups are created or filled here.
            if (vvSet.getObjectSetFlag() || vvSet.getConsistencyGroup()) {
                addVolumes2VVSet(migrationData.getDstArrayUID(), vvSet.getName(), vvSet.getDomain(),
                        vvSet.getMigrationVolumes(), currentPhase);
            }
            for (final TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                // getVVSets is iterated without a null check, unlike in the unexport pass.
                for (final String vvSetName : vol.getVVSets()) {
                    if (vvSetName.equals(vvSet.getName())) {
                        continue;
                    }

                    if (vvsetMemberVvsMap.containsKey(vvSetName)) {
                        vvsetMemberVvsMap.get(vvSetName).add(vol);
                    } else {
                        final List<TPDMigrationVolume> volList = new ArrayList<>();
                        volList.add(vol);
                        vvsetMemberVvsMap.put(vvSetName, volList);
                    }
                }
            }
        }
        if (!TPDCollectionUtil.nullOrEmpty(vvsetMemberVvsMap.keySet())) {
            for (final String setName : vvsetMemberVvsMap.keySet()) {
                checkStopWorkflow();
                // Each further set takes the domain of its first collected member; members from
                // other domains are still sent in the same call.
                addVolumes2VVSet(migrationData.getDstArrayUID(), setName,
                        vvsetMemberVvsMap.get(setName).get(0).getDomain(), vvsetMemberVvsMap.get(setName),
                        currentPhase);
            }
        }

        checkAddVolume2VVSetsResult(migrationData.getDstArrayUID(), currentPhase);
    }

    /**
     * Creates the set with all members if it is missing on the array, or else adds only members
     * not already in it. Errors leave volumes RUNNING with the message, so the phase carries on.
     */
    private void addVolumes2VVSet(final String arrayUID, final String vvSetName, final String domain,
                                  final List<TPDMigrationVolume> migrationVols, final TPDMigrationPhase currentPhase) {
        final TPDObjectSetType vvSetType = TPDObjectSetType.VOLUME;
        final TPDObjectSet vvSetObj = getObjectSet(arrayUID, vvSetName, vvSetType);
        final List<String> membersToAdd = new ArrayList<>();
        for (final TPDMigrationVolume vol : migrationVols) {
            membersToAdd.add(vol.getDestinationName());
        }
        if (vvSetObj == null) {
            try {
                createObjectSet(arrayUID, vvSetName, vvSetType, domain, membersToAdd);
            } catch (final TPDException ex) {
                for (final TPDMigrationVolume vol : migrationVols) {
                    // for all of volumes in this volume set set error result
                    final TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                    // keep the volume running and only record the error
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, ex.getLocalizedMessage());
                    vol.setMigrationResult(currentPhase, result);
                }
            }
        } else {
            // An existing set in another domain is left as is and its volumes get no result from
            // this step.
            if (!TPDStringUtil.nullOrEmptyEquals(vvSetObj.getDomain(), domain)) {
                return;
            }
            if ((vvSetObj.getMembers() != null) && !vvSetObj.isEmpty()) {
                // Members are compared by destination name, so volumes already in the set are not
                // sent again; if all are present no call is made.
                membersToAdd.removeAll(vvSetObj.getMembers());
            }
            if ((membersToAdd != null) && !membersToAdd.isEmpty()) {
                try {
                    addMembers2Set(arrayUID, vvSetName, vvSetType, membersToAdd, true);
                } catch (final TPDException ex) {
                    for (final TPDMigrationVolume vol : migrationVols) {
                        // Only volumes that were actually part of the failed add get the error.
                        if (membersToAdd.contains(vol.getDestinationName())) {
                            // for all of volumes in this volume set set error
                            // result
                            final TPDMigrationResult result = vol.getMigrationResult(currentPhase);
                            // keep the volume running and only record the error
                            setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, ex.getLocalizedMessage());
                            vol.setMigrationResult(currentPhase, result);
                        }
                    }
                }
            }
        }

    }

    /**
     * Each VV set is exported through the OIU or the regular path by source type; errors from all
     * of them build up in one map keyed by volume and host, which is checked only once at the end.
     */
    public void exportVolume2Hosts() throws TPDException {
        final TPDMigrationPhase currentPhase = TPDMigrationPhase.EXPORTING_TO_HOST;
        phaseProcessingInit(currentPhase);
        final Map<ExportKey, String> exportErrorsMap = new HashMap<>();
        for (final TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
                exportVVSet2HostsForOIU(migrationData.getDstArrayUID(), vvSet, exportErrorsMap);
                exportVolumes2HostsForOIU(migrationData.getDstArrayUID(), vvSet, exportErrorsMap);
            } else {
                exportVVSet2Hosts(migrationData.getDstArrayUID(), vvSet, migrationData.getSrcArrayUID(),
                        exportErrorsMap);
                exportVolumes2Hosts(migrationData.getDstArrayUID(), vvSet, migrationData.getSrcArrayUID(),
                        exportErrorsMap);
            }
        }
        // Runs after all per-set exports, so it sees every error recorded by them.
        exportVolumes2LunTakenHosts(migrationData.getDstArrayUID(), exportErrorsMap);
        checkExportVolume2HostsResult(migrationData.getSrcArrayUID(), migrationData.getDstArrayUID(), exportErrorsMap,
                currentPhase);
    }

    // maps a source host name to its destination host name, if one is known
    private String getDstHostName(final String srcHostName) {
        final Map<String, String> srcDstHostsMap = migrationData.getSrcDstHostsMap();
        // Falls back to the source name when no mapping exists, so hosts with the same name on
        // both arrays need no entry.
        if (srcDstHostsMap.containsKey(srcHostName)) {
            return srcDstHostsMap.get(srcHostName);
        }
        return srcHostName;
    }

}
