package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeCpg;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Polls the CPG list of one array, fills in volume usage counts from the stored volumes, and
 * publishes CPG changes plus volume notifications for renamed CPGs.
 */
public class TPDCpgDataPollJob extends TPDDataPollJob {

	public TPDCpgDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
		super(server, initialLoad, pollDoneSignal);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[]{TPDEventComponentType.CPG};
	}

	@Override
	protected String getPollerName() {
		return "CpgPoll";
	}

	@Override
	public void _runDataPoll() {
		// Start and finish are paired through finally, so the handler sees collection end even
		// when poll() returns early or throws.
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.CPG);
		try {
			poll();
		} finally {
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.CPG);
		}
	}

	private void poll() {
		// The stop flag is checked after each remote step, so a stopped job never writes to the
		// data store or sends notifications.
		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
		if (stop || connector == null)
			return;

		List<TPDCpg> newCpgs = connector.getCpgs();
		if (stop || newCpgs == null)
			return;

		// Fill in the volume usage counts of the new CPGs
		update(newCpgs);

		// The cached list is cloned because moveShadowObjects changes both lists and the stored
		// list must stay untouched until the put below.
		List<TPDCpg> cachedCpgs = dataStore.get(TPDCpg.class, arrayUID).cloneList();

		// Make sure any shadow objects exist in both lists
		// - this is to avoid detecting shadow objects coming/going as new/removed objects
		TPDPollUtil.moveShadowObjects(newCpgs, cachedCpgs);

		// Compare persisted and new CPGs looking for changes
		TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.CPG_GENERAL, cachedCpgs, newCpgs, true, true, false);

		// An empty or null notification means nothing changed, so states, the store and the log
		// are all left as they were.
		TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
		if (notification == null || notification.isEmpty())
			return;

		// Update overall array state
		updateOverallStates(results);

		// update the data store with the new list
		if (!newCpgs.isEmpty())
			dataStore.put(newCpgs, arrayUID);
		else
			dataStore.removeByParent(TPDCpg.class, arrayUID);

		// Log new Cpg information
		logNames(newCpgs, TPDCpg.class);

		// Add to TPDNotificationTracker
		notifTracker.addNotification(notification);

		// Update others with new CPG names
		updateOthersWithNewCpgNames(results);
	}

	/**
	 * Helper method to update the worst CPG state for this array.
	 *
	 * @param results the comparison results holding the worst states
	 * @return true if the first state update reported a change
	 */
	private boolean updateOverallStates(TPDDataCompareResult results) {
		// Only the first tracker call decides the return value; the domain worst state is updated
		// whether or not it reported a change.
		boolean updated = false;
		if (results.getWorstState() != null) {
			// Update the states for this array
			if (statesTracker.updateWorstCpgsState(arrayUID, results.getWorstState())) {
				updated = true;
			}
			statesTracker.updateWorstCpgsState(arrayUID, results.getDomainWorstState());
		}
		return updated;
	}

	/**
	 * Loops through the List of CPGs grabbing the number of CPG usages and
	 * updating the values in each object.
	 * @param cpgObjects the List of CPGs to update stats for.
	 */
	private void update(List<TPDCpg> cpgObjects) {
		// Nothing to count on a null or empty list, so the volume store is not read at all.
		if (cpgObjects == null || cpgObjects.isEmpty())
			return;

		// maps to hold user, snap, and total cpg counts for this array
		Map<Long, AtomicInteger> userCountMap = new HashMap<>();
		Map<Long, AtomicInteger> copyCountMap = new HashMap<>();
		Map<Long, AtomicInteger> totalCountMap = new HashMap<>();
		Map<Long, AtomicInteger> fullProvCountMap = new HashMap<>();
		// build the maps
		mapVolumeData(userCountMap, copyCountMap, totalCountMap, fullProvCountMap);

		// Loop through the Cpgs and update the counts
		for (TPDCpg cpg : cpgObjects) {
			// A CPG with no volumes has no entry in any map, so its counts are not set here and
			// keep whatever the device sent.
			long cpgID = cpg.getID();

			// update the user usage count
			if (userCountMap.containsKey(cpgID)) {
				cpg.setUsageUser(userCountMap.get(cpgID).get());
			}
			// update the copy usage count
			if (copyCountMap.containsKey(cpgID)) {
				cpg.setUsageSnap(copyCountMap.get(cpgID).get());
			}
			// update the total usage count
			if (totalCountMap.containsKey(cpgID)) {
				cpg.setVvCount(totalCountMap.get(cpgID).get());
			}
			// update the thin usage count
			if (fullProvCountMap.containsKey(cpgID)) {
				cpg.setFullCount(fullProvCountMap.get(cpgID).get());
			}
		}
	}


	/**
	 * Loops through the stored volumes and counts their usage of each CPG.
	 * @param userCountMap the Map for user usage counts
	 * @param copyCountMap the Map for copy usage counts
	 * @param totalCountMap the Map for overall usage counts
	 * @param fullProvCountMap the Map for usage counts of volumes that are not fully provisioned
	 */
	private void mapVolumeData(Map<Long, AtomicInteger> userCountMap, Map<Long, AtomicInteger> copyCountMap, Map<Long, AtomicInteger> totalCountMap, Map<Long, AtomicInteger> fullProvCountMap) {
		// use the stored volumes for usage counts
		IList<TPDVolume> volumeObjects = dataStore.get(TPDVolume.class, arrayUID);
		if (volumeObjects.isEmpty())
			return;

		// collect the usage counts
		for (TPDVolume volume : volumeObjects) {
			// Counts come from the stored volumes, not fresh ones, so they trail volume changes by
			// up to one volume poll.
			long userCpgID = volume.getUserCpgID();
			long copyCpgID = volume.getCopyCpgID();

			// count user cpg usage
			increment(userCountMap, userCpgID);
			// count snap cpg usage
			increment(copyCountMap, copyCpgID);
			// count the total usage
			increment(totalCountMap, userCpgID);
			// The total counts each volume once per CPG; a volume whose user and copy CPG are both
			// 5 adds 1 to CPG 5, not 2.
			if (copyCpgID != userCpgID)
				increment(totalCountMap, copyCpgID);

			// count usage by volumes that are not fully provisioned
			if (!volume.isFullyProvisioned()) {
				// Volumes that are not fully provisioned are counted in fullProvCountMap, even
				// though the setter is named setFullCount.
				increment(fullProvCountMap, userCpgID);
				if (copyCpgID != userCpgID)
					increment(fullProvCountMap, copyCpgID);
			}
		}
	}

	/**
	 * Increments the usage count for a given CPG.
	 * @param map the Map with the CPG usages.
	 * @param key the key to increment.
	 */
	private void increment(Map<Long, AtomicInteger> map, long key) {
		// an ID of -1 means no cpg is being used
		if (key == -1)
			return;

		// The first use of a key creates a counter at 0, so after the increment below a new CPG
		// starts at 1.
		map.computeIfAbsent(key, k -> new AtomicInteger(0));
		map.get(key).incrementAndGet();
	}

	/**
	 * Helper method to update a Volumes cpgSpaceDistribution objects for name changes
	 * and to fire a volume notification for the volumes that changed.
	 *
	 * @param results TPDDataCompareResult object with the Map of CPGs with changes.
	 */
	private void updateOthersWithNewCpgNames(TPDDataCompareResult results) {
		// Update all systems cpgSpaceDistribution objects
		if (results.getOld2newName() == null || results.getOld2newName().isEmpty()) return;
		// get the volumes
		IList<TPDVolume> volumes = dataStore.get(TPDVolume.class, arrayUID);
		// A set, so a volume with several renamed entries still appears once in the notification.
		Set<String> updatedVolsUIDs = new HashSet<>();

		// Loop through the volumes
		volumes.forEach((TPDVolume volume) -> {
			// loop through the spaceDistribution array
			List<TPDBaseObject> spaceDistributionList = volume.getCpgSpaceDistribution();
			if (spaceDistributionList != null) {
				for (TPDBaseObject baseObject : spaceDistributionList) {
					// update the cpgName of these objects with the new value
					TPDVolumeCpg volumeCpg = (TPDVolumeCpg)baseObject;
					// Entries are looked up by their old CPG name; updateName reports whether the
					// entry changed, which decides if the volume is notified.
					String newName = results.getOld2newName().get(volumeCpg.getName());
					// put the name in the vvCpg object
					if (TPDPollUtil.updateName(volumeCpg, newName))
						updatedVolsUIDs.add(volume.getUID());
				}
			}
		});

		if (!updatedVolsUIDs.isEmpty()) {
			// One VOLUME_GENERAL notification covers every volume whose distribution changed, tied
			// to the same oldest event as the CPG notification.
			TPDUpdateNotification rcNotification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.VOLUME_GENERAL, null, null, updatedVolsUIDs, getOldestInitiatingEvent());
			notifTracker.addNotification(rcNotification);
		}
	}
}
