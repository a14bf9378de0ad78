package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationPhase;
import com.zennoro.inform.data.federation.TPDMigrationResult;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDMigrationVolumeState;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TPDMigrationWorkflow implements TPDNotificationTrackerListener {

	private static final Logger logger = Logger.getLogger(TPDMigrationWorkflow.class);

	private TPDMigration migrationData = null;

	private void checkAddVolume2VVSetsResult(String systemUID, TPDMigrationPhase currentPhase)
			throws TPDException {

		boolean suspendWorkflow = false;

		String systemName = getSystemName(systemUID);

		int retryCount = 0;
		// Runs at most three passes, with a fresh poll of object sets before each one, and stops
		// early once a pass sees no suspension. Volumes already OK are skipped in later passes, so
		// only failures are re-checked.
		do {
			retryCount++;

			// Reset per pass so only the last pass decides whether the workflow is stopped.
			suspendWorkflow = false;

			// Poll and refresh object sets.
			TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.OBJECT_SET, 0);

			// Get all volumes assigned to virtual volume sets.
			for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {

				String vvSetError = null;

				TPDObjectSet vvSetObj = null;

				if (vvSet.getObjectSetFlag() || vvSet.getConsistencyGroup()) {
					vvSetObj = getObjectSet(systemUID, vvSet.getName(), TPDObjectSetType.VOLUME);

					// If volume set can not be found in SSMC cache, the volume migration may suspend.
					if (vvSetObj == null) {
						suspendWorkflow = true;

						logger.error(logMigrationDataInfo() + "Object set " + vvSet.getName() + " on system "
								+ systemName + " is not found in SSMC cache.");

						vvSetError =
								TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE",
										"Object set", vvSet.getName(), systemName);
					} else {
						vvSet.setID(vvSetObj.getID());
					}
				}

				for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {

					TPDMigrationResult result = vol.getMigrationResult(currentPhase);

					if (result.getState() == TPDMigrationVolumeState.OK) {
						continue;
					}

					// Starts from the set-level cache error, which is replaced by the membership
					// check whenever the set object was found.
					String error = vvSetError;

					List<String> errors = new ArrayList<>();

					String volName = vol.getDestinationName();
					String domain = vol.getDomain();

					// Check if the volume is in the vv set.
					if (vvSetObj != null) {
						error = checkAddVVSetMember(vvSetObj, volName, domain, systemName);
					}

					if (StringUtils.isNotEmpty(error)) {
						errors.add(error);
					}

					// Volume may be in more than one volume set, check it.
					for (String vvSetName : vol.getVVSets()) {
						if (vvSetName.equals(vvSet.getName())) {
							continue;
						}

						error = checkAddVVSetMember(vvSetName, volName, domain, systemUID, systemName);
						if (StringUtils.isNotEmpty(error)) {
							errors.add(error);
						}
					}

					if (errors.isEmpty()) {
						setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
					} else {
						suspendWorkflow = true;

						// Same error only need to be added once.
						error = result.getError();

						// If there is no previous error, set current error.
						if (StringUtils.isEmpty(error)) {
							error = TPDCollectionUtil.toString(errors, ',');
						}

						setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null, error);

						logger.error(logMigrationDataInfo()
								+ String.format("Failed to add volume %s on system %s to vvsets, %s", volName,
										systemName, error));
					}

					vol.setMigrationResult(currentPhase, result);
				}
			}

		} while (suspendWorkflow && (retryCount < 3));

		// After three failed passes the migration's last error is preferred over the generic
		// message.
		if (suspendWorkflow) {
			// Throw exception to stop the migration execution.
			String error = migrationData.getLastError();

			if (StringUtils.isEmpty(error)) {
				error =
						TPDI18N.formatWithBundle("LOCALIZED_API",
								"Error.ADD_VOLUMES_TO_VOLUMESET_FAILED", systemName);
			}

			throw new TPDException(error);
		}

	}

	/**
	 * @param domain
	 *          The domain of the member
	 */
	private String checkAddVVSetMember(String vvSetName, String memberName, String domain,
			String systemUID, String systemName) {

		TPDObjectSet vvSetObj = getObjectSet(systemUID, vvSetName, TPDObjectSetType.VOLUME);
		if (vvSetObj == null) {
			logger.warn(logMigrationDataInfo() + "Object set " + vvSetName + " on system " + systemName
					+ " is not found in SSMC cache.");

			return TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "Object set",
					vvSetName, systemName);
		}

		return checkAddVVSetMember(vvSetObj, memberName, domain, systemName);
	}

	/**
	 * @param domain
	 *          The domain of the member
	 */
	private String checkAddVVSetMember(TPDObjectSet vvSetObj, String memberName, String domain,
			String systemName) {

		// No set object means no membership error here; the caller has already recorded the cache
		// miss.
		if (vvSetObj == null) {
			return null;
		}

		// A domain mismatch is reported before membership, so a set in the wrong domain is never
		// checked for members.
		if (!TPDStringUtil.nullOrEmptyEquals(vvSetObj.getDomain(), domain)) {
			logger
					.warn(logMigrationDataInfo() + "The domain of the virtual volume set "
							+ vvSetObj.getName()
							+ " is different between the source and destination systems.");

			return TPDI18N.formatWithBundle("LOCALIZED_API", "Error.VOLUMESET_NOT_SAME_DOMAIN",
					vvSetObj.getName());
		}

		// A missing member is treated as stale cache, not as a failed add, so the caller's retry
		// re-polls and checks again.
		if (vvSetObj.getMembers() == null || !vvSetObj.getMembers().contains(memberName)) {
			logger.warn(logMigrationDataInfo() + "Object set " + vvSetObj.getName() + " on system "
					+ systemName + " is not updated in SSMC cache.");

			return TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_UPDATED_IN_CACHE", "Object set",
					vvSetObj.getName(), systemName);
		}

		return null;
	}

	private void checkExportVolume2HostsResult(String srcArrayUID, String dstArrayUID,
			Map<ExportKey, String> expErrorsMap, TPDMigrationPhase currentPhase) throws TPDException {

		boolean suspendWorkflow = false;

		String systemName = getSystemName(dstArrayUID);

		// Source vluns are read once, while destination vluns are polled and reloaded on every
		// pass.
		IList<TPDVlun> srcVluns = getAllVluns(srcArrayUID);

		int retryCount = 0;
		do {
			retryCount++;

			suspendWorkflow = false;

			// Poll and refresh vluns.
			TPDPollExecutorUtil.executePoll(dstArrayUID, TPDEventComponentType.VLUN, 0);

			// Refresh vluns.
			IList<TPDVlun> dstVluns = getAllVluns(dstArrayUID);

			for (TPDMigrationVVSet vvSet : migrationData.getMigrationVVSets()) {
				// Short-circuit OR: once one vv set reports a suspension, the remaining vv sets
				// are not checked in this pass, so their results keep the state from the previous
				// pass until a later retry.
				suspendWorkflow =
						suspendWorkflow
								|| checkExportVVSet2HostsResult(srcVluns, dstVluns, srcArrayUID, dstArrayUID,
										vvSet, expErrorsMap, currentPhase);
			}

		} while (suspendWorkflow && (retryCount < 3));

		if (suspendWorkflow) {
			// Throw exception to stop the migration execution.
			String error = migrationData.getLastError();

			if (StringUtils.isEmpty(error)) {
				error =
						TPDI18N.formatWithBundle("LOCALIZED_API", "Error.EXPORT_VOLUMES_FAILED", systemName);
			}

			throw new TPDException(error);
		}

	}

	/**
	 * Checks the exports of one vv set and of each of its volumes, and updates their results in
	 * place. Returns true when any result is left SUSPENDED.
	 */
	private boolean checkExportVVSet2HostsResult(IList<TPDVlun> srcVluns, IList<TPDVlun> dstVluns,
			String srcArrayUID, String dstArrayUID, TPDMigrationVVSet vvSet,
			Map<ExportKey, String> expErrorsMap, TPDMigrationPhase currentPhase) {

		boolean suspendWorkflow = false;

		String systemName = getSystemName(dstArrayUID);

		TPDMigrationResult vvSetResult = vvSet.getExportResult();

		List<String> vvSetErrors = new ArrayList<>();

		if (vvSet.getObjectSetFlag()
				&& vvSetResult.getState() != TPDMigrationVolumeState.OK) {

			// Vluns exported through a volume set are named with the "set:" prefix, so lookups
			// must use the prefixed name.
			String vvSetName = "set:" + vvSet.getName();

			List<String> hostNames = vvSet.getExportHosts();

			// Verify if virtual volume set was exported to all specified hosts.

			List<String> data = new ArrayList<>();

			Map<ExportKey, Long> srcVvSetExportMap = getSourceExportMap(vvSetResult.getData());

			for (String hostName : hostNames) {

				long srcLunID = getLunID(vvSetName, hostName, srcVvSetExportMap);

				// Search the source vluns only when the lunID is not in the recorded data.
				if (srcLunID < 0) {
					srcLunID = findSourceLunID(srcArrayUID, vvSetName, hostName, srcVluns, false);
				}

				TPDVlun vvSetLun = getVlun(vvSetName, hostName, dstVluns);

				if (vvSetLun != null) {
					data.add(formExportString(vvSetName, srcLunID, vvSetLun.getID(), hostName));
				} else {
					// -1 marks a destination lunID that was not found, so the recorded data still
					// carries the source lunID for the next pass.
					data.add(formExportString(vvSetName, srcLunID, -1, hostName));

					String error = expErrorsMap.get(new ExportKey(vvSetName, hostName));

					// Without a recorded export error, report the vlun as missing from cache.
					if (StringUtils.isEmpty(error)) {

						String lunName = vvSet.getName() + ":" + hostName;

						error =
								TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "VLUN",
										lunName, systemName);

						logger.error(logMigrationDataInfo()
								+ String.format("%s %s on system %s is not found in SSMC cache.", "VLUN",
										lunName, systemName));
					}

					vvSetErrors.add(error);
				}
			}

			if (TPDCollectionUtil.nullOrEmpty(vvSetErrors)) {
				setMigrationResult(vvSetResult, TPDMigrationVolumeState.OK, data.toString(), "");
			} else {
				suspendWorkflow = true;

				setMigrationResult(vvSetResult, TPDMigrationVolumeState.SUSPENDED, data.toString(),
						TPDCollectionUtil.toString(vvSetErrors, ','));
			}

			vvSet.setExportResult(vvSetResult);
		}

		List<String> vvSetExportHosts = vvSet.getExportHosts();

		for (TPDMigrationVolume vol : vvSet.getMigrationVolumes()) {

			TPDMigrationResult result = vol.getMigrationResult(currentPhase);

			if (result.getState() == TPDMigrationVolumeState.OK) {
				continue;
			}

			List<String> data = new ArrayList<>();

			// Volume-set errors are copied into every non-OK volume of the set, so a failed set
			// export also suspends each of its volumes even when their own vluns are present.
			List<String> errors = new ArrayList<>();
			errors.addAll(vvSetErrors); // If virtual volume set migration failed, the volume should also be failed.

			Map<ExportKey, Long> srcVolExportMap = getSourceExportMap(result.getData());

			// True unless the volume has both a remote copy group and a snapshot name; only then
			// are exports of its other volume sets checked.
			boolean exportVolumeSet =
					(StringUtils.isEmpty(vol.getRemoteCopyGroup()) || StringUtils
							.isEmpty(vol.getSnapshotName()));

			if (exportVolumeSet && !TPDCollectionUtil.nullOrEmpty(vol.getVVSets())) {

				// Check the exports of the other volume sets the volume belongs to.

				List<String> volSetNames = vol.getVVSets();

				for (String volSetName : volSetNames) {

					// Do not process virtual volume set migration twice.
					if (TPDStringUtil.nonNullOrEmptyEquals(vvSet.getName(), volSetName)) {
						continue;
					}

					List<TPDVlun> srcVolSetVluns = getVluns("set:" + volSetName, srcVluns);

					if (TPDCollectionUtil.nullOrEmpty(srcVolSetVluns)) {
						continue;
					}

					for (TPDVlun srcVolSetVlun : srcVolSetVluns) {
						Long srcLunID = srcVolSetVlun.getID();
						String hostName = srcVolSetVlun.getHostName();

						// The source host is mapped to a destination host before the destination
						// vlun is looked up. If no such host exists, an error is added and that
						// vlun is skipped.
						String dstHostName = findHostNameInArray(dstArrayUID, hostName);

						if (StringUtils.isEmpty(dstHostName)) {
							errors.add(TPDI18N.formatWithBundle("LOCALIZED_API",
									"Error.HOST_NOT_FOUND_ON_DESTINATION", hostName, systemName));

							logger.error(logMigrationDataInfo()
									+ "Host that has same paths as source host " + hostName
									+ " is not found on destination system " + systemName);

							continue;
						}

						TPDVlun dstVvSetLun = getVlun("set:" + volSetName, dstHostName, dstVluns);

						if (dstVvSetLun != null) {
							data.add(formExportString(volSetName, srcLunID, dstVvSetLun.getID(), dstHostName));
						} else {
							data.add(formExportString(volSetName, srcLunID, -1, dstHostName));

							String error =
									expErrorsMap.get(new ExportKey("set:" + volSetName, dstHostName));

							// Without a recorded export error, report the vlun as missing from cache.
							if (StringUtils.isEmpty(error)) {

								String lunName = volSetName + ":" + dstHostName;

								error =
										TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE",
												"VLUN", lunName, systemName);

								logger.error(logMigrationDataInfo()
										+ String.format("%s %s on system %s is not found in SSMC cache.", "VLUN",
												lunName, systemName));
							}

							errors.add(error);
						}
					}
				}
			}

			// The host list is the union of the volume's own export hosts and its set's hosts,
			// deduplicated by the set.
			Set<String> exportHostsSet = new HashSet<>(vol.getExportHosts());
			exportHostsSet.addAll(vvSetExportHosts);

			if (!TPDCollectionUtil.nullOrEmpty(exportHostsSet)) {
				for (String hostName : exportHostsSet) {
					String srcVolName = vol.getName();
					String dstVolName = vol.getDestinationName();

					// The source lunID is first taken from data recorded in an earlier pass, keyed
					// by the destination volume name. A negative value means it was not recorded,
					// and the source vluns are searched instead.
					long srcLunID = getLunID(dstVolName, hostName, srcVolExportMap);

					// Search the source vluns only when the lunID is not in the recorded data.
					if (srcLunID < 0) {
						srcLunID = findSourceLunID(srcArrayUID, srcVolName, hostName, srcVluns, false);
					}

					TPDVlun dstVlun = getVlun(dstVolName, hostName, dstVluns);

					// Neither side exports this volume to the host, which is not an error; the
					// host came from the plan or the set's host list only.
					if (srcLunID == -1 && dstVlun == null) {
						// This may occur when the host or host set specified in plan does not actually export
						// virtual volume on source.
						continue;
					}

					if (dstVlun != null) {
						data.add(formExportString(dstVolName, srcLunID, dstVlun.getID(), hostName));
					} else {
						data.add(formExportString(dstVolName, srcLunID, -1, hostName));

						// A strict search on the source is done before reporting. If the source
						// really holds no vlun for this host, the missing destination vlun is
						// recorded in the data with -1 but raises no error.
						if (findSourceLunID(srcArrayUID, srcVolName, hostName, srcVluns, true) < 0) {
							continue;
						}

						String error = expErrorsMap.get(new ExportKey(dstVolName, hostName));

						// Without a recorded export error, report the vlun as missing from cache.
						if (StringUtils.isEmpty(error)) {

							String lunName = dstVolName + ":" + hostName;

							error =
									TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_FOUND_IN_CACHE", "VLUN",
											lunName, systemName);

							logger.error(logMigrationDataInfo()
									+ String.format("%s %s on system %s is not found in SSMC cache.", "VLUN",
											lunName, systemName));
						}

						errors.add(error);
					}
				}
			}

			// Data is stored as null rather than "[]" when no export was recorded, for both OK and
			// suspended results.
			if (TPDCollectionUtil.nullOrEmpty(errors)) {
				if (TPDCollectionUtil.nullOrEmpty(data)) {
					setMigrationResult(result, TPDMigrationVolumeState.OK, null, "");
				} else {
					setMigrationResult(result, TPDMigrationVolumeState.OK, data.toString(), "");
				}
			} else {
				suspendWorkflow = true;

				if (TPDCollectionUtil.nullOrEmpty(data)) {
					setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, null,
							TPDCollectionUtil.toString(errors, ','));
				} else {
					setMigrationResult(result, TPDMigrationVolumeState.SUSPENDED, data.toString(),
							TPDCollectionUtil.toString(errors, ','));
				}
			}

			vol.setMigrationResult(currentPhase, result);
		}

		return suspendWorkflow;
	}

	private void setExportInfoForSourceVVSet(String srcArrayUID, TPDMigrationVVSet vvSet,
			IList<TPDVlun> srcVluns) {

		if (!vvSet.getObjectSetFlag()) {
			return;
		}

		TPDMigrationResult vvSetResult = vvSet.getExportResult();

		List<String> data = new ArrayList<>();

		String vvSetName = vvSet.getName();

		// OIU sources carry the lunIDs in the export maps of the vv set.
		if (migrationData.getMigrationSourceSystemType().equals("OIU")) {

			for (Map.Entry<String, Long> hostLunIdMap : vvSet.getHostExportsLunIdMap().entrySet()) {

				String srcHostName = hostLunIdMap.getKey();

				// Host entries are renamed to destination host names, but host-set names are used
				// unchanged.
				String hostName = getDstHostName(srcHostName);

				Long lunID = hostLunIdMap.getValue();

				if (lunID == null) {
					lunID = -1L;
				}

				data.add(formExportString(vvSetName, lunID, -1, hostName));
			}

			for (Map.Entry<String, Long> hostLunIdMap : vvSet.getHostSetExportsLunIdMap().entrySet()) {
				String hostSetName = hostLunIdMap.getKey();
				Long lunID = hostLunIdMap.getValue();

				if (lunID == null) {
					lunID = -1L;
				}

				data.add(formExportString(vvSetName, lunID, -1, hostSetName));
			}

		} else {
			List<String> hostNames = vvSet.getExportHosts();

			for (String hostName : hostNames) {

				long lunID = findSourceLunID(srcArrayUID, "set:" + vvSetName, hostName, srcVluns, false);

				data.add(formExportString(vvSetName, lunID, -1, hostName));
			}
		}

		// Every exported object set starts QUEUED with its expected exports; data is null when
		// there are none.
		if (TPDCollectionUtil.nullOrEmpty(data)) {
			setMigrationResult(vvSetResult, TPDMigrationVolumeState.QUEUED, null, "");
		} else {
			setMigrationResult(vvSetResult, TPDMigrationVolumeState.QUEUED, data.toString(), "");
		}

		vvSet.setExportResult(vvSetResult);

	}

	/**
	 * Map key for export errors and recorded lunIDs, matched on volume or "set:"-prefixed name
	 * plus host name.
	 */
	private class ExportKey {
		private String volName;
		private String hostName;

		public ExportKey(String volName, String hostName) {
			this.volName = volName;
			this.hostName = hostName;
		}

		/**
		 * Consistent with equals: a sum of the two field hashes. Both fields must be non-null, or
		 * hashCode and equals throw.
		 */
		public int hashCode() {
			return volName.hashCode() + hostName.hashCode();
		}

		public boolean equals(Object obj) {
			if (obj instanceof ExportKey) {
				ExportKey key = (ExportKey) obj;
				return key.volName.equals(volName) && key.hostName.equals(hostName);
			} else {
				return false;
			}
		}

		public String getVolName() {
			return this.volName;
		}

		public String getHostName() {
			return this.hostName;
		}
	}

}
