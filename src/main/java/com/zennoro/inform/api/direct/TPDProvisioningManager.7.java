package com.zennoro.inform.api.direct;
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.TPDApiUtil;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.TPDVolumeNamePattern;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDSpace;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeAllocation;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeSpaceSaving;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopyGroup;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDSetVirtualCopy;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.datastore.PerRequestCache;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class TPDProvisioningManager extends TPDNotificationManager implements TPDProvisioningManagerIfc {

	private void setThinVolumeSaving(TPDVolume volume, TPDVolumeSpaceSaving allocation, TPDVolumeSpaceSaving allAllocation) {
		TPDSpace virtualSpace = volume.getVirtualSpace();
		if (virtualSpace != null) {
			allocation.incrementVirtualBy(virtualSpace.getTotal());
			// The total accumulator is optional; null means only the per-volume sum is updated.
			if (allAllocation != null) {
				allAllocation.incrementVirtualBy(virtualSpace.getTotal());
			}
		}
		
		TPDVolumeSpace adminSpace = volume.getAdminSpace();
		if (adminSpace != null) {
			allocation.incrementUsedAdminBy(adminSpace.getUsed());
			if (allAllocation != null) {
				allAllocation.incrementUsedAdminBy(adminSpace.getUsed());
			}
		}
		
		TPDVolumeSpace userSpace = volume.getUserSpace();
		if (userSpace != null) {
			allocation.incrementUsedUserBy(userSpace.getUsed());
			if (allAllocation != null) {
				allAllocation.incrementUsedUserBy(userSpace.getUsed());
			}
		}

	}
	
	private void setVolumeSaving(TPDCpg cpg, TPDVolumeSpaceSaving allocation, TPDVolumeSpaceSaving allAllocation) {
		// Only positive values are added, so zero or negative sizes leave both sums unchanged.
		if (cpg.getVirtualSize() > 0) {
			allocation.incrementVirtualBy(cpg.getVirtualSize());
			if (allAllocation != null) {
				allAllocation.incrementVirtualBy(cpg.getVirtualSize());
			}
		}
		
		if (cpg.getTotalTDDVUsed() > 0) {
			allocation.incrementTotalTDDVUsedBy(cpg.getTotalTDDVUsed());
			if (allAllocation != null) {
				allAllocation.incrementTotalTDDVUsedBy(cpg.getTotalTDDVUsed());
			}
		}
		
		if (cpg.getTDVVWrittenSize() > 0) {
			allocation.incrementWrittenSizeBy(cpg.getTDVVWrittenSize());
			if (allAllocation != null) {
				allAllocation.incrementWrittenSizeBy(cpg.getTDVVWrittenSize());
			}
		}
		
		if (cpg.getUsedSize() > 0) {
			allocation.incrementUsedSizeBy(cpg.getUsedSize());
			if (allAllocation != null) {
				allAllocation.incrementUsedSizeBy(cpg.getUsedSize());
			}
		}
	}

	
	private Map<TPDDevType, TPDVolumeAllocation> makeVolumeAllocationByDevice(Iterable<TPDVolume> volumes, TPDRaid raid) {
		Map<TPDDevType, TPDVolumeAllocation> allocationsMap = Collections.synchronizedMap(new HashMap<TPDDevType, TPDVolumeAllocation>());
		
		// A null volume source gives an empty map with no total entry.
		if (volumes == null) {
			return allocationsMap;
		}
		
		// Reserve entry for total usage
		TPDVolumeAllocation allAlocation = new TPDVolumeAllocation(); 
		
		for (TPDVolume volume : volumes) {
			if (volume == null) {
				continue;
			}
			
			TPDRaid volRaid = volume.getRaid();
			// if RAID is requested, skip volumes with other RAIDs
			if (raid != null && raid != volRaid) {
				continue;
			}
			
			TPDDevType devType = volume.getDeviceType();
			if (!allocationsMap.containsKey(devType)) {
				allocationsMap.put(devType, new TPDVolumeAllocation());
			}
			TPDVolumeAllocation allocation = allocationsMap.get(devType);

			setVolumeAllocation(volume, allocation, allAlocation);
		}
		
		// The grand total is stored under UNKNOWN and replaces any per-type entry for volumes
		// whose device type is UNKNOWN.
		allocationsMap.put(TPDDevType.UNKNOWN, allAlocation);
		return allocationsMap;
	}

	
	private Map<TPDRaid, TPDVolumeAllocation> makeVolumeAllocationByRaid(Iterable<TPDVolume> volumes) {
		Map<TPDRaid, TPDVolumeAllocation> allocationsMap = Collections.synchronizedMap(new HashMap<TPDRaid, TPDVolumeAllocation>());
		
		if (volumes == null) {
			return allocationsMap;
		}
		
		// Reserve entry for total usage
		TPDVolumeAllocation allAlocation = new TPDVolumeAllocation(); 
		
		for (TPDVolume volume : volumes) {
			if (volume == null) {
				continue;
			}
			
			TPDRaid raid = volume.getRaid();
			if (!allocationsMap.containsKey(raid)) {
				allocationsMap.put(raid, new TPDVolumeAllocation());
			}
			TPDVolumeAllocation allocation = allocationsMap.get(raid);

			setVolumeAllocation(volume, allocation, allAlocation);
		}
		
		// The grand total is stored under UNKNOWN and replaces any per-raid entry for volumes
		// whose raid is UNKNOWN.
		allocationsMap.put(TPDRaid.UNKNOWN, allAlocation);
		return allocationsMap;
	}


	private void setVolumeAllocation(TPDVolume volume, TPDVolumeAllocation allocation, TPDVolumeAllocation allAllocation) {
		TPDSpace virtualSpace = volume.getVirtualSpace();
		// Virtual size is not counted for DDS volumes; their size is added separately as DDS size.
		if (virtualSpace != null && !volume.isDDsVolume()) {
			allocation.incrementVirtualBy(virtualSpace.getTotal());
			if (allAllocation != null) {
				allAllocation.incrementVirtualBy(virtualSpace.getTotal());
			}
		}
		
		if (volume.getDDSSize() > 0) {
			allocation.incrementDDSSizeBy(volume.getDDSSize());
			if (allAllocation != null) {
				allAllocation.incrementDDSSizeBy(volume.getDDSSize());
			}
		} 

		setAllocation(volume.getUserSpace(), volume.getAdminSpace(), volume.getSnapSpace(), allocation, allAllocation); 
	}

	private void setAllocation(TPDVolumeSpace user, TPDVolumeSpace admin, TPDVolumeSpace copy, TPDVolumeAllocation allocation, TPDVolumeAllocation allAllocation) {
		// A total of -1 marks an unknown space and is left out of both sums.
		if (user != null && user.getTotal() != -1) {
			allocation.incrementUser(user.getTotal(), user.getFree());
			if (allAllocation != null) {
				allAllocation.incrementUser(user.getTotal(), user.getFree());
			}
		}
		
		if (admin != null && admin.getTotal() != -1) {
			allocation.incrementAdmin(admin.getTotal(), admin.getFree());
			if (allAllocation != null) {
				allAllocation.incrementAdmin(admin.getTotal(), admin.getFree());
			}
		}
		
		if (copy != null && copy.getTotal() != -1) {
			allocation.incrementCopy(copy.getTotal(), copy.getFree());
			if (allAllocation != null) {
				allAllocation.incrementCopy(copy.getTotal(), copy.getFree());
			}
		}
	}



	private List<TPDVlun> getVluns(final TPDVolume volume, final boolean active, final boolean template, final boolean includeSet) {
		try {
			// Results are cached per request, keyed by volume name and all three flags, so
			// different flag combinations do not share entries.
			return PerRequestCache.getOrCreate(
				() -> _getVluns(volume, active, template, includeSet),
				"getVluns", volume.getName(), active ? "true" : "false", template ? "true" : "false", includeSet ? "true" : "false");
		} catch (InvocationTargetException e) {
			// runtime exception here and we expect no checked exceptions.
			throw new RuntimeException(e.getCause());
		}
	}

	private List<TPDVlun> _getVluns(TPDVolume volume, boolean active, boolean template, boolean includeSet) {
		List<TPDVlun> retList = new ArrayList<TPDVlun>();

		// When several flags are set, all results share one list, active vluns first, then
		// templates, then set templates.
		findVlunsAndTemplates(volume, active ? retList : null, template ? retList : null, includeSet ? retList : null);

		return retList;
	}	

	/**
	 * will optimize the amount of work done based on what the caller asks for.
	 */
	private void findVlunsAndTemplates(TPDVolume volume, List<TPDVlun> activeVluns, List<TPDVlun> vlunTemplates, List<TPDVlun> setTemplates) {
		String arrayUID = volume.getParentUID();
		// Only the vlun classes the caller asked for are queried: active vluns, templates, or
		// both.
		Class[] classesFilter = TPDDataStoreHelper.getVlunClasses((activeVluns != null ? true : false), (vlunTemplates != null || setTemplates != null ? true : false));
		
		// find all active Vluns and the vlun Templates by querying tenant store once. I must certainly scan all Vluns.
		if (activeVluns != null || vlunTemplates != null) {
			IList<TPDBaseObject> everything = dataStore.get(classesFilter, arrayUID, "getVolumeName", volume.getName());	
			for (TPDBaseObject thing : everything) {
				// Active vluns and templates come back from one query and are split by isActive; a
				// list passed as null is not filled.
				if (thing instanceof TPDVlun) {
					TPDVlun vlun = (TPDVlun)thing;
					if (vlun.isActive()) {
						if (activeVluns != null) {
							activeVluns.add(vlun);
						}
					} else {
						if (vlunTemplates != null) {
							vlunTemplates.add(vlun);	
						}
					}
				}
			}
		}
			
		if (setTemplates != null) {
			List<String> setNames = volume.getSetNames();
			if (setNames != null) {	
				Iterable<TPDObjectSet> setObjs = dataStore.getByNames(TPDObjectSet.class, arrayUID, setNames);
				for (TPDObjectSet set : setObjs) {
					// template always has VVSet name in its volume.
					IList<TPDVlun> templates = dataStore.get(TPDVlun.class, set.getParentUID(), "getVolumeName", set.getCmdName()); 
					for (TPDVlun template : templates) {
						setTemplates.add(template);
					}
				}
			}
		}
	}
	
	private IList<TPDVlun> getVluns(TPDHost host, Class[] classes, boolean includeSet) {
		String arrayUID = host.getParentUID();
		List<String> searchNames = new ArrayList<String>();
		searchNames.add(host.getName());
		
		if (includeSet) {
			List<String> setNames = host.getSetNames();
			if (setNames != null) {	
				for (String setName : setNames) {
					// Set names get the set prefix so that vluns exported to a host set are found
					// next to those exported to the host itself.
					searchNames.add(TPDObjectSet.addPrefix(setName));	// at least we need to search for Vluns with both names, set and host
				}
			}	
		}
		
		IList<TPDVlun> retSet = dataStore.get(classes, arrayUID, "getHostName", searchNames);
		return retSet;
	}

	private void setZeroDetect(TPDConnector conn, String name, Boolean zeroDetect, boolean readOnly) throws TPDException {
		// Only an explicit true on a writable copy triggers the change; null or false does
		// nothing.
		if (zeroDetect != null && zeroDetect == true && !readOnly) {
			TPDSetVirtualCopy setZeroDetect = new TPDSetVirtualCopy(name, -1L, -1L, null, null, true);
			conn.modifyVolume(setZeroDetect);
		}
	}

	// Find the first available Volume ID number
	private long getNextVolumeId(String arrayUID, List<Long> skip) {
		// Candidate IDs run from 1 up to two below the array maximum; -1 is returned when every
		// one is taken.
		long maxID = TPDConstant.MAX_VOLUME_ID.getValue(arrayUID).longValue() - 1;

		List<Long> ids = dataStore.getUsedIds(TPDVolume.class, arrayUID);

		// With no used IDs and nothing to skip, 1 is always free.
		if (ids == null && skip == null) {
			return 1;
		}
		else if (ids == null) {
			ids = skip;
		}
		else if (skip != null){
			// Skipped IDs are added into the list returned by the datastore, so that list is
			// changed by this call.
			ids.addAll(skip);
		}

		for (long id=1; id<maxID; id++) {
			if (!ids.contains(id)) {
				return id;
			}
		}

		return -1;
	}
	
	private<T extends TPDBaseObject> List<T> getExportedFromList(List<String> exportedNames, Map<String, List<T>> name2object) {
		List<T> exported = new ArrayList<T>();

		if (exportedNames == null) {
			return exported;
		}

		for (String hostName : exportedNames) {
			List<T> ts = name2object.get(hostName);
			if (ts != null) {
				for (T object : ts) {
					// Objects reached through more than one name are added only once, and
					// first-seen order is kept.
					if (object != null && !exported.contains(object)) {
						exported.add(object);
					}
				}
			}
		}

		return exported;
	}
	
	private<T extends TPDBaseObject> List<T> getExported(List<String> exportedNames, Map<String, T> name2object) {
		List<T> exported = new ArrayList<T>();

		if (exportedNames == null) {
			return exported;
		}

		for (String hostName : exportedNames) {
			T object = name2object.get(hostName);
			// Names not in the map are skipped, and duplicates are added once.
			if (object != null && !exported.contains(object)) {
				exported.add(object);
			}
		}

		return exported;
	}
	
	private boolean needIntermediateCopy(TPDConnector conn, TPDVolume parentVolume, TPDCreateVirtualCopy copyParams) {
		// From 3.1.2 on, an intermediate copy is needed only when both parent and copy are
		// read-only; on older arrays it is needed whenever their read-only states match.
		if (TPDValidationUtil.isValidVersion(conn.getArrayUID(), "3.1.2", null)) {
			return parentVolume.isReadOnly() && copyParams.isReadOnly();
		}
		else {
			return parentVolume.isReadOnly() == copyParams.isReadOnly();
		}
	}

	private void createVirtualCopy(TPDCreateVirtualCopy createVcopy, List<Long> skipIDs) throws TPDException {
		String arrayUID = createVcopy.getArrayUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		Boolean zeroDetect = createVcopy.isZeroDetect();
		
		if (createVcopy.isSet()) {
			boolean sendAsSet = true;
			
			Iterable<TPDVolume> members = dataStore.getByNames(TPDVolume.class, arrayUID, createVcopy.getSetMembers());
			
			// to optimize the code and not scan all the volumes , if we find any intermediate VC for the new one we are done
			for (TPDBaseObject member : members) {
				TPDVolume vol = (TPDVolume)member;
				if (needIntermediateCopy(conn, vol, createVcopy)) {
					sendAsSet = false; // need to split into subset 					
					break;
				}
			}
			
			// Only when no member needs an intermediate copy is the whole set sent in one request,
			// using the name pattern as the name.
			if (sendAsSet) {				// we didn't find any intermediate VC, it is safe to pass the set  
				createVcopy.setName(createVcopy.getNamePattern());
				conn.createCopy(createVcopy);
			}
			else { // create copies individually for each member	
				IList<TPDVolume> currentVolumes = dataStore.get(TPDVolume.class, arrayUID);

				int count = 0;
				String namePattern = createVcopy.getNamePattern();
				
				Map<TPDVolume, String> intermMap = new HashMap<TPDVolume, String>();
				Map<String,String> finalMap = new HashMap<String, String>(); 
				Map<String, Boolean> zeroDetectMap = new HashMap<String, Boolean>();
				
				// Create a list of intermediate volumes
				for (TPDBaseObject memberObj : members) {
					TPDVolume member = (TPDVolume)memberObj;
					// The index passed to the name builder follows the member iteration order, so
					// final names depend on the order the datastore returns members.
					String name = TPDCalculateUtil.makeVirtualCopyName(member.getName(), namePattern, count);
					
					if (needIntermediateCopy(conn, member, createVcopy)) {
						// The intermediate name is made unique against the volumes listed before
						// any copy is created.
						String intermidName = TPDApiUtil.makeUniqueCopyName(member.getName(), member, currentVolumes);
						intermMap.put(member, intermidName);
						finalMap.put(intermidName, name); 
					}
					else {
						finalMap.put(member.getName(), name); 
					}
					
					if (member.isThinProvisioned()) {
						zeroDetectMap.put(name, zeroDetect);
					}
					
					count ++;
				}
				
				// Create a set of intermediate volume
				if (!intermMap.isEmpty()) {
					TPDCreateVirtualCopyGroup groupCreate = new TPDCreateVirtualCopyGroup(intermMap, null, 
							createVcopy.getRetentionInterval(), createVcopy.getExpirationInterval(),
							createVcopy.getComment(), createVcopy.isZeroDetect(), !createVcopy.isReadOnly());
					
					// Create the intermediate Copy
					createVirtualCopyGroup(groupCreate);
				}
				
				// Create actual Copies
				for (Map.Entry<String, String> finalEntry : finalMap.entrySet()) {
					// The same request object is reused, so parent and name are overwritten on
					// each pass and keep the last entry's values afterwards.
					createVcopy.setParentName(finalEntry.getKey());
					createVcopy.setName(finalEntry.getValue());
					conn.createCopy(createVcopy);
				}
				
				// Zero detect is applied only to thin-provisioned members, after all final copies
				// exist.
				for (Map.Entry<String, Boolean> zeroDetectEntry : zeroDetectMap.entrySet())
					setZeroDetect(conn, zeroDetectEntry.getKey(), zeroDetectEntry.getValue(), createVcopy.isReadOnly());
			}
		}
		
		/////////////////////////////////////////////////////////////////////////////////////
		else { // single volume virtual copy 
					
			TPDVolume parent = (TPDVolume)createVcopy.getParentObject();
			
			String name = createVcopy.getName(); 
			
			// create an intermediate copy if necessary
			if (needIntermediateCopy(conn, parent, createVcopy)) {
				IList<TPDVolume> currentVolumes = dataStore.get(TPDVolume.class, arrayUID);
				// create an explicit VC off of the parent with the opposite R/O status,
				// then create the requested copy off of that intermediate one
				String implicitName = TPDApiUtil.makeUniqueCopyName(parent.getName(), parent, currentVolumes);
				
				// if an explicit ID was requested, give the intermediate copy the next free volume ID
				long id = createVcopy.getId();
				// The caller's explicit ID goes to the intermediate copy as the next free ID, and
				// is restored afterwards for the final copy; -1 means no explicit ID and leaves
				// the ID untouched.
				if(id != -1) {
					long intermId = getNextVolumeId(arrayUID, skipIDs);
					createVcopy.setId(intermId);
				}
				
				// a) -- Keep the current status
				boolean readOnly = createVcopy.isReadOnly();
				// b) -- Set the intermediate name
				createVcopy.setName(implicitName);
				// c) -- the intermediate volume status is always opposite the final
				createVcopy.setReadOnly(!readOnly);
				conn.createCopy(createVcopy);	
				
				setZeroDetect(conn, implicitName, zeroDetect, createVcopy.isReadOnly());
				
				// d) -- Restore the current status
				if(id != -1) { createVcopy.setId(id); }
				createVcopy.setReadOnly(readOnly);
				createVcopy.setParentName(implicitName);
				// The final name has the volume-name pattern replaced by the real parent name,
				// since its parent is now the intermediate copy.
				name = name.replaceAll(TPDVolumeNamePattern.VV_NAME.getValue(), parent.getName());
				createVcopy.setName(name);
			}
			
			conn.createCopy(createVcopy);
			
			setZeroDetect(conn, name, zeroDetect, createVcopy.isReadOnly());
		}
		
	}
	
	
	private<T extends TPDBaseObject> Iterable<T> getLds2remove(String arrayUID, String volumeName) {
		Iterable<T> lds = new ArrayList<T>();

		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		// With no connector or no volume-to-LD map, an empty list is returned.
		if (conn == null) {
			return lds;
		}

		// Find all LDs
		TPDVolumeLdMap map = conn.getVvLdMap(volumeName);
		if (map == null) {
			return lds;
		}

		Collection<Long> ldIDs = map.getLdIds();
		
		boolean useCompact = false;
		
		// When logical disks are not loaded, compact LD data is fetched from the connector instead
		// of the datastore.
		if(!AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
			useCompact = true;
		}
		
		if (useCompact) {
		    lds =  (Iterable<T>)(Iterable)conn.getCompactedLds(ldIDs);
		}
		else {
			lds = dataStore.getByIds(TPDLd.class, arrayUID, ldIDs);	
		}
		
		return lds;
	}
	
	private @Nonnull List<String> makeCreateVolumeNames(String arrayUID, String name, int count) {
		List<String> names = new ArrayList<String>();
		// A count of zero or one yields the name unchanged, with no index appended.
		if (count <= 1) names.add(name);
		else
		{
			if (TPDFeature.OBJECTS_SET.isEnabled(arrayUID)) {
				long maxCount = TPDConstant.MAX_VV_NAME_INDEX.getValue(arrayUID).longValue();
				int periodIndex=name.lastIndexOf(".");
				long startCount=0;
				String baseName = name;
				String baseSuffix = null;
				// A period at index 0 is not treated as a suffix separator, so ".5" is used whole
				// as the base name.
				if (periodIndex > 0) {
					baseSuffix = new String(name.substring(periodIndex+1));
					if (baseSuffix.length()>0) {
						try {
							startCount = Long.parseLong(baseSuffix);
							baseName = new String(name.substring(0, periodIndex));
						}
						catch (NumberFormatException e)
						{
							baseSuffix = null; // not a number
						}
					}
				}
				// A numeric suffix at or above the array's name-index limit is rejected before any
				// names are built; a non-numeric suffix leaves startCount at 0 and keeps the full
				// name as the base.
				if (startCount >= maxCount) throw new IllegalArgumentException("startCount can not be >= maxCount");
				for (int i = 0; i < count; i ++) {
					String finalSuffix = String.valueOf(startCount+i);
					if (baseSuffix != null) {
						// Zero-pads each index to the width of the original suffix, so "vol.007"
						// with count 3 gives "vol.007", "vol.008", "vol.009"; an index wider than
						// the suffix is left as is.
						while (finalSuffix.length() < baseSuffix.length()) {
							StringBuilder buf = new StringBuilder();
							buf.append("0").append(finalSuffix);
							finalSuffix = buf.toString();
						}
					}
					StringBuilder buf = new StringBuilder(baseName);
					buf.append(".").append(finalSuffix);
					names.add(buf.toString());
				}
			}
			else {
				// Without object-set support, indices always start at 0 and are never padded, e.g.
				// "vol" with count 2 gives "vol.0" and "vol.1".
				for (int i = 0; i < count; i ++) {
					StringBuilder buf = new StringBuilder(name);
					buf.append(".").append(i);
					names.add(buf.toString());				
				}
			}
		}
		return names;
	}
	
	// returns true if any vlun was created, so the caller knows to refresh the datastore
	private boolean createVluns(TPDConnector conn, List<TPDCreateVlun> createVluns) throws TPDMultipleException  {
		if (createVluns == null || createVluns.isEmpty()) return false;
		boolean refresh = false;
		List<TPDException> exceptions = new ArrayList<TPDException>();
		List<Object> failed=new ArrayList<Object>();
		// Every request is tried even after one fails; all errors and failed requests are
		// collected and thrown together at the end.
		for (TPDCreateVlun createVlun : createVluns) {
			try{
				createVlun(conn, createVlun);
				// True once any single request succeeds, even when others fail and an exception is
				// thrown.
				refresh = true;
			}
			catch (TPDMultipleException multEx) {
				exceptions.addAll(multEx.getExceptions());
				failed.addAll(multEx.getFailed());
			}
			catch (TPDException ex)
			{
				exceptions.add(ex);
				try{
					// The failed request is cloned so the caller gets its own copy back in the
					// exception.
					failed.add(createVlun.clone());
				} catch(CloneNotSupportedException cloneEx)
				{
					// shouldn't happen
				}
			}
		}
		
		if (!exceptions.isEmpty()) {
			throw new TPDMultipleException(exceptions, failed) ;
		}
		
		return refresh;
	}

}
