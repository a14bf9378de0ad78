/*
 * Polls the array's Adaptive Optimization configurations, adds schedule counts from the task
 * manager to each, and replaces the cached configurations when the compare against the cache
 * yields a non-empty AO_GENERAL notification. The whole poll is bracketed by started and finished
 * data-collection calls for the ADAPTIVE_OPTIMIZATION component, with the finish in a finally
 * block. A missing connector, a stop request or a null list ends the poll early with the cache
 * untouched and no notification.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDTaskManagerIfc;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.ao.aggregate.TPDAOSummaryTaskInfo;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TPDAoDataPollJob extends TPDDataPollJob {

    public TPDAoDataPollJob(TPDCommInfo server, boolean firstPoll, CountDownLatch pollDoneSignal) {
        super(server, firstPoll, TPDFeature.ADAPTIVE_OPTIMIZATION, pollDoneSignal);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[] { TPDEventComponentType.ADAPTIVE_OPTIMIZATION };
    }

    @Override
    protected String getPollerName() {
        return "AoPoll";
    }

    @Override
    public void _runDataPoll() {
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.ADAPTIVE_OPTIMIZATION);

        try {

            poll();

        } finally {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.ADAPTIVE_OPTIMIZATION);
        }
    }

    private void poll() {
        TPDConnector connector = TPDConnectUtil.getConnector(this.arrayUID);
        // Returning here skips the compare entirely, so cached configurations are neither removed
        // nor reported as removed.
        if (stop || connector == null) {
            return;
        }

        List<TPDAOConfiguration> newAOconfigs = connector.getAdaptiveOptimizationConfigs();

        // Stop is checked again after the connector call, so a stop raised while fetching still
        // discards the result.
        if (stop || newAOconfigs == null) {
            return;
        }

        // Counts are written onto the fetched objects before the shadow-object step and the
        // compare, so the configurations that are compared and stored carry them.
        setAOConfigsScheduleInfo(newAOconfigs);

        IList<TPDAOConfiguration> cachedAOconfigs = this.dataStore.get(TPDAOConfiguration.class, this.arrayUID);

        TPDPollUtil.moveShadowObjects(newAOconfigs, cachedAOconfigs);

        TPDDataCompareResult results = TPDResultsUtil.compare(this.arrayUID, TPDNotificationSubType.AO_GENERAL,
                cachedAOconfigs, newAOconfigs, false, false, true);

        TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(this.arrayUID, results,
                getOldestInitiatingEvent());

        // Store and tracker change only on a non-empty notification; an empty poll result with
        // cached configurations removes them by parent rather than putting an empty list.
        if (notification != null && !notification.isEmpty()) {
            if (!newAOconfigs.isEmpty()) {
                this.dataStore.put(newAOconfigs, this.arrayUID);
            } else {
                this.dataStore.removeByParent(TPDAOConfiguration.class, this.arrayUID);
            }
            this.notifTracker.addNotification(notification);
        }
    }

    /**
     * Each configuration is handled on its own: a TPDException for one sets its counts to zero and
     * the loop goes on, so if the second of three fails it gets 0 and 0 while the third still gets
     * real counts; other exceptions leave the loop and the poll.
     */
    private void setAOConfigsScheduleInfo(List<TPDAOConfiguration> aoConfigs) {
        if (aoConfigs == null) {
            return;
        }

        TPDTaskManagerIfc taskManager = TPDApi.getInstance().getTaskManager();
        for (TPDAOConfiguration aoConfig : aoConfigs) {
            try {
                TPDAOSummaryTaskInfo info = taskManager.getTaskSummaryForAdaptiveOptimizationConfig(aoConfig);
                aoConfig.setNumberOfSchedules(info.getNumberOfSchedules());
                aoConfig.setNumberOfSuspendedSchedules(info.getNumberOfSuspendedSchedules());
            } catch (TPDException tpdEx) {
                // Failed to retrieve... set values to 0
                aoConfig.setNumberOfSchedules(0);
                aoConfig.setNumberOfSuspendedSchedules(0);
            }
        }
    }

}
