/*
 * Collects the array's current regular and service alerts, merges them with the cached application
 * alerts, and turns the difference from the cache into an update notification. The connector is
 * asked for a kind of alert only when that kind's component type is among the events this poll
 * handles. Otherwise, or when the connector is missing, a stop was requested, or the connector
 * returns null, the cached alerts of that kind are reused so the compare reports no change for
 * them. When something changed, the store is replaced and the notification queued, followed by a
 * separate threshold-alert notification listing the System Reporter alerts among the changes.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class TPDAlertDataPollJob extends TPDDataPollJob {

    public TPDAlertDataPollJob(TPDCommInfo server, boolean firstPoll, CountDownLatch pollDoneSignal) {
        super(server, firstPoll, TPDManagerType.EVENT, pollDoneSignal);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[] { TPDEventComponentType.ALERT, TPDEventComponentType.SERVICE_ALERT };
    }

    @Override
    protected String getPollerName() {
        return "AlertPoll";
    }

    @Override
    public void _runDataPoll() {
        // Collection of both alert types is marked as started here and marked finished in the
        // finally block, so the finish mark is sent even when fetching or comparing throws.
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.ALERT,
                TPDEventComponentType.SERVICE_ALERT);

        try {
            // The merged list is a new list filled from both sources, so the cached application
            // alerts appended below go into it and not into a list handed back by the connector or
            // the store.
            List<TPDAlert> newAlerts = new ArrayList<TPDAlert>();
            newAlerts.addAll(getNewAlerts());
            newAlerts.addAll(getNewServiceAlerts());

            // Keep the cached application alerts, they are not polled from the array
            dataStore.get(TPDAlert.class, arrayUID, "isApplication", true).addTo(newAlerts);

            // The compare runs against every cached alert of the array; kinds that were not
            // fetched this time, and the application alerts, are supplied from that same cache.
            compare(newAlerts);
        } finally {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.ALERT,
                    TPDEventComponentType.SERVICE_ALERT);
        }
    }

    private List<TPDAlert> getNewAlerts() {
        dataPollersLogger.info(fullPollerName + ": START getNewAlerts");
        try {
            List<TPDAlert> newAlerts;
            // When no ALERT event triggered this poll, the array is not asked at all and the
            // cached non-service alerts take the place of a fresh result.
            if (!containsEvent(TPDEventComponentType.ALERT)) {
                return dataStore.get(TPDAlert.class, arrayUID, "isService", false).cloneList();
            }

            TPDConnector connector = TPDConnectUtil.getConnector(this.arrayUID);
            // With no connector or a stop request the cached non-service alerts are kept, so the
            // compare sees no change for them.
            if (stop || connector == null) {
                return dataStore.get(TPDAlert.class, arrayUID, "isService", false).cloneList();
            }

            newAlerts = connector.getAlerts();

            // Stop is checked again after the connector call, so a stop raised while fetching
            // discards the fetched list; a null result is treated like no answer and falls back to
            // the cache.
            if (stop || newAlerts == null) {
                return dataStore.get(TPDAlert.class, arrayUID, "isService", false).cloneList();
            }
            return newAlerts;
        } finally {
            dataPollersLogger.info(fullPollerName + ": STOP getNewAlerts");
        }
    }

    private List<TPDAlert> getNewServiceAlerts() {
        dataPollersLogger.info(fullPollerName + ": START getNewServiceAlerts");
        try {
            List<TPDAlert> newAlerts;
            // Same selection as for regular alerts, keyed on SERVICE_ALERT events and on the
            // isService flag being true.
            if (!containsEvent(TPDEventComponentType.SERVICE_ALERT)) {
                return dataStore.get(TPDAlert.class, arrayUID, "isService", true).cloneList();
            }

            TPDConnector connector = TPDConnectUtil.getConnector(this.arrayUID);
            // Same rule as for regular alerts: a missing connector or a stop keeps the cached
            // service alerts.
            if (stop || connector == null) {
                return dataStore.get(TPDAlert.class, arrayUID, "isService", true).cloneList();
            }

            newAlerts = connector.getServiceAlerts();
            // A stop raised during getServiceAlerts, or a null result, again falls back to the
            // cached service alerts.
            if (stop || newAlerts == null) {
                return dataStore.get(TPDAlert.class, arrayUID, "isService", true).cloneList();
            }
            return newAlerts;
        } finally {
            dataPollersLogger.info(fullPollerName + ": STOP getNewServiceAlerts");
        }
    }

    /**
     * Builds an ALERT_GENERAL compare result from the cached and new lists and turns it into a
     * notification; the store and the tracker are touched only when that notification is non-null
     * and non-empty, so an unchanged poll writes nothing.
     */
    private void compare(List<TPDAlert> newAlerts) {
        dataPollersLogger.info(fullPollerName + ": START compare");
        try {
            TPDDataCompareResult results;
            IList<TPDAlert> cachedAlerts = dataStore.get(TPDAlert.class, arrayUID);

            results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.ALERT_GENERAL, cachedAlerts, newAlerts);

            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(this.arrayUID, results,
                    getOldestInitiatingEvent());

            if (notification != null && !notification.isEmpty()) {
                // An empty new list is handled by removing the array's alerts by parent rather
                // than by a put; for example, three cached alerts and an empty poll give three
                // removals in the notification and no cached alerts afterwards.
                if (!newAlerts.isEmpty()) {
                    this.dataStore.put(newAlerts, this.arrayUID);
                } else {
                    this.dataStore.removeByParent(TPDAlert.class, this.arrayUID);
                }
                this.notifTracker.addNotification(notification);

                // System Reporter alerts also get their own threshold alert notification
                TPDUpdateNotification srNotification = extractSRNotifications(notification);
                if (srNotification != null && !srNotification.isEmpty()) {
                    this.notifTracker.addNotification(srNotification);
                }

                logIDs(newAlerts, TPDAlert.class);
            }
        } finally {
            dataPollersLogger.info(fullPollerName + ": STOP compare");
        }
    }

    /**
     * Builds a THRESHOLD_ALERT notification from the ALERT_GENERAL UID sets of the given
     * notification, keeping only System Reporter alerts; a section is put only if it has UIDs, so
     * the result can be empty and the caller checks for that.
     */
    private TPDUpdateNotification extractSRNotifications(TPDUpdateNotification notification) {
        dataPollersLogger.info(fullPollerName + ": START extractSRNotifications");
        try {
            TPDUpdateNotification srNotification = new TPDUpdateNotification(this.arrayUID,
                    TPDNotificationType.THRESHOLD_ALERT, getOldestInitiatingEvent());

            Set<String> addedSrAlertUIDs = getSrAlertUIDs(
                    notification.getAdded().get(TPDNotificationSubType.ALERT_GENERAL));
            Set<String> removedSrAlertUIDs = getSrAlertUIDs(
                    notification.getRemoved().get(TPDNotificationSubType.ALERT_GENERAL));
            Set<String> updatedSrAlertUIDs = getSrAlertUIDs(
                    notification.getUpdated().get(TPDNotificationSubType.ALERT_GENERAL));

            if (!addedSrAlertUIDs.isEmpty()) {
                srNotification.putAdded(TPDNotificationSubType.SYSTEM_REPORTER_ALERT, addedSrAlertUIDs);
            }
            if (!removedSrAlertUIDs.isEmpty()) {
                srNotification.putRemoved(TPDNotificationSubType.SYSTEM_REPORTER_ALERT, removedSrAlertUIDs);
            }
            if (!updatedSrAlertUIDs.isEmpty()) {
                srNotification.putUpdated(TPDNotificationSubType.SYSTEM_REPORTER_ALERT, updatedSrAlertUIDs);
            }

            return srNotification;
        } finally {
            dataPollersLogger.info(fullPollerName + ": STOP extractSRNotifications");
        }
    }

    /**
     * Returns a new set, empty for null input; each UID is resolved through the data store
     * singleton, and UIDs with no stored object are skipped, as are alerts whose event type does
     * not start with the System Reporter prefix.
     */
    private Set<String> getSrAlertUIDs(Set<String> alertUIDs) {
        Set<String> srAlertUIDs = new HashSet<String>();
        if (alertUIDs == null) {
            return srAlertUIDs;
        }

        for (String uid : alertUIDs) {
            TPDAlert tpdAlert = (TPDAlert) TPDDataStore.getInstance().get(uid);
            if (tpdAlert == null) {
                continue;
            }
            if (tpdAlert.getEvent().getType().startsWith("System Reporter")) {
                srAlertUIDs.add(uid);
            }
        }
        return srAlertUIDs;
    }

}
