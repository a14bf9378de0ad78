/*
 * Polls one storage array for its general data, encryption status, controller nodes, ports, disks,
 * drive cages and service configs, compares each result with the cached TPDStorageArray and, only
 * when a comparison yields a non-empty notification, writes the new data into that cached object
 * and queues the notification. _runDataPoll runs the steps in a fixed order on the same cached
 * object, and each step is gated by containsEvent for its component type and bracketed by
 * startedDataCollection and finishedDataCollection on the shared TPDEventsHandler. The port step
 * sets flags that later code reads: an offline change on a disk-connected port makes the job add a
 * CAGE event before cages are polled, and host-port and array-name changes are exposed through
 * getters. On an initial load the array's basic fields are also saved as a shadow copy in the lock
 * box.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import static com.zennoro.inform.data.event.internal.TPDEventComponentType.CAGE;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.CIM_CONFIG;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.DAR;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.NODE;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.PORT;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.SNMP_CONFIG;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.SYSTEM;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.SYSTEM_DISK;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.VASA_CONFIG;
import static com.zennoro.inform.data.event.internal.TPDEventComponentType.WSAPI_CONFIG;

import com.hp.tpd.share.lockbox.LockBox;
import com.hp.tpd.share.lockbox.LockBoxException;
import com.hp.tpd.share.lockbox.LockBoxFactory;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDArrayCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.api.internal.tracker.TPDFederationTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDRemoteCopyTracker;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDZone;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.service.TPDCIMConfig;
import com.zennoro.inform.data.service.TPDVASAConfig;
import com.zennoro.inform.data.service.TPDWSAPIConfig;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs as the ARRAY manager type; dataStore, notifTracker, arrayUID, stop, initialLoad and the
 * loggers are not declared here, so they come from TPDDataPollJob.
 */
public class TPDArrayDataPollJob extends TPDDataPollJob
{
	/**
	 * Set to true when pollGeneral sees a rename; _runDataPoll clears the two port flags at its
	 * start but not this one, so once set it stays true for the life of this job object.
	 */
	private boolean arrayNameChanged = false;
	/**
	 * True when an updated port flipped its offline state and is host-connected in either the new
	 * or the cached copy; cleared at the start of each _runDataPoll.
	 */
	private boolean hostPortsUpdated = false;
	/**
	 * Like hostPortsUpdated but for disk-connected ports, and only when the port is not
	 * host-connected; it has no getter and is read inside _runDataPoll to decide whether a CAGE
	 * event is added.
	 */
	private boolean diskPortsUpdated = false;

