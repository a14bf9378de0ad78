package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.op.TPDBaseXlatOpID;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationPriority;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.federation.op.TPDCreatePMSched;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.pm.op.TPDPMOperation;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.util.TPDI18N;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

	private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);
	private TPDFederationManagerUtil federationManagerUtil = null;
	private TPDMigration migrationData = null;
	private TPDDataStoreInterface dataStore = null;
	private ReadWriteLock virtualVolumeLock = new ReentrantReadWriteLock();

	/**
	 * Returns true when any LUN ID this export would take is already used on the same host or
	 * host-set member. A negative lunID never conflicts.
	 */
	private boolean isLunIDUsed(String systemUID, long lunID, String volName, String hostName) {
		if (lunID < 0) {
			return false;
		}

		IList<TPDVlun> vluns = getAllVluns(systemUID);

		if ((vluns == null) || vluns.isEmpty()) {
			return false;
		}

		List<Long> lunIDs = new ArrayList<Long>();
		List<String> hostSetMembers = new ArrayList<String>();
		lunIDs.add(lunID);
		hostSetMembers.add(hostName);
		int totalMembers = 0;

		if (volName.startsWith("set:")) {
			TPDObjectSet vvSetObj = getObjectSet(systemUID, volName.replace("set:", ""), TPDObjectSetType.VOLUME);

			if ((vvSetObj != null) && (vvSetObj.getMembers() != null)) {
				totalMembers += vvSetObj.getMembers().size();
			}
		}

		// The set name itself stays in the list, so a VLUN exported to the host set as a whole
		// also counts as a match.
		if (hostName.startsWith("set:")) {
			TPDObjectSet hostSetObj = getObjectSet(systemUID, hostName.replace("set:", ""), TPDObjectSetType.HOST);

			if ((hostSetObj != null) && (hostSetObj.getMembers() != null)) {
				hostSetMembers.addAll(hostSetObj.getMembers());
			}
		}

		// A set of N volumes is exported at N consecutive LUN IDs starting at lunID; for example
		// lunID 10 with 3 members checks 10, 11 and 12. An empty or unknown set still checks lunID
		// itself.
		for (int i = 0; i < (totalMembers - 1); i++) {
			lunIDs.add(++lunID);
		}

		for (TPDVlun vlun : vluns) {
			if (lunIDs.contains(vlun.getID()) && hostSetMembers.contains(vlun.getHostName())) {
				return true;
			}
		}

		return false;
	}

	private long importVirtualVolume(TPDStorageArray srcArray, TPDStorageArray dstArray, long consistencyGroupId,
			TPDMigrationVolume vol) throws TPDException {
		TPDPMOperation pmOperation = getPeerMotionOperation(srcArray, dstArray, vol, consistencyGroupId, null);

		return importVolume(dstArray.getArrayUID(), pmOperation);
	}

	private void scheduleImportVirtualVolume(TPDStorageArray srcArray, TPDStorageArray dstArray, long consistencyGroupId,
			String vvSetName, TPDMigrationVolume vol, TPDCreatePMSched scOp) throws TPDException {
		TPDPMOperation pmOperation = getPeerMotionOperation(srcArray, dstArray, vol, consistencyGroupId, scOp);

		if (pmOperation.isConsistencyGroup()) {
			pmOperation.setVolumeSetName("set:" + vvSetName);
		}

		scheduleImportVolume(dstArray.getArrayUID(), pmOperation, scOp);
	}

	private TPDPMOperation getPeerMotionOperation(TPDStorageArray srcArray, TPDStorageArray dstArray,
			TPDMigrationVolume vol, long consistencyGroupId, TPDCreatePMSched scOp) {
		TPDPMOperation pmOperation = new TPDPMOperation(srcArray, dstArray);

		// For an OIU source the OIU array UID is passed on the operation.
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {
			pmOperation.setOIUStorageArrayUID(migrationData.getSrcArrayUID());
		}

		pmOperation.setVolumeToMigrate(vol.getDestinationName());
		pmOperation.setSingleVVMigration(true);

		if (vol.getProvisionType() == TPDTpType.TPVV) {
			pmOperation.setThinProvisioning(true);
		} else if (vol.getProvisionType() == TPDTpType.TDVV) {
			pmOperation.setTdvvProvisioning(true);
		}

		pmOperation.setCompression(vol.getNeedCompression());

		if ((vol.getDomain() != null) && !vol.getDomain().isEmpty()) {
			pmOperation.setAdmitDomain(vol.getDomain());
		}

		pmOperation.setUserCPGName(vol.getUserCpg());

		vol.getUserCpg();

		if (StringUtils.isNotEmpty(vol.getSnapCpg())) {
			pmOperation.setSnapCPGName(vol.getSnapCpg());
		}

		if (consistencyGroupId >= 0) {
			pmOperation.setConsistencyGroup(true);
			pmOperation.setVvSetId(consistencyGroupId);
		}

		pmOperation.setJobID(getUID());

		// Source cleanup is requested only for a federatable, non-OIU source whose volume has no
		// remote copy group.
		if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
			if (federationManagerUtil.isFederatableArray(srcArray)) {
				if (StringUtils.isEmpty(vol.getRemoteCopyGroup())) {
					pmOperation.setSourceVolumeCleanup(migrationData.getSourceItemCleanup());
				}
			}
		}

		// A volume in a remote copy group without a snapshot name gets the destination name plus
		// ".pm" as its snapshot name.
		if (StringUtils.isNotEmpty(vol.getRemoteCopyGroup())) {
			if (vol.getSnapshotName() == null) {
				pmOperation.setSnapName(vol.getDestinationName() + ".pm");
			}
		}

		pmOperation.setPriority(vol.getPriority().getValue());

		return pmOperation;
	}

	private void scheduleImports() throws TPDException {
		TPDMigrationPhase currentPhase = TPDMigrationPhase.SCHEDULING;
		String dstArrayUID = migrationData.getDstArrayUID();

		TPDStorageArray srcArray = getSourceArray();
		TPDStorageArray dstArray = getDestinationArray();

		// The offset between the array clock and the local clock is measured once. For example, if
		// the array runs 90 seconds ahead, timeDifference is 90 and every "array now" below is
		// local now plus 90 seconds.
		ZonedDateTime arrayTime = ((GregorianCalendar) getCurrentDate(dstArray.getUID())).toZonedDateTime();
		ZonedDateTime ssmcTime = ZonedDateTime.now();
		Duration duration = Duration.between(ssmcTime, arrayTime);
		long timeDifference = duration.getSeconds();

		TPDMigrationPriority[] priorities = new TPDMigrationPriority[] { TPDMigrationPriority.HIGH,
				TPDMigrationPriority.MEDIUM,
				TPDMigrationPriority.LOW };

		ReentrantLock priorityLock = migrationData.getPriorityLock();

		// The priority lock is always taken before the volume write lock and released in reverse
		// order. Keep this order wherever both are held, or two workflows can deadlock.
		priorityLock.lock();
		virtualVolumeLock.writeLock().lock();

		try {
			// Volumes are handled from HIGH to LOW priority, so the set list is walked once per
			// priority and each pass skips volumes of other priorities.
			for (TPDMigrationPriority priority : priorities) {
				for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
					// -1 marks a volume that is not in a consistency group; getPeerMotionOperation
					// treats only values of 0 or more as a group ID.
					long consistencyGroupID = vvSet.getConsistencyGroup() ? vvSet.getID() : -1;
					String vvSetName = vvSet.getName();

					for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
						checkStopWorkflow();

						if (vol.getPriority() != priority) {
							continue;
						}

						TPDMigrationResult result = vol.getMigrationResult(currentPhase);

						try {
							TPDScheduleTask scheduleTask = getScheduleTask(vol.getDestinationName(), dstArrayUID,
									vol.getScheduledDateTime());

							// An existing schedule task for this volume and time means an earlier
							// run already scheduled it, so no second schedule is created.
							if (scheduleTask == null) {
								ZonedDateTime arrayNow = ZonedDateTime.now().plusSeconds(timeDifference);
								ZonedDateTime scheduledDateTime = ((GregorianCalendar) vol.getScheduledDateTime())
										.toZonedDateTime();

								// A volume is scheduled only when its time lies more than one
								// minute ahead of the array clock; otherwise it is marked OK and
								// left for the importing phase to start straight away.
								if (scheduledDateTime.isAfter(arrayNow.plusMinutes(1))) {
									ZoneId dstZoneId = ZoneId.of(dstArray.getTimeZone());
									TPDCreatePMSched scOp = new TPDCreatePMSched(vol.getDestinationName(),
											scheduledDateTime.withZoneSameInstant(dstZoneId));
									scOp.setArrayUID(dstArrayUID);

									scheduleImportVirtualVolume(srcArray, dstArray, consistencyGroupID, vvSetName, vol, scOp);
									setMigrationResult(result, TPDMigrationVolumeState.SCHEDULED, null, null);
								} else {
									setMigrationResult(result, TPDMigrationVolumeState.OK, null, null);
								}
							} else {
								setMigrationResult(result, TPDMigrationVolumeState.SCHEDULED, null, null);
							}
						} catch (TPDException e) {
							setMigrationResult(result, TPDMigrationVolumeState.FAILED, null, e.getLocalizedMessage());
						}

						vol.setMigrationResult(currentPhase, result);
					}
				}
			}
		} finally {
			virtualVolumeLock.writeLock().unlock();
			priorityLock.unlock();
		}
	}

	private void initiateImportvvTasks() throws TPDException {
		TPDMigrationPhase currentPhase = TPDMigrationPhase.IMPORTING;
		phaseProcessingInit(currentPhase);
		String dstArrayUID = migrationData.getDstArrayUID();

		// For an OIU source srcArray stays null; the peer motion operation then takes the source
		// through the OIU array UID.
		TPDStorageArray srcArray = null;
		if (!migrationData.getMigrationSourceSystemType().equals("OIU")) {
			srcArray = getSourceArray();
		}

		TPDStorageArray dstArray = waitForSystemOnline(dstArrayUID, validateAndGetFederationCluster());

		if (dstArray == null) {
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NODES_NOT_ONLINE"));
		}

		Calendar currentServerTime = getCurrentDate(dstArray.getUID());

		TPDMigrationPriority[] priorities = new TPDMigrationPriority[] { TPDMigrationPriority.HIGH,
				TPDMigrationPriority.MEDIUM,
				TPDMigrationPriority.LOW };
		ReentrantLock priorityLock = migrationData.getPriorityLock();

		priorityLock.lock();
		virtualVolumeLock.writeLock().lock();

		try {
			for (TPDMigrationPriority priority : priorities) {
				for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
					long consistencyGroupID = vvSet.getConsistencyGroup() ? vvSet.getID() : -1;
					for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {
						checkStopWorkflow();
						if (vol.getPriority() != priority) {
							continue;
						}
						TPDMigrationResult result = vol.getMigrationResult(currentPhase);
						TPDVolume volObj = dataStore.getByName(TPDVolume.class, dstArray.getUID(),
								vol.getDestinationName());

						// Only a volume still in peer mode needs an import; the other branches
						// check whether a non-peer volume already matches its target provisioning.
						if ((volObj != null) && volObj.isPeer()) {
							try {
								// A previous import started at or after the stored start time is
								// reused. A completed task marks the volume OK, a running one
								// keeps its task ID, and only an EXCEPTION or TERMINATED task is
								// started again.
								TPDArrayTask importTask = getLastImportTask(vol.getDestinationName(), dstArray.getUID(),
										vol.getImportStartTime());
								if (importTask != null) {
									boolean restartImportTask = false;
									if (importTask.getState() == TPDTaskState.COMPLETED) {
										result.setEntityID(Long.toString(importTask.getID()));
										setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
									} else if ((importTask.getState() == TPDTaskState.EXCEPTION)
											|| (importTask.getState() == TPDTaskState.TERMINATED)) {
										result.setEntityID(null);
										restartImportTask = true;
									} else {
										result.setEntityID(Long.toString(importTask.getID()));
									}
									if (!restartImportTask) {
										continue;
									}
								}
								// The start time is stored before the import is issued, so a later
								// pass can find this task through getLastImportTask.
								vol.setImportStartTime(currentServerTime);
								long importTaskId = importVirtualVolume(srcArray, dstArray, consistencyGroupID, vol);
								if (importTaskId > 0) {
									result.setEntityID(Long.toString(importTaskId));
								} else {
									logger.error(
											logMigrationDataInfo() + String.format("Import volume succeeded but did not return task id for volume %s", vol.getName()));
								}
								setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, null);
							} catch (TPDException e) {
								// A retryable failure keeps the volume RUNNING so a later pass
								// tries again; anything else suspends it.
								if (this.needRetryException("importvv", e)) {
									setMigrationResult(result, TPDMigrationVolumeState.RUNNING, null, e.getLocalizedMessage());
								} else {
									setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, e.getLocalizedMessage());
								}
							}
							vol.setMigrationResult(currentPhase, result);
						} else if (volObj == null) {
							setMigrationResult(result, TPDMigrationVolumeState.FAILED, null, TPDI18N
									.formatWithBundle("LOCALIZED_API", "Error.VOLUME_REMOVED_FROM_DESTINATION",
											vol.getDestinationName()));
						} else if (((vol.getProvisionType() == TPDTpType.FP) && volObj.isFullyProvisioned())
								|| ((vol.getProvisionType() == TPDTpType.TPVV) && volObj.isThinProvisioned()
										&& !volObj.isTdvvProvisioned())
								|| ((vol.getProvisionType() == TPDTpType.TDVV) && volObj.isTdvvProvisioned())) {
							if (vol.getNeedCompression() && !volObj.getIsPolCompress()) {
								setMigrationResult(result, TPDMigrationVolumeState.FAILED, null, TPDI18N.formatWithBundle(
										"LOCALIZED_API", "Error.VOLUME_NOT_COMPRESSED", vol.getDestinationName()));
							} else {
								setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
							}
						} else {
							setMigrationResult(result, TPDMigrationVolumeState.FAILED, null,
									TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUME_NOT_PEERMODE",
											vol.getDestinationName()));
						}
					}
				}
			}
		} finally {
			virtualVolumeLock.writeLock().unlock();
			priorityLock.unlock();
			// Migration data is saved even when the loop exits through checkStopWorkflow or an
			// exception, so the per-volume results are kept.
			this.saveMigrationData();
		}
	}

	/**
	 * Retry is the default. It turns off only when the message shows the wanted end state already
	 * holds or cannot be reached by repeating the command, such as a missing object on remove or
	 * an existing set on create. A null or empty message always means retry.
	 */
	private boolean needRetryException(String cmd, Exception e) {
		boolean needRetry = true;
		String errorMsg = e != null ? e.getMessage() : null;

		if (StringUtils.isEmpty(errorMsg)) {
			return needRetry;
		}

		switch (cmd) {
		case "removeobjectset":
			if (errorMsg.contains("does not exist")) {
				needRetry = false;
			}
			break;

		case "createobjectset":
			if (errorMsg.contains("A set using that name already exists")) {
				needRetry = false;
			}
			break;

		case "createvlun":
			if (errorMsg.contains("LUN") && errorMsg.contains("is already taken")) {
				needRetry = false;
			}
			break;

		case "removevlun":
		case "removevv":
		case "removeld":
			if (errorMsg.contains("not found")) {
				needRetry = false;
			}
			break;
		case "importvv":
			if (errorMsg.contains("Rescan needed on host")) {
				needRetry = false;
			}
			break;

		default:
			needRetry = true;
			break;
		}

		return needRetry;
	}

	/**
	 * Any exception while setting the priority is swallowed and reported as false.
	 */
	private boolean setTaskPriority(String arrayUID, long taskId, TPDMigrationPriority priority) {
		boolean success = true;

		try {
			TPDOpXlatType xtPriority = getXlatTypePriority(arrayUID, priority);

			setTask(arrayUID, new TPDBaseXlatOpID(taskId, xtPriority));
			success = true;
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	/**
	 * VLUNs are looked up by the key "volume-host". Hosts with no entry are skipped, and a failed
	 * removal is collected as an error while the remaining VLUNs are still tried.
	 */
	private List<String> unexportVolume2Hosts(String arrayUID, String volName, List<String> hostNames,
			Map<String, List<TPDVlun>> vlunsMap) {
		List<String> errors = new ArrayList<String>();
		String systemName = getSystemName(arrayUID);

		for (String hostName : hostNames) {
			String vlunKey = volName + "-" + hostName;
			if (!vlunsMap.containsKey(vlunKey)) {
				continue;
			}

			for (TPDVlun vlun : vlunsMap.get(vlunKey)) {
				try {
					TPDRemoveVlun removeVlun = new TPDRemoveVlun(vlun.getVolumeName(), vlun.getID(), null,
							vlun.getHostName(), true);

					removeVLUN(arrayUID, removeVlun);
				} catch (TPDException e) {
					errors.add(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.UNEXPORT_VOLUME_FAILED", volName, hostName,
							systemName, e.getLocalizedMessage()));
					logger.error(
							logMigrationDataInfo()
									+ String.format("Failed to unexport %s to %s on system %s.", volName, hostName, systemName),
							e);
				}
			}
		}

		return errors;
	}

	/**
	 * On the destination the set is removed only if it is a consistency group the workflow built
	 * rather than a pre-existing object set. On any other system it is removed only when it is
	 * empty or holds nothing but migrated volumes. An absent set is never removed.
	 */
	private boolean needRemoveVVSet(String systemUID, String vvSetName) {
		TPDObjectSet vvSetObj = getObjectSet(systemUID, vvSetName, TPDObjectSetType.VOLUME);

		if (vvSetObj == null) {
			return false;
		}

		List<String> allVols = new ArrayList<String>();

		if (systemUID.equals(migrationData.getDstArrayUID())) {
			for (TPDMigrationVVSet volSet : migrationData.getMigrationVVSets()) {
				if (volSet.getName().equals(vvSetName)) {
					return !volSet.getObjectSetFlag() && volSet.getConsistencyGroup();
				}
			}

			return false;
		}

		for (TPDMigrationVVSet volSet : migrationData.getMigrationVVSets()) {
			for (TPDMigrationVolume vol : volSet.getMigrationVolumes()) {
				allVols.add(vol.getName());
			}
		}

		return TPDCollectionUtil.nullOrEmpty(vvSetObj.getMembers()) || allVols.containsAll(vvSetObj.getMembers());
	}

	private void cleanupVolumeExportsForOIU(TPDMigrationPhase currentPhase, boolean itemCleanup) {

		OIUStorageArray srcArray = getOIUSourceArray();
		String sourceUID = migrationData.getSrcArrayUID();
		// In the OIU unexport the destination array UID serves as the host name.
		String hostName = migrationData.getDstArrayUID();
		String systemNameOrUid = srcArray == null ? sourceUID : srcArray.getName();
		TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();

		TPDFederationCluster fedCluster = this.federationManagerUtil
				.getFederationClusterByUUID(migrationData.getParentUID());
		TPDFederatedSystem dstSystem = fedCluster.getFederatedSystem(migrationData.getDstArrayUID());
		List<String> peerPortWWNs = new ArrayList<>(Arrays.asList(dstSystem.getPeerPort().getPortWWN(),
				dstSystem.getPeerPairedPort().getPortWWN()));


		List<String> volumeList = migrationData.getMigrationVVSets().stream()
				.flatMap(vvSet -> vvSet.getMigrationVolumes().stream().map(vol -> vol.getName()))
				.collect(Collectors.toList());

		try {
			// The returned map holds per-volume failures keyed by volume name; only those volumes
			// are suspended. If the whole call throws, every volume is suspended.
			Map<String, String> volumeExceptionMap = oiuManager.unpresentVolumesFromHost(sourceUID, hostName, peerPortWWNs, volumeList);
			if (!TPDMapUtil.nullOrEmpty(volumeExceptionMap)) {
				for (TPDMigrationVVSet migVVset : migrationData.getMigrationVVSets()) {
					for (TPDMigrationVolume migVolume : migVVset.getMigrationVolumes()) {
						if (volumeExceptionMap != null && volumeExceptionMap.containsKey(migVolume.getName())) {
							logger.error(logMigrationDataInfo() +
									String.format("Failed to unexport %s from %s on OIU system %s. Reason: %s",
											migVolume.getName(), hostName, systemNameOrUid, volumeExceptionMap.get(migVolume.getName())));

							TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);
							setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, volumeExceptionMap.get(migVolume.getName()));
							migVolume.setMigrationResult(currentPhase, result);
						}
					}
				}
			}
		} catch (OIUException ex) {

			for (TPDMigrationVVSet migVVset : migrationData.getMigrationVVSets()) {
				for (TPDMigrationVolume migVolume : migVVset.getMigrationVolumes()) {
					logger.error(logMigrationDataInfo() +
							String.format("Exception occurs during unexport %s from %s on OIU system %s.", migVolume.getName(), hostName, systemNameOrUid), ex);

					TPDMigrationResult result = migVolume.getMigrationResult(currentPhase);
					setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, ex.getLocalizedMessage());
					migVolume.setMigrationResult(currentPhase, result);
				}
			}
		}
	}

}
