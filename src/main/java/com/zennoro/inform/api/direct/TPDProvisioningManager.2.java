package com.zennoro.inform.api.direct;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.health.TPDHealthCounts;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDTemplateCPG;
import com.zennoro.inform.data.provisioning.TPDTemplateLD;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;
import com.zennoro.inform.data.provisioning.TPDTemplateVolume;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.provisioning.aggregate.TPDExported;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeAllocation;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeCounts;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeSpaceSaving;
import com.zennoro.inform.data.rc.TPDRCopyConfigType;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.FancyCollection;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.immutable.Indexes;
import com.zennoro.inform.util.TPDStringUtil;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import javax.annotation.Nullable;

public class TPDProvisioningManager extends TPDNotificationManager implements TPDProvisioningManagerIfc {

	/**
	 * This set is an instance field and is never cleared here, so a base volume marked used in one
	 * call stays marked for every later call on this manager. Its virtual copies are then skipped
	 * even when the base is later listed as removed.
	 */
	private Set<String> usedRCBaseVolumesSet = new HashSet<>();

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getRemoteCopyAllowedVolumes(TPDStorageArray, java.util.Collection, java.lang.String, java.util.Collection, java.util.Collection, TPDRCopyConfigType, boolean)
	 * @param array
	 * @param permissionArrayUids
	 * @param domain
	 * @param usedVolumeUIDs
	 * @throws TPDException
	 */
	@Override
	public List<TPDVolume> getRemoteCopyAllowedVolumes(TPDStorageArray array, Collection<String> permissionArrayUids,
			String domain, Collection<String> usedVolumeUIDs, Collection<String> removedVolUIDs,
			TPDRCopyConfigType rcConfig, boolean backup) throws TPDException {
		final String arrayUID = array.getUID();
		IList<TPDVolume> volumes = null;

		if (domain != null) {
			volumes = IList.adapt(dataStore.getByDomain(TPDVolume.class, arrayUID, domain));
		} else {
			volumes = dataStore.get(TPDVolume.class, arrayUID);
		}

		final List<TPDVolume> allowed = new ArrayList<>();
		if (volumes == null || volumes.isEmpty()) {
			return allowed;
		}
		final Map<String, TPDVolume> usedVolumesMap = dataStore.map(usedVolumeUIDs);

		boolean rwSnapsAllowed = true;
		// A null entry is skipped. The last non-null system decides the flag, and the first system
		// without the feature stops the loop with the flag false. With no non-null system the flag
		// stays true.
		for (String systemUID : permissionArrayUids) {
			if (systemUID == null) {
				continue;
			}
			rwSnapsAllowed = TPDFeature.REMOTE_COPY_RW_SNAPSHOT.isEnabled(systemUID);
			if (!rwSnapsAllowed) {
				break;
			}
		}

		// When any permitted system lacks read-write snapshot support, the whole family expansion
		// is skipped and only the volumes listed in usedVolumeUIDs count as used.
		if (rwSnapsAllowed == true) {
			// Mark the writable volumes of each used volume's family as used.
			final List<TPDVolume> usedVolumes = TPDCollectionUtil.copy(usedVolumesMap.values());
			final Map<Long, TPDVolume> id2vol = dataStore.mapById(TPDVolume.class, arrayUID);
			for (TPDVolume volume : usedVolumes) {

				// Only check valid DESTINATION volumes.
				if (((volume.getType() == TPDVolumeType.BASE)
						|| (volume.getType() == TPDVolumeType.VIRT_COPY))
						&& (TPDStringUtil.nonNullEquals(volume.getParentUID(), arrayUID))) {

					// Find the root of the tree.
					TPDVolume parent = volume;
					// The climb follows copyOfID up to the tree root. Each writable BASE or
					// VIRT_COPY ancestor found on the way is marked used. The climb stops at -1,
					// which marks a root, or at an ID not on this array.
					while (true) {
						final long copyOfID = parent.getCopyOfID();
						if (copyOfID == -1) {
							break; // ROOT
						}
						final TPDVolume temp = id2vol.get(copyOfID);
						if (temp == null) {
							break; // outside of a system.
						} else {
							parent = temp;
							TPDVolumeType type = parent.getType();
							if (((type == TPDVolumeType.BASE) || (type == TPDVolumeType.VIRT_COPY))
									&& !parent.isReadOnly()) {
								usedVolumesMap.put(parent.getUID(), parent);
							}
						}
					}
					// A depth-first walk from the root with an explicit stack. It marks every
					// writable VIRT_COPY descendant as used. Read-only children are still pushed,
					// so writable copies below them are reached too.
					final Stack<TPDVolume> volumeStack = new Stack<>();
					while (true) {
						// getCopies never returns null here, but the check keeps the walk safe if
						// the index has no entry for the volume.
						final List<TPDVolume> vvs = getCopies(parent);
						if (vvs != null) {
							for (TPDVolume child : vvs) {
								if (child != null) {
									if (!child.isReadOnly() && (child.getType() == TPDVolumeType.VIRT_COPY)) {
										usedVolumesMap.put(child.getUID(), child);
									}
									volumeStack.push(child);
								}
							}
						}
						if (volumeStack.isEmpty()) {
							break;
						}
						parent = volumeStack.pop();
					}
				}
			}
		}
		// These are the base volumes of virtual copies being removed. Bases listed here are not
		// marked used because of their remote-copy descendants, so their copies can be offered
		// again.
		final List<String> removedBaseUIDs = new ArrayList<>();
		final Map<String, TPDBaseObject> removedVolumesMap = dataStore.map(removedVolUIDs);
		for (Map.Entry<String, TPDBaseObject> entry : removedVolumesMap.entrySet()) {
			try {
				if (entry.getValue() instanceof TPDVolume) {
					final TPDVolume tpdVol = (TPDVolume) entry.getValue();
					if (tpdVol.getType() == TPDVolumeType.VIRT_COPY) {
						removedBaseUIDs.add(getBaseVolume((TPDVolume) entry.getValue()).getUID());
					}
				}
			} catch (TPDException e) {
				// Unable to find base volume for given virt copy it`s fine in this
				// case.
			}
		}

		// A volume listed in removedVolUIDs skips the isAllowedForRemoteCopy check, so it can be
		// offered again even when its current state would reject it. It is still dropped below if
		// it is used or its base is marked used.
		for (TPDVolume volume : volumes) {
			final String volumeUID = volume.getUID();

			// Case when this is an already existing volume.
			if (!removedVolUIDs.contains(volumeUID)
					&& !TPDCalculateUtil.isAllowedForRemoteCopy(volume, rcConfig, backup, rwSnapsAllowed)) {
				continue;
			}

			if (usedVolumesMap.containsKey(volumeUID)) {
				continue;
			}
			if (volume.getType() == TPDVolumeType.VIRT_COPY) {
				try {
					final TPDVolume baseVolume = getBaseVolume(volume);
					final String volBaseUid = baseVolume.getUID();
					// Once one copy of a base shows used remote-copy descendants, the base UID is
					// cached so later copies of the same base skip the index lookup.
					if (usedRCBaseVolumesSet.contains(volBaseUid)) {
						// if base volume of this volume is using then this volume
						// also using
						continue;
					}
					final boolean hasUsedDecendants = Indexes.hasUsedRemoteCopyDescendants(baseVolume);

					if (hasUsedDecendants && !removedBaseUIDs.contains(volBaseUid)) {
						usedRCBaseVolumesSet.add(volBaseUid);
						continue;
					}
				} catch (TPDException ex) {
					// A virtual copy whose base volume can't be found is left out rather than
					// offered.
					continue;
				}
			}
			allowed.add(volume);
		}
		return allowed;
	}

