/*
 * Polls the array's templates, which are cached under three classes: TPDTemplateCPG,
 * TPDTemplateVolume and TPDTemplateLD. _runDataPoll brackets pollTemplates with TEMPLATE
 * data-collection start and finish events. pollTemplates reads the cached templates of all three
 * classes as one list, calls moveShadowObjects on the polled and cached lists, compares them and,
 * only on a non-empty notification, rewrites the store and queues the notification. Unlike the
 * other jobs here, the constructor passes no feature to the superclass.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.collect.ImmutableList;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDTemplateCPG;
import com.zennoro.inform.data.provisioning.TPDTemplateLD;
import com.zennoro.inform.data.provisioning.TPDTemplateVolume;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TPDTemplateDataPollJob extends TPDDataPollJob {
 
    public TPDTemplateDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
        super(server, initialLoad, pollDoneSignal);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[]{TPDEventComponentType.TEMPLATE};
    }
    
    @Override
    protected String getPollerName() {
        return "TemplatePoll";
    }
    
    
    @Override
    public void _runDataPoll() {
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.TEMPLATE);
        try {
            pollTemplates();
        } finally {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.TEMPLATE);
        }
    }
    
    private void pollTemplates() {
        TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
        if (stop || connector == null) {
            return;
        }
        List<TPDTemplate> newTempl = connector.getTemplates();
        // A null list ends the poll with the cache unchanged, while an empty list can clear the
        // cache below.
        if (stop || newTempl == null) {
            return;
        }
        // The same three classes drive both the cache read and the removals below, so they must
        // stay in step with the template classes that are stored.
        List<Class> classes = ImmutableList.of(TPDTemplateCPG.class, TPDTemplateVolume.class, TPDTemplateLD.class);
        IList<TPDTemplate> cachedTempl = dataStore.get(classes, arrayUID);        
        
        // move shadow objects
        TPDPollUtil.moveShadowObjects(newTempl, cachedTempl);
        
        TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.TEMPLATE, cachedTempl, newTempl);
        TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
        
        final boolean sendNotif = notification != null && !notification.isEmpty();
        if (sendNotif) {
            if (!newTempl.isEmpty()) {
                // Any class with no polled templates has its cached entries under this array
                // removed before the put. For example, if only CPG and Volume templates come back,
                // the LD templates are removed and then the new list is stored.
                Map<Class, Collection<TPDTemplate>> map = TPDMapUtil.byClass(newTempl);
                classes.forEach(cls -> {
                    if (!map.containsKey(cls)) {
                        dataStore.removeByParent(cls, arrayUID);
                    }
                });
                dataStore.put(newTempl, arrayUID);
            } else {
                // An empty poll result removes all three classes for this array in a single call.
                dataStore.removeByParent(classes, arrayUID);
            }
            notifTracker.addNotification(notification);
        }
    }

}
