/*
 * Polls the array's storage containers and keeps the cached copies, the container tracker and
 * notifications in step with them. _runDataPoll brackets the work with VVOL_SC data-collection
 * start and finish events. poll fetches the containers, calls moveShadowObjects on the polled and
 * cached lists, compares the two and, only when the resulting notification is non-empty, updates
 * the store, then the tracker, then queues the notification. An unchanged poll touches neither the
 * store nor the tracker.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDStorageContainerTracker;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TPDStorageContainerDataPollJob extends TPDDataPollJob {
    
    public TPDStorageContainerDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
        super(server, initialLoad, TPDFeature.VVOL, pollDoneSignal);
    }
    
    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[]{TPDEventComponentType.VVOL_SC};
    }
    
    @Override
    protected String getPollerName() {
        return "StorageContainerPoll";
    }
    
    @Override
    public void _runDataPoll() {
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.VVOL_SC);
        try {
            poll();
        } finally {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.VVOL_SC);
        }
    }
    
    private void poll() {
        TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
        if (stop || connector == null) {
            return;
        }
        // Unlike the other jobs, a null result from the connector does not stop the poll here; it
        // is passed on to the shadow move and the compare as it is.
        List<TPDStorageContainer> polledSCs = connector.getStorageContainers();
        IList<TPDStorageContainer> cachedSCs = dataStore.get(TPDStorageContainer.class, arrayUID);

        // move shadow objects
        TPDPollUtil.moveShadowObjects(polledSCs, cachedSCs);

        TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.VVOL_SC, cachedSCs, polledSCs, true, false, false);
        TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());    
        // A null or empty notification means no change was found, so nothing below runs.
        if (notification == null || notification.isEmpty()) {
            return;
        }
        // Both a null and an empty polled list clear every cached container under this array.
        if (!TPDCollectionUtil.nullOrEmpty(polledSCs)) {
            dataStore.put(polledSCs, arrayUID);
        } else {
            dataStore.removeByParent(TPDStorageContainer.class, arrayUID);
        }
        
        // The tracker gets the same polled list that was just stored, which may be null or empty.
        TPDStorageContainerTracker.getInstance().updateStorageContainer_SC(arrayUID, polledSCs);

        notifTracker.addNotification(notification);
    }
    
}
