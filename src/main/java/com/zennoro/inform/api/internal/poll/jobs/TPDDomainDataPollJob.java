/*
 * Polls one array's domain list through its connector, reconciles it with the cached domains and
 * publishes a user-domain update notification when the comparison finds differences. _runDataPoll
 * wraps the work between started and finished data-collection events. pollDomains returns early,
 * leaving the cache untouched, when the stop flag is set or when the connector or the fetched list
 * is null. The data store is rewritten only when the resulting notification is non-empty.
 */
package com.zennoro.inform.api.internal.poll.jobs;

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
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TPDDomainDataPollJob extends TPDDataPollJob {

	public TPDDomainDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
		super(server, initialLoad, pollDoneSignal);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[] { TPDEventComponentType.DOMAIN };
	}

	@Override
	protected String getPollerName() {
		return "DomainPoll";
	}
	
	@Override
	public void _runDataPoll() {
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.DOMAIN);
		try {
			pollDomains();
		} finally {
			// Runs in finally so the finished event is sent even when pollDomains throws, keeping
			// each started event paired.
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.DOMAIN);
		}
	}

	private void pollDomains() {
		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
		if (stop || connector == null) {
			return;
		} 

		List<TPDDomain> newDomains = connector.getDomains();
		// A null list is treated as a failed fetch and ends the poll. An empty list goes on and,
		// if it differs from the cache, clears the cached domains below.
		if (stop || (newDomains == null)) {
			return;
		}

		// update domains related to a new domain set
		TPDPollUtil.updateObjectSetMembers(arrayUID, newDomains, TPDObjectSetType.DOMAIN);

		IList<TPDDomain> cachedDomains = dataStore.get(TPDDomain.class, arrayUID);
		
		// Both helpers receive the fresh list and the cached list before the comparison, so
		// compare sees newDomains after these adjustments.
		TPDPollUtil.updateState(newDomains, cachedDomains);
		TPDPollUtil.moveShadowObjects(newDomains, cachedDomains);

		TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.USER_DOMAIN, cachedDomains, newDomains, false, false, true);
		
		TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
		if (notification != null && !notification.isEmpty()) {
			// An empty result cannot be put, so all cached domains under this array are removed by
			// parent instead.
			if (!newDomains.isEmpty()) {
				dataStore.put(newDomains, arrayUID);
			} else {
				dataStore.removeByParent(TPDDomain.class, arrayUID);
			}

			logNames(newDomains, TPDDomain.class);
			notifTracker.addNotification(notification);
		}
	}

}
