package com.zennoro.inform.data.util;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDCpgSnapSpace;
import com.zennoro.inform.data.provisioning.TPDProvisioningObject;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDSpaceUsage;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility for map operations
 */
public abstract class TPDMapUtil {

	/**
	 * Returns <code>true</code> if the provided <code>Map</code> is 
	 * <code>null</code> or is empty.
	 * 
	 * @param map The map to be checked
	 * @return <code>true</code> if the provided <code>Map</code> is 
	 * <code>null</code> or is empty
	 */
	public static boolean nullOrEmpty(Map map) {
		return map == null || map.isEmpty();
	}
	
	/**
	 * Counts the number of entries in a map where the value is
	 * of type <code>List</code> 
	 * 
	 * @param map The map to be counted
	 * @return The number of entries in the provided map
	 */
	public static int countEntries(Map<String, List<TPDBaseObject>> map) {
		int total = 0;
		
		for (String key : map.keySet()){
			// Throws NullPointerException if any value is null; an empty map or empty lists give
			// 0.
			total += map.get(key).size();
		}
		
		return total;
	}

	/**
	 * Constructs a map from the given iterator, where the element's names are
	 * stored as 'key' and the object as 'value' 
	 * 
	 * @param objects The iterator to be iterated and used to construct the map
	 * @return A map constructed from the provided iterator, where the element's names are
	 * stored as 'key' and the object as 'value' 
	 */
	public static <T extends TPDBaseObject> Map<String, T> makeNameMap(Iterable<T> objects) {
		Map<String, T> map = new HashMap<String, T>();
		if (objects == null) {
			return map;
		}
		
		// Duplicate names overwrite, so the last element with a given name wins; a null element
		// throws.
		for (T object : objects) {
			map.put(object.getName(), object);
		}
		
		return map;
	}

	/**
	 * Constructs a map from the given iterator, where the element's names are
	 * stored as 'key' and the object as 'value', where the key is in the provided
	 * set of names to be included 
	 * 
	 * @param objects The iterator to be iterated and used to construct the map
	 * @param includeOnly Set of names that should be included 
	 * @return A map constructed from the provided iterator... as per description above
	 */
	public static <T extends TPDBaseObject> Map<String, T> makeNameMap(Iterable<T> objects, final Set<String> includeOnly) {
		final Map<String, T> map = new HashMap<String, T>();
		if (objects == null) {
			return map;
		}
		
		// includeOnly must not be null when objects is non-null; duplicate names keep the last
		// match.
		objects.forEach( object -> { if(includeOnly.contains(object.getName())) map.put(object.getName(), object); });
		
		return map;
	}

	
	/**
	 * Constructs a map from the given iterator, where the element's IDs are
	 * stored as 'key' and the object as 'value' 
	 * 
	 * @param objects The iterator to be iterated and used to construct the map
	 * @return A map constructed from the provided iterator, where the element's IDs are
	 * stored as 'key' and the object as 'value' 
	 */
	public static <T extends TPDBaseObject> Map<Long, T> makeIdMap(Iterable<T> objects) {
		Map<Long, T> map = new HashMap<Long, T>();
		if (objects == null) {
			return map;
		}
		
		// Duplicate IDs overwrite, so the last element with a given ID wins.
		for (T object : objects) {
			map.put(object.getID(), object);
		}
		
		return map;
	}

	/**
	 * Constructs a map from the given iterator, where the element's unique IDs are
	 * stored as 'key' and the object as 'value' 
	 * 
	 * @param objects The iterator to be iterated and used to construct the map
	 * @return A map constructed from the provided iterator, where the element's unique IDs are
	 * stored as 'key' and the object as 'value' 
	 */
	public static <T extends TPDBaseObject> Map<String, T> makeUidMap(Iterable<? extends T> objects) {
		Map<String, T> map = new HashMap<String, T>();
		if (objects == null) {
			return map;
		}
		
		// Duplicate UIDs overwrite, so the last element with a given UID wins.
		for (T object : objects) {
			map.put(object.getUID(), object);
		}
		
		return map;
	}

