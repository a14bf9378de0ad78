/*
 * Compares an old and a new polled snapshot of storage objects and records what changed in result
 * objects: added, removed and updated UIDs, old-to-new name pairs, domain names and UIDs, and
 * worst states. Each public entry point takes one timestamp and creates a fresh result. The
 * generic path goes from a list compare, which matches objects by UID, to a per-object compare
 * that decides added, removed or updated. Specialised methods handle arrays, host paths, schedule
 * tasks, remote copy, federation, quotas and file storage pools. The new objects are changed as a
 * side effect: their created and modified times are stamped, and their overall-state compare flag
 * is toggled for a moment.
 */
package com.zennoro.inform.api.internal.poll.jobs.results;

import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsQuotaType;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers only; every method is static, so no instance state is shared between calls.
 */
public abstract class TPDResultsUtil {

	/**
	 * Convenience overload with all three flags off: no state tracking, no domain results, and
	 * removed objects add nothing to the name map.
	 */
	public static <T extends TPDBaseObject> TPDDataCompareResult compare(final String arrayUID, final TPDNotificationSubType subType, final Iterable<T> listOld,
			final Iterable<T> listNew) {
		return compare(arrayUID, subType, listOld, listNew, false, false, false);
	}

	/**
	 * One calendar value is taken here, so every object stamped in this pass gets the same created
	 * or modified time.
	 */
	public static <T extends TPDBaseObject> TPDDataCompareResult compare(final String arrayUID, final TPDNotificationSubType subType, final Iterable<T> listOld,
			final Iterable<T> listNew, final boolean compareState, final boolean includeDomains, final boolean addRemoved2nameMap) {

		final TPDCalendar rightNow = TPDCalendar.create(Calendar.getInstance());
		final TPDDataCompareResult results = new TPDDataCompareResult(subType);
		compare(arrayUID, results, subType, listOld, listNew, compareState, includeDomains, addRemoved2nameMap, rightNow);

		return results;
	}

	/**
	 * Collection-typed variant with all flags off; the remote copy compare uses it for its
	 * targets, links, groups and volumes.
	 */
	private static <T extends TPDBaseObject> void compare(final String arrayUID, final TPDDataCompareResult results, final TPDNotificationSubType subType,
			final Collection<T> listOld, final Collection<T> listNew, final TPDCalendar rightNow) {

		compare(arrayUID, results, subType, listOld, listNew, false, false, false, rightNow);
	}

	/**
	 * Asks a new iterator whether a first element exists, so emptiness can be checked on any
	 * Iterable, not only on Collections.
	 */
	private static boolean isEmpty(Iterable iterable) {
		return !iterable.iterator().hasNext();
	}

