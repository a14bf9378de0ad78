/*
 * Polls one array's volumes: it fetches them through the connector, passes the cached list to
 * TPDPollUtil.moveShadowObjects, merges remote-copy and VLUN export data, and refreshes object-set
 * members. It then compares the cached volumes against the polled ones. Only when that yields a
 * non-empty notification does it raise the worst volume states, store or clear the volumes, and
 * queue the notification. _runDataPoll wraps the poll between start and finish data-collection
 * events.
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
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TPDVolumeDataPollJob extends TPDDataPollJob {
	public TPDVolumeDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
		super(server, initialLoad, pollDoneSignal);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[] { TPDEventComponentType.VOLUME };
	}

	@Override
	protected String getPollerName() {
		return "VolumePoll";
	}

	@Override
	public void _runDataPoll() {
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.VOLUME);
		try {
			poll();
		} finally {
			// This is in finally, so the finish event fires even when poll returns early or
			// throws, keeping every start paired with a finish.
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.VOLUME);
		}
	}

	private void poll() {
		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);

		// The stop flag is checked before and after the fetch, so a stop during a slow fetch ends
		// the poll before anything is compared or stored. A null connector or a null volume list
		// also leaves the data store unchanged.
		if (stop || connector == null) {
			return;
		}

		// 获取新的 Volume 对象
		List<TPDVolume> polledVvs = connector.getVolumes();

		if (stop || polledVvs == null) {
			return;
		}

		IList<TPDVolume> cachedVvs = dataStore.get(TPDVolume.class, arrayUID);

		TPDPollUtil.moveShadowObjects(polledVvs, cachedVvs);

		// The ID map is built from the list after shadow objects are moved. The list that comes
		// back replaces polledVvs, so the export and compare steps see the remote-copy changes.
		polledVvs = updateRCopyData(polledVvs, TPDMapUtil.makeIdMap(polledVvs));

		polledVvs = updateExportedData(polledVvs);

		TPDPollUtil.updateObjectSetMembers(arrayUID, polledVvs, TPDObjectSetType.VOLUME);

		// 比较结果
		TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.VOLUME_GENERAL,
				cachedVvs, polledVvs, true, true, false);
		TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results,
				getOldestInitiatingEvent());

		// If the poll found no changes, the states, the data store and the notification tracker
		// are all left untouched.
		if (notification != null && !notification.isEmpty()) {
			// 更新 Status
			updateOverallStates(results);

			// 更新 DataStore
			if (!polledVvs.isEmpty()) {
				dataStore.put(polledVvs, arrayUID);
			} else {
				// An empty poll means the array has no volumes, so all cached volumes under this
				// array are removed instead of storing an empty list.
				dataStore.removeByParent(TPDVolume.class, arrayUID);
			}

			logNames(polledVvs, TPDVolume.class);
			// 更新 Notification
			notifTracker.addNotification(notification);
		}
	}

	/**
	 * Returns true only when the overall worst state changed. The result of the per-domain update
	 * is not counted.
	 */
	private boolean updateOverallStates(TPDDataCompareResult results) {
		boolean updated = false;

		if (results.getWorstState() != null) {
			if (statesTracker.updateWorstVolumesState(arrayUID, results.getWorstState())) {
				updated = true;
			}
			statesTracker.updateWorstVolumesState(arrayUID, results.getDomainWorstState());
		}

		return updated;
	}

	/**
	 * 更新 RemoteCopy 相关数据
	 */
	private List<TPDVolume> updateRCopyData(List<TPDVolume> volumes, Map<Long, TPDVolume> allId2volume) {
		TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(arrayUID);

		TPDVolumeUpdates volUpdates = TPDPollUtil.updateRCopyData(volumes, allId2volume, rcopy);

		// A null result means there is nothing to merge, so the caller gets back the same list it
		// passed in.
		if (volUpdates != null) {
			return volUpdates.allVolumeList;
		} else {
			return volumes;
		}
	}

	/**
	 * 更新 exported 相关数据
	 */
	private List<TPDVolume> updateExportedData(List<TPDVolume> volumes) {
		// Reads VLUNs from the data store, not from the array, so export data reflects the last
		// stored VLUN poll.
		IList<TPDVlun> vluns = dataStore.get(TPDDataStoreHelper.getVlunClasses(true, true), arrayUID);

		return TPDPollUtil.setVolumesExportData(volumes, vluns).allVolumeList;
	}
}
