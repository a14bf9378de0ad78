package com.zennoro.inform.api.internal.tracker;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The alert index of one array, as kept by TPDAlertsIndexTracker and stored into the data store
 * (under uid(arrayUID), with the array as parent) for ReadOnlyAlertIndexImpl to read.
 */
public class AlertsIndexForArray extends TPDBaseObject {

    private static final long serialVersionUID = 1L;

    /** component class to object UID to that object's alert UIDs */
    final Map<Class, Map<String, Set<String>>> objects2alertsMap = new HashMap<>();

    /** component class to array UID to the UIDs of the objects of that class */
    final Map<Class, Map<String, Set<String>>> array2objectsMap = new HashMap<>();

    /** alert UID to the UID of the object it is attached to */
    final Map<String, String> alert2objectMap = new HashMap<>();

    public AlertsIndexForArray(String arrayUID) {
        // The store UID is derived from the array UID, and the array is passed to the base as the
        // second argument.
        super(uid(arrayUID), arrayUID);
        this.arrayUID = arrayUID;
    }

    /**
     * @return the data store UID of the index of the given array
     */
    public static String uid(String arrayUID) {
        // Example: array "1234" gives "AlertsIndexForArray:1234".
        return "AlertsIndexForArray:" + arrayUID;
    }

    /**
     * @return a copy whose maps and sets are all new, so later changes to this index do not reach it
     */
    public AlertsIndexForArray deepCopy() {
        // The copy is built from the same array UID, so it keeps the same store UID.
        AlertsIndexForArray copy = new AlertsIndexForArray(arrayUID);
        copyMap(objects2alertsMap, copy.objects2alertsMap);
        copyMap(array2objectsMap, copy.array2objectsMap);
        // The values are strings, so a plain putAll is enough here.
        copy.alert2objectMap.putAll(alert2objectMap);
        return copy;
    }

    private static void copyMap(Map<Class, Map<String, Set<String>>> from, Map<Class, Map<String, Set<String>>> to) {
        from.forEach((cls, map) -> {
            Map<String, Set<String>> mapCopy = new HashMap<>();
            // Each set is copied, so adding an alert UID to the copy leaves the original
            // untouched.
            map.forEach((uid, set) -> mapCopy.put(uid, new HashSet<>(set)));
            to.put(cls, mapCopy);
        });
    }
}