	/**
	 * initialLoad decides whether the done latch is counted down partway through _runDataPoll and
	 * whether the shadow copy is written at the end.
	 */
	public TPDArrayDataPollJob(TPDCommInfo server, boolean initialLoad,
			CountDownLatch pollDoneSignal)
	{
		super(server, initialLoad, TPDManagerType.ARRAY, pollDoneSignal);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes()
	{
		// The ten component types this job polls; each call returns a fresh array, which
		// _runDataPoll passes to resetDataCollectionTimes when the cached array is missing or a
		// step throws.
		return new TPDEventComponentType[]
		{ PORT, SYSTEM_DISK, CAGE, NODE, SYSTEM, DAR, WSAPI_CONFIG,
				VASA_CONFIG, CIM_CONFIG, SNMP_CONFIG };
	}

	public boolean isArrayNameChanged()
	{
		return arrayNameChanged;
	}

	public boolean isHostPortsUpdated()
	{
		return hostPortsUpdated;
	}

	@Override
	protected String getPollerName()
	{
		return "ArrayPoll";
	}

	@Override
	public void _runDataPoll()
	{
		// Clear the port flags so they describe only this run; checkPort only ever sets them to
		// true.
		hostPortsUpdated = false;
		diskPortsUpdated = false;
		try
		{
			// Every step works on this one cached object and changes it in place, so later steps
			// see what earlier steps stored.
			final TPDStorageArray cachedArray = (TPDStorageArray) dataStore.get(arrayUID);
			if (cachedArray == null)
			{
				final String message = serverInfo.getConnectionIP() + ":" + arrayUID
						+ ": No array object in the cache.";
				logger.warn(message);
				// Without a cached array there is nothing to compare against, so collection times
				// for all ten types are reset and the run ends with no step executed.
				TPDEventsHandler.getInstance().resetDataCollectionTimes(arrayUID,
						getSupportedComponentTypes());
				return;
			}
			// Captured before any step so that a state change made by the general or component
			// polls can be detected after the cage step.
			final TPDOverallState cachedState = cachedArray.getOverallState();

			pollGeneral(cachedArray);
			pollEncryption(cachedArray);

			pollNodes(cachedArray);
			pollPorts(cachedArray);
			// On later polls the done signal is counted down once nodes and ports are current,
			// before disks, cages and configs are polled; an initial load does not count down
			// here.
			if (!initialLoad)
			{
				super.countDownPollDone();
			}
			// When an offline change hit a disk-connected port, cages are polled in this run even
			// if no CAGE event arrived; the containsEvent check keeps the type from being added
			// twice.
			if (!initialLoad && diskPortsUpdated && !super
					.containsEvent(TPDEventComponentType.CAGE))
			{
				super.addEventsToHanlder(TPDEventComponentType.CAGE);
			}
			pollDisks(cachedArray);
			pollCages(cachedArray);
			// This is a reference comparison: the SYSTEM_STATE notification is raised when the
			// state object held by the cached array is no longer the one captured at the start.
			if (cachedState != cachedArray.getOverallState())
			{
				TPDUpdateNotification notification = TPDNotificationUtil
						.makeNotification(arrayUID, TPDNotificationSubType.SYSTEM_STATE,
								null, null, arrayUID, getOldestInitiatingEvent());
				if (notification != null && !notification.isEmpty())
				{
					notifTracker.addNotification(notification);
				}
			}
			pollWsapiConfig(cachedArray);
			pollVasaConfig(cachedArray);
			pollCimConfig(cachedArray);
			pollSnmpConfig(cachedArray);
			pollFlashCache(cachedArray);
			// Only the initial load writes the shadow copy, and it does so after every step has
			// updated the cached array.
			if (initialLoad)
			{
				persistArray(cachedArray);
			}
		}
		catch (Exception ex)
		{
			// Because _runDataPoll declares no checked exceptions, only unchecked ones reach this
			// block; collection times for all types are reset and the same exception is rethrown
			// to the caller.
			dataPollersLogger.info(
					fullPollerName + ": resetting data collection time");
			TPDEventsHandler.getInstance().resetDataCollectionTimes(arrayUID,
					getSupportedComponentTypes());
			throw ex;
		}

	}

	private void pollGeneral(TPDStorageArray cachedArray)
	{
		// Like every step, this one returns before touching the events handler when containsEvent
		// is false for its type.
		if (!containsEvent(SYSTEM))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollGeneral");
		// Every path after this call, early returns and exceptions included, passes through the
		// finally block that reports finishedDataCollection for the same type.
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				SYSTEM);
		try
		{
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			// stop is checked after each remote call, so a stop request abandons the step before
			// the cache is changed.
			if (stop || connector == null)
			{
				return;
			}
			TPDStorageArray newArray = connector.getArray();
			if (stop || newArray == null)
			{
				return;
			}
			// The full array comparison also yields two extras used below: a remote copy licence
			// flag and an old-to-new name map.
			TPDArrayCompareResult results = TPDResultsUtil.compare(cachedArray,
					newArray);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			// With no differences the cached array, the quick indexes and the modification time
			// are all left untouched.
			if (notification != null && !notification.isEmpty())
			{
				// Copies the new top-level data into the cached object first, so the index refresh
				// and the rename handling below read the new values.
				cachedArray.noCompsUpdate(newArray);
				TPDArrayQuickIndexes.getInstance().updateIndexedData(cachedArray);
				cachedArray.setAtlasModified(Calendar.getInstance());
				notifTracker.addNotification(notification);
				// A licence change also produces a REMOTE_COPY_GENERAL notification addressed to
				// the array's remote copy UID rather than to the array itself.
				if (results.isRcLisenceUpdated())
				{
					String rcUID = TPDUidUtil.getRemoteCopyUID(arrayUID);
					TPDUpdateNotification rcNotification = TPDNotificationUtil
							.makeNotification(arrayUID,
									TPDNotificationSubType.REMOTE_COPY_GENERAL,
									null, null, rcUID,
									getOldestInitiatingEvent());
					notifTracker.addNotification(rcNotification);
				}
				if (!results.getOld2newName().isEmpty())
				{
					connector.updateArrayName();
					// update remote copy objects
					Object[] keys = results.getOld2newName().keySet().toArray();
					// Only the first key, the old name, is passed on; the new name is read from
					// the cached array, which noCompsUpdate has already changed. For a map of
					// {A=B}, group targets naming A are renamed to B.
					updateObjectsNameChange((String) keys[0], cachedArray);
					this.arrayNameChanged = true;
				}
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					SYSTEM);
			dataPollersLogger.info(fullPollerName + ": STOP pollGeneral");
		}

	}

