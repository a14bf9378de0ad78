package com.zennoro.inform.api.internal.poll;

import com.google.common.collect.ImmutableSet;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiersImpl;
import com.zennoro.inform.comm.tcl.tracker.TPDLdSettingsDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclAuthDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclPersonaDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclXlatDataTracker;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;
import com.zennoro.inform.data.file.TPDFsArchivePolicy;
import com.zennoro.inform.data.file.TPDFsAuditPolicy;
import com.zennoro.inform.data.file.TPDFsAuditSmb;
import com.zennoro.inform.data.file.TPDFsGroup;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsRoute;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFsUsermapEntry;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectProfile;
import com.zennoro.inform.data.file.TPDObjectShare;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDScsi2Reservation;
import com.zennoro.inform.data.provisioning.TPDScsi3Reservation;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDTemplateCPG;
import com.zennoro.inform.data.provisioning.TPDTemplateLD;
import com.zennoro.inform.data.provisioning.TPDTemplateVolume;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunFC;
import com.zennoro.inform.data.provisioning.TPDVlunISCSI;
import com.zennoro.inform.data.provisioning.TPDVlunPathSum;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyCluster;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.task.TPDApplicationTask;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.vvol.TPDStorageContainer;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

public abstract class TPDNotificationUtil {
	private static Logger logger = Logger.getLogger(TPDNotificationUtil.class);

	/**
	 * Make the notification object.
	 * 
	 * @param arrayUID
	 *            - Name of the array
	 *
	 * @param results
	 *            - Result of diff checking new data version with old data version
	 * @param oldestInitiatingEvent
	 *            - Oldest event received since the last polling tasks
	 * @return The notification object or null if the the results object is null
	 */
	@Nullable
	public static TPDUpdateNotification makeNotification(String arrayUID, TPDDataCompareResult results,
			TPDInternalEvent oldestInitiatingEvent) {
		// A null diff result yields no notification; otherwise the type comes from the result, not
		// from a sub-type, and the added, removed and updated UIDs are copied over as given, with
		// no null or empty filtering.
		if (results == null) {
			return null;
		}
		TPDUpdateNotification notification = new TPDUpdateNotification(arrayUID, results.getNotifType(),
				oldestInitiatingEvent);
		notification.setAdded(results.getAddedUIDs());
		notification.setRemoved(results.getRemovedUIDs());
		notification.setUpdated(results.getUpdatedUIDs());
		return notification;
	}

	/**
	 * Make the notification object. Null or empty sets are left out.
	 * 
	 * @param arrayUID
	 *            - Name of the array
	 *
	 * @param subType
	 *            - Sub type for object updating
	 * @param removedUIDs
	 *            - Removed UIDs
	 * @param addedUIDs
	 *            - Added UIDs
	 * @param updatedUIDs
	 *            - Update UIDs
	 * @param oldestInitiatingEvent
	 *            - Oldest event received since the last polling tasks
	 * @return The notification object
	 */
	public static TPDUpdateNotification makeNotificationUid(String arrayUID, TPDNotificationSubType subType,
			Set<String> removedUIDs, Set<String> addedUIDs, Set<String> updatedUIDs,
			TPDInternalEvent oldestInitiatingEvent) {
		// The notification type is taken from the sub-type, and the same sub-type keys every
		// added, removed and updated entry, so one notification covers a single sub-type.
		TPDUpdateNotification notification = new TPDUpdateNotification(arrayUID, subType.getType(),
				oldestInitiatingEvent);

		// Added, removed and updated entries are put only for non-null, non-empty sets, so a call
		// with all three null or empty still returns a notification of the sub-type's type, just
		// with no UID entries.
		if ((addedUIDs != null) && (!addedUIDs.isEmpty())) {
			notification.putAdded(subType, addedUIDs);
		}

		if ((removedUIDs != null) && (!removedUIDs.isEmpty())) {
			notification.putRemoved(subType, removedUIDs);
		}

		if ((updatedUIDs != null) && (!updatedUIDs.isEmpty())) {
			notification.putUpdated(subType, updatedUIDs);
		}

		return notification;
	}

	/**
	 * List of objects which should not notify anyone
	 */
	private static final ImmutableSet<Class> NO_NOTIFICATION_CLASSES = ImmutableSet.<Class>of(
			TPDTclPersonaDataTracker.class, TPDArrayIdentifiersImpl.class, TPDTclAuthDataTracker.class,
			TPDTclXlatDataTracker.class, TPDLdSettingsDataTracker.class, TPDTclInterfaceDataTracker.class);

