/*
 * Answers alert lookups from per-array index objects. Each query turns an array UID into an
 * AlertsIndexForArray, reads one of its maps, and filters a caller-supplied alert collection down
 * to the alert UIDs found there. Object classes are first passed through
 * TPDAlertsIndexTracker.getCompClass, so lookups key on that class rather than on the concrete
 * class. All alert-list filtering goes through getObjectAlerts. The threshold-rule lookup works
 * differently: it parses a rule name out of the alert's event message and looks the rule up by
 * name.
 */
package com.zennoro.inform.api.internal.tracker;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.PerRequestCache;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides read only access to the alert indexes managed by the
 * TPDAlertsIndexTracker
 * 
 *
 */
public class ReadOnlyAlertIndexImpl implements ReadOnlyAlertIndex {
    static TPDDataStoreInterface dataStore = TPDDataStore.getInstance();
    // empty indexes used for arrays that have no stored AlertsIndexForArray
    static ConcurrentHashMap<String, AlertsIndexForArray> EMPTIES = new ConcurrentHashMap<>();

    /**
     * A null array UID always gets one shared empty index stored under a fixed key. Any other UID
     * is looked up once per request through PerRequestCache. When the data store has no index for
     * that array, an empty index is created once per UID in EMPTIES and reused, so callers never
     * receive null.
     */
    private static AlertsIndexForArray aifa(String arrayuid) {
        if (arrayuid == null) {
            return EMPTIES.computeIfAbsent("NOBODY_NAMES_IT_THIS",
                    AlertsIndexForArray::new);

        }
        return PerRequestCache.getOrCreateViaSupplier(() -> {
            AlertsIndexForArray aifa = (AlertsIndexForArray) dataStore
                    .get(AlertsIndexForArray.uid(arrayuid));
            if (aifa == null) {
                return EMPTIES.computeIfAbsent(arrayuid,
                        AlertsIndexForArray::new);
            }
            return aifa;
        }, "AlertsIndexForArray", "aifa", arrayuid);
    }

    /**
     * Keyed by the normalized class, then by object UID; the value is the set of alert UIDs for
     * that object.
     */
    private Map<Class, Map<String, Set<String>>> objects2alertsMap(String arrayuid) {
        return aifa(arrayuid).objects2alertsMap;
    }

    /**
     * Keyed by the normalized class, then by a grouping key whose value is a set of object UIDs;
     * the (cls, arrayUID) overload below reads the entry whose key is the array UID itself.
     */
    private Map<Class, Map<String, Set<String>>> array2objectsMap(String arrayuid) {
        return aifa(arrayuid).array2objectsMap;
    }

    /**
     * Maps an alert UID to the UID of the object it is indexed under.
     */
    private Map<String, String> alert2objectMap(String arrayuid) {
        return aifa(arrayuid).alert2objectMap;
    }

    @Override
    public List<TPDAlert> getAlerts(TPDBaseObject object, Iterable<TPDAlert> alerts,
            boolean onlyNew) {
        Class cls = getCompClass(object);
        // Uses the object's own array UID. A missing class map or object entry leaves alertsUIDs
        // null, which produces an empty list.
        Map<String, Set<String>> map = objects2alertsMap(object.getArrayUID()).get(cls);
        Set<String> alertsUIDs = null;
        if (map != null) {
            alertsUIDs = map.get(object.getUID());
        }
        return getObjectAlerts(alerts, alertsUIDs, onlyNew);
    }

    @Override
    public <T extends TPDBaseObject> List<TPDAlert> getAlerts(String arrayuid, Iterable<T> objects,
            final Iterable<TPDAlert> alerts, boolean onlyNew) {
        List<TPDAlert> objAlerts = new ArrayList<>();
        if ((objects == null) || !objects.iterator().hasNext()) {
            return objAlerts;
        }
        // The class is taken from the first object only, so every object in the iterable is looked
        // up under that one class's map.
        Class cls = getCompClass(objects.iterator().next());
        Map<String, Set<String>> map = objects2alertsMap(arrayuid).get(cls);
        if (map != null) {
            for (T object : objects) {
                Set<String> alertsUIDs = map.get(object.getUID());
                objAlerts.addAll(getObjectAlerts(alerts, alertsUIDs, onlyNew));
            }
        }
        return objAlerts;
    }

    @Override
    public List<TPDAlert> getAlerts(Class cls, final Iterable<TPDAlert> alerts, boolean onlyNew) {
        ArrayList<TPDAlert> rtn = new ArrayList<>();
        // Runs the per-array lookup for every storage array in the data store and concatenates the
        // results in store order.
        dataStore.get(TPDStorageArray.class).stream()
                .map(TPDBaseObject::getUID)
                .forEach(arrayuid -> rtn.addAll(getAlerts(arrayuid, cls, alerts, onlyNew)));
        return rtn;
    }

    @Override
    public List<TPDAlert> getAlerts(String arrayuid, Class cls, final Iterable<TPDAlert> alerts,
            boolean onlyNew) {
        List<TPDAlert> clsAlerts = new ArrayList<>();
        cls = getCompClass(cls);

        Map<String, Set<String>> alertsMap = objects2alertsMap(arrayuid).get(cls);
        Map<String, Set<String>> objectsMap = array2objectsMap(arrayuid).get(cls);
        if ((alertsMap != null) && (objectsMap != null)) {
            // Collects object UIDs from every grouping key of the class, unlike the (cls,
            // arrayUID) overload, which reads only the entry keyed by the array UID.
            objectsMap.values().forEach(objectUIDs -> {
                objectUIDs.forEach(objectUID -> {
                    clsAlerts.addAll(getObjectAlerts(alerts, alertsMap.get(objectUID), onlyNew));
                });
            });
        }
        return clsAlerts;
    }

