/*
 * Polls one array's object sets and records which set kinds changed. pollObjSets() fetches the
 * sets from the connector, brings state and shadow objects over from the cached copies, and then
 * compares each of the six set subtypes separately. Each subtype's differences go into one
 * OBJECT_SET notification. Only when that notification has content does the job write the store,
 * log names, remember the changed subtypes for isUpdated() and queue the notification.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class TPDObjectSetDataPollJob extends TPDDataPollJob {

    public TPDObjectSetDataPollJob(TPDCommInfo server, boolean isInitialLoad, CountDownLatch latch) {
        // Unlike the logical-disk poll, this job passes its feature and manager type to the base
        // constructor.
        super(server, isInitialLoad, TPDFeature.OBJECTS_SET, TPDManagerType.OBJ_SET, latch);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[] { TPDEventComponentType.OBJECT_SET };
    }
    @Override
    protected String getPollerName() {
        return "ObjectSetPoll";
    }

    @Override
    public void _runDataPoll() {
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.OBJECT_SET);

        try {
            pollObjSets();
        } finally {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.OBJECT_SET);
        }
    }

    // track all subtypes that have updates
    private Set<TPDNotificationSubType> updated = null;

    /**
     * Returns false until a poll has produced a non-empty notification. After that, it answers
     * from the subtypes of the most recent non-empty notification.
     */
    public boolean isUpdated(TPDNotificationSubType subType) {
        if (updated != null && updated.contains(subType))
            return true;

        return false;
    }

    private void pollObjSets() {

        TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
        if (stop || conn == null)
            return;

        List<TPDObjectSet> newSets = conn.getObjSets();
        if (stop || newSets == null)
            return;

        IList<TPDObjectSet> cachedSets = dataStore.get(TPDObjectSet.class, arrayUID);

        // get worst states to shadow objects
        TPDPollUtil.updateState(newSets, cachedSets);

        // Do not delete shadow objects from cached list if in new system set
        TPDPollUtil.moveShadowObjects(newSets, cachedSets);

        // create notification container
        TPDUpdateNotification notification = new TPDUpdateNotification(arrayUID, TPDNotificationType.OBJECT_SET, getOldestInitiatingEvent());

        // Each pass filters both lists down to one set type and adds only a non-empty per-subtype
        // notification. As a result, the container holds only subtypes that really changed.
        for (TPDNotificationSubType subType : SET_SUB_TYPES)
            checkObjSets(notification, newSets, cachedSets, subType);

        // An empty container means no subtype differed, so the store, the logged names and the
        // updated set all keep their earlier values.
        if (!notification.isEmpty()) {
            if (!newSets.isEmpty())
                dataStore.put(newSets, arrayUID);
            else
                dataStore.removeByParent(TPDObjectSet.class, arrayUID);

            logNames(newSets, TPDObjectSet.class);

            // keep track of sub types that have updates
            updated = notification.getSubTypes();

            notifTracker.addNotification(notification);
        }
    }

    /**
     * Each of these six subtypes has a case in filter(), so no pass over this array yields an
     * empty filter because of an unmapped subtype.
     */
    final static TPDNotificationSubType[] SET_SUB_TYPES = { TPDNotificationSubType.OBJECT_SET_HOST, TPDNotificationSubType.OBJECT_SET_VOLUME,
            TPDNotificationSubType.OBJECT_SET_CPG, TPDNotificationSubType.OBJECT_SET_LD, TPDNotificationSubType.OBJECT_SET_DOMAIN,
            TPDNotificationSubType.OBJECT_SET_RCGROUP };

    /**
     * Narrows the new and cached lists to the set type for subType and compares them. If the
     * per-subtype notification is neither null nor empty, it is merged into fullNotification.
     */
    private void checkObjSets(TPDUpdateNotification fullNotification, List<TPDObjectSet> newSets, Iterable<TPDObjectSet> cachedSets,
            TPDNotificationSubType subType) {

        List<TPDObjectSet> newFiltered = filter(newSets, subType);
        List<TPDObjectSet> cachedFiltered = filter(cachedSets, subType);

        TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, subType, cachedFiltered, newFiltered);

        TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());

        if (notification != null && !notification.isEmpty())
            fullNotification.add(notification);
    }

    /**
     * Maps the notification subtype to its set type and returns the sets of that type in their
     * original order. For example, OBJECT_SET_CPG keeps only sets whose getType() is CPG.
     */
    static List<TPDObjectSet> filter(Iterable<TPDObjectSet> sets, TPDNotificationSubType subType) {

        List<TPDObjectSet> filtered = new ArrayList<TPDObjectSet>();

        // A null cached list is treated as empty, so the comparison sees every new set of that
        // type as added.
        if (sets == null)
            return filtered;

        TPDObjectSetType setType = TPDObjectSetType.UNKNOWN;

        switch (subType) {
        case OBJECT_SET_HOST:
            setType = TPDObjectSetType.HOST;
            break;
        case OBJECT_SET_VOLUME:
            setType = TPDObjectSetType.VOLUME;
            break;
        case OBJECT_SET_CPG:
            setType = TPDObjectSetType.CPG;
            break;
        case OBJECT_SET_LD:
            setType = TPDObjectSetType.LD;
            break;
        case OBJECT_SET_DOMAIN:
            setType = TPDObjectSetType.DOMAIN;
            break;
        case OBJECT_SET_RCGROUP:
            setType = TPDObjectSetType.RCOPY_GROUP;
            break;
        default:
            break;
        }

        // A subtype with no matching set type returns an empty list instead of every set.
        if (setType == TPDObjectSetType.UNKNOWN)
            return filtered;

        for (TPDObjectSet set : sets) {
            if (set.getType() == setType)
                filtered.add(set);
        }

        return filtered;
    }

}
