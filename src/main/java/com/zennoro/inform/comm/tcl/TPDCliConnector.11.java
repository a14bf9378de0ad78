package com.zennoro.inform.comm.tcl;
import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.data.base.TPDFlashCacheMode;
import com.zennoro.inform.data.base.TPDFlashCacheRaid;
import com.zennoro.inform.data.base.TPDFlashCacheState;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDBaseXlatOpID;
import com.zennoro.inform.data.base.op.TPDFlashCacheCreateOp;
import com.zennoro.inform.data.base.op.TPDFlashCachePolicyOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.rc.op.TPDAddRCopyGroupTarget;
import com.zennoro.inform.data.rc.op.TPDAddRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDCreateGroupTarget;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTargetQW;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupCpg;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupFreq;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupJournal;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupMode;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupPeriod;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupPolicy;
import com.zennoro.inform.data.rc.op.TPDRemoveGroupTarget;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDStartRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDStopRCopy;
import com.zennoro.inform.data.rc.op.TPDStopRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDSyncRCopyGroup;
import com.zennoro.inform.data.task.op.TPDModifySchedule;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

    protected class VolumeKVPairs implements UpdatingValue.ExceptionalSupplier<Map<String, String>> {
        private String myKey;

        /**
         * Composite key of the key root and the object id packed together ( i.e. 'keyRoot/ID' )
         */
        VolumeKVPairs(String keyRoot, long objId) {
            // Example: keyRoot "imc" with objId 42 gives the key "imc/42", which get() splits back
            // into "imc" and 42.
            this.myKey = String.format("%s/%d", keyRoot, objId);
        }

        public String getKey() {
            return this.myKey;
        }

        // splits the composite key back into key root and object id
        @Override
        public Map<String, String> get() throws Exception {
            // The object id is the segment after the first '/'; a key root that itself contains
            // '/' would shift the split and make parseLong read the wrong segment or fail.
            String[] keys = myKey.split("/");
            return getKeyValuePairs(keys[0], Long.parseLong(keys[1]));
        }
    }

    @Override
    public void addKeyValuePair(String keyRoot, String objType, String objName, long objId, String key, String value)
            throws TPDException {
        // get the existing key-value pairs, if any, then remove them and re-create the new set

        Map<String, String> inservKvps = new HashMap<>();
        // The keys that exist now are captured before anything is removed, so the remove step
        // deletes exactly the old set and the rewrite then stores the merged map, including the
        // new or replaced key.
        List<String> inservKeys = getInservKvps(keyRoot, objType, objId, inservKvps);
        Map<String, String> imcKVPs = TPDTclFormatUtil.convertInservKvpsToImcKvps(inservKvps);
        imcKVPs.put(key, value);

        // Removal comes before the write; if the write fails afterwards, the object is left with
        // none of its previous pairs.
        removeInservKvps(objType, objName, inservKeys);
        writeImcKvpData(keyRoot, imcKVPs, objType, objName);
    }

    @Override
    public void setKeyValuePairs(String keyRoot, String objType, String objName, long objId, Map<String, String> kvps)
            throws TPDException {
        // Replaces instead of merging: every existing pair under keyRoot is removed first, so keys
        // absent from kvps do not survive.
        removeKeyValuePairs(keyRoot, objType, objName, objId);
        writeImcKvpData(keyRoot, kvps, objType,
                objName);
    }

    @Override
    public void removeKeyValuePairs(String keyRoot, String objType, String objName, long objId) throws TPDException {
        // Passing null as the output map collects only the key names, which is all the removal
        // needs.
        List<String> inservKeys = getInservKvps(keyRoot, objType, objId, null);
        removeInservKvps(objType, objName, inservKeys);
    }

    @Override
    public void clearKeyValuePairs(String objType, String objName) throws TPDException {
        sendOperation(TclDynamicCommands.SET_KV.get().parameter("-" + objType, objName).parameter("-clrallkeys", "nokeyvalue").build());
    }

    @Override
    public Map<String, String> getKeyValuePairs(String keyRoot, String objType, long objId) throws TPDException {
        Map<String, String> inservKvps = new HashMap<>();
        getInservKvps(keyRoot, objType, objId, inservKvps);
        return TPDTclFormatUtil.convertInservKvpsToImcKvps(inservKvps);
    }

    @Override
    public Map<String, String> getInservKeyValuePairs(String keyRoot, long objId) throws TPDException {
        Map<String, String> inservKvps = new HashMap<>();
        getInservKvps(keyRoot, objId, inservKvps);
        return inservKvps;
    }

    @Override
    public Map<String, Map<String, String>> getAllKeyValuePairs(String keyRoot, String objType, long objId)
            throws TPDException {
        Map<String, String> inservKvps = new HashMap<>();
        getInservKvps(keyRoot, objType, objId, inservKvps);
        Map<String, Map<String, String>> allKeyValuePairs = new HashMap<>();

        // One single-entry map is reused for each conversion; this relies on the converter
        // building a new map each time rather than keeping the one passed in.
        Map<String, String> eachKV = new HashMap<>(1);
        for (Map.Entry<String, String> entry : inservKvps.entrySet()) {
            eachKV.clear();
            eachKV.put(entry.getKey(), entry.getValue());
            // The outer map is keyed by the raw array key, and each value holds that one pair in
            // converted form.
            allKeyValuePairs.put(entry.getKey(), TPDTclFormatUtil.convertInservKvpsToImcKvps(eachKV));
        }
        return allKeyValuePairs;
    }

    @Override
    public void createVLUN(TPDCreateVlun createVlun) throws TPDException {
        sendOperation("CreateVlun", createVlun);
    }

    @Override
    public void removeVLUN(TPDRemoveVlun removeVlun) throws TPDException {
        sendOperation("RemoveVlun", removeVlun);
    }

    @Override
    public void createFlashCache(TPDFlashCacheCreateOp op) throws TPDException {
        sendOperation("CreateAFC", op);
    }

    @Override
    public void removeFlashCache() throws TPDException {
        sendOperation(TclPrebuiltCommands.REMOVE_FLASHCACHE);
    }

    @Override
    public TPDFlashCacheState getFlashCacheState() throws TPDException {
        TPDFlashCacheState state = null;
        String arrayUID = getArrayUID();
        // With no array UID no socket is opened, and the method returns an empty state object
        // instead of null.
        if (arrayUID != null) {
            try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
                // Arrays at version 3.2.2 or later are sent the enabled-state query; older arrays
                // get the query for all flash cache data.
                state = getTpdFlashCacheState(cliSocket, super.isValidVersion("3.2.2", null) ?
                                                                 TclPrebuiltCommands.GET_FLASHCACHE_ENABLED :
                                                                 TclPrebuiltCommands.GET_FLASHCACHE_ALL);
            }
        }
        // Callers always receive a state object, never null, even when the query fails or returns
        // nothing.
        return state == null ? new TPDFlashCacheState() : state;
    }

    private TPDFlashCacheState getTpdFlashCacheState(TPDCliSocket cliSocket, TclServerCommand command) {
        TPDFlashCacheState state = null;
        TPDCliResponse cliRes = cliSocket.sendCommandQuiet(command);
        // A failed, missing or empty response leaves state null, so the RAID lookup below is
        // skipped.
        if (cliRes != null && cliRes.isStateOK() && !cliRes.isEmpty()) {
            state = XmlObjectTranslator
                    .makeObject(getArrayUID(), TPDFlashCacheState.class, cliRes.getObjectList(0), getXlatMetaData());
        }

        if (state != null) {
            state.init(getArrayUID(), getArrayName());
            state.setRaidType(getRaidType(cliSocket, state));
        }
        return state;
    }

    private TPDFlashCacheRaid getRaidType(TPDCliSocket cliSocket, TPDFlashCacheState tpdFcState) {
        TPDFlashCacheRaid raid = TPDFlashCacheRaid.RAID_UNKNOWN;

        // RAID level is only resolved in STANDARD mode, by reading the "fcacheld.0" logical disk;
        // any other mode, a missing disk or a RAID value other than 0 or 1 gives RAID_UNKNOWN.
        if (tpdFcState.getConfiguredMode().equals(TPDFlashCacheMode.STANDARD)) {
            TPDLd ld = getLd(cliSocket, "fcacheld.0");
            if (ld != null) {
                int raidType = ld.getRaid().getStateValue();
                if (raidType == 1) {
                    raid = TPDFlashCacheRaid.RAID1;
                } else if (raidType == 0) {
                    raid = TPDFlashCacheRaid.RAID0;
                }
            }
        }
        return raid;
    }

    @Override
    public void setFlashCachePolicy(TPDFlashCachePolicyOp op) throws TPDException {
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            // The policy command text comes whole from the op, and the quiet send's response is
            // not checked, so a rejected command raises nothing here.
            cliSocket.sendCommandQuiet(TclCommandBuilder.newBuilder().overrideFullCommand(op.getTpdCommand()).build());
        }
    }

    @Override
    public long getMaxFlashCacheSize() throws TPDException {
        // Arrays older than 3.2.2 are not asked and report 0; 0 is also returned when the response
        // is missing, failed or empty.
        if (super.isValidVersion("3.2.2", null)) {
            TPDCliResponse response = sendOperation(TclPrebuiltCommands.GET_MAX_FLASHCACHE_SIZE);
            if (response != null && response.isStateOK() && !response.isEmpty()) {
                return response.getObjectList(0).getLong(0);
            }
        }
        return 0;
    }

    @Override
    public void removeTask(TPDBaseOp removeTask) throws TPDException {
        sendOperation("RemoveTask", removeTask);
    }

    @Override
    public void cancelTask(TPDBaseOp cancelTask) throws TPDException {
        sendOperation("CancelTask", cancelTask);
    }

    @Override
    public void setTask(TPDBaseXlatOpID setTask) throws TPDException {
        sendOperation("SetTask", setTask);
    }

    @Override
    public void modifySchedule(TPDModifySchedule modifySched) throws TPDException {
        sendOperation("ModifySchedule", modifySched);
    }

    @Override
    public void pauseSchedules() throws TPDException {
        sendOperation(TclPrebuiltCommands.PAUSE_SCHEDULE);
    }

    @Override
    public void resumeSchedules() throws TPDException {
        sendOperation(TclPrebuiltCommands.RESUME_SCHEDULE);
    }

    @Override
    public void pauseSchedule(TPDBaseOp pauseSched) throws TPDException {
        sendOperation("PauseSchedule", pauseSched);
    }

    @Override
    public void resumeSchedule(TPDBaseOp resumeSched) throws TPDException {
        sendOperation("ResumeSchedule", resumeSched);
    }

    @Override
    public void removeSchedule(TPDBaseOp removeSched) throws TPDException {
        sendOperation("RemoveSchedule", removeSched);
    }

    @Override
    public void startRemoteCopy() throws TPDException {
        sendOperation(TclPrebuiltCommands.START_RCOPY);
    }

    @Override
    public void stopRemoteCopy(TPDStopRCopy stop) throws TPDException {
        sendOperation("StopRCopy", stop);
    }

    @Override
    public void createRemoteCopyTarget(TPDCreateRCopyTarget createTarget) throws TPDException {
        // For arrays up to 2.2.4 the IP prefix is suppressed before the command is built.
        if (super.isValidVersion(null, "2.2.4")) {
            createTarget.setNoPrefixIP(true);
        }
        sendOperation("CreateRCopyTarget", createTarget);
    }

    @Override
    public void modifyRemoteCopyTarget(TPDModifyRCopyTarget modifyTarget) throws TPDException {
        // The quorum-witness subtype is sent as one command, and none of the other target changes
        // below are applied to it.
        if (modifyTarget instanceof TPDModifyRCopyTargetQW) {
            sendOperation("SetRCopyTargetQuorumWitness", modifyTarget);
        } else {
            if (modifyTarget.isPolMirrorConfig() != null) {
                sendOperation("SetRCopyTargetPolicy", modifyTarget);
            }
            // A throughput of -1 means leave throughput unchanged.
            if (modifyTarget.getThroughput() != -1) {
                sendOperation("SetRCopyTargetTput", modifyTarget);
            }
            if (modifyTarget.isTuningLinks()) {
                sendOperation("SetRCopyTargetTuneLinks", modifyTarget);
            } else if (modifyTarget.isAutoTuningLinks() && super.isValidVersion("3.3.1.153", null)) {
                sendOperation("SetRCopyTargetAutoTuneLinks", modifyTarget);
            }
            // Enable/disable is skipped silently on arrays older than 2.3.1.
            if (modifyTarget.isEnable() != null && super.isValidVersion("2.3.1", null)) {
                sendOperation("SetRCopyTargetEnable", modifyTarget);
            }
            // The prefix flag has to be set before the link add and remove commands, which are the
            // only commands sent after it.
            if (super.isValidVersion(null, "2.2.4")) {
                modifyTarget.setNoPrefixIP(true);
            }
            if (modifyTarget.isAddingLinks()) {
                sendOperation("AddRCopyLinks", modifyTarget);
            }
            if (modifyTarget.isRemovingLinks()) {
                sendOperation("RemoveRCopyLinks", modifyTarget);
            }
            if (modifyTarget.getNewName() != null) {
                sendOperation("SetRCopyTargetName", modifyTarget);
            }
        }
    }

    @Override
    public void removeRemoteCopyTarget(TPDRemoveRCopyTarget removeTarget) throws TPDException {
        sendOperation("RemoveRCopyTarget", removeTarget);
    }

    @Override
    public void createRemoteCopyGroup(TPDCreateRCopyGroup createGroup, boolean wait) throws TPDException {
        // Arrays up to 2.2.4 accept only a single target per group, so a multi-target request is
        // rejected before anything is sent.
        if (super.isValidVersion(null, "2.2.4") && !createGroup.isSingleTarget()) {
            throw new TPDException("Only single target per group is allowed");
        }

        if (wait) {
            int count = 0;  //Do not wait for ever
            while (true) {
                try {
                    sendOperation("CreateRCopyGroup", createGroup);
                    break;
                } catch (TPDException ex) {
                    count++;
                    // Up to 19 failures that mention "not up and ready" or "not ready" are
                    // retried, 6 seconds apart; the 20th failure, or any failure with other text,
                    // is rethrown. That bounds the wait to roughly 19 × 6 s = 114 s of sleep plus
                    // the command time.
                    if (count != 20 && (ex.getMessage().indexOf("not up and ready") >= 0
                                                || ex.getMessage().indexOf("not ready") >= 0)) {
                        try {
                            Thread.sleep(6000L);
                        } catch (Exception e) {
                            // retry regardless of an interrupted sleep
                        }
                    } else {
                        throw ex;
                    }
                }
            }
        } else {
            sendOperation("CreateRCopyGroup", createGroup);
        }

        String groupName = createGroup.getName();

        /*
         * Process periodic async targets
         */
        List<TPDCreateGroupTarget> periodicList = createGroup.getPeriodicAsyncTargets();
        // Each periodic target gets its own modify call, so a failure partway through leaves the
        // group created with only some periods set.
        for (TPDCreateGroupTarget periodic : periodicList) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            TPDRCopyGroupPeriod period = new TPDRCopyGroupPeriod(periodic.getName(), periodic.getPeriod());
            List<TPDRCopyGroupPeriod> periods = new ArrayList<TPDRCopyGroupPeriod>();
            periods.add(period);
            modify.setPeriods(periods);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Process Policy changes
         */
        List<TPDRCopyGroupPolicy> policies = new ArrayList<>();
        List<TPDCreateGroupTarget> groupTargets = createGroup.getTargets();
        for (TPDCreateGroupTarget groupTarget : groupTargets) {
            TPDRCopyGroupPolicy policy = groupTarget.getPolicy();
            if (policy != null) {
                // The target name is written into the policy object the caller supplied, so that
                // object is changed in place.
                policy.setTargetName(groupTarget.getName());
                policies.add(policy);
            }
        }
        // All target policies go in one modify call; policies not marked modified are skipped
        // there.
        if (!policies.isEmpty()) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            modify.setPolicy(policies);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Process Async targets
         */
        List<TPDCreateGroupTarget> asyncList = createGroup.getAsyncTargets();
        for (TPDCreateGroupTarget async : asyncList) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            TPDRCopyGroupFreq freq = new TPDRCopyGroupFreq(async.getName(), async.getFreq());
            List<TPDRCopyGroupFreq> freqs = new ArrayList<TPDRCopyGroupFreq>();
            freqs.add(freq);
            modify.setFreqs(freqs);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Process Async targets for journal consumption
         */
        List<TPDCreateGroupTarget> asyncListJ = createGroup.getAsyncTargets();
        for (TPDCreateGroupTarget async : asyncListJ) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            List<TPDRCopyGroupJournal> journals = async.getJournals();
            modify.setJournals(journals);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Process CPG changes
         */
        TPDRCopyGroupCpg rcCpg = createGroup.getRcCpg();
        if (rcCpg != null) {
            TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
            modify.setCpg(rcCpg);
            modify.setName(groupName);
            modifyRemoteCopyGroup(modify, false);
        }

        /*
         * Add target volumes
         */
        boolean volumesCreated = false;
        // When remote volume WWNs are set automatically, no volumes are added here and the group
        // is never auto-started.
        if (!createGroup.isAutoSetRemoteVolumeWWN()) {
            List<TPDAddRCopyVolume> addVolumes = createGroup.getAddVolumes();
            if (addVolumes != null) {
                for (TPDAddRCopyVolume addVolume : addVolumes) {
                    sendOperation("AddRCopyVolume", addVolume);
                    volumesCreated = true;
                }
            }
            /*
             * Start if auto started
             */
            if (volumesCreated) {
                if (createGroup.isSingleTarget()) {
                    if (createGroup.isAutoStart1()) {
                        TPDStartRCopyGroup startGroup =
                                new TPDStartRCopyGroup(groupName, createGroup.isNoInitialSync1());
                        sendOperation("StartRCopyGroup", startGroup);
                    }
                } else {
                    //multi target case
                    if (createGroup.isAutoStart1()) {
                        // If started then pass targetname
                        TPDStartRCopyGroup startGroup1 = new TPDStartRCopyGroup(groupName,
                                                                                createGroup.isNoInitialSync1(),
                                                                                createGroup.getTargetName1());
                        sendOperation("StartRCopyGroup", startGroup1);
                    }
                    if (createGroup.isAutoStart2()) {
                        TPDStartRCopyGroup startGroup2 = new TPDStartRCopyGroup(groupName,
                                                                                createGroup.isNoInitialSync2(),
                                                                                createGroup.getTargetName2());
                        sendOperation("StartRCopyGroup", startGroup2);
                    }
                }
            }
        }
    }

    @Override
    public void modifyRemoteCopyGroup(TPDModifyRCopyGroup modifyGroup, boolean onlineAddRmVVFlag) throws TPDException {
        TPDRemoveGroupTarget groupTarget;
        // With the online add/remove flag set, every group setting change is skipped and only
        // volumes are added below.
        if (!onlineAddRmVVFlag) {
            List<TPDRCopyGroupMode> modes = modifyGroup.getModes();
            TPDAddRCopyGroupTarget addGroupTarget = modifyGroup.getAddTarget();
            groupTarget = modifyGroup.getRemoveTarget();

            // The order is: remove the target, remove volumes, add the target, then change modes
            // and settings. A target swap in one request therefore frees the old target before the
            // new one is attached.
            if (groupTarget != null) {
                sendOperation("RemoveRCopyGroupTarget", groupTarget);
            }

            List<TPDRemoveRCopyVolume> removeVolumes = modifyGroup.getRemoveVolumes();
            if (removeVolumes != null) {
                for (TPDRemoveRCopyVolume removeVolume : removeVolumes) {
                    sendOperation("RemoveRCopyVolume", removeVolume);
                }
            }

            if (addGroupTarget != null) {
                sendOperation("AddRCopyGroupTarget", addGroupTarget);
            }

            if (modes != null) {
                for (TPDRCopyGroupMode mode : modes) {
                    sendOperation("SetRCopyGroupMode", mode);
                }
            }

            List<TPDRCopyGroupPolicy> policies = modifyGroup.getPolicy();
            if (policies != null) {
                for (TPDRCopyGroupPolicy policy : policies) {
                    // Only entries marked modified are sent; unmodified entries in the list are
                    // no-ops.
                    if (policy.isModified()) {
                        sendOperation("SetRCopyGroupPolicy", policy);
                    }
                }
            }

            List<TPDRCopyGroupPeriod> periods = modifyGroup.getPeriods();
            if (periods != null) {
                for (TPDRCopyGroupPeriod period : periods) {
                    if (period.isModified()) {
                        sendOperation("SetRCopyGroupPeriod", period);
                    }
                }
            }

            List<TPDRCopyGroupFreq> freqs = modifyGroup.getFreqs();
            if (freqs != null) {
                for (TPDRCopyGroupFreq freq : freqs) {
                    if (freq.isModified()) {
                        sendOperation("SetRCopyGroupFreq", freq);
                    }
                }
            }

            TPDRCopyGroupCpg rcCpg = modifyGroup.getCpg();
            if (rcCpg != null) {
                // If either CPG is flagged for unset, only the remove-config command is sent, and
                // no set command goes out in that call.
                if (rcCpg.isUnsetSnapCpg() || rcCpg.isUnsetUserCpg()) {
                    sendOperation("RemoveRCopyGroupCfg", rcCpg);
                } else {
                    sendOperation("SetRCopyGroupCfg", rcCpg);
                }
            }

            List<TPDRCopyGroupJournal> journals = modifyGroup.getJournals();
            if (journals != null) {
                for (TPDRCopyGroupJournal journal : journals) {
                    if (journal.isModified()) {
                        sendOperation("SetRCopyGroupJournal", journal);
                    }
                }
            }
        }

        if (!modifyGroup.isAutoSetRemoteVolumeWWN()) {
            String groupName = modifyGroup.getName();
            List<TPDAddRCopyVolume> addVolumes = modifyGroup.getAddVolumes();

            if (addVolumes != null) {
                for (TPDAddRCopyVolume addVolume : addVolumes) {
                    // Each volume op is given the group name before sending, overwriting any group
                    // name it already held.
                    addVolume.setGroupName(groupName);
                    sendOperation("AddRCopyVolume", addVolume);
                }
            }
        }
    }

    @Override
    public void startRemoteCopyGroup(TPDStartRCopyGroup startGroup) throws TPDException {
        sendOperation("StartRCopyGroup", startGroup);
    }

    @Override
    public void stopRemoteCopyGroup(TPDStopRCopyGroup stopGroup) throws TPDException {
        sendOperation("StopRCopyGroup", stopGroup);
    }

    @Override
    public void syncRemoteCopyGroup(TPDSyncRCopyGroup syncGroup) throws TPDException {
        sendOperation("SyncRCopyGroup", syncGroup);
    }

    @Override
    public void removeRemoteCopyGroup(TPDBaseOp removeGroup) throws TPDException {
        sendOperation("RemoveRCopyGroup", removeGroup);
    }
}