	/**
	 * Picks one of three cases, with null treated like empty. If old is empty, every new object is
	 * added. If new is empty, every old object is removed. If both have objects, they are matched
	 * by UID and each pair goes through the per-object compare.
	 */
	private static <T extends TPDBaseObject> void compare(final String arrayUID, final TPDDataCompareResult results, final TPDNotificationSubType subType,
			final Iterable<T> listOld, final Iterable<T> listNew, final boolean compareState, final boolean includeDomains, final boolean addRemoved2nameMap,
			final TPDCalendar rightNow) {

		if (listOld == null || isEmpty(listOld)) {
			if (listNew == null || isEmpty(listNew)) {
				// nothing to compare
			} else {
				// created objects
				for (final T newObject : listNew) {
					// Objects seen for the first time get this pass's time as their creation time.
					newObject.setAtlasCreatedTPD(rightNow);
					results.addAddedUID(subType, newObject.getUID());
					if (compareState) {
						compareState(newObject, results);
					}
					if (includeDomains) {
						addDomainResult(results, newObject);
					}
				}
			}
		} else {
			if (listNew == null || isEmpty(listNew)) {
				if (listOld == null || isEmpty(listOld)) {
					// nothing to compare
				} else {
					// removed objects
					for (final T oldObject : listOld) {
						results.addRemovedUID(subType, oldObject.getUID());
						if (addRemoved2nameMap) {
							// A removed object maps its old name to an empty string, meaning it
							// has no new name.
							results.addOld2newName(oldObject.getName(), "");
						}
						if (includeDomains) {
							addDomainResult(results, oldObject);
						}
					}
				}
			} else {
				// Both sides are keyed by UID, so matching is by UID and not by name; a renamed
				// object with the same UID counts as updated.
				final Map<String, T> mapOld = TPDMapUtil.makeUidMap(listOld);
				final Map<String, T> mapNew = TPDMapUtil.makeUidMap(listNew);

				T oldObject;
				T newObject;
				for (final String oldUID : mapOld.keySet()) {
					oldObject = mapOld.get(oldUID);
					// Removing the match from mapNew leaves only UIDs absent from the old side
					// once the loop ends. Example: old {A,B} and new {B,C} gives A removed, B
					// compared, and C left over and added below.
					newObject = mapNew.remove(oldUID);

					// compare old to new and remove matches
					if (!compareState && newObject != null) {
						// The flag is set back right after the per-object call, so it only affects
						// that one comparison.
						newObject.setCompareOverallState(false); // disable comparing the overall state
					}
					compare(results, subType, oldObject, newObject, compareState, includeDomains, addRemoved2nameMap, rightNow);
					if (!compareState && newObject != null) {
						newObject.setCompareOverallState(true); // re-enable comparing the overall state
					}
				}
				if (!mapNew.isEmpty()) {
					// found new objects
					for (final String newUID : mapNew.keySet()) {
						// Objects added in this branch get domain results when includeDomains is
						// set, like the all-new branch above.
						mapNew.get(newUID).setAtlasCreatedTPD(rightNow);
						// Leftover entries are the added objects; like the all-new branch, they
						// get a creation time and, if the flags ask, state and domain results.
						results.addAddedUID(subType, newUID);
						if (compareState) {
							compareState(mapNew.get(newUID), results);
						}
						if (includeDomains) {
							addDomainResult(results, mapNew.get(newUID));
						}
					}
				}
			}
		}
	}

	/**
	 * Single-object compare with all flags off; the result is built as a TPDArrayCompareResult but
	 * returned as its base type.
	 */
	public static <T extends TPDBaseObject> TPDDataCompareResult compare(final TPDNotificationSubType subType, final T oldObject, final T newObject) {
		// Used for comparing single Object types

		final TPDArrayCompareResult results = new TPDArrayCompareResult(subType);
		compare(results, subType, oldObject, newObject, TPDCalendar.create(Calendar.getInstance()));
		return results;
	}

	private static <T extends TPDBaseObject> void compare(final TPDDataCompareResult results, final TPDNotificationSubType subType, final T oldObject,
			final T newObject, final TPDCalendar rightNow) {

		compare(results, subType, oldObject, newObject, false, false, false, rightNow);
	}

	/**
	 * Both null does nothing. Old null means added, new null means removed, and both present means
	 * a possible update. For an update, state is checked first, then properties, then domain, and
	 * any of the three marks the object modified.
	 */
	private static <T extends TPDBaseObject> void compare(final TPDDataCompareResult results, final TPDNotificationSubType subType, final T oldObject,
			final T newObject, final boolean compareState, final boolean includeDomains, final boolean addRemoved2nameMap, final TPDCalendar rightNow) {

		if (oldObject != null || newObject != null) { // some object exists

			if (oldObject == null) { // created
				newObject.setAtlasCreatedTPD(rightNow);
				results.addAddedUID(subType, newObject.getUID());
				if (includeDomains) {
					addDomainResult(results, newObject);
				}
				if (compareState) {
					compareState(newObject, results);
				}
			} else {
				final String oldUID = oldObject.getUID();
				if (newObject == null) { // removed
					results.addRemovedUID(subType, oldUID);
					if (includeDomains) {
						addDomainResult(results, oldObject);
					}
					if (addRemoved2nameMap) {
						results.addOld2newName(oldObject.getName(), "");
					}
				} else { // updated
					// Carries the stored creation time forward so an update never resets when the
					// object first appeared.
					newObject.setAtlasCreatedTPD(oldObject.getAtlasCreatedTPD()); // keep the original creation time

					final String newName = newObject.getName();
					boolean updated = false;
					if (compareState) {
						updated = compareState(newObject, results);
					}
					// A name change is only looked for inside this branch, so it is recorded only
					// when equalProperties also reports a difference.
					if (!oldObject.equalProperties(newObject)) {
						results.addUpdatedUID(subType, oldUID);
						updated = true;
						if (!oldObject.equalName(newObject)) {
							results.addOld2newName(oldObject.getName(), newName);
						}
					}
					// On a domain change, a null new domain is recorded under a fixed placeholder
					// name. The old domain's results are added here and the new domain's below, so
					// both domains are told about the move.
					if (includeDomains && !oldObject.equalDomain(newObject)) {
						String domainName = newObject.getDomain();
						if (domainName == null) {
							domainName = "DOMAIN_###_NONE";
						}
						results.addNamesDomainChanged(newName, domainName);
						addDomainResult(results, oldObject);
						updated = true;
					}
					// The modified time is stamped only if state, properties or domain changed; an
					// unchanged object keeps whatever modified time it already had.
					if (updated) {
						if (includeDomains) {
							addDomainResult(results, newObject);
						}
						newObject.setAtlasModifiedTPD(rightNow);
					}
				}
			}
		} // neither object exists so there is nothing to do
	}

