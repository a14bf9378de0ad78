/*
 * Manages the object sets (volume, host, domain and other set types) of storage arrays. Reads come
 * from the shared `dataStore` cache and are passed through one filter that drops nulls and vVol
 * storage containers. Writes go through the per-array `TPDConnector` taken from `apiAdapter`; a
 * missing connector usually makes the write a silent no-op. Permission checks for set edits
 * require the feature to be enabled, a single array and domain across the selection, and at least
 * one set of the type the selection is not already in. Copying between arrays runs
 * `previewCopySets` first, then copies domains, hosts and finally the sets. After each step it
 * waits for the new objects to appear in the cache.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.api.internal.util.TPDWaitForObjectsInCache;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.pm.TPDPMPreview;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCommandUtil;
import com.zennoro.inform.data.util.TPDFilterUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Only code inside this class can construct it. Each instance subscribes itself to object-set
 * notifications as it is built.
 */
public class TPDObjectSetManager extends TPDNotificationManager implements TPDObjectSetManagerIfc {

    private TPDObjectSetManager() {
        // The subscription goes to the shared tracker singleton, so any instance built here
        // receives `OBJECT_SET` notifications for as long as the tracker keeps it.
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.OBJECT_SET);
    }    

    @Override
    public TPDManagerType getLoadType() {
        // Reports this manager to load tracking under the `OBJ_SET` kind.
        return TPDManagerType.OBJ_SET;
    }
    
    @Override
    public List<TPDObjectSetType> getAvailableSetTypes(TPDStorageArray array) {

        List<TPDObjectSetType> setTypes = new ArrayList<>();

        // A null connector makes this return an empty list rather than fail, so callers cannot
        // tell "not connected" from "no set types".
        TPDConnector conn = apiAdapter.getConnector(array.getUID());
        if (conn != null) {
            List<TPDXlatType> xlats = conn.getAvailableXlatValues("set_type");
            if (xlats != null) {
                for (TPDXlatType xlat : xlats) {
                    // Each translation ID is narrowed with `intValue` and mapped to the enum
                    // through `getState`. The result keeps the connector's order.
                    setTypes.add(TPDObjectSetType.getState(xlat.getID().intValue()));
                }
            }
        }
        return setTypes;
    }

    @Override
    public TPDOpXlatType findSetTypesOpXlat(TPDStorageArray array, int typeID) {

        TPDConnector conn = apiAdapter.getConnector(array.getUID());
        if (conn != null) {
            // Returns null for an unconnected array, so callers must check before using the
            // translation in an operation.
            return (conn.getOpXlatValue("set_type", BigInteger.valueOf(typeID)));
        } else {
            return null;
        }
    }    
    
    /**
     * Drops null entries and vVol storage containers from the given sets.
     * 
     * @param objSets
     * @return
     */
    private static IList<TPDObjectSet> filterVvolStorageContainerFromSets(Iterable<TPDObjectSet> objSets) {
        // The result keeps input order. For example, [A, null, vvolSC, B] becomes [A, B]. The
        // input itself must not be null, since the loop iterates it directly.
        List<TPDObjectSet> filtered = new ArrayList<>();
        for (TPDObjectSet set : objSets) {
            if (set == null) {
                continue;
            }
            if (set.isVVolSC()) {
                continue;
            }
            filtered.add(set);
        }
        return IList.adapt(filtered);
    }
    
    @Override
    public IList<TPDObjectSet> getObjectSets() {
        // Spans every array in the cache.
        return filterVvolStorageContainerFromSets(dataStore.get(TPDObjectSet.class));
    }
    
    @Override
    public IList<TPDObjectSet> getObjectSets(TPDObjectSetType type) {
        return filterVvolStorageContainerFromSets(dataStore.get(TPDObjectSet.class, "getType", type));
    }

    @Override
    public IList<TPDObjectSet> getObjectSets(TPDStorageArray array) {
        // A null array is passed on as a null UID rather than rejected.
        String arrayUID = (array != null) ? array.getUID() : null;
        return filterVvolStorageContainerFromSets(dataStore.get(TPDObjectSet.class, arrayUID));
    }

    @Override
    public IList<TPDObjectSet> getObjectSets(TPDStorageArray array, TPDObjectSetType type) {
        IList<TPDObjectSet> objSets = null;
        // Without an array, the type filter is applied across every array.
        if (array == null) {
            objSets = dataStore.get(TPDObjectSet.class, "getType", type);
        } else {
            objSets = dataStore.get(TPDObjectSet.class, array.getUID(), "getType", type);
        }
        return filterVvolStorageContainerFromSets(objSets);
    }

    @Override
    public IList<TPDObjectSet> getObjectSetsByDomains(TPDStorageArray array, Set<String> domains) {
        if (array == null) {
            // Unlike the overload that also takes a type, a null array here returns an empty list
            // at once instead of searching all arrays.
            return IList.empty();
        } else {
            return filterVvolStorageContainerFromSets(dataStore.getByDomains(TPDObjectSet.class, array.getUID(),
                    domains));
        }
    }
    
    @Override
    public IList<TPDObjectSet> getObjectSetsByDomains(TPDStorageArray array, TPDObjectSetType type, Set<String> domains) {
        IList<TPDObjectSet> objSets = null;
        if (array == null) {
            objSets = dataStore.getByDomains(TPDObjectSet.class, "getType", type, domains);
        } else {
            objSets = dataStore.getByDomains(TPDObjectSet.class, array.getUID(), "getType", type, domains);
        }
        return filterVvolStorageContainerFromSets(objSets);
    }    

    @Override
    public IList<TPDObjectSet> getObjectSets(TPDStorageArray array, TPDObjectSetType type, boolean excludeNoneDomain) {

        Iterable<TPDObjectSet> objSets = null;
        // With `excludeNoneDomain` false, the already-filtered per-array list is reused; filtering
        // it again is harmless. With it true, only sets that have a domain are fetched, and
        // `array` must be non-null. The type filter is applied last in both cases.
        if (!excludeNoneDomain) {
            objSets = getObjectSets(array);
        } else {
            objSets = dataStore.getWithDomain(TPDObjectSet.class, array.getUID());
        }

        return IList.adapt(TPDFilterUtil.filterObjectSets(filterVvolStorageContainerFromSets(objSets), type));
    }

    @Override
    public TPDObjectSet getObjectSet(TPDStorageArray array, String setName, TPDObjectSetType type) {
        // This single-name lookup does not pass through the vVol storage container filter, unlike
        // the multi-name overload below. `array` must be non-null.
        IList<TPDObjectSet> all = dataStore.get(TPDObjectSet.class, array.getUID(), "getType", type);
        return getObjectSet(all, setName);
    }

    @Override
    public List<TPDObjectSet> getObjectSets(TPDStorageArray array, List<String> setNames, TPDObjectSetType type) {

    	// `array` must be non-null here as well.
    	IList<TPDObjectSet> all = filterVvolStorageContainerFromSets(dataStore.get(TPDObjectSet.class, array.getUID(),"getType", type));
        	
        if (all!=null) {
	    	List<TPDObjectSet> objs = new ArrayList<>();
	        // Names with no match are skipped silently. The result follows `setNames` order, and a
	        // name listed twice yields the same set twice.
	        for (String setName : setNames) {
	        	TPDObjectSet set = getObjectSet(all, setName);
	        	if (set!=null) {
	        		objs.add(set);
	        	}
	        }
	        return objs;
        }
        return null;	    
    }
    

    @Override
    public IList<TPDObjectSet> getObjectSets(TPDDomain domain) {
        // Domain-object lookups go through the static helper, while the domain-name overload below
        // queries the instance cache.
        return filterVvolStorageContainerFromSets(TPDDataStoreHelper.getByDomain(TPDObjectSet.class, domain));
    }

    @Override
    public IList<TPDObjectSet> getObjectSets(String domainName) {
        return filterVvolStorageContainerFromSets(dataStore.getByDomain(TPDObjectSet.class, domainName));
    }

    @Override
    public List<TPDObjectSet> getObjectSets(TPDDomain domain, TPDObjectSetType type) {
        return TPDFilterUtil.filterObjectSets(getObjectSets(domain), type);
    }

    @Override
    public List<TPDObjectSet> getObjectSets(String domainName, TPDObjectSetType type) {
        return TPDFilterUtil.filterObjectSets(getObjectSets(domainName), type);
    }

    @Override
    public int countObjectSets(TPDStorageArray array, TPDObjectSetType type) {
        // Counts straight from the cache, so vVol storage containers of the type are counted here.
        // The domain overload below counts after filtering them out.
        return dataStore.getCount(TPDObjectSet.class, array.getUID(), "getType", type);
    }

    @Override
    public int countObjectSets(TPDDomain domain, TPDObjectSetType type) {

        // Counts the filtered list. Every set must have a non-null type or `equals` throws.
        IList<TPDObjectSet> all = getObjectSets(domain);

        int count = 0;

        for (TPDObjectSet set : all) {
            if (set.getType().equals(type)) {
                ++count;
            }
        }

        return count;
    }

    @Override
    public boolean isCreateVolumeSetAllowed(TPDVolume volume) {
        // Creation (`edit` false) only checks the feature flag and the volume's kind; it never
        // looks at existing sets.
        return isVolumeSetOpAllowed(volume, false);
    }

    @Override
    public boolean isCreateVolumeSetAllowed(List<TPDBaseObject> volumes) {
        return isVolumeSetOpAllowed(volumes, false);
    }

    @Override
    public void createObjectSet(TPDStorageArray array, TPDCreateObjectSet createObjSet) throws TPDException {
        // Returns without error and creates nothing when the array has no connector.
        createObjectSetHelper(array, createObjSet);
    }

    @Override
    public TPDObjectSet createAndGetObjectSet(TPDStorageArray array, TPDCreateObjectSet createObjSet) throws TPDException {

        createObjectSetHelper(array, createObjSet);

        // Forces an immediate poll of object sets so the new set is in the cache before the lookup
        // below.
        TPDPollExecutorUtil.executePoll(array.getUID(), TPDEventComponentType.OBJECT_SET, 0);

        // The lookup is by name across all arrays, so each match is also checked against this
        // array before it is returned.
        IList<TPDObjectSet> sets = dataStore.getByName(TPDObjectSet.class, createObjSet.getName());

        // A match needs both the same parent array and a type whose state value equals the op's
        // type ID. If nothing matches, for example because no connector existed and nothing was
        // created, null is returned.
        for (TPDBaseObject obj : sets) {
            TPDObjectSet set = (TPDObjectSet) obj;
            if (StringUtils.equals(array.getUID(), set.getParentUID())
                    && set.getType().getStateValue() == createObjSet.getType().getID().intValue()) {
                return set;
            }
        }
        return null;
    }

    private void createObjectSetHelper(TPDStorageArray array, TPDCreateObjectSet createObjSet) throws TPDException {

        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        // With no connector, the request is dropped without an exception.
        if (conn != null) {
            conn.createObjectSet(createObjSet);
        }
    }

    @Override
    public void removeObjectSet(TPDObjectSet objectSet) throws TPDException {

        String arrayUID = objectSet.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // The set's enum state value is turned back into the connector's operation
            // translation, the same lookup `findSetTypesOpXlat` does.
            int intType = objectSet.getType().getStateValue();
            BigInteger big = new BigInteger(String.valueOf(intType));
            TPDOpXlatType type = conn.getOpXlatValue("set_type", big);
            // The removal command identifies the set by its plain name plus that operation type.
            conn.removeObjectSet(new TPDObjectSetOp(objectSet.getName(), type));
        }
    }
    
	@Override
	public boolean isEditVolumeSetAllowed(TPDVolume volume) {
		// Edit additionally requires an existing volume set on the array that the volume is not
		// yet a member of.
		return isVolumeSetOpAllowed(volume, true);
    }

	@Override
	public boolean isEditVolumeSetAllowed(List<TPDBaseObject> volumes) {
		return isVolumeSetOpAllowed(volumes, true);
    }

	@Override
	public List<TPDBaseObject> getAllowedVolumeSets(TPDVolume volume) {
		// Returns null, not an empty list, when the volume is ineligible, so callers can tell "not
		// allowed" from "no candidates".
		if (!isVolumeSetOpAllowed(volume)) {
			return null;
		}		
		
		return getAllowedSets(volume.getParentUID(), volume.getDomain(), volume.getSetNames(), TPDObjectSetType.VOLUME);
	}

	@Override
	public List<TPDBaseObject> getAllowedVolumeSets(List<TPDBaseObject> volumes) {
		if ((volumes == null) || volumes.isEmpty()) {
			return null;
		}
		// Null means the volumes span arrays or domains, or one of them is ineligible.
		Collection<String> volsSetNames = getUsedVolumeSetNames(volumes);
		if (volsSetNames == null) {
			return null;
		}		
		
		// The first volume sets the array and domain; `getUsedVolumeSetNames` has already checked
		// every other volume against them.
		String arrayUID = volumes.get(0).getParentUID();
		String domain = volumes.get(0).getDomain();
		
		return getAllowedSets(arrayUID, domain, volsSetNames, TPDObjectSetType.VOLUME);
	}

	@Override
	public boolean isEditHostSetAllowed(TPDHost host) {
		return isHostSetOpAllowed(host, true);
    }

	@Override
	public boolean isEditHostSetAllowed(List<TPDBaseObject> hosts) {
		return isHostSetOpAllowed(hosts, true);
    }

	@Override
	public List<TPDBaseObject> getAllowedHostSets(TPDHost host) {
		// Hosts only need the feature enabled; there is no kind check like the one for volumes.
		if (!isSetOpAllowed(host)) {
			return null;
		}		
		
		return getAllowedSets(host.getParentUID(), host.getDomain(), host.getSetNames(), TPDObjectSetType.HOST);
	}

	@Override
	public List<TPDBaseObject> getAllowedHostSets(List<TPDBaseObject> hosts) {
		if ((hosts == null) || hosts.isEmpty()) {
			return null;
		}
		Collection<String> hostsSetNames = getUsedHostSetNames(hosts);
		if (hostsSetNames == null) {
			return null;
		}
		
		String arrayUID = hosts.get(0).getParentUID();
		String domain = hosts.get(0).getDomain();
		
		return getAllowedSets(arrayUID, domain, hostsSetNames, TPDObjectSetType.HOST);
	}


    @Override
    public void modifyObjectSet(TPDObjectSet objectSet, TPDSetObjectSet setObjSet) throws TPDException {

        String arrayUID = objectSet.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        
        if (conn != null) {
            // The name is taken from the existing set, overwriting any name the caller put in
            // `setObjSet`, which is modified in place.
            setObjSet.setName(objectSet.getName());
            conn.modifyObjectSet(setObjSet);
        }
    }

    @Override
    public void removeObjectSet(TPDObjectSet objectSet, boolean removeVlunTemplates) throws TPDException {

        if (objectSet != null) {

            TPDObjectSetType type = objectSet.getType();
            // VLUN templates are removed only for volume and host sets; for other types the flag
            // is ignored.
            if (removeVlunTemplates && (type.equals(TPDObjectSetType.VOLUME) || type.equals(TPDObjectSetType.HOST))) {
                String methodName = type.equals(TPDObjectSetType.VOLUME) ? "getVolumeName" : "getHostName";
                // Templates are matched by comparing their volume or host name field with the
                // set's command-name form.
                IList<TPDVlun> vlunTemplates = dataStore.get(TPDVlun.class, objectSet.getParentUID(), methodName,
                        objectSet.getCmdName());

                if (vlunTemplates.size() > 0) {

                    String arrayUID = objectSet.getParentUID();
                    TPDConnector conn = apiAdapter.getConnector(arrayUID);
                    // This throws only when there are templates to remove. With no templates and
                    // no connector, the later removal silently does nothing.
                    if (conn == null) {
                        throw new TPDException(TPDI18N.getLocalizedString("Error.CLI_SOCKET_CONN"));
                    }

                    // Templates are removed one at a time. A failure stops the loop, leaving the
                    // set and any remaining templates in place.
                    for (TPDBaseObject vlun : vlunTemplates) {
                        TPDRemoveVlun remove = TPDCommandUtil.makeRemove((TPDVlun) vlun, true);
                        conn.removeVLUN(remove);
                    }
                }
            }

            // The set itself is removed only after its templates are gone.
            removeObjectSet(objectSet);
        }
    }
    
   

    private TPDObjectSet getObjectSet(Iterable<TPDObjectSet> volSets, String setName) {
        
        // When `isObjectSet` recognises `setName`, matching uses each set's command name;
        // otherwise it uses the plain name. The first match wins.
        boolean usePrefix = false;
        
        if (TPDObjectSet.isObjectSet(setName)) {
            usePrefix = true;
        }
        
        if (volSets != null) {
            for (TPDObjectSet set : volSets) {
                if (usePrefix) {
                    if (set.getCmdName().equals(setName)) {
                        return set;
                    }
                } else {
	                if (set.getName().equals(setName)) {
	                    return set;
	                }
                }
            }
        }
        return null;
    }
    
	/**
	 * Decides by counts alone whether some set is not among `objSetNames`. For example, 3 sets on
	 * the array and membership in 2 gives 2 < 3, so true. Null names count as true and no sets
	 * count as false. This relies on the names being a subset of the existing sets.
	 */
	private boolean hasSetWithout(IList<TPDObjectSet> sets, Collection<String> objSetNames) {
		if (sets == null || sets.isEmpty()) {
			return false;   
		}
		
		if (objSetNames == null || (objSetNames.size() < sets.size())) {
			return true;
		}
		
		return false;
	}

	/**
	 * The feature is checked per array, using the object's parent UID.
	 */
	private boolean isSetOpAllowed(TPDBaseObject object) {
		if (object == null) {
			return false;
		}		
        String arrayUID = object.getParentUID();
        if (!TPDFeature.OBJECTS_SET.isEnabled(arrayUID)) {
            return false;
        }
        return true;
    }    	

	private boolean isVolumeSetOpAllowed(TPDVolume volume) {
		if (!isSetOpAllowed(volume)) {
			return false;
		}		

        // Policy-system volumes and remote-copy snapshots can never join or leave a volume set.
        if (volume.isPolicySystem() || volume.isRemoteCopySnapshot()) {
            return false;
        }		
        return true;
    }
    
	private boolean isVolumeSetOpAllowed(TPDVolume volume, boolean edit) {
		if (!isVolumeSetOpAllowed(volume)) {
			return false;
		}
		if (edit) {
            // Edit is allowed only when at least one volume set on the array does not already
            // contain this volume.
            IList<TPDObjectSet> sets = dataStore.get(TPDObjectSet.class, volume.getParentUID(), "getType",
                    TPDObjectSetType.VOLUME);
            return hasSetWithout(sets, volume.getSetNames());
		}
		
		return true;
	}

	private boolean isVolumeSetOpAllowed(List<TPDBaseObject> volumes, boolean edit) {
		if (volumes == null || volumes.isEmpty()) {
			return false;
		}

        // Null here means the selection mixes arrays or domains, or contains an ineligible volume.
        Collection<String> volsSetNames = getUsedVolumeSetNames(volumes);
        if (volsSetNames == null) {
        	return false;
        }
		
		if (edit) {
			
			// All volumes share this array, as checked by `getUsedVolumeSetNames`.
			String arrayUID = volumes.get(0).getParentUID();
	        IList<TPDObjectSet> sets = dataStore.get(TPDObjectSet.class, arrayUID, "getType", TPDObjectSetType.VOLUME);
            return hasSetWithout(sets, volsSetNames);
        }
        
        return true;
    }    

	/**
	 * Expects a non-empty list in which every element is a `TPDVolume`; the cast below fails
	 * otherwise. Returns the union of the volumes' set names, or null at the first volume that
	 * breaks a rule.
	 */
	private Set<String> getUsedVolumeSetNames(List<TPDBaseObject> volumes) {
		String arrayUID = volumes.get(0).getParentUID();
		String domainName = volumes.get(0).getDomain();
		
		Set<String> volsSetNames = new HashSet<String>();
		for (TPDBaseObject volumeObj : volumes) {
		    if (!TPDStringUtil.nonNullEquals(arrayUID, volumeObj.getParentUID())) {
		        return null;
		    }
		    // `StringUtils.equals` treats two null domains as equal, so volumes without a domain
		    // can be grouped together.
		    if (!StringUtils.equals(domainName, volumeObj.getDomain())) {
		    	return null;	
		    }
		    if (!isVolumeSetOpAllowed((TPDVolume)volumeObj)) {
		        return null;
		    }
		    
		    List<String> volSetNames = ((TPDVolume)volumeObj).getSetNames();
		    // Merges without duplicates. For example, volumes in {S1, S2} and {S2} give {S1, S2}.
		    TPDCollectionUtil.addUnique(volsSetNames, volSetNames);
		}
		return volsSetNames;
	}

	/**
	 * Like the volume variant but without the policy or snapshot exclusions, since those apply
	 * only to volumes.
	 */
	private boolean isHostSetOpAllowed(TPDHost host, boolean edit) {
		if (!isSetOpAllowed(host)) {
			return false;
		}		

		if (edit) {
            IList<TPDObjectSet> sets = dataStore.get(TPDObjectSet.class, host.getParentUID(), "getType",
                    TPDObjectSetType.HOST);
            return hasSetWithout(sets, host.getSetNames());
		}
		
		return true;
	}
	
	private boolean isHostSetOpAllowed(List<TPDBaseObject> hosts, boolean edit) {
		if (hosts == null || hosts.isEmpty()) {
			return false;
		}

        Collection<String> hostsSetNames = getUsedHostSetNames(hosts);
        if (hostsSetNames == null) {
        	return false;
        }
		
		// The combined set names of all hosts are compared against every host set on the first
		// host's array.
		if (edit) {
			String arrayUID = hosts.get(0).getParentUID();
	        IList<TPDObjectSet> sets = dataStore.get(TPDObjectSet.class, arrayUID, "getType", TPDObjectSetType.HOST);
            return hasSetWithout(sets, hostsSetNames);
        }
        
        return true;
    }	
	
	/**
	 * Every element must be a `TPDHost`, or the cast below fails. Array and domain are checked the
	 * same way as for volumes.
	 */
	private Set<String> getUsedHostSetNames(List<TPDBaseObject> hosts) {
		String arrayUID = hosts.get(0).getParentUID();
		String domainName = hosts.get(0).getDomain();
		
		Set<String> hostsSetNames = new HashSet<String>();
		for (TPDBaseObject hostObj : hosts) {
		    if (!TPDStringUtil.nonNullEquals(arrayUID, hostObj.getParentUID())) {
		        return null;
		    }
		    if (!StringUtils.equals(domainName, hostObj.getDomain())) {
		    	return null;	
		    }
		    if (!isSetOpAllowed(hostObj)) {
		        return null;
		    }
		    
		    List<String> hostSetNames = ((TPDHost)hostObj).getSetNames();
		    TPDCollectionUtil.addUnique(hostsSetNames, hostSetNames);
		}
		return hostsSetNames;
	}    	
	

	/**
	 * Candidates are sets of the type on the array whose domain equals `domain` (null matches
	 * null) and whose name is not already used. For example, sets A(d1), B(d1), C(d2) with used
	 * {A} and domain d1 give [B].
	 */
	private List<TPDBaseObject> getAllowedSets(String arrayUID, String domain, Collection<String> usedSetNames, TPDObjectSetType setType) {
		IList<TPDObjectSet> sets = dataStore.get(TPDObjectSet.class, arrayUID, "getType", setType);

		List<TPDBaseObject> allowed = new ArrayList<TPDBaseObject>();
		for (TPDBaseObject set : sets) {
			if (!StringUtils.equals(domain, set.getDomain())) {
				continue;
			}
			if (usedSetNames != null && usedSetNames.contains(set.getName())) {
				continue;
			}
			allowed.add(set);
		}
		return allowed;    	
	}

    /**
     * Keys by plain name and keeps only the given type. A later set with the same name replaces an
     * earlier one.
     */
    private Map<String, TPDObjectSet> getSetsMapByObjs(Collection<TPDObjectSet> setObjs, TPDObjectSetType type) {
        Map<String, TPDObjectSet> setsMap = new HashMap<>();
        for (TPDObjectSet setObj : setObjs) {
            if (setObj.getType().equals(type)) {
                setsMap.put(setObj.getName(), setObj);
            }
        }
        return setsMap;
    }

    private Map<String, TPDBaseObject> getSetsMapByNames(TPDStorageArray stArr, Collection<String> setNames,
            TPDObjectSetType type) {

        // `stArr` is the destination array in the copy preview; only names that also exist there
        // end up in the result.
        Map<String, TPDObjectSet> setsOfTypeMap = TPDDataStoreHelper.mapObjectSets(stArr.getUID(), type);

        Map<String, TPDBaseObject> filteredMap = new HashMap<>();

        for (String s : setNames) {
            TPDBaseObject obj = setsOfTypeMap.get(s);
            if (obj != null) {
                filteredMap.put(s, obj);
            }
        }
        return filteredMap;
    }    
    
    @Override 
    public Collection<TPDBaseObject> availableCopySets(TPDStorageArray src, TPDStorageArray dst, TPDObjectSetType type,
            List<TPDBaseObject> domains, boolean includeNoDomain) {

        // Result: source sets of the type, filtered by domain, minus any name already on the
        // destination. Null is returned when the source has no such sets; otherwise an empty
        // collection is possible.
        Map<String, TPDObjectSet> srcSetsMap = TPDDataStoreHelper.mapObjectSets(src.getUID(), type);
        Map<String, TPDBaseObject> available = null;
        if (srcSetsMap != null && !srcSetsMap.isEmpty()) {
            available = new HashMap<>();

            Set<String> wantedDomains = null;
            // A null `domains` list means no domain filtering. The wanted names come from each
            // object's `getDomain`, not its name.
            if (domains != null) {
                wantedDomains = new HashSet<>();
                for (TPDBaseObject domain :  domains) {
                    wantedDomains.add(domain.getDomain());
                }
            }

            for (TPDBaseObject srcSetObj : srcSetsMap.values()) {
                String objDomain = srcSetObj.getDomain();                
                // Sets without a domain depend only on `includeNoDomain`, whatever the `domains`
                // list says.
                if (objDomain == null) { // no domain
                    if (includeNoDomain) {
                        available.put(srcSetObj.getName(), srcSetObj);
                    }
                    continue;
                }                 
                if (wantedDomains != null && !wantedDomains.contains(objDomain)) {
                    continue;
                }                
                available.put(srcSetObj.getName(), srcSetObj);
            }

            // A name clash on the destination removes the set. For example, source {A, B} and
            // destination {B} leave {A}.
            Map<String, TPDObjectSet> dstHostMap = TPDDataStoreHelper.mapObjectSets(dst.getUID(), type);
            for (String s : dstHostMap.keySet()) {
                available.remove(s);
            }                
        }    
        return available == null ? null : available.values();
    }

    @Override
    public TPDPMPreview previewCopySets(TPDStorageArray src, TPDStorageArray dst, Collection<TPDObjectSet> srcSetObjs,
            TPDObjectSetType type, boolean copyToEquivalentDomain) {

        if (srcSetObjs != null && !srcSetObjs.isEmpty()) {

            // Sets of other types in `srcSetObjs` are dropped here and appear neither as copied
            // nor as skipped.
            Map<String, TPDObjectSet> srcSetsMap = getSetsMapByObjs(srcSetObjs, type);
            Map<String, TPDBaseObject> dstSetsMap = getSetsMapByNames(dst, srcSetsMap.keySet(), type);

            List<TPDObjectSet> skipped = new ArrayList<>();

            // Sets whose name already exists on the destination are moved from the copy map to the
            // skipped list.
            for (String s : dstSetsMap.keySet()) {
                TPDObjectSet removed = srcSetsMap.remove(s);
                if (removed != null) {
                    skipped.add(removed);
                }
            }

            Set<String> domainNames = new HashSet<>();
            Set<String> hostNames = new HashSet<>();

            for (TPDObjectSet srcSetObj : srcSetsMap.values()) {

                List<String> memNames = srcSetObj.getMembers();
                // Empty sets are still copied, but the `continue` also skips adding their own
                // domain below.
                if (memNames == null || memNames.isEmpty()) {
                    continue;
                } else {
                    // For domain-type sets the members are treated as domain names and are
                    // collected only when copying to equivalent domains.
                    if (type.equals(TPDObjectSetType.DOMAIN)) {
                        if (copyToEquivalentDomain) {
                            domainNames.addAll(memNames);
                        }
                    } else if (type.equals(TPDObjectSetType.HOST)) {
                        // For host sets the members are treated as host names that may need
                        // copying first.
                        hostNames.addAll(memNames);
                    }

                    if (copyToEquivalentDomain) {
                        String theSetsDomain = srcSetObj.getDomain();
                        if (theSetsDomain != null) {
                            domainNames.add(theSetsDomain);
                        }
                    }
                }
            }

            Collection<TPDHost> hostsWillCopy = null;
            if (!hostNames.isEmpty()) {
                Set<TPDHost> hosts = new HashSet<>();
                for (String hostName : hostNames) {
                    // Host names not found on the source array are dropped without notice.
                    TPDHost hostObj = dataStore.getByName(TPDHost.class, src.getUID(), hostName);
                    if (hostObj != null) {
                        hosts.add(hostObj);
                    }
                }
                TPDHostManagerIfc hostMgr = TPDApi.getInstance().getHostManager();

                // The host preview decides which member hosts will actually be copied; its answer
                // is what `copySets` uses later.
                TPDPMPreview hPreview = hostMgr.previewCopyHosts(src, dst, hosts, copyToEquivalentDomain);

                hostsWillCopy = hPreview.getObjectsWillCopy();

                if (copyToEquivalentDomain) {
                    // Domains needed by the copied hosts join the domain list, so they are
                    // previewed together with the sets' own domains.
                    Collection<TPDDomain> domsToCopy = hPreview.getDomainsWillCopy();
                    if (domsToCopy != null) {
                        for (TPDDomain domObj : domsToCopy) {
                            domainNames.add(domObj.getName());
                        }
                    }
                }
            }

            Collection<TPDDomain> domsWillCopy = null;
            // No domain preview is made unless copying to equivalent domains. Domain names not
            // found on the source are dropped.
            if (copyToEquivalentDomain && !domainNames.isEmpty()) {
                Set<TPDDomain> domains = new HashSet<>();
                for (String domainName : domainNames) {
                    TPDDomain domainObj = dataStore.getByName(TPDDomain.class, src.getUID(), domainName);
                    if (domainObj != null) {
                        domains.add(domainObj);
                    }
                }
                TPDUserManagerIfc userMgr = TPDApi.getInstance().getUserManager();

                TPDPMPreview domPreview = userMgr.previewCopyDomains(src, dst, domains);
                domsWillCopy = domPreview.getObjectsWillCopy();
            }

            // the objects to copy are passed to the constructor
            TPDPMPreview preview = new TPDPMPreview(srcSetsMap.values());
            // Optional parts are set only when non-empty, so the getters may return null for them.
            if (!skipped.isEmpty()) {
                preview.setObjectWillSkip(skipped);
            }
            if (domsWillCopy != null && !domsWillCopy.isEmpty()) {
                preview.setDomainsWillCopy(domsWillCopy);
            }
            if (hostsWillCopy != null && !hostsWillCopy.isEmpty()) {
                preview.setHostsWillCopy(hostsWillCopy);
            }
            return preview;
        } else {
            // Empty or null input yields a preview with nothing to copy.
            return new TPDPMPreview(null);
        }
    }

    @Override
    public Collection<TPDBaseObject> copySets(TPDStorageArray src, TPDStorageArray dst,
            Collection<TPDObjectSet> srcSetObjs, TPDObjectSetType type, boolean copyToEquivalentDomain)
            throws TPDException {

        if (srcSetObjs != null && !srcSetObjs.isEmpty()) {

            List<TPDBaseObject> copied = new ArrayList<TPDBaseObject>();

            // The preview is recomputed here so the copy acts on exactly the sets, hosts and
            // domains it reports.
            TPDPMPreview preview = previewCopySets(src, dst, srcSetObjs, type, copyToEquivalentDomain);

            // Domains are copied first, then hosts, then sets, so that the domains and member
            // hosts named by new sets already exist on the destination.
            if (copyToEquivalentDomain) {
                Collection<TPDDomain> domainsToCopy = preview.getDomainsWillCopy();
                if (domainsToCopy != null && !domainsToCopy.isEmpty()) {
                    TPDApi.getInstance().getUserManager().copyDomains(src, dst, domainsToCopy);
                }
            }

            Collection<TPDHost> hostsToCopy = preview.getHostsWillCopy();
            if (hostsToCopy != null && !hostsToCopy.isEmpty()) {
                TPDHostManagerIfc hostMgr = TPDApi.getInstance().getHostManager();
                List<String> hostNames = new ArrayList<>();
                for (TPDBaseObject hostObj : hostsToCopy) {
                    hostNames.add(hostObj.getName());
                }
                
                List<String> errMsgs = new ArrayList<>();
                hostMgr.copyHosts(src, dst, hostsToCopy, copyToEquivalentDomain, errMsgs);
                
                // Any host copy error becomes one exception with messages joined by two spaces,
                // and no sets are created.
                if (errMsgs.isEmpty()) {
                	boolean pollForced = false;
                	// Waits for the copied hosts to appear in the destination cache. On the first
                	// failure it forces a host poll and waits once more; a second failure is
                	// rethrown. So there are at most two waits.
                	while (true) {
						try {
							new TPDWaitForObjectsInCache(TPDHost.class, dst,hostNames,120L).invoke();
							break;
						} catch (TPDException e) {
							if (pollForced) {
								throw e; // poll already happened, there was a problem.
							}
							TPDPollExecutorUtil.executePoll(dst.getUID(), TPDEventComponentType.HOST, 0);
							pollForced=true;
						}                		
                	}
                } else {
                    throw new TPDException(StringUtils.join(errMsgs,"  "));
                }
            }

            Collection<TPDBaseObject> setsToCopy = preview.getObjectsWillCopy();
            if (setsToCopy != null && !setsToCopy.isEmpty()) {

                List<String> hostSetNames = new ArrayList<>();

                for (TPDBaseObject setObj : setsToCopy) {
                    TPDObjectSet srcSet = (TPDObjectSet) setObj;
                    String setName = srcSet.getName();
                    // The source domain is carried over only when copying to equivalent domains;
                    // otherwise the set is created without a domain.
                    String domainName = copyToEquivalentDomain ? srcSet.getDomain() : null;
                    // The operation type is looked up on the source connector and reused for the
                    // destination. It is the same for every set, since `type` is fixed.
                    TPDOpXlatType xlatType = findSetTypesOpXlat(src, type.getStateValue());
                    String comment = srcSet.getComment();
                    String[] memberArray = null;
                    // A null member list becomes a null array, not an empty one.
                    if (srcSet.getMembers() != null) {
                        memberArray = new String[srcSet.getMembers().size()];
                        memberArray = srcSet.getMembers().toArray(memberArray);
                    }
                    TPDCreateObjectSet crSetOp = new TPDCreateObjectSet(setName, domainName, xlatType,
                            comment, memberArray);
                    // With no destination connector, nothing is created, and the wait below then
                    // fails after its forced poll.
                    createObjectSet(dst, crSetOp);
                    // Despite its name, this list holds the names of every set created, whatever
                    // the type.
                    hostSetNames.add(setName);
                }

                boolean pollForced = false;
                while (true) {
                	try {
						TPDWaitForObjectsInCache waiter = new TPDWaitForObjectsInCache(TPDObjectSet.class, dst, hostSetNames, 120L).invoke();
						// The returned objects are the destination sets found in the cache, not
						// the source objects.
						copied.addAll(waiter.getObjectsFound());
						break;
					} catch (TPDException e) {
						if (pollForced) {
							throw e; // poll already happened, there was a problem.
						}
						TPDPollExecutorUtil.executePoll(dst.getUID(), TPDEventComponentType.OBJECT_SET, 0);
						pollForced=true;
					}
                }
            }
            return copied;
        } else {
            // Null here, rather than an empty list, marks empty or null input.
            return null;
        }
    }

    @Override
	public boolean isObjectSetExists(TPDStorageArray array, String objectSetName, TPDObjectSetType type)
			throws TPDException {

		// The name may be in plain or command-name form, as handled by the private `getObjectSet`.
		TPDObjectSet set = getObjectSet(array, objectSetName, type);

		return set != null;
	}

	@Override
	public Collection<TPDBaseObject> syncHostSets(TPDStorageArray src, TPDStorageArray dst,
			Collection<TPDObjectSet> srcSetObjs) throws TPDException {
		// Creates each source set on the destination as a host set, keeping only members that
		// already exist there. It neither checks for an existing set of the same name nor waits
		// for the cache, and it returns the source objects.
		if (TPDCollectionUtil.nullOrEmpty(srcSetObjs)) {
			return null;
		}
		List<TPDBaseObject> copied = new ArrayList<TPDBaseObject>();
		TPDHostManagerIfc hostMgr = TPDApi.getInstance().getHostManager();
		// The destination host names are read once, before any set is created.
		Set<String> dstHostNames = hostMgr.getHosts(dst).stream().map(host -> host.getName()).collect(Collectors.toSet());

		for (TPDObjectSet srcSet : srcSetObjs) {
			String setName = srcSet.getName();
			TPDOpXlatType xlatType = findSetTypesOpXlat(src, TPDObjectSetType.HOST.getStateValue());
			String comment = srcSet.getComment();
			String[] memberArray = null;
			// An empty member list gives a null array. If every member is filtered out, the array
			// is empty (length 0) instead.
			if (!TPDCollectionUtil.nullOrEmpty(srcSet.getMembers())) {
				memberArray = srcSet.getMembers().stream()
						.filter(hostName -> dstHostNames.contains(hostName))
		                .toArray(s -> new String[s]);
			}
			// Unlike `copySets`, the source domain is always carried over.
			createObjectSet(dst, new TPDCreateObjectSet(setName, srcSet.getDomain(), xlatType, comment, memberArray));
			copied.add(srcSet);
		}
		return copied;
	}	

}
