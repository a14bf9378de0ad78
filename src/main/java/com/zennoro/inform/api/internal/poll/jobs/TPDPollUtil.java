/*
 * Static helpers that poll jobs use to merge freshly polled array data with cached objects. Some
 * helpers change objects in place: they carry shadow objects over, copy overall state and names,
 * and attach set membership. setVolumesExportData and updateRCopyData instead rebuild every volume
 * through TPDVolume builders. They return a TPDVolumeUpdates holding the rebuilt list plus the
 * UIDs whose export or remote-copy fields changed. The remote-copy poll job stores allVolumeList
 * and sends a notification listing updatedIds.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDBaseSetObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.provisioning.TPDExportState;
import com.zennoro.inform.data.provisioning.TPDRCopyVolumeAccess;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDStringUtil;
import com.zennoro.inform.util.TPDUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public abstract class TPDPollUtil {

	/**
	 * Adds to destList each shadow object from srcList whose UID destList lacks, so shadow objects
	 * stay in the list even when a poll does not report them. Returns true when srcList holds any
	 * shadow object, even one already in destList, and returns false when either argument is null.
	 * destList must support add.
	 */
	static <T extends TPDBaseObject> boolean moveShadowObjects(Collection<T> destList, Iterable<T> srcList) {

		boolean shadowObjects = false;

		if (destList == null || srcList == null)
			return false;

		// UIDs are collected before the loop, so the check only sees the objects destList held on
		// entry.
		Set<String> destUIDs = TPDCollectionUtil.makeUIDsSet(destList);

		// now copy all the shadow corpses
		for (T srcObject : srcList) {
			if (!srcObject.isShadowObject())
				continue;

			shadowObjects = true;

			if (!destUIDs.contains(srcObject.getUID()))
				destList.add(srcObject);
		}

		return shadowObjects;
	}
	
	/**
	 * Copies the overall state of each srcList object onto the destList object with the same UID,
	 * changing destList objects in place. Unmatched destList objects keep their state, and a null
	 * argument makes this a no-op.
	 */
	static <T extends TPDBaseObject> void updateState(Collection<T> destList, Iterable<T> srcList) {
		
		if (destList == null || srcList == null)
			return;
		
		Map<String, T> srcMap = TPDMapUtil.makeUidMap(srcList);
		
		for (T destObject : destList) {
			TPDBaseObject srcObject = srcMap.get(destObject.getUID());
			
			if (srcObject != null)
				destObject.setOverallState(srcObject.getOverallState());
		}
	}	
	
	/**
	 * Renames only when newName differs from the current name, where StringUtils.equals treats two
	 * nulls as equal. Returns true only when a rename happened; a null object or null newName
	 * never changes anything.
	 */
	static boolean updateName(TPDBaseObject object, String newName) {
		
		if (object == null || newName == null)
			return false;

		String oldName = object.getName();
		
		if (!StringUtils.equals(oldName, newName)) {
			object.setName(newName);
			return true;
		}

		return false;
	}
		
	/**
	 * Recomputes the three export maps of every volume from the current VLUN list. Each VLUN of
	 * the volume, including those exported through its volume sets, goes to one of three maps. It
	 * is keyed by the host-set name when its host is an object set, by the host name otherwise, or
	 * by the LPID string when it has no host. A map that differs from the stored one replaces it
	 * and flags the volume's UID.
	 */
	static TPDVolumeUpdates setVolumesExportData(Iterable<TPDVolume> volumes, IList<TPDVlun> vluns) {
		
		// A set, so a volume with two or three changed maps is listed once.
		Set<String> updatedVolUIDs = new HashSet<>();
		TPDVolumeUpdates updatedVols = new TPDVolumeUpdates();
		Multimap<String, TPDVlun> vol2vluns = makeVolumeExportMap(vluns);
		List<TPDVolume> allVolList = new ArrayList<>();

		for (TPDVolume volume: volumes) {
			TPDVolume.Builder volumeBuilder = TPDVolume.newBuilder(volume);
			String volumeUID = volume.getUID();
			Collection<TPDVlun> volVluns = getVluns(volume, vol2vluns);

			Map<String, TPDExportState> hostExportMap = new HashMap<>();
			Map<String, TPDExportState> hostSetExportMap = new HashMap<>();
			Map<String, TPDExportState> hostPathExportMap = new HashMap<>();
			
			// getVluns returns null rather than an empty collection, so a volume with no exports
			// ends with three empty maps, and any stored map is cleared below.
			if (volVluns != null) {
				for (TPDVlun vlun: volVluns) {
					TPDExportState exportState = vlun.getExportState();
					String hostName = vlun.getHostName();
					
					if (hostName != null) { // vlun for a host
						if (TPDObjectSet.isObjectSet(hostName)) { // vlun for a host set
							String hostSetName = TPDCalculateUtil.parseSetName(hostName);
							updateExportMap(hostSetExportMap, hostSetName, exportState);
						} else {
							updateExportMap(hostExportMap, hostName, exportState);
						}
					} else { // vlun for a host path
						TPDLpid lpid = vlun.getLpid();
						
						if (lpid != null)
							updateExportMap(hostPathExportMap, lpid.toString(), exportState);
					}
				}
			}
			
			if (!TPDCompareUtil.equalsExportMap(volume.getHostExportMap(), hostExportMap)) {
				updatedVolUIDs.add(volumeUID);
				
				// An empty map is stored as null rather than as an empty map; the same applies to
				// the two maps below.
				if (hostExportMap.isEmpty())
					volumeBuilder.setHostExportMap(null);
				else
					volumeBuilder.setHostExportMap(hostExportMap);
			}
			
			if (!TPDCompareUtil.equalsExportMap(volume.getHostSetExportMap(), hostSetExportMap)) {
				updatedVolUIDs.add(volumeUID);
				
				if (hostSetExportMap.isEmpty())
					volumeBuilder.setHostSetExportMap(null);
				else
					volumeBuilder.setHostSetExportMap(hostSetExportMap);
			}
			
			if (!TPDCompareUtil.equalsExportMap(volume.getHostPathExportMap(), hostPathExportMap)) {
				updatedVolUIDs.add(volumeUID);

				if (hostPathExportMap.isEmpty())
					volumeBuilder.setHostPathExportMap(null);
				else
					volumeBuilder.setHostPathExportMap(hostPathExportMap);
			}
			
			// Every volume is rebuilt even when nothing changed, so allVolumeList has the same
			// count and order as the input.
			allVolList.add(volumeBuilder.build());
		}
		
		updatedVols.updatedIds = updatedVolUIDs;
		updatedVols.allVolumeList = allVolList;
		
		return updatedVols;
	}

	/**
	 * Indexes VLUNs by the volume name they carry and skips those without one; getVluns looks up
	 * set exports under the set name with TPDObjectSet.addPrefix applied. HashMultimap keeps one
	 * copy of equal VLUNs per key, and a null list gives an empty map.
	 */
	@Nonnull
	private static Multimap<String, TPDVlun> makeVolumeExportMap(IList<TPDVlun> vluns) {

		Multimap<String, TPDVlun> vol2vluns = HashMultimap.create();
		
		if (vluns != null) {
			vluns.forEach((vlun) -> {
				String volName = vlun.getVolumeName();
				
				if (volName != null)
					vol2vluns.put(volName, vlun);
			});
		}
		
		return vol2vluns;
	}

	/**
	 * Collects a volume's VLUNs: those keyed by its own name plus, for each volume set it belongs
	 * to, those keyed by the prefixed set name. Returns null when there are none.
	 */
	private static Collection<TPDVlun> getVluns(TPDVolume volume,
			Multimap<String, TPDVlun> vol2vluns) {
		Collection<TPDVlun> volVluns = vol2vluns.get(volume.getName());
		
		if (volume.isInSet()) {
			List<String> setNames = volume.getSetNames();
			
			setNames.forEach((setName) -> {
				Collection<TPDVlun> setVluns = vol2vluns.get(TPDObjectSet.addPrefix(setName));
				
				if (setVluns != null && !setVluns.isEmpty())
					volVluns.addAll(setVluns);
			});
		}

		if (volVluns.isEmpty())
			return null;

		return volVluns;
	}

	/**
	 * Records one export state per host, host set or path. The first state seen wins, except that
	 * a later ACTIVE replaces a stored TEMPLATE. TEMPLATE then ACTIVE gives ACTIVE, ACTIVE then
	 * TEMPLATE stays ACTIVE, and any other pair keeps the first.
	 */
	private static void updateExportMap(Map<String, TPDExportState> exportMap,
			String hostName, TPDExportState exportState) {

		if (!exportMap.containsKey(hostName)) {
			exportMap.put(hostName, exportState);
		} else if (exportMap.get(hostName) == TPDExportState.TEMPLATE
				&& exportState == TPDExportState.ACTIVE) {
			exportMap.put(hostName, exportState);
		}
	}
	
    /**
     * Syncs each volume's remote-copy access, group and sync state with rcopy, and returns null
     * when volumes is null or empty. Ordinary volumes are handled first. Remote-copy snapshots
     * then take the group of their remote-copy ancestor, using the ancestor's rebuilt copy when
     * there is one. A null rcopy gives non-snapshot volumes NOT_APPLICABLE access, a null group
     * and a null sync state.
     */
    static TPDVolumeUpdates updateRCopyData(Iterable<TPDVolume> volumes, Map<Long, TPDVolume> id2volume, TPDRemoteCopy rcopy) {
    	
    	if (volumes == null || !volumes.iterator().hasNext())
    		return null;
    	
    	Map<String, String> volume2group = new HashMap<>();
    	TPDVolumeUpdates volUpdates = new TPDVolumeUpdates();
    	Map<String, TPDRCopyVolumeAccess> volume2access = new HashMap<>();
    	Map<String, TPDRemoteCopyGroupVolume> volume2rcgVolume = new HashMap<>();
    	
    	// Indexes every target volume of every group by name. A name that appears in several
    	// groups or targets keeps the last group, access and group volume seen.
    	if (rcopy != null) {
    		List<TPDRemoteCopyGroup> groupObjects = rcopy.getGroups();
    		
    		if (groupObjects != null) {
	    		for (TPDRemoteCopyGroup group : groupObjects) {
	    			TPDRCopyVolumeAccess rcAccess = group.getVolumesAccess();
	    			String groupName = group.getName();
	    			List<TPDRemoteCopyGroupVolume> groupVolumes = group.getAllTargetsVolumes();
	    			
	    			if (groupVolumes == null || groupVolumes.isEmpty())
	    				continue;
	    			
		    		for (TPDRemoteCopyGroupVolume groupVolume : groupVolumes) {
		    			String groupVolumeName = groupVolume.getName();
		    			
		    			volume2group.put(groupVolumeName, groupName);
		    			volume2rcgVolume.put(groupVolumeName, groupVolume);
		    			volume2access.put(groupVolumeName, rcAccess);
		    		}
	    		}
    		}
    	}
    	
    	Set<String> updatedUIDs = new HashSet<>();
    	List<TPDVolume> rcSnaps = new ArrayList<>();
    	List<TPDVolume> allVolumes = new ArrayList<>();
    	Map<Long, TPDVolume> allVolumesMap = new HashMap<>();
    	
    	for (TPDVolume volume : volumes) {
    		TPDVolume.Builder volumeBuilder = TPDVolume.newBuilder(volume);
    		
			// Snapshots are deferred because they take their group from a parent whose rebuilt
			// version exists only after this loop.
			if (volume.isRemoteCopySnapshot()) {
				rcSnaps.add(volume);
				continue;
			}
			
    		String volumeName = volume.getName();
    		String groupName = volume2group.get(volumeName);
    		TPDRCopyVolumeAccess rcAccess = volume2access.get(volumeName);
    		
    		// A volume found in no group gets NOT_APPLICABLE instead of the null the map lookup
    		// returns.
    		if (rcAccess == null) {
    			rcAccess = TPDRCopyVolumeAccess.NOT_APPLICABLE;
    		}

    		String updatedUID = updateRemoteCopy(volume, volumeBuilder, 
					rcAccess, groupName, volume2rcgVolume.get(volumeName));
    		
    		allVolumes.add(volumeBuilder.build());
    		// Keyed by ID so the snapshot pass can swap a parent taken from id2volume for its
    		// rebuilt copy.
    		allVolumesMap.put(volume.getID(), volumeBuilder.build());

			// null means the volume did not change
			if (updatedUID != null)
				updatedUIDs.add(updatedUID);
    	}

    	List<TPDVolume> rcSnapsUpdated = new ArrayList<>();
    	
    	if (!rcSnaps.isEmpty()) {
    		for (TPDVolume snap : rcSnaps) {
    			// The remote-copy job passes the stored volumes as id2volume, so this parent can
    			// still carry its old group.
    			TPDVolume parent = findRCopyParent(snap, id2volume);
    			TPDVolume.Builder snapBuilder = TPDVolume.newBuilder(snap);
    			
    			if (parent != null) {
					// contains relies on TPDVolume equality; on a match, the rebuilt parent from
					// the first pass is used so the snapshot gets the new group.
					if (allVolumes.contains(parent))
						parent = allVolumesMap.get(parent.getID());

    				snapBuilder.setRemoteCopyGroup(parent.getRemoteCopyGroup());
    				// Each snapshot whose parent is found is flagged as updated and added to
    				// allVolumes, even when its group is unchanged. A snapshot whose parent chain
    				// breaks is not added to allVolumes.
    				updatedUIDs.add(snapBuilder.getUID());
    				allVolumes.add(snapBuilder.build());
    			}
    			
    			rcSnapsUpdated.add(snapBuilder.build());
    		} 
    	}
    	
    	volUpdates.updatedIds = updatedUIDs;
    	volUpdates.allVolumeList = allVolumes;
    	
    	return volUpdates;
    }
    
    /**
     * Follows copyOfID links through id2volume from a virtual copy to the first remote-copy
     * volume, or to the root (copyOfID -1) when none is remote copy. Returns null if a link is
     * missing, and returns the volume itself when it is not a VIRT_COPY. Example: snapshot 30
     * copies 20, 20 copies 10, and 10 is remote copy. The walk visits 20 and then 10, and returns
     * volume 10.
     */
    private static TPDVolume findRCopyParent(TPDVolume virtCopy, Map<Long, TPDVolume> id2volume) {
    	
    	if (virtCopy.getType() != TPDVolumeType.VIRT_COPY)
    		return virtCopy;
    	
    	TPDVolume parent = virtCopy;
    	
    	while (true) {
			long copyOfID = parent.getCopyOfID();
			
			if (copyOfID == -1)
				break;
			
			TPDVolume volume = id2volume.get(copyOfID);
			
			if (volume == null)
				return null;
			
			parent = volume;

			if (parent.isRemoteCopy())
				break;
    	}
    	
    	return parent;
    }
    
    /**
     * Writes to volumeBuilder whichever of access, group and sync state differ from the volume's
     * current values. Returns the volume's UID if any of the three changed, otherwise null; a null
     * volume also gives null. A null group volume gives a null sync state.
     */
    private static String updateRemoteCopy(TPDVolume volume,
    		TPDVolume.Builder volumeBuilder, TPDRCopyVolumeAccess rcAccess,
			String rcGroup, TPDRemoteCopyGroupVolume rcgVol) {
    	
    	if (volume == null) {
    		return null;
    	}
    	
    	String volumeUID = null;    	
    	
    	if (volume.getRemoteCopyAccess() != rcAccess) {
    		volumeBuilder.setRemoteCopyAccess(rcAccess);
    		volumeUID = volume.getUID();
    	}
    	
    	if (!TPDStringUtil.nonNullEquals(volume.getRemoteCopyGroup(), rcGroup)) {
    		volumeBuilder.setRemoteCopyGroup(rcGroup);
    		volumeUID = volume.getUID();
    	}
    	
    	TPDXlatType rcSyncState = rcgVol == null ? null : rcgVol.getState();
    	
    	if (!TPDUtil.nullEquals(volume.getRemoteCopySyncState(), rcSyncState)) {
    		volumeBuilder.setRemoteCopySyncState(rcSyncState);
    		volumeUID = volume.getUID();
    	}

    	return volumeUID;
    }	

    /**
     * Adds set membership to setMemberObjects in place. For every stored object set of setType on
     * the array, each member whose name matches an object gets that set's name and UID. Nothing
     * happens when the array has no such sets, and member names with no matching object are
     * ignored.
     */
    static <T extends TPDBaseSetObject> void updateObjectSetMembers(String arrayUID, List<T> setMemberObjects, TPDObjectSetType setType) {
    	
    	IList<TPDObjectSet> objectSets = TPDDataStoreHelper.getObjectSets(arrayUID, setType);
    	
    	if (objectSets == null || objectSets.isEmpty())
    		return;
    	
    	Map<String, T> map = TPDMapUtil.makeNameMap(setMemberObjects);
    	
		for (TPDObjectSet objectSet : objectSets) {
			List<String> memberNames = objectSet.getMembers();
			
			if (memberNames != null && !memberNames.isEmpty()) {
				memberNames.forEach((memberName) -> {
					if (map.containsKey(memberName)) {
						map.get(memberName).addSetName(objectSet.getName());
						map.get(memberName).addSetUID(objectSet.getUID());
					}
				});
			}
		}
    }
    
}