	/**
	 * Make the notification object. Null or empty sets are left out.
	 * 
	 * @param arrayUID
	 *            - Name of the array
	 *
	 * @param objClass
	 *            - Class of the updated objects, used to determine sub type
	 * @param removedUIDs
	 *            - Removed UIDs
	 * @param addedUIDs
	 *            - Added UIDs
	 * @param updatedUIDs
	 *            - Update UIDs
	 * @param oldestInitiatingEvent
	 *            - Oldest event received since the last polling tasks
	 * @return The notification object
	 */
	@Nullable
	public static TPDUpdateNotification makeNotificationUid(String arrayUID, Class objClass, Set<String> removedUIDs,
			Set<String> addedUIDs, Set<String> updatedUIDs, TPDInternalEvent oldestInitiatingEvent) {
		// Listed tracker and identifier classes return null before the sub-type lookup, so they
		// never reach the warning below; a class placed here is silent even if getSubType would
		// map it.
		if (NO_NOTIFICATION_CLASSES.contains(objClass)) {
			return null;
		}

		TPDNotificationSubType subType = getSubType(objClass);
		if (subType == null) {
			// An unmapped class is logged and yields null rather than a notification, so callers
			// of this overload must handle null; adding a new data class without a branch in
			// getSubType silently drops its notifications apart from this warning.
			logger.warn(5, "Unknown notification sub-type for class: " + objClass.getName());
			return null;
		}

		return makeNotificationUid(arrayUID, subType, removedUIDs, addedUIDs, updatedUIDs, oldestInitiatingEvent);
	}

	/**
	 * Make the notification object. Null UIDs are left out.
	 * 
	 * @param arrayUID
	 *            - Name of the array
	 * @param addedUID
	 *            - Added UID
	 * @param removedUID
	 *            - Removed UID
	 * @param updatedUID
	 *            - Updated UID
	 * @param oldestInitiatingEvent
	 *            - Oldest event received since the last polling tasks
	 * @return The notification object
	 */
	public static TPDUpdateNotification makeNotification(String arrayUID, TPDNotificationSubType subType,
			@Nullable String removedUID, @Nullable String addedUID, @Nullable String updatedUID,
			TPDInternalEvent oldestInitiatingEvent) {
		// A null array UID is replaced by a fixed placeholder so the notification is still built;
		// only this single-UID path does so, the set and collection overloads pass null through
		// unchanged.
		if (arrayUID == null) {
			arrayUID = "NO_ARRAY_UID";
		}
		// Each single UID is wrapped in a set; the set overload then skips null or empty sets, so
		// with one non-null UID, such as removedUID "v1" and the others null, only a removed entry
		// for "v1" is put.
		return makeNotificationUid(arrayUID, subType, TPDCollectionUtil.createSet(removedUID),
				TPDCollectionUtil.createSet(addedUID), TPDCollectionUtil.createSet(updatedUID),
				oldestInitiatingEvent);
	}

	/**
	 * Helper method for remove notifications.
	 * 
	 * @param arrayUID
	 *            - Name of the array
	 * @param UID
	 *            - Removed UID
	 * @param oldestInitiatingEvent
	 *            - Oldest event received since the last polling tasks
	 * @return The notification object
	 */
	public static TPDUpdateNotification makeRemoveNotification(String arrayUID, TPDNotificationSubType subType,
			String UID, TPDInternalEvent oldestInitiatingEvent) {
		// Convenience wrappers put the given UID in one slot and null in the other two, so only
		// that one slot can produce an entry.
		return makeNotification(arrayUID, subType, UID, null, null, oldestInitiatingEvent);
	}

	/**
	 * Helper method for add notifications.
	 * 
	 * @param arrayUID
	 *            - Name of the array
	 * @param UID
	 *            - Added UID
	 * @param oldestInitiatingEvent
	 *            - Oldest event received since the last polling tasks
	 * @return The notification object
	 */
	public static TPDUpdateNotification makeAddNotification(String arrayUID, TPDNotificationSubType subType, String UID,
			TPDInternalEvent oldestInitiatingEvent) {
		return makeNotification(arrayUID, subType, null, UID, null, oldestInitiatingEvent);
	}

	/**
	 * Helper method for update notifications.
	 * 
	 * @param arrayUID
	 *            - Name of the array
	 * @param UID
	 *            - Updated UID
	 * @param oldestInitiatingEvent
	 *            - Oldest event received since the last polling tasks
	 * @return The notification object
	 */
	public static TPDUpdateNotification makeUpdateNotification(String arrayUID, TPDNotificationSubType subType,
			String UID, TPDInternalEvent oldestInitiatingEvent) {
		return makeNotification(arrayUID, subType, null, null, UID, oldestInitiatingEvent);
	}

