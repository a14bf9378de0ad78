/*
 * Null-tolerant equality checks for the inventory data types: paired objects, calendars, big
 * integers, sorted arrays, collections, and maps keyed by string. Most methods treat null and
 * empty the same way: two null-or-empty inputs are equal, and exactly one null-or-empty input is
 * unequal. The map comparisons first call baseEqualsMap, which settles the empty and size-mismatch
 * cases, and then match the values key by key. isValidVersion is the one range check, testing a
 * version against optional inclusive bounds.
 */
package com.zennoro.inform.data.util;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDComparable;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.provisioning.TPDExportState;
import com.zennoro.inform.data.provisioning.TPDRaid;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class TPDCompareUtil {

	/**
	 * Compares the properties of all objects in two collections
	 * 
	 * @param listOne
	 * @param listTwo
	 * @return
	 */
	public static <T extends TPDBaseObject> boolean equalProperties(final Collection<T> listOne,
			final Collection<T> listTwo) {
		boolean oneEmpty = TPDCollectionUtil.nullOrEmpty(listOne);
		boolean twoEmpty = TPDCollectionUtil.nullOrEmpty(listTwo);

		if (oneEmpty && !twoEmpty || !oneEmpty && twoEmpty) {
			return false;
		}

		// Both collections are null or empty
		if (oneEmpty && twoEmpty) {
			return true;
		}

		// Both collections have values
		if (listOne.size() != listTwo.size()) {
			return false;
		}

		Map<String, TPDBaseObject> mapOne = TPDMapUtil.makeUidMap(listOne);
		Map<String, TPDBaseObject> mapTwo = TPDMapUtil.makeUidMap(listTwo);

		// Walk through the first map and compare it's entries to the second
		for (Map.Entry<String, TPDBaseObject> entryOne : mapOne.entrySet()) {
			// Each match is removed from mapTwo, so anything left after the loop is a UID that
			// occurs only in the second collection.
			TPDBaseObject objTwo = mapTwo.remove(entryOne.getKey());
			if (objTwo == null) {
				return false;
			} else if (!entryOne.getValue().equalProperties(objTwo)) {
				return false;
			}
		}

		// If all entries matched successfully then there should be no entries in remaining in the
		// second
		// map
		if (!mapTwo.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * Compares two collections of strings by transforming them to String arrays, sorts the arrays
	 * and compares the sorted arrays
	 * 
	 * @param listOne
	 * @param listTwo
	 * @return
	 */
	public static boolean equalsString(final Collection<String> listOne, final Collection<String> listTwo) {
		boolean oneEmpty = TPDCollectionUtil.nullOrEmpty(listOne);
		boolean twoEmpty = TPDCollectionUtil.nullOrEmpty(listTwo);

		if (oneEmpty && !twoEmpty || !oneEmpty && twoEmpty) {
			return false;
		}

		// Both collections are null or empty
		if (oneEmpty && twoEmpty) {
			return true;
		}

		// Sorting both copies makes the comparison order-insensitive but count-sensitive: [b,a,a]
		// equals [a,a,b], while [a,a,b] does not equal [a,b,b]. Different lengths fail inside
		// Arrays.equals.
		String[] oneArray = new String[listOne.size()];
		listOne.toArray(oneArray);
		Arrays.sort(oneArray);

		String[] twoArray = new String[listTwo.size()];
		listTwo.toArray(twoArray);
		Arrays.sort(twoArray);

		if (!Arrays.equals(oneArray, twoArray)) {
			return false;
		}

		return true;
	}

	/**
	 * Two nulls are equal, one null is unequal, and otherwise the first object's equalProperties
	 * decides.
	 */
	public static boolean equalProperties(final TPDComparable objOne, final TPDComparable objTwo) {
		if (objOne != null && objTwo != null) {
			return objOne.equalProperties(objTwo);
		} else if (objOne == null && objTwo == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The same null rules apply in the calendar and BigInteger overloads below, with the type's
	 * own equals deciding when both values are non-null.
	 */
	public static boolean equals(final TPDCalendar objOne, final TPDCalendar objTwo) {
		if (objOne != null && objTwo != null) {
			return objOne.equals(objTwo);
		} else {
			return objOne == null && objTwo == null;
		}
	}

	public static boolean equals(final Calendar objOne, final Calendar objTwo) {
		if (objOne != null && objTwo != null) {
			return objOne.equals(objTwo);
		} else {
			return objOne == null && objTwo == null;
		}
	}

	public static boolean equalProperties(final TPDBaseObject objOne, final TPDBaseObject objTwo) {
		if (objOne != null && objTwo != null) {
			return objOne.equalProperties(objTwo);
		} else if (objOne == null && objTwo == null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean equals(final BigInteger objOne, final BigInteger objTwo) {
		if (objOne != null && objTwo != null) {
			return objOne.equals(objTwo);
		} else {
			return objOne == null && objTwo == null;
		}
	}

	/**
	 * Both arrays the caller passed are sorted in place, so the caller sees them reordered after
	 * the call. The elements must be mutually comparable, or Arrays.sort throws
	 * ClassCastException.
	 */
	public static boolean equals(final Comparable<?>[] arrayOne, final Comparable<?>[] arrayTwo) {
		if (arrayOne != null && arrayTwo != null) {
			Arrays.sort(arrayOne);
			Arrays.sort(arrayTwo);
			return Arrays.equals(arrayOne, arrayTwo);
		} else {
			return arrayOne == null && arrayTwo == null;
		}
	}

	public static boolean equals(final Collection<?> collOne, final Collection<?> collTwo) {
		boolean oneEmpty = TPDCollectionUtil.nullOrEmpty(collOne);
		boolean twoEmpty = TPDCollectionUtil.nullOrEmpty(collTwo);

		if (oneEmpty && !twoEmpty || !oneEmpty && twoEmpty) {
			return false;
		}

		// Both collections are null or empty
		if (oneEmpty && twoEmpty) {
			return true;
		}

		// Arrays.sort on Object[] uses natural ordering, so the collection elements must implement
		// Comparable.
		Object[] oneArray = new Object[collOne.size()];
		collOne.toArray(oneArray);
		Arrays.sort(oneArray);

		Object[] twoArray = new Object[collTwo.size()];
		collTwo.toArray(twoArray);
		Arrays.sort(twoArray);

		if (!Arrays.equals(oneArray, twoArray)) {
			return false;
		}

		return true;
	}

	/**
	 * A null version counts as valid. Each non-null bound is parsed and applied inclusively. For
	 * example, with min "3.1" and max "3.3", version 3.3 passes because compareTo returns 0, while
	 * 3.4 fails the max test.
	 */
	public static boolean isValidVersion(final TPDVersion version, final String minVersion, final String maxVersion) {

		if (version != null) {
			if (minVersion != null) {
				TPDVersion min = TPDCalculateUtil.makeTpdVersion(minVersion);
				if (version.compareTo(min) < 0) {
					return false;
				}
			}

			if (maxVersion != null) {
				TPDVersion max = TPDCalculateUtil.makeTpdVersion(maxVersion);
				if (version.compareTo(max) > 0) {
					return false;
				}
			}
		}

		return true;
	}

	public static boolean equalsStateMap(final Map<String, TPDOverallState> mapOne,
			final Map<String, TPDOverallState> mapTwo) {
		// A null result from baseEqualsMap means both maps are non-empty and the same size, so the
		// key-by-key comparison is still needed.
		Boolean equals = baseEqualsMap(mapOne, mapTwo);
		if (equals != null) {
			return equals.booleanValue(); // if equals is null the comparison has to go on
		}

		for (String keyOne : mapOne.keySet()) {
			TPDOverallState stateOne = mapOne.get(keyOne);
			TPDOverallState stateTwo = mapTwo.get(keyOne);
			if (stateTwo == null) {
				return false;
			} else if (stateOne != stateTwo) {
				return false;
			}
		}

		// This loop rejects keys that appear only in mapTwo.
		for (String keyTwo : mapTwo.keySet()) {
			if (!mapOne.containsKey(keyTwo)) {
				return false;
			}
		}

		return true;
	}

	public static boolean equalsRaidListMap(final Map<String, Collection<TPDRaid>> mapOne,
			final Map<String, Collection<TPDRaid>> mapTwo) {
		Boolean equals = baseEqualsMap(mapOne, mapTwo);
		if (equals != null) {
			return equals.booleanValue(); // if equals is null the comparison has to go on
		}

		for (String keyOne : mapOne.keySet()) {
			Collection<?> listOne = mapOne.get(keyOne);
			Collection<?> listTwo = mapTwo.get(keyOne);
			// A key missing from mapTwo gives null, which the collection overload treats like an
			// empty list. So an empty list in mapOne matches an absent key here, and only the
			// reverse-key loop below can reject that case.
			if (!equals(listOne, listTwo)) {
				return false;
			}
		}

		for (String keyTwo : mapTwo.keySet()) {
			if (!mapOne.containsKey(keyTwo)) {
				return false;
			}
		}

		return true;
	}

	public static boolean equalsDevTypeListMap(final Map<String, Collection<TPDDevType>> mapOne,
			final Map<String, Collection<TPDDevType>> mapTwo) {
		Boolean equals = baseEqualsMap(mapOne, mapTwo);
		if (equals != null) {
			return equals.booleanValue(); // if equals is null the comparison has to go on
		}

		for (String keyOne : mapOne.keySet()) {
			Collection<?> listOne = mapOne.get(keyOne);
			Collection<?> listTwo = mapTwo.get(keyOne);
			if (!equals(listOne, listTwo)) {
				return false;
			}
		}

		for (String keyTwo : mapTwo.keySet()) {
			if (!mapOne.containsKey(keyTwo)) {
				return false;
			}
		}

		return true;
	}

	public static boolean equalsExportMap(final Map<String, TPDExportState> mapOne,
			final Map<String, TPDExportState> mapTwo) {
		Boolean equals = baseEqualsMap(mapOne, mapTwo);
		if (equals != null) {
			return equals.booleanValue(); // if equals is null the comparison has to go on
		}

		for (String keyOne : mapOne.keySet()) {
			TPDExportState stateOne = mapOne.get(keyOne);
			TPDExportState stateTwo = mapTwo.get(keyOne);
			if (stateTwo == null) {
				return false;
			} else if (stateOne != stateTwo) {
				return false;
			}
		}

		for (String keyTwo : mapTwo.keySet()) {
			if (!mapOne.containsKey(keyTwo)) {
				return false;
			}
		}

		return true;
	}

	public static boolean equalsStringMap(final Map<String, List<String>> mapOne,
			final Map<String, List<String>> mapTwo) {
		Boolean equals = baseEqualsMap(mapOne, mapTwo);
		if (equals != null) {
			return equals.booleanValue(); // if equals is null the comparison has to go on
		}

		// Comparing the key sets first covers both directions, so the value loop below can read
		// mapTwo for every key.
		if (!mapOne.keySet().equals(mapTwo.keySet())) {
			return false;
		}

		for (String key : mapOne.keySet()) {
			if (!TPDCompareUtil.equalsString(mapOne.get(key), mapTwo.get(key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false when either argument is null. Matching uses testSubject.equals, so null
	 * entries in the array never match.
	 */
	public static boolean existsInArray(final Object testSubject, final Object[] array) {
		if (testSubject != null && array != null) {
			for (Object obj : array) {
				if (testSubject.equals(obj)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Returns a three-state answer: TRUE if both maps are null or empty, FALSE if exactly one is
	 * or if their sizes differ, and null if the caller must still compare entries.
	 */
	private static Boolean baseEqualsMap(final Map<?, ?> mapOne, final Map<?, ?> mapTwo) {

		// Check if both are null or empty
		boolean oneEmpty = mapOne == null || mapOne.isEmpty();
		boolean twoEmpty = mapTwo == null || mapTwo.isEmpty();

		if (oneEmpty && !twoEmpty || !oneEmpty && twoEmpty) {
			return Boolean.FALSE;
		}

		// Both collections are null or empty
		if (oneEmpty && twoEmpty) {
			return Boolean.TRUE;
		}

		if (mapOne.size() != mapTwo.size()) {
			return Boolean.FALSE; // no need to continue
		}
		return null;
	}

	/**
	 * A non-null o1 decides through its own equals. A null o1 matches only a null o2.
	 */
	public static boolean objectEquals(final Object o1, final Object o2) {
		return o1 == null && o2 == null || o1 != null && o1.equals(o2);
	}
}
