package com.zennoro.inform.api.internal.tracker;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.TPDAlert;

import java.util.List;
import java.util.Map;

/**
 * This interface provides read only access to the alert indexes managed by the
 * TPDAlertsIndexTracker
 * 
 *
 */
public interface ReadOnlyAlertIndex {

    /**
     * directly retrieve the alerts from alert objects in memory.
     * 
     * @param obj
     * @param alerts
     * @param onlyNew
     */
    List<TPDAlert> getAlerts(TPDBaseObject obj, final Iterable<TPDAlert> alerts, boolean onlyNew);

    /**
     * directly retrieve the alerts from alert objects in memory.
     * 
     * @param objects
     * @param alerts
     * @param arrayUID
     * @param onlyNew
     */
    <T extends TPDBaseObject> List<TPDAlert> getAlerts(String arrayUID, Iterable<T> objects,
            final Iterable<TPDAlert> alerts, boolean onlyNew);

    /**
     * directly retrieve the alerts from alert objects in memory.
     * 
     * @param cls
     *            object class
     * @param alerts
     *            all the alerts
     * @param onlyNew
     *            getting only new alerts
     */
    List<TPDAlert> getAlerts(Class cls, final Iterable<TPDAlert> alerts, boolean onlyNew);

    /**
     * directly retrieve the alerts from alert objects in memory.
     * 
     * @param arrayUID
     * @param cls
     *            object class
     * @param alerts
     *            all the alerts
     * @param onlyNew
     *            getting only new alerts
     */
    List<TPDAlert> getAlerts(String arrayUID, Class cls, final Iterable<TPDAlert> alerts,
            boolean onlyNew);

    /**
     * directly retrieve the alerts from alert objects in memory.
     * 
     * @param cls
     *            object class
     * @param arrayUID
     * @param alerts
     *            all the alerts
     * @param onlyNew
     *            getting only new alerts
     */
    List<TPDAlert> getAlerts(Class cls, String arrayUID, final Iterable<TPDAlert> alerts,
            boolean onlyNew);

    /**
     * find the object that fired the given alert
     * 
     * @param alert
     */
    String getObjectUID(TPDAlert alert);

    /**
     * map a group of objects to the UIDs of their associated alerts
     * 
     * @param arrayUID
     * @param objects
     */
    Map<String, List<String>> mapAlertsUIDs(String arrayUID, Iterable<TPDBaseObject> objects);

    /**
     * gets a list of the UIDS for the alerts associated with the object
     * 
     * @param obj
     */
    List<String> getAlertsUIDs(TPDBaseObject obj);

    /**
     * This method gets the threshold alert rule for the alert
     * 
     * @param alert
     */
    TPDBaseObject getThresholdAlertRule(TPDAlert alert);
}
