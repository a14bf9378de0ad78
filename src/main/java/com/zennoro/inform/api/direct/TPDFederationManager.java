/*
 * Manages federation clusters of arrays and the migrations run inside them. Reads come from the
 * shared data store and two utility singletons, while changes go to each array through a
 * connector. Cluster-changing calls hold a lock keyed by federation UUID, and several refuse to
 * run while a migration of the cluster is unfinished. Their usual order is: check inform-host
 * exports, remove inform hosts, configure ports in parallel threads, send create, join, edit or
 * set operations per array, wait for the data store to show the result, then create inform hosts
 * or SmartSAN zonings. Per-array failures are gathered into one TPDMultipleException.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDFederationManagerIfc;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDFederationManagerUtil;
import com.zennoro.inform.api.internal.util.TPDMigrationUtil;
import com.zennoro.inform.api.internal.util.TPDMigrationWorkflow;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPeerLink;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.federation.TPDFederationPortsMap;
import com.zennoro.inform.data.federation.TPDFederationZones;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationAction;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.op.TPDAddMigrationSource;
import com.zennoro.inform.data.federation.op.TPDBaseFederationOp;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.federation.op.TPDCreateFederationCluster;
import com.zennoro.inform.data.federation.op.TPDCreateMigration;
import com.zennoro.inform.data.federation.op.TPDSetFederationOp;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements TPDFederationManagerIfc on the notification manager base. dataStore, logger and
 * apiAdapter are not declared here and come from that base. Cluster state lives in the data store
 * or on the arrays. Apart from references set in the constructor, an instance holds only the lock
 * map and reads the per-thread credentials.
 */