	/**
	 * Make the notification object. Null or empty collections are left out.
	 * 
	 * @param <T>
	 *            - Type of objects to determine sub-type
	 * @param arrayUID
	 *            - Name of the array
	 * @param objClass
	 *            - Class of the objects to determine sub-type
	 * @param removed
	 *            - Removed objects
	 * @param added
	 *            - Added objects
	 * @param updated
	 *            - Updated objects
	 * @return The notification object
	 */
	@Nullable
	public static <T extends TPDBaseObject> TPDUpdateNotification makeNotificationObj(String arrayUID, Class objClass,
			Collection<T> removed, Collection<T> added, Collection<T> updated,
			TPDInternalEvent oldestInitiatingEvent) {
		// Unlike the UID overload, this path does not consult NO_NOTIFICATION_CLASSES, so tracker
		// classes passed here produce the unknown sub-type warning instead of a quiet null.
		TPDNotificationSubType subType = getSubType(objClass);
		if (subType == null) {
			logger.warn(5, "Unknown notification sub-type for class: " + objClass.getName());
			return null;
		}

		return makeNotificationObj(arrayUID, subType, removed, added, updated, oldestInitiatingEvent);
	}

	/**
	 * Make the notification object. Null or empty collections are left out.
	 * 
	 * @param arrayUID
	 *            - Name of the array
	 * @param subType
	 *            - Sub type of the notification
	 * @param removed
	 *            - Removed objects
	 * @param added
	 *            - Added objects
	 * @param updated
	 *            - Updated objects
	 * @return The notification object
	 */
	public static <T extends TPDBaseObject> TPDUpdateNotification makeNotificationObj(String arrayUID,
			TPDNotificationSubType subType, Collection<T> removed, Collection<T> added, Collection<T> updated,
			TPDInternalEvent oldestInitiatingEvent) {
		TPDUpdateNotification notification = new TPDUpdateNotification(arrayUID, subType.getType(),
				oldestInitiatingEvent);

		// Objects are reduced to their UIDs before being stored, so the notification carries
		// identifiers only, never the objects; null or empty collections are skipped the same way
		// as in the UID overload.
		if ((added != null) && (!added.isEmpty())) {
			notification.putAdded(subType, TPDCollectionUtil.makeUIDsSet(added));
		}

		if ((removed != null) && (!removed.isEmpty())) {
			notification.putRemoved(subType, TPDCollectionUtil.makeUIDsSet(removed));
		}

		if ((updated != null) && (!updated.isEmpty())) {
			notification.putUpdated(subType, TPDCollectionUtil.makeUIDsSet(updated));
		}

		return notification;
	}