	/**
	 * Objects with no domain add nothing. Otherwise the domain name is added, and its UID is
	 * looked up by name within the object's own array in the shared data store.
	 */
	private static <T extends TPDBaseObject> void addDomainResult(final TPDDataCompareResult results, final T object) {
		if (object.getDomain() != null) {
			results.addDomainName(object.getDomain());
			results.addDomainUID(TPDDataStore.getInstance().getUIDByName(TPDDomain.class, object.getArrayUID(), object.getDomain()));
		}
	}

	/**
	 * Both setters are always called, with no short-circuit, so the overall worst state and the
	 * per-domain worst state are both updated. The result is true if either setter returns true.
	 */
	private static boolean compareState(final TPDBaseObject object, final TPDDataCompareResult results) {

		boolean updated = false;
		if (results.setWorstState(object.getOverallState())) {
			updated = true;
		}
		if (results.setDomainWorstState(object.getDomain(), object.getOverallState())) {
			updated = true;
		}
		return updated;
	}

	/**
	 * Returns null when there is no new array. oldArray must not be null, since its UID is read
	 * before any check.
	 */
	public static TPDArrayCompareResult compare(final TPDStorageArray oldArray, final TPDStorageArray newArray) {

		if (newArray == null) {
			return null;
		} else {
			final TPDCalendar rightNow = TPDCalendar.create(Calendar.getInstance());
			final TPDArrayCompareResult results = new TPDArrayCompareResult(TPDNotificationSubType.SYSTEM_GENERAL);

			final String arrayUID = oldArray.getUID();

			// top level info
			if (!oldArray.equalName(newArray)) {
				// A rename is recorded under the SYSTEM_NAME subtype, apart from the general
				// property update recorded below under the default subtype.
				results.addUpdatedUID(TPDNotificationSubType.SYSTEM_NAME, arrayUID);
				results.addOld2newName(oldArray.getName(), newArray.getName());
				newArray.setAtlasModifiedTPD(rightNow);
			}
			if (!oldArray.equalGeneralProperties(newArray) || !oldArray.equalMfgProperties(newArray)) {
				newArray.setAtlasModifiedTPD(rightNow);
				results.addUpdatedUID(arrayUID);
			}

			// Fans are compared with state tracking, so their worst state feeds the result; admin
			// ports use the flags-off variant.
			compare(arrayUID, results, TPDNotificationSubType.SYSTEM_FAN, oldArray.getSystemFans(), newArray.getSystemFans(), true, false, false, rightNow);
			compare(arrayUID, results, TPDNotificationSubType.SYSTEM_ADMIN_PORT, oldArray.getAdminPorts(), newArray.getAdminPorts(), rightNow);

			if (!TPDCompareUtil.equalProperties(oldArray.getVersion(), newArray.getVersion())) {
				newArray.setAtlasModifiedTPD(rightNow);
				results.addUpdatedUID(TPDNotificationSubType.SYSTEM_VERSION, arrayUID);
			}

			final TPDLicense oldLicense = oldArray.getLicense();
			final TPDLicense newLicense = newArray.getLicense();
			// If only one side has a license, the remote-copy license counts as updated. Example:
			// old null and new present gives true. If both are present, the license's own
			// remote-copy check decides.
			if (oldLicense == null) {
				results.setRcLisenceUpdated(newLicense != null);
			} else if (newLicense == null) {
				results.setRcLisenceUpdated(oldLicense != null);
			} else {
				results.setRcLisenceUpdated(oldLicense.isRemoteCopyModified(newLicense));
			}
			if (results.isRcLisenceUpdated()) {
				newArray.setAtlasModifiedTPD(rightNow);
			}

			return results;
		}
	}

