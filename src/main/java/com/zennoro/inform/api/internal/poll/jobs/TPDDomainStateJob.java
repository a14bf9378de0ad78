/*
 * Recomputes each cached domain's overall state as the worst state among the objects the data
 * store maps to that domain's name. It sends one user-domain notification naming the UIDs of the
 * domains whose state changed. The domain objects from the store are updated in place through
 * setOverallState and are not put back. The work runs between started and finished data-collection
 * events, with the finished event in a finally block.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class TPDDomainStateJob extends TPDDataPollJob {
	
	public TPDDomainStateJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
		super(server, initialLoad, pollDoneSignal);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[] { TPDEventComponentType.DOMAIN_STATE };
	}

	@Override
	protected String getPollerName() {
		return "DomainState";
	}
	
	@Override
	public void _runDataPoll() {
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.DOMAIN_STATE);
		try {
			calculate();
		} finally {
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.DOMAIN_STATE);
		}
	}
	
	private void calculate() {
		// Keyed by domain name, so each lookup below uses getName rather than the UID.
		Map<String, List<TPDBaseObject>> domain2obj = dataStore.mapByDomain(arrayUID);

		TPDOverallState worst;
		IList<TPDDomain> domains = dataStore.get(TPDDomain.class, arrayUID);
		// With no cached domains nothing is computed and no notification is sent. The map built
		// above is simply discarded.
		if (domains.isEmpty()) {
			return;
		}
		
		Set<String> updatedUIDs = new HashSet<>();
		List<TPDBaseObject> domainObjects;
		for (TPDDomain domain : domains) {
			// This is null when no object belongs to the domain, and findWorstState is passed that
			// value as it is.
			domainObjects = domain2obj.get(domain.getName());

			worst = TPDCalculateUtil.findWorstState(domainObjects);
			// Only domains whose state actually differs are recorded, so a poll with no changes
			// produces no notification.
			if (domain.getOverallState() != worst) {
				domain.setOverallState(worst);
				updatedUIDs.add(domain.getUID());
			}
		}
		if (!updatedUIDs.isEmpty()) {
			TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.USER_DOMAIN, null, null, updatedUIDs, null);
			notifTracker.addNotification(notification);
		}
	}

}
