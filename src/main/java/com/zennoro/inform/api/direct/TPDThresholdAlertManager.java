/*
 * Sends threshold-alert changes for a storage array to the connector that the inherited apiAdapter
 * holds for that array's UID, and answers reads from the shared dataStore. Each write finds its
 * connector by the array's UID, or by the parent UID of an existing alert, and does nothing when
 * there is none. createAndGetThresholdAlert follows the create with a cache refresh and a poll,
 * then searches the store by name and array. The constructor subscribes the instance to
 * THRESHOLD_ALERT notifications from the tracker.
 */
package com.zennoro.inform.api.direct;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDThresholdAlertManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.polljobs.ThresholdAlertChangesJob;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDModifyThresholdAlertStateOp;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDThresholdAlertOp;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TPDThresholdAlertManager extends TPDNotificationManager implements TPDThresholdAlertManagerIfc {

    /**
     * Static but assigned in the instance constructor, so every new instance reassigns it.
     */
    private static Logger logger = null;
    private TPDApiAdapter adapter = null;

    /**
     * Private, so instances are made only inside this class, and each one registers itself as a
     * listener when it is built.
     */
    private TPDThresholdAlertManager()
    {
        logger = Logger.getLogger(TPDThresholdAlertManager.class);
        adapter = TPDApiAdapter.getInstance();

        // Register a listener for threshold alert events.
        final TPDNotificationTracker tracker = TPDNotificationTracker.getInstance();
        // Registration is the last step, after logger and adapter are set, so a notification
        // delivered right away finds both fields assigned.
        tracker.addListener(this, TPDNotificationType.THRESHOLD_ALERT);
    }

    @Override
    public void createThresholdAlert(final TPDStorageArray array, final TPDThresholdAlertOp createThresholdAlert)
        throws TPDException
    {
        final String arrayUID = array.getUID();
        // A null connector means the request is dropped without an error, and the caller cannot
        // tell this from success.
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createThresholdAlert(createThresholdAlert);
        }
    }

    @Override
    public TPDThresholdAlert createAndGetThresholdAlert(final TPDStorageArray array,
                                                        final TPDThresholdAlertOp createThresholdAlert)
        throws TPDException
    {
        final String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.createThresholdAlert(createThresholdAlert);
            // The op's name is the key used to find the new alert in the store, together with the
            // array UID.
            return pollCreatedThresholdAlert(arrayUID, createThresholdAlert.getName());
        }

        // Returned when the array has no connector; the poll can also return null when no stored
        // alert matches.
        return null;
    }

    @Override
    public IList<TPDThresholdAlert> getThresholdAlerts()
    {
        return dataStore.get(TPDThresholdAlert.class);
    }

    @Override
    public IList<TPDThresholdAlert> getThresholdAlerts(final TPDStorageArray array)
    {
        // Looks up by the array's own UID, as isAlertExists and pollCreatedThresholdAlert
        // match alerts against the array's own UID.
        return dataStore.get(TPDThresholdAlert.class, array.getUID());
    }

    @Override
    public TPDThresholdAlert getSingleThresholdAlert(String UID)
    {
        // The cast throws ClassCastException if the UID belongs to a stored object of another
        // type.
        return (TPDThresholdAlert) dataStore.get(UID);
    }

    @Override
    public void modifyThresholdAlertState(final TPDThresholdAlert thresholdAlert,
                                          final TPDModifyThresholdAlertStateOp modifyThresholdAlertState)
        throws TPDException
    {
        if(thresholdAlert == null) {
            return;
        }
        // An alert's parent UID is its array's UID, so this selects the same connector the create
        // methods use.
        final String arrayUID = thresholdAlert.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // Take the alert name from the existing alert.
            modifyThresholdAlertState.setName(thresholdAlert.getName());
            // The caller's op has been changed in place, so any name it held before is
            // overwritten.
            conn.modifyThresholdAlertState(modifyThresholdAlertState);
        }
    }

    @Override
    public void editThresholdAlert(final TPDThresholdAlert thresholdAlert,
                                   final TPDThresholdAlertOp editThresholdAlert)
        throws TPDException
    {
        if(thresholdAlert == null) {
            return;
        }
        final String arrayUID = thresholdAlert.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // The op is passed on as given, and nothing from thresholdAlert is copied into it.
            conn.editThresholdAlert(editThresholdAlert);
        }
    }

    @Override
    public void removeThresholdAlert(final TPDThresholdAlert thresholdAlert)
        throws TPDException
    {
        if(thresholdAlert == null) {
            return;
        }
        final String arrayUID = thresholdAlert.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // Only the alert's name goes into the op, because the connector is already bound to
            // the array.
            conn.removeThresholdAlert(new TPDBaseOp(thresholdAlert.getName()));
        }
    }

    @Override
    public void removeThresholdAlerts(final List<TPDThresholdAlert> thresholdAlerts)
        throws TPDException
    {
        Map<String, List<TPDThresholdAlert>> thresholdAlertMap = new HashMap<>();

        // A null list does nothing, and an empty list yields no groups and so no connector calls.
        if(thresholdAlerts == null) {
            return;
        }

        // Group the threshold alerts by the UID of their array.
        for (TPDThresholdAlert thresholdAlert : thresholdAlerts) {
            final String arrayUID = thresholdAlert.getParentUID();
            // Example: A1 and A2 on array X and B1 on array Y give {X=[A1,A2], Y=[B1]}, so the
            // loop below makes two connector calls instead of three.
            thresholdAlertMap.computeIfAbsent(arrayUID, (key) -> new ArrayList<>()).add(thresholdAlert);
        }

        // Remove the grouped threshold alerts from each array.
        for (Map.Entry<String, List<TPDThresholdAlert>> entry : thresholdAlertMap.entrySet()) {
            final String arrayUID = entry.getKey();
            // HashMap iteration order is unspecified, so arrays are handled in no fixed order, and
            // a TPDException from one call ends the loop before later arrays are handled.
            TPDConnector conn = apiAdapter.getConnector(arrayUID);
            if (conn != null) {
                List<String> alertsToBeRemoved = new ArrayList<>();
                for (TPDThresholdAlert alert : entry.getValue()) {
                    alertsToBeRemoved.add(alert.getName());
                }
                conn.removeThresholdAlerts(new TPDBaseListOp(alertsToBeRemoved));
            }
        }
    }

    private TPDThresholdAlert pollCreatedThresholdAlert(String arrayUID, String thresholdAlertName)
    {
        List<String> names = new ArrayList<>();
        names.add(thresholdAlertName);

        // A one-element array lets the lambdas below store the result, since a captured local must
        // be effectively final.
        final TPDThresholdAlert[] createdThresholdAlert = { null };

        // The poll reads the array's criteria from the cache their changes job refreshes every 20
        // seconds, so the cache is refreshed first; the poll runs before the data store lookup so
        // that the store can hold the new alert when it is searched.
        new ThresholdAlertChangesJob(arrayUID)._run();
        TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.THRESHOLD_ALERT, 0);

        // Each match on this array overwrites the holder in turn, so if the store has several
        // alerts with this name on the array, the last one iterated is returned; null is returned
        // when none match.
        names.forEach((name) -> {
            IList<TPDThresholdAlert> thresholdAlerts = dataStore.getByName(TPDThresholdAlert.class, name);
            thresholdAlerts.forEach((thresholdAlert) -> {
                if (TPDStringUtil.nonNullEquals(arrayUID, thresholdAlert.getParentUID())) {
                    createdThresholdAlert[0] = thresholdAlert;
                }
            });
        });

        return createdThresholdAlert[0];
    }

    @Override
    public TPDManagerType getLoadType() { return TPDManagerType.THRESHOLD_ALERT; }

    @Override
    public boolean isAlertExists(final TPDStorageArray array, final String name) throws TPDException
    {
        // A null array gives false instead of throwing.
        if (array == null) return false;
        return dataStore.containsWithName(TPDThresholdAlert.class, array.getUID(), name);
    }
}