	// HOST_PATH
	public static <T extends TPDHostPath> TPDHostPathCompareResult compareHostPaths(final String arrayUID, final IList<T> listOld, final Collection<T> listNew) {

		// Besides the UID changes, counts paths per host on both sides to decide whether active
		// VLUNs need refreshing. It also collects port LPIDs for iSCSI paths and for FC paths that
		// lost their host.
		final TPDCalendar rightNow = TPDCalendar.create(Calendar.getInstance());
		final TPDHostPathCompareResult results = new TPDHostPathCompareResult(TPDNotificationSubType.HOST_PATH);
		// Both path classes are registered first, and each class seen among new paths is passed to
		// subRemoveClass.
		results.addRemoveClass(TPDFCHostPath.class);
		results.addRemoveClass(TPDISCSIHostPath.class);

		// Host name to path count; later only the presence of a host key is checked, never the
		// count.
		final Map<String, AtomicInteger> newPathsPerHost = new HashMap<>();
		final Map<String, AtomicInteger> oldPathsPerHost = new HashMap<>();

		if (listOld == null || listOld.isEmpty()) {
			if (listNew == null || listNew.isEmpty()) {
				// nothing to compare
			} else {
				// created objects
				for (final T newObject : listNew) {
					results.subRemoveClass(newObject.getClass());
					newObject.setAtlasCreatedTPD(rightNow);
					results.addAddedUID(newObject.getUID());
					addIscsiPathLpid(results, newObject);
					updateCount(newPathsPerHost, newObject.getHostName());
				}
			}
		} else {
			if (listNew == null || listNew.isEmpty()) {
				if (listOld == null || listOld.isEmpty()) {
					// nothing to compare
				} else {
					// removed objects
					for (final T oldObject : listOld) {
						results.addRemovedUID(oldObject.getUID());
						updateCount(oldPathsPerHost, oldObject.getHostName());
					}
				}
			} else {
				final Map<String, T> mapOld = TPDMapUtil.makeUidMap(listOld);
				final Map<String, T> mapNew = TPDMapUtil.makeUidMap(listNew);

				T oldObject;
				T newObject;
				for (final String oldUID : mapOld.keySet()) {
					oldObject = mapOld.get(oldUID);
					newObject = mapNew.remove(oldUID);
					if (newObject != null) {
						results.subRemoveClass(newObject.getClass());
					}
					// The per-object compare runs with domain results on and state tracking off.
					compare(results, TPDNotificationSubType.HOST_PATH, oldObject, newObject, false, true, false, rightNow);
					addRemovedFcPathLpid(results, oldObject, newObject); // FC path that has lost its host
					addIscsiPathLpid(results, newObject);
					// Every old path counts toward its host, while a new path counts only when it
					// still exists under the same UID.
					updateCount(oldPathsPerHost, oldObject.getHostName());
					if (newObject != null) {
						updateCount(newPathsPerHost, newObject.getHostName());
					}
				}
				if (!mapNew.isEmpty()) {
					// found new objects
					for (final String newUID : mapNew.keySet()) {
						results.addAddedUID(newUID);
						newObject = mapNew.get(newUID);
						// Paths that appear only in the new list are stamped as created here; the
						// per-object compare is not called for them.
						newObject.setAtlasCreatedTPD(rightNow);
						results.subRemoveClass(newObject.getClass());
						addIscsiPathLpid(results, newObject);
						updateCount(newPathsPerHost, newObject.getHostName());
					}
				}
			}
		}

		// compare paths for each host
		for (final String hostName : oldPathsPerHost.keySet()) {
			// The flag is set as soon as a host that had paths has none now. Matched hosts are
			// removed from the new map, so any entries left are hosts that gained paths. Example:
			// old {h1,h2} and new {h1} flags at h2; old {h1} and new {h1,h3} flags below because
			// of h3.
			if (!newPathsPerHost.containsKey(hostName)) {
				results.setUpdateActiveVluns(true);
				break;
			} else {
				newPathsPerHost.remove(hostName);
			}
		}
		// The leftover check runs only when the loop did not already set the flag, since the break
		// leaves newPathsPerHost partly pruned.
		if (!results.isUpdateActiveVluns() && !newPathsPerHost.isEmpty()) {
			// hosts that now have paths but had none before
			results.setUpdateActiveVluns(true);
		}

		return results;
	}