	/**
	 * Searches for the volume with given name.
	 *
	 * @param array
	 *            the storage array which the volume belongs to
	 * @param name
	 *            the volume name to search for
	 * @return does the volume exist
	 * @throws TPDException
	 */
	@Override
	public boolean isVolumeExists(TPDStorageArray array, String name) throws TPDException {
		if (array == null) {
			return false;
		}
		return dataStore.containsWithName(TPDVolume.class, array.getUID(), name);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumes(TPDStorageArray, java.util.List)
	 * @param array
	 * @param names
	 * @throws TPDException
	 */
	@Override
	public IList<TPDVolume> getVolumes(TPDStorageArray array, List<String> names) throws TPDException {
		return dataStore.getByNames(TPDVolume.class, array.getUID(), names);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeByName(TPDStorageArray, java.lang.String)
	 * @param array
	 * @param name
	 */
	@Override
	public TPDVolume getVolumeByName(TPDStorageArray array, String name) {
		return dataStore.getByName(TPDVolume.class, array.getUID(), name);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeByName(java.lang.String, java.lang.String)
	 * @param systemWWN
	 * @param name
	 */
	@Override
	public TPDVolume getVolumeByName(String systemWWN, String name) {
		return dataStore.getByName(TPDVolume.class, systemWWN, name);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumesByName(TPDStorageArray, java.util.Collection)
	 * @param array
	 * @param names
	 */
	@Override
	public IList<TPDVolume> getVolumesByName(TPDStorageArray array, Collection<String> names) {
		return dataStore.getByNames(TPDVolume.class, array.getUID(), names);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeByID(TPDStorageArray, long)
	 * @param array
	 * @param id
	 */
	@Override
	public TPDVolume getVolumeByID(TPDStorageArray array, long id) {
		return dataStore.getById(TPDVolume.class, array.getUID(), id);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeByWWN(TPDStorageArray, java.math.BigInteger)
	 * @param array
	 * @param volWWN
	 */
	@Override
	@Nullable
	public TPDVolume getVolumeByWWN(TPDStorageArray array, BigInteger volWWN) {
		// Volumes are looked up by the result of getWWN. When several match, the first one is
		// returned.
		IList<TPDVolume> srcVolObjs = dataStore.get(TPDVolume.class, array.getUID(), "getWWN", volWWN);
		return srcVolObjs.isEmpty() ? null : srcVolObjs.getFirst();
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumesByProvType(TPDStorageArray, TPDTpType)
	 * @param array
	 * @param tpType
	 */
	@Override
	public IList<TPDVolume> getVolumesByProvType(TPDStorageArray array, TPDTpType tpType) {
		return dataStore.get(TPDVolume.class, array.getUID(), "getTpType", tpType);
	}

	@Override
	public TPDOverallState getWorstVolumesState() throws TPDException {
		// Return worst state among all volumes on all systems
		return statesTracker.getWorstVolumesStateGlobal();
	}

	@Override
	@Nullable
	public TPDExported getExportedHostsAndSets(TPDVolume volume) throws TPDException {
		if (volume == null) {
			return null;
		}
		final String arrayUID = volume.getParentUID();
		final String volumeUID = volume.getUID();
		// A one-entry map lets the single volume reuse makeExportedMap, which works on many
		// volumes at once.
		Map<String, TPDVolume> volumesMap = new HashMap<>();
		volumesMap.put(volumeUID, volume);

		Map<String, TPDExported> exportedMap = makeExportedMap(arrayUID, volumesMap);
		// An empty map means the volume is exported nowhere, and the result is null rather than an
		// empty TPDExported.
		if (exportedMap.isEmpty()) {
			return null;
		}
		return exportedMap.get(volumeUID);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getExportedHostsAndSets(com.zennoro.inform.data.objset.TPDObjectSet)
	 */
	@Override
	@Nullable
	public TPDExported getExportedHostsAndSets(TPDObjectSet volumeSet) {
		if (volumeSet == null) {
			return null;
		}
		final Iterable<TPDVolume> volumes = getVolumes(volumeSet);
		if (volumes == null) {
			return null;
		}
		final String arrayUID = volumeSet.getParentUID();
		final TPDExported exported = new TPDExported();

		for (TPDVolume volume : volumes) {
			// The host, host-set and host-path maps are rebuilt for every volume. The result adds
			// up exports across all volumes in the set and does not remove duplicates.
			exported.addObjects(getExported(volume.getExportHostNames(), dataStore.mapByName(TPDHost.class, arrayUID)));
			exported.addSets(getExported(volume.getExportHostSetNames(),
					dataStore.mapByName(TPDObjectSet.class, arrayUID, "getType", TPDObjectSetType.HOST)));
			exported.addPaths(getExported(volume.getExportHostPaths(), dataStore.mapByName(TPDHostPath.class, arrayUID)));
		}
		return exported;
	}

	@Override
	public TPDExported getExportedVolumesAndSets(TPDHost host) {
		TPDExported exported = new TPDExported();
		if (host != null) {
			List<TPDVolume> exportedVols = getVolumes(host).cloneList();
			exported.setObjects(exportedVols);

			List<TPDObjectSet> exportedSets = new ArrayList<>();
			IList<TPDVlun> vluns = getVluns(host, false);
			if (vluns != null) {
				Map<String, TPDObjectSet> setsMap = TPDDataStoreHelper.mapObjectSets(host.getArrayUID(),
						TPDObjectSetType.VOLUME);
				for (TPDVlun vlun : vluns) {
					String volumeName = vlun.getVolumeName();
					// A set export shows up in a VLUN as a prefixed set name. The prefix is
					// stripped before the set is looked up. If the set is not in the map, a null
					// entry is added.
					if (TPDObjectSet.isObjectSet(volumeName)) {
						exportedSets.add(setsMap.get(TPDObjectSet.removePrefix(volumeName)));
					}
				}
			}
			// Sets are only assigned when at least one was found, so a host with no set exports
			// leaves the sets of TPDExported unset.
			if (!exportedSets.isEmpty()) {
				exported.setSets(exportedSets);
			}
		}
		return exported;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getCopies(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public FancyCollection<TPDVolume> getCopies(TPDVolume volume) throws TPDException {
		// The children are the volumes on the same array whose parent ID is this volume's ID.
		// These are direct copies only, not the whole subtree.
		String arrayUID = volume.getArrayUID();

		FancyCollection<TPDVolume> tpdBaseObjects = Indexes.VOLUME_ARRAY_PARENTID.get(arrayUID, volume.getID());
		return tpdBaseObjects;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getCopiesCount(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public int getCopiesCount(TPDVolume volume) {
		int count = Indexes.getVolumeDescendantCount(volume);
		return count;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVCopiesCount(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public int getVCopiesCount(TPDVolume volume) {
		int virtCopiesCount = 0;
		final List<TPDVolume> copies = Indexes.getVolumeDescendants(volume);
		for (TPDVolume copy : copies) {
			if (copy.isVirtualCopy()) {
				virtCopiesCount++;
			}
		}
		return virtCopiesCount;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getPCopiesCount(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public int getPCopiesCount(TPDVolume volume) {
		int physCopiesCount = 0;
		final List<TPDVolume> copies = Indexes.getVolumeDescendants(volume);

		for (TPDVolume copy : copies) {
			if (copy.isPhysicalCopy()) {
				physCopiesCount++;
			}
		}
		return physCopiesCount;
	}

	@Override
	@Nullable
	public TPDBaseObject getParent(TPDVolume volume) {
		final long copyOfID = volume.getCopyOfID();
		// -1 means the volume is the root of its copy tree and has no parent.
		if (copyOfID == -1) {
			return null;
		}
		return dataStore.getById(TPDVolume.class, volume.getParentUID(), copyOfID);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getRCopyCopies(java.util.List, boolean)
	 */
	@Override
	public Map<String, List<TPDVolume>> getRCopyCopies(List<TPDVolume> volumes, boolean includeChildren)
			throws TPDException {
		final Map<String, List<TPDVolume>> arrayUID2Volumes = TPDMapUtil.parent2Objects(volumes);
		final Map<String, List<TPDVolume>> vol2copies = new HashMap<>();
		for (String arrayUID : arrayUID2Volumes.keySet()) {
			final List<TPDVolume> arrayVolumes = arrayUID2Volumes.get(arrayUID);
			if (includeChildren) {
				// This adds remote-copy children of the listed volumes to the same list before
				// descendants are gathered. Those children then get their own entries in the
				// result.
				addRcChildren(arrayVolumes);
			}
			for (TPDVolume volume : arrayVolumes) {
				final List<TPDVolume> copies = Indexes.getRemoteCopyDescendants(volume);
				vol2copies.put(volume.getUID(), copies);
			}
		}
		return vol2copies;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getExportedVolumes(com.zennoro.inform.data.array.TPDStorageArray, boolean, boolean)
	 */
	@Override
	public IList<TPDVolume> getExportedVolumes(TPDStorageArray array, boolean exported, boolean noParent)
			throws TPDException {
		final IList<TPDVolume> volumes = IList.adapt(dataStore.get(TPDVolume.class, array.getUID(), "isExported",
				Boolean.valueOf(exported)));
		// When noParent is false, every volume matching the exported flag is returned. When it is
		// true, child copies are filtered out.
		if (!noParent) {
			return volumes;
		}
		return filterOutChildren(volumes);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeCounts(com.zennoro.inform.data.array.TPDStorageArray, boolean)
	 * @param array
	 * @param excludeNoneDomain
	 */
	@Override
	public TPDVolumeCounts getVolumeCounts(TPDStorageArray array, boolean excludeNoneDomain) throws TPDException {
		final Iterable<TPDVolume> volumes;
		if (!excludeNoneDomain) {
			volumes = getVolumes(array);
		} else {
			volumes = dataStore.getWithDomain(TPDVolume.class, array.getUID());
		}

		return makeVolumeCounts(volumes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeHealthCountsByDevice(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@SuppressWarnings("null")
	@Override
	public Map<TPDDevType, TPDHealthCounts> getVolumeHealthCountsByDevice(TPDStorageArray array) throws TPDException {
		final IList<TPDVolume> volumes = getVolumes(array);
		return makeHealthCountsByDevice(volumes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeAllocation(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@SuppressWarnings("null")
	@Override
	public Map<TPDDevType, TPDVolumeAllocation> getVolumeAllocation(TPDStorageArray array) throws TPDException {
		final IList<TPDVolume> volumes = getVolumes(array);
		return makeVolumeAllocationByDevice(volumes, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeAllocationByRaid(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@Override
	public Map<TPDRaid, TPDVolumeAllocation> getVolumeAllocationByRaid(TPDStorageArray array) throws TPDException {
		final IList<TPDVolume> volumes = getVolumes(array);
		return makeVolumeAllocationByRaid(volumes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getThinVolumeAllocationByRaid(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@Override
	public Map<TPDRaid, TPDVolumeAllocation> getThinVolumeAllocationByRaid(TPDStorageArray array) throws TPDException {
		final IList<TPDVolume> volumes = getThinVolumes(array);
		return makeVolumeAllocationByRaid(volumes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getThinVolumeAllocation(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@Override
	public Map<TPDDevType, TPDVolumeAllocation> getThinVolumeAllocation(TPDStorageArray array) throws TPDException {
		final IList<TPDVolume> volumes = getThinVolumes(array);
		return makeVolumeAllocationByDevice(volumes, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getAllThinVolumeAllocation(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@SuppressWarnings("null")
	@Override
	@Deprecated
	public Map<TPDDevType, TPDVolumeSpaceSaving> getAllThinVolumeAllocation(TPDStorageArray array) throws TPDException {
		IList<TPDVolume> volumes = null;
		// When the array supports dedupe, volumes stays null and makeThinVolumeSavingByDevice is
		// left to work from the array alone.
		if (!TPDApi.getInstance().isDedupeSupported(array.getArrayUID())) {
			volumes = getThinVolumes(array);
		}
		return makeThinVolumeSavingByDevice(volumes, null, array);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getSnapshotSavingsVVFamily(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public Map<TPDDevType, TPDVolumeSpaceSaving> getSnapshotSavingsVVFamily(TPDVolume volume) throws TPDException {
		return makeThinVolumeFamilySaving(volume);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumesByNames(TPDStorageArray, java.util.Collection)
	 * @param array
	 * @param names
	 */
	@Override
	public IList<TPDVolume> getVolumesByNames(TPDStorageArray array, Collection<String> names) {
		return dataStore.getByNames(TPDVolume.class, array.getUID(), names);
	}

	@Override
	public List<TPDLd> getLds(TPDCpg cpg) throws TPDException {
		String arrayUID = cpg.getParentUID();
		List<TPDLd> all = new ArrayList<>();
		final long cpgID = cpg.getID();
		final Iterable<TPDLd> lds = dataStore.get(TPDLd.class, arrayUID);
		for (TPDLd ld : lds) {
			// LDs are matched to the CPG by ID in a full scan of the array's LDs.
			if (cpgID == ld.getCpgID()) {
				all.add(ld);
			}
		}
		return all;
	}

	@SuppressWarnings("javadoc")
	@Override
	public TPDOverallState getWorstLdsState() throws TPDException {
		return statesTracker.getWorstLdsStateGlobal();
	}

	@SuppressWarnings("unchecked")
	@Override
	@Nullable
	public IList<TPDTemplate> getTemplates(TPDStorageArray array) throws TPDException {
		if (array == null) {
			return null;
		}
		// One data-store query covers all three template kinds. The unchecked cast is needed
		// because Java can't create a generic array.
		Class<? extends TPDTemplate>[] classes = new Class[] { TPDTemplateCPG.class, TPDTemplateVolume.class,
				TPDTemplateLD.class };
		return dataStore.get(classes, array.getUID());
	}

	@Override
	public IList<TPDTemplateVolume> getVolumeTemplates(TPDStorageArray array) throws TPDException {
		if (array == null) {
			return null;
		}
		IList<TPDTemplateVolume> templates = dataStore.get(TPDTemplateVolume.class, array.getUID());
		return templates;
	}

	@Override
	public List<TPDTemplateVolume> getVolumeTemplates(TPDStorageArray array, boolean noneDomain)
			throws TPDException {

		if (array == null) {
			return null;
		}

		// The list is copied so that templates can be removed through the iterator without
		// touching the data store's immutable list.
		List<TPDTemplateVolume> all = getVolumeTemplates(array).cloneList();
		if (noneDomain) {
			final List<TPDCpg> allCpgs = dataStore.get(TPDCpg.class, array.getUID()).cloneList();
			Iterator<TPDTemplateVolume> it = all.iterator();
			while (it.hasNext()) {
				TPDTemplateVolume template = it.next();
				TPDTemplateValueString cpgProp = template.getCpgProp();
				if (cpgProp != null) {
					final TPDCpg cpg = TPDSearchUtil.findByName(allCpgs, cpgProp.getValue());

					// A template is dropped as soon as any of its CPG, copy CPG or user CPG names
					// a CPG that is in a domain. A name that matches no CPG does not exclude it.
					if ((cpg != null) && (cpg.getDomain() != null)) { // Template CPG is in a domain
						it.remove();
						continue;
					}
				}
				TPDTemplateValueString copyCpgProp = template.getCopyCpgProp();
				if (copyCpgProp != null) {
					final TPDCpg cpg = TPDSearchUtil.findByName(allCpgs, copyCpgProp.getValue());
					if ((cpg != null) && (cpg.getDomain() != null)) { // Template Copy
						// CPG is in a domain
						it.remove();
						continue;
					}
				}
				TPDTemplateValueString userCpgProp = template.getUserCpgProp();
				if (userCpgProp != null) {
					final TPDCpg cpg = TPDSearchUtil.findByName(allCpgs, userCpgProp.getValue());
					if ((cpg != null) && (cpg.getDomain() != null)) { // Template User
						// CPG is in a domain
						it.remove();
						continue;
					}
				}
			}
		}
		return all;
	}

	/**
	 * @param domain
	 * @throws TPDException
	 */
	@Override
	public List<TPDTemplateVolume> getVolumeTemplates(TPDDomain domain) throws TPDException {
		final List<TPDTemplateVolume> domTemplates = new ArrayList<>();
		final String arrayUID = domain.getParentUID();
		final String domainName = domain.getName();
		final IList<TPDTemplateVolume> allTemplates = dataStore.get(TPDTemplateVolume.class, arrayUID);
		for (TPDTemplateVolume template : allTemplates) {
			TPDTemplateValueString cpgProp = template.getCpgProp();
			if (cpgProp != null) {
				String cpgName = cpgProp.getValue();
				if (cpgName != null) {
					// A template is kept only when every CPG it names, whether CPG, copy CPG or
					// user CPG, passes isAllowed for this domain. Missing or null names are not
					// checked.
					boolean allowed = isAllowed(domainName, cpgName, arrayUID);
					if (!allowed) {
						continue;
					}
				}
			}
			TPDTemplateValueString copyCpgProp = template.getCopyCpgProp();
			if (copyCpgProp != null) {
				String cpgName = copyCpgProp.getValue();
				if (cpgName != null) {
					boolean allowed = isAllowed(domainName, cpgName, arrayUID);
					if (!allowed) {
						continue;
					}
				}
			}
			TPDTemplateValueString userCpgProp = template.getUserCpgProp();
			if (userCpgProp != null) {
				String cpgName = userCpgProp.getValue();
				if (cpgName != null) {
					boolean allowed = isAllowed(domainName, cpgName, arrayUID);
					if (!allowed) {
						continue;
					}
				}
			}
			domTemplates.add(template);
		}
		return domTemplates;
	}
}