	/**
	 * Constructs a map of element names to element UIDs
	 */
	public static <T extends TPDBaseObject> Map<String, String> makeNameUidMap(Iterable<T> objects) {
		Map<String, String> map = new HashMap<String, String>();
		if (objects == null) {
			return map;
		}

		// Each name maps to the UID of the last element carrying that name.
		for (T object : objects) {
			map.put(object.getName(), object.getUID());
		}
		
		return map;
	}
	
	/**
	 * Constructs a map of volume WWNs to volumes; non-volume elements are skipped
	 */
	public static <T extends TPDBaseObject> Map<BigInteger, T> makeVolWwnMap(Iterable<T> objects) {
		Map<BigInteger, T> map = new HashMap<BigInteger, T>();
		if (objects == null) {
			return map;
		}

		for (T obj : objects) {
			// Elements of other types are skipped silently, so the map may hold fewer entries than
			// the input.
			if (obj instanceof TPDVolume) {
				map.put(((TPDVolume) obj).getWWN(), obj);
			}
		}
		
		return map;
	}
	
	/**
	 * Constructs a map of element names to element IDs
	 */
	public static Map<String, Long> makeNameIdMap(Iterable<TPDBaseObject> objects) {
		Map<String, Long> map = new HashMap<String, Long>();
		if (objects == null) {
			return map;
		}

		for (TPDBaseObject object : objects) {
			map.put(object.getName(), object.getID());
		}
		
		return map;
	}
		
	/**
	 * Returns the subset of the provided volume map that is referenced by the provided vLUNs
	 */
	public static Map<String, TPDVolume> filterVolumesMap(Iterable<TPDVlun> vluns, Map<String, TPDVolume> name2vol) {
		Map<String, TPDVolume> map = new HashMap<String, TPDVolume>();
		
		// vluns must not be null. Each referenced name is looked up once; a name absent from
		// name2vol is still added with a null value.
		for (TPDVlun vlun : vluns) {
			String volName = vlun.getVolumeName();
			if (volName != null && !map.containsKey(volName)) {
				map.put(volName, name2vol.get(volName));
			}
		}
		
		return map;
	}
	
	/**
	 * Groups the provided vLUNs by host name; vLUNs without a host are skipped
	 */
	public static Map<String, List<TPDVlun>> makeHost2VlunsMap(Iterable<TPDVlun> vluns) {
		Map<String, List<TPDVlun>> map = new HashMap<String, List<TPDVlun>>();
		
		for (TPDBaseObject vlunObj : vluns) {
			// The cast is unchecked at runtime and fails for any element that is not a TPDVlun.
			TPDVlun vlun = (TPDVlun) vlunObj;
			String hostName = vlun.getHostName();
			if (hostName == null) {
				continue;
			}
			if (!map.containsKey(hostName)) {
				map.put(hostName, new ArrayList<TPDVlun>());
			}
			map.get(hostName).add(vlun);
		}
		
		return map;	
	}
	
	/**
	 * Adds the provided total to the existing entry in the provided map for the
	 * usage-type, or creates a new one if it does not exist
	 * 
	 * @param map The map to which the total is to be added
	 * @param cpg The CPG to retrieve the space from
	 * @param type The type of space to be added to the total
	 */
	public static void add(Map<TPDSpaceUsage, Long> map, TPDCpg cpg, TPDSpaceUsage type) {
		TPDCpgSnapSpace space = cpg.getSpace(type);
		// A missing space entry or a total of -1 counts as 0, so it never lowers the running sum.
		long value = (space == null || space.getTotal() == -1) ? 0 : space.getTotal();
		
		// The first addition for a type stores the value directly, so every entry starts from 0
		// and not from null.
		if (!map.containsKey(type)) {
			map.put(type, value);
		} else {
			map.put(type, map.get(type) + value);
		}
	}