	// HOST
	private static void updateCount(final Map<String, AtomicInteger> pathsPerHost,
			final String hostName) {
		// Paths with no host name are not counted, so they cannot affect the VLUN flag.
		if (hostName == null) {
			return;
		}
		// Makes sure a counter exists before the increment, so a host's first path gives a count
		// of 1.
		pathsPerHost.computeIfAbsent(hostName, h -> new AtomicInteger(0));
		pathsPerHost.get(hostName).incrementAndGet();
	}

	// VLUN
	// Records the lpid of an FC path whose host is no longer known
	private static void addRemovedFcPathLpid(final TPDHostPathCompareResult results, final TPDHostPath oldPath, final TPDHostPath newPath) {
		// Records an LPID only for an FC path that had a host UID and now has none, either because
		// it vanished or because its new host UID is null. The host name passed on is the old one
		// and may be null.
		if (oldPath.getType() != TPDPortType.FC) {
			return; // not an fc path
		}
		final String oldHostUID = oldPath.getHostUID();
		if (oldHostUID == null) {
			return; // already unknown
		}
		if (newPath != null) {
			final String newHostUID = newPath.getHostUID();
			if (newHostUID != null) {
				return; // still known
			}
		}
		// had a host UID but now has none
		final TPDLpid lpid = oldPath.getPort();
		final String hostName = oldPath.getHostName();
		if (lpid == null) {
			return; // no lpid
		}
		results.addFcLpid2hosts(lpid, hostName);
	}

	// VLUN
	// Used to Obtain LPIDs for hostpaths of type iSCSI only
	private static void addIscsiPathLpid(final TPDHostPathCompareResult results, final TPDHostPath newPath) {
		// Only an existing iSCSI path with both a host name and a port is recorded; the LPID is
		// taken from the new path.
		if (newPath == null) {
			return;
		}
		if (newPath.getType() != TPDPortType.ISCSI) {
			return;
		}
		final String hostName = newPath.getHostName();
		if (hostName == null) {
			return;
		}
		final TPDLpid lpid = newPath.getPort();
		if (lpid == null) {
			return;
		}
		results.addIscsiLpid2host(lpid, hostName);
	}

	// TASK_SCHEDULE
	public static <T extends TPDScheduleTask> TPDScheduleCompareResult compareScheduleTasks(final String arrayUID, final IList<T> listOld,
			final Collection<T> listNew) {

		// Besides UIDs, collects the creating user names of tasks that were added or removed;
		// tasks that were only updated add no user name.
		final TPDCalendar rightNow = TPDCalendar.create(Calendar.getInstance());
		final TPDScheduleCompareResult results = new TPDScheduleCompareResult(TPDNotificationSubType.TASK_SCHEDULE);

		if (listOld == null || listOld.isEmpty()) {
			if (listNew == null || listNew.isEmpty()) {
				// nothing to compare
			} else {
				// created objects
				for (final T newObject : listNew) {
					newObject.setAtlasCreatedTPD(rightNow);
					results.addAddedUID(newObject.getUID());
					results.addUserName(newObject.getCreateUser());
				}
			}
		} else {
			if (listNew == null || listNew.isEmpty()) {
				if (listOld == null || listOld.isEmpty()) {
					// nothing to compare
				} else {
					// removed objects
					for (final T oldObject : listOld) {
						results.addRemovedUID(oldObject.getUID());
						results.addUserName(oldObject.getCreateUser());
					}
				}
			} else {
				final Map<String, T> mapOld = TPDMapUtil.makeUidMap(listOld);
				final Map<String, T> mapNew = TPDMapUtil.makeUidMap(listNew);

				T oldObject;
				T newObject;
				for (final String oldUID : mapOld.keySet()) {
					oldObject = mapOld.get(oldUID);
					newObject = mapNew.remove(oldUID);
					// The per-object compare runs with domain results on; for tasks missing from
					// the new list, the lines below also record the removal in the task result and
					// the creator name.
					compare(results, TPDNotificationSubType.TASK_SCHEDULE, oldObject, newObject, false, true, false, rightNow);
					if (newObject == null) {
						results.addRemovedUID(oldObject.getUID());
						results.addUserName(oldObject.getCreateUser());
					}
				}

				if (!mapNew.isEmpty()) {
					// found new objects
					for (final String newUID : mapNew.keySet()) {
						results.addAddedUID(newUID);
						newObject = mapNew.get(newUID);
						newObject.setAtlasCreatedTPD(rightNow);
						results.addUserName(newObject.getCreateUser());
					}
				}
			}
		}

		return results;
	}