    private static List<TPDAlert> getObjectAlerts(final Iterable<TPDAlert> alerts,
            Set<String> alertsUIDs, boolean onlyNew) {
        List<TPDAlert> obAlerts = new ArrayList<>();
        // Returns before scanning when there is nothing to match. Otherwise the whole alerts
        // iterable is scanned once per call, so the cost is objects × alerts.
        if ((alertsUIDs == null) || alertsUIDs.isEmpty()) {
            return obAlerts;
        }
        if (alerts != null) {
            for (TPDAlert al : alerts) {
                if (alertsUIDs.contains(al.getUID())) {
                    // For example, with alertsUIDs {a1, a2}, onlyNew true, and a1 new but a2 not,
                    // only a1 is returned; with onlyNew false, both are returned.
                    if (!onlyNew || al.isNew()) {
                        obAlerts.add(al);
                    }
                }
            }
        }
        return obAlerts;
    }

    @Override
    public List<TPDAlert> getAlerts(Class cls, String arrayUID, final Iterable<TPDAlert> alerts,
            boolean onlyNew) {
        List<TPDAlert> clsAlerts = new ArrayList<>();
        cls = getCompClass(cls);
        Map<String, Set<String>> alertsMap = objects2alertsMap(arrayUID).get(cls);
        Map<String, Set<String>> objectsMap = array2objectsMap(arrayUID).get(cls);
        if ((alertsMap != null) && (objectsMap != null)) {
            // Only object UIDs grouped under the array UID itself are used here.
            if (objectsMap.containsKey(arrayUID)) {
                Set<String> objectUIDs = objectsMap.get(arrayUID);
                for (String objectUID : objectUIDs) {
                    Set<String> alertsUIDs = alertsMap.get(objectUID);
                    clsAlerts.addAll(getObjectAlerts(alerts, alertsUIDs, onlyNew));
                }
            }
        }
        return clsAlerts;
    }

    @Override
    public String getObjectUID(TPDAlert alert) {
        // Returns null when the alert UID is not indexed for its array.
        return alert2objectMap(alert.getArrayUID()).get(alert.getUID());
    }

    @Override
    public Map<String, List<String>> mapAlertsUIDs(String arrayuid, Iterable<TPDBaseObject> objects) {
        Map<Class, Map<String, Set<String>>> classMapMap = objects2alertsMap(arrayuid);
        Map<String, List<String>> responseMap = new HashMap<>();

        for (TPDBaseObject object : objects) {
            Class cls = getCompClass(object.getClass());
            // Objects whose class has no map, or that have no alerts, are left out of the result
            // instead of being mapped to an empty list.
            if (!classMapMap.containsKey(cls)) {
                continue;
            }

            Map<String, Set<String>> alertsMap = classMapMap.get(cls);
            Set<String> alertUIDs = alertsMap.get(object.getUID());

            if ((alertUIDs == null) || alertUIDs.isEmpty()) {
                continue;
            }

            responseMap.put(object.getUID(), TPDCollectionUtil.convertToList(alertUIDs));
        }
        return responseMap;
    }

    @Override
    public List<String> getAlertsUIDs(TPDBaseObject obj) {
        Class cls = getCompClass(obj.getClass());
        String arrayUID = obj.getArrayUID();
        // Falls back to the parent UID when the object carries no array UID.
        if (arrayUID == null)
            arrayUID = obj.getParentUID();
        Map<Class, Map<String, Set<String>>> classMapMap = objects2alertsMap(arrayUID);

        // Returns null, not an empty list, when the class is not indexed at all.
        if (!classMapMap.containsKey(cls)) {
            return null;
        }

        Map<String, Set<String>> alertsMap = classMapMap.get(cls);

        return TPDCollectionUtil.convertToList(alertsMap.get(obj.getUID()));
    }

    /**
     * This method gets the threshold alert rule for the alert by extracting the rule name from the
     * alert message. Arrays older than 3.2.2.160 use a different message wording.
     * 
     * @param alert
     */
    @Override
    public TPDBaseObject getThresholdAlertRule(TPDAlert alert) {
        TPDBaseObject thresholdAlertRule = null;
        String message = alert.getEvent().getMessage();
        TPDStorageArray tpdStorageArray =
                (TPDStorageArray) TPDDataStore.getInstance().get(alert.getArrayUID());
        // The greedy group captures everything between "alert " and the last " with condition".
        // For example, "...alert CpuHigh with condition..." yields "CpuHigh". When no match is
        // found, the method returns null.
        String alertRuleNameExtractionPattern = "alert (.+) with condition";
        if ((tpdStorageArray.getVersion() != null)
                && (tpdStorageArray.getVersion().lessThan(TPDCalculateUtil.makeTpdVersion("3.2.2.160")))) {
            alertRuleNameExtractionPattern = "criterion (.+) with condition";
        }
        final Pattern pattern = Pattern.compile(alertRuleNameExtractionPattern);
        final Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String alertRuleName = matcher.group(1);
            thresholdAlertRule = dataStore.getByName(TPDThresholdAlert.class,
                    alert.getArrayUID(), alertRuleName);
        }
        return thresholdAlertRule;
    }

    /**
     * gets the class from where the alert index should be stored
     * 
     * @param o
     */
    Class getCompClass(TPDBaseObject o) {
        // Delegates so that lookups normalize classes exactly as the tracker does.
        return TPDAlertsIndexTracker.getCompClass(o);
    }

    /**
     * gets the class from where the alert index should be stored
     * 
     * @param o
     */
    Class getCompClass(Class o) {
        return TPDAlertsIndexTracker.getCompClass(o);
    }

}
