/*
 * Polls the array's scheduled tasks and keeps the cached copy in the data store in step with them.
 * _runDataPoll reports the start and end of SCHEDULER data collection around pollScheduleTask,
 * which fetches the current list through the connector, compares it with the cached list and, only
 * if a non-empty notification results, rewrites the cache and queues the notification. The same
 * comparison result also yields user names, which sendUserNotification turns into a second,
 * UID-based notification for the matching array users.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDScheduleCompareResult;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class TPDScheduleDataPollJob extends TPDDataPollJob {
    
    public TPDScheduleDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
        super(server, initialLoad, TPDFeature.SCHEDULE, pollDoneSignal);
    }
    
    /**
     * A single SCHEDULER entry, the same component type that _runDataPoll reports start and finish
     * for.
     */
    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[]{TPDEventComponentType.SCHEDULER};
    }
    
    @Override
    protected String getPollerName() {
        return "SchedulePoll";
    }
    
    @Override
    public void _runDataPoll() {
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.SCHEDULER);
        try {
            pollScheduleTask();
        } finally {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.SCHEDULER);
        }
    }
    
    private void pollScheduleTask() {
        TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
        // The stop flag is checked before and again after the connector call, so a job stopped
        // mid-fetch leaves the store and notifications untouched; a null connector likewise ends
        // the poll with no change.
        if (stop || connector == null) {
            return;
        }
        List<TPDScheduleTask> newSched = connector.getScheduleTasks();
        // A null list ends the poll and keeps the cache as it is, while an empty list is a real
        // result and can clear the cache below.
        if (stop || newSched == null) {
            return;
        }
        IList<TPDScheduleTask> cachedSched = dataStore.get(TPDScheduleTask.class, arrayUID);
        TPDScheduleCompareResult results = TPDResultsUtil.compareScheduleTasks(arrayUID, cachedSched, newSched);
        TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
        // The store is written only when the comparison produced a change, so an unchanged poll
        // does no store writes and sends nothing.
        if (notification != null && !notification.isEmpty()) {
            if (!newSched.isEmpty()) {
                dataStore.put(newSched, arrayUID);
            } else {
                // An empty poll result removes every cached schedule task under this array rather
                // than putting an empty list.
                dataStore.removeByParent(TPDScheduleTask.class, arrayUID);
            }
            notifTracker.addNotification(notification);
            // The user notification is queued after the schedule notification and only on the
            // changed path.
            sendUserNotification(results.getUserNames());
        }
    }
    
    private void sendUserNotification(Set<String> userNames) {
        // Null or empty names mean no user notification at all.
        if (userNames == null || userNames.isEmpty()) {
            return;
        }
        // Names are resolved to UIDs within this array only; names with no matching user add
        // nothing, and if none match nothing is sent.
        Set<String> userUIDs = new HashSet<>(dataStore.getUIDsByNames(TPDArrayUser.class, arrayUID, userNames));
        if (!userUIDs.isEmpty()) {
            // Only the user UID set is passed, in the position that the task job fills with
            // updated UIDs, and the two other sets are left null.
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDArrayUser.class, null, null, userUIDs, getOldestInitiatingEvent());
            if (notification != null && !notification.isEmpty()) {
                notifTracker.addNotification(notification);
            }
        }
    }
}
