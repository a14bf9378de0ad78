/*
 * Polls the array's QoS objects and merges cached shadow objects into the result. It replaces the
 * stored QoS list and queues a notification only when the comparison with the cache gives a
 * non-empty notification. _runDataPoll wraps the poll between started and finished collection
 * events for the QOS component.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDFeature;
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
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TPDQosDataPollJob extends TPDDataPollJob {

	public TPDQosDataPollJob(TPDCommInfo server, 
			 boolean initialLoad, CountDownLatch pollDoneSignal) {
		super(server, initialLoad, TPDFeature.QOS, pollDoneSignal);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[] { TPDEventComponentType.QOS };
	}

	@Override
	protected String getPollerName() {
		return "QosPoll";
	}

	@Override
	public void _runDataPoll() {
    	// The finished event is sent in finally, so it follows the started event even when poll
    	// returns early or throws.
    	TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
    			TPDEventComponentType.QOS);

    	try {
    		poll();
    	} finally {
    		TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
    				TPDEventComponentType.QOS);
    	}
	}

	private void poll() {
		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
		
		// Nothing is polled when the job is stopping or the array has no connector.
		if (stop || connector == null)
			return;

		List<TPDQos> newQoses = connector.getQos();
   	 	IList<TPDQos> cachedQoses = 
   	 			dataStore.get(TPDQos.class, arrayUID);
   	 	
    	// Cached shadow QoS objects that the poll did not return are appended to newQoses before
    	// the comparison, so they remain in what is stored.
    	TPDPollUtil.moveShadowObjects(newQoses, cachedQoses);
    		
   	 	TPDDataCompareResult results = 
   	 			TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.QOS_GENERAL, 
   	 					cachedQoses, newQoses);
 
   	 	TPDUpdateNotification notification =
   	 			TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
   	 	
   	 	// The store is rewritten only when the comparison produced a non-empty notification.
   	 	if (notification == null || notification.isEmpty())
   	 		return;
   	 	
   	 	// A null or empty poll result removes every QoS object stored under the array.
   	 	if (newQoses != null && !newQoses.isEmpty()) {
   	 		dataStore.put(newQoses, arrayUID);
		} else {
			dataStore.removeByParent(TPDQos.class, arrayUID);
		}
		
		notifTracker.addNotification(notification);
	}	
	
}