	/**
	 * Pushes a rename of this array into every cached remote copy object: the objects themselves
	 * and their targets are matched by the array's numeric ID, while group targets are matched by
	 * the old name string.
	 */
	private void updateObjectsNameChange(String oldName, TPDStorageArray cachedArray)
	{
		long ID = cachedArray.getID();
		String newName = cachedArray.getName();
		IList<TPDRemoteCopy> rcObjects = dataStore.get(TPDRemoteCopy.class);
		boolean updateCluster = false;
		Set<String> updatedGroupUIDs = new HashSet<>();
		// One REMOTE_COPY notification is built per remote copy object; updatedGroupUIDs is
		// declared outside the loop, so it gathers group UIDs across all objects and later feeds
		// the group combo lookup.
		for (TPDRemoteCopy rcopy : rcObjects)
		{
			String rcopyArrayUID = rcopy.getArrayUID();
			if (rcopy.getID() == ID)
			{
				rcopy.setName(newName);
			}
			List<TPDRemoteCopyTarget> rcTargets = rcopy.getTargets();
			// An object without a target list is skipped whole, so its groups are not renamed and
			// no notification is made for it.
			if (rcTargets == null)
			{
				continue;
			}
			Set<String> updatedTargetUIDs = new HashSet<>();
			rcTargets.forEach(target ->
			{
				if (target.getSystemID() == ID)
				{
					target.setSystemName(newName);
					updatedTargetUIDs.add(target.getUID());
				}
			});
			List<TPDRemoteCopyGroup> rcGroups = rcopy.getGroups();
			// Likewise an object with no group list gets no notification, even if some of its
			// targets were renamed above.
			if (rcGroups == null)
			{
				continue;
			}
			for (TPDRemoteCopyGroup group : rcGroups)
			{
				List<TPDRemoteCopyGroupTarget> rcGroupTargets = group.getTargets();
				if (rcGroupTargets == null)
				{
					continue;
				}
				String groupUID = group.getUID();
				for (TPDBaseObject rcGroupTarget : rcGroupTargets)
				{
					TPDRemoteCopyGroupTarget groupTarget = (TPDRemoteCopyGroupTarget) rcGroupTarget;
					// The target side and the local side are checked separately, so a group naming
					// this array on both sides has both renamed; addUnique keeps each group UID
					// once.
					if (StringUtils.equals(oldName, groupTarget.getTargetSystemName()))
					{
						groupTarget.setTargetSystemName(newName);
						TPDCollectionUtil.addUnique(updatedGroupUIDs, groupUID);
					}
					if (StringUtils.equals(oldName, groupTarget.getLocalSystemName()))
					{
						groupTarget.setLocalSystemName(newName);
						TPDCollectionUtil.addUnique(updatedGroupUIDs, groupUID);
					}
				}
			}
			TPDUpdateNotification notification = new TPDUpdateNotification(
					rcopyArrayUID,
					TPDNotificationType.REMOTE_COPY,
					getOldestInitiatingEvent());
			if (!updatedTargetUIDs.isEmpty())
			{
				notification.putUpdated(TPDNotificationSubType.REMOTE_COPY_TARGET,
						updatedTargetUIDs);
			}
			if (!updatedGroupUIDs.isEmpty())
			{
				notification.putUpdated(TPDNotificationSubType.REMOTE_COPY_GROUP,
						updatedGroupUIDs);
			}
			// updateCluster becomes true only when at least one object produced a non-empty
			// notification.
			if (!notification.isEmpty())
			{
				notifTracker.addNotification(notification);
				updateCluster = true;
			}
		}
		if (updateCluster)
		{
			// Cluster data is rebuilt after the renames; group combos are looked up from the
			// updated cluster UIDs together with every renamed group UID.
			TPDUpdateNotification clstrNotification = TPDRemoteCopyTracker
					.getInstance().updateClusters();
			if (!clstrNotification.isEmpty())
			{
				Set<String> clusterUIDs = clstrNotification
						.getUpdated(TPDNotificationSubType.REMOTE_COPY_CLUSTER);
				Set<String> comboUIDs = TPDDataStoreHelper.getGroupComboUIDs(
						clusterUIDs, updatedGroupUIDs);
				if (comboUIDs != null && !comboUIDs.isEmpty())
				{
					clstrNotification.putUpdated(
							TPDNotificationSubType.REMOTE_COPY_GROUP_COMBO, comboUIDs);
				}
				notifTracker.addNotification(clstrNotification);
			}
		}
		// The federation cluster update runs whether or not any remote copy object changed.
		TPDFederationTracker.getInstance().updateCluster(arrayUID);
	}

