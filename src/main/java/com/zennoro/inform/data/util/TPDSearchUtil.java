package com.zennoro.inform.data.util;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDiskPosition;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.cage.TPDCageDisk;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility for search operations
 */
public abstract class TPDSearchUtil {
	
	/**
	 * Gets the name of an object in a given list that matches the specified UID
	 * 
	 * @param list The list to be searched
	 * @param UID The UID of the object to find
	 * @return The name of the object if the UID is found
	 */
	public static String findName(Collection<TPDBaseObject> list, String UID) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		
		for (TPDBaseObject listObj : list) {
			// Returns the first match, so with duplicate UIDs only the earliest name is seen; a
			// null UID matches nothing if nonNullEquals rejects nulls.
			if (TPDStringUtil.nonNullEquals(listObj.getUID(), UID)) {
				return listObj.getName();
			}
		}
		
		return null;
	}
	
	/**
	 * Gets an object in a given list that matches the specified name
	 * 
	 * @param list The list to be searched
	 * @param name The name of the object to be found
	 * @return The object if it is found; <code>null</code> otherwise
	 */
	public static <T extends TPDBaseObject> T findByName(Iterable<T> list, String name) {
		// The early exit calls iterator() once more, so a single-use Iterable would be used up
		// before the loop.
		if (list == null || !list.iterator().hasNext()) {
			return null;
		}
		
		for (T listObj : list) {
			if (TPDStringUtil.nonNullEquals(listObj.getName(), name)) {
				return listObj;
			}
		}
		return null;
	}
	
	/**
	 * Returns the instance of the TPDBaseObject in the provided list that matches
	 * the one provided
	 * 
	 * @param list The list to be searched
	 * @param obj The object to be searched for
	 * @return The matching instance from the provided list; <code>null</code> if none matches
	 */
	public static <T extends TPDBaseObject> T find(Collection<T> list, T obj) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		for (T listObj : list) {
			// Uses TPDBaseObject.equals, so the returned instance can differ from obj while still
			// counting as equal.
			if (listObj.equals(obj)) {
				return listObj;
			}
		}
		return null;
	}
	
	/**
	 * Determines whether a given list of objects contains a given object
	 * 
	 * @param list The list to be searched
	 * @param obj The object to be searched for
	 * @return <code>true</code> if the provided list contains the provided object
	 */
	public static <T extends TPDBaseObject> boolean contains(Collection<T> list, T obj) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		for (TPDBaseObject listObj : list) {
			if (listObj.equals(obj)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds the original base object for a provided virtual copy
	 * 
	 * @param virtCopy The virtual copy to find the parent for
	 * @param id2volume The map of volume IDs to Volumes
	 * @return The original base object for the provided virtual copy if it can be found, otherwise returns
	 * <code>null</code>
	 */
	public static TPDVolume findBaseParent(TPDVolume virtCopy, Map<Long, TPDVolume> id2volume) {
		// A non-copy volume is its own base and is returned without using the map.
		if (virtCopy.getType() != TPDVolumeType.VIRT_COPY) {
			return virtCopy;
		}
		
		TPDVolume parent = virtCopy;
		// Follows the copy-of chain through virtual copies; a chain with a cycle loops forever.
		// For example, snapshot 7 -> snapshot 5 -> base 2 returns volume 2.
		do {
			final long copyOfID = parent.getCopyOfID();
			// An ID of -1 marks the end of the chain, so the current volume is taken as the base
			// even if it is a virtual copy.
			if (copyOfID == -1) {
				return parent;
			}
			TPDVolume volume = id2volume.get(copyOfID);
			// A broken link anywhere in the chain gives null rather than a partial answer.
			if (volume == null) {
				return null;
			}
			parent = volume;
		} while (parent.getType() == TPDVolumeType.VIRT_COPY);
		
		return parent;
	}
	
	/**
	 * Returns <code>true</code> if the iterable of <code>TPDVlun</code> does not already
	 * contain an item with this ID.
	 * 
	 * @param listVluns The iterable <code>TPDVlun</code> to be searched
	 * @param vlunID The vLUN's ID to search for in the iterable of vLUNs
	 * @return <code>true</code> if no existing vLUN has this ID 
	 */	
	public static boolean isVlunNumberAvailable(Iterable<TPDVlun> listVluns, final long vlunID) {
		if (listVluns != null) {
			for (TPDVlun vlun : listVluns) {
				// Null entries are skipped; a null iterable means every number is available.
				if ((vlun != null) && (vlun.getID() == vlunID)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Returns the TPDBaseObject in the given collection which has the same UID
	 * as the given UID
	 */
	public static TPDBaseObject find(Collection<TPDBaseObject> pathSums, String UID) {
		for (TPDBaseObject pathSum : pathSums) {
			// pathSums must not be null; an element with a null UID throws NullPointerException.
			if ((pathSum == null) || !pathSum.getUID().equals(UID)) {
				continue;
			}
			return pathSum;
		}
		return null;
	}
	
	/**
	 * Retrieves the worst state of a given list of objects, ignoring <code>null</code> values. 
	 * If the provided list is null the state is unknown; if it does not contain any non-null
	 * values it is assumed to be normal.
	 * 
	 * @param list The list of objects to be compared
	 * @return The worst state detected in the provided list
	 */
	public static <T extends TPDBaseObject> TPDOverallState findWorstState(Iterable<T> list) {
		TPDOverallState state = TPDOverallState.UNKNOWN;
		if (list == null) {
			return state;
		}
		
		// After a non-null list, the state starts at NORMAL, so an empty list or one holding only
		// nulls reports NORMAL.
		state = TPDOverallState.NORMAL;
		for (TPDBaseObject obj : list) {
			if (obj == null) {
				continue;
			}
			
			TPDOverallState thisState = obj.getOverallState();
			if (thisState.worseThan(state)) {
				state = thisState;
			}
			
			// FAILED is treated as the worst state, so the scan stops early once it is reached.
			if (state == TPDOverallState.FAILED) {
				break;
			}
		}
		
		return state;
	}
	
	/**
	 * Returns the TPDSystemDisk in the given Collection that has the same physical 
	 * disk information as the given TPDCageDisk
	 */
	public static TPDSystemDisk find(Collection<TPDSystemDisk> sysDisks, TPDCageDisk cageDisk) {
		TPDSystemDisk disk = null;
		TPDDiskPosition pos = null;
		
		for (TPDSystemDisk sysDisk : sysDisks) {
			if (sysDisk == null) {
				continue;
			}
			
			// Compares with ==, so the WWN values are compared by reference unless they are
			// primitives.
			if (sysDisk.getWWN() == cageDisk.getWWN()) {
				disk = sysDisk;
				break;
			}
			
			// Exact current-position matches stop the scan at once.
			pos = sysDisk.getPosition();
			if ((pos != null) && (pos.equals(cageDisk.getPosition()))) {
				disk = sysDisk;
				break;
			} else {
				// The last position is used only when there is no current position; such a match
				// does not break, so a later disk can replace it.
				if (pos == null) {
					pos = sysDisk.getLastPosition();
					if ((pos != null) && (pos.equals(cageDisk.getPosition()))) {
						disk = sysDisk;
					}
				}
			}
		}
		return disk;
	}

	/**
	 * Determines if the provided value equals/starts with... one of the 
	 * provided values, dependent on the provided restriction 
	 * 
	 * @param value The value to check against the provided values
	 * @param array The values to check the provided value against 
	 * @param startsWith <code>true</code> if the provided value should start-with one of the
	 * provided values; <code>false</code> if the provided value should equal one
	 * of the provided values
	 * @return <code>true</code> if the provided value equals or starts-with one of the
	 * provided values, dependent on the provided restriction
	 */
	public static boolean valueContains(final String value, final String[] array, boolean startsWith) {
		// A null value throws, and with startsWith an empty entry in array matches every value.
		for (String arrayValue : array) {
			if (startsWith && value.startsWith(arrayValue)) {
				return true;
			}
			if (!startsWith && value.equals(arrayValue)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Searches the provided array of <code>TPDXlatType</code> is it contains
	 * the provided value in either of is short or long description  member 
	 * fields, as per the provided <code>boolean</code>
	 * 
	 * @param xlatTypes The <code>TPDXlatType</code> to be searched
	 * @param value The value to search, in either the <code>shortDescription</code> 
	 * or <code>description</code> fields
	 * @param shortDescr <code>true</code> if the <code>shortDescription</code> is 
	 * to be searched; otherwise the <code>description</code> is searched
	 * @return <code>true</code> if the provided values are found in the provided array
	 */
	public static boolean contains(TPDXlatType[] xlatTypes, final String value, boolean shortDescr) {
		if (xlatTypes == null) {
			return false;
		}
		return contains(Arrays.asList(xlatTypes), value, shortDescr);
	}
	
	/**
	 * Searches the provided collection of <code>TPDXlatType</code> is it contains
	 * the provided value in either of is short or long description  member 
	 * fields, as per the provided <code>boolean</code>
	 * 
	 * @param xlatTypes The <code>TPDXlatType</code> to be searched
	 * @param value The value to search, in either the <code>shortDescription</code> 
	 * or <code>description</code> fields
	 * @param shortDescr <code>true</code> if the <code>shortDescription</code> is 
	 * to be searched; otherwise the <code>description</code> is searched
	 * @return <code>true</code> if the provided values are found in the provided collection
	 */
	private static boolean contains(Collection<TPDXlatType> xlatTypes, final String value, boolean shortDescr) {
		if (xlatTypes == null || xlatTypes.isEmpty()) {
			return false;
		}
		
		for (TPDXlatType xlatType : xlatTypes) {
			// shortDescr selects which single field is compared; the other is never checked.
			if (shortDescr && TPDStringUtil.nonNullEquals(xlatType.getShortDescription(), value)) {
				return true;
			}
			if (!shortDescr && TPDStringUtil.nonNullEquals(xlatType.getDescription(), value)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Finds the <code>TPDStorageArray</code> in the provided iterable that has
	 * the provided WWN
	 * 
	 * @param arrays The arrays to be searched
	 * @param wwn The WWN to search for
	 * @return The matching array; <code>null</code> if none is found or the WWN is <code>null</code>
	 */
	public static TPDStorageArray findArray(Iterable<TPDStorageArray> arrays, BigInteger wwn) {
		if (wwn == null) {
			return null;
		}

		// arrays must not be null; the first array with an equal WWN wins.
		for (TPDStorageArray array : arrays) {
			if (TPDCompareUtil.equals(array.getWWN(), wwn)) {
				return array;
			}
		}
		
		return null;
	}

	/**
	 * Finds the set of <code>TPDRemoteCopy</code> that the provided 
	 * <code>TPDRemoteCopy</code> links to
	 */
	public static Set<TPDRemoteCopy> findDirectTargets(TPDRemoteCopy rcopy, 
			Iterable<TPDRemoteCopy> rcopies, Iterable<TPDStorageArray> arrays) {
		
		Set<TPDRemoteCopy> targetRCs = new HashSet<TPDRemoteCopy>();
		final List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
		if (targets == null) {
			return targetRCs;
		}
		
		for (TPDRemoteCopyTarget target : targets) {
			// Look the target up by system ID first; only if that fails are the target's links
			// tried.
			TPDStorageArray array = findArray(target.getSystemID(), arrays);
			if (array == null) {
				// try to find array associated with any of targets links
				List<TPDRemoteCopyLink> links = rcopy.getLinks(target);
				// The first outgoing link that resolves to an array is used.
				for (TPDRemoteCopyLink link : links) {
					array = findArray(link, arrays);
					if (array != null) {
						break;
					}
				}
				if (array != null) {
					// The resolved array's ID and name are written back into the target, which
					// changes the caller's object.
					target.setSystemID(array.getID());
					target.setSystemName(array.getName());
				}
			}
			
			if (array == null) {
				continue; // not found
			}
			
			final String arrayUID = array.getUID();
			// Only remote copies that have targets count, and only the first one whose parent is
			// the resolved array is taken.
			for (TPDRemoteCopy rc : rcopies) {
				if (rc.getTargets() == null) {
					continue;
				}
				if (rc.getParentUID().equals(arrayUID)) {
					// we've found the group
					targetRCs.add(rc);
					break;
				}
			}
		}
		
		return targetRCs;
	}
	
	/**
	 * Finds the set of <code>TPDRemoteCopy</code> that have a target on any
	 * of the target systems of the provided <code>TPDRemoteCopy</code>
	 */
	public static Set<TPDRemoteCopy> findIndirectTargets(TPDRemoteCopy rcopy, Iterable<TPDRemoteCopy> rcopies) {
		
		Set<TPDRemoteCopy> targetRCs = new HashSet<TPDRemoteCopy>();
		final List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
		if (targets == null) {
			return targetRCs;
		}
		
		for (TPDRemoteCopyTarget rcopyTarget : targets) {
			final long rcopyTargetID = rcopyTarget.getSystemID();
			// An ID of -1 marks an unknown system, so it is skipped.
			if (rcopyTargetID == -1) {
				continue;
			}
			for (TPDRemoteCopy rc : rcopies) {
				// The set removes duplicates when one remote copy shares several target systems;
				// rcopy itself can be included.
				if (rc.hasTargetWithSystemID(rcopyTargetID)) {
					targetRCs.add(rc);
				}
			}
		}
		
		return targetRCs;
	}
	
	/**
	 * Returns the TPDStorageArray that matches the given array ID
	 */
	private static TPDStorageArray findArray(final long systemID, Iterable<TPDStorageArray> arrays) {
		// -1 never matches, so the search is skipped.
		if (systemID == -1) {
			return null;
		}
		
		for (TPDStorageArray array : arrays) {
			if (array.getID() == systemID) {
				return array;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the TPDStorageArray which has a remote copy port (FC WWN or IP address)
	 * matching the address of this rc link
	 */
	private static TPDStorageArray findArray(TPDRemoteCopyLink link, Iterable<TPDStorageArray> arrays) {
		
		if (link.isReceive()) {
			// if link is for incoming comms then ignore
			return null;
		}
		
		String remoteAddress = link.getAddress();
		for (TPDStorageArray array : arrays) {
			// Skips the link's own array, so only a remote array can match.
			if (array.getUID().equals(link.getArrayUID())) {
				continue;
			}
			
			// loop through the ports of given type and compare address
			// of the port to address of given link
			List<TPDPort> remotePorts = array.getRemoteCopyPorts(false);
			if (remotePorts == null) {
				continue;
			}
			for (TPDBaseObject portObj : remotePorts) {
				TPDPort port = (TPDPort) portObj;
				if (port.getType() == TPDPortType.RCFC) {
					TPDFCPort fcPort = (TPDFCPort) port;
					final BigInteger portWWN = fcPort.getPortWWN();
					// The hex form has no leading zeros and is compared ignoring case, so the link
					// address must be written the same way.
					String strPortWWN = portWWN.toString(16);
					if (TPDStringUtil.nonNullEqualsIgnoreCase(remoteAddress, strPortWWN)) {
						return array;
					}
				} else if (port.getType() == TPDPortType.RCIP) {
					TPDRCIPPort rcipPort = (TPDRCIPPort) port;
					String rcipAddress = rcipPort.getActiveIPAddress();
					// RCIP addresses are compared exactly, against the active address only.
					if (TPDStringUtil.nonNullEquals(remoteAddress, rcipAddress)) {
						return array;
					}
				}
			}
		}
		
		return null;	
	}

	/**
	 * Uses exact Class equality; a subclass does not match its superclass, and a null element in
	 * classes throws.
	 */
	public static boolean contains(Class[] classes, Class cls) {
		for (Class arrayClass : classes) {
			if (arrayClass.equals(cls)) {
				return true;
			}
		}
		return false;
	}
	
}
