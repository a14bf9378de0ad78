/*
 * Static helpers that build, merge, copy, filter and project collections of inform data objects,
 * along with a few array and string conversions. The methods share no state and do not call one
 * another, except the toString and synchronized wrappers, which delegate to sibling overloads.
 * Null input is handled in three ways. Copying and conversion helpers such as convertToList, copy,
 * deepCopyXlat, toStrings, toString and removeDuplicates return null for null. The make*
 * projections and combine return a fresh empty collection. The addUnique family ignores a null
 * element or source.
 */
package com.zennoro.inform.data.util;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.event.internal.TPDComponentID;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.op.TPDPortPair;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public abstract class TPDCollectionUtil
{
    /**
     * Counts a non-null container of only null elements as empty, so [null, null] gives true and
     * [null, "a"] gives false. This overload asks for one iterator for the emptiness check and a
     * second one for the scan.
     */
    public static boolean nullOrEmpty(Iterable<?> array) {
        if ((array == null) || (!array.iterator().hasNext())) {
            return true;
        }

        for (Object item : array) {
            if (item != null)
                return false;
        }
        return true;
    }

    /**
     * Same rule as the Iterable overload, but emptiness is read from size() first.
     */
    public static boolean nullOrEmpty(IList<?> array) {
        if ((array == null) || (array.size() == 0)) {
            return true;
        }

        for (Object item : array) {
            if (item != null)
                return false;
        }
        return true;
    }

    /**
     * Same null-only rule, using isEmpty() for the quick check.
     */
    public static boolean nullOrEmpty(Collection<?> array) {
        if ((array == null) || (array.isEmpty())) {
            return true;
        }

        for (Object item : array) {
            if (item != null)
                return false;
        }
        return true;
    }

    /**
     * Returns a mutable ArrayList, which is empty rather than holding a null when initial is null.
     */
    public static List<String> create(@Nullable String initial)
    {
        List<String> list = new ArrayList<String>();
        if (initial != null) {
            list.add(initial);
        }
        return list;
    }

    public static Set<String> createSet(@Nullable String initial)
    {
        Set<String> set = new HashSet<String>();
        if (initial != null) {
            set.add(initial);
        }
        return set;
    }

    /**
     * Unlike the String overload, a null initial is added as a list element.
     */
    public static <T extends TPDBaseObject> List<T> create(T initial)
    {
        List<T> list = new ArrayList<T>();
        list.add(initial);
        return list;
    }

    public static List<Long> create(long initial)
    {
        List<Long> list = new ArrayList<Long>();
        list.add(initial);
        return list;
    }

    public static List<TPDComponentID> create(TPDComponentID initial)
    {
        List<TPDComponentID> list = new ArrayList<TPDComponentID>();
        list.add(initial);
        return list;
    }

    public static List<TPDPortPair> create(TPDPortPair initial)
    {
        List<TPDPortPair> list = new ArrayList<TPDPortPair>();
        list.add(initial);
        return list;
    }

    /**
     * Copies the array's elements in their original order.
     */
    public static List<TPDNotificationSubType> create(TPDNotificationSubType[] array) {
        List<TPDNotificationSubType> list = new ArrayList<TPDNotificationSubType>();
        Collections.addAll(list, array);
        return list;
    }

    /**
     * Has no null check, unlike convertToList below, so a null set fails inside addAll.
     */
    public static List<String> create(Set<String> set) {
        List<String> list = new ArrayList<String>();
        list.addAll(set);
        return list;
    }

    public static List<Class> create(Class initial)
    {
        List<Class> list = new ArrayList<Class>();
        list.add(initial);
        return list;
    }

    /**
     * Returns null for null input, so callers must tell "no set" apart from an empty one.
     */
    public static List<String> convertToList(Set<String> set) {
        if (set == null)
            return null;

        List<String> list = new ArrayList<String>();
        list.addAll(set);
        return list;
    }

    public static List<TPDBaseObject> convertToList(Collection<TPDBaseObject> collection) {
        if (collection == null)
            return null;

        List<TPDBaseObject> list = new ArrayList<TPDBaseObject>();
        list.addAll(collection);
        return list;
    }

    /**
     * Adds the raid to the list if it is not null  and
     * if not already in the list.
     */
    public static void addUnique(Collection<TPDRaid> dest, TPDRaid raid) {
        // Uses the collection's contains for the duplicate check, so on a List each call is a
        // linear scan that relies on the element's equals.
        if (raid == null) return;
        if (!dest.contains(raid)) {
            dest.add(raid);
        }
    }

    public static void addUnique(Collection<TPDDevType> dest, TPDDevType devType) {
        if (devType == null) return;
        if (!dest.contains(devType)) {
            dest.add(devType);
        }
    }

    /**
     * Adds the string to the list if it is not null
     */
    public static void addUnique(Set<String> dest, String string) {
        // The destination is a Set, so add itself drops duplicates and no contains check is
        // needed.
        if (string == null) return;
        dest.add(string);
    }

    public static void addUnique(Set<String> dest, Collection<String> src) {
        if (src == null) return;
        for (String srcObj : src) {
            dest.add(srcObj);
        }
    }

    /**
     * Adds all the unique source strings to the destination
     * collection of strings.
     */
    public static void addUnique(Collection<String> dest, Collection<String> src) {
        // Checks against dest as it grows, so duplicates inside src also collapse: src [a, a, b]
        // into an empty list gives [a, b].
        if (src == null) return;
        for (String srcObj : src) {
           if (!dest.contains(srcObj)) {
               dest.add(srcObj);
           }
        }
    }

    public static void addUnique(Collection<TPDTpType> dest, TPDTpType tpType) {
        if (tpType == null) return;
        if (!dest.contains(tpType)) {
            dest.add(tpType);
        }
    }

    /**
     * Works for any element type under TPDBaseObject; uniqueness follows that type's equals.
     */
    public static <T extends TPDBaseObject> void addUniqueObjects(Collection<T> dest, Iterable<? extends T> src) {
        if (src == null) return;

        for (T srcObj : src) {
            if (!dest.contains(srcObj)) {
                dest.add(srcObj);
            }
        }
    }

    public static void addUniqueLong(Set<Long> dest, Collection<Long> src) {
        if (src == null) return;
        for (Long srcObj : src) {
            dest.add(srcObj);
        }
    }


    /**
     * Concatenates collection1 and then collection2 and keeps duplicates; a null input counts as
     * empty.
     */
    public static List<TPDBaseObject> combine(Collection<TPDBaseObject> collection1, Collection<TPDBaseObject> collection2)
    {
        List<TPDBaseObject> combo = new ArrayList<TPDBaseObject>();
        if (collection1 != null) {
            combo.addAll(collection1);
        }
        if (collection2 != null) {
            combo.addAll(collection2);
        }
        return combo;
    }

    public static List<String> combineStrings(Collection<String> collection1, Collection<String> collection2)
    {
        List<String> combo = new ArrayList<String>();
        if (collection1 != null) {
            combo.addAll(collection1);
        }
        if (collection2 != null) {
            combo.addAll(collection2);
        }
        return combo;
    }

    /**
     * Result order is failed, then degraded, then additional; duplicates across the arrays are
     * kept.
     */
    public static List<TPDXlatType> combineStates(TPDXlatType[] failed, TPDXlatType[] degraded, TPDXlatType[] additional)
    {
        List<TPDXlatType> combo = new ArrayList<TPDXlatType>();
        if (failed != null) {
            for (TPDXlatType xlatType : failed) {
                combo.add(xlatType);
            }
        }
        if (degraded != null) {
            for (TPDXlatType xlatType : degraded)
            {
                combo.add(xlatType);
            }
        }
        if (additional != null) {
            for (TPDXlatType xlatType : additional)
            {
                combo.add(xlatType);
            }
        }
        return combo;
    }

    /**
     * Makes a shallow copy: a new list that holds the same element references. A Set argument with
     * static type Set binds to the overload below and yields a HashSet.
     */
    public static <T> List<T> copy(Collection<T> original)
    {
        if (original == null) {
            return null;
        }
        List<T> copy = new ArrayList<T>();
        copy.addAll(original);
        return copy;
    }

    public static <T> Set<T> copy(Set<T> original)
    {
        if (original == null) {
            return null;
        }
        Set<T> copy = new HashSet<T>();
        copy.addAll(original);
        return copy;
    }


    /**
     * The new list holds the same TPDXlatType references as the original; only the container is
     * new.
     */
    public static List<TPDXlatType> deepCopyXlat(Collection<TPDXlatType> original)
    {
        if (original == null)
        {
            return null;
        }
        List<TPDXlatType> copy = new ArrayList<TPDXlatType>();
        for (TPDXlatType xlatType : original)
        {
            copy.add(xlatType);
        }
        return copy;
    }

    /**
     * Copies element references slot by slot into a new array of the same length.
     */
    public static TPDXlatType[] deepCopyXlat(TPDXlatType[] original)
    {
        if (original == null)
        {
            return null;
        }
        int size = original.length;
        TPDXlatType[] copy = new TPDXlatType[size];
        for (int i = 0; i < size; i++)
        {
            copy[i] = original[i];
        }
        return copy;
    }

    /**
     * Each element's toString gives the text, so a null element throws when it is reached.
     */
    public static List<String> toStrings(Collection<TPDDevicePos> devicePos) {
        if (devicePos == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (TPDDevicePos pos : devicePos) {
            list.add(pos.toString());
        }
        return list;
    }

    /**
     * Keeps iteration order and duplicates; null or empty input gives a new empty list.
     */
    public static <T extends TPDBaseObject> List<String> makeUIDs(Collection<T> objects) {
        List<String> UIDs = new ArrayList<String>();
        if (objects == null || objects.isEmpty()) {
            return UIDs;
        }
        for (T object : objects) {
            UIDs.add(object.getUID());
        }
        return UIDs;
    }


    /**
     * IList version of makeUIDs with the same order, duplicate and empty rules.
     */
    public static <T extends TPDBaseObject> List<String> makeUIDs(IList<T> objects) {
        List<String> UIDs = new ArrayList<String>();
        if (objects == null || objects.isEmpty()) {
            return UIDs;
        }
        for (T object : objects) {
            UIDs.add(object.getUID());
        }
        return UIDs;
    }


    /**
     * Collecting into a HashSet collapses repeated UIDs and drops any order.
     */
    public static <T extends TPDBaseObject> Set<String> makeUIDsSet(IList<T> objects) {
        Set<String> UIDs = new HashSet<String>();
        if (objects == null || objects.isEmpty()) {
            return UIDs;
        }
        for (T object : objects) {
            UIDs.add(object.getUID());
        }
        return UIDs;
    }

    public static <T extends TPDBaseObject> Set<String> makeUIDsSet(Collection<T> objects) {
        Set<String> UIDs = new HashSet<String>();
        if (objects == null || objects.isEmpty()) {
            return UIDs;
        }
        for (T object : objects) {
            UIDs.add(object.getUID());
        }
        return UIDs;
    }

    /**
     * Duplicate parent UIDs collapse into one entry; a null parent UID would be stored once as a
     * null element.
     */
    public static <T extends TPDBaseObject> Collection<String> makeParentUIDs(Collection<T> list)
    {
        Set<String> parentUIDs = new HashSet<String>();
        if (list == null) {
            return parentUIDs;
        }

        for (TPDBaseObject object : list) {
            String parentUID = object.getParentUID();
            if (!parentUIDs.contains(parentUID)) {
                parentUIDs.add(parentUID);
            }
        }
        return parentUIDs;
    }

    /**
     * Names come out in iteration order, one per object, duplicates included.
     */
    public static List<String> makeNames(IList<? extends TPDBaseObject> objects) {
        List<String> names = new ArrayList<String>();
        if (objects == null || objects.isEmpty()) {
            return names;
        }
        for (TPDBaseObject object : objects) {
            names.add(object.getName());
        }
        return names;
    }

    public static List<String> makeNames(Collection<? extends TPDBaseObject> objects) {
        List<String> names = new ArrayList<String>();
        if (objects == null || objects.isEmpty()) {
            return names;
        }
        for (TPDBaseObject object : objects) {
            names.add(object.getName());
        }
        return names;
    }


    /**
     * Set form of makeNames, so repeated names appear once.
     */
    public static <T extends TPDBaseObject> Set<String> makeNamesSet(Collection<T> objects) {
        Set<String> names = new HashSet<String>();
        if (objects == null || objects.isEmpty()) {
            return names;
        }
        for (T object : objects) {
            names.add(object.getName());
        }
        return names;
    }

    /**
     * Keeps only the names of objects whose UID is listed in objUIDs. objUIDs must be non-null
     * whenever objects is non-empty, because it is queried without a check.
     */
    public static Collection<String> makeNames(Collection<TPDBaseObject> objects,
                                               Collection<String> objUIDs) {
        Set<String> names = new HashSet<String>();
        if (objects == null || objects.isEmpty()) {
            return names;
        }
        for (TPDBaseObject object : objects) {
            if (objUIDs.contains(object.getUID())) {
                names.add(object.getName());
            }
        }
        return names;
    }

    /**
     * Builds one TPDComponentID per object through TPDComponentID.make. Any duplicates are dropped
     * according to that class's equals.
     */
    public static Set<TPDComponentID> makeComponentIDs(Collection<TPDBaseObject> objects) {
        Set<TPDComponentID> compIDs = new HashSet<TPDComponentID>();
        if (objects == null || objects.isEmpty()) {
            return compIDs;
        }
        for (TPDBaseObject object : objects) {
            compIDs.add(TPDComponentID.make(object));
        }
        return compIDs;
    }

    /**
     * TPDDevType.UNKNOWN works as a wildcard that accepts every volume; any other devType keeps
     * only volumes of exactly that type. volumes must not be null.
     */
    public static  Collection<String> makeVolumeNames(Collection<TPDVolume> volumes, TPDDevType devType) {
            Set<String> volNames = new HashSet<String>();
            for (TPDVolume vol : volumes)
            {
                if (devType != TPDDevType.UNKNOWN && (devType != vol.getDeviceType())) {
                    continue;
                }

                if (!volNames.contains(vol.getName()))
                {
                    volNames.add(vol.getName());
                }
            }
            return volNames;
    }

    /**
     * Every element must really be a TPDRemoteCopyGroupVolume or the cast throws. Array UIDs keep
     * first-seen order with no repeats.
     */
    public static List<String> makeRCVolumesArrayUIDs(Collection<TPDBaseObject> rcVolumes) {
        List<String> parentUIDs = new ArrayList<String>();
        if (rcVolumes == null) {
            return parentUIDs;
        }

        for (TPDBaseObject object : rcVolumes) {
            TPDRemoteCopyGroupVolume rcVolume = (TPDRemoteCopyGroupVolume) object;
            String arrayUID = rcVolume.getArrayUID();
            if (!parentUIDs.contains(arrayUID)) {
                parentUIDs.add(arrayUID);
            }
        }
        return parentUIDs;
    }

    /**
     * Maps each component ID to its name in list order; null or empty input gives an empty list.
     */
    public static List<String> makeNames(List<TPDComponentID> compIDs) {
        List<String> names = new ArrayList<String>();
        if (compIDs == null || compIDs.isEmpty()) {
            return names;
        }
        for (TPDComponentID compID : compIDs) {
            names.add(compID.getName());
        }
        return names;
    }

    /**
     * Same as the names projection, but collects each ID's numeric id.
     */
    public static List<Long> makeIDs(List<TPDComponentID> compIDs) {
        List<Long> ids = new ArrayList<Long>();
        if (compIDs == null || compIDs.isEmpty()) {
            return ids;
        }
        for (TPDComponentID compID : compIDs) {
            ids.add(compID.getId());
        }
        return ids;
    }

    /**
     * Gathers each object's getID into a set, so equal IDs count once.
     */
    public static <T extends TPDBaseObject> Set<Long> makeIDsSet(Collection<T> objects) {
        Set<Long> ids = new HashSet<Long>();
        if (objects == null || objects.isEmpty()) {
            return ids;
        }
        for (T object : objects) {
            ids.add(object.getID());
        }
        return ids;
    }

    /**
     * List.remove(Object) removes only the first match, so a member that occurs twice in target
     * loses one copy per time it appears in members.
     */
    public static void remove(List<String> target, List<String> members) {
        for (String member : members) {
            target.remove(member);
        }
    }

    /**
     * Splits [0, size) into pages of count items, mapping each start index to its exclusive end.
     * Size 5 and count 2 give {0=2, 2=4, 4=5}. An empty list gives {0=0}. count is expected to be
     * above zero, and the result is a HashMap, so its key order is unspecified.
     */
    public static Map<Integer, Integer> getFromToIndexes(Collection<String> list, int count) {
        Map<Integer, Integer> fromToMap = new HashMap<Integer, Integer>();

        int size = list.size();
        int fromIndex = 0;
        int toIndex = count;
        do {
            if (toIndex > size) {
                // Don't go past the end of the list.
                toIndex = size;
            }
            fromToMap.put(fromIndex, toIndex);
            if (toIndex == size) {
                return fromToMap;
            }

            fromIndex = toIndex;
            toIndex = toIndex + count;

        } while (true);

    }

    /**
     * Uses a single space as the separator.
     */
    public static String toString(Collection<String> strings) {
        return toString(strings, ' ');
    }

    /**
     * The separator goes between elements only, so ["a","b"] with ',' gives "a,b" and an empty
     * collection gives "". A null element is appended as the text "null".
     */
    public static String toString(Collection<String> strings, char sep) {
        if (strings == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        boolean insertSep = false;
        for (String string : strings) {
            if (insertSep) {
                buf.append(sep);
            } else {
                insertSep = true;
            }
            buf.append(string);
        }
        return buf.toString();
    }

    /**
     * Keeps the first occurrence of each value in array order. A null entry is kept once, because
     * ArrayList.contains matches null.
     */
    public static String [] removeDuplicates(String[] array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> temp = new ArrayList<String>();
        for (String value : array) {
            if (!temp.contains(value)) {
                temp.add(value);
            }
        }
        String[] fixed = new String[temp.size()];
        temp.toArray(fixed);
        return fixed;
    }

    /**
     * This is an unchecked cast that returns the same list object; no element is checked to be a
     * B, so a mismatch surfaces only when an element is used.
     */
    public static <A extends TPDBaseObject, B extends TPDBaseObject> List<B> convert(List<A> tpdBaseObjects)
    {
        return (List<B>) (List) tpdBaseObjects;
    }

    /**
     * For unordered collections, "first" is whatever the iterator yields first; null or empty
     * input gives null.
     */
    public static <T extends TPDBaseObject> T getFirst(Collection<T> collection)
    {
        if (collection != null)
        {
            Iterator<T> iter = collection.iterator();
            if (iter.hasNext()) {
                return iter.next();
            }
        }
        return null;
    }

    /**
     * A null list becomes a synchronized view over an immutable empty list, so adding to the
     * result throws UnsupportedOperationException.
     */
    public static <T> List<T> synchronizedList(List<T> list) {
        return Collections.synchronizedList(ensureNotNull(list));
    }

    public static <K, V> Map<K, V> synchronizedMap(Map<K, V> map) {
        return Collections.synchronizedMap(ensureNotNull(map));
    }

    public static <T> Set<T> synchronizedSet(Set<T> set) {
        return Collections.synchronizedSet(ensureNotNull(set));
    }

    /**
     * Substitutes the shared immutable empty list for null; a non-null list is returned as is.
     */
    public static <T> List<T> ensureNotNull(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static <K, V> Map<K, V> ensureNotNull(Map<K, V> map) {
        return map == null ? Collections.<K, V>emptyMap() : map;
    }

    public static <T> Set<T> ensureNotNull(Set<T> set) {
        return set == null ? Collections.<T>emptySet() : set;
    }

}
