/*
 * Recomputes the overall state of each cached object set from the states of its member objects and
 * reports the sets whose state changed. calculate() walks every object-set type. For each type it
 * maps the type to its notification subtype, loads that type's sets from the store, and resolves
 * all member names to objects in one lookup. It writes the worst member state onto any set whose
 * state differs, then sends one UID-based notification per subtype.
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
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class TPDObjectSetStateJob extends TPDDataPollJob {

	public TPDObjectSetStateJob(TPDCommInfo server, boolean isInitialLoad, CountDownLatch latch) {
		super(server, isInitialLoad, latch);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[] { TPDEventComponentType.OBJECT_SET_STATE };
	}

	@Override
	protected String getPollerName() {
		return "ObjectSetState";
	}

	@Override
	public void _runDataPoll() {
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.OBJECT_SET_STATE);

		try {
			calculate();
		} finally {
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.OBJECT_SET_STATE);
		}
	}

	private void calculate() {
		// The pass runs over every enum value, and unusable types are filtered out inside the
		// per-type method.
		for (TPDObjectSetType type : TPDObjectSetType.values())
			calculate(type);
	}

	private void calculate(TPDObjectSetType type) {

		// UNKNOWN has no subtype or member class, so it is skipped without a warning.
		if (type == TPDObjectSetType.UNKNOWN)
			return;

		TPDNotificationSubType subType = null;

		switch (type) {
		case HOST:
			subType = TPDNotificationSubType.OBJECT_SET_HOST;
			break;
		case VOLUME:
			subType = TPDNotificationSubType.OBJECT_SET_VOLUME;
			break;
		case CPG:
			subType = TPDNotificationSubType.OBJECT_SET_CPG;
			break;
		case LD:
			subType = TPDNotificationSubType.OBJECT_SET_LD;
			break;
		case DOMAIN:
			subType = TPDNotificationSubType.OBJECT_SET_DOMAIN;
			break;
		case RCOPY_GROUP:
			subType = TPDNotificationSubType.OBJECT_SET_RCGROUP;
			break;
		default:
			break;
		}

		// The warning is reached only for a type that is neither UNKNOWN nor one of the six mapped
		// cases.
		if (subType == null) {
			logger.warn("Unknown notification sub-type for object set type " + type.name());
			return;
		}

		// get object sets of this type on the array
		IList<TPDObjectSet> objectSets = dataStore.get(TPDObjectSet.class, arrayUID, "getType", type);

		// If there are no sets of this type, no lookup is done and no notification is sent.
		if (objectSets.isEmpty())
			return;

		Set<String> allMembers = TPDCalculateUtil.getObjectSetMembers(objectSets);

		// Names from all sets of this type are resolved together, so each set's members are looked
		// up in the same map. The map stays null when the member class is null or when there are
		// no remote-copy groups.
		Map<String, TPDBaseObject> objectsByName = null;
		if (type == TPDObjectSetType.RCOPY_GROUP) {
			objectsByName = getRCopyGroupsByNames(allMembers);
		} else {
			Class typeClass = type.getMembersClass();
			if (typeClass != null) {
				objectsByName = dataStore.mapByName(typeClass, arrayUID, allMembers);
			}
		}

		Set<String> updatedUIDs = new HashSet<>();

		for (TPDObjectSet objectSet : objectSets) {
			List<String> members = objectSet.getMembers();
			// Only sets whose computed worst state differs get the new state and have their UID
			// collected. Re-running with unchanged members therefore sends nothing.
			TPDOverallState worst = TPDCalculateUtil.findWorstState(objectsByName, members);

			if (objectSet.getOverallState() != worst) {
				objectSet.setOverallState(worst);
				updatedUIDs.add(objectSet.getUID());
			}
		}

		if (!updatedUIDs.isEmpty()) {
			// A single notification carries all changed UIDs for this subtype instead of one per
			// set.
			TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationUid(arrayUID, subType, null, null, updatedUIDs, null);
			notifTracker.addNotification(notification);
		}

	}

	/**
	 * Remote-copy groups are read from the array's remote-copy object rather than through
	 * mapByName. The result is null when there is no remote-copy object or it has no groups.
	 * Otherwise the map holds only the groups whose names are in names.
	 */
	private Map<String, TPDBaseObject> getRCopyGroupsByNames(Set<String> names) {
		TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(arrayUID);
		if (rcopy == null)
			return null;

		List<TPDRemoteCopyGroup> groups = rcopy.getGroups();
		if (groups == null || groups.isEmpty())
			return null;

		Map<String, TPDBaseObject> map = new HashMap<>();
		for (TPDRemoteCopyGroup group : groups) {
			String groupName = group.getName();
			if (names.contains(groupName))
				map.put(groupName, group);
		}
		return map;
	}

}