	// REMOTE_COPY
	public static TPDDataCompareResult compare(final String arrayUID, final TPDRemoteCopy oldRc, final TPDRemoteCopy newRc) {
		// Uses the general remote-copy subtype; if both sides are null the result comes back
		// empty.
		final TPDCalendar rightNow = TPDCalendar.create(Calendar.getInstance());
		final TPDDataCompareResult results = new TPDDataCompareResult(TPDNotificationSubType.REMOTE_COPY_GENERAL);

		if (newRc == null && oldRc != null) {
			results.addRemovedUID(oldRc.getUID());
		} else if (newRc != null && oldRc == null) {
			newRc.setAtlasCreatedTPD(rightNow);
			results.addAddedUID(newRc.getUID());
		} else if (newRc != null && oldRc != null) { // existed before and still exists, compare details to previous info
			final String rcUID = newRc.getUID();

			newRc.setAtlasCreatedTPD(oldRc.getAtlasCreatedTPD()); // keep the original creation time

			// General properties are checked first. The four child lists are then compared one by
			// one, each under its own subtype, into the same result and with the same timestamp.
			if (!oldRc.equalGeneralProperties(newRc)) {
				newRc.setAtlasModifiedTPD(rightNow);
				results.addUpdatedUID(rcUID);
			}
			// targets
			final List<TPDRemoteCopyTarget> newTargets = newRc.getTargets();
			final List<TPDRemoteCopyTarget> cachedTargets = oldRc.getTargets();
			compare(arrayUID, results, TPDNotificationSubType.REMOTE_COPY_TARGET, cachedTargets, newTargets, rightNow);
			// links
			final List<TPDRemoteCopyLink> newLinks = newRc.getLinks();
			final List<TPDRemoteCopyLink> cachedLinks = oldRc.getLinks();
			compare(arrayUID, results, TPDNotificationSubType.REMOTE_COPY_LINK, cachedLinks, newLinks, rightNow);
			// groups
			final List<TPDRemoteCopyGroup> newGroups = newRc.getGroups();
			final List<TPDRemoteCopyGroup> cachedGroups = oldRc.getGroups();
			compare(arrayUID, results, TPDNotificationSubType.REMOTE_COPY_GROUP, cachedGroups, newGroups, rightNow);
			// volumes
			final List<TPDRemoteCopyGroupVolume> newVolumes = newRc.getVolumes();
			final List<TPDRemoteCopyGroupVolume> cachedVolumes = oldRc.getVolumes();
			compare(arrayUID, results, TPDNotificationSubType.REMOTE_COPY_VOLUME, cachedVolumes, newVolumes, rightNow);
		}

		return results;
	}

	// FEDERATION
	public static TPDDataCompareResult compareFederation(final TPDFederation oldFed, final TPDFederation newFed) {
		// An old shadow object that disappears is not reported as removed.
		final TPDCalendar rightNow = TPDCalendar.create(Calendar.getInstance());
		final TPDDataCompareResult results = new TPDDataCompareResult(TPDNotificationSubType.FEDERATION_GENERAL);

		if (newFed == null && oldFed != null) {
			if (!oldFed.isShadowObject()) {
				results.addRemovedUID(oldFed.getUID());
			}
		} else if (newFed != null && oldFed == null) {
			newFed.setAtlasCreatedTPD(rightNow);
			results.addAddedUID(newFed.getUID());
		} else if (newFed != null && oldFed != null) { // existed before and still exists, compare details to previous info
			final String fedUID = newFed.getUID();
			newFed.setAtlasCreatedTPD(oldFed.getAtlasCreatedTPD()); // keep the original creation time

			// When both sides exist, a shadow object that is now real counts as updated even if
			// its properties match.
			if (oldFed.isShadowObject() || !oldFed.equalProperties(newFed)) { // a previous shadow object is always marked as modified
				newFed.setAtlasModifiedTPD(rightNow);
				results.addUpdatedUID(fedUID);
			}

		}

		return results;
	}

