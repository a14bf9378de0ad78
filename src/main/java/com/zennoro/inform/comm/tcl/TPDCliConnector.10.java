package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.provisioning.op.TPDCheckVolume;
import com.zennoro.inform.data.provisioning.op.TPDCreateGroupPCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreatePCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeCPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopyGroup;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDGrowVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDGrowVolumeCPVV;
import com.zennoro.inform.data.provisioning.op.TPDPromoteCopy;
import com.zennoro.inform.data.provisioning.op.TPDResyncGroupPCopy;
import com.zennoro.inform.data.provisioning.op.TPDResyncPCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeCPVV;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeAL;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTpTypeConversion;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.util.TPDStringUtil;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

	private ConcurrentHashMap<String, UpdatingValue<Map<String, String>>> updatingVolumeKVPairsMap = new ConcurrentHashMap<>();

	@Override
	public void createVolume(final TPDCreateVolumeTPVV createVolume) throws TPDException {
		// Splits a multi-volume create into single creates only when isValidVersion(null, "2.2.4")
		// holds; otherwise one CreateTPVV command carries the whole count.
		final int count = createVolume.getCount();

		if (isTypeE() || isTypeS()) {
			createVolume.setZeroDetect(null);
		}
		if (count > 1 && super.isValidVersion(null, "2.2.4")) {
			// The op is reused for every single create, so count is forced to 1 and the name and
			// id are rewritten on each pass. The caller's op is left holding the last name and id.
			createVolume.setCount(1);
			final String name = createVolume.getName();

			// The id grows by one from the second pass on, so ids stay consecutive. For example,
			// name "v", id 10 and count 3 send v.0/10, v.1/11 and v.2/12.
			for (int i = 0; i < count; i++) {
				createVolume.setName(name + "." + i);
				// advance the id by one per volume
				createVolume.setId(createVolume.getId() + (i > 0 ? 1 : 0));

				sendOperation("CreateTPVV", createVolume);
			}
		}else {
			sendOperation("CreateTPVV", createVolume);
		}
	}

	@Override
	public void modifyVolume(final TPDSetVolumeBase setVolume) throws TPDException {
		sendOperation("SetVolumeBase", setVolume);
	}

	@Override
	public void modifyVolume(final TPDSetVolumeCPVV setVolume) throws TPDException {
		sendOperation("SetVolumeCPVV", setVolume);
	}

	@Override
	public void modifyVolume(final TPDSetVolumeFP setVolume) throws TPDException {
		sendOperation("SetVolumeFP", setVolume);
	}

	@Override
	public void modifyVolume(final TPDSetVolumeTPVV setVolume) throws TPDException {
		sendOperation("SetVolumeTPVV", setVolume);

		// Issue a tuneVol command if a user cpg is being set.
		if(super.isValidVersion("3.1.3.112", null) && setVolume.getUserCpg() != null){
			if(setVolume.getNewName() != null){
				setVolume.setName(setVolume.getNewName());
			}

			sendOperation("TuneVolumeUsrAL",setVolume);
		}
	}

	@Override
	public void modifyVolume(final TPDSetVirtualCopy setVcopy) throws TPDException {
		// first rename (if requested), then update other attributes
		final String volName = setVcopy.getName();
		// The rename goes first and the op's name is switched to the new one, so the
		// SetVirtualCopy that follows targets the renamed volume.
		final String newName = setVcopy.getNewName();
		if (newName != null){
			renameVolume(new TPDSingleParamOp(volName, newName));
			setVcopy.setName(newName);
		}
		// If only a rename was requested, no SetVirtualCopy command is sent.
		if (setVcopy.isParamsSet()) {
			sendOperation("SetVirtualCopy", setVcopy);
		}
	}

	@Override
	public void renameVolume(final TPDSingleParamOp rename) throws TPDException {
		sendOperation("RenameVolume", rename);
	}

	@Override
	public void setVolumeWwn(final TPDSingleParamOp setWWN) throws TPDException {
		sendOperation("SetVolumeWwn", setWWN);
	}

	@Override
	public void restartTuneVolume(final TPDBaseOp baseOp) throws TPDException {
		sendOperation("RestartTuneVolume", baseOp, true);
	}

	@Override
	public void rollbackTuneVolume(final TPDBaseOp baseOp) throws TPDException {
		sendOperation("RollbackTuneVolume", baseOp, true);
	}

	@Override
	public void tuneVolume(final TPDTuneVolumeAL tuneVolume) throws TPDException {
		// if user cpg is non-null, tune user, else tune copy
		if (tuneVolume.getUserCpg() != null) {
			sendOperation("TuneVolumeUsrAL", tuneVolume, false);
		} else if (tuneVolume.getCopyCpg() != null) {
			sendOperation("TuneVolumeCpyAL", tuneVolume, true);
		}
	}

	@Override
	public void tuneVolume(final TPDTuneVolumeTPVV tuneVolume) throws TPDException {
		// In one-SD mode only user space is tuned, so a copy CPG is ignored here.
		if (tuneVolume.isOneSD()) {
			// tune only user space
			if (tuneVolume.getUserCpg() != null) {
				sendOperation("TuneVolumeUsrTPVV_1SD", tuneVolume);
			}
		} else {
			if (tuneVolume.getUserCpg() != null) {
				sendOperation("TuneVolumeUsrTPVV", tuneVolume);
			}
			if (tuneVolume.getCopyCpg() != null) {
				sendOperation("TuneVolumeCpyTPVV", tuneVolume);
			}
		}
	}

	@Override
	public void tuneVolume(final TPDTuneVolumeFP tuneVolume) throws TPDException {
		// Unlike the AL case, both user and copy tunes are sent when both CPGs are set, user
		// first.
		if (tuneVolume.getUserCpg() != null) {
			sendOperation("TuneVolumeUsrFP", tuneVolume, true);
		}
		if (tuneVolume.getCopyCpg() != null) {
			sendOperation("TuneVolumeCpyFP", tuneVolume, true);
		}
	}

	@Override
	public void tuneVolume(final TPDTuneVolumeTpTypeConversion tuneVolume)
			throws TPDException {
		// Fat2Thin is checked before Thin2Tdvv. If neither flag is set, the conversion defaults to
		// Thin2Fat.
		if (tuneVolume.isFat2Thin()) {
			sendOperation("TuneVolumeFat2Thin", tuneVolume, true);
		} else if(tuneVolume.isThin2Tdvv()) {
			sendOperation("TuneVolumeThin2Tdvv", tuneVolume, true);
		} else {
			sendOperation("TuneVolumeThin2Fat", tuneVolume, true);
		}

	}

	@Override
	public void growVolume(final TPDGrowVolumeBase growVolume) throws TPDException {
		sendOperation("GrowVolumeAL", growVolume, true);
	}

	@Override
	public void growVolume(final TPDGrowVolumeCPVV setVolume) throws TPDException {
		sendOperation("GrowVolumeAL", setVolume, true);
	}

	@Override
	public void growVolume(final TPDSetVolumeFP setVolume) throws TPDException {
		sendOperation("GrowVolumeFP", setVolume);
	}

	@Override
	public void growVolume(final TPDSetVolumeTPVV setVolume) throws TPDException {
		sendOperation("GrowVolumeTPVV", setVolume);
	}

	@Override
	public void checkVolume(final TPDCheckVolume checkVolume) throws TPDException {
		// If the version check fails, nothing is sent and no error is raised.
		if(super.isValidVersion("3.1.1", null)){
			sendOperation("CheckVolume", checkVolume);
		}
	}

	@Override
	public void createTemplate(final TPDCreateSetTemplateVolumeBase createVolTemplate) throws TPDException {
		sendOperation("CreateSetVolTemplateBase", createVolTemplate);
	}

	@Override
	public void createTemplate(final TPDCreateSetTemplateVolumeCPVV createVolTemplate) throws TPDException {
		sendOperation("CreateSetVolTemplateCPVV", createVolTemplate);
	}

	@Override
	public void createTemplate(final TPDCreateSetTemplateVolumeTPVV createVolTemplate) throws TPDException {
		sendOperation("CreateSetVolTemplateTPVV", createVolTemplate);
	}

	@Override
	public void modifyTemplate(final TPDCreateSetTemplateVolumeBase setVolTemplate) throws TPDException {
		// The create and modify paths share one command name and differ only by this modify flag.
		setVolTemplate.setModify(true);
		sendOperation("CreateSetVolTemplateBase", setVolTemplate);
	}

	@Override
	public void modifyTemplate(final TPDCreateSetTemplateVolumeCPVV setVolTemplate) throws TPDException {
		setVolTemplate.setModify(true);
		sendOperation("CreateSetVolTemplateCPVV", setVolTemplate);
	}

	@Override
	public void modifyTemplate(final TPDCreateSetTemplateVolumeTPVV setVolTemplate) throws TPDException {
		setVolTemplate.setModify(true);
		sendOperation("CreateSetVolTemplateTPVV", setVolTemplate);
	}

	@Override
	public void createCopy(final TPDCreateVirtualCopy createVCopy) throws TPDException {
		sendOperation("CreateVCopy", createVCopy);
	}

	@Override
	public void scheduleCopy(final TPDCreateVirtualCopy createVCopy, final TPDCreateSchedule createSchedule) throws TPDException {
		// send the pattern as the volume name if no name was specified
		if (createVCopy.getName() == null) {
			createVCopy.setName(createVCopy.getNamePattern());
		}

		String schedCommand = null;
		// -1 means no retention interval
		if (createVCopy.getRetentionInterval()==-1L) {
			schedCommand = makeCliCommand("CreateVCopyCLI", createVCopy, false);
		} else {
			schedCommand = makeCliCommand("CreateVCopyCLI", createVCopy, true);
		}

		// The copy is not created now. Its CLI text becomes the command that the schedule runs.
		createSchedule.setCommand(schedCommand);
		sendOperation("CreateSchedule", createSchedule);
	}

	@Override
	public void createCopy(final TPDCreateVirtualCopyGroup createVCopyGroup) throws TPDException {
		sendOperation("CreateVCopyGroup", createVCopyGroup);
	}

	@Override
	public void scheduleCopy(final TPDCreateVirtualCopyGroup createVCopyGroup, final TPDCreateSchedule createSchedule) throws TPDException {
		// comment is not needed on schedule
		createVCopyGroup.setComment(null);

		String schedCommand = null;
		// -1 means no retention interval
		if (createVCopyGroup.getRetentionInterval()==-1L) {
			schedCommand = makeCliCommand("CreateVCopyGroupCLI", createVCopyGroup, false);
		} else {
			schedCommand = makeCliCommand("CreateVCopyGroupCLI", createVCopyGroup, true);
		}
		createSchedule.setCommand(schedCommand);
		sendOperation("CreateSchedule", createSchedule);
	}

	@Override
	public void createCopy(final TPDCreatePCopy createPCopy) throws TPDException {
		sendOperation("CreatePCopy", createPCopy);
	}

	@Override
	public void createCopy(final TPDCreateGroupPCopy createGroupPCopy) throws TPDException {
		sendOperation("CreateGroupPCopy", createGroupPCopy);
	}

	@Override
	public void resyncCopy(final TPDResyncGroupPCopy resyncGroupPCopy) throws TPDException {
		sendOperation("ResyncGroupPCopy", resyncGroupPCopy);
	}

	@Override
	public void resyncCopy(final TPDResyncPCopy resyncPCopy) throws TPDException {
		sendOperation("ResyncPCopy", resyncPCopy);
	}

	@Override
	public void promoteCopy(final TPDPromoteCopy promote) throws TPDException {
		if (promote.getVolume().isPhysicalCopy()) {
			sendOperation("PromotePCopy", promote);
		} else {
			sendOperation("PromoteVCopy", promote);
		}
	}

	@Override
	public void stopCopy(final TPDBaseOp stopCopy) throws TPDException {
		sendOperation("StopCopy", stopCopy);
	}

	@Override
	public void removeVolume(final TPDBaseOp removeVol) throws TPDException {
		try {
			sendOperation("RemoveVolume", removeVol);
		} catch (final TPDException ex) {
			// ignore messages regarding missing VVs
			final String message = ex.getMessage();
			// A "not found" error counts as success, so removing an absent volume is not an error.
			// An exception with a null message is swallowed too.
			if(message != null && !message.contains(" not found")){
				throw ex;
			}
		}
	}

	@Override
	public void removeVolumes(final TPDBaseListOp removeVols) throws TPDException {
		try {
			sendOperation("RemoveVolumes", removeVols);
		} catch (final TPDOperationException ex) {
			// ignore messages regarding missing VVs
			final List<String> messages = ex.getMessages();
			if (messages != null) {
				// This edits the exception's own message list, dropping null and "not found"
				// entries. The exception is rethrown only if other messages remain. A null list
				// means the exception is swallowed.
				messages.removeIf((message) -> (message == null || message.contains(" not found")));
				if (!messages.isEmpty()) {
					throw ex;
				}
			}
		}
	}

	@Override
	public List<TPDSystemDisk> getAdmittedVolHiddenPD(final BigInteger volumeWWN) throws TPDException {
		// Returns null rather than an empty list when there is no array UID, the response is not
		// OK, no disks are found, or the volume was not found.
		List<TPDSystemDisk> diskObjs = null;
		final String arrayUID = getArrayUID();
		if (arrayUID != null) {
			// The BigInteger WWN is rendered in hex before being expanded to a full WWN.
			final String wwn = TPDStringUtil.getFullWWN(volumeWWN.toString(16));
			try {
				final TPDCliResponse resp = sendOperation(TclDynamicCommands.GET_HIDDEN_PD.get()
						.objectName(wwn).build());
				if (resp != null && resp.isStateOK()) {
					diskObjs = createSysDisks(resp.getObjectsList(), arrayUID);
					if (diskObjs != null && diskObjs.isEmpty()) {
						// no hidden PDs, so clear list
						diskObjs = null;
					}
				}
			} catch (final TPDOperationException ex) {
				// ignore messages regarding missing VVs
				final String message = ex.getMessage();
				if(message != null && !message.contains(" not found")){
					throw ex;
				}
			}
		}
		return diskObjs;
	}

	@Override
	public List<TPDSystemDisk> getAdmittedVolHiddenPD(final String volumeWWN) throws TPDException {
		// Same as the BigInteger overload, but the WWN is already a string, so there is no hex
		// conversion.
		List<TPDSystemDisk> diskObjs = null;
		final String arrayUID = getArrayUID();
		if (arrayUID != null) {
			final String wwn = TPDStringUtil.getFullWWN(volumeWWN);
			try {
				final TPDCliResponse resp = sendOperation(TclDynamicCommands.GET_HIDDEN_PD.get()
						.objectName(wwn).build());
				if (resp != null && resp.isStateOK()) {
					diskObjs = createSysDisks(resp.getObjectsList(), arrayUID);
					if (diskObjs != null && diskObjs.isEmpty()) {
						// no hidden PDs, so clear list
						diskObjs = null;
					}
				}
			} catch (final TPDOperationException ex) {
				// ignore messages regarding missing VVs
				final String message = ex.getMessage();
				if(message != null && !message.contains(" not found")){
					throw ex;
				}
			}
		}
		return diskObjs;
	}

	@Override
	public Set<String> getAdmittedVolHiddenLDNames(final long pdID) throws TPDException {
		final String arrayUID = getArrayUID();
		// Always returns a set, never null; it is empty when nothing matches.
		final Set<String> ldNames = new HashSet<>();
		final Set<Long> ldids = new HashSet<>();
		if (arrayUID != null) {
			// Both queries share one socket, which try-with-resources closes even when a query
			// throws.
			try (TPDCliSocket cliSocket = cliSocketFactory
					.getSocket()) {
				final TPDCliResponse pdRes = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_PD_CH.get()
						.objectName(pdID).build());
				if (pdRes != null && pdRes.isStateOK() && !pdRes.isEmpty()) {
					final List<TclObjectList> pdDataLists = pdRes.getObjectsList();
					for (final TclObjectList pdDataList : pdDataLists) {
						final long ldId = TclXlatUtil.getLong(getTclIfcDataTracker(), pdDataList, "getpdchInd", "ldid");
						ldids.add(ldId);
					}
					// The list of all LDs is fetched only if the PD reported at least one LD id,
					// and names are kept only for those ids.
					if (!ldids.isEmpty()) {
						final TPDCliResponse ldRes = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_LD_ALL);
						if(ldRes != null && ldRes.isStateOK() && !ldRes.isEmpty()) {
							final List<TclObjectList> ldDataLists = ldRes.getObjectsList();
							for(final TclObjectList ldDataList : ldDataLists) {
								final long id = TclXlatUtil.getLong(getTclIfcDataTracker(), ldDataList, "getldInd", "id");
								if(ldids.contains(id)) {
									final String ldName = TclXlatUtil.getString(getTclIfcDataTracker(), ldDataList, "getldInd", "name");
									ldNames.add(ldName);
								}
							}
						}
					}
				}
			}
		}
		return ldNames;
	}

	@Override
	public void removeHiddenLD(final String ldName) throws TPDException {
		// A null or empty name is a no-op, so no command is sent.
		if(ldName == null || ldName.length() < 1) {
			return;
		}
		sendOperation(TclDynamicCommands.REMOVE_LD.get().objectName(ldName).build());
	}

	@Override
	public void removeHiddenPD(final long pdID) throws TPDException {
		sendOperation(TclDynamicCommands.DISMISS_PD.get().objectName(pdID).build());
	}

	@Override
	public void clearReservations(final TPDBaseOp clearRsrv) throws TPDException {
		sendOperation("ClearReservations", clearRsrv);
	}

	private List<String> getInservKvps(final String keyRoot, final long objId, final Map<String, String> inservKvps)
			throws TPDException {
		List<String> keys = null;
		final TPDCliResponse resp = sendOperation(TclDynamicCommands.GET_KEY_VALUES.get()
				.objectName(objId).parameter("vv").build());
		if (resp != null && resp.isStateOK()) {
			keys = TclXlatUtil.extractKvList(keyRoot, inservKvps, resp.getObjectsList());
		}
		return keys;
	}

	private List<String> getInservKvps(final String keyRoot, String objType, final long objId,
			final Map<String, String> inservKvps) throws TPDException {
		// Only "fed" is upper-cased to "FED"; every other type is passed through as given.
		if (objType.equals("fed")) {
			objType = objType.toUpperCase();
		}
		List<String> keys = null;
		final TPDCliResponse resp = sendOperation(TclDynamicCommands.GET_KEY_VALUES.get()
				.objectName(objId).parameter(objType).build());
		if (resp != null && resp.isStateOK()) {
			keys = TclXlatUtil.extractKvList(keyRoot, inservKvps, resp.getObjectsList());
		}
		return keys;
	}

	private void writeImcKvpData(final String keyRoot, final Map<String, String> imcKvps, final String volName) throws TPDException {
		final Map<String, String> inservKvps = TPDTclFormatUtil.convertImcKvpsToInservKvps(keyRoot, imcKvps);
		// Sends one SET_VV command per pair. A failure partway leaves the earlier pairs written.
		for (final Map.Entry<String, String> kvp : inservKvps.entrySet()) {
			sendOperation(TclDynamicCommands.SET_VV.get()
					.parameter("-setkv", kvp.getKey() + "=" + kvp.getValue())
					.parameter("-n", volName).build());
		}
	}

	private void writeImcKvpData(final String keyRoot, final Map<String, String> imcKvps, final String objType, final String objName) throws TPDException {
		final Map<String, String> inservKvps = TPDTclFormatUtil.convertImcKvpsToInservKvps(keyRoot, imcKvps);
		// All pairs go in one SET_KV command, joined by commas, e.g. "a=1,b=2".
		final StringBuilder kvPairs = new StringBuilder();
		for (final Map.Entry<String, String> kvp : inservKvps.entrySet()) {
			if (kvPairs.length() > 0) {
				kvPairs.append(",");
			}
			kvPairs.append(kvp.getKey() + "=" + kvp.getValue());
		}
		sendOperation(TclDynamicCommands.SET_KV.get()
				.parameter("-" + objType, objName)
				.parameter("-setkv", kvPairs.toString()).build());
	}

	private void removeInservKvps(final String objName, final List<String> keys) throws TPDException {
		// A null key list, as when the read response was not OK, is a no-op.
		if (keys != null) {
			for (final String key : keys) {
				sendOperation(TclDynamicCommands.SET_VV.get()
						.parameter("-clrkey", key).parameter("-n", objName).build());
			}
		}
	}

	private void removeInservKvps(final String objType, final String objName, final List<String> keys) throws TPDException {
		if (keys != null) {
			// Keys are joined by commas into a single clear command, e.g. "k1,k2".
			final StringBuilder stringKeys = new StringBuilder();
			for (final String key : keys) {
				if (stringKeys.length() > 0) {
					stringKeys.append(",");
				}
				stringKeys.append(key);
			}

			sendOperation(TclDynamicCommands.SET_KV.get()
					.parameter("-" + objType, objName)
					.parameter("-clrkey", stringKeys.toString()).build());
		}
	}

	@Override
	public void addKeyValuePair(final String keyRoot, final String objName, final long objId, final String key, final String value)
			throws TPDException {
		// Existing pairs are read and merged with the new one, then all old keys are cleared and
		// the full merged set is rewritten. If a key already exists, the new value replaces it.
		final Map<String, String> inservKvps = new HashMap<>();
		final List<String> inservKeys = getInservKvps(keyRoot, objId, inservKvps);
		final Map<String, String> imcKVPs = TPDTclFormatUtil.convertInservKvpsToImcKvps(inservKvps);
		imcKVPs.put(key, value);

		// The clear must come before the write; the reverse order would clear the keys just
		// written.
		removeInservKvps(objName, inservKeys);
		writeImcKvpData(keyRoot, imcKVPs, objName);
	}

	@Override
	public void setKeyValuePairs(final String keyRoot, final String objName, final long objId, final Map<String, String> kvps)
			throws TPDException {
		// This replaces the pairs outright rather than merging: old keys under keyRoot are cleared
		// first, then only the given map is written.
		removeKeyValuePairs(keyRoot, objName, objId);
		writeImcKvpData(keyRoot, kvps, objName);
	}

	@Override
	public void removeKeyValuePairs(final String keyRoot, final String objName, final long objId)
			throws TPDException {
		// A null map is passed because only the key names are needed here.
		final List<String> inservKeys = getInservKvps(keyRoot, objId, null);
		removeInservKvps(objName, inservKeys);
	}

	@Override
	public Map<String, String> getKeyValuePairs(final String keyRoot, final long objId) throws TPDException {
		final Map<String, String> inservKvps = new HashMap<>();
		// The returned key list is ignored; the pairs are collected into the map.
		getInservKvps(keyRoot, objId, inservKvps);
		return TPDTclFormatUtil.convertInservKvpsToImcKvps(inservKvps);
	}

	@Override
	public Map<String, String> getCachedKeyValuePairs(final String keyRoot, final long objId) {

		final VolumeKVPairs volKVPairs = new VolumeKVPairs(keyRoot, objId);
		// computeIfAbsent keeps one UpdatingValue per keyRoot/objId key, so repeated calls share
		// the same cached updater instead of creating new ones.
		final UpdatingValue<Map<String, String>> updatingVolumeKVPairs =  updatingVolumeKVPairsMap
				.computeIfAbsent(volKVPairs.getKey(), key -> UpdatingValue.create(volKVPairs, "VolumeKVPairs", getCommInfo().getConnectionIP()));

		Map<String, String> map = null;
		try {
			// Returns null both when no value is available yet and when the refresh throws
			// IOException.
			map = updatingVolumeKVPairs.getLatestValue().orElse(null);
		} catch (final IOException e) {
			// if we get an exception here, just return null
		}
		return map;
	}

}
