package com.zennoro.inform.api.direct;
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDEventSeverity;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.health.TPDAlertCounts;
import com.zennoro.inform.data.health.TPDHealthCounts;
import com.zennoro.inform.data.health.TPDOverallStateCounts;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDProvisioningObject;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDSpace;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.provisioning.aggregate.TPDBaseVolumeCounts;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeCounts;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeSpaceSaving;
import com.zennoro.inform.data.provisioning.op.TPDRemoveLd;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.provisioning.op.TPDVolumeLdSettingsTemplateOp;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.util.TPDCommandUtil;
import com.zennoro.inform.data.util.TPDLdSettingsUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.immutable.Indexes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TPDProvisioningManager extends TPDNotificationManager implements TPDProvisioningManagerIfc {

	private void getAllCopies(TPDVolume vol, List<TPDVolume> allCopies) {
		if (vol == null) {
			return;
		}
		// add the vv at the beginning of the List
		allCopies.add(0, vol);

		// Children are looked up by this volume's ID within its own array. A volume with no copies
		// returns an empty list, which ends the recursion.
		List<TPDVolume> childVolumes = Indexes.VOLUME_ARRAY_PARENTID.get(vol.getArrayUID(), vol.getID());
		for (TPDVolume v : childVolumes) {
			getAllCopies(v, allCopies);
		}
	}

	/**
	 * updates setting item 
	 * 
	 * @param copyPrimary
	 * @param copySettings
	 */
	private void updateSettingValue(TPDLdSettings copyPrimary, TPDVolumeLdSettingsTemplateOp copySettings) {
		
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getRowSize(), copySettings.getRowSize());
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getRaid(), copySettings.getRaid());
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getAvailability(), copySettings.getAvail());
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getSetSize(), copySettings.getSetSize());	
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getStepSize(), copySettings.getStepSize());	
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getPrefChunklets(), copySettings.getPrefCh());	
	}

	/**
	 * strips the part after the last "." from the name when the count is
	 * greater than one
	 * 
	 * @param baseName
	 * @param copyid
	 * @return
	 */
	private String makeName(String baseName, long copyid) {
		// Only copy ids above 1 lose their suffix. For "vol.2" with copyid 2 the result is "vol".
		// If the name has no '.', lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		if (copyid > 1) {
			int index = baseName.lastIndexOf('.');
			return new String(baseName.substring(0, index));
		} else {
			return baseName;
		}
	}

	/**
	 * The CPG must exist on the given array and carry exactly the same domain name. An unknown
	 * CPG, a CPG without a domain, or a null domainName all yield false.
	 */
	private boolean isAllowed(String domainName, String cpgName, String arrayUID) {
		TPDCpg refCpg2 = dataStore.getByName(TPDCpg.class, arrayUID, cpgName);

		if (refCpg2 != null) {
			String cpgDomain = refCpg2.getDomain();

			if (cpgDomain != null && cpgDomain.equals(domainName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param objSet
	 * @return
	 */
	private List<TPDVlun> getHostSetVluns(TPDObjectSet objSet) {
		List<String> objNames = objSet.getMembers();
		Class[] returnTypes = TPDDataStoreHelper.getVlunClasses();
		List<TPDVlun> results = new ArrayList<TPDVlun>();

		if (objNames != null) {
			for (String name : objNames) {
				// Each member name is matched against the host name of every VLUN class for the
				// set's array. The matches from all members accumulate in one list, and a null
				// member list yields an empty result.
				dataStore.get(returnTypes, objSet.getParentUID(), "getHostName", name).addTo(results);
			}
		}
		return results;
	}

	/**
	 * Returns the current number of volumes if it dropped below the previous
	 * total, otherwise 0
	 * 
	 * @param volumes
	 * @param prevTotal
	 * @return
	 */
	private int checkContinueRemove(List<TPDBaseObject> volumes, int prevTotal) {
		// The result is meant to drive a repeated removal loop: a non-zero value is the new count
		// to compare against on the next pass. 0 means stop, either because nothing is left or
		// because the last pass removed nothing. For example, prevTotal 5 and size 3 return 3,
		// while size 5 returns 0.
		int currTotal = volumes.size();
		if (currTotal == 0) {
			return 0;
		}
		if (currTotal < prevTotal) {
			return currTotal;
		}
		return 0;
	}

	/**
	 * return true if any tune or physical copy tasks are active for the volume
	 * 
	 * @param volume
	 * @return
	 */
	private boolean anyActiveTasks(TPDVolume volume) {
		// Both variants of the tune task (flag false and true) and the physical copy task are
		// checked. A task that exists but is not RUNNING does not count as active.
		TPDArrayTask pct = TPDDataStoreHelper.getActiveTuneTask(volume, false);
		if (pct != null && pct.getState() == TPDTaskState.RUNNING) {
			return true;
		}
		pct = TPDDataStoreHelper.getActiveTuneTask(volume, true);
		if (pct != null && pct.getState() == TPDTaskState.RUNNING) {
			return true;
		}
		pct = TPDDataStoreHelper.getActivePhysicalCopyTask(volume);
		if (pct != null && pct.getState() == TPDTaskState.RUNNING) {
			return true;
		}
		return false;
	}

	/**
	 * filter out the children volumes(has a copyofid != -1)
	 * 
	 * @param volumes
	 * @return
	 */
	private IList<TPDVolume> filterOutChildren(IList<TPDVolume> volumes) {
		if (volumes == null) {
			return IList.EMPTY;
		}
		List<TPDVolume> resultList = new ArrayList<TPDVolume>();
		for (TPDVolume vol : volumes) {
			// A copyOfID of -1 marks a base volume. Any other value means the volume is a copy of
			// another and is dropped.
			if (vol.getCopyOfID() == -1) {
				resultList.add(vol);
			}
		}
		return IList.adapt(resultList);

	}

	/**
	 * use TPD Connector to remove the Ld
	 * 
	 * @param ld
	 * @throws TPDException
	 */
	private boolean _removeLd(TPDBaseObject ld, boolean system) throws TPDException {
		// The connector is resolved from the LD's parent array. When no connector is available,
		// nothing is sent and false is returned.
		TPDConnector conn = apiAdapter.getConnector(ld.getParentUID());
		if (conn != null) {
			TPDRemoveLd rLd = new TPDRemoveLd(ld.getName(), system);
			conn.removeLd(rLd);
			return true;
		}
		return false;
	}

	/**
	 * Remove cpg, and its LDs if asked to do so
	 * 
	 * @param cpg
	 * @param removeLds
	 * @throws TPDException
	 */
	private <T extends TPDBaseObject> boolean remove(TPDCpg cpg, boolean removeLds) throws TPDException {
		List<T> lds = null;

		// The LD list must be gathered before the CPG is removed, because afterwards the LDs could
		// no longer be found through the CPG.
		if (removeLds) {
			boolean useCompact = false;

			// When the advanced setting disables loading logical disks, full LD objects are not
			// available, so compacted LD specs are fetched from the connector instead.
			if (!AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
				useCompact = true;
			}
			if (useCompact) {
				// the user has suppressed 'loading logical disks', so we get
				// compacted LD specs from the connector instead
				String arrayUID = cpg.getParentUID();
				TPDConnector conn = apiAdapter.getConnector(arrayUID);
				if (conn != null) {
					// The double cast reinterprets the connector's list as List<T>. Only
					// TPDBaseObject members (getName, getParentUID) are used later, in _removeLd.
					lds = (List<T>) (List) conn.getCompactedLds(cpg);
				}
			} else {
				// logical disks are loaded, so use the full lds
				lds = (List<T>) (List) getLds(cpg);
			}
		}

		String arrayUID = cpg.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			TPDBaseOp baseOp = new TPDBaseOp(cpg.getName());
			// The CPG is removed first and its LDs afterwards. Each LD removal runs as non-system,
			// and its boolean result is ignored.
			conn.removeCpg(baseOp);
			if (removeLds && lds != null) {
				for (TPDBaseObject ld : lds) {
					_removeLd(ld, false);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * remove VLUN using TPD connector
	 * 
	 * @param conn
	 * @param vlun
	 * @param noVCN
	 * @throws TPDException
	 */
	private boolean remove(TPDConnector conn, TPDVlun vlun, boolean noVCN) throws TPDException {
		// Active VLUNs are never removed. False is returned both for an active VLUN and when conn
		// is null.
		if (vlun.isActive()) {
			return false;
		}
		TPDRemoveVlun operation = TPDCommandUtil.makeRemove(vlun, noVCN);

		if (conn != null) {
			conn.removeVLUN(operation);
			return true;
		}
		return false;
	}

	private void addRcChildren(List<TPDVolume> volumes) {
		Set<TPDVolume> allChildren = new HashSet<TPDVolume>();
		for (TPDVolume vol : volumes) {
			// Remote copy descendants of every volume are collected in a set, so a child shared by
			// several volumes is added once. A child that is already in the input list can still
			// end up there twice.
			List<TPDVolume> children = Indexes.getRemoteCopyDescendants(vol);
			allChildren.addAll(children);
		}
		volumes.addAll(allChildren);
	}

	@Nonnull
	private TPDVolumeCounts makeVolumeCounts(@Nullable Iterable<TPDVolume> volumes) {
		TPDVolumeCounts total = new TPDVolumeCounts();
		if (volumes == null) {
			return total;
		}
		for (TPDVolume volume : volumes) {
			// Passing null for allCounts means only the single total accumulates.
			setCounts(volume, total, null);
		}
		return total;
	}

	private Map<TPDRaid, TPDBaseVolumeCounts> makeCpgVolumeCountsByRaid(Iterable<TPDVolume> volumes) {
		// Each raid type gets its own counts. The all-volume totals are stored last under
		// TPDRaid.UNKNOWN, so they overwrite any real UNKNOWN bucket built in the loop.
		Map<TPDRaid, TPDBaseVolumeCounts> volumeMap = Collections
				.synchronizedMap(new HashMap<TPDRaid, TPDBaseVolumeCounts>());
		if (volumes == null) {
			return volumeMap;
		}
		TPDBaseVolumeCounts allVolCounts = new TPDBaseVolumeCounts();

		for (TPDVolume volume : volumes) {
			TPDRaid raidType = volume.getRaid();
			// setup for collection
			if (!volumeMap.containsKey(raidType)) {
				volumeMap.put(raidType, new TPDBaseVolumeCounts());
			}
			TPDBaseVolumeCounts counts = volumeMap.get(raidType);
			// cpgRequired is true here, so volumes that have neither a user CPG nor a copy CPG are
			// skipped. Such volumes still get an empty bucket created for their raid type.
			setBaseCounts(volume, counts, allVolCounts, true);
		}

		volumeMap.put(TPDRaid.UNKNOWN, allVolCounts);

		return volumeMap;
	}

	private void setBaseCounts(TPDVolume volume, TPDBaseVolumeCounts counts, TPDBaseVolumeCounts allCounts,
			boolean cpgRequired) {

		if (cpgRequired) {
			if (volume.getCopyCpgID() == -1 && volume.getUserCpgID() == -1) {
				// no user or copy cpgs so skip
				return;
			}
		}
		counts.incrementTotal();
		if (allCounts != null) {
			allCounts.incrementTotal();
		}

		TPDVolumeType type = volume.getType();
		// Virtual and physical copies are counted in the total only, never in the provisioning
		// breakdown. Thin provisioning is checked before TDVV, so a volume that is both is counted
		// as thin.
		if (type != TPDVolumeType.VIRT_COPY && type != TPDVolumeType.PHYS_COPY) {
			if (volume.isThinProvisioned()) {
				counts.incrementThinProvisioned();
				if (allCounts != null) {
					allCounts.incrementThinProvisioned();
				}
			} else if (volume.isTdvvProvisioned()) {
				counts.incrementThinDedupedProvisioned();
				if (allCounts != null) {
					allCounts.incrementThinDedupedProvisioned();
				}
			} else {
				counts.incrementFullProvisioned();
				if (allCounts != null) {
					allCounts.incrementFullProvisioned();
				}
			}
		} else {
			return; // TPDBaseVolumeCounts only wants base counts so return now
		}
	}

	private void setCounts(TPDVolume volume, TPDVolumeCounts counts, TPDVolumeCounts allCounts) {
		// cpgRequired is false here, so every volume is counted, whatever its CPG ids.
		setBaseCounts(volume, counts, allCounts, false);

		TPDVolumeType type = volume.getType();
		if (type == TPDVolumeType.VIRT_COPY) {
			counts.incrementVirtualCopy();
			if (allCounts != null) {
				allCounts.incrementVirtualCopy();
			}
		} else if (type == TPDVolumeType.PHYS_COPY) {
			counts.incrementPhysicalCopy();
			if (allCounts != null) {
				allCounts.incrementPhysicalCopy();
			}
		}
		if (volume.isExpired()) {
			counts.incrementExpired();
			if (allCounts != null) {
				allCounts.incrementExpired();
			}
		}
		if (volume.isExported()) {
			counts.incrementExported();
			if (allCounts != null) {
				allCounts.incrementExported();
			}
		}
		if (volume.isRemoteCopy()) {
			counts.incrementRemoteCopy();
			if (allCounts != null) {
				allCounts.incrementRemoteCopy();
			}
		}
	}

	private <T extends TPDBaseObject> Map<TPDDevType, TPDHealthCounts> makeHealthCountsByDevice(Iterable<T> objects) {
		Map<TPDDevType, TPDHealthCounts> hcountsMap = Collections
				.synchronizedMap(new HashMap<TPDDevType, TPDHealthCounts>());

		if (objects == null) {
			return hcountsMap;
		}
		TPDHealthCounts allHcounts = new TPDHealthCounts();
		Map<TPDDevType, List<TPDBaseObject>> objectMap = new HashMap<TPDDevType, List<TPDBaseObject>>();

		for (T object : objects) {
			// Every object must be a TPDProvisioningObject, otherwise a ClassCastException is
			// thrown.
			TPDProvisioningObject provisioningObject = (TPDProvisioningObject) object;
			TPDDevType type = provisioningObject.getDeviceType();

			if (!hcountsMap.containsKey(type)) {
				hcountsMap.put(type, new TPDHealthCounts());
			}
			TPDHealthCounts hcounts = hcountsMap.get(type);
			setStateCounts(provisioningObject, hcounts.getStateCounts(), allHcounts.getStateCounts());
			if (!objectMap.containsKey(type)) {
				objectMap.put(type, new ArrayList<TPDBaseObject>());
			}
			objectMap.get(type).add(object);
		}
		// Alert counts are computed per device type over that type's own objects. The combined
		// totals are collected in allHcounts, which is stored under TPDDevType.UNKNOWN after the
		// loop.
		for (TPDDevType type : hcountsMap.keySet()) {
			List<TPDBaseObject> objectList = objectMap.get(type);
			TPDHealthCounts hcounts = hcountsMap.get(type);
			setAlertCounts(objectList, hcounts.getNewAlertCounts(), allHcounts.getNewAlertCounts(),
					hcounts.getAllAlertCounts(), allHcounts.getAllAlertCounts());

		}
		hcountsMap.put(TPDDevType.UNKNOWN, allHcounts);
		return hcountsMap;
	}

	private void setStateCounts(TPDProvisioningObject provisioningObject, TPDOverallStateCounts stateCounts,
			TPDOverallStateCounts all) {
		TPDOverallState overallState = provisioningObject.getOverallState();
		// States other than NORMAL, DEGRADED and FAILED are not counted.
		if (overallState == TPDOverallState.NORMAL) {
			stateCounts.incrementNormal();
			if (all != null) {
				all.incrementNormal();
			}
		} else if (overallState == TPDOverallState.DEGRADED) {
			stateCounts.incrementDegraded();
			if (all != null) {
				all.incrementDegraded();
			}
		} else if (overallState == TPDOverallState.FAILED) {
			stateCounts.incrementFailed();
			if (all != null) {
				all.incrementFailed();
			}
		}
	}

	private <T extends TPDBaseObject> void setAlertCounts(List<T> objectList, TPDAlertCounts alerts,
			TPDAlertCounts allAlerts, TPDAlertCounts readAlerts, TPDAlertCounts allReadAlerts) {
		if (objectList == null || objectList.isEmpty()) {
			return;
		}
		// Objects are grouped by their parent array, because alerts are fetched and filtered one
		// array at a time.
		Map<String, List<T>> sortedObjectMap = TPDMapUtil.parent2Objects(objectList);
		for (String arrayUID : sortedObjectMap.keySet()) {
			List<TPDAlert> arrayAlerts = dataStore.get(TPDAlert.class, arrayUID).cloneList();
			List<TPDAlert> tpFilteredAlerts = alertsTracker.getAlerts(arrayUID, sortedObjectMap.get(arrayUID),
					arrayAlerts, false);
			if (tpFilteredAlerts == null) {
				continue;
			}

			for (TPDAlert alert : tpFilteredAlerts) {
				// Alerts that have been read go to the readAlerts/allReadAlerts pair, and new
				// alerts go to alerts/allAlerts.
				if (!alert.isNew()) {
					setAlertCounts(alert.getSeverity(), readAlerts, allReadAlerts);
				} else {
					setAlertCounts(alert.getSeverity(), alerts, allAlerts);
				}
			}
		}
	}

	public void setAlertCounts(TPDEventSeverity severity, TPDAlertCounts alerts, TPDAlertCounts allAlerts) {
		// A null severity throws NullPointerException in the switch. Severities not listed are
		// ignored.
		switch (severity) {
		case FATAL:
			alerts.incrementFatal();
			if (allAlerts != null) {
				allAlerts.incrementFatal();
			}
			break;
		case CRITICAL:
			alerts.incrementCritical();
			if (allAlerts != null) {
				allAlerts.incrementCritical();
			}
			break;
		case MAJOR:
			alerts.incrementMajor();
			if (allAlerts != null) {
				allAlerts.incrementMajor();
			}
			break;
		case MINOR:
			alerts.incrementMinor();
			if (allAlerts != null) {
				allAlerts.incrementMinor();
			}
			break;
		case DEGRADED:
			alerts.incrementDegraded();
			if (allAlerts != null) {
				allAlerts.incrementDegraded();
			}
			break;
		case INFO:
			alerts.incrementInfo();
			if (allAlerts != null) {
				allAlerts.incrementInfo();
			}
			break;
		case DEBUG:
			alerts.incrementDebug();
			if (allAlerts != null) {
				allAlerts.incrementDebug();
			}
			break;
		}

	}

	private Map<TPDDevType, TPDVolumeSpaceSaving> makeThinVolumeFamilySaving(TPDVolume vv) throws TPDException {
		Map<TPDDevType, TPDVolumeSpaceSaving> allocationsMap = Collections
				.synchronizedMap(new HashMap<TPDDevType, TPDVolumeSpaceSaving>());
		TPDVolumeSpaceSaving allAlocation = new TPDVolumeSpaceSaving();

		if (vv != null) {
			boolean isFamily = false;
			// isFamily becomes true only if getCopies returns at least one volume. Only then is
			// the base volume's used snap space added.
			List<TPDVolume> vvs = getCopies(vv);

			TPDDevType type = vv.getDeviceType();
			if (!allocationsMap.containsKey(type)) {
				allocationsMap.put(type, new TPDVolumeSpaceSaving());
			}

			TPDVolumeSpaceSaving allocation = allocationsMap.get(type);

			for (TPDVolume v : vvs) {
				isFamily = true;
				// Each copy's virtual, DDS, DDC and written sizes are added to the snap-side
				// totals. Sizes of 0 or less are skipped.
				setThinVolumeFamilySaving(v, allocation, allAlocation);
			}

			setThinVolumeFamilySavingWithSnap(vv, allocation, allAlocation, isFamily);

		}
		allocationsMap.put(TPDDevType.UNKNOWN, allAlocation);
		return allocationsMap;
	}

	private void setThinVolumeFamilySaving(TPDVolume vol, TPDVolumeSpaceSaving allocation,
			TPDVolumeSpaceSaving allAllocation) {
		TPDSpace virSnapSpace = vol.getVirtualSpace();
		if (virSnapSpace != null) {
			allocation.incrementSnapVirtualBy(virSnapSpace.getTotal());
			if (allAllocation != null) {
				allAllocation.incrementSnapVirtualBy(virSnapSpace.getTotal());
			}
		}
		if (vol.getDDSSize() > 0) {
			allocation.incrementSnapDDSBy(vol.getDDSSize());
			if (allAllocation != null) {
				allAllocation.incrementSnapDDSBy(vol.getDDSSize());
			}
		}
		if (vol.getDDCSize() > 0) {
			allocation.incrementSnapDDCBy(vol.getDDCSize());
			if (allAllocation != null) {
				allAllocation.incrementSnapDDCBy(vol.getDDCSize());
			}
		}
		if (vol.getTdvvWrittenSize() > 0) {
			allocation.incrementWrittenSnapSizeBy(vol.getTdvvWrittenSize());
			if (allAllocation != null) {
				allAllocation.incrementWrittenSnapSizeBy(vol.getTdvvWrittenSize());
			}
		}

	}

	private void setThinVolumeFamilySavingWithSnap(TPDVolume vol, TPDVolumeSpaceSaving allocation,
			TPDVolumeSpaceSaving allAllocation, boolean isFamily) {
		setThinVolumeSaving(vol, allocation, allAllocation);

		if (isFamily) {
			TPDVolumeSpace snapSpace = vol.getSnapSpace();
			if (snapSpace != null) {
				allocation.incrementUsedSnapBy(snapSpace.getUsed());
				if (allAllocation != null) {
					allAllocation.incrementUsedSnapBy(snapSpace.getUsed());
				}
			}
		}
		if (vol.getDDSSize() > 0) {
			allocation.incrementDDSBy(vol.getDDSSize());
			if (allAllocation != null) {
				allAllocation.incrementDDSBy(vol.getDDSSize());
			}
		}
		if (vol.getDDCSize() > 0) {
			// The DDC size is added to the DDS total here, not to a separate DDC total, so the
			// base volume's DDS figure includes both.
			allocation.incrementDDSBy(vol.getDDCSize());
			if (allAllocation != null) {
				allAllocation.incrementDDSBy(vol.getDDCSize());
			}
		}
		if (vol.getTdvvWrittenSize() > 0) {
			allocation.incrementWrittenSizeBy(vol.getTdvvWrittenSize());
			if (allAllocation != null) {
				allAllocation.incrementWrittenSizeBy(vol.getTdvvWrittenSize());
			}
		}
	}

	/**
	 * 
	 * @param volumes
	 * @param raidType
	 * @param array
	 */
	@Deprecated
	private Map<TPDDevType, TPDVolumeSpaceSaving> makeThinVolumeSavingByDevice(Iterable<TPDVolume> volumes,
			TPDRaid raidType, TPDStorageArray array){
		Map<TPDDevType, TPDVolumeSpaceSaving> allocationsMap = Collections
				.synchronizedMap(new HashMap<TPDDevType, TPDVolumeSpaceSaving>());
		
		// Volumes take priority over the array. CPG-based savings are computed only when volumes
		// is null and the array supports dedupe. Otherwise only an empty UNKNOWN entry is
		// returned.
		if (volumes == null && array == null) {
			return allocationsMap;
		}
		TPDVolumeSpaceSaving allAlocation = new TPDVolumeSpaceSaving();
		if (volumes != null) {
			for (TPDVolume volume : volumes) {
				if(volume == null){
					continue;
				}
				TPDRaid volRaid = volume.getRaid();
				// A null raidType disables the raid filter.
				if (raidType != null && raidType != volRaid) {
					continue;// skip volumes that don't match raid type filter
				}
				
				TPDDevType type = volume.getDeviceType();

				if (!allocationsMap.containsKey(type)) {
					allocationsMap.put(type, new TPDVolumeSpaceSaving());
				}
				
				TPDVolumeSpaceSaving allocation = allocationsMap.get(type);
				setThinVolumeSaving(volume, allocation, allAlocation);
			}
		} else if (TPDApi.getInstance().isDedupeSupported(array.getArrayUID())) {
			
			IList<TPDCpg> cpgObjs = getCpgs(array);
			for(TPDCpg cpg : cpgObjs){
				if(cpg == null){
					continue;
				}
				
				TPDDevType type = cpg.getDeviceType();

				if (!allocationsMap.containsKey(type)) {
					allocationsMap.put(type, new TPDVolumeSpaceSaving());
				}
				
				TPDVolumeSpaceSaving allocation = allocationsMap.get(type);
				setVolumeSaving(cpg, allocation, allAlocation);
			}
		} 
		
		allocationsMap.put(TPDDevType.UNKNOWN, allAlocation);
		return allocationsMap;
	}

}