	// QUOTAS
	public static TPDQuotaCompareResult compareQuotas(final Iterable<TPDFsQuota> listOld, final Collection<TPDFsQuota> listNew) {
		// Builds strings of the form fsp/vfs/fstore. Quotas of the FSTORE type are added when they
		// are new or their hard capacity changed, and removed quotas of any type are added as
		// well.
		final TPDQuotaCompareResult result = new TPDQuotaCompareResult(TPDNotificationSubType.FS_QUOTA);

		// fstore quotas that are new or whose hard capacity changed
		final Map<String, TPDFsQuota> mapOld = TPDMapUtil.makeUidMap(listOld);
		// Neither list is null-checked here, so callers must pass both.
		final Map<String, TPDFsQuota> mapNew = TPDMapUtil.makeUidMap(listNew);
		for (String newUID : mapNew.keySet()) {
			final TPDFsQuota oldQuota = mapOld.get(newUID);
			final TPDFsQuota newQuota = mapNew.get(newUID);
			if (newQuota.getType() == TPDFsQuotaType.FSTORE &&
					((oldQuota != null && oldQuota.getHardCapacity() != newQuota.getHardCapacity()) || oldQuota == null)) {

				result.modifiedStoreQuotas
						.add(newQuota.getFspName() + "/" + newQuota.getVfsName() + "/" + newQuota.getFstoreName());
			}
		}

		// quotas that no longer exist
		for (String oldUID : mapOld.keySet()) {
			final TPDFsQuota oldQuota = mapOld.get(oldUID);
			final TPDFsQuota newQuota = mapNew.get(oldUID);
			if (newQuota == null) {
				// The removed side has no type filter, unlike the loop above.
				result.modifiedStoreQuotas.add(oldQuota.getFspName() + "/" + oldQuota.getVfsName() + "/" + oldQuota.getFstoreName());
			}
		}
		return result;
	}

	// FPG
	public static TPDFpgCompareResult compareFpgs(final IList<TPDFileStoragePool> listOld, final Collection<TPDFileStoragePool> listNew) {
		// Looks only at pools present on both sides, and does nothing when either list is null or
		// empty. A pool that was added or removed adds nothing to this result.
		final TPDFpgCompareResult result = new TPDFpgCompareResult(TPDNotificationSubType.FILE_STORAGE_POOL);
		if (listOld == null || listOld.isEmpty()) {
			// fpgs not updated
		} else {
			if (listNew == null || listNew.isEmpty()) {
				// fpgs not updated
			} else {
				final Map<String, TPDFileStoragePool> mapOld = TPDMapUtil.makeUidMap(listOld);
				final Map<String, TPDFileStoragePool> mapNew = TPDMapUtil.makeUidMap(listNew);

				TPDFileStoragePool oldFpg;
				TPDFileStoragePool newFpg;
				for (final String oldUID : mapOld.keySet()) {
					oldFpg = mapOld.get(oldUID);
					// Uses get, not remove, since leftover new pools are never looked at.
					newFpg = mapNew.get(oldUID);

					if (oldFpg != null && newFpg != null && oldFpg.getCapacity() != newFpg.getCapacity()) {
						// The same pool's fsp name is recorded for a capacity change in either
						// direction.
						result.addFpgCapacityChangedList(oldFpg.getFspName());
					}

					// Set deactivated when a pool that was activated or dismounting is now
					// deactivated. Activated is set the same way for a pool that was deactivated
					// or mounting and is now activated. Both flags only stay set once one pool
					// sets them.
					if (oldFpg != null && newFpg != null && (oldFpg.isActivated() || oldFpg.isDismounting()) && newFpg.isDeactivated()) {
						result.setDeactivated(true);
					}
					if (oldFpg != null && newFpg != null && (oldFpg.isDeactivated() || oldFpg.isMounting()) && newFpg.isActivated()) {
						result.setActivated(true);
					}

				}
			}
		}
		return result;
	}

}
