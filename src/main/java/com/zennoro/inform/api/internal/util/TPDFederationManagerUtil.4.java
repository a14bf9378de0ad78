package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.definition.operation.port.TPDControlPortFCDef;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.op.TPDBaseFederationOp;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.federation.op.TPDSetFederationOp;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.util.TPDI18N;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TPDFederationManagerUtil {

	private Logger logger = null;
    protected TPDDataStoreInterface dataStore = null;

	private static final Integer VIRT_PORT_NUMBER = Integer.valueOf(8);

	/**
	 * Builds one control-port request per FC port, keyed by the port, with force mode on and a
	 * point connection type. Peer ports get peer mode and VIRT_PORT_NUMBER virtual ports, and the
	 * others get host mode. Nothing is sent here.
	 */
	private Map<TPDFCPort, TPDControlPortFC> createControlPorts( List<TPDFCPort> portList, boolean isPeerPort ) {

		Map<TPDFCPort, TPDControlPortFC> ctrlPortMap = new HashMap<TPDFCPort, TPDControlPortFC>();

		for ( TPDFCPort port : portList ) {
			String arrayUID = port.getArrayUID();
			TPDControlPortFC controlPort = new TPDControlPortFC();
			controlPort.setName(port.getLpid().toString());
			controlPort.setArrayUID(arrayUID);
			controlPort.setForceMode(true);
			// The allowed mode and type values are looked up per array. If no entry has the wanted
			// short description, the mode or connection type is simply left unset.
			TPDParamXlatList xlatList_mode = (TPDParamXlatList) TPDControlPortFCDef.CFG_CONN_MODE.getAllowedValues(arrayUID);
			TPDParamXlatList xlatList_type = (TPDParamXlatList) TPDControlPortFCDef.CFG_CONN_TYPE.getAllowedValues(arrayUID);
			List<TPDOpXlatType> xlatVals_mode = xlatList_mode.getValues();
			List<TPDOpXlatType> xlatVals_type = xlatList_type.getValues();
			if (isPeerPort) {
				for ( TPDOpXlatType xlat : xlatVals_mode) {
					if (xlat.getShortDescription().equals("peer")) {
						controlPort.setMode(xlat);
						break;
					}
				}
				// Only peer ports get a virtual port count. The READY wait later expects exactly
				// this many virtual ports.
				controlPort.setVirtPortCount(VIRT_PORT_NUMBER);
			} else {
				for ( TPDOpXlatType xlat : xlatVals_mode) {
					if (xlat.getShortDescription().equals("host")) {
						controlPort.setMode(xlat);
						break;
					}
				}
			}

			for ( TPDOpXlatType xlat : xlatVals_type) {
				if (xlat.getShortDescription().equals("point")) {
					controlPort.setConnectionType(xlat);
					break;
				}
			}

			ctrlPortMap.put(port, controlPort);

		}

		return ctrlPortMap;
	}

	private enum TPDFederationPortOps {
		OFFLINE,
		READY,
		VIRTUAL_PORT,
		RESET_PORT
	}

	private TPDPort waitForPortToUpdate(TPDLpid portLpid, TPDFederationPortOps ops, String systemWWN) throws TPDException {
		final Long MAX_WAITING_MILLISECONDS = Long.valueOf(TimeUnit.MINUTES.toMillis(2)); // 2 mins
		final Long CACHE_WAIT_SLEEP = Long.valueOf(1000);

		// The deadline is fixed once at entry, so the total wait is two minutes however long each
		// cache lookup takes.
		Long timeout = Long.valueOf(System.currentTimeMillis() + MAX_WAITING_MILLISECONDS.longValue());
		TPDPort tpdPort = null;

		while (System.currentTimeMillis() < timeout.longValue()) {
			TPDStorageArray stArray = dataStore.get(systemWWN);
			if (stArray != null) {
				tpdPort = stArray.findPort(portLpid);
				if (tpdPort != null) {
					if (ops.equals(TPDFederationPortOps.OFFLINE) && tpdPort.isOffline()) {
						return tpdPort;
					}

					if (ops.equals(TPDFederationPortOps.RESET_PORT) && tpdPort.isReady()) {
						return tpdPort;
					}

					if (ops.equals(TPDFederationPortOps.READY) && tpdPort.isReady()) {
						// Target ports return as soon as they are ready. The virtual port count is
						// only checked for the other ports, which the code casts to TPDFCPort.
						if (tpdPort.isTarget()) return tpdPort;

						TPDFCPort peerPort = (TPDFCPort) tpdPort;
						// A READY wait on a non-target port also needs exactly VIRT_PORT_NUMBER
						// virtual ports. With 8, a port reporting ready with 7 virtual ports keeps
						// the loop polling.
						if ((peerPort.getVirtPorts() != null) && (peerPort.getVirtPorts().size() == VIRT_PORT_NUMBER.intValue())) {
							return tpdPort;
						}
					}
				}
			}
			try {
				Thread.sleep(CACHE_WAIT_SLEEP.longValue());
			} catch (InterruptedException quit) {
				logger.error("waitForPortToUpdate:",quit);
				// An interrupt stops the polling early and falls through to the same timeout
				// handling as an expired deadline.
				break;
			}
		}

		// time out
		long mins = TimeUnit.MINUTES.convert(MAX_WAITING_MILLISECONDS.longValue(), TimeUnit.MILLISECONDS);
		if (ops.equals(TPDFederationPortOps.OFFLINE)) {
			logger.error("waitForPortToUpdate: offline port time out: " + portLpid.toString());
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.OFFLINE_PORT_TIMEOUT", portLpid.toString(), Long.toString(mins)));
		}

		if (ops.equals(TPDFederationPortOps.RESET_PORT)) {
			logger.error("waitForPortToUpdate: reset port time out.");
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.RESET_PORT_TIMEOUT", portLpid, Long.toString(mins)));
		}

		if (ops.equals(TPDFederationPortOps.READY)) {
			// After the loop, tpdPort holds the last port found in the cache, or null if the array
			// or port never appeared. The message reported depends on whether readiness or the
			// virtual port count is what failed.
			if (tpdPort == null || !tpdPort.isReady()) {
				logger.error("waitForPortToUpdate: port ready time out.");
				throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.PORT_READY_TIMEOUT", portLpid.toString(), Long.toString(mins)));
			}

			TPDFCPort peerPort = (TPDFCPort) tpdPort;
			if ((peerPort.getVirtPorts() == null) || (peerPort.getVirtPorts().size() != VIRT_PORT_NUMBER.intValue())) {
				logger.error("waitForPortToUpdate: virtual port creation time out.");
				throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.VPORT_CREATE_TIMEOUT", portLpid, Long.toString(mins)));
			}
		}

		// This is reached after a timeout for VIRTUAL_PORT, which no branch above tests. It is
		// also reached for READY when an interrupt breaks the loop after the last poll already met
		// the READY conditions.
		return null;
	}

	private static final Long MAX_CACHE_WAIT = Long.valueOf(60000); // 1 min
    private static final Long CACHE_WAIT_SLEEP = Long.valueOf(1000);

    /**
     * Waits for an object with objectName to be created in the cache
     *
     * @param objectName
     *            to look for in the cache
     * @param cls
     *            class type
     * @param systemWWN
     *            the storage array UID
     * @param shadowObjectAllowed
     *            whether shadow object are allowed
     * @throws TPDException
     *             on timeout exception
     */
    public <T extends TPDBaseObject> T waitForObjectToAppear(String objectName, Class<T> cls, String systemWWN, boolean shadowObjectAllowed) throws TPDException {
        // This is a fixed one-minute budget, polled once a second through the data store singleton
        // rather than the dataStore field.
        Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT;
        while (System.currentTimeMillis() < timeout) {
            T object = TPDDataStore.getInstance().getByName(cls, systemWWN, objectName);
            if (object != null) {
                // A shadow object found in the cache keeps the wait going unless
                // shadowObjectAllowed is set.
                if (!object.isShadowObject() || shadowObjectAllowed) {
                    return object;
                }
            }
            try {
                Thread.sleep(CACHE_WAIT_SLEEP);
            } catch (InterruptedException e) {
            }
        }
        logger.error("waitForObjectToAppear: time out.");
        throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));
    }

    /**
     * Same as the four-argument form, but shadow objects are never accepted.
     */
    public <T extends TPDBaseObject> T waitForObjectToAppear(String objectName, Class<T> cls, String systemWWN) throws TPDException {
        return waitForObjectToAppear(objectName, cls, systemWWN, false);
    }

	/**
	 * Waits until all the given members are contained in the federation cluster, or the timeout expires.
	 * @param fedCluster
	 * @param memberUIDs
	 */
	public TPDFederationCluster waitForFederationMembersToAdd(TPDFederationCluster fedCluster,
			List<String> memberUIDs) {
		if ((fedCluster != null) && (!TPDCollectionUtil.nullOrEmpty(memberUIDs))) {
			// The budget scales with the list, at one minute per member. For example, three
			// members give up to 180000 ms.
			Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * memberUIDs.size()));
			TPDFederationCluster updatedCluster = fedCluster;
			while (System.currentTimeMillis() < timeout) {
				// The cluster is fetched again on every poll. If the cache loses the cluster, the
				// null lookup is skipped and polling goes on.
				updatedCluster = dataStore.get(fedCluster.getUID());
				if (updatedCluster != null) {
					boolean containAll = true;
					for (String memberUID : memberUIDs) {
						if (!updatedCluster.contain(memberUID)) {
							containAll = false;
							break;
						}
					}

					if (containAll) {
						return updatedCluster;
					}
				}

				try {
					Thread.sleep(CACHE_WAIT_SLEEP);
				} catch (InterruptedException e) {
				}
			}

			logger.warn(String.format("Timeout waiting for adding %d federation members to the federation cluster %s.", memberUIDs.size(), fedCluster.getName()));
			// On timeout this logs a warning instead of throwing, and returns the last lookup,
			// which may be null or only partly updated.
			return updatedCluster;
		}
		// With a null cluster or an empty member list, the input cluster is returned without
		// waiting.
		return fedCluster;
	}

	/**
	 * Waits until all the destinations are added to the given migration source system
	 * @param fedCluster
	 * @param srcArrayUID
	 * @param dstArrayUIDs
	 */
	public TPDFederationCluster waitForMigrationSourceDestinationsToAdd(TPDFederationCluster fedCluster,
			String srcArrayUID, List<String> dstArrayUIDs) {
		if ((fedCluster != null) && (!StringUtils.isEmpty(srcArrayUID))) {
			// Unlike the member waits, dstArrayUIDs is not checked for null or empty. An empty
			// list gives a zero budget, so the loop never runs and the cluster passed in is
			// returned unchanged.
			Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * dstArrayUIDs.size()));
			TPDFederationCluster updatedCluster = fedCluster;
			while (System.currentTimeMillis() < timeout) {
				updatedCluster = dataStore.get(fedCluster.getUID());
				if (updatedCluster != null) {
					boolean containAll = true;
					TPDMigrationSystem existingMigrationSystem = updatedCluster.getMigrationSystem(srcArrayUID);
					// If the source has no migration system yet, or it has no destinations,
					// containAll stays true and the cluster is returned at once. The wait
					// therefore passes before the source itself shows up in the cache.
					if (existingMigrationSystem != null && !TPDCollectionUtil.nullOrEmpty(existingMigrationSystem.getDestinationSystems())) {
						for (String dstUID : dstArrayUIDs) {
							if (!existingMigrationSystem.getDestinationSystems().contains(dstUID)) {
								containAll = false;
							}
						}
					}

					if (containAll) {
						return updatedCluster;
					}
				}

				try {
					Thread.sleep(CACHE_WAIT_SLEEP);
				} catch (InterruptedException e) {
				}
			}
			logger.warn(String.format("Timeout waiting for a migration source to be added to the federation cluster %s.", fedCluster.getName()));
			return updatedCluster;
		}
		return fedCluster;
	}

	/**
	 * Waits until none of the given members is contained in the federation cluster, or the timeout expires.
	 * <p>
	 * @param fedCluster
	 * @param memberUIDs
	 */
	public TPDFederationCluster waitForFederationMembersToDelete(TPDFederationCluster fedCluster,
			List<String> memberUIDs) {
		if ((fedCluster != null) && (!TPDCollectionUtil.nullOrEmpty(memberUIDs))) {
			Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * memberUIDs.size()));
			TPDFederationCluster updatedCluster = fedCluster;
			while (System.currentTimeMillis() < timeout) {
				updatedCluster = dataStore.get(fedCluster.getUID());
				if (updatedCluster != null) {
					// The wait ends only when none of the listed members remains in the cached
					// cluster.
					boolean found = false;
					for (String memberUID : memberUIDs) {
						if (updatedCluster.contain(memberUID)) {
							found = true;
							break;
						}
					}

					if (!found) {
						return updatedCluster;
					}
				}

				try {
					Thread.sleep(CACHE_WAIT_SLEEP);
				} catch (InterruptedException e) {
				}
			}

			logger.warn(String.format("Timeout waiting for removing %d federation members from the federation cluster %s.", memberUIDs.size(), fedCluster.getName()));
			return updatedCluster;
		}
		return fedCluster;
	}

	/**
	 * Waits until the ports of all the edited members are updated in the cached federation cluster, or the timeout expires.
	 * <p>
	 * @param fedCluster
	 * @param editMembers
	 */
	public TPDFederationCluster waitForFederationMembersToUpdate(TPDFederationCluster fedCluster,
			List<TPDCreateClusterMember> editMembers) {
		if ((fedCluster != null) && (!TPDCollectionUtil.nullOrEmpty(editMembers))) {
			Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * editMembers.size()));
			TPDFederationCluster updatedCluster = fedCluster;
			while (System.currentTimeMillis() < timeout) {
				updatedCluster = dataStore.get(fedCluster.getUID());
				if (updatedCluster != null) {
					boolean allUpdated = true;
					for (TPDCreateClusterMember editMember : editMembers) {
						// A member whose array is not in the cluster yields a null system, so it
						// matches only if the edit names no ports at all.
						TPDFederatedSystem fedSystem = updatedCluster.getFederatedSystem(editMember.getArrayUID());
						if (!compareFedMemberPorts(editMember, fedSystem)) {
							allUpdated = false;
							break;
						}
					}

					if (allUpdated) {
						return updatedCluster;
					}
				}

				try {
					Thread.sleep(CACHE_WAIT_SLEEP);
				} catch (InterruptedException e) {
				}
			}
			logger.warn(String.format("Timeout waiting for updating %d federation members of the federation cluster %s.", editMembers.size(), fedCluster.getName()));
			return updatedCluster;
		}
		return fedCluster;
	}

	private boolean compareFedMemberPorts(TPDCreateClusterMember editMember, TPDFederatedSystem fedSystem) {
		TPDLpid editHostPort = null;
		TPDLpid editHostPairedPort = null;
		TPDLpid editPeerPort = null;
		TPDLpid editPeerPairedPort = null;

		TPDLpid fedHostPort = null;
		TPDLpid fedHostPairedPort = null;
		TPDLpid fedPeerPort = null;
		TPDLpid fedPeerPairedPort = null;

		if (editMember != null) {
			if (editMember.getHostPortPair() != null) {
				if (editMember.getHostPortPair().getPort() != null) {
					editHostPort = editMember.getHostPortPair().getPort().getLpid();
				}
				if (editMember.getHostPortPair().getPairedPort() != null) {
					editHostPairedPort = editMember.getHostPortPair().getPairedPort().getLpid();
				}
			}

			if (editMember.getPeerPortPair() != null) {
				if (editMember.getPeerPortPair().getPort() != null) {
					editPeerPort = editMember.getPeerPortPair().getPort().getLpid();
				}
				if (editMember.getPeerPortPair().getPairedPort() != null) {
					editPeerPairedPort = editMember.getPeerPortPair().getPairedPort().getLpid();
				}
			}
		}

		if (fedSystem != null) {
			if (fedSystem.getHostPort() != null) {
				fedHostPort = fedSystem.getHostPort().getPortLpid();
			}
			if (fedSystem.getHostPairedPort() != null) {
				fedHostPairedPort = fedSystem.getHostPairedPort().getPortLpid();
			}
			if (fedSystem.getPeerPort() != null) {
				fedPeerPort = fedSystem.getPeerPort().getPortLpid();
			}
			if (fedSystem.getPeerPairedPort() != null) {
				fedPeerPairedPort = fedSystem.getPeerPairedPort().getPortLpid();
			}
		}

		// Each of the four port slots matches when both sides hold equal LPIDs or both are null. A
		// slot set on one side only counts as not updated, so a member whose edit clears a port
		// matches only once the cached system also has no port there.
		return (((editHostPort != null && editHostPort.equals(fedHostPort)) || (editHostPort == null && fedHostPort == null)) &&
				((editHostPairedPort != null && editHostPairedPort.equals(fedHostPairedPort)) || (editHostPairedPort == null && fedHostPairedPort == null)) &&
				((editPeerPort != null && editPeerPort.equals(fedPeerPort)) || (editPeerPort == null && fedPeerPort == null)) &&
				((editPeerPairedPort != null && editPeerPairedPort.equals(fedPeerPairedPort)) || (editPeerPairedPort == null && fedPeerPairedPort == null)));

	}

	public void waitForMigrationsToBeTakenOver(final String serverUID, final String serverName, List<String> migrationUIDList) throws TPDException {
		if (TPDCollectionUtil.nullOrEmpty(migrationUIDList)) {
			return;
		}

		// With no target owner to compare against, the method returns without waiting or failing.
		if (StringUtils.isEmpty(serverUID) || StringUtils.isEmpty(serverName)) {
			return;
		}

		Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * migrationUIDList.size()));
		while (System.currentTimeMillis() < timeout) {
			boolean allUpdated = true;
			for (String migrationUID : migrationUIDList) {
				TPDMigration migration = dataStore.get(migrationUID);
				// A migration missing from the cache counts as taken over. Only a cached migration
				// whose owner UID or owner name differs from the target keeps the wait going.
				if (migration != null && (!migration.getOwnerUID().equals(serverUID) || !migration.getOwnerName().equals(serverName))) {
					allUpdated = false;
					break;
				}
			}

			if (allUpdated) return;

			try {
				Thread.sleep(CACHE_WAIT_SLEEP);
			} catch (InterruptedException e) {
			}
		}

		logger.error("waitForMigrationsToBeTakenOver: time out.");
		// Unlike the cluster waits, a timeout here throws instead of returning.
		throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));
	}

	/**
	 * Create a federation of clusters.
	 *
	 * @param conn
	 * @param createFedOp
	 */
	public void createFed(TPDConnector conn, TPDBaseFederationOp createFedOp) throws TPDException {

		// The federation is read before the change, and its result is discarded. Any exception
		// from this lookup stops the method before the create or join is sent.
		getFederation(conn.getArrayUID());

		conn.createFederation(createFedOp);

		// An immediate federation poll refreshes the cache, so the wait methods can see the
		// change.
		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Remove the federation of clusters.
	 *
	 * @param conn
	 */
	public void removeFed(TPDConnector conn) throws TPDException {

		conn.removeFederation();

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Join an existing federation.
	 *
	 * @param conn
	 * @param joinFedOp
	 */
	public void joinFed(TPDConnector conn, TPDBaseFederationOp joinFedOp) throws TPDException {

		getFederation(conn.getArrayUID());

		conn.joinFederation(joinFedOp);

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Modify a federation with a "setkv" key-value operation.
	 *
	 * @param conn
	 * @param editFedOp
	 */
	public void editFed(TPDConnector conn, TPDSetFederationOp editFedOp) throws TPDException {

		// The key-value op is forced to setkv, overriding whatever the caller set.
		editFedOp.setKeyValuePairOp("setkv");
		conn.setFederation(editFedOp);

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Modify federation attributes of a federation.
	 *
	 * @param conn
	 * @param setFedOp
	 */
	public void setFed(TPDConnector conn, TPDSetFederationOp setFedOp) throws TPDException {

		conn.setFederation(setFedOp);

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Add a migration source to the federation.
	 *
	 * @param conn
	 * @param addMigrationOp
	 */
	public void addMigrationSource(TPDConnector conn, TPDSetFederationOp addMigrationOp) throws TPDException {

		addMigrationOp.setKeyValuePairOp("setkv");
		this.setFed(conn, addMigrationOp);
	}

	/**
	 * Delete a migration source from the federation.
	 *
	 * @param conn
	 * @param deleteMigrationOp
	 */
	public void deleteMigrationSource(TPDConnector conn, TPDSetFederationOp deleteMigrationOp) throws TPDException {

		// clrkey clears the key-value entries, while addMigrationSource uses setkv. Both then go
		// through setFed, which also polls.
		deleteMigrationOp.setKeyValuePairOp("clrkey");
		this.setFed(conn, deleteMigrationOp);
	}

	/**
	 * Helper function for federation wizard to get the natural partner pairs.
	 *
	 * @param array
	 * @param port
	 * @param forPeerPort
	 * @return the pair of the port and its partner, or null if the partner is not usable
	 */
	private TPDFederationPortPair getNaturalPartnerPair(TPDStorageArray array, TPDPort port, boolean forPeerPort) {
		TPDLpid partnerLpid = this.getPartnerLpid(port);

		// The partner must exist on the array and be a candidate port, or null is returned.
		TPDPort partnerPort = array.findPort(partnerLpid);
		if ((partnerPort != null) && this.isCandidatePort(partnerPort)) {
			TPDFCPort fcport = (TPDFCPort) port;
			TPDFCPort fcparterport = (TPDFCPort) partnerPort;
			// check paired port's mode
			if (forPeerPort) {
				if (fcparterport.isFree()) {
					if (! (fcparterport.isConfigModePeer() || fcparterport.isModeChangeAllowed())) {
						return null;
					}
				} else {
					if (! fcparterport.isConfigModePeer()) {
						return null;
					}
				}
			} else {
				if (fcparterport.isFree()) {
					if (! (fcparterport.isConfigModeHost() || fcparterport.isModeChangeAllowed())) {
						return null;
					}
				} else {
					if (! fcparterport.isConfigModeHost()) {
						return null;
					}
				}
			}

			return new TPDFederationPortPair(port, partnerPort);
		}

		return null;
	}

	/**
	 * Helper function for federation wizard to check if a port is already included.
	 *
	 * @param portList
	 * @param port
	 * @return whether the port is one of the ports of a pair in the list
	 */
	private boolean isPortIncluded(List<TPDFederationPortPair> portList, TPDPort port) {
		for (TPDFederationPortPair portObj : portList) {
			// A port counts as included if it is either side of any pair, so it is never offered
			// in a second pair.
			if (portObj.getPort().getUID().equals(port.getUID()) || portObj.getPairedPort().getUID().equals(port.getUID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Helper function for federation wizard to sort pairs by LPID.
	 *
	 * @param pairs
	 * @return the sorted pairs
	 */
	private	List<TPDFederationPortPair> getSortedPortPartnerPairs(List<TPDFederationPortPair> pairs) {
		// The sort is done in place, so the caller's list is reordered and returned, ordered by
		// the first port's LPID.
		Collections.sort(pairs, new Comparator<TPDFederationPortPair>() {
			@Override
			public int compare(TPDFederationPortPair p1, TPDFederationPortPair p2) {
				return p1.getPort().getLpid().compareTo(p2.getPort().getLpid());
			}
		});

		return pairs;
	}

	/**
	 * Helper function for federation wizard to sort lists by LPID.
	 *
	 * @param freePorts
	 * @return the map with each port list sorted
	 */
	private	Map<Long, List<TPDPort>> getSortedFreePorts(Map<Long, List<TPDPort>> freePorts) {
		for (List<TPDPort> portList : freePorts.values()) {
			// Each list in the map is sorted in place. The map is returned as given, with its keys
			// untouched.
			portList.sort(Comparator.comparing(TPDPort::getLpid));
		}
		return freePorts;
	}
}