public class TPDFederationManager extends TPDNotificationManager implements
		TPDFederationManagerIfc {
	/**
	 * Adapter singleton captured at construction; connector lookups in this class go through the
	 * inherited apiAdapter instead.
	 */
	private TPDApiAdapter adapter = null;
	/**
	 * Does the array-side work: port configuration, federation operations, inform-host handling,
	 * waiting for objects to appear, and license and limit queries.
	 */
	private TPDFederationManagerUtil federationManagerUtil = null;
	/**
	 * Source of migration records and migration creation and operations. It also supplies this
	 * server's UID and name, which are used as the migration owner.
	 */
	private TPDMigrationUtil migrationUtil = null;
	/**
	 * Lazily created map from federation UUID to that cluster's lock. It is read and written only
	 * inside the synchronized getClusterLock. Entries are never removed, so each UUID keeps one
	 * lock object for the lifetime of this instance.
	 */
	private Map<String, ReentrantLock> clustersLock = null;
	/**
	 * Static and per thread: setCredential stores here and getConnector reads it, so credentials
	 * apply only to calls made on the thread that set them. The worker threads below receive
	 * connectors fetched on the caller thread, so they need no entry of their own.
	 */
	private static final ThreadLocal<TPDSessionCredentials> credentialsThreadLocal = new ThreadLocal<TPDSessionCredentials>();
	/**
	 * Total attempts, the first included, that createSmartSanZonings makes before rethrowing. With
	 * 3 there are at most two sleeps between attempts.
	 */
	private final int RETRY_COUNT = 3;
	/**
	 * Used only by deleteMigrationSystem, to remove the authentication of an OIU source.
	 */
	private TPDOiuManagerIfc oiuManager;
	/**
	 * Constructor. Initializes notification and utility instances.
	 */
	private TPDFederationManager() {
		this.adapter = TPDApiAdapter.getInstance();
		// Subscribes this instance to FEDERATION notifications from the tracker singleton.
		TPDNotificationTracker.getInstance().addListener(this,
				TPDNotificationType.FEDERATION);
		this.federationManagerUtil = TPDFederationManagerUtil.getInstance();
		this.migrationUtil = TPDMigrationUtil.getInstance();
		this.oiuManager = TPDApi.getInstance().getOiuManager();
	}

	/**
	 * Returns the one lock that all callers share for a federation UUID. The method is
	 * synchronized, so the lazy map creation and the get-or-create step cannot race: two threads
	 * asking for the same UUID at once get the same ReentrantLock. A null UUID throws
	 * INV_PEER_FED_UUID. Callers lock it and unlock it in a finally block.
	 */
	private synchronized ReentrantLock getClusterLock(String fedUUID)
			throws TPDException {
		if (clustersLock == null) {
			clustersLock = new HashMap<String, ReentrantLock>();
		}

		if (fedUUID == null) {
			logger.error("getClusterLock: Invalid Parameter: federation UUID is required.");
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"Error.INV_PEER_FED_UUID"));
		}

		// The first request for a UUID creates and stores the lock; later requests return the
		// stored one.
		ReentrantLock clusterLock = clustersLock.get(fedUUID);
		if (clusterLock == null) {
			clusterLock = new ReentrantLock();
			clustersLock.put(fedUUID, clusterLock);
		}
		return clusterLock;
	}

	@Override
	public TPDManagerType getLoadType() {
		return TPDManagerType.FEDERATION;
	}

	/**
	 * Gets all federations attached to local array or federation peers.
	 * 
	 * @return federations
	 * 
	 */
	@Override
	public IList<TPDFederation> getFederations() {
		return federationManagerUtil.getFederations();
	}

	/**
	 * Gets a federation for a particular array.
	 * 
	 * @param arrayUID
	 *            a UID of array
	 * @return a federation record. (one array can have only one federation
	 *         record)
	 * 
	 */
	@Override
	public TPDFederation getFederation(String arrayUID) {
		return federationManagerUtil.getFederation(arrayUID);
	}

	/**
	 * Gets all federation clusters including local array only cluster.
	 * 
	 * @return federation clusters.
	 * 
	 */
	@Override
	public IList<TPDFederationCluster> getFederationClusters() {
		// Every cluster object in the data store, including the local-array cluster described in
		// getFederationCluster's doc.
		return dataStore.get(TPDFederationCluster.class);
	}

	/**
	 * Gets a federation cluster object. To get a local cluster, the id should
	 * be "GLOBAL-ALL".
	 * 
	 * @param clusterUID
	 *            federation cluster id
	 * @return a federation cluster object
	 * 
	 */
	@Override
	public TPDFederationCluster getFederationCluster(String clusterUID) {
		// First tries the argument as a data-store UID. If that fails, it scans every cluster for
		// one whose federation UUID equals the argument, so either a cluster UID or a federation
		// UUID works; upgradeFederationCluster relies on the second form. Returns null when
		// neither matches.
		TPDFederationCluster cluster = dataStore.get(clusterUID);
		if (cluster != null) {
			return cluster;
		}
		for (TPDFederationCluster cls : getFederationClusters()) {
			if (clusterUID.equals(cls.getFedUUID())) {
				return cls;
			}
		}
		return null;
	}

	@Override
	public TPDFederationCluster getFederationClusterByUUID(String fedUUID) {
		return federationManagerUtil.getFederationClusterByUUID(fedUUID);
	}

	/**
	 * Find the cluster the array belongs to.
	 * 
	 * @param arrayUID
	 * @return federation cluster
	 * 
	 */
	@Override
	public TPDFederationCluster findFederationCluster(String arrayUID) {
		return federationManagerUtil.findFederationCluster(arrayUID);
	}

	@Override
	public List<TPDFederationCluster> findFederationClusters(String arrayUID) {
		return federationManagerUtil.findFederationClusters(arrayUID);
	}

	/**
	 * Gets all available system ports
	 * 
	 * @param arrayUIDs
	 *            list of array UIDs
	 * @return available ports for each array
	 */
	@Override
	public TPDFederationPortsMap getAvailSystemPorts(List<String> arrayUIDs) {
		// UIDs unknown to the data store are skipped, so the result covers only arrays present
		// there. An empty input passes an empty list to the utility.
		List<TPDStorageArray> stArrays = new ArrayList<TPDStorageArray>();
		for (String arrayUID : arrayUIDs) {
			TPDStorageArray stArray = dataStore.get(arrayUID);
			if (stArray == null) {
				continue;
			}
			stArrays.add(stArray);
		}
		return federationManagerUtil.getAvailablePorts(stArrays);
	}

	/**
	 * Gets available system ports for a given federation cluster
	 * 
	 * @param fedCluster
	 *            federation cluster
	 * @return available ports for each array
	 */
	@Override
	public TPDFederationPortsMap getAvailFederationSystemPorts(
			TPDFederationCluster fedCluster) {
		if (fedCluster == null)
			return null;
		// Unlike getAvailSystemPorts, a null cluster or a cluster without member UIDs yields null
		// instead of a utility call.
		List<String> arrayUIDs = fedCluster.getFederatedSystemUIDs();
		if (arrayUIDs == null || arrayUIDs.isEmpty())
			return null;
		List<TPDStorageArray> stArrays = new ArrayList<TPDStorageArray>();
		for (String arrayUID : arrayUIDs) {
			TPDStorageArray stArray = dataStore.get(arrayUID);
			if (stArray == null) {
				continue;
			}
			stArrays.add(stArray);
		}
		return federationManagerUtil.getAvailablePorts(stArrays);
	}

	/**
	 * Get system ports for a particular federation cluster
	 * 
	 * @param fedCluster
	 *            federation cluster
	 * @return system ports
	 * 
	 */
	@Override
	public Map<String, List<TPDFederationPortPair>> getFederationSystemPorts(
			TPDFederationCluster fedCluster) throws TPDException {

		// Each present member maps to a two-element list. Index 0 is its FC host port pair and
		// index 1 its FC peer port pair, both resolved from the LPIDs recorded on the cluster. A
		// null cluster gives an empty map, and members missing from the data store are left out.
		Map<String, List<TPDFederationPortPair>> portPairsMap = new HashMap<String, List<TPDFederationPortPair>>();

		if (fedCluster == null)
			return portPairsMap;

		List<String> arrayUIDs = fedCluster.getFederatedSystemUIDs();
		for (String arrayUID : arrayUIDs) {
			TPDStorageArray stArray = dataStore.get(arrayUID);
			if (stArray == null) {
				continue;
			}
			List<TPDLpid> hostPortLpids = fedCluster.getHostPorts(arrayUID);
			List<TPDFederationPortPair> portPairs = new ArrayList<TPDFederationPortPair>();
			TPDFederationPortPair hostPortPair = federationManagerUtil
					.getPorts(stArray, hostPortLpids, TPDPortType.FC);
			portPairs.add(hostPortPair);

			List<TPDLpid> peerPortLpids = fedCluster.getPeerPorts(arrayUID);
			TPDFederationPortPair peerPortPair = federationManagerUtil
					.getPorts(stArray, peerPortLpids, TPDPortType.FC);
			portPairs.add(peerPortPair);
			portPairsMap.put(arrayUID, portPairs);

		}
		return portPairsMap;
	}

	@Override
	public Map<String, Map<String, Integer>> getFederationSystemSmartSanPorts(
			TPDFederationCluster fedCluster) throws TPDException {
		// The result maps each member array UID to the port map the utility returns for it. Arrays
		// whose map is null or empty are omitted. A null cluster returns null rather than an empty
		// map.
		Map<String, Integer> portsWithHosts = new HashMap<String, Integer>();
		Map<String, Map<String, Integer>> arrayPortWithHosts = new HashMap<String, Map<String, Integer>>();

		if (fedCluster == null)
			return null;

		List<String> arrayUIDs = fedCluster.getFederatedSystemUIDs();
		for (String arrayUID : arrayUIDs) {
			TPDStorageArray stArray = dataStore.get(arrayUID);
			if (stArray == null) {
				continue;
			}
			portsWithHosts = federationManagerUtil.getSmartSanPorts(stArray);
			if (portsWithHosts != null && !portsWithHosts.isEmpty()) {
				arrayPortWithHosts.put(stArray.getArrayUID(), portsWithHosts);
			}
		}

		return arrayPortWithHosts;
	}

	/**
	 * Get recommended zones from create federation member systems.
	 * 
	 * @param createClusterMembers
	 *            create federation member systems
	 * @return zones
	 * 
	 */
	@Override
	public TPDFederationZones getZoneRecommendation(
			List<TPDCreateClusterMember> createClusterMembers)
			throws TPDException {
		// Zones pair systems, so fewer than two members gives null: a null list, an empty list, or
		// a single member.
		if (createClusterMembers == null || createClusterMembers.isEmpty()) {
			return null;
		}

		if (createClusterMembers.size() == 1) {
			return null;
		}

		return federationManagerUtil.getZoneRecommendation(createClusterMembers);
	}

	/**
	 * Get zones from federation member systems.
	 * 
	 * @param fedSystemMembers
	 *            federation member systems
	 * @return zones
	 * 
	 */
	@Override
	public TPDFederationZones getFederatedSystemZones(
			List<TPDFederatedSystem> fedSystemMembers) {
		// As with getZoneRecommendation, a null, empty or one-element list returns null before the
		// utility is called.
		if (fedSystemMembers == null || fedSystemMembers.isEmpty()
				|| fedSystemMembers.size() == 1) {
			return null;
		}

		return federationManagerUtil.getFedMemberZones(fedSystemMembers);
	}

	/**
	 * Set the user credentials.
	 * 
	 * @param userName
	 *            user name
	 * @param password
	 *            password
	 * @param authMethod
	 *            authentication method
	 * 
	 */
	@Override
	public void setCredential(String userName, String password,
			TPDAuthenticationMethod authMethod) {
		// Stored for the current thread only, with the local-admin flag false. It stays in place
		// until the same thread calls this method again.
		credentialsThreadLocal.set(new TPDSessionCredentials(userName,
				password, false, authMethod));
	}

	/**
	 * Get TPDConnector.
	 * 
	 * @param arrayUID
	 * @return TPDConnector
	 * @throws TPDException
	 * 
	 */
	@Override
	public TPDConnector getConnector(String arrayUID) throws TPDException {

		// If this thread set credentials, they are stored in the adapter before the lookup, so the
		// connector is opened with them. A null connector becomes FAILED_CONNECTION naming the
		// array UID, so callers get either a connector or an exception.
		final TPDSessionCredentials credential = credentialsThreadLocal.get();
		if (credential != null) {
			apiAdapter.storeSessionCredentials(credential.getUsername(),
					credential.getPassword(), credential.isLocalAdmin(),
					credential.getAuthMethod());
		}

		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			logger.error("getConnector: failed to get connection.");
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"Error.FAILED_CONNECTION", arrayUID));
		}

		return conn;
	}

	/**
	 * Thread class to configure the ports of a federation system
	 */
	private class ConfigurePortsThread implements Runnable {
		/**
		 * Created in the constructor but not run until start() is called. Callers join it directly
		 * through this field.
		 */
		private Thread thread = null;
		private TPDConnector conn = null;
		private TPDCreateClusterMember clusterMember = null;
		private String username = null;
		private String password = null;
		/**
		 * Written by the worker thread and read by the caller after join; Thread.join makes the
		 * write visible to the caller. Stays null when configureSystemPorts returns normally.
		 */
		private TPDMultipleException exception = null;

		ConfigurePortsThread(TPDConnector conn,
				TPDCreateClusterMember clusterMember) {
			this.thread = new Thread(this);
			this.thread.setName("TPDFederationManagerUtil:configureSystemPorts");
			this.conn = conn;
			this.clusterMember = clusterMember;
		}

		private TPDMultipleException getException() {
			return this.exception;
		}

		void start() {
			this.thread.start();
		}

		@Override
		public void run() {
			try {
				// Port configuration for one member. A TPDMultipleException is kept for the caller
				// instead of escaping the thread.
				federationManagerUtil.configureSystemPorts(conn, clusterMember);
			} catch (TPDMultipleException ex) {
				this.exception = ex;
			}
		}
	}

	/**
	 * Configure the ports of federation systems in parallel.
	 * 
	 * @param createClusterMembers
	 *            federation member systems
	 * @param validateZone
	 *            true to validate the zone configurations afterwards
	 * @throws TPDException
	 * 
	 */
	@Override
	public void configureFederatedSystemPorts(
			List<TPDCreateClusterMember> createClusterMembers, boolean validateZone)
			throws TPDException, TPDMultipleException {
		// Each port thread is started right after its connector is fetched on the caller thread.
		// If a fetch throws, threads already started keep running and the method exits with that
		// error.
		TPDMultipleException exceptions = null;

		// configure each system
		List<ConfigurePortsThread> portThreads = new ArrayList<ConfigurePortsThread>();
		for (TPDCreateClusterMember createClusterMember : createClusterMembers) {
			TPDConnector conn = getConnector(createClusterMember.getArrayUID());
			ConfigurePortsThread portThread = new ConfigurePortsThread(conn,
					createClusterMember);
			portThreads.add(portThread);
			portThread.start();
		}
		// Threads are joined in list order, and each result is checked right after its join. The
		// first stored TPDMultipleException is thrown at that point, so results of later threads
		// in the list are not examined. An interrupt while joining becomes a one-element
		// FAILED_CONFIGURE_PORT exception.
		for (ConfigurePortsThread portThread : portThreads) {
			try {
				portThread.thread.join();
				exceptions = portThread.getException();
			} catch (InterruptedException e) {
				TPDException ex = new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.FAILED_CONFIGURE_PORT"));
				logger.error("configureFederatedSystemPorts:", ex);
				exceptions = new TPDMultipleException(Collections.singletonList(ex));
			}

			if (exceptions != null) {
				throw exceptions;
			}
		}
		
		// Zones are validated only after every port thread has been joined without an error.
		if(validateZone)
			this.validateZones(createClusterMembers);
	}

	@Override
	public void validateZones(List<TPDCreateClusterMember> createClusterMembers) throws TPDException,
			TPDMultipleException {

		// Needs at least two members; with one, the method returns without any checks. This also
		// covers the lone member whose host port pair createFederationCluster cleared.
		if (createClusterMembers.size() > 1) {

			String clusterUID = null;
			// validate the zone configurations
			List<TPDFederationPeerLink> peerLinks = federationManagerUtil
					.createPeerLinks(createClusterMembers);

			// Maps each member's array UID to the remote WWNs its array reports on its two host
			// ports, keyed by port LPID. validatePeerLinks checks the peer links against this map.
			// Every member must have a host port pair with both ports set.
			Map<String, Map<TPDLpid, List<BigInteger>>> sourceHostWWNMap = new HashMap<String, Map<TPDLpid, List<BigInteger>>>();
			for (TPDCreateClusterMember createClusterMember : createClusterMembers) {
				String srcArrayUID = createClusterMember.getArrayUID();
				TPDConnector conn = getConnector(srcArrayUID);

				List<TPDLpid> lpids = new ArrayList<TPDLpid>();
				lpids.add(createClusterMember.getHostPortPair().getPort()
						.getLpid());
				lpids.add(createClusterMember.getHostPortPair().getPairedPort()
						.getLpid());

				Map<TPDLpid, List<BigInteger>> hostWWNMap = conn
						.getRemotePortWWNs(lpids);
				if (hostWWNMap == null) {
					// A null answer is replaced by an empty map, so the array still has an entry.
					hostWWNMap = new HashMap<TPDLpid, List<BigInteger>>();
				}
				sourceHostWWNMap.put(srcArrayUID, hostWWNMap);
			}

			federationManagerUtil.validatePeerLinks(peerLinks, sourceHostWWNMap);
		}
	}

	/**
	 * Create a federation cluster.
	 * 
	 * @param createFedCluster
	 *            federation cluster
	 * @throws TPDException
	 * 
	 */
	@Override
	public void createFederationCluster(TPDCreateFederationCluster createFedCluster)
			throws TPDException, TPDMultipleException {
		// A null request, or one without members, returns without doing anything.
		if (createFedCluster == null
				|| createFedCluster.getClusterMembers() == null
				|| createFedCluster.getClusterMembers().isEmpty())
			return;

		String clusterName = createFedCluster.getName();
		String clusterComments = createFedCluster.getComments();
		List<TPDCreateClusterMember> createClusterMembers = createFedCluster
				.getClusterMembers();
		boolean useSmartSan = createFedCluster.getUseSmartSan();

		// Shadow objects don't count, so a shadow cluster with the same name does not block
		// creation.
		if (this.isFedClusterExist(clusterName, true)) {
			logger.error("createFederationCluster: federation with the same name "
					+ clusterName + " already exists.");
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"Error.SAME_FEDERATION_EXISTS", clusterName));
		}

		if (createFedCluster.getClusterMembers().size() == 1) {
			// A one-system cluster has no peer to zone with, so its host port pair is cleared
			// before configuration.
			createFedCluster.getClusterMembers().get(0).setHostPortPair(null);
		}

		// Ports of all members are configured, and zones optionally validated, before any
		// federation exists. A failure here throws before createfed is sent.
		this.configureFederatedSystemPorts(createClusterMembers, createFedCluster.getValidateZone());

		// pick the first one in the cluster
		TPDCreateClusterMember firstMember = createClusterMembers.get(0);

		// create federation peer
		TPDBaseFederationOp createFedOp = new TPDBaseFederationOp(
				clusterName,
				null,
				clusterComments,
				new TPDFedSystem(firstMember, createFedCluster
						.getCreatedDateTime(), useSmartSan));

		// The first member creates the federation with a null UUID. The UUID the array assigns is
		// read back below and used for the joins.
		TPDConnector conn = null;
		try {
			conn = getConnector(firstMember.getArrayUID());
			// create federation
			federationManagerUtil.createFed(conn, createFedOp);
		} catch (TPDException e) {
			logger.error("createFederationCluster: createfed failed for array "
					+ firstMember.getName() + ".", e);
			throw e;
		}

		// update local cluster
		TPDFederation federation = federationManagerUtil.waitForObjectToAppear(
				clusterName, TPDFederation.class, firstMember.getArrayUID());
		if (federation == null) {
			logger.error("createFederationCluster: no federation object.");
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"Error.NO_FEDERATION_OBJECT", clusterName));
		}

		List<String> memberUIDs = new ArrayList<String>();
		String fedUUID = federation.getFedUUID();

		// lock this cluster
		ReentrantLock clusterLock = getClusterLock(fedUUID);
		// The cluster lock is taken only once the UUID is known, so the createfed step above runs
		// unlocked.
		clusterLock.lock();
		try {

			List<TPDException> exceptions = new ArrayList<TPDException>();

			// join each other
			createClusterMembers.remove(0);
			for (TPDCreateClusterMember createClusterMember : createClusterMembers) {
				try {
					conn = getConnector(createClusterMember.getArrayUID());

					TPDBaseFederationOp joinFedOp = new TPDBaseFederationOp(
							clusterName, fedUUID, clusterComments,
							new TPDFedSystem(createClusterMember,
									createFedCluster.getCreatedDateTime(), useSmartSan));

					federationManagerUtil.joinFed(conn, joinFedOp);
					// Only members whose join succeeded are recorded, so the wait below does not
					// wait for arrays that failed.
					memberUIDs.add(createClusterMember.getArrayUID());

				} catch (TPDException ex) {
					exceptions.add(ex);
					logger.error(
							"createFederationCluster: joinfed failed for array "
									+ createClusterMember.getName() + ".", ex);
				}
			}

			// make sure other federation members are added
			TPDFederationCluster fedCluster = federationManagerUtil
					.waitForObjectToAppear(clusterName,
							TPDFederationCluster.class,
							"GLOBAL-ALL");

			// First waits for the cluster object named clusterName under GLOBAL-ALL, then waits
			// until the joined UIDs are among its members. The returned object is used from here
			// on.
			fedCluster = federationManagerUtil
					.waitForFederationMembersToAdd(fedCluster, memberUIDs);

			// create hosts
			for (TPDFederatedSystem srcFedSystem : fedCluster
					.getFederatedSystems()) {
				// create destination inform hosts on each system
				List<String> destFedSystems = new ArrayList<String>();
				// Every other member is a destination. For members A, B and C, A gets hosts for B
				// and C, B for A and C, and C for A and B: six in all.
				for (TPDFederatedSystem destFedSystem : fedCluster
						.getFederatedSystems()) {
					if (srcFedSystem.getArrayUID().equals(
							destFedSystem.getArrayUID())) {
						continue;
					}
					destFedSystems.add(destFedSystem.getArrayUID());
				}

				// Nothing is created when the cluster has only one member.
				if (TPDCollectionUtil.nullOrEmpty(destFedSystems)) {
					continue;
				}
				// create destination inform hosts on the source array
				try {
					// Without SmartSAN, inform hosts are created. With it, zonings are created
					// from the source's recorded host ports.
					if (!useSmartSan) {
						this.createDestInformHosts(srcFedSystem.getArrayUID(),
								destFedSystems, fedCluster);
					} else {
						this.createSmartSanZonings(srcFedSystem,
								destFedSystems, fedCluster, false);
					}
				} catch (TPDMultipleException exs) {
					exceptions.addAll(exs.getExceptions());
				} catch (TPDException ex) {
					exceptions.add(ex);
				}
			}

			// Join and host failures are reported together, but only after every member has been
			// tried. The cluster lock is still held at this point.
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}

		} finally {
			clusterLock.unlock();
		}
	}

	/**
	 * Add member systems to a federation cluster.
	 * 
	 * @param fedCluster
	 *            federation cluster
	 * @param addClusterMembers
	 *            member systems to add
	 * @throws TPDException
	 * 
	 */
	@Override
	public void addFederationClusterMembers(TPDFederationCluster fedCluster,
			TPDCreateFederationCluster addClusterMembers) throws TPDException,TPDMultipleException{
		
		// A null cluster, a null request or an empty member list returns silently.
		if(fedCluster == null || addClusterMembers == null
				|| TPDCollectionUtil.nullOrEmpty(addClusterMembers.getClusterMembers()))
			return;

		String fedUUID = fedCluster.getFedUUID();
		boolean useSmartSan = addClusterMembers.getUseSmartSan();
		boolean changeZoningType = true;
		List<TPDCreateClusterMember> clusterMembers = addClusterMembers.getClusterMembers();
		
		//If it's back to back cluster edit
		if(fedCluster.getFederatedSystems().size() > 1 && 
				(federationManagerUtil.isFedSmartSANZoned(fedCluster)) == useSmartSan){
			changeZoningType = false; 
		}
		
		// lock this fed cluster
		final ReentrantLock clusterLock = getClusterLock(fedUUID);
		clusterLock.lock();

		try {
			
			//Check if there is any ongoing migration
			if (this.hasMigrationInProgress(fedCluster)) {
				logger.error("addFederationClusterMembers: One or more Peer Motions are in progress.");
				throw new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.PEER_MOTION_IN_PROGRESS"));
			}
			
			//configure every existing federation system port
			TPDStorageArray stArray = null;
			List<TPDCreateClusterMember> existClusterMembers = new ArrayList<TPDCreateClusterMember>();
			List<String> arrayUIDs = fedCluster.getFederatedSystemUIDs();
			// Existing members are rebuilt from the cluster's recorded host and peer LPIDs, so
			// they are configured together with the new ones. Arrays missing from the data store
			// are skipped.
			for (String arrayUID : arrayUIDs) {
				stArray = dataStore.get(arrayUID);
				if(stArray!=null){
					List<TPDLpid> clusterHostPorts = fedCluster.getHostPorts(arrayUID);
					TPDFederationPortPair hostPortPair = federationManagerUtil.getPorts(
							stArray, clusterHostPorts, TPDPortType.FC);
					
					List<TPDLpid> clusterPeerPorts = fedCluster.getPeerPorts(arrayUID);
					TPDFederationPortPair peerPortPair = federationManagerUtil.getPorts(
							stArray, clusterPeerPorts, TPDPortType.FC);
					
					// Arguments go in the order array, peer pair, host pair.
					existClusterMembers.add(new TPDCreateClusterMember(stArray,peerPortPair,hostPortPair));
				}
			}
			
			List<TPDCreateClusterMember> allClusterMembers = new ArrayList<TPDCreateClusterMember>(existClusterMembers);
			// Existing members come first, then the requested ones. All of them go through
			// parallel port configuration and optional zone validation.
			allClusterMembers.addAll(clusterMembers);
			
			//configure ports for all systems
			configureFederatedSystemPorts(allClusterMembers, addClusterMembers.getValidateZone());
			
			// Before the zoning type changes, any inform host with exports stops the call.
			// Otherwise every member-to-member inform host is removed, so the new type is set up
			// from scratch below.
			if(changeZoningType){
				
				// If zoning type is going to be changed check host exports on source array
				List<TPDException> exceptions = checkHostExportsForFederatedSystems(fedCluster);
				if (!exceptions.isEmpty()) {
					throw new TPDMultipleException(exceptions);
				}
				
				// Zoning type will be changed. So delete existing inform hosts
				for (TPDFederatedSystem srcFedSystem : fedCluster
						.getFederatedSystems()) {
					// delete destination inform hosts on each system
					List<String> destFedSystems = new ArrayList<String>();
					for (TPDFederatedSystem destFedSystem : fedCluster
							.getFederatedSystems()) {
						if (srcFedSystem.getArrayUID().equals(
								destFedSystem.getArrayUID())) {
							continue;
						}
						destFedSystems.add(destFedSystem.getArrayUID());
					}
					try {
						this.removeDestInformHosts(srcFedSystem
								.getArrayUID(), destFedSystems,
								fedCluster);
					} catch (TPDMultipleException exs) {
						exceptions.addAll(exs.getExceptions());
					}
				}
				if (!exceptions.isEmpty()){
					throw new TPDMultipleException(exceptions);
				}	
			}
			
			
			// add new member
			List<TPDException> exceptions = new ArrayList<TPDException>();
			List<String> addMemberUIDs = new ArrayList<String>();

			// Each requested member joins the federation. If its federation record already has
			// this UUID (compared ignoring case), it is edited instead.
			for (TPDCreateClusterMember clusterMember : clusterMembers) {
				// This flag starts true for each member. It is set false when a member
				// already belongs to this federation, so that member is edited instead of joined.
				boolean dojoinfed = true;

				TPDFederation memberFed = this.getFederation(clusterMember
						.getArrayUID());
				if (memberFed != null
						&& memberFed.getFedUUID()
								.equalsIgnoreCase(fedUUID)) {
					dojoinfed = false;
				}

				TPDConnector conn = null;
				try {
					if (dojoinfed) {
						TPDBaseFederationOp joinFedOp = new TPDBaseFederationOp(
								addClusterMembers.getName(), fedUUID,
								addClusterMembers.getComments(),
								new TPDFedSystem(clusterMember, fedCluster
										.getCreatedDateTime(), useSmartSan));
	
						// The connector is fetched after the operation is built, so a failing
						// lookup leaves conn null.
						conn = getConnector(clusterMember.getArrayUID());
	
						federationManagerUtil.joinFed(conn, joinFedOp);
						addMemberUIDs.add(clusterMember.getArrayUID());
					} else {
						TPDSetFederationOp editFedOp = new TPDSetFederationOp(
								addClusterMembers.getName(),
								addClusterMembers.getComments(),
								new TPDFedSystem(clusterMember, fedCluster
										.getCreatedDateTime(), useSmartSan));
	
						federationManagerUtil.editFed(
								getConnector(clusterMember.getArrayUID()),
								editFedOp);
					}
				} catch (TPDException ex) {
					exceptions.add(ex);
					logger.error(
							"addFederationClusterMembers: joinfed failed for array "
									+ clusterMember.getName() + ".", ex);
	
					// An array whose join threw after a connector was obtained is asked to leave
					// the federation again. The edit path never assigns conn, so a failed edit is
					// not rolled back.
					if (conn != null) {
						federationManagerUtil.removeFed(conn);
					}
				}
			}
			
			// Force the other existing members to pick up these changes as well
			for (TPDCreateClusterMember existClusterMember : existClusterMembers) {
				try {
					TPDSetFederationOp setFedOp = new TPDSetFederationOp(
							addClusterMembers.getName(),
							addClusterMembers.getComments());
					federationManagerUtil.setFed(getConnector(existClusterMember.getArrayUID()), setFedOp);
				} catch (TPDException ex) {
					logger.warn("addFederationClusterMembers: force polling failed for federation system "+existClusterMember.getName());
				}
			}
						
			// make sure other federation members are added
			fedCluster = federationManagerUtil
					.waitForFederationMembersToAdd(fedCluster, addMemberUIDs);
			
			// create hosts
			for (TPDFederatedSystem srcFedSystem : fedCluster
					.getFederatedSystems()) {
				// create destination inform hosts on each system
				List<String> destFedSystems = new ArrayList<String>();
				for (TPDFederatedSystem destFedSystem : fedCluster
						.getFederatedSystems()) {
					if (srcFedSystem.getArrayUID().equals(
							destFedSystem.getArrayUID())) {
						continue;
					}
					// see if host already exists
					String hostname = this.federationManagerUtil
							.getDestInFormHost(srcFedSystem.getArrayUID(),
									destFedSystem.getArrayUID());
					if (hostname == null) {
						destFedSystems.add(destFedSystem.getArrayUID());
					}
				}

				if (TPDCollectionUtil.nullOrEmpty(destFedSystems)) {
					continue;
				}

				// create destination inform hosts on the source array
				try {
					if(!useSmartSan){
						this.createDestInformHosts(srcFedSystem.getArrayUID(),
								destFedSystems, fedCluster);
					} else {
						this.createSmartSanZonings(srcFedSystem, destFedSystems,
								fedCluster, false);
					}
				} catch (TPDMultipleException exs) {
					exceptions.addAll(exs.getExceptions());
				} catch (TPDException ex) {
					exceptions.add(ex);
				}
			}

			// All join, edit and host errors are thrown together before the lock is released in
			// finally.
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}
		} finally {
			clusterLock.unlock();
		}
	}

	/**
	 * Remove member systems from a federation cluster.
	 * 
	 * @param fedCluster
	 *            federation cluster
	 * @param arrayUIDs
	 *            UIDs of the member systems to remove
	 * @throws TPDException
	 * 
	 */
	@Override
	public void deleteFederationClusterMembers(
			TPDFederationCluster fedCluster,
			List<String> arrayUIDs)
			throws TPDException, TPDMultipleException {

		// A null cluster or an empty UID list returns silently.
		if (fedCluster == null || TPDCollectionUtil.nullOrEmpty(arrayUIDs)) {
			return;
		}

		// lock this fed cluster
		final ReentrantLock clusterLock = getClusterLock(fedCluster.getFedUUID());
		clusterLock.lock();
		try {
			if (this.hasMigrationInProgress(fedCluster)) {
				logger.error("deleteFederationClusterMembers: One or more Peer Motions are in progress.");
				throw new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.PEER_MOTION_IN_PROGRESS"));
			}
	
			List<TPDException> exceptions = new ArrayList<TPDException>();
			// Each requested UID is handled in turn, and UIDs that are not in the cluster are
			// skipped.
			for (String deletedArrayUID : arrayUIDs) {
				try {
					// delete destination inform hosts on the source array
					if (!fedCluster.containFedederatedSystem(deletedArrayUID)) {
						continue;
					}
	
					List<String> destSystemUIDs = new ArrayList<String>();
					for (TPDFederatedSystem fedSystem : fedCluster
							.getFederatedSystems()) {
						// is the source system?
						if (fedSystem.getArrayUID().equals(deletedArrayUID)) {
							continue;
						}
	
						String destSystemUID = fedSystem.getArrayUID();
	
						// Both directions are checked against each remaining member: the removed
						// array's inform host for that member, and that member's inform host for
						// the removed array. Either one having exports blocks removal of that pair
						// and is recorded as an error.
						if (this.federationManagerUtil.hostHasExports(
								deletedArrayUID, destSystemUID)) {
	
							String srcArrayName = TPDApi
									.getInstance().getArrayName(
											deletedArrayUID);
							logger.error("deleteFederationClusterMembers: inform host "
									+ destSystemUID
									+ " on system "
									+ srcArrayName
									+ " cannot be deleted. The host currently has exports");
							exceptions.add(new TPDException(TPDI18N
									.formatWithBundle("LOCALIZED_API",
											"Error.REMOVE_HOST_FAILED_EXPORTS",
											destSystemUID, srcArrayName)));
							continue;
						}
						if (this.federationManagerUtil.hostHasExports(
								destSystemUID, deletedArrayUID)) {
	
							String srcArrayName = TPDApi
									.getInstance().getArrayName(
											destSystemUID);
							logger.error("deleteFederationClusterMembers: inform host "
									+ deletedArrayUID
									+ " on system "
									+ srcArrayName
									+ " cannot be deleted. The host currently has exports");
							exceptions.add(new TPDException(TPDI18N
									.formatWithBundle("LOCALIZED_API",
											"Error.REMOVE_HOST_FAILED_EXPORTS",
											deletedArrayUID, srcArrayName)));
							continue;
						}
						destSystemUIDs.add(destSystemUID);
					}
	
					// Any export conflict recorded so far stops the work before an inform host is
					// removed.
					if (!exceptions.isEmpty()) {
						throw new TPDMultipleException(exceptions);
					}
					// First removes the remaining members' inform hosts on the removed array, then
					// the removed array's inform host on each remaining member.
					try {
						this.removeDestInformHosts(deletedArrayUID,
								destSystemUIDs, fedCluster);
					} catch (TPDMultipleException exs) {
						exceptions.addAll(exs.getExceptions());
					}
	
					List<String> deletedSystemUIDs = new ArrayList<String>();
					deletedSystemUIDs.add(deletedArrayUID);
					for (TPDFederatedSystem fedSystem : fedCluster
							.getFederatedSystems()) {
						// is the source system?
						if (fedSystem.getArrayUID().equals(deletedArrayUID)) {
							continue;
						}
						String sourceArrayUID = fedSystem.getArrayUID();
						try {
							this.removeDestInformHosts(sourceArrayUID,
									deletedSystemUIDs, fedCluster);
						} catch (TPDMultipleException exs) {
							exceptions.addAll(exs.getExceptions());
						}
					}
	
					if (!exceptions.isEmpty()) {
						throw new TPDMultipleException(exceptions);
					}
	
					// removeFed is sent only if the array's federation record still carries this
					// cluster's UUID. The data-store array's federation UID is cleared whenever
					// the array is present.
					TPDStorageArray stArray = dataStore
							.get(deletedArrayUID);
	
					TPDFederation fedObj = this.getFederation(deletedArrayUID);
					if (stArray != null
							&& fedObj != null
							&& fedObj.getFedUUID().equals(
									fedCluster.getFedUUID())) {
						federationManagerUtil.removeFed(getConnector(deletedArrayUID));
					}
	
					if (stArray != null) {
						stArray.setFederationUID(null);
					}
					
				} catch (TPDException ex) {
					exceptions.add(ex);
				}
			}
			// Errors from all removed arrays are thrown together after the loop.
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}
		} finally {
			clusterLock.unlock();
		}
	}

	/**
	 * Edit member systems of a federation cluster. When the zoning type changes
	 * (HOST/PEER <-> SMART SAN), existing inform hosts are removed first and
	 * re-created afterwards.
	 */
	@Override
	public void editFederationClusterMembers(TPDFederationCluster fedCluster,
			TPDCreateFederationCluster editClusterMembers)
			throws TPDException, TPDMultipleException {

		if (fedCluster == null || editClusterMembers == null
				|| TPDCollectionUtil.nullOrEmpty(editClusterMembers.getClusterMembers())) {
			return;
		}

		boolean useSmartSan = editClusterMembers.getUseSmartSan();
		boolean changeZoningType = true;
		List<TPDCreateClusterMember> editMembers = editClusterMembers.getClusterMembers();
		
		//If it's back-to-back cluster edit operation
		if(fedCluster.getFederatedSystems().size() > 1
				&& (federationManagerUtil.isFedSmartSANZoned(fedCluster) == useSmartSan)){
			changeZoningType = false;
		}
		
		// lock this fed cluster
		final ReentrantLock clusterLock = getClusterLock(fedCluster.getFedUUID());
		clusterLock.lock();
		try {
			if (this.hasMigrationInProgress(fedCluster)) {
				logger.error("editFederationClusterMembers: One or more Peer Motion are in progress.");
				throw new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.PEER_MOTION_IN_PROGRESS"));
			}
			
			//If it is going to change the zoning type
			if(changeZoningType){
				
				// When the type changes, any exports block the call; otherwise every
				// member-to-member inform host is removed.
				List<TPDException> exceptions = checkHostExportsForFederatedSystems(fedCluster);		
				if (!exceptions.isEmpty()) {
					throw new TPDMultipleException(exceptions);
				}
				
				//Zoning type will be changed. so delete existing inform hosts 
				for (TPDFederatedSystem srcFedSystem : fedCluster
						.getFederatedSystems()) {
					// delete destination inform hosts on each system
					List<String> destFedSystems = new ArrayList<String>();
					for (TPDFederatedSystem destFedSystem : fedCluster
							.getFederatedSystems()) {
						if (srcFedSystem.getArrayUID().equals(
								destFedSystem.getArrayUID())) {
							continue;
						}
						destFedSystems.add(destFedSystem.getArrayUID());
					}
					try {
						this.removeDestInformHosts(srcFedSystem
								.getArrayUID(), destFedSystems,
								fedCluster);
					} catch (TPDMultipleException exs) {
						exceptions.addAll(exs.getExceptions());
					}
				}
				if (!exceptions.isEmpty()){
					throw new TPDMultipleException(exceptions);
				}
			}
			
			//Get ports in the saved configuration 
			Map<String, List<TPDLpid>> savePeerPorts = new HashMap<String, List<TPDLpid>>();
			List<TPDFederatedSystem> fedSystems = fedCluster.getFederatedSystems();
			for(TPDFederatedSystem fed: fedSystems ){
				TPDStorageArray stArray = dataStore.get(fed.getArrayUID());
				List<TPDLpid> clusterPeerPorts = fedCluster.getPeerPorts(fed.getArrayUID());
				savePeerPorts.put(fed.getArrayUID(), clusterPeerPorts);	
			}
			
			//configure every existing federation system port
			TPDStorageArray stArray = null;
			List<TPDCreateClusterMember> allClusterMembers = new ArrayList<TPDCreateClusterMember>();
			List<String> arrayUIDs = fedCluster.getFederatedSystemUIDs();
			// Members not being edited are rebuilt from their recorded host and peer LPIDs, and
			// edited ones are added afterwards with their requested ports. Requested entries for
			// arrays outside the cluster are left out of configuration but still receive editFed
			// below.
			for (String arrayUID : arrayUIDs) {
				boolean found = false;
				for (TPDCreateClusterMember editMember : editMembers) {
					if (arrayUID.equals(editMember.getArrayUID())) {
						found = true;
						break;
					}
				}

				if (!found) {
					stArray = dataStore.get(arrayUID);
					if (stArray != null) {
						List<TPDLpid> clusterHostPorts = fedCluster
								.getHostPorts(arrayUID);
						TPDFederationPortPair hostPortPair = federationManagerUtil
								.getPorts(stArray, clusterHostPorts,
										TPDPortType.FC);

						List<TPDLpid> clusterPeerPorts = fedCluster
								.getPeerPorts(arrayUID);
						TPDFederationPortPair peerPortPair = federationManagerUtil
								.getPorts(stArray, clusterPeerPorts,
										TPDPortType.FC);

						allClusterMembers.add(new TPDCreateClusterMember(
								stArray, peerPortPair, hostPortPair));
					}
				}
			}

			for (TPDCreateClusterMember editMember : editMembers) {
				if (arrayUIDs.contains(editMember.getArrayUID())) {
					allClusterMembers.add(editMember);
				}
			}
			
			
			// a single-system cluster is configured without host ports
			TPDFederationPortPair savedHostPorts = null;
			// With a single system, the first requested member's host pair is held back during
			// port configuration. It is put back before editFed, so the edit still carries it.
			if (allClusterMembers.size() == 1) {
				savedHostPorts = editMembers.get(0).getHostPortPair();
				editMembers.get(0).setHostPortPair(null);
			}
			
			configureFederatedSystemPorts(allClusterMembers, editClusterMembers.getValidateZone());
			
			if (allClusterMembers.size() == 1
					&& savedHostPorts != null) {
					
					editMembers.get(0).setHostPortPair(savedHostPorts);
			}
			
			// edit member
			List<TPDException> exceptions = new ArrayList<TPDException>();

			List<String> editMemberUIDs = new ArrayList<String>(editMembers.size());
			// Recorded so that the force-set loop below skips members that were just edited.
			for (TPDCreateClusterMember editMember : editMembers) {
				editMemberUIDs.add(editMember.getArrayUID());
				try {
					TPDSetFederationOp setFedOp = new TPDSetFederationOp(
							editClusterMembers.getName(),
							editClusterMembers.getComments(), new TPDFedSystem(
									editMember, fedCluster.getCreatedDateTime(),useSmartSan));

					// edit federation
					federationManagerUtil.editFed(getConnector(editMember
							.getArrayUID()), setFedOp);
				} catch (TPDException ex) {
					exceptions.add(ex);
					logger.error("Exception from editFed", ex);
				}
			}

			// Force the other existing members to pick up these changes as well
			for(TPDCreateClusterMember fedMember : allClusterMembers){
				String arrayUID = fedMember.getArrayUID();
				if(editMemberUIDs.contains(arrayUID)){
					continue;
				}
				try {
					TPDSetFederationOp setFedOp = new TPDSetFederationOp(
							editClusterMembers.getName(),
							editClusterMembers.getComments());
					federationManagerUtil.setFed(getConnector(arrayUID), setFedOp);
				} catch (TPDException ex) {
					logger.warn("editFederationClusterMembers: force polling failed for federation system "+fedMember.getName());
				}
			}
			
			// make sure other federation members are updated
			fedCluster = federationManagerUtil
					.waitForFederationMembersToUpdate(fedCluster, editMembers);

			// Re-create inform hosts
			for (TPDFederatedSystem srcFedSystem : fedCluster
					.getFederatedSystems()) {
				// re-create destination inform hosts on each system
				List<String> destFedSystems = new ArrayList<String>();
				// Here every other member is a destination, with no existence check as in the add
				// path.
				for (TPDFederatedSystem destFedSystem : fedCluster
						.getFederatedSystems()) {
					if (srcFedSystem.getArrayUID().equals(
							destFedSystem.getArrayUID())) {
						continue;
					}
					destFedSystems.add(destFedSystem.getArrayUID());
				}

				if (TPDCollectionUtil.nullOrEmpty(destFedSystems)) {
					continue;
				}

				// re-create destination inform hosts on the source array
				try {
					if (!useSmartSan) {
						this.createDestInformHosts(srcFedSystem.getArrayUID(),
								destFedSystems, fedCluster);
					} else {
						this.createSmartSanZonings(srcFedSystem, destFedSystems,
								fedCluster, false);
					}
				} catch (TPDMultipleException exs) {
					exceptions.addAll(exs.getExceptions());
					logger.error("Multiple exceptions from " +
							(useSmartSan?"createSmartSanZonings":"createDestInformHosts"), exs);
				} catch (TPDException ex) {
					exceptions.add(ex);
					logger.error("Exception from " +
							(useSmartSan?"createSmartSanZonings":"createDestInformHosts"), ex);
				}
			}
			
			// Unconfigure old peer ports only when no errors occurred
			if(exceptions.isEmpty() && allClusterMembers.size()>1) {
				try{
					this.unConfigureSystemPeerPorts(savePeerPorts,allClusterMembers);
				} catch (TPDException ex) {
					exceptions.add(ex);
					logger.error("Exception from unConfigureSystemPeerPorts. ", ex);
				}
			}
				
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}
		} finally {
			clusterLock.unlock();
		}
	}

	/**
	 * Create destination inform hosts on source array.
	 * 
	 * @param srcSystemUid
	 *            source system uid
	 * @param destSystemUids
	 *            destination system uids
	 * @return none
	 * @throws TPDMultipleException,
	 * 
	 */
	private void createDestInformHosts(String srcSystemUid,
			List<String> destSystemUids, TPDFederationCluster fedCluster)
			throws TPDMultipleException, TPDException {
		// An empty source UID or an empty destination list logs and returns without contacting the
		// array.
		if (StringUtils.isEmpty(srcSystemUid)
				|| TPDCollectionUtil.nullOrEmpty(destSystemUids)) {
			logger.info("Source Array or Destination Array is null or empty");
			return;
		}
		List<TPDException> exceptions = new ArrayList<TPDException>();
		// Create destination inform hosts on the source array
		try {
			federationManagerUtil.createDestInformHosts(
					getConnector(srcSystemUid), destSystemUids, fedCluster);
			logger.info("createDestInformHosts: Created inform host(s): "
					+ String.join(", ", destSystemUids) + " on system "
					+ srcSystemUid);
		} catch (TPDMultipleException exs) {
			// A multi-exception is folded into one TPDException, like single failures.
			TPDException e = TPDFederationManagerUtil
					.consolidateMultiException(exs);
			// Both failure types are re-wrapped as a new TPDException holding only the localized
			// message. Callers get a one-element TPDMultipleException, and the original exception
			// objects are not kept.
			exceptions.add(new TPDException(e.getLocalizedMessage()));
			logger.error(e.getLocalizedMessage());
		} catch (TPDException ex) {
			exceptions.add(new TPDException(ex.getLocalizedMessage()));
			logger.error(ex.getLocalizedMessage());
		}
		if (!exceptions.isEmpty()) {
			throw new TPDMultipleException(exceptions);
		}
	}

	/**
	 * Create smart san zonings
	 * 
	 * @param srcFedSystem
	 *            Federated system
	 * @param destSystemUids
	 *            List of destination system UIDs
	 * @param fedCluster
	 *            Federation cluster
	 * @param removeHosts
	 *            True to remove inform hosts
	 * @return void
	 * @throws TPDMultipleException,
	 *             TPDException
	 * 
	 */
	private void createSmartSanZonings(TPDFederatedSystem srcFedSystem,
			List<String> destSystemUids, TPDFederationCluster fedCluster,
			boolean removeHosts) throws TPDMultipleException, TPDException {

		if (StringUtils.isEmpty(srcFedSystem.getArrayUID())
				|| TPDCollectionUtil.nullOrEmpty(destSystemUids)) {
			logger.info("Source Array or Destination Array is null or empty");
			return;
		}

		// Retry loop: attempt 1 fails, then sleep; attempt 2 fails, then sleep; attempt 3 fails
		// with count equal to RETRY_COUNT, so the last error is rethrown. Success on any attempt
		// breaks out of the loop.
		int count = 0;
		while (true) {
			count++;

			try {
				// Both LPIDs come from the source's recorded host port and host paired port, which
				// must be set.
				final TPDLpid port = srcFedSystem.getHostPort().getPortLpid();
				final TPDLpid partnerPort = srcFedSystem.getHostPairedPort()
						.getPortLpid();
				federationManagerUtil.createDestInformHosts(
						getConnector(srcFedSystem.getArrayUID()), destSystemUids, fedCluster,
						port, partnerPort);
				if(destSystemUids.isEmpty()) {
					logger.info(
							"createSmartSanZonings: No destination systems specified to create inform hosts on system "+srcFedSystem.getArrayName());
				} else {
					logger.info(
							"createSmartSanZonings: Created inform hosts: "
									+ String.join(", ", destSystemUids) + " on system "+srcFedSystem.getArrayName());	
				}

			} catch (TPDMultipleException | TPDException ex) {

				if (count >= RETRY_COUNT) {

					logger.error(
							"createSmartSanZoning: failed to create smart san inform hosts on system "
									+ srcFedSystem.getName(), ex);
					throw ex;
				}
				// Pause supplied by the utility before the next attempt.
				federationManagerUtil.operationSleep();
				continue;
			}

			break;
		}
	}

	/**
	 * Remove destination inform hosts on source array.
	 * 
	 * @param srcSystemUid
	 *            source system uid
	 * @param destSystemUids
	 *            destination system uids
	 * @param fedCluster
	 *            federation cluster
	 * @return none
	 * @throws TPDMultipleException
	 * 
	 */
	private void removeDestInformHosts(String srcSystemUid,
			List<String> destSystemUids, TPDFederationCluster fedCluster)
			throws TPDMultipleException {

		List<TPDException> exceptions = new ArrayList<TPDException>();

		// Check if the source system is OIU

		TPDMigrationSystem tpdMigrationSystem = fedCluster
				.getMigrationSystem(srcSystemUid);
		// OIU sources are skipped entirely: nothing is looked up or removed for them.
		if (tpdMigrationSystem != null
				&& tpdMigrationSystem.getType().equals("OIU")) {
			return;
		}
		// Get a list of host names for the destination system UIDs.
		List<String> hostnames = new ArrayList<String>();
		StringBuffer hostnamesString = new StringBuffer();
		// Each destination is mapped to the host name the source uses for it. A destination
		// without a known host is skipped with a warning. For destinations B and C where only B
		// has host hB, a single removal of hB is sent.
		for (String destSystemUid : destSystemUids) {
			String hostname = federationManagerUtil.getDestInFormHost(
					srcSystemUid, destSystemUid);
			if (hostname == null) {
				logger.warn("removeDestInformHosts: Could not find host name for destination system "
						+ destSystemUid
						+ ". Will not remove inform host for this destination on system "
						+ srcSystemUid + ".");
				continue;
			}
			// Builds the comma-separated list used in the log lines.
			if (hostnames.isEmpty()) {
				hostnamesString.append(hostname);
			} else {
				hostnamesString.append(", " + hostname);
			}

			hostnames.add(hostname);
		}

		// Remove destination inform hosts on the source array
		if (!hostnames.isEmpty()) {
			try {
				federationManagerUtil.removeInformHosts(
						getConnector(srcSystemUid), hostnames);
				logger.info("removeDestInformHosts: Removed inform hosts: "
						+ hostnamesString + " from system " + srcSystemUid);

			} catch (TPDMultipleException exs) {
				logger.error(
						"removeDestInformHosts: failed to remove inform hosts: "
								+ hostnamesString + " on system "
								+ srcSystemUid, exs);
				// A multi-exception is rethrown unchanged, while a single TPDException is wrapped
				// into a one-element multi-exception.
				throw exs;
			} catch (TPDException ex) {
				logger.error(
						"removeDestInformHosts: failed to remove inform hosts: "
								+ hostnamesString + " on system "
								+ srcSystemUid, ex);
				exceptions.add(ex);
				throw new TPDMultipleException(exceptions);
			}
		}
	}

	@Override
	public void importFederationCluster(TPDCreateFederationCluster importCluster, String fedUuid)
			throws TPDMultipleException, TPDException {
		// Registers a federation under a known UUID without createfed or joinfed. The cluster
		// record is built from the members and stored, then each member receives a set-fed with
		// the name and comments.
		final String clusterName = importCluster.getName();
		final String comments = importCluster.getComments();
		final List<TPDCreateClusterMember> members = importCluster.getClusterMembers();

		// Same duplicate-name check as createFederationCluster, with shadow objects excluded.
		if (this.isFedClusterExist(clusterName, true)) {
			logger.error("importFederationCluster: same name federation cluster exists: ", clusterName);
			throw new TPDException(TPDI18N.formatWithBundle("API", "Error.SAME_FEDERATION_EXISTS", clusterName));
		}
		// Zones are validated before the lock is taken; with one member this does nothing.
		validateZones(members);
		final ReentrantLock clusterLock = getClusterLock(fedUuid);
		clusterLock.lock();
		try {
			final TPDFederationCluster.Builder clusterBuilder = TPDFederationCluster.newBuilder()
					.init(clusterName, fedUuid);

			clusterBuilder.setComments(comments);
			for (TPDCreateClusterMember member : members) {
				clusterBuilder.addFederatedSystem(member);
			}
			federationManagerUtil.updateFederationCluster(clusterBuilder.build());
			List<TPDException> exceptions = new ArrayList<TPDException>();
			// Set-fed failures are collected, so one unreachable member does not stop the others.
			for (TPDCreateClusterMember editMember : members) {
				try {
					TPDSetFederationOp setFedOp = new TPDSetFederationOp(clusterName, comments);
					federationManagerUtil.setFed(getConnector(editMember.getArrayUID()), setFedOp);
				} catch (TPDException ex) {
					exceptions.add(ex);
				}
			}
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}
		} finally {
			clusterLock.unlock();
		}
	}

	@Override
	public void upgradeFederationCluster(TPDFederationCluster fedCluster, List<String> upgradeMembers)
			throws TPDMultipleException, TPDException {
		final String clusterName = fedCluster.getName();
		final String fedUUID = fedCluster.getFedUUID();
		// Looked up through getFederationCluster, whose fallback scan matches the federation UUID.
		if (this.getFederationCluster(fedUUID) == null) {
			logger.error(String.format("upgradeFederationCluster: Federation %s does not exist or removed",
					clusterName));
			throw new TPDException(TPDI18N.formatWithBundle("API", "Error.FEDERATION_NOT_EXIST"));
		}

		// An empty member list returns after the existence check, without locking.
		if (TPDCollectionUtil.nullOrEmpty(upgradeMembers)) {
			return;
		}

		final ReentrantLock clusterLock = getClusterLock(fedUUID);
		clusterLock.lock();
		try {
			List<TPDException> exceptions = new ArrayList<TPDException>();
			for (String arrayUID : upgradeMembers) {
				try {
					federationManagerUtil.upgradeFederation(getConnector(arrayUID), fedCluster);
				} catch (TPDException ex) {
					exceptions.add(ex);
					logger.warn(String.format("Failed to upgrade federation %s to system %s, error: %s",
							fedCluster.getName(), arrayUID, ex.getMessage()));
				}
			}
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}
			// The stored cluster record is removed only when every listed array upgraded. After
			// any failure it is kept and the errors are thrown.
			federationManagerUtil.removeFederationFromPersistStore(fedCluster);
		} finally {
			clusterLock.unlock();
		}
	}

	@Override
	public List<TPDFederationZones> getZoneRecommendation(TPDAddMigrationSource addMigrationSources) throws TPDException {

		// A null request gives null. An OIU source uses the OIU-specific recommendation; any other
		// source, including a missing one, uses the general one.
		if (addMigrationSources == null)
			return null;

		// Get Zone recommendation for the destinations specified from the
		// source.
		if (addMigrationSources.getSourceMember() != null && addMigrationSources.getSourceMember().getMemberType().equals("OIU")) {
			return federationManagerUtil
					.getZoneRecommendationForOIU(addMigrationSources);
		} else {
			return federationManagerUtil
					.getZoneRecommendation(addMigrationSources);
		}
	}

	@Override
	public List<TPDFederationZones> getMigrationSourceZones(
			TPDMigrationSystem migrationSystem,
			List<TPDFederatedSystem> dstFederatedSystems) {

		// Needs a migration system and at least one destination. The type string selects the OIU
		// or the general zone lookup and must not be null.
		if (migrationSystem == null || dstFederatedSystems == null
				|| dstFederatedSystems.size() == 0) {
			return null;
		}
		if (migrationSystem.getType().equals("OIU")) {
			return federationManagerUtil.getMigrationSourceZonesForOIU(
					migrationSystem, dstFederatedSystems);
		}

		return federationManagerUtil.getMigrationSourceZones(migrationSystem,
				dstFederatedSystems);
	}

	@Override
	public void configureMigrationSystemPorts(
			TPDAddMigrationSource addMigrationSource) throws TPDException,
			TPDMultipleException {

		if (addMigrationSource == null) {
			return;
		}

		TPDCreateClusterMember srcMember = addMigrationSource.getSourceMember();
		// Without a source member nothing happens. Otherwise the source's ports are configured on
		// the caller thread, not in a worker.
		if (srcMember == null) {
			return;
		}
		
		// Get port paired port pairs for source system
		TPDConnector conn = getConnector(srcMember.getArrayUID());

		// Configure source system ports if not configured for Peer
		federationManagerUtil.configureSystemPorts(conn, srcMember);

		// Validation covers only the source: peer links from it to the destinations are checked
		// against the WWNs its array sees on its two host ports. The source therefore needs a host
		// port pair with both ports set.
		if (addMigrationSource.getValidateZone()) {
			String clusterUID = null;
			// validate the zone configurations
			List<TPDFederationPeerLink> peerLinks = federationManagerUtil
					.createPeerLinks(srcMember,
							addMigrationSource.getDestinationMembers());

			Map<String, Map<TPDLpid, List<BigInteger>>> sourceHostWWNMap = new HashMap<String, Map<TPDLpid, List<BigInteger>>>();
			String srcArrayUID = srcMember.getArrayUID();
			List<TPDLpid> lpids = new ArrayList<TPDLpid>();
			lpids.add(srcMember.getHostPortPair().getPort().getLpid());
			lpids.add(srcMember.getHostPortPair().getPairedPort().getLpid());

			Map<TPDLpid, List<BigInteger>> hostWWNMap = conn
					.getRemotePortWWNs(lpids);
			if (hostWWNMap == null) {
				hostWWNMap = new HashMap<TPDLpid, List<BigInteger>>();
			}

			sourceHostWWNMap.put(srcArrayUID, hostWWNMap);

			this.federationManagerUtil.validatePeerLinks(peerLinks,
					sourceHostWWNMap);
		}

	}

	/**
	 * Add a migration source system
	 * 
	 * @param fedCluster
	 *            federation cluster
	 * @param addMigrateSource
	 *            migration source to add
	 * 
	 * @return none
	 * @throws TPDMultipleException
	 *             ,
	 * 
	 */
	@Override
	public void addEditMigrationSystem(TPDFederationCluster fedCluster,
			TPDAddMigrationSource addMigrateSource) throws TPDException,
			TPDMultipleException {

		// A null cluster or a null request returns silently.
		if (fedCluster == null || addMigrateSource == null) {
			return;
		}
		
		// lock this fed cluster
		final ReentrantLock clusterLock = getClusterLock(fedCluster.getFedUUID());
		clusterLock.lock();
		
		try {
			//Check if there is any ongoing migration
			if (hasMigrationInProgress(fedCluster,addMigrateSource.getArrayUID())) {
				throw new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.PEER_MOTION_IN_PROGRESS"));
			}
			
			List<TPDException> exceptions = new ArrayList<TPDException>();
			
			fedCluster.getUID();
			TPDCreateClusterMember srcMember = addMigrateSource.getSourceMember();
			List<TPDCreateClusterMember> dstMembers = addMigrateSource
					.getDestinationMembers();
			
			
			
			//Get a list of destinations to be removed from the source
			List<String> removeDestionations = getRemoveMigrationDestinations(fedCluster,addMigrateSource);
			
			//Before removing destinations, check if host has exports
			if(removeDestionations != null && !removeDestionations.isEmpty()){
				// Every dropped destination is checked for exports first, and any hit stops the
				// call before anything is removed.
				for(String dstArrayUID: removeDestionations){
					if (federationManagerUtil.hostHasExports(srcMember.getArrayUID(),
							dstArrayUID)) {
						
						logger.error("Cannot remove system host "
								+ dstArrayUID
								+ " from migration source system "
								+ srcMember.getName()
								+ ". The host currently has exports");
						exceptions.add(new TPDException(TPDI18N
								.formatWithBundle("LOCALIZED_API",
										"Error.REMOVE_HOST_FAILED_EXPORTS",
										dstArrayUID, srcMember.getName())));
						
					}
				}
			}
			
			if(exceptions !=null && !exceptions.isEmpty()){
				throw new TPDMultipleException(exceptions);
			}
			
			try {
				// Inform hosts for dropped destinations are removed on the source.
				// removeDestInformHosts leaves an OIU source untouched.
				this.removeDestInformHosts(srcMember.getArrayUID(),
						removeDestionations, fedCluster);
			} catch (TPDMultipleException exs) {
				exceptions.addAll((exs.getExceptions()));
			}
			if (exceptions != null && !exceptions.isEmpty()){
				throw new TPDMultipleException(exceptions);
			}
			
			// Remove the migration source from the dropped destinations
			this.removeMigationSystemFromDestinations(fedCluster,srcMember.getArrayUID(),removeDestionations);
			
			// Member type is normalised: OIU stays OIU and anything else becomes SMS. Only non-OIU
			// sources get their ports configured and, when present in the data store, the cluster
			// UID set as their federation UID.
			if (srcMember.getMemberType().equals("OIU")) {
				srcMember.setMemberType("OIU");
			} else {
				srcMember.setMemberType("SMS");
				// Configure ports for the source
				this.configureMigrationSystemPorts(addMigrateSource);

				// Associate the source system with the federation cluster
				TPDStorageArray stArray = dataStore
						.get(srcMember.getArrayUID());
				if(stArray != null){
					stArray.setFederationUID(fedCluster.getUID());
				}
			}

			List<String> addMembers = new ArrayList<String>();
			List<String> addDstMembers = new ArrayList<String>();
			
			// Add Destinations
			for (TPDCreateClusterMember dstMember : dstMembers) {
				try {
					TPDSetFederationOp addMigrationOp = new TPDSetFederationOp(
							fedCluster.getName(), fedCluster.getComments(),
							new TPDFedSystem(srcMember, fedCluster
									.getCreatedDateTime()));

					TPDConnector dstConn = getConnector(dstMember.getArrayUID());
					// Add destination
					federationManagerUtil.addMigrationSource(dstConn, addMigrationOp);
					if(!addMembers.contains(srcMember.getArrayUID())){
						addMembers.add(srcMember.getArrayUID());
					}
					
					if(!addDstMembers.contains(dstMember.getArrayUID())){
						addDstMembers.add(dstMember.getArrayUID());
					}	
				} catch (TPDException ex) {
					// Failures from adding destinations are collected and thrown at the end; the
					// wait calls and the inform-host creation below go ahead first.
					exceptions.add(ex);
				}
			}

			// make sure other federation members are added
			fedCluster = federationManagerUtil.waitForFederationMembersToAdd(
					fedCluster, addMembers);
			
			fedCluster = federationManagerUtil
					.waitForMigrationSourceDestinationsToAdd(fedCluster,
							srcMember.getArrayUID(), addDstMembers);
			
			// Non-OIU sources then get inform hosts for every requested destination. The
			// destination errors collected above are thrown afterwards.
			if (!srcMember.getMemberType().equals("OIU")) {
				List<String> destArrayUIDs = new ArrayList<String>();
				for(TPDCreateClusterMember dstArray: dstMembers){
					destArrayUIDs.add(dstArray.getArrayUID());
				}
				if(!TPDCollectionUtil.nullOrEmpty(destArrayUIDs)){
					createDestInformHosts(srcMember.getArrayUID(),destArrayUIDs,
							fedCluster);
				}		
			}
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}
		} finally {
			clusterLock.unlock();
		}
		
	}

	/**
	 * Returns the source's recorded destinations that are not in the request, comparing array
	 * UIDs. Existing B and C with a request for C and D gives B. With no recorded system or
	 * destinations it returns an immutable empty list. The request must have a source member.
	 */
	List<String> getRemoveMigrationDestinations(
			TPDFederationCluster fedCluster,
			TPDAddMigrationSource addMigrateSource) {

		List<TPDCreateClusterMember> dstMembers = addMigrateSource
				.getDestinationMembers();
		
		TPDMigrationSystem existingMigrationSystem = fedCluster
				.getMigrationSystem(addMigrateSource.getSourceMember().getArrayUID());
		
		if(existingMigrationSystem == null || existingMigrationSystem.getDestinationSystems() == null
				|| existingMigrationSystem.getDestinationSystems().isEmpty()){
			return Collections.emptyList();
		}
		
		List<String> removeDestinations = new ArrayList<String>();
		
		for(String arrayUID: existingMigrationSystem.getDestinationSystems()){
			boolean removeDst = true;
			for (TPDCreateClusterMember dstMember : dstMembers) {
				if(arrayUID.equals(dstMember.getArrayUID())){
					removeDst = false;
					break;
				}
			}
			
			if(removeDst){
				removeDestinations.add(arrayUID);
			}
		}
		
		return removeDestinations;
	}

	/**
	 * check if destinations host has exports
	 * 
	 * @param fedCluster
	 * 
	 * @return exceptions
	 * 
	 */

	private List<TPDException> checkHostExportsForAllMigSources(
			TPDFederationCluster fedCluster) {

		// Concatenates the single-source export checks over every migration system of the cluster.
		List<TPDMigrationSystem> migSystems = new ArrayList<TPDMigrationSystem>();
		List<TPDException> exceptions = new ArrayList<TPDException>();
		migSystems = fedCluster.getMigrationSystems();

		for (TPDMigrationSystem migrationSystem : migSystems) {
			List<TPDException> destExceptionList = checkHostExportsForSingleMigSource(
					fedCluster, migrationSystem);

			if (!TPDCollectionUtil.nullOrEmpty(destExceptionList)) {
				exceptions.addAll(destExceptionList);
			}
		}
		return exceptions;
	}

	/**
	 * check if destination hosts have export in federation source systems
	 * 
	 * @param fedCluster
	 * 
	 * @return exceptions
	 * 
	 */

	private List<TPDException> checkHostExportsForFederatedSystems(
			TPDFederationCluster fedCluster) {
		// Checks each ordered pair of distinct members, so three members give six checks. Returns
		// the errors without throwing.
		List<TPDException> exceptions = new ArrayList<TPDException>();
		for (TPDFederatedSystem srcFedSystem : fedCluster
				.getFederatedSystems()) {
			for (TPDFederatedSystem destFedSystem : fedCluster
					.getFederatedSystems()) {
				if (srcFedSystem.getArrayUID().equals(
						destFedSystem.getArrayUID())) {
					continue;
				}
				if (this.federationManagerUtil.hostHasExports(
						srcFedSystem.getArrayUID(), destFedSystem.getArrayUID())) {
					logger.error("checkHostExportsForFederatedSystems: inform host "
							+ destFedSystem.getArrayUID()
							+ " on system "
							+ srcFedSystem.getName()
							+ " cannot be deleted. The host currenly has exports");

					exceptions
							.add(new TPDException(
									TPDI18N.formatWithBundle("LOCALIZED_API",
											"Error.REMOVE_HOST_FAILED_EXPORTS",
											destFedSystem.getArrayUID(),
											srcFedSystem.getName())));

				}
			}
		}
		return exceptions;
	}

	/**
	 * check if destinations for a migration system each has host exports on it
	 * 
	 * @param fedCluster
	 * 
	 * @return exceptions
	 * 
	 */

	private List<TPDException> checkHostExportsForSingleMigSource(
			TPDFederationCluster fedCluster, TPDMigrationSystem migSystem) {

		// Checks the source's inform host for each of its recorded destinations. The migration
		// system must not be null.
		List<TPDException> exceptions = new ArrayList<TPDException>();

		// Get destination system UID
		List<String> destSystemUIDs = migSystem.getDestinationSystems();
		for (String destSysUID : destSystemUIDs) {
			if (federationManagerUtil.hostHasExports(migSystem.getArrayUID(),
					destSysUID)) {
				// If source has exports, add to the exception list.
				logger.error("Cannot remove system host " + destSysUID
						+ " from migration source system "
						+ migSystem.getName() + ". The host currently has exports");
				exceptions.add(new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.REMOVE_HOST_FAILED_EXPORTS",
						destSysUID, migSystem.getName())));
			}
		}

		return exceptions;
	}

	// Remove all inform hosts from all migration sources
	private List<TPDException> removeInformHostsFromAllMigrationSourceReturnFailedList(
			TPDFederationCluster fedCluster) {
		// Runs the per-source removal for each migration system and concatenates the errors, so
		// one failing source does not stop the rest.
		List<TPDMigrationSystem> migSystems = new ArrayList<TPDMigrationSystem>();
		List<TPDException> exceptions = new ArrayList<TPDException>();
		migSystems = fedCluster.getMigrationSystems();
		for (TPDMigrationSystem migrationSystem : migSystems) {

			List<TPDException> destExceptions = removeInformHostsFromMigrationSource(
					fedCluster, migrationSystem.getArrayUID());
			if (!TPDCollectionUtil.nullOrEmpty(destExceptions)) {
				exceptions.addAll(destExceptions);
			}
		}

		return exceptions;
	}

	// Remove all inform hosts from a migration source, or from all migration
	// sources when no UID is given

	private List<TPDException> removeInformHostsFromMigrationSource(
			TPDFederationCluster fedCluster, String migSystemUID) {

		List<TPDException> exceptions = new ArrayList<TPDException>();

		List<TPDMigrationSystem> migSystems = new ArrayList<TPDMigrationSystem>();

		// Get ALL migration sources
		if (StringUtils.isEmpty(migSystemUID)) {
			migSystems = fedCluster.getMigrationSystems();
		} else {
			migSystems.add(fedCluster.getMigrationSystem(migSystemUID));
		}
		for(TPDMigrationSystem migrationSystem: migSystems){
			// Get destination system UID
			List<String> destSystemUIDs = migrationSystem
					.getDestinationSystems();
		
			// Errors are returned, not thrown, so the caller decides when to stop.
			try {
				this.removeDestInformHosts(migrationSystem.getArrayUID(),
						destSystemUIDs, fedCluster);
			} catch (TPDMultipleException exs) {
				
				exceptions.addAll((exs.getExceptions()));
			}
		}

		return exceptions;
	}

	/**
	 * Delete/remove a migration source system
	 * 
	 * @param fedCluster
	 *            existing federation cluster to contain migration systems
	 * @param migSrcArrayUID
	 *            UID of the migration source Array to be removed
	 * @param oiuAuth
	 *            flag to delete OIU authentication for OIU Systems
	 * 
	 * @return none
	 * @throws TPDMultipleException
	 *             ,
	 * 
	 */
	@Override
	public void deleteMigrationSystem(TPDFederationCluster fedCluster,
			String migSrcArrayUID, boolean oiuAuth) throws TPDException, TPDMultipleException {

		// A null cluster or a null source UID returns silently.
		if (fedCluster == null || migSrcArrayUID == null) {
			return;
		}
		// lock this fed cluster
		final ReentrantLock clusterLock = this.getClusterLock(fedCluster.getFedUUID());
		clusterLock.lock();

		try {
			// Only migrations from this source block the delete.
			if (hasMigrationInProgress(fedCluster, migSrcArrayUID)) {
				throw new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.PEER_MOTION_IN_PROGRESS"));
			}

			List<TPDException> exceptions = new ArrayList<TPDException>();

			// The source must be a migration system of this cluster, because its record is used
			// directly below.
			TPDMigrationSystem migrationSystem = fedCluster
					.getMigrationSystem(migSrcArrayUID);
			exceptions = checkHostExportsForSingleMigSource(fedCluster,
					migrationSystem);

			if(!exceptions.isEmpty()){
				throw new TPDMultipleException(exceptions);
			} else {
				// The steps run in order and stop at the first one with errors: export check,
				// inform-host removal, then optional OIU authentication removal.
				exceptions = removeInformHostsFromMigrationSource(fedCluster,
						migSrcArrayUID);
				if (!exceptions.isEmpty()){
					throw new TPDMultipleException(exceptions);
				} else {
					try {
						// Authentication is removed only when requested and the source is OIU. An
						// OIUException is wrapped as a TPDException.
						if (oiuAuth && migrationSystem.getType().equals("OIU")) {
							oiuManager.deleteAuthentication(migSrcArrayUID);
						}
					} catch (OIUException ex) {
						exceptions.add(new TPDException(ex));
					}

				}
			}

			if (!exceptions.isEmpty()){
				throw new TPDMultipleException(exceptions);
			}
			// Remove migration source
			List<String> dstSystemUIDs = new ArrayList<String>();
			// Destinations are copied into a new list. Then the array's federation UID is cleared
			// and each destination is told to drop the source.
			dstSystemUIDs.addAll(fedCluster
					.getDestinationSystems(migSrcArrayUID));
			//Remove migration source association if any
			TPDStorageArray stArray = dataStore
					.get(migSrcArrayUID);
			
			if(stArray != null){
				stArray.setFederationUID(null);
			}
			
			removeMigationSystemFromDestinations(fedCluster,migSrcArrayUID,dstSystemUIDs);
		
		} finally {
			clusterLock.unlock();
		}
	}

	/**
	 * Sends each destination a set operation whose system carries only the source array UID, so
	 * the destination drops that migration source. Every destination is tried. An error whose
	 * message contains "Invalid key/value" is reported as MIGRATION_SOURCE_NOT_EXIST for the
	 * source; other errors are kept as they are. An empty list does nothing.
	 */
	private void removeMigationSystemFromDestinations(
			TPDFederationCluster fedCluster,String srcArrayUID, List<String> dstArrayUIDs) throws TPDMultipleException {
		
		List<TPDException> exceptions = new ArrayList<TPDException>();
		
		TPDFedSystem deleteMember = new TPDFedSystem();
		deleteMember.setArrayUID(srcArrayUID);

		for (String dstArrayUID : dstArrayUIDs) {
			try {
				TPDSetFederationOp deleteMigrationOp = new TPDSetFederationOp(
						fedCluster.getName(), fedCluster.getComments(),
						deleteMember);

				TPDConnector dstConn = getConnector(dstArrayUID);
				// remove destination
				federationManagerUtil.deleteMigrationSource(dstConn,
						deleteMigrationOp);
			} catch (TPDException ex) {
				final String errorMsg = ex.getMessage();
				if (errorMsg != null && errorMsg.contains("Invalid key/value")) {
					TPDException e = new TPDException(TPDI18N.formatWithBundle(
							"LOCALIZED_API",
							"Error.MIGRATION_SOURCE_NOT_EXIST",
							deleteMember.getArrayUID()));
					exceptions.add(e);
				} else {
					exceptions.add(ex);
				}

			}
		}
		if (!exceptions.isEmpty()) {
			throw new TPDMultipleException(exceptions);
		}

		
	}
	
	/**
	 * Set members in a federation cluster
	 * 
	 * @param fedCluster
	 * @param clusterName
	 * @throws TPDException
	 * 
	 */
	@Override
	public void setFederationCluster(TPDFederationCluster fedCluster,
			String clusterName, String comments) throws TPDException,
			TPDMultipleException {

		// A null cluster or a null name returns silently; comments may be null.
		if (fedCluster == null || clusterName == null) {
			return;
		}
		
		//lock this fed cluster
		final ReentrantLock clusterLock = getClusterLock(fedCluster.getFedUUID());
		clusterLock.lock();

		try{
			List<String> arrayUIDs = fedCluster.getFederatedSystemUIDs();

			// make sure they are valid arrays
			for (String arrayUID : arrayUIDs) {
				// Looks up each member through TPDApi before any change. The result is discarded,
				// so this step matters only if the lookup throws, which stops the call before any
				// set-fed is sent.
				TPDApi.getStorageArrayByUID(arrayUID);
			}

			List<TPDException> exceptions = new ArrayList<TPDException>();
			// Name and comments are sent to each member; failures are collected and thrown
			// together.
			for (String arrayUID : arrayUIDs) {
				try {
					TPDSetFederationOp setFedOp = new TPDSetFederationOp(clusterName,
							comments);
					federationManagerUtil.setFed(getConnector(arrayUID), setFedOp);
				} catch (TPDException ex) {
					exceptions.add(ex);
				}
			}

			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}
			
		} finally {
			clusterLock.unlock();
		}
		
	}

	/**
	 * Delete the existing federation cluster
	 * 
	 * @param fedCluster
	 *            federation cluster
	 * @throws TPDException
	 * 
	 */
	@Override
	public void deleteFederationCluster(TPDFederationCluster fedCluster)
			throws TPDException, TPDMultipleException {

		// A null cluster returns silently.
		if (fedCluster == null) {
			return;
		}
		// lock this fed cluster
		final ReentrantLock clusterLock = this.getClusterLock(fedCluster.getFedUUID());
		clusterLock.lock();

		try {
			if (this.hasMigrationInProgress(fedCluster)) {
				throw new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.PEER_MOTION_IN_PROGRESS"));
			}

			// Export conflicts on member pairs and on migration sources are gathered together, so
			// the caller sees all of them before anything is removed.
			List<TPDException> exceptions = checkHostExportsForFederatedSystems(fedCluster);
			List<TPDException> migSourceHostHasExportsExceptions = new ArrayList<TPDException>();
			migSourceHostHasExportsExceptions = checkHostExportsForAllMigSources(fedCluster);
			if (!TPDCollectionUtil.nullOrEmpty(migSourceHostHasExportsExceptions)) {
				exceptions.addAll(migSourceHostHasExportsExceptions);
			}
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}

			// Remove destination inform hosts from sources
			for (TPDFederatedSystem srcFedSystem : fedCluster
					.getFederatedSystems()) {
				// delete destination inform hosts on each system
				List<String> destFedSystems = new ArrayList<String>();
				for (TPDFederatedSystem destFedSystem : fedCluster
						.getFederatedSystems()) {
					if (srcFedSystem.getArrayUID().equals(
							destFedSystem.getArrayUID())) {
						continue;
					}
					destFedSystems.add(destFedSystem.getArrayUID());
				}
				// Inform hosts are removed between members and then on every migration source.
				// Errors from both steps are thrown together before any federation is removed.
				try {
					this.removeDestInformHosts(srcFedSystem
							.getArrayUID(), destFedSystems, fedCluster);
				} catch (TPDMultipleException exs) {
					exceptions.addAll(exs.getExceptions());
				}
			}

			List<TPDException> deleteHostFailedForMigSourcesExceptions = new ArrayList<TPDException>();
			deleteHostFailedForMigSourcesExceptions = removeInformHostsFromAllMigrationSourceReturnFailedList(fedCluster);
			if (!TPDCollectionUtil
					.nullOrEmpty(deleteHostFailedForMigSourcesExceptions)) {
				exceptions.addAll(deleteHostFailedForMigSourcesExceptions);
			}
			
			if(!exceptions.isEmpty()){
				throw new TPDMultipleException(exceptions);
			}


			List<String> arrayUIDs = fedCluster.getFederatedSystemUIDs();
			// With no member UIDs the method returns here, before the cluster record and migrate
			// volumes are removed.
			if (arrayUIDs == null || arrayUIDs.isEmpty()) {
				return;
			}
			
			// Get all migration source UIDs beforce deleting the federation
			// cluster
			List<String> migrationSystemUIDs = fedCluster
					.getMigrationSystemUIDs();

			// The migration source UIDs were captured just above, before the cluster record is
			// removed. removeFed is sent only to arrays whose federation record still has this
			// UUID, and the data-store array's federation UID is cleared either way.
			for (String arrayUID : arrayUIDs) {
				// delete federation
				try {
					TPDStorageArray stArray = dataStore
							.get(arrayUID);

					TPDFederation fedObj = this.getFederation(arrayUID);
					if (stArray != null
							&& fedObj != null
							&& fedObj.getFedUUID().equals(
									fedCluster.getFedUUID())) {
						federationManagerUtil.removeFed(getConnector(arrayUID));
					}

					if (stArray != null) {
						stArray.setFederationUID(null);
					}

				} catch (TPDException ex) {
					exceptions.add(ex);
				}
			}
			if (!exceptions.isEmpty()) {
				throw new TPDMultipleException(exceptions);
			}

			//Remove the federation cluster
			federationManagerUtil.removeFederationCluster(fedCluster);

			//Remove migration Source association for the local array
			if (migrationSystemUIDs != null && !migrationSystemUIDs.isEmpty()) {
				// Migration sources lose their federation UID and their migrate volumes. Member
				// arrays' migrate volumes are cleared in the loop after this one.
				for (String arrayUID : migrationSystemUIDs)
				{
					TPDStorageArray stArray = dataStore
							.get(arrayUID);
					if (stArray != null)
					{
						stArray.setFederationUID(null);
					}	
					federationManagerUtil.removeAllMigrateVolumesForArray(arrayUID);
				}
				
			}
			
			for (String arrayUID : arrayUIDs)
			{
				federationManagerUtil.removeAllMigrateVolumesForArray(arrayUID);
			}


		} finally {
			clusterLock.unlock();
		}
	}

	/**
	 * Gets peers attached to the federation system. All peers are returned even
	 * they are multiple peers connected to the same array.
	 * 
	 * @return peers
	 * @throws TPDException
	 * 
	 */
	@Override
	public IList<TPDPeer> getPeers(String arrayUID) throws TPDException {
		// Delegates to the utility, which per the doc returns every peer, including several
		// attached to the same array.
		return federationManagerUtil.getPeers(arrayUID);
	}

	/**
	 * check if the array has Federation License
	 * @param stArray
	 */
	@Override
	public boolean hasFederationLicense(TPDStorageArray stArray){
		return federationManagerUtil.hasFederationLicense(stArray);
	}
	
	/**
	 * check if the array supports the Online Import feature
	 * @param stArray
	 */
	@Override
	public boolean hasOnlineImportLicense(TPDStorageArray stArray){
		return federationManagerUtil.hasOnlineImportLicense(stArray);
	}
	
	/**
	 * check if the array supports PeerMotion with 3PAR storage arrays
	 * @param stArray
	 */
	@Override
	public boolean hasPMStorageFedLicense(TPDStorageArray stArray){
		return federationManagerUtil.hasPMStorageFedLicense(stArray);
	}
	
	/**
	 * Check if the array is a federation system
	 * 
	 * @param stArray
	 *            storage array
	 * @return true if yes
	 * @throws TPDException
	 * 
	 */
	@Override
	public boolean isFederatedSystem(TPDStorageArray stArray)
			throws TPDException {

		return this.federationManagerUtil.isFederatedSystem(stArray);
	}



	/**
	 * check if the storage array supports import schedules
	 * 
	 * @param stArray
	 * @return boolean
	 * @throws TPDException
	 * 
	 */
	@Override
	public boolean isImportScheduleSupported(TPDStorageArray stArray) throws TPDException {
		return federationManagerUtil.isImportScheduleSupported(stArray);
	}
	
	/**
	 * to check if non-3par source migration is supported
	 * @param stArray
	 */
	@Override
	public boolean isOIUNon3PARMigrationSupported(TPDStorageArray stArray) {
		return federationManagerUtil.isOIUNon3PARMigrationSupported(stArray);
	}
	
	/**
	 * Get maximum cluster systems supported
	 * @return max cluster systems supported
	 * 
	 */
	@Override
	public int getMaxClusterSystems(){
		
		// Limits come from the utility; this manager does not check them itself when members are
		// added.
		return federationManagerUtil.getMaxClusterSystems();
	}
	
	/**
	 * Get maximum federated systems supported in a cluster
	 * @return max Federated Systems supported
	 * 
	 */
	@Override
	public int getMaxFederatedSystems(){
		
		return federationManagerUtil.getMaxFederatedSystems();
	} 
	
	/**
	 * Get maximum migration systems
	 * @return max migration systems
	 * 
	 */
	@Override
	public int getMaxMigrationSystems(){
		
		return federationManagerUtil.getMaxMigrationSystems();
	}
	
	/**
	 * Get maximum peer port fan in.
	 * @return maxPeerPortFanIns
	 * 
	 */
	@Override
	public int getMaxPeerPortFanIns() {
		return federationManagerUtil.getMaxPeerPortFanIns();
	}
	
	/**
	 * Get migration objects of the migration items
	 * 
	 * @param name   
	 * 
	 * @param type
	 * 
	 * @param systemWWN
	 * 
	 * @return migration object
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends TPDBaseObject> T getMigrationObject(String name, String type, String systemWWN) {

		// The type string picks the data-store lookup, each by name within systemWWN. The type
		// must not be null, because a switch on a null String throws NullPointerException. Unknown
		// types return null. The cast is unchecked, so the caller's T must match the kind the type
		// selects.
		switch (type) {
		case "virtual-volumes":
			return (T) dataStore.getByName(
					TPDVolume.class,		
					systemWWN, name);
		case "vv-sets":
			return (T)dataStore.getObjectSetByName(
					TPDObjectSetType.VOLUME,
					systemWWN, name);
		case "host-sets":
			return (T) dataStore.getObjectSetByName(
					TPDObjectSetType.HOST,
					systemWWN, name);
		case "hosts":
			return (T) dataStore.getByName(
					TPDHost.class, systemWWN, name);
		case "rc-groups":
			// Remote-copy groups are found through the system's remote copy object. With none,
			// control leaves the switch and null is returned.
			TPDRemoteCopy rcopy = federationManagerUtil.getRemoteCopyForSystem(systemWWN);
			if(rcopy != null){
				return (T) federationManagerUtil.getRemoteCopyGroup(rcopy, name);
			}
		}
		return null;
	}
	
	@Override
	public IList<TPDMigration> getMigrations() {
		// All migration records known to migrationUtil, across federations.
		return migrationUtil.getMigrations();
	}

	@Override
	public List<TPDMigration> getMigrations(final String fedUUID) {
		return migrationUtil.getMigrations(fedUUID);
	}

	@Override
	public boolean hasMigrationInProgress(final TPDFederationCluster cluster) {
		if (cluster == null) {
			return false;
		}

		List<TPDMigration> migrationsList = migrationUtil.getMigrations(cluster.getFedUUID());
		for (TPDMigration migration : migrationsList) {
			TPDMigrationState migState = migration.getState();
			
			// A migration counts as in progress unless its state is one of the four terminal
			// states; any other state, null included, makes this true. For example, one COMPLETED
			// migration and one in another state returns true on the second.
			if (!(	migState == TPDMigrationState.COMPLETED 
					|| migState == TPDMigrationState.COMPLETED_WITH_ERROR 
					|| migState == TPDMigrationState.FAILED
					|| migState == TPDMigrationState.CANCELED)) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public boolean hasMigrationInProgress(final TPDFederationCluster cluster, String srcArrayUID) {
		if (cluster == null) {
			return false;
		}

		List<TPDMigration> migrationsList = migrationUtil.getMigrations(cluster.getFedUUID());
		for (TPDMigration migration : migrationsList) {

			// Only migrations from srcArrayUID are considered, and their recorded source UID must
			// be non-null.
			if (migration.getSrcArrayUID().equals(srcArrayUID)) {
				
				TPDMigrationState migState = migration.getState();
			
				if (!(	migState == TPDMigrationState.COMPLETED 
						|| migState == TPDMigrationState.COMPLETED_WITH_ERROR 
						|| migState == TPDMigrationState.FAILED
						|| migState == TPDMigrationState.CANCELED)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean ownActivePeerMotion(final TPDFederationCluster cluster) {
		if (cluster == null) {
			return false;
		}

		List<TPDMigration> migrationsList = migrationUtil.getMigrations(cluster.getFedUUID());
		for (TPDMigration migration : migrationsList) {
			// Migrations not owned by this server, tested with nonNullOrEmptyEquals against
			// getServerUID, are skipped, so active migrations owned elsewhere don't count.
			if (!TPDStringUtil.nonNullOrEmptyEquals(migration.getOwnerUID(), getServerUID())) {
				continue;
			}

			TPDMigrationState migState = migration.getState();
			if (!(	migState == TPDMigrationState.COMPLETED 
					|| migState == TPDMigrationState.COMPLETED_WITH_ERROR 
					|| migState == TPDMigrationState.FAILED
					|| migState == TPDMigrationState.CANCELED)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Check whether the creation of the schedule prevents PeerMotion from running the required
	 * number of iterations before the final stop.
	 * 
	 * @param arrayUID The storage array
	 * @param createSchedule the schedule for checking burstiness
	 * @throws TPDException Error communicating with the storage array
	 */
	@Override
	public void checkScheduleBurstiness(final String arrayUID, final TPDCreateSchedule createSchedule)
			throws TPDException {
		// Uses the adapter directly. Credentials from setCredential are not pushed, and a missing
		// connector returns silently instead of throwing.
		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}
		conn.checkScheduleBurstiness(createSchedule);
		
		// After the check, a poll of the SCHEDULER component is run for the array through the poll
		// executor.
		TPDPollExecutorUtil.executePoll(arrayUID, TPDEventComponentType.SCHEDULER, 0);

	}

	@Override
	public TPDMigration getMigration(final String migrationUID) {
		return migrationUtil.getMigration(migrationUID);
	}

	@Override
	public TPDMigration getMigration(final String migrationName, final String fedUUID) {
		return migrationUtil.getMigration(migrationName, fedUUID);
	}

	@Override
	public void createMigration(final TPDCreateMigration migrationCreate) throws TPDException {
		// An unknown federation UUID returns silently. The record and its workflow are created
		// under the cluster lock, the same lock the member-changing calls take.
		TPDFederationCluster fedCluster = this.getFederationClusterByUUID(migrationCreate.getFedUUID());

		if (fedCluster == null) {
			return;
		}

		final ReentrantLock clusterLock = getClusterLock(fedCluster.getFedUUID());
		clusterLock.lock();
		try {
			TPDMigration migration = migrationUtil.createMigration(migrationCreate);
			
			TPDMigrationWorkflow wf = new TPDMigrationWorkflow(migration);
			wf.create();
		} finally {
			clusterLock.unlock();
		}
	}

	@Override
	public void operateMigration(final String migrationUID, final TPDMigrationAction action) throws TPDException {

		// Error.MIGRATION_UID_REQUIRED
		if (StringUtils.isEmpty(migrationUID)) {
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"Error.MIGRATION_UID_REQUIRED"));
		}

		final TPDMigration migration = getMigration(migrationUID);

		// Error.MIGRATION_NOT_EXIST
		if (migration == null) {
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"Error.MIGRATION_NOT_EXIST"));
		}

		TPDConnector conn = null;
		// Takeover needs a connector to the destination array; other actions go to migrationUtil
		// without one.
		if (action == TPDMigrationAction.TAKEOVER) {
			TPDConnector dstConnector = this.getConnector(migration
					.getDstArrayUID());

			migrationUtil.takeoverMigration(migration, dstConnector);
		} else {
			migrationUtil.operateMigration(migration, action);
		}
	}

	@Override
	public List<String> takeOverAllMigrations(String fedUUID, boolean overwrite, List<String> arrayUIDList)
			throws TPDException {
		// A federation UUID is required. Without a server UID, or without migrations for the
		// federation, the method returns an empty list.
		if (StringUtils.isEmpty(fedUUID)) {
			logger.error("takeMigrationOwnerships: Invalid Parameter: federation UUID is required.");
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.INV_PEER_FED_UUID"));
		}

		List<String> migrationUIDList = new ArrayList<String>();
		String serverUID = this.getServerUID();
		String serverName = this.getServerName();

		if (StringUtils.isEmpty(serverUID))
			return migrationUIDList;

		// group migrations by array
		Map<String, List<TPDMigration>> arrayMigrationsMap = new HashMap<String, List<TPDMigration>>();
		List<TPDMigration> fedMigrationList = this.getMigrations(fedUUID);
		if (TPDCollectionUtil.nullOrEmpty(fedMigrationList)) {
			return migrationUIDList;
		}

		for (TPDMigration migration : fedMigrationList) {
			// A null array list means all destinations; otherwise only migrations whose
			// destination array is listed are handled.
			if ((arrayUIDList != null) && (!arrayUIDList.contains(migration.getDstArrayUID()))) {
				continue;
			}
			boolean changed = false;
			// Ownership is taken when no owner is set, or when overwrite is true and another
			// server owns the migration. With server S, an empty owner becomes S, while owner T
			// with overwrite false stays T.
			if (StringUtils.isEmpty(migration.getOwnerUID()) || (overwrite && !migration.getOwnerUID().equals(serverUID))) {
				changed = true;
				migration.setOwnerUID(serverUID);
				migration.setOwnerName(serverName);
			}
			// A migration owned by this server but missing the owner name gets it filled in.
			if (StringUtils.isEmpty(migration.getOwnerName()) && migration.getOwnerUID().equals(serverUID)) {
				changed = true;
				migration.setOwnerName(serverName);
			}
			// group migrations by array
			List<TPDMigration> migrationList = arrayMigrationsMap.get(migration
					.getDstArrayUID());
			if (migrationList == null) {
				migrationList = new ArrayList<TPDMigration>();
				arrayMigrationsMap.put(migration.getDstArrayUID(),
						migrationList);
			}
			migrationList.add(migration);
		}

		// Every migration that passed the array filter is saved with a new modified time, whether
		// or not its owner changed. One connector is used per destination array, and each saved
		// UID is returned. A failed connector lookup throws and leaves later groups unsaved.
		for (Map.Entry<String, List<TPDMigration>> entry : arrayMigrationsMap
				.entrySet()) {
			TPDConnector connector = this.getConnector(entry.getKey());
			for (TPDMigration migration : entry.getValue()) {
				migration.setAtlasModified(Calendar.getInstance());
				federationManagerUtil.saveMigration(connector, migration);
				migrationUIDList.add(migration.getUID());
			}
		}

		return migrationUIDList;
	}

	@Override
	public void addKeyValuePair(String arrayUID, String keyRoot, String key,
			String value) throws TPDException {
		// Each key-value call resolves a connector for the array first, so it fails with
		// FAILED_CONNECTION when none is available.
		federationManagerUtil.addKeyValuePair(getConnector(arrayUID), keyRoot,
				key, value);
	}

	@Override
	public void setKeyValuePairs(String arrayUID, String keyRoot,
			java.util.Map<String, String> kvps) throws TPDException {
		federationManagerUtil.setKeyValuePairs(getConnector(arrayUID), keyRoot,
				kvps);
	}

	@Override
	public void removeKeyValuePairs(String arrayUID, String keyRoot)
			throws TPDException {
		federationManagerUtil.removeKeyValuePairs(getConnector(arrayUID),
				keyRoot);
	}

	@Override
	public Map<String, String> getKeyValuePairs(String arrayUID, String keyRoot)
			throws TPDException {
		return federationManagerUtil.getKeyValuePairs(getConnector(arrayUID),
				keyRoot);
	}

	@Override
	public Map<String, String> getCachedVolumeKeyValuePairs(String arrayUID,
			String keyRoot, String volNameOrUID) throws TPDException {
		return federationManagerUtil.getCachedVolumeKeyValuePairs(
				getConnector(arrayUID), keyRoot, volNameOrUID);
	}

	@Override
	public String getServerUID() {
		// The UID used as migration owner by ownActivePeerMotion and takeOverAllMigrations.
		return migrationUtil.getServerUID();
	}

	@Override
	public String getServerName() {
		return migrationUtil.getServerName();
	}
	
	@Override
	public List<String> getVVolNames(String arrayUID) throws TPDException{

		// Read from the data store's cached vvol details; if there are none, an immutable empty
		// list is returned.
		IList<TPDVvolDetail> vvols = dataStore.get(
				TPDVvolDetail.class, arrayUID);

		if (TPDCollectionUtil.nullOrEmpty(vvols)) {
			return Collections.emptyList();
		}

		List<String> vvolNames = new ArrayList<String>();
		for (TPDVvolDetail vvol : vvols) {
			vvolNames.add(vvol.getName());
		}

		return vvolNames;
	}
	
	@Override
	public List<String> getCachedMigratedVolumes(String arrayUID) throws TPDException {
		// Asks the array's connector, so it throws when no connection is available.
		return getConnector(arrayUID).getCachedMigratedVolumes();
	}

	/**
	 * Looks the name up under GLOBAL-ALL. With excludeShadowObject true a shadow object counts as
	 * absent; with false any match counts.
	 */
	private boolean isFedClusterExist(final String fedClusterName, boolean excludeShadowObject) {
		TPDBaseObject cluster = dataStore.getByName(TPDFederationCluster.class, "GLOBAL-ALL",
				fedClusterName);
		if (cluster == null) {
			return false;
		}

		if (excludeShadowObject) {
			return !cluster.isShadowObject();
		} else {
			return true;
		}
	}
	
	
	/**
	 * Worker using the same start, join and exception pattern as ConfigurePortsThread, running
	 * configurePeerToHostPort for one array's ports.
	 */
	private class ConfigurePeerPortThread implements Runnable {
		private Thread thread = null;
		private TPDConnector conn = null;
		private List<TPDFCPort> portList = null;
		private String username = null;
		private String password = null;
		/**
		 * Set by the worker and read by the caller after join.
		 */
		private TPDMultipleException exception = null;

		ConfigurePeerPortThread(TPDConnector conn,
				List<TPDFCPort> peerPorts) {
			this.thread = new Thread(this);
			this.thread.setName("TPDFederationManagerUtil:ConfigurePeerPortThread");
			this.conn = conn;
			this.portList = peerPorts;
		}

		private TPDMultipleException getException() {
			return this.exception;
		}

		void start() {
			this.thread.start();
		}

		@Override
		public void run() {
			try {
				federationManagerUtil.configurePeerToHostPort(conn,portList);
			} catch (TPDMultipleException ex) {
				this.exception = ex;
			}
		}
	}

	
	/**
	 * Starts one worker per array in the map, then joins them in order and throws the first stored
	 * failure, as configureFederatedSystemPorts does. Connectors are fetched on the caller thread.
	 * An empty map starts nothing and returns.
	 */
	public void unConfigurePeerPorts(Map<String, List<TPDFCPort>> portMap)
			throws TPDException, TPDMultipleException {

		TPDMultipleException exceptions = null;

		// configure each system peer ports
		List<ConfigurePeerPortThread> peerPortThreads = new ArrayList<ConfigurePeerPortThread>();
		for (String arrayUid : portMap.keySet()) {
			TPDConnector conn = getConnector(arrayUid);
			List<TPDFCPort> peerPorts = portMap.get(arrayUid);
			ConfigurePeerPortThread peerPortThread = new ConfigurePeerPortThread(
					conn, peerPorts);
			peerPortThreads.add(peerPortThread);
			peerPortThread.start();
		}
		for (ConfigurePeerPortThread peerPortThread : peerPortThreads) {
			try {
				peerPortThread.thread.join();
				exceptions = peerPortThread.getException();
			} catch (InterruptedException e) {
				TPDException ex = new TPDException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.FAILED_CONFIGURE_PORT"));
				logger.error("UnConfigurePeerPorts: failed to unconfigure peer port.", e);
				exceptions = new TPDMultipleException(Collections.singletonList(ex));
			}

			if (exceptions != null) {
				throw exceptions;
			}
		}
	}
	
	/**
	 * For each array in the snapshot, old peer LPIDs that match neither port of the member's new
	 * peer pair are resolved to FC ports and collected. Old P1 and P2 with new pair P3 and P2
	 * gives P1. An array whose member has no peer pair, or whose old ports all remain, adds
	 * nothing. unConfigurePeerPorts runs only if something was collected.
	 */
	private void unConfigureSystemPeerPorts(Map<String, List<TPDLpid>> oldPeerPorts, List<TPDCreateClusterMember> editMembers) throws TPDException, TPDMultipleException{
		
		Map<String ,List<TPDFCPort>> reconfigPortMap = new HashMap<String, List<TPDFCPort>>();
		boolean needToUnConfigure = false;
		for(String arrayUid : oldPeerPorts.keySet()) {
			TPDStorageArray stArray = dataStore.get(arrayUid);
			List<TPDLpid> clusterPeerPorts = oldPeerPorts.get(arrayUid);
			
			for (TPDCreateClusterMember member : editMembers) {
				if(member.getArrayUID().equals(arrayUid)) {
					TPDFederationPortPair peerPair = member.getPeerPortPair();
					if(peerPair != null) {
						TPDLpid portLpid = peerPair.getPort().getLpid();
						TPDLpid portPairLpid = peerPair.getPairedPort().getLpid();
						List<TPDFCPort> reconfigPortList  = new ArrayList<TPDFCPort>();
						for (TPDLpid lpid : clusterPeerPorts) {
							
							if((lpid.compareTo(portLpid) != 0) && (lpid.compareTo(portPairLpid) != 0))	{
								needToUnConfigure = true;
								// The snapshot array must be in the data store, and the LPID must
								// resolve to an FC port.
								TPDFCPort port = (TPDFCPort) stArray.findPort(lpid);
								reconfigPortList.add(port);
							}		
						}
						
						if(!TPDCollectionUtil.nullOrEmpty(reconfigPortList)) {
							reconfigPortMap.put(stArray.getArrayUID(), reconfigPortList);
						}
					}
					
					// Checked only inside the matching member's branch, so it ends the member scan
					// after that member. It is not reset between arrays.
					if(needToUnConfigure){
						break;
					}
				}	
			}	
		}
		
		if(!reconfigPortMap.isEmpty()) {
			unConfigurePeerPorts(reconfigPortMap);
		}
		
	}
	
}
