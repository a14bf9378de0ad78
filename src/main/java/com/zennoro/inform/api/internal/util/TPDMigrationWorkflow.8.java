package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.definition.operation.task.TPDSetTaskDef;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationPriority;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.user.op.TPDMoveToDomain;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Workflow helper for moving volumes between two arrays; each step reads and updates the shared
 * migrationData and looks up objects through dataStore on the source or destination array.
 */
public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {
    private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);

    private TPDMigration migrationData = null;
    private TPDDataStoreInterface dataStore = null;

    /**
     * Key for the source export map; a volume name and host name pair, both stored without any
     * "set:" prefix so lookups and parsed entries match.
     */
    private class ExportKey {
        private String volName;
        private String hostName;

        public ExportKey(String volName, String hostName) {
            this.volName = volName;
            this.hostName = hostName;
        }

        /**
         * Must agree with equals: equal keys have equal names, so the summed hashes match. Both
         * fields must be non-null or this throws.
         */
        @Override
        public int hashCode() {
            return volName.hashCode() + hostName.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ExportKey) {
                ExportKey key = (ExportKey)obj;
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
     * Maps a workflow activity name to the phase whose per-volume results it drives; empty or
     * unrecognized names give UNKNOWN, which phaseProcessingError ignores.
     */
    TPDMigrationPhase getActivityPhase(final String activityName) {
        if (StringUtils.isEmpty(activityName)) {
            return TPDMigrationPhase.UNKNOWN;
        }

        TPDMigrationPhase activityPhase = TPDMigrationPhase.UNKNOWN;
        switch (activityName) {
            case "validateVolumes":
                activityPhase = TPDMigrationPhase.VALIDATING;
                break;
            case "exportVolume2Destination":
                activityPhase = TPDMigrationPhase.EXPORTING_TO_SYSTEM;
                break;
            case "admitVirtualVolumes":
                activityPhase = TPDMigrationPhase.ADMITTING;
                break;
            case "addVolume2VVSets":
                activityPhase = TPDMigrationPhase.ADDING_TO_VVSET;
                break;
            case "exportVolume2Hosts":
                activityPhase = TPDMigrationPhase.EXPORTING_TO_HOST;
                break;
            case "oiuUnexportVirtualVolumes":
                activityPhase = TPDMigrationPhase.OIU_UNEXPORT;
                break;
            case "scheduleVirtualVolumes":
                activityPhase = TPDMigrationPhase.SCHEDULING;
                break;
            case "importVirtualVolumes":
                activityPhase = TPDMigrationPhase.IMPORTING;
                break;
            case "postMigrationProcess":
                activityPhase = TPDMigrationPhase.POST_PROCESSING;
                break;
            case "cancelMigration":
                activityPhase = TPDMigrationPhase.CANCELING;
                break;
            default:
                activityPhase = TPDMigrationPhase.UNKNOWN;
                break;
        }
        return activityPhase;
    }

    /**
     * Marks every volume's result for this phase RUNNING before the phase starts, so
     * phaseProcessingError can later find and fail only the entries still running.
     */
    private void phaseProcessingInit(final TPDMigrationPhase phase) {
        for(final TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            // Only the host export phase also tracks a result at VVSet level; that result is
            // assumed to exist here and its data is kept.
            if (phase == TPDMigrationPhase.EXPORTING_TO_HOST) {
                // initialize VVSet's export phase
                TPDMigrationResult vvSetResult = vvSet.getExportResult();
                setMigrationResult(vvSetResult, TPDMigrationVolumeState.RUNNING, vvSetResult.getData(), "");
                vvSet.setExportResult(vvSetResult);
            }

            for(final TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(phase);
                // First time this phase runs for the volume: create a fresh result whose data is
                // the phase name. A rerun keeps the old data and clears the error.
                if ( result == null) {
                    result = new TPDMigrationResult(TPDMigrationVolumeState.RUNNING, phase.name());
                } else {
                    setMigrationResult(result, TPDMigrationVolumeState.RUNNING, result.getData(), "");
                }

                vol.setMigrationResult(phase, result);
            }
        }
    }

    /**
     * Moves every result still RUNNING in this phase to the given end state. Results already
     * finished keep their state and error.
     */
    private void phaseProcessingError(final TPDMigrationPhase phase, final TPDMigrationVolumeState state, final String error) {
        if (phase == TPDMigrationPhase.UNKNOWN) {
            return;
        }

        for(final TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            if (phase == TPDMigrationPhase.EXPORTING_TO_HOST) {
                TPDMigrationResult vvSetResult = vvSet.getExportResult();
                if (vvSetResult != null && vvSetResult.getState() == TPDMigrationVolumeState.RUNNING) {
                    // An error already recorded on the result is kept; the general error only
                    // fills an empty one.
                    String errorMsg = StringUtils.isEmpty(vvSetResult.getError()) ? error : vvSetResult.getError();
                    setMigrationResult(vvSetResult, state, vvSetResult.getData(), errorMsg);
                }
            }

            for(final TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
                TPDMigrationResult result = vol.getMigrationResult(phase);
                if(result != null && result.getState() == TPDMigrationVolumeState.RUNNING) {
                    String errorMsg = StringUtils.isEmpty(result.getError()) ? error : result.getError();
                    setMigrationResult(result, state, result.getData(), errorMsg);
                }
            }
        }
    }

    /**
     * Tags each source volume with key-value pairs naming the destination array and workflow, and
     * records whether each VVSet exists as a volume set on the source.
     */
    private void setVolumeMigrationFlag() throws TPDException {
        String srcArrayUID = migrationData.getSrcArrayUID();
        String dstArrayUID = migrationData.getDstArrayUID();
        for(TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            if (null != this.getObjectSet(srcArrayUID, vvSet.getName(), TPDObjectSetType.VOLUME)) {
                vvSet.setObjectSetFlag(true);
            } else {
                vvSet.setObjectSetFlag(false);
            }
            for(TPDMigrationVolume vol: vvSet.getMigrationVolumes()) {
                String volName = vol.getName();
                TPDBaseObject volObj = dataStore.getByName(TPDVolume.class, srcArrayUID, volName);
                // A missing source volume stops the whole pass; volumes tagged before it stay
                // tagged. The error is also stored as the migration's last error.
                if ( volObj == null ) {
                    migrationData.setLastError(TPDI18N.formatWithBundle("LOCALIZED_API",
                            "Error.VOLUME_NOTEXIST_INSOURCE", volName));
                    throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                            "Error.VOLUME_NOTEXIST_INSOURCE", volName));
                }
                Map<String, String> pmKVs = new HashMap<String, String>();
                pmKVs.put("destination", dstArrayUID);
                pmKVs.put("workflow", migrationData.getName());
                this.setKeyValuePairs(srcArrayUID, "Migration", "vv", volName, volObj.getID(), pmKVs);
            }
        }
    }

    /**
     * Undoes setVolumeMigrationFlag. Volumes no longer on the source are skipped, and a failed
     * removal is only logged, so one failure never stops the rest.
     */
    private void removeVolumeMigrationFlag() {
        String srcArrayUID = migrationData.getSrcArrayUID();
        for(TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
            for(TPDMigrationVolume vol: vvSet.getMigrationVolumes()) {
                String volName = vol.getName();
                TPDBaseObject volObj = dataStore.getByName(TPDVolume.class, srcArrayUID, volName);
                if ( volObj == null ) {
                    continue;
                }

                try {
                    this.removeKeyValuePairs(srcArrayUID, "Migration", "vv", volName, volObj.getID());
                } catch (TPDException e) {
                    logger.error(this.logMigrationDataInfo() + "Unable to remove key-value pair for virtual volume " + volName, e);
                }
            }
        }
    }

    /**
     * Names starting with "set:" refer to a host set; the prefix is removed and the name trimmed
     * before lookup. Returns null when nothing matches.
     */
    private TPDBaseObject getHostOrHostSet(String systemUID, String name) {
        TPDBaseObject hostObj = null;
        if (name.startsWith("set:")) {
            String hostsetName = name.replace("set:", "").trim();
            hostObj = dataStore.getByName(TPDObjectSet.class, systemUID, hostsetName);
        } else {
            hostObj = dataStore.getByName(TPDHost.class, systemUID, name);
        }
        return hostObj;
    }

    /**
     * Finds the array's allowed priority value whose short description equals the priority's
     * value; null when there is no priority, no allowed list, or no match.
     */
    private TPDOpXlatType getXlatTypePriority(final String arrayUID, TPDMigrationPriority priority) {
        TPDParamXlatList xlatList = (TPDParamXlatList) TPDSetTaskDef.PRIORITY.getAllowedValues(arrayUID);
        if((priority == null) || (xlatList == null)) {
            return null;
        }

        List<TPDOpXlatType> priorities = xlatList.getValues();
        if ((priorities == null) || (priorities.isEmpty())) {
            return null;
        }

        for(TPDOpXlatType pri : priorities) {
            if (priority.getValue().equals(pri.getShortDescription())) {
                return pri;
            }
        }

        return null;
    }

    /**
     * Keeps only the "Device Type And Speed" entry, the one capability containsCapabilities can
     * check; other keys are dropped.
     */
    private Map<String, String> getUserCpgMap(final Map<String, String> capMap) {
        Map<String, String> cpgMap = new HashMap<String, String>();

        final String cpgCapKey = "Device Type And Speed";
        if (capMap.containsKey(cpgCapKey)) {
            cpgMap.put(cpgCapKey, capMap.get(cpgCapKey));
        }

        return cpgMap;
    }

    /**
     * Returns the first destination CPG in the migration's domain that satisfies every capability,
     * or null for an empty map or no CPGs. With several matches, list order decides.
     */
    private TPDBaseObject matchUserCpg(final Map<String, String> capMap) {
        if ( (capMap == null) || capMap.isEmpty() ) {
            return null;
        }

        IList<TPDCpg> cpgs = dataStore.get(TPDCpg.class, migrationData.getDstArrayUID());
        if ((cpgs == null) || (cpgs.isEmpty())) {
            return null;
        }

        for (TPDBaseObject cpgObj : cpgs) {
            TPDCpg cpg = (TPDCpg)cpgObj;
            if (containsCapabilities(cpg, capMap)) {
                return cpg;
            }
        }

        return null;
    }

    /**
     * Moves an unexported host into the domain and waits until the cache shows the move. A null or
     * empty domain clears the host's domain.
     */
    private TPDBaseObject moveHost2Domain(TPDBaseObject host, String domain) throws TPDException {
        String systemUID = host.getArrayUID();
        String hostName = host.getName();

        // Check if the host is already in the target domain.
        if (TPDStringUtil.nullOrEmptyEquals(host.getDomain(), domain)) {
            return host;
        }

        // Exported host cannot be moved.
        IList<TPDVlun> vluns = getTemplateVluns(systemUID, hostName);
        // A host with template VLUNs cannot change domain, so this fails before any change is made
        // on the array.
        if ((vluns != null) && (!vluns.isEmpty())) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.EXPORTED_VOLUMES_FOUND", hostName));
        }

        // An empty target domain is sent as "-unset", which the domain move takes as clearing the
        // domain.
        String moveToDomainName = (domain == null || domain.isEmpty()) ? "-unset" : domain;
        TPDMoveToDomain moveDomain = new TPDMoveToDomain(moveToDomainName, hostName, false, false, true, false, false);
        TPDConnector conn = getConnector(host.getArrayUID());
        conn.domainMove(moveDomain);

        conn = null;

        // The move completes on the array before the cache sees it; each try refreshes the host
        // cache and rereads it, up to 3 times, then fails with a cache error.
        int retryCount = 0;
        final int MAX_RETRY = 3;
        while (retryCount < MAX_RETRY) {
            retryCount++;

            // Execute Refresh Host to update the host domain on SSMC cache.
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.HOST, 0);

            // Check if the host has been moved to taget domain on SSMC cache.
            TPDBaseObject moveHost = getHostOrHostSet(systemUID, hostName);
            // Assumes the host is still found after the move; a null lookup here would throw.
            if (TPDStringUtil.nullOrEmptyEquals(moveHost.getDomain(), domain)) {
                return moveHost;
            }
        }

        String systemName = getSystemName(systemUID);
        logger.error(this.logMigrationDataInfo() + "Host " + hostName + " on system " + systemName + " is not updated in SSMC cache.");
        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                "Error.NOT_UPDATED_IN_CACHE", "Host", hostName, systemName));
    }

    /**
     * True only when the CPG is in the migration's domain and every entry in the map matched. Any
     * key other than "Device Type And Speed" never counts, so such a map always fails.
     */
    private boolean containsCapabilities(TPDCpg cpg, final Map<String, String> capMap) {
        int caps = 0;

        if (!TPDStringUtil.nullOrEmptyEquals(cpg.getDomain(), migrationData.getDomain())) {
            return false;
        }

        for(Map.Entry<String, String> capEntry : capMap.entrySet()) {
            String capName = capEntry.getKey();
            String capValue = capEntry.getValue();

            if (capName.equals("Device Type And Speed")) {
                // Check device type and speed.
                TPDDevType devType = cpg.getDeviceType();
                TPDDevSpeed devSpeed = cpg.getDeviceSpeed();
                // Builds the same form as the capability value, for example type FC at speed 10
                // gives "DEVICE_TYPE_FC_10K".
                final String devCapValue = String.format("DEVICE_TYPE_%s_%dK", devType.name(), devSpeed.getSpeed());
                if (capValue.equals(devCapValue)) {
                    caps++;
                }
            }
        }

        if (caps == capMap.size()) {
            return true;
        }

        return false;
    }

    public TPDObjectSet getObjectSet(final String systemUID, final String setName, TPDObjectSetType type) {
        return dataStore.getObjectSetByName(type, systemUID, setName);
    }

    /**
     * Creates a set of the given type with the listed members. Any failure is rethrown as a
     * localized error naming the set and system, with the cause's message added.
     */
    private void createObjectSet(final String arrayUID, final String setName, TPDObjectSetType setType, final String domain,
            final List<String> memberNames) throws TPDException {
        try {
            final String[] addMembers = memberNames.toArray(new String[memberNames.size()]);
            final TPDOpXlatType setTypeXlat = getOpXlatValue(this.getConnector(arrayUID), "set_type", BigInteger.valueOf(setType.getStateValue()));

            TPDCreateObjectSet createObjSet = new TPDCreateObjectSet(setName, domain, setTypeXlat, null, addMembers);
            createObjectSet(arrayUID, createObjSet);
            return;
        } catch (TPDException ex) {
            String error = TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.CREATE_VOLUMESET_FAILED",
                    setName, getSystemName(arrayUID),
                    ex.getLocalizedMessage());
            throw new TPDException(error);
        }
    }

    /**
     * Adds or, with add false, removes members of an existing set. The set is looked up as a
     * volume set whatever type is passed; null means it was not found, and an empty member list
     * changes nothing.
     */
    private TPDObjectSet addMembers2Set(final String arrayUID, final String setName, TPDObjectSetType type,
            final List<String> memberNames, boolean add) throws TPDException {
        final TPDObjectSet vvSetObj = this.getObjectSet(arrayUID, setName, TPDObjectSetType.VOLUME);
        if( vvSetObj == null ) {
            return null;
        }

        if( (memberNames == null) || (memberNames.isEmpty()) ) {
            return vvSetObj;
        }

        try {
            final String[] addMembers = memberNames.toArray(new String[memberNames.size()]);
            final TPDOpXlatType setType = getOpXlatValue(this.getConnector(arrayUID), "set_type", BigInteger.valueOf(type.getStateValue()));

            TPDSetObjectSet setObjectSet = null;
            if (add) {
                // The member array goes to the add slot here and to the remove slot in the else
                // branch; the other slot stays null.
                setObjectSet = new TPDSetObjectSet(setName, setType, null, null, addMembers, null);
            } else {
                setObjectSet = new TPDSetObjectSet(setName, setType, null, null, null, addMembers);
            }
            modifyObjectSet(arrayUID, setObjectSet);
        } catch (TPDException ex) {
            String memberList = TPDStringUtil.getCSVString(memberNames);
            String error = TPDI18N.formatWithBundle("LOCALIZED_API",
                    "Error.ADD_VOLUME_TO_VOLUMESET_FAILED",
                    memberList, setName, getSystemName(arrayUID),
                    ex.getLocalizedMessage());
            throw new TPDException(error);
        }

        return vvSetObj;
    }

    /**
     * Single member form of addMembers2Set; a null or empty name becomes an empty list, so the
     * call changes nothing.
     */
    private TPDBaseObject addMember2Set(final String arrayUID, final String setName, TPDObjectSetType type,
            final String memberName, boolean add) throws TPDException {
        List<String> memberNames = new ArrayList<String>();
        if ( (memberName != null) && (!memberName.isEmpty()) ) {
            memberNames.add(memberName);
        }

        return addMembers2Set(arrayUID, setName, type, memberNames, add);
    }

    /**
     * Exports the volume to the host unless that pair is already exported, which is treated as
     * success.
     */
    private void exportVolume(final String systemUID, final long lunID, final String volName, final String hostName) throws TPDException {

        IList<TPDVlun> allLuns = getTemplateVluns(systemUID, hostName);
        TPDVlun dstVlun = getVlun(volName, hostName, allLuns);
        if( dstVlun != null ) {
            // Already exported
            return;
        }

        // A requested LUN ID already in use is an error rather than being replaced by another ID.
        if ( this.isLunIDUsed(systemUID, lunID, volName, hostName) ){
            logger.info("Conflicting LUN: " + volName + " for the host: " + hostName + " with lunID: " + lunID);
            throw new TPDException("LUN " + Long.toString(lunID) + " is already taken");
        }

        // A negative LUN ID means none was recorded, so "0+" is sent and the array picks the next
        // free LUN from 0.
        String lunIDString = (lunID < 0) ? "0+" : Long.toString(lunID);
        TPDCreateVlun createVlun = new TPDCreateVlun(volName, 1, lunIDString, (String)null, hostName, false, true);
        this.createVLUN(systemUID, createVlun);
    }

    private IList<TPDVlun> getTemplateVluns(final String arrayUID) {
        return TPDDataStoreHelper.getTemplateVluns(arrayUID);
    }

    private IList<TPDVlun> getAllVluns(final String arrayUID) {
        return TPDDataStoreHelper.getVluns(arrayUID);
    }

    private IList<TPDVlun> getTemplateVluns(final String arrayUID, final String hostName) {
        return TPDDataStoreHelper.getTemplateVlunsByHost(arrayUID, hostName);
    }

    private TPDVlun getVlun(final String volName, final String hostName, final List<TPDVlun> vluns){
        if ((vluns == null) || (vluns.isEmpty())) {
            return null;
        }

        for(TPDVlun vlun : vluns) {
            if (TPDStringUtil.nonNullEquals(vlun.getVolumeName(), volName) &&
                   TPDStringUtil.nonNullEquals(vlun.getHostName(), hostName)) {
                return vlun;
            }
        }

        return null;
    }

    /**
     * Parses text like "[vol1;5;7;hostA, vol2;0;1;hostB]" into (volume, host) to source LUN ID,
     * for example (vol1, hostA) to 5. Entries with under four fields are skipped. A later
     * duplicate pair overwrites an earlier one, and a non-numeric LUN throws
     * NumberFormatException.
     */
    private Map<ExportKey, Long> getSourceExportMap(String exportInfo) {
        if ((exportInfo == null) || (exportInfo.isEmpty())) {
            return Collections.emptyMap();
        }

        int beginIdx = 0;
        int endIdx = exportInfo.length();
        // Brackets are optional; only a single leading "[" and trailing "]" are stripped.
        if (exportInfo.charAt(0) == '[') {
            beginIdx = 1;
        }
        if (exportInfo.charAt(endIdx - 1) == ']') {
            endIdx--;
        }
        exportInfo = exportInfo.substring(beginIdx, endIdx);

        Map<ExportKey, Long> exportMap = new HashMap<ExportKey, Long>();

        List<String> exportInfoList = new ArrayList<String>(Arrays.asList(exportInfo.split(",")));
        for (String info : exportInfoList) {
            if ((info == null) || (info.isEmpty())) {
                continue;
            }
            String[] exportArray = info.trim().split(";");
            if (exportArray.length < 4) {
                continue; // skip malformed entries
            }
            exportMap.put(new ExportKey(exportArray[0], exportArray[3]), Long.parseLong(exportArray[1]));
        }

        return exportMap;
    }

    /**
     * Builds one entry in the form getSourceExportMap reads, with "set:" removed from both names,
     * for example "vol1;5;7;hostA". A null name gives "" and that entry is skipped on parse.
     */
    private String formExportString(String volName,
                                    long srcLunID,
                                    long dstLunID,
                                    String hostName) {
        if ((volName == null) || (hostName == null)) {
            return "";
        }

        volName = volName.replace("set:", "");
        hostName = hostName.replace("set:", "");

        return String.format("%s;%d;%d;%s", volName, srcLunID, dstLunID, hostName);
    }

    /**
     * Returns the source LUN ID saved for the pair, or -1 when nothing is known, which
     * exportVolume takes as "let the array choose".
     */
    private long getLunID(String volName,
                          String hostName,
                          Map<ExportKey, Long> exportInfoMap) {
        if ((exportInfoMap == null) || (exportInfoMap.isEmpty()) ||
               (volName == null) || (hostName == null)) {
            return -1L;
        }

        // Prefixes are removed so host set names match the prefix-free keys made by
        // formExportString.
        volName = volName.replace("set:", "");
        hostName = hostName.replace("set:", "");

        Long lunID = exportInfoMap.get(new ExportKey(volName, hostName));
        if (lunID == null) {
            return -1L;
        }

        return lunID;
    }

    private TPDVlun getVlun(final String volName, final String hostName, IList<TPDVlun> vluns){
        if ((vluns == null) || (vluns.isEmpty())) {
            return null;
        }

        for(TPDVlun vlun : vluns) {
            if (TPDStringUtil.nonNullEquals(vlun.getVolumeName(), volName) &&
                   TPDStringUtil.nonNullEquals(vlun.getHostName(), hostName)) {
                return vlun;
            }
        }

        return null;
    }

    private TPDVlun getVlun(final String volName, final String hostName, final String systemUID) {
        return getVlun(volName, hostName, getTemplateVluns(systemUID, hostName));
    }

    /**
     * Null only for a missing or empty input; otherwise a list that may be empty. Each VLUN needs
     * a non-null volume name.
     */
    @Nullable
    private List<TPDVlun> getVluns(final String volName, IList<TPDVlun> vluns){
        if ((vluns == null) || (vluns.isEmpty())) {
            return null;
        }

        List<TPDVlun> exportedVluns = new ArrayList<TPDVlun>();
        for(TPDVlun vlun : vluns) {
            if (vlun.getVolumeName().equals(volName)) {
                exportedVluns.add(vlun);
            }
        }

        return exportedVluns;
    }

    /**
     * Distinct host names the volume is exported to, in first-seen order. VLUNs with no host name
     * are skipped.
     */
    private List<String> getExportHosts(final String volName, IList<TPDVlun> vluns) {
        List<String> exportedHosts = new ArrayList<String>();

        if ((vluns == null) || (vluns.isEmpty())) {
            return exportedHosts;
        }

        for(TPDVlun vlun : vluns) {
            if (vlun.getVolumeName().equals(volName)
                   && vlun.getHostName() != null
                   && !exportedHosts.contains(vlun.getHostName())) {
                exportedHosts.add(vlun.getHostName());
            }
        }

        return exportedHosts;
    }

    /**
     * Match requires the same ID, volume and host; both VLUNs must have non-null volume and host
     * names.
     */
    private boolean vlunExists(final TPDVlun vlun, final List<TPDVlun> vluns) {
        if ((vluns == null) || (vluns.isEmpty())) {
            return false;
        }

        for (TPDBaseObject vlunObj : vluns) {
            final TPDVlun existingVlun = (TPDVlun)vlunObj;
            if ((vlun.getID() == existingVlun.getID()) &&
                    (vlun.getVolumeName().equals(existingVlun.getVolumeName())) &&
                    (vlun.getHostName().equals(existingVlun.getHostName()))) {
                return true;
            }
        }

        return false;
    }
}
