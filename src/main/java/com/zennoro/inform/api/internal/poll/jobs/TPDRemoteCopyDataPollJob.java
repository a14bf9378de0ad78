/*
 * Polls the array's remote-copy configuration. When the comparison gives a notification, it
 * replaces the stored remote-copy object and its groups, then recomputes remote-copy fields on the
 * array's stored volumes. The run is bracketed by started and finished collection events for
 * REMOTE_COPY. A poll can queue two notifications: first the remote-copy one, extended with any
 * cluster update from TPDRemoteCopyTracker, then a VOLUME_GENERAL one for volumes whose
 * remote-copy data changed.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDRemoteCopyTracker;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class TPDRemoteCopyDataPollJob extends TPDDataPollJob {

	public TPDRemoteCopyDataPollJob(TPDCommInfo server, 
			 boolean initialLoad, CountDownLatch pollDoneSignal) {
		super(server, initialLoad, TPDFeature.REMOTE_COPY,
			TPDManagerType.REMOTE_COPY, pollDoneSignal);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[] { TPDEventComponentType.REMOTE_COPY };
	}

	@Override
	protected String getPollerName() {
		return "RemoteCopyPoll";
	}

	@Override
	public void _runDataPoll() {

    	TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
    			TPDEventComponentType.REMOTE_COPY);

    	try {
    		poll();
    	} finally {
    		TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
    				TPDEventComponentType.REMOTE_COPY);
    	}
	}

	private void poll() {
		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
		
		if (stop || connector == null)
			return;

		TPDRemoteCopy newRc = connector.getRemoteCopy();
		
		// Checked again after the fetch, so a job stopped during the fetch stores nothing.
		if (stop)
			return;
		
   	 	TPDRemoteCopy cachedRc = TPDDataStoreHelper.getRemoteCopy(arrayUID);

   	 	TPDDataCompareResult results = 
   	 			TPDResultsUtil.compare(arrayUID, cachedRc, newRc);
 
   	 	TPDUpdateNotification notification =
   	 			TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
   	 	
   	 	// Returning here also skips the volume update, so volumes are only resynchronised when the
   	 	// remote-copy comparison produced a non-empty notification.
   	 	if (notification == null || notification.isEmpty())
   	 		return;
   	 	
   	 	// Groups are stored under the remote-copy object's UID. When the array no longer reports
   	 	// remote copy, the cached groups are removed before their parent object.
   	 	if (newRc != null) {
   	 		dataStore.put(newRc);
   	 		
   	 		if (newRc.getGroups() != null && !newRc.getGroups().isEmpty())
   	 			dataStore.put(newRc.getGroups(), newRc.getUID());
   	 		else
   	 			dataStore.removeByParent(TPDRemoteCopyGroup.class, newRc.getUID());
		} else if (cachedRc != null) {
			dataStore.removeByParent(TPDRemoteCopyGroup.class, cachedRc.getUID());
			dataStore.remove(cachedRc);
		}
   	 	
   	 	if (newRc != null) {
	   	 	logNames(newRc.getGroups(),
	   	 			TPDRemoteCopyGroup.class);
   	 	}
   	 		
		// Cluster updates are taken after the store holds the new remote-copy data and are merged
		// into the same notification.
		TPDUpdateNotification clstrNotification = TPDRemoteCopyTracker.getInstance().updateClusters();
		
		if (clstrNotification != null && !clstrNotification.isEmpty())
		    notification.add(clstrNotification);
		
		notifTracker.addNotification(notification);
   	 	
		// Runs after the remote-copy notification is queued, so the volume notification follows
		// it. A null newRc gives non-snapshot volumes NOT_APPLICABLE access and clears their group
		// and sync state.
		updateVolumesRCopyData(newRc);
	}	
	
	/**
	 * Rebuilds every stored volume of the array from rcopy and writes the whole list back even
	 * when no volume changed. It notifies only for the changed UIDs. updateRCopyData returns null
	 * when the array has no stored volumes, which skips both the write and the notification.
	 */
	private void updateVolumesRCopyData(TPDRemoteCopy rcopy) {
    	IList<TPDVolume> volumes = dataStore.get(TPDVolume.class, arrayUID);
    	TPDVolumeUpdates updatedVols =
				TPDPollUtil.updateRCopyData(volumes, dataStore.mapById(TPDVolume.class, arrayUID), rcopy);
    	
    	if (updatedVols != null) {
    		Set<String> updatedUIDs = updatedVols.updatedIds;

    		dataStore.put(updatedVols.allVolumeList,
					arrayUID);

			if (updatedUIDs != null && !updatedUIDs.isEmpty()) {
				TPDUpdateNotification volNotification = TPDNotificationUtil
						.makeNotificationUid(arrayUID,
								TPDNotificationSubType.VOLUME_GENERAL, null,
								null, updatedUIDs, this.getOldestInitiatingEvent());

				notifTracker.addNotification(volNotification);
			}
    	}
	}
	
}