	/**
	 * Groups the provided objects by parent UID; <code>null</code> objects are skipped
	 */
	public static <T extends TPDBaseObject> Map<String, List<T>> parent2Objects(Iterable<T> objects) {
		Map<String, List<T>> array2objects = new HashMap<String, List<T>>();
		
		// objects must not be null; a null parent UID becomes a valid HashMap key for its own
		// group.
		for (T object : objects) {
			if (object == null) {
				continue;
			}
			String arrayUID = object.getParentUID();
			if (!array2objects.containsKey(arrayUID)) {
				array2objects.put(arrayUID, new ArrayList<T>());
			}
			array2objects.get(arrayUID).add(object);
		}
		
		return array2objects;
	}
	
	/**
	 * Groups the provided objects by parent UID, each group keyed by object UID
	 */
	public static <T extends TPDBaseObject> Map<String, Map<String, T>> parent2ObjectsMap(Collection<T> objects) {
		Map<String, Map<String, T>> array2objects = new HashMap<String, Map<String, T>>();
		
		for (T object : objects) {
			if (object == null) {
				continue;
			}
			String arrayUID = object.getParentUID();
			if (!array2objects.containsKey(arrayUID)) {
				array2objects.put(arrayUID, new HashMap<String, T>());
			}
			// Within one parent, a later object with the same UID replaces the earlier one.
			array2objects.get(arrayUID).put(object.getUID(), object);
		}
		
		return array2objects;
	}
	
	/**
	 * Groups the provided objects by array UID, each group keyed by object name
	 */
	public static <T extends TPDBaseObject> Map<String, Map<String, T>> makeArrayAndNameMap(Iterable<T> objects) {
		Map<String, Map<String, T>> map = new HashMap<String, Map<String, T>>();

		// Groups by array UID, not parent UID; within one array, a later object with the same name
		// replaces the earlier one.
		for (T object : objects) {
			if (object == null) {
				continue;
			}
			String arrayUID = object.getArrayUID();
			if (!map.containsKey(arrayUID)) {
				map.put(arrayUID, new HashMap<String, T>());
			}
			map.get(arrayUID).put(object.getName(), object);
		}
		
		return map;
	}

	/**
	 * Flattens the ports of all port types into a single list
	 */
	public static List<TPDPort> merge(Map<TPDPortType,List<TPDPort>> map) {
		List<TPDPort> objects = new ArrayList<TPDPort>();
		if (map == null) {
			return objects;
		}
		
		// A null list for any port type throws NullPointerException; ports appear in HashMap key
		// order.
		for (TPDPortType type : map.keySet()) {
			objects.addAll(map.get(type));
		}
		
		return objects;
	}
	
	/**
	 * Groups the provided provisioning objects by RAID type
	 */
	public static <T extends TPDBaseObject> Map<TPDRaid, List<TPDBaseObject>> byRaid(Iterable<T> provObjects) {
		Map<TPDRaid, List<TPDBaseObject>> byRaid = new HashMap<TPDRaid, List<TPDBaseObject>>();
		if (provObjects == null) {
			return byRaid;
		}
		
		for (T object : provObjects) {
			// Every element must be a TPDProvisioningObject, or a ClassCastException is thrown.
			TPDProvisioningObject provObject = (TPDProvisioningObject) object;
			final TPDRaid raid = provObject.getRaid();
			
			if (!byRaid.containsKey(raid)) {
				// The group lists are synchronized, so callers may add to them from several
				// threads; the map itself is not.
				byRaid.put(raid, Collections.synchronizedList(new ArrayList<TPDBaseObject>()));
			}
			byRaid.get(raid).add(provObject);
		}
		
		return byRaid;
	}

