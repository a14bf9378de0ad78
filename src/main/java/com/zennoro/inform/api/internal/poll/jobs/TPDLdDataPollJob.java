/*
 * Polls one array's logical disks and merges them into the data store. _runDataPoll brackets
 * poll() with started/finished data-collection events for LOGICAL_DISK. poll() reads the disks
 * through the array's connector and compares them with the cached copies. When the comparison
 * yields a notification, it updates the worst-state tracker, replaces or clears the cached disks,
 * and queues the notification. It checks the shared stop flag after each remote step.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TPDLdDataPollJob extends TPDDataPollJob {

	public TPDLdDataPollJob(TPDCommInfo server, boolean isInitialLoad, CountDownLatch latch) {
		super(server, isInitialLoad, latch);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[] { TPDEventComponentType.LOGICAL_DISK };
	}

	@Override
	public Boolean apply(Map<TPDEventComponentType, TPDInternalEvent> events) {
		return super.apply(events);
	}

	@Override
	protected String getPollerName() {
		return "LdPoll";
	}

	@Override
	public void _runDataPoll() {
		// The finally block makes sure the finished event follows the started event even when
		// poll() returns early or throws.
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.LOGICAL_DISK);

		try {
			poll();
		} finally {
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.LOGICAL_DISK);
		}
	}

	private void poll() {
		// When logical-disk loading is turned off, the job does nothing: no fetch, no comparison,
		// no store change and no notification.
		if (!AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) // if not loading, return
			return;

		TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
		// stop is checked again after each remote call, so a job cancelled while waiting on the
		// array leaves the store untouched.
		if (stop || conn == null)
			return;

		List<TPDLd> newLds = conn.getLds();
		if (stop || newLds == null)
			return;

		IList<TPDLd> cachedLds = dataStore.get(TPDLd.class, arrayUID);

		TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.LD_GENERAL, cachedLds, newLds, true, true, false);

		TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());

		// The store is written only when the comparison produced changes, so an unchanged or empty
		// diff leaves the cached disks exactly as they were.
		if (notification == null || notification.isEmpty())
			return;

		// update worst states for this type
		statesTracker.updateWorstLdsState(arrayUID, results.getWorstState());
		// Both the plain and the domain worst state are passed to the same tracker method for this
		// array, in this order, after the plain one.
		statesTracker.updateWorstLdsState(arrayUID, results.getDomainWorstState());

		// update store
		if (!newLds.isEmpty())
			dataStore.put(newLds, arrayUID);
		else
			dataStore.removeByParent(TPDLd.class, arrayUID);

		// The notification is queued only after the store holds the new data, so whatever handles
		// it reads the updated disks.
		notifTracker.addNotification(notification);
	}

}