	private void pollEncryption(TPDStorageArray cachedArray)
	{
		if (!containsEvent(DAR))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollEncryption");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				DAR);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			TPDSysEncryptionStatus newEncryptStatus = null;
			// A TPDException from the fetch is logged and ends only this step, without rethrowing,
			// so _runDataPoll continues and no collection times are reset; other exceptions still
			// propagate.
			try
			{
				newEncryptStatus = connector.getEncryptionStatus();
			}
			catch (TPDException tpde)
			{
				logger.warn("Exception getting encryption status on array("
						+ connector.getArrayUID() + ") " + tpde.getMessage());
				return;
			}
			if (stop || newEncryptStatus == null)
			{
				return;
			}
			TPDSysEncryptionStatus cachedEncryptStatus = cachedArray
					.getEncryptionStatus();
			// Encryption differences are reported under the SYSTEM_DAR sub-type.
			TPDDataCompareResult results = TPDResultsUtil.compare(
					TPDNotificationSubType.SYSTEM_DAR, cachedEncryptStatus,
					newEncryptStatus);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				// The cached array is put back into the data store after the field is replaced, as
				// every step except pollGeneral does.
				cachedArray.setEncryptionStatus(newEncryptStatus);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					DAR);
			dataPollersLogger.info(fullPollerName + ": STOP pollEncryption");
		}
	}

	private void pollWsapiConfig(TPDStorageArray cachedArray)
	{
		if (!containsEvent(WSAPI_CONFIG))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollWsapiConfig");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				WSAPI_CONFIG);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			TPDWSAPIConfig newWasapiConfig = connector.getWsapiConfig();
			if (stop || newWasapiConfig == null)
			{
				return;
			}
			TPDWSAPIConfig cachedWasapiConfig = cachedArray.getWsapiConfig();
			// The WSAPI, VASA and CIM configs are all compared under the SYSTEM_GENERAL sub-type.
			TPDDataCompareResult results = TPDResultsUtil.compare(
					TPDNotificationSubType.SYSTEM_GENERAL, cachedWasapiConfig,
					newWasapiConfig);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				cachedArray.setWsapiConfig(newWasapiConfig);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					WSAPI_CONFIG);
			dataPollersLogger.info(fullPollerName + ": STOP pollWsapiConfig");
		}
	}

	/**
	 * Same flow as pollWsapiConfig: fetch, compare under SYSTEM_GENERAL, and replace the cached
	 * config only on a non-empty notification.
	 */
	private void pollVasaConfig(TPDStorageArray cachedArray)
	{
		if (!containsEvent(VASA_CONFIG))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollVasaConfig");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				VASA_CONFIG);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			TPDVASAConfig newVasaConfig = connector.getVasaConfig();
			if (stop || newVasaConfig == null)
			{
				return;
			}
			TPDVASAConfig cachedVasaConfig = cachedArray.getVasaConfig();
			TPDDataCompareResult results = TPDResultsUtil.compare(
					TPDNotificationSubType.SYSTEM_GENERAL, cachedVasaConfig,
					newVasaConfig);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				cachedArray.setVasaConfig(newVasaConfig);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					VASA_CONFIG);
			dataPollersLogger.info(fullPollerName + ": STOP pollVasaConfig");
		}
	}

	/**
	 * Same flow as pollWsapiConfig, applied to the CIM config.
	 */
	private void pollCimConfig(TPDStorageArray cachedArray)
	{
		if (!containsEvent(CIM_CONFIG))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollCimConfig");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				CIM_CONFIG);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			TPDCIMConfig newCimConfig = connector.getCimConfig();
			if (stop || newCimConfig == null)
			{
				return;
			}
			TPDCIMConfig cachedCimConfig = cachedArray.getCimConfig();
			TPDDataCompareResult results = TPDResultsUtil.compare(
					TPDNotificationSubType.SYSTEM_GENERAL, cachedCimConfig,
					newCimConfig);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				cachedArray.setCimConfig(newCimConfig);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					CIM_CONFIG);
			dataPollersLogger.info(fullPollerName + ": STOP pollCimConfig");
		}
	}

	/**
	 * Same flow as the other config steps, for the SNMP config, also compared under
	 * SYSTEM_GENERAL.
	 */
	private void pollSnmpConfig(TPDStorageArray cachedArray)
	{
		if (!containsEvent(SNMP_CONFIG))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollSnmpConfig");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				SNMP_CONFIG);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			TPDSNMPConfig newSnmpConfig = connector.getSNMPConfig();
			if (stop)
			{
				return;
			}
			TPDSNMPConfig cachedSnmpConfig = cachedArray.getSnmpConfig();
			TPDDataCompareResult results = TPDResultsUtil.compare(
					TPDNotificationSubType.SYSTEM_GENERAL, cachedSnmpConfig,
					newSnmpConfig);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				cachedArray.setSnmpConfig(newSnmpConfig);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					SNMP_CONFIG);
			dataPollersLogger.info(fullPollerName + ": STOP pollSnmpConfig");
		}
	}

	private <T extends TPDPort> void pollNodes(TPDStorageArray cachedArray)
	{
		if (!containsEvent(NODE))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollNodes");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				NODE);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			List<TPDControllerNode> newNodes = connector.getNodes();
			if (stop || newNodes == null)
			{
				return;
			}
			List<TPDControllerNode> cachedNodes = cachedArray.getNodes();
			// Read now because the restore below must use the ports as they were before setNodes
			// runs; pollPorts later in the same run may replace them.
			Map<TPDPortType, List<T>> cachedPorts = cachedArray.getPortsMap();
			TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.SYSTEM_NODE, cachedNodes,
					newNodes, true, false, false);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				cachedArray.setNodes(newNodes);
				// put back the ports taken before the node update
				cachedArray.setPorts(cachedPorts);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					NODE);
			dataPollersLogger.info(fullPollerName + ": STOP pollNodes");
		}
	}

	private void pollPorts(TPDStorageArray cachedArray)
	{
		if (!containsEvent(PORT))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollPorts");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				PORT);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			Map<TPDPortType, List<TPDPort>> newPortsMap = connector
					.getPorts(TPDPortType.UNKNOWN);
			// An empty map ends the step, so an array reporting no ports never clears the cached
			// ports.
			if (stop || newPortsMap == null || newPortsMap.isEmpty())
			{
				return;
			}
			Map<TPDPortType, List<TPDPort>> cachedPortsMap = cachedArray
					.getPortsMap();
			// iSCSI connection lists are not taken from the new data: each new iSCSI port with a
			// cached counterpart of the same lpid gets the cached list before the comparison.
			setIscsiConnectedHosts(newPortsMap.get(TPDPortType.ISCSI),
					cachedPortsMap.get(TPDPortType.ISCSI));
			// Both maps are flattened into single lists so ports of every type are compared in one
			// pass.
			List<TPDPort> newPorts = TPDMapUtil.merge(newPortsMap);
			List<TPDPort> cachedPorts = TPDMapUtil.merge(cachedPortsMap);
			
			// Cached initiators and zone members are carried over before comparing, so ports that
			// ask for them are compared with the cached values already in place.
			moveCachedData (cachedPorts, newPorts);
			
			TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.SYSTEM_PORT,
					cachedPorts, newPorts, true, false, false);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				// Check updated ports
				final Set<String> updatedPortUIDs = notification
						.getUpdated(TPDNotificationSubType.SYSTEM_PORT);
				// Only updated ports are examined for offline changes; added and removed ports
				// never set the flags.
				if (!updatedPortUIDs.isEmpty())
				{
					for (String updatedPortUID : updatedPortUIDs)
					{
						checkPort(newPorts, cachedPorts, updatedPortUID);
						// Once both flags are true, no further port can change either of them.
						if (hostPortsUpdated && diskPortsUpdated)
						{
							// escape early...
							break;
						}
					}
				}
				// The stored map is the one returned by the connector, not the merged lists.
				cachedArray.setPorts(newPortsMap);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					PORT);
			dataPollersLogger.info(fullPollerName + ": STOP pollPorts");
		}
	}

    /**
     * Copies initiators or FC zone members from the cached ports to the new
     * ports that ask for it.
     */
    private void moveCachedData(List<TPDPort> cachedPorts, List<TPDPort> newPorts)
    {
        newPorts.forEach(newPort ->
        {
            // Ports that need neither copy are left as received; for the rest, each cached port
            // with the same UID is applied in turn.
            if (newPort.isCopyInititators() || newPort.isCopyZoneMembers())
            {
                for (TPDPort cachedPort : cachedPorts)
                {
                    if (StringUtils.equals(cachedPort.getUID(), newPort.getUID()))
                    {
                        // Initiators take precedence when both flags are set, so zone members are
                        // then not copied.
                        if (newPort.isCopyInititators())
                        {
                            newPort.setInitiators(cachedPort.getInitiators());
                        }
                        else if (newPort.isCopyZoneMembers() && newPort instanceof TPDFCPort)
                        {
                            TPDFCPort newFcPort = (TPDFCPort)newPort;
                            TPDFCPort cachedFcPort = (TPDFCPort)cachedPort;
                            TPDZone newZone = newFcPort.getZone();
                            TPDZone cachedZone = cachedFcPort.getZone();
                            // With no cached zone there are no members to carry over and the new
                            // zone stays as received.
                            if (cachedZone == null)
                            {
                                continue;
                            }
                            // The builder keeps the new zone's other fields when it has one,
                            // otherwise starts from the cached zone, and in both cases takes the
                            // member list from the cached zone.
                            TPDZone.Builder newZoneBuider = newZone != null ? TPDZone.newBuilder(newZone) : TPDZone.newBuilder(cachedZone);
                            newZoneBuider.setZoneMembers(cachedZone.getZoneMembers());
                            newFcPort.setZone(newZoneBuider.build());
                        }
                    }
                }
            }
        });
    }

	/**
	 * Sets the port flags for one updated UID: a port counts only when it exists in both lists and
	 * its offline state flipped. A host connection on either side takes precedence, so a port that
	 * went offline while both host- and disk-connected sets hostPortsUpdated only.
	 */
	private void checkPort(List<TPDPort> newPorts, List<TPDPort> cachedPorts,
			String portUID)
	{
		TPDPort newPort = findPort(newPorts, portUID);
		if (newPort == null)
		{
			return;
		}

		TPDPort cachedPort = findPort(cachedPorts, portUID);
		if (cachedPort == null)
		{
			return;
		}
		if (newPort.isOffline() != cachedPort.isOffline())
		{
			if (newPort.isHostConnected() || cachedPort.isHostConnected())
			{
				hostPortsUpdated = true;
			}
			else if (newPort.isDiskConnected() || cachedPort.isDiskConnected())
			{
				diskPortsUpdated = true;
			}
		}
	}

	/**
	 * Linear search by UID; returns null for a null or empty list or when nothing matches, and the
	 * first match when several ports share a UID.
	 */
	private TPDPort findPort(List<TPDPort> ports, String portUID)
	{
		if (ports == null || ports.isEmpty())
		{
			return null;
		}
		for (TPDPort port : ports)
		{
			if (StringUtils.equals(port.getUID(), portUID))
			{
				return port;
			}
		}
		return null;
	}

	/**
	 * Ports are keyed by lpid; a new port with no cached counterpart keeps its own connectedTo,
	 * and each matched port receives the result of TPDCollectionUtil.copy on the cached list.
	 */
	private void setIscsiConnectedHosts(List<TPDPort> newIscsi,
			List<TPDPort> cachedIscsi)
	{
		Map<TPDLpid, TPDPort> newMap = TPDMapUtil.mapPorts(newIscsi);
		Map<TPDLpid, TPDPort> oldMap = TPDMapUtil.mapPorts(cachedIscsi);
		for (Map.Entry<TPDLpid, TPDPort> newEntry : newMap.entrySet())
		{
			TPDPort newPort = newEntry.getValue();
			TPDPort oldPort = oldMap.get(newEntry.getKey());
			if (oldPort != null)
			{
				newPort.setConnectedTo(
						TPDCollectionUtil.copy(oldPort.getConnectedTo()));
			}
		}

	}

	private void pollDisks(TPDStorageArray cachedArray)
	{
		if (!containsEvent(SYSTEM_DISK))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollDisks");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				SYSTEM_DISK);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			List<TPDSystemDisk> newDisks = connector.getDisks();
			if (stop || newDisks == null)
			{
				return;
			}
			List<TPDSystemDisk> cachedDisks = cachedArray.getDisks();
			// Disks compare under SYSTEM_DISK; when a CAGE event was added for disk ports,
			// pollCages runs right after this on the same cached array.
			TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.SYSTEM_DISK, cachedDisks,
					newDisks, true, false, false);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				cachedArray.setDisks(newDisks);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					SYSTEM_DISK);
			dataPollersLogger.info(fullPollerName + ": STOP pollDisks");
		}
	}

	private void pollCages(TPDStorageArray cachedArray)
	{
		if (!containsEvent(CAGE))
		{
			return;
		}
		dataPollersLogger.info(fullPollerName + ": START pollCages");
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID,
				CAGE);
		try
		{
			if (cachedArray == null)
			{
				return;
			}
			TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
			if (stop || connector == null)
			{
				return;
			}
			List<TPDDriveCage> newCages = connector.getCages();
			if (stop || newCages == null)
			{
				return;
			}
			List<TPDDriveCage> cachedCages = cachedArray.getCages();
			// Cages compare under SYSTEM_CAGE, and the cached list is replaced whole on any
			// difference.
			TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.SYSTEM_CAGE,
					cachedCages, newCages, true, false, false);
			TPDUpdateNotification notification = TPDNotificationUtil
					.makeNotification(arrayUID, results,
							getOldestInitiatingEvent());
			if (notification != null && !notification.isEmpty())
			{
				cachedArray.setCages(newCages);
				dataStore.put(cachedArray);
				notifTracker.addNotification(notification);
			}
		}
		finally
		{
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID,
					CAGE);
			dataPollersLogger.info(fullPollerName + ": STOP pollCages");
		}
	}

	private boolean pollFlashCache(TPDStorageArray cachedArray)
	{
		// flash cache is not polled; never reports changes
		boolean changes = false;
		return changes;
	}

	/**
	 * Saves a shadow copy of the array's basic data in the lock box.
	 */
	private void persistArray(TPDStorageArray cachedArray)
	{
		// Only identity, model, version, state, WWN, parameters and address fields are copied;
		// nodes, ports, disks, cages and configs are not part of the shadow.
		TPDStorageArray savedArray = new TPDStorageArray(cachedArray.getUID());
		savedArray.setArrayName(cachedArray.getArrayName());
		savedArray.setArrayUID(cachedArray.getArrayUID());
		savedArray.setName(cachedArray.getName());
		savedArray.setIpAddress(cachedArray.getIpAddress());
		savedArray.setModel(cachedArray.getModel());
		savedArray.setSerialNumber(cachedArray.getSerialNumber());
		savedArray.setParameters(cachedArray.getParameters());
		savedArray.setVersion(cachedArray.getVersion());
		savedArray.setOverallState(cachedArray.getOverallState());
		savedArray.setWWN(cachedArray.getWWN());
		// Liveness flags are stored as false, and a missing time zone falls back to the JVM
		// default zone ID, so the shadow never holds a null zone.
		savedArray.setConnectionAlive(false);
		savedArray.setEventsAlive(false);
		savedArray.setTimeZone(
				cachedArray.getTimeZone() == null ? TimeZone.getDefault().getID()
						: cachedArray.getTimeZone());
		savedArray.setShadowObject(true);
		// Saved under the array UID; a LockBoxException is logged and not rethrown, so an initial
		// load still completes when saving fails.
		LockBox<TPDStorageArray> box = LockBoxFactory
				.getInstance("lockbox");
		try
		{
			box.put(savedArray.getArrayUID(), savedArray);
		}
		catch (LockBoxException e)
		{
			logger.error("Failed to save array " + savedArray.getArrayUID(), e);
		}
		// This debug line is written whether or not the put succeeded.
		logger.debug(
				"persisting array in lock box " + savedArray.getArrayUID());
	}
}