	@Nullable
	private static TPDNotificationSubType getSubType(Class objClass) {
		// Lookup is by exact class equality, not instanceof: a subclass of any listed type gets no
		// match and falls through to null, so each concrete class that should notify must be
		// listed itself.
		if (objClass.equals(TPDStorageArray.class)) {
			return TPDNotificationSubType.SYSTEM_GENERAL;
		} else if (objClass.equals(TPDCpg.class)) {
			return TPDNotificationSubType.CPG_GENERAL;
		} else if (objClass.equals(TPDVolume.class)) {
			return TPDNotificationSubType.VOLUME_GENERAL;
		} else if (objClass.equals(TPDLd.class)) {
			return TPDNotificationSubType.LD_GENERAL;
		} else if ((objClass.equals(TPDTemplate.class)) || (objClass.equals(TPDTemplateLD.class))
				|| (objClass.equals(TPDTemplateVolume.class)) || (objClass.equals(TPDTemplateCPG.class))) {
			return TPDNotificationSubType.TEMPLATE;
		} else if (objClass.equals(TPDScsi2Reservation.class)) {
			return TPDNotificationSubType.SCSI_2_RSRV;
		} else if (objClass.equals(TPDScsi3Reservation.class)) {
			return TPDNotificationSubType.SCSI_3_RSRV;
		} else if ((objClass.equals(TPDVlunFC.class)) || (objClass.equals(TPDVlunISCSI.class))
				|| (objClass.equals(TPDVlunPathSum.class))) {
			return TPDNotificationSubType.VLUN_ACTIVE_GENERAL;
		} else if (objClass.equals(TPDVlun.class)) {
			return TPDNotificationSubType.VLUN_TEMPLATE_GENERAL;
		} else if (objClass.equals(TPDCapacity.class)) {
			return TPDNotificationSubType.SYSTEM_CAPACITY;
		} else if (objClass.equals(TPDAlert.class)) {
			return TPDNotificationSubType.ALERT_GENERAL;
		} else if (objClass.equals(TPDHost.class)) {
			return TPDNotificationSubType.HOST_GENERAL;
		} else if ((objClass.equals(TPDFCHostPath.class)) || (objClass.equals(TPDISCSIHostPath.class))) {
			return TPDNotificationSubType.HOST_PATH;
		} else if (objClass.equals(TPDHostAgent.class)) {
			return TPDNotificationSubType.HOST_AGENT;
		} else if (objClass.equals(TPDRemoteCopyCluster.class)) {
			return TPDNotificationSubType.REMOTE_COPY_CLUSTER;
		} else if (objClass.equals(TPDRemoteCopy.class)) {
			return TPDNotificationSubType.REMOTE_COPY_GENERAL;
		} else if (objClass.equals(TPDFederationCluster.class)) {
			return TPDNotificationSubType.FEDERATION_CLUSTER;
		} else if (objClass.equals(TPDFederation.class)) {
			return TPDNotificationSubType.FEDERATION_GENERAL;
		} else if (objClass.equals(TPDArrayTask.class)) {
			return TPDNotificationSubType.TASK_GENERAL;
		} else if (objClass.equals(TPDScheduleTask.class)) {
			return TPDNotificationSubType.TASK_SCHEDULE;
		} else if (objClass.equals(TPDArrayUser.class)) {
			return TPDNotificationSubType.USER_GENERAL;
		} else if (objClass.equals(TPDUserConnection.class)) {
			return TPDNotificationSubType.USER_CONNECTION;
		} else if (objClass.equals(TPDDomain.class)) {
			return TPDNotificationSubType.USER_DOMAIN;
		} else if (objClass.equals(TPDFileServices.class)) {
			return TPDNotificationSubType.FILE_SERVICES;
		} else if (objClass.equals(TPDFileStoragePool.class)) {
			return TPDNotificationSubType.FILE_STORAGE_POOL;
		} else if (objClass.equals(TPDVirtualFileServer.class)) {
			return TPDNotificationSubType.VIRTUAL_FILE_SERVER;
		} else if (objClass.equals(TPDFileStore.class)) {
			return TPDNotificationSubType.FILE_STORE;
		} else if (objClass.equals(TPDNfsShare.class)) {
			return TPDNotificationSubType.NFS_SHARE;
		} else if (objClass.equals(TPDSmbShare.class)) {
			return TPDNotificationSubType.SMB_SHARE;
		} else if (objClass.equals(TPDObjectProfile.class)) {
			return TPDNotificationSubType.OBJECT_PROFILE;
		} else if (objClass.equals(TPDObjectShare.class)) {
			return TPDNotificationSubType.OBJECT_SHARE;
		} else if (objClass.equals(TPDFsGroup.class)) {
			return TPDNotificationSubType.FS_GROUP;
		} else if (objClass.equals(TPDFsUser.class)) {
			return TPDNotificationSubType.FS_USER;
		} else if (objClass.equals(TPDFsSnap.class)) {
			return TPDNotificationSubType.FS_SNAP;
		} else if (objClass.equals(TPDFsSnapClean.class)) {
			return TPDNotificationSubType.FS_SNAP_CLEAN;
		} else if (objClass.equals(TPDFsAntivirusGlobal.class)) {
			return TPDNotificationSubType.FS_ANTIVIRUS_GLOBAL;
		} else if (objClass.equals(TPDFsAntivirusScan.class)) {
			return TPDNotificationSubType.FS_ANTIVIRUS_SCAN;
		} else if (objClass.equals(TPDFsAntivirusPolicy.class)) {
			return TPDNotificationSubType.FS_ANTIVIRUS_POLICY;
		} else if (objClass.equals(TPDFsQuota.class)) {
			return TPDNotificationSubType.FS_QUOTA;
		} else if (objClass.equals(TPDFsRoute.class)) {
			return TPDNotificationSubType.FS_IP_ROUTE;
		} else if (objClass.equals(TPDFsArchivePolicy.class)) {
			return TPDNotificationSubType.FS_ARCHIVE_PROFILE;
		} else if (objClass.equals(TPDFtpShare.class)) {
			return TPDNotificationSubType.FTP_SHARE;
		} else if (objClass.equals(TPDFsUsermapEntry.class)) {
			return TPDNotificationSubType.FS_USERMAP;
		} else if (objClass.equals(TPDLdapConfig.class)) {
			return TPDNotificationSubType.LDAP_CONFIG;
		} else if (objClass.equals(TPDApplicationTask.class)) {
			return TPDNotificationSubType.TASK_GENERAL;
		} else if (objClass.equals(TPDAOConfiguration.class)) {
			return TPDNotificationSubType.AO_GENERAL;
		} else if (objClass.equals(TPDStorageContainer.class)) {
			return TPDNotificationSubType.VVOL_SC;
		} else if (objClass.equals(TPDFsAuditPolicy.class)) {
			return TPDNotificationSubType.FS_FAA_POLICY;
		} else if (objClass.equals(TPDFsAuditSmb.class)) {
			return TPDNotificationSubType.FS_FAA_SMB;
		} else if (objClass.equals(TPDThresholdAlert.class)) {
			return TPDNotificationSubType.THRESHOLD_ALERT_GENERAL;
		}
		// Null signals an unmapped class; both public callers log a warning and return null in
		// that case.
		return null;
	}
}