	/**
	 * Groups the provided provisioning objects by device type
	 */
	public static <T extends TPDBaseObject> Map<TPDDevType, List<T>> byDeviceType(Iterable<T> provObjects) {
		Map<TPDDevType, List<T>> byDevice = new HashMap<TPDDevType, List<T>>();
		if (provObjects == null) {
			return byDevice;
		}
		
		for (T object : provObjects) {
			TPDProvisioningObject provObject = (TPDProvisioningObject) object;
			final TPDDevType devType = provObject.getDeviceType();
			
			if (!byDevice.containsKey(devType)) {
				// Synchronized per-type lists, as in byRaid; the map itself is a plain HashMap.
				byDevice.put(devType, Collections.synchronizedList(new ArrayList<T>()));
			}
			byDevice.get(devType).add((T)provObject);
		}
		
		return byDevice;
	}
	
	
	/**
	 * Groups by exact runtime class, so subclasses get their own group rather than joining a
	 * superclass group; a null element throws.
	 */
	public static <T extends TPDBaseObject> Map<Class, Collection<T>> byClass(Collection<T> objects) {
		Map<Class, Collection<T>> byClass = new HashMap();
		if (objects == null) return byClass;
		for (T object : objects) {
			Class cls = object.getClass();
			if (!byClass.containsKey(cls)) {
				byClass.put(cls, new ArrayList<T>());
			}
			byClass.get(cls).add(object);
		}
		return byClass;
	}
	
	/**
	 * Constructs a map of port LPIDs to ports
	 */
	public static Map<TPDLpid, TPDPort> mapPorts(Iterable<TPDPort> ports) {
		Map<TPDLpid, TPDPort> map = new HashMap<TPDLpid, TPDPort>();
		if (ports == null) {
			return map;
		}
		
		for (TPDBaseObject port : ports) {
			// The cast is unchecked at runtime; ports sharing an LPID overwrite, so the last one
			// wins.
			map.put(((TPDPort) port).getLpid(), (TPDPort) port);
		}
		
		return map;
	}

	/**
	 * Groups the provided host paths by host UID; paths without a host are skipped
	 */
	public static Map<String, List<TPDHostPath>> mapHostPaths(Iterable<TPDHostPath> paths) {
		Map<String, List<TPDHostPath>> map = new HashMap<String, List<TPDHostPath>>();
		if (paths == null) {
			return map;
		}
		
		for (TPDHostPath path : paths) {
			// Paths without a host UID are left out, so the values in the map can sum to fewer
			// than the input paths.
			String hostUID = path.getHostUID();
			if (hostUID == null) {
				continue;
			}
			if (!map.containsKey(hostUID)) {
				map.put(hostUID, new ArrayList<TPDHostPath>());
			}
			map.get(hostUID).add(path);
		}
		
		return map;
	}

	/**
	 * Groups the provided virtual file servers by file provisioning group name
	 */
	public static Map<String, List<TPDVirtualFileServer>> mapVfsByFpgName(Iterable<TPDVirtualFileServer> vfsList) {
		Map<String, List<TPDVirtualFileServer>> map = new HashMap<String, List<TPDVirtualFileServer>>();
		if (vfsList == null) {
			return map;
		}
		
		for (TPDVirtualFileServer vfs : vfsList) {
			// Grouping uses getFspName; servers with a null name are left out.
			String fpgName = vfs.getFspName();
			if (fpgName == null) {
				continue;
			}
			if (!map.containsKey(fpgName)) {
				map.put(fpgName, new ArrayList<TPDVirtualFileServer>());
			}
			map.get(fpgName).add(vfs);
		}
		
		return map;
	}

	/**
	 * Groups the provided file stores by file provisioning group name
	 */
	public static Map<String, List<TPDFileStore>> mapFstByFpgName(Iterable<TPDFileStore> fstList) {
		Map<String, List<TPDFileStore>> map = new HashMap<String, List<TPDFileStore>>();
		if (fstList == null) {
			return map;
		}
		
		for (TPDFileStore fst : fstList) {
			// Grouping uses getFspName; file stores with a null name are left out.
			String fpgName = fst.getFspName();
			if (fpgName == null) {
				continue;
			}
			if (!map.containsKey(fpgName)) {
				map.put(fpgName, new ArrayList<TPDFileStore>());
			}
			map.get(fpgName).add(fst);
		}
		
		return map;
	}

	
}
