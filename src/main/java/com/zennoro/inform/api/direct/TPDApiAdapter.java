package com.zennoro.inform.api.direct;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.hp.tpd.share.CredentialUtils;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.lockbox.LockBoxException;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDApiAdapterIfc;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDConnectionListener;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDLoadListener;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.TPDPollingListener;
import com.zennoro.inform.api.internal.poll.TPDConnectionRemoved;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.TPDPollExecutor;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.api.internal.tracker.TPDConnectionTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.tracker.TPDRemoteCopyTracker;
import com.zennoro.inform.api.internal.tracker.TPDStatesTracker;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.TPDConnectorListener;
import com.zennoro.inform.comm.TPDEventsListener;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.comm.tcl.socket.TPDSocketGlobals;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDUserSessionDataTracker;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDConnectResponse;
import com.zennoro.inform.data.comm.TPDConnectionDetailState;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.comm.TPDTrustedCredentials;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.exception.AlreadyConnectedException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDRuntimeException;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.util.TPDCPUBoundThreadPool;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDJob;
import com.zennoro.inform.util.TPDJobScheduler;
import com.zennoro.inform.util.TPDStringUtil;
import com.zennoro.inform.util.TPDThreadContext;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.awaitility.Awaitility;
import org.awaitility.core.ConditionTimeoutException;

/**
 * An adapter to external applications that maintains all interactions with the
 * data store and communications layer.
 */
public final class TPDApiAdapter implements TPDApiAdapterIfc, TPDEventsListener, TPDConnectorListener, TPDConnectionRemoved {

	/**
	 * Single shared adapter; getInstance creates it lazily under the class lock.
	 */
	private static TPDApiAdapter instance; // singleton instance

	/** Logger for this adapter */
	private Logger logger = null;
	/**
	 * Connector factory for making connections to arrays and tracking which are
	 * connected
	 */
	private TPDConnectorFactory connectorFactory;
	/** Data store manager */
	private TPDDataStoreInterface dataStore;
	/**
	 * Quick indexes used frequently for speed reference for items like user
	 * name, domains, etc
	 */
	private TPDArrayQuickIndexes arrayIndexes;
	/** Connection listeners for external notification of connection changes */
	private CopyOnWriteArrayList<TPDConnectionListener> connectionListeners;
	/**
	 * Initial global load listeners when the very first automated poll
	 * completes
	 */
	private CopyOnWriteArrayList<TPDLoadListener> globalLoadListeners;
	/** Tracker of disconnected arrays */
	private TPDConnectionTracker connectionTracker;
	/** Flag for manual poll being run on TCL socket */
	private boolean manualPollRunning = false;
	/** Polling listeners for external notifiation of polls starting or stopping */
	private CopyOnWriteArrayList<TPDPollingListener> pollListeners;
	/** Tracking of arrays that are connecting for the first time */
	private ConcurrentMap<TPDCommInfo, Boolean> initialConnectMap;
	/** Advanced settings */
	private AdvancedSettingsTracker advancedTracker;
	/** Track notifications for export purposes */
	private TPDNotificationTracker notifTracker;
	/** Executor for polling data */
	private TPDPollExecutor pollExecutor;
	// Thread locals for tracking session credentials, plain and mapped per array
	private static final ThreadLocal<TPDSessionCredentials> credentialsThreadLocal = new ThreadLocal<TPDSessionCredentials>();
	private static final ThreadLocal<Map<String, TPDSessionCredentials>> mappedCredentialsThreadLocal = new ThreadLocal<Map<String, TPDSessionCredentials>>();
	private TempConnectorPool tempConnectorPool;
	// Semaphores to limit concurrent connection/disconnection
	private final Semaphore ableToConnect = new Semaphore(6, true);
	/**
	 * Fair semaphores: at most six connects run together, and disconnect cleanups run strictly one
	 * at a time in arrival order.
	 */
	private final Semaphore ableToDisconnect = new Semaphore(1, true);

	/**
	 * 
	 * @return single instance of this class
	 */
	public synchronized static TPDApiAdapter getInstance() {
		// Creation happens inside the synchronized accessor, so concurrent first callers all get
		// the same object.
		if (instance == null) {
			instance = new TPDApiAdapter();
		}
		return instance;
	}

	/**
	 * Create an instance and add itself as a listener to the polling manager so
	 * listener callbacks can be initiated.
	 */
	private TPDApiAdapter() {
		// The constructor registers this adapter with the poll executor, so the poll executor
		// reaches it through connectionRemoved callbacks from the moment it exists.
		connectionTracker = TPDConnectionTracker.getInstance();
		connectionListeners = new CopyOnWriteArrayList<TPDConnectionListener>();
		globalLoadListeners = new CopyOnWriteArrayList<TPDLoadListener>();
		connectorFactory = TPDConnectorFactory.getInstance();
		dataStore = TPDDataStore.getInstance();
		arrayIndexes = TPDArrayQuickIndexes.getInstance();
		logger = Logger.getLogger(TPDApiAdapter.class);
		pollListeners = new CopyOnWriteArrayList<TPDPollingListener>();
		initialConnectMap = new ConcurrentHashMap<TPDCommInfo, Boolean>();
		advancedTracker = AdvancedSettingsTracker.getInstance();
		notifTracker = TPDNotificationTracker.getInstance();
		pollExecutor = TPDPollExecutor.getInstance();
		pollExecutor.addConnectionListener(this);
		tempConnectorPool = new TempConnectorPool();
	}

	/**
	 * Attempts to connect to a specific array as the given user.
	 * 
	 * @param ip
	 *            the ip address to connect to
	 * @param user
	 *            the user name to connect as
	 * @param pswd
	 *            the password to connect as
	 * @param dataPort
	 *            port for making data based connection
	 * @param eventPort
	 *            not used
	 * @return the array uid associated with the array specified by the given ip
	 * @throws TPDException
	 *             if connection could not be made for any reason
	 */
	@Override
	public String connect(String ip, String user, String pswd, boolean secure, int dataPort,
			int eventPort, String appName, String appVersion,
			TPDAuthenticationMethod authMethod) throws TPDException {

		TPDTrustedCredentials creds = new TPDTrustedCredentials();
		creds.setSystemAddress(ip);
		creds.setUserName(user);
		creds.setPassword(pswd);
		creds.setSecure(secure);
		creds.setPort(dataPort);
		TPDConnectResponse response = connect(creds, appName, appVersion, authMethod, -1L,
				(TPDStaticRole[]) null);
		return response.getArrayUID();
	}

	/**
	 * Attempts to connect to a specific array as the given user. Also performs
	 * inspection of local domain/role to confirm minimum privilege requirements
	 * of the user logging in.
	 * 
	 * @param trustedCreds
	 *            credentials including ip, user, password, ports for
	 *            establishing an api connection
	 * @param appName
	 *            the name of the calling application
	 * @param appVersion
	 *            the version of the calling application
	 * @param authMethod
	 * @param userDomain
	 *            the domain to inspect for user privilege
	 * @param userRoles
	 *            the roles to inspect for user privilege
	 * @return the array uid associated with the array specified by the given ip
	 * @throws TPDException
	 *             if connection could not be made for any reason
	 */
	public TPDConnectResponse connect(TPDTrustedCredentials trustedCreds,
			String appName, String appVersion,
			TPDAuthenticationMethod authMethod, long userDomain,
			TPDStaticRole... userRoles) throws TPDException {

		logger.warn("Connecting to " + trustedCreds.getHostName() + " / " + trustedCreds.getIpAddress());
		
		// acquire a permit to connect in the internal throttling concept
		try {
			// Every connect blocks here until one of the six connect permits is free.
			ableToConnect.acquire();
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
		}
		// an attempt on an address already connected is refused without touching the live connection
		final boolean live = arrayIndexes.findCommByIP(trustedCreds.getIpAddress()) != null;

		try {

			// connect but record the duration
			Stopwatch sw = Stopwatch.createStarted();
			// The stopwatch covers only the connect work, not the time spent waiting for a permit.
			TPDConnectResponse response = _doConnect(trustedCreds, appName, appVersion, authMethod, userDomain, userRoles);
			sw.stop();
			Metrics.manualRecord("connect", sw);
			// A second metric is keyed by host and address, so connect times can be compared per
			// array.
			Metrics.manualRecord("connect:" + trustedCreds.getHostName() + ":" + trustedCreds.getIpAddress(), sw);
			return response;

		} catch (AlreadyConnectedException ex) {
			// a refused duplicate leaves the live connection and its credential state as they are
			throw ex;
		} catch (Exception ex) {

			// cleanup for internal library resources
			logger.errorf("Could not connect to array %s, reason = %s", trustedCreds.getIpAddress(), ex.getMessage());			
			if (live) {
				throw ex;
			}
			// Any other failure tears down by address whatever partial state was registered. This
			// disconnect does not wait for the cleanup thread to finish.
			getInstance().disconnect(trustedCreds.getIpAddress(), ex.getMessage());

			// Update Credential state if array is trusted.
			try {
				// Trusted credentials are marked unable to connect. A lock box failure is only
				// logged, so the original exception still reaches the caller.
				CredentialUtils.updateTrustedCredentialState(trustedCreds.getIpAddress(),
						TPDConnectionState.NOT_CONNECTED,
						TPDConnectionDetailState.UNABLE_CONNECT);
			} catch (LockBoxException e) {
				logger.errorf("Unable to update trusted credential state for %s", trustedCreds.getIpAddress());
			}

			// rethrow for API consumer
			throw ex;
		} finally {

			// release for future connections
			ableToConnect.release();
		}
	}

	/** Handles the actual connection semantics */
	private TPDConnectResponse _doConnect(TPDTrustedCredentials trustedCreds,
			String appName, String appVersion, TPDAuthenticationMethod authMethod,
			long userDomain, TPDStaticRole[] userRoles) throws TPDException {
		
		// Make a connection
		TPDConnector conn = null;
		// disconnect this array on exception
		try{
			// A null comm means no connection was made. The caller then gets a NOT_CONNECTED
			// response instead of an exception.
			TPDCommInfo comm = connectorFactory.makeConnection(trustedCreds, appName, appVersion, authMethod);
			if (comm == null) {
				return new TPDConnectResponse(TPDConnectionState.NOT_CONNECTED,
						TPDConnectionDetailState.UNABLE_CONNECT);
			}

			// Now that connection has been established, remove from disconnected
			// list
			connectionTracker.removeDisconnected(comm);

			// Check if connection already exists
			if (arrayIndexes.isExistsComm(comm.getArrayUID())) {
				connectorFactory.disconnect(comm, trustedCreds.getUserName());
				throw new AlreadyConnectedException(comm);
			}

			// Build needed objects on successful connection
			conn = connectorFactory
					.getConnector(comm, trustedCreds.getUserName(),
							trustedCreds.getPassword(), TPDAuthenticationMethod.CLEAR);

			// Check version for compatibility
			TPDVersion version = conn.getVersion();
			// The model string is read before any checks, because the F and T class rejection
			// depends on its prefix.
			String arrayModel = conn.getArrayIdentifiers().getModel();
			// The minimum version defaults to "3.1.2" and is exclusive. An array at exactly 3.1.2
			// is refused; only versions strictly greater are accepted.
			String unsupportedInform = ServerConfig.getValue(
					"connections.inform.unsupported", "3.1.2");
			// override allowing F and T class arrays
			String ftOverride = ServerConfig.getValue("connections.inform.supersecret.FT","false");
			// F and T class arrays are refused unless the override setting equals "true", ignoring
			// case. Any other value, including absence, keeps the refusal.
			if (arrayModel.startsWith("InServ F") && ftOverride.equalsIgnoreCase("true") == false) {
				connectorFactory.disconnect(comm, trustedCreds.getUserName());
				return new TPDConnectResponse(TPDConnectionState.NOT_CONNECTED,
						TPDConnectionDetailState.UNSUPPORTED_FCLASS);
			} else if (arrayModel.startsWith("InServ T") && ftOverride.equalsIgnoreCase("true") == false) {
				connectorFactory.disconnect(comm, trustedCreds.getUserName());
				return new TPDConnectResponse(TPDConnectionState.NOT_CONNECTED,
						TPDConnectionDetailState.UNSUPPORTED_TCLASS);
			} else if (!version.greaterThan(TPDCalculateUtil
					.makeTpdVersion(unsupportedInform))) {
				connectorFactory.disconnect(comm, trustedCreds.getUserName());
				return new TPDConnectResponse(TPDConnectionState.NOT_CONNECTED,
						TPDConnectionDetailState.UNSUPPORTED_INFORM_VERSION);
			}

			// Check if current user domain matches
			TPDArrayUser arrayUser = conn.getUser();
			// A missing user on the array is an authorization failure with code 401. It is thrown,
			// so the catch below also disconnects the connector.
			if (arrayUser == null) {
				connectorFactory.disconnect(comm, trustedCreds.getUserName());
				throw new TPDException(
						TPDI18N.formatWithBundle("LOCALIZED_API",
								"Error.USR_NOT_AUTH", trustedCreds.getUserName()),
						401).setArrayIdentifier(comm);
			}
			// A domain of -1 means "do not check": both the domain and the role checks are
			// skipped.
			if (userDomain != -1L && !arrayUser.containsDomain(userDomain)) {
				connectorFactory.disconnect(comm, trustedCreds.getUserName());
				return new TPDConnectResponse(TPDConnectionState.NOT_CONNECTED,
						TPDConnectionDetailState.USER_INVALID_DOMAIN);
			}
			// Check if current user roles match
			if (userDomain != -1L
					&& userRoles != null
					&& !arrayUser.containsDomainPriv(userDomain, userRoles)) {
				connectorFactory.disconnect(comm, trustedCreds.getUserName());
				return new TPDConnectResponse(TPDConnectionState.NOT_CONNECTED,
						TPDConnectionDetailState.USER_INVALID_ROLE);
			}

			// add to initial map so we do not fire notification yet
			initialConnectMap.put(comm, true);

			// Add user, ip and comm to respective tables for quick access
			String arrayUID = comm.getArrayUID();
			// The user and comm are indexed before the initial poll, because the poll and the
			// connector lookups resolve the array through these indexes.
			arrayIndexes.add(arrayUID, arrayUser);
			arrayIndexes.add(arrayUID, comm);

			// Prepare the initial hash map for load states
			TPDManagerLoadTracker
					.getInstance()
					.init(arrayUID);

			// Handle loss sync polling option
			conn.treatLossSyncAsNormal(advancedTracker.isTreatLossSyncNormal());

			// Execute initial poll
			if (executeInitialPoll(comm)) {
				TPDConnectUtil.validateLoggedInUsersOnArray(comm);
				logger.warnf("Initial poll complete for %s / %s", comm.getConnectionIP(), comm.getArrayUID());
				
				return new TPDConnectResponse(comm.getArrayUID(), TPDConnectionState.CONNECTED,
						TPDConnectionDetailState.CONNECTION_ESTABLISHED);
			} else {
				// If reached here, polling did not take place successfully
				disconnect(comm.getConnectionIP(), "Initial poll failed because array was not ready to accept request");
				return new TPDConnectResponse(comm.getArrayUID(), TPDConnectionState.NOT_CONNECTED,
						TPDConnectionDetailState.UNABLE_CONNECT);
			}
		}catch(TPDException ex){
			// disconnect if connection made
			if(conn != null){
				conn.disconnect();
			}
			
			// and throw exception
			throw ex;
		}
	}

	/**
	 * Given the IP address of the array to disconnect, perform necessary steps
	 * to obtain the disconnect without waiting for it to complete.
	 * 
	 * @param arrayIPAddr
	 *            the IP address to disconnect
	 */
	@Override
	public TPDDisconnectStatus disconnect(String arrayIPAddr, String reason) {
		// Defaults: do not wait for the cleanup, and remove the array's data from the cache.
		return disconnect(arrayIPAddr, false, true, reason);
	}

	/**
	 * Disconnect the associated array. The cleanup is done in a thread;
	 * optionally this method only returns after that thread has completed.
	 * 
	 * @param arrayIPAddr
	 *            the array ip address to disconnect
	 * @param waitUntilDone
	 *            true to wait until the disconnect has completed
	 * @param removeFromCache
	 *            true to remove the disconnected array data from the TPD cache
	 * @param reason
	 *            the reason for the disconnect
	 */
	@Override
	public TPDDisconnectStatus disconnect(String arrayIPAddr,
			boolean waitUntilDone, boolean removeFromCache,
			String reason) {

		// disconnect only if comm info exists for this ip address
		TPDCommInfo comm = arrayIndexes.findCommByIP(arrayIPAddr);
		TPDDisconnectStatus status;
		if (comm != null) {
			// Local disconnects are never flagged as remote removals; only removedRemote passes
			// true.
			status = disconnect(comm, false, waitUntilDone, removeFromCache, reason);

			// removes temp users for array if necessary
			tempConnectorPool.removeConnectors(comm.getArrayUID());
		} else {
			status = new TPDDisconnectStatus(true);
		}

		return status;
	}

	/** Returns true if the associated array is secure tcp and false otherwise */
	@Override
	public boolean isConnectionSecure(String arrayUid) {
		TPDCommInfo comm = arrayIndexes.getComm(arrayUid);
		if (comm != null) {
			return comm.isSecure();
		}
		return false;
	}

	/** Notify that the restart process has begun yet connection remains active */
	@Override
	public void notifyRestartConnection(String arrayIpAddress, String arrayUid,
			boolean removeFromCache, String reason) {
		addConnectionJob(arrayIpAddress, arrayUid, false, removeFromCache,
				TPDConnNotifType.RESTART_CONNECTION, reason);
	}

	/** Notify that the shutdown process has begun yet connection remains active */
	@Override
	public void notifyShutdownConnection(String arrayIpAddress,
			String arrayUid, boolean removeFromCache, String reason) {
		addConnectionJob(arrayIpAddress, arrayUid, false, removeFromCache,
				TPDConnNotifType.SHUTDOWN_CONNECTION, reason);
	}

	/** Notify that the user has changed the password */
	@Override
	public void notifyUserPasswordChanged(String name, String newPassword) {
		// A password change is not tied to an array. The name and new password travel together as
		// the job's data.
		addConnectionJob(null, null, false, false,
				TPDConnNotifType.USER_PASSWORD_CHANGE, Pair.of(name, newPassword));
	}

	/** Notify that the user has failed to login */
	@Override
	public void notifyUserLoginFailed(String arrayIpAddress, String arrayUid,
			boolean removeFromCache, String name) {
		addConnectionJob(arrayIpAddress, arrayUid, false, removeFromCache,
				TPDConnNotifType.USER_LOGIN_FAILED, name);
	}
	
	/** Notify that the trusted credential object in lock box is invalid */
	@Override
	public void notifyTrustedCredentialInvalid(
			String arrayIpAddress, String arrayUid, boolean removeFromCache, String message) {
		// The cache removal flag passed on is always true here, regardless of the removeFromCache
		// argument.
		addConnectionJob(arrayIpAddress, arrayUid, false, true,
				TPDConnNotifType.TRUSTED_CREDENTIAL_INVALID, message);
	}

	/** Handle operations when a new connection listener is added */
	@Override
	public void addConnectionListener(TPDConnectionListener listener) {
		// The listener is added before the replay, so a connection that completes meanwhile can
		// also reach it through the normal path.
		connectionListeners.add(listener);

		// Run through all current connections to notify the new listener,
		// skipping arrays still in their initial connect
		List<TPDCommInfo> all = arrayIndexes.getAllComm();
		for (TPDCommInfo info : all) {
			boolean notify = true;
			// Arrays still flagged as in initial connect are skipped. They are announced to all
			// listeners when their initial load finishes.
			notify = !initialConnectMap.get(info);
			if (notify) {
				// The replay goes only to the new listener, not to every registered one.
				addConnectionJob(info.getConnectionIP(), info.getArrayUID(),
						listener, TPDConnNotifType.CONNECTED);
			}
		}
	}

	/** Handle operations when a new connection listener is removed */
	@Override
	public void removeConnectionListener(TPDConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** Sets a global load listener */
	@Override
	public void addGlobalLoadListener(TPDLoadListener listener) {
		globalLoadListeners.add(listener);
	}

	/** Removes a global load listener */
	@Override
	public void removeGlobalLoadListener(TPDLoadListener listener) {
		globalLoadListeners.remove(listener);
	}

	/** Returns true if the array with the given UID has completed initial load */
	@Override
	public boolean isInitialGlobalLoadComplete(String arrayUID) {
		// An array counts as loaded only after its first full poll has set the ALL manager type.
		return TPDManagerLoadTracker.getInstance().isLoaded(
				TPDManagerType.ALL, arrayUID);
	}

	/**
	 * Gets the user privileges (list of domain privileges) for the user
	 * connected to an array.
	 * 
	 * @param arrayUID
	 *            the uid of the array
	 * @return list of domain privileges assigned to the user or null if the
	 *         user does not exist.
	 */
	@Override
	public List<TPDDomainPriv> getUserPrivileges(String arrayUID) {
		// Even if invalid uid is given, this will return null with no
		// issue
		TPDArrayUser user = arrayIndexes.getUser(arrayUID);
		if (user != null) {
			return user.getDomainPriv();
		}
		return null;
	}

	/** Returns true if the user is the currently connected user */
	@Override
	public boolean isCurrentUser(String arrayUID, String userName) {
		// Even if invalid uid is given, this will return false with no
		// issue
		TPDArrayUser user = arrayIndexes.getUser(arrayUID);
		if (user != null) {
			// The name comparison is exact and case sensitive.
			return user.getName().equals(userName);
		}
		return false;
	}

	/** Returns true if the user has same password as current one */
	@Override
	public boolean isSamePasword(String arrayUID, String password) {
		// Even if invalid uid is given, this will return false with no
		// issue
		TPDArrayUser user = arrayIndexes.getUser(arrayUID);
		if (user != null) {
			// The comparison is against the password cached on the indexed user object.
			return user.getPassword().equals(password);
		}
		return false;
	}

	/**
	 * Determines if the operation specified is allowed given the current array
	 * size and user privileges.
	 * 
	 * @param arrayUID
	 *            the uid of the array where operation would take place
	 * @param op
	 *            the operation desired to perform
	 * @return true only if array size and user privilege allow for operation.
	 *         Returns false otherwise.
	 */
	@Override
	public boolean isOperationAllowed(String arrayUID, TPDOperation op) {
		return TPDValidationUtil.isOperationAllowed(arrayUID, op);
	}

	/**
	 * Returns true if the operation is possible and it is allowed for the
	 * domain specified by the provided domain id.
	 * 
	 */
	@Override
	public boolean isOperationAllowed(String arrayUID, TPDOperation op,
			long domainID) {
		return TPDValidationUtil.isOperationAllowed(arrayUID, op, domainID);
	}

	/**
	 * Given an array of possible domains that have/will have the operation
	 * applied, determine if the operation is allowed on the array. This is
	 * useful for validating operation selection over many LUNs for example.
	 * 
	 * @param arrayUID
	 *            the uid of the desired array
	 * @param op
	 *            the operation to be performed
	 * @param domainSet
	 *            the set of resources that makes up the operation
	 * @return true if the operation is allowed on the entire domain set and
	 *         false otherwise
	 */
	@Override
	public boolean isOperationAllowed(String arrayUID, TPDOperation op,
			TPDObjectSet domainSet) {
		return TPDValidationUtil.isOperationAllowed(arrayUID, op, domainSet);
	}

	/**
	 * Returns true if the given operation on the given object is allowed
	 * (performed when given operation is domain specific)
	 * 
	 */
	@Override
	public boolean isDomainOperationAllowed(TPDBaseObject object, TPDOperation op) {
		return TPDValidationUtil.isDomainOperationAllowed(object, op);
	}

	/**
	 * Accessor for current number of connections
	 * 
	 * @return int representing the number of connections currently
	 */
	@Override
	public int getConnectionCount() {
		return arrayIndexes.getSizeComm();
	}

	/**
	 * Gets all of the IP addresses that are currently connected
	 * @return list of ip addresses connected
	 */
	@Override
	public List<String> getConnectedIPs() {
		// Each call returns a new list, so callers may modify it without affecting the index.
		List<String> all = Collections
				.synchronizedList(new ArrayList<String>());
		List<TPDCommInfo> allComm = arrayIndexes.getAllComm();
		for (TPDCommInfo info : allComm) {
			all.add(info.getConnectionIP());
		}
		return all;
	}

	/**
	 * Given the name of the constant, gets the value
	 * 
	 * @param constantName
	 *            the full name of the constant
	 * @param arrayUID
	 * @return the value of the constant
	 */
	@Override
	public Number getConstant(String arrayUID, String constantName) {
		return TPDValidationUtil.getConstant(arrayUID, constantName);
	}

	/**
	 * Check if a given property is available for the given ifc command
	 * 
	 */
	@Override
	public boolean isIfcHasProperty(String arrayUID, String ifcCommand,
			String ifcProperty) {
		return TPDValidationUtil.isIfcHasProperty(arrayUID, ifcCommand,
				ifcProperty);
	}

	/** Returns true if the version of the connected array is the same */
	@Override
	public boolean isSameVersion(String arrayUID, String version) {
		return TPDValidationUtil.isSameVersion(arrayUID, version);
	}

	/** Returns the license for the array with the specified UID */
	@Override
	public TPDLicense getLicense(String arrayUid) {
		return getArrayLicense(arrayUid);
	}

	/**
	 * Returns true if the version of the connected array is within the given
	 * bounds
	 */
	@Override
	public boolean isValidVersion(String arrayUID, String lowerBound,
			String upperBound) {
		return TPDValidationUtil.isValidVersion(arrayUID, lowerBound, upperBound);
	}

	/** Returns the array name for the array with given array uid */
	@Override
	public String getArrayName(String arrayUid) {
		return arrayIndexes.getArrayName(arrayUid);
	}

	/** Returns the array names for the collection of array uids provided */
	@Override
	public List<String> getArrayNames(List<String> arrayUids) {
		return arrayIndexes.getArrayNames(arrayUids);
	}

	/** Returns the array serial for the array with given array uid */
	@Override
	public String getArraySerial(String arrayUid) {
		return arrayIndexes.getArraySerial(arrayUid);
	}

	/** Returns the array license for the array with given array uid */
	public TPDLicense getArrayLicense(String arrayUid) {
		return arrayIndexes.getArrayLicense(arrayUid);
	}

	/**
	 * Returns the array name and serial together for the array with given array
	 * uid
	 */
	@Override
	public String getArrayLongName(String arrayUid) {
		String name = getArrayName(arrayUid);
		String serial = getArraySerial(arrayUid);
		// Both name and serial are needed. For a name of "A1" and a serial of "123" the result is
		// "A1 (123)"; if either is missing, the result is null.
		if (name != null && serial != null) {
			StringBuilder buf = new StringBuilder(name);
			buf.append(" (");
			buf.append(serial);
			buf.append(")");
			return buf.toString();
		}
		return null;
	}

	/**
	 * Storage of the provided credentials for access by a TPDUserSessionTracker
	 * (Thread safe via thread locals)
	 */
	@Override
	public void storeSessionCredentials(String username, String password,
			boolean isLocalAdmin, TPDAuthenticationMethod authMethod) {
		TPDSessionCredentials cred = new TPDSessionCredentials(username,
				password, isLocalAdmin, authMethod);
		// Credentials are bound to the calling thread only. Pool threads keep them until
		// clearSessionCredentials runs on that thread.
		credentialsThreadLocal.set(cred);
	}

	/** Retrieve the session credentials (may be null) */
	@Override
	public TPDSessionCredentials getSessionCredentials() {
		return credentialsThreadLocal.get();
	}

	/** Clears session credentials */
	@Override
	public void clearSessionCredentials() {
		credentialsThreadLocal.remove();
	}

	/**
	 * Get the cached array user object for session use. If local admin, the
	 * mapped credentials for the array are used.
	 * 
	 * @param arrayUID
	 * @return the TPDArrayUser to use for the thread context session
	 */
	@Override
	public TPDArrayUser getSessionArrayUser(String arrayUID) {

		TPDSessionCredentials creds = credentialsThreadLocal.get();

		// For a local admin, the per-array mapped credentials replace the plain ones.
		// storeMappedCredentials must have run on this thread, and an array missing from the map
		// gives null credentials.
		if (creds != null && creds.isLocalAdmin()) {
			// use the mapped creds for the array
			creds = mappedCredentialsThreadLocal.get().get(arrayUID);
		}

		TPDUserSessionDataTracker user = TPDTclDataTrackerFactory.getInstance()
				.getUserSessionTracker(arrayUID);
		// With no session tracker for the array, the result is null, whatever the credentials.
		return user != null ? user.getSessionArrayUser(creds) : null;
	}

	/**
	 * Closes temporary connectors associated with the provided user and
	 * array uids.
	 * 
	 * @param username
	 *            the user name the temporary connectors were created with
	 * @param arrayUids
	 *            the list of array uids to close for
	 */
	@Override
	public void removeTempConnectors(String username, Set<String> arrayUids) {
		tempConnectorPool.removeConnectors(username, arrayUids);
	}

	/**
	 * Obtains the possible values from translation maps.
	 */
	@Override
	public List<TPDXlatType> getXlatValues(String arrayUID, String xlatName) {
		TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
		if (conn != null) {
			return conn.getAvailableXlatValues(xlatName);
		} else {
			return null;
		}
	}

	/**
	 * Applies the loss sync setting to all connections and repolls ports
	 * where it changed
	 */
	@Override
	public void updateLossSyncStates() {
		// Only arrays whose connector reports a change in loss sync handling are repolled, and
		// only for the PORT component.
		List<TPDCommInfo> allComm = getAllCommInfo();
		if (allComm == null) {
			return;
		}
		boolean treatAsNormal = this.advancedTracker.isTreatLossSyncNormal();
		List<String> arrayUIDs = Collections
				.synchronizedList(new ArrayList<String>());
		for (TPDCommInfo comm : allComm) {
			TPDConnector conn = TPDConnectUtil.getConnector(comm);
			if (conn != null) {
				if (conn.treatLossSyncAsNormal(treatAsNormal)) { // if loss sync
					// changed
					// repoll
					TPDPollExecutorUtil.executePoll(comm.getArrayUID(),
							TPDEventComponentType.PORT);
					arrayUIDs.add(comm.getArrayUID());
				}
			}
		}
	}

	/** Provides the TPDXlatType representing the system type */
	public TPDXlatType getSystemType(String arrayUID) {
		TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
		if (array != null) {
			return array.getSystemType();
		}
		return null;
	}

	/**
	 * Perform actual disconnect operation.
	 * 
	 * @param info
	 *            the associated comm info data
	 * @param remoteRemoval
	 *            indicator if this was a remote-initiated removal
	 * @param waitForIt
	 *            indicator if this method should wait until the disconnect
	 *            thread has completed
	 * @param removeFromCache
	 *            indicate whether removal should go to the cache
	 * @param reason
	 *            the reason the disconnect action is to be taken
	 * @return TPDDisconnectStatus for disconnect status reference
	 */
	public TPDDisconnectStatus disconnect(TPDCommInfo info, boolean remoteRemoval,
			boolean waitForIt, boolean removeFromCache, String reason) {

		// Log disconnect initiation
		TPDStorageArray array = (TPDStorageArray) dataStore.get(info.getArrayUID());
		// The array record may already be gone. The name is then logged as "unknown".
		String arrayName = (array != null) ? array.getName() : "unknown";
		logger.warn("Disconnecting array " + arrayName + " (" + info.getConnectionIP() + ")");

		// The array is marked disconnected before the cleanup thread starts. A poll job that
		// finishes afterwards sees this and stops its events.
		connectionTracker.addDisconnected(info);
		// The status starts as not disconnected. The cleanup thread flips it at the end, so
		// callers that do not wait can check it later.
		TPDDisconnectStatus status = new TPDDisconnectStatus(false);
		Thread thread = new DisconnectThread(info, remoteRemoval, status, removeFromCache, reason);
		thread.start();

		// Block until disconnect thread complete if required
		if (waitForIt) {
			try {
				// An interrupted wait returns early with the status possibly still false, and the
				// interrupt flag is restored.
				thread.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		return status;
	}

	/** Handles library-detected broken connections */
	@Override
	public void removedRemote(TPDCommInfo commInfo, String reason) {
		// Removals detected by the library are flagged as remote, are not waited for, and always
		// clear the cache.
		disconnect(commInfo, true, false, true, reason);
	}

	/**
	 * Provides for the recycling of connections to temporary users in order
	 * to eliminate session overhead of repeated/concurrent connections
	 */
	private class TempConnectorPool {

		private Thread thread = null;

		private ConcurrentMap<String, ConcurrentMap<String, TPDConnector>> arrayConnectors = new ConcurrentHashMap<String, ConcurrentMap<String, TPDConnector>>();
		private int Sleep_Time = 1;
		private int Max_Idle_Time = 5;

		// locks for temp
		private Object[] locks = null;

		TempConnectorPool() {
			// create the locks for use for synchronization
			locks = new Object[1024];
			for (int i = 0; i < 1024; i++) {
				locks[i] = new Object();
			}
		}

		private Object getLock(String mainKey) {
			// obtain consistent result
			return locks[Math.abs(mainKey.hashCode()) & 1023];
		}

		public TPDConnector getConnector(TPDCommInfo commInfo) {
			// return if required
			if (commInfo == null) {
				return null;
			}

			// return the normal non-temporary connector
			TPDConnector mainConnector = TPDConnectUtil
					.getConnector(commInfo);
			if (mainConnector == null) {
				// A missing main connector means the array is not connected. This is thrown as a
				// runtime error rather than returning null.
				throw new TPDRuntimeException("Main connector was null for array " + commInfo.getArrayUID());
			}

			// get the cached credentials if any
			TPDSessionCredentials creds = credentialsThreadLocal.get();

			// The mapping is the same local admin substitution as in getSessionArrayUser, so both
			// resolve the same user for a thread.
			if (creds != null && creds.isLocalAdmin()) {
				// use the mapped creds for the array
				creds = mappedCredentialsThreadLocal.get().get(commInfo.getArrayUID());
			}

			// if no temp user indicated in the credentials then use main user
			// connection
			if (creds == null) {
				// Threads without session credentials always share the main connection.
				return mainConnector;
			}

			// check if the main connector contains the user, if so return the
			// main connector
			TPDArrayUser mainUser = mainConnector.getUser();
			// A session user with the same name as the main connection's user reuses the main
			// connector instead of opening a second session.
			if (TPDStringUtil.nonNullEquals(mainUser.getName(),
					creds.getUsername())) {
				return mainConnector;
			}

			// get the temporary connector, creating if necessary
			String arrayUID = commInfo.getArrayUID();
			TPDConnector tempConnector = null;

			// The lookup and the creation run under the array's stripe lock, so two threads cannot
			// open duplicate temp sessions for the same user.
			synchronized (getLock(arrayUID)) {

				tempConnector = getConnector(arrayUID, creds.getUsername());
				if (tempConnector == null) {
					try {

						tempConnector = TPDConnectorFactory.makeTempConnector(
								commInfo, creds.getUsername(), creds
										.getPassword(), creds.getAuthMethod(),
								false);

					} catch (TPDException e) {
						String warning = String.format(
								"Failed to create temp connector to %s with user %s",
								commInfo.getConnectionIP(), creds.getUsername());
						logger.warn(warning);

						// A creation failure becomes unchecked, so callers of getConnector do not
						// have to declare TPDException.
						throw new TPDRuntimeException(warning);
					}

					if (tempConnector != null) {
						addConnector(arrayUID, creds.getUsername(),
								tempConnector);
					}
				}
			}

			return tempConnector;
		}

		private void addConnector(String arrayUID, String username,
				TPDConnector connector) {

			// This check and put pair is not atomic by itself. It relies on callers holding the
			// array's stripe lock.
			if (!arrayConnectors.containsKey(arrayUID)) {
				arrayConnectors.put(arrayUID,
						new ConcurrentHashMap<String, TPDConnector>());
			}

			arrayConnectors.get(arrayUID).put(username, connector);
		}

		private TPDConnector getConnector(String arrayUID, String username) {

			if (!arrayConnectors.containsKey(arrayUID)) {
				return null;
			}

			if (!arrayConnectors.get(arrayUID).containsKey(username)) {
				return null;
			}

			return arrayConnectors.get(arrayUID).get(username);
		}

		private void removeConnectors(String arrayUID) {

			// This takes the same stripe lock as creation, so a connector cannot be added for an
			// array while that array's connectors are being closed.
			synchronized (getLock(arrayUID)) {

				if (!arrayConnectors.containsKey(arrayUID)) {
					return;
				}

				ConcurrentMap<String, TPDConnector> connectors = arrayConnectors
						.remove(arrayUID);

				if (connectors == null) {
					return;
				}

				// disconnect all associated
				for (TPDConnector connector : connectors.values()) {
					// Each pooled temp session is disconnected before the map is dropped.
					connector.disconnect();
				}

				// clear for cleanliness
				connectors.clear();
			}
		}

		private void removeConnectors(Map<String, List<String>> array2users) {
			for (Map.Entry<String, List<String>> entry : array2users.entrySet()) {

				String arrayUID = entry.getKey();

				synchronized (getLock(arrayUID)) {

					if (!arrayConnectors.containsKey(entry.getKey())) {
						continue;
					}

					ConcurrentMap<String, TPDConnector> connectors = arrayConnectors
							.get(arrayUID);

					if (connectors == null) {
						continue;
					}

					// Only the named users are removed; other users' connectors for the array
					// remain.
					for (String user : entry.getValue()) {

						TPDConnector connector = connectors.remove(user);

						if (connector != null) {
							connector.disconnect();
						}
					}

					// cleanup key if none remain
					if (connectors.isEmpty()) {
						arrayConnectors.remove(arrayUID);
					}

				}
			}
		}

		private void removeConnectors(String username, Set<String> arrayUIDs) {
			Map<String, List<String>> array2users = new HashMap<String, List<String>>();
			for (String arrayUID : arrayUIDs) {
				// Every array in the set maps to the single given user.
				array2users.put(arrayUID, TPDCollectionUtil.create(username));
			}

			removeConnectors(array2users);
		}

		private void add(Map<String, List<String>> array2users, String arrayUID,
				String user) {
			if (!array2users.containsKey(arrayUID)) {
				array2users.put(arrayUID, new ArrayList<String>());
			}

			array2users.get(arrayUID).add(user);
		}
	}

	/** Return the connector for the associated array uid */
	public TPDConnector getConnector(String arrayUID) {
		TPDCommInfo commInfo = getCommInfo(arrayUID);
		// The lookup goes through the temp pool, so the result depends on the calling thread's
		// session credentials.
		return getConnector(commInfo);
	}

	/** Return the connector for the associated commInfo */
	public TPDConnector getConnector(TPDCommInfo commInfo) {
		return tempConnectorPool.getConnector(commInfo);
	}

	/** Return the IP address for the given array */
	String getIPAddress(String arrayUID) {
		TPDCommInfo comm = arrayIndexes.getComm(arrayUID);
		if (comm != null) {
			return comm.getConnectionIP();
		}
		return null;
	}

	/**
	 * Return a list containing all current comm info present for currently
	 * connected arrays
	 */
	public List<TPDCommInfo> getAllCommInfo() {
		return arrayIndexes.getAllComm();
	}

	/**
	 * Return a list containing all current uids present for currently connected
	 * arrays
	 */
	List<String> getAllArraysUID() {
		return arrayIndexes.getAllArraysUID();
	}

	/** Returns the comm info for the connected array */
	TPDCommInfo getCommInfo(String arrayUID) {
		return arrayIndexes.getComm(arrayUID);
	}

	/** Returns the user object for the connected array */
	TPDArrayUser getCurrentUser(String arrayUID) {
		return arrayIndexes.getUser(arrayUID);
	}

	/** Forces an updated retrieve to happen for the currently connected user */
	void updateCurrentUser(String arrayUID) {
		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
		// The fresh user object replaces the indexed one, which changes the result of later
		// privilege and current user checks.
		TPDArrayUser user = connector.getUser();
		arrayIndexes.add(arrayUID, user);
	}

	/** Add the given listener to the polling list */
	public void addPollingListener(TPDPollingListener listener) {
		pollListeners.add(listener);
	}

	/** Remove the given listener from polling list */
	public void removePollingListener(TPDPollingListener listener) {
		pollListeners.remove(listener);
	}

	/**
	 * Runs the initial poll again unless a manual poll is already running
	 */
	void executeManualPoll(TPDCommInfo comm) {
		// The flag is shared across all arrays. While any poll job runs, manual polls for every
		// array are skipped.
		if (manualPollRunning) {
			return;
		}
		executeInitialPoll(comm);
	}

	/**
	 * Waits for the array to respond, then schedules the initial poll and
	 * registers this adapter as listener
	 * 
	 * @return true if state gathering was performed and false if not
	 */
	synchronized boolean executeInitialPoll(TPDCommInfo comm) {
		TPDConnector connector = TPDConnectUtil.getConnector(comm);

		try {
			// The sysmgr process is pinged once a second for up to 60 seconds. On timeout nothing
			// is scheduled and no listeners are registered.
			Awaitility.await().pollInterval(1, TimeUnit.SECONDS).atMost(60, TimeUnit.SECONDS)
				.until(() -> connector != null && connector.pingSysmgrProcess());
		} catch(ConditionTimeoutException ex) {
			return false;
		}
		
		// Then execute full poll
		TPDJobScheduler.getInstance().execute(new ExecutePollJob(comm));

		// register for events
		TPDEventsHandler.getInstance().addListener(this);

		// events connection listening
		connector.addListener(this);

		return true;
	}

	/** Execute commands needed for a full poll */
	private class ExecutePollJob extends TPDJob {

		private TPDCommInfo comm = null;

		public ExecutePollJob(TPDCommInfo comm) {
			this.comm = comm;
		}

		@Override
		protected String getThreadName() {
			return "ExecutePoll:" + comm.getConnectionIP();
		}

		@Override
		protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
			context.arrayIP = comm.getConnectionIP();
			context.arrayUID = comm.getArrayUID();
			return context;
		}

		@Override
		public void _run() {
			// The flag is set on the job thread, so between scheduling and this line a manual poll
			// can still start.
			manualPollRunning = true;
			String arrayUID = comm.getArrayUID();
			notifyPollingListener(arrayUID, true);
			try {
				// stop events during the initial load
				TPDConnector con = TPDConnectUtil.getConnector(comm);
				// Events are stopped before the load, so incremental events are not applied on top
				// of a partial initial state.
				con.stopEvents();

				// load initial data and handle array identifiers options
				TPDStorageArray array = initialArrayLoad(arrayUID);

				// handle null
				if (array == null) {
					// A failed load disconnects the array and returns. The finally block still
					// clears the flag, but load completion is never signalled.
					String reason = String.format(
							"Could not perform initial array load for %s",
							arrayUID);
					logger.errorf(reason);
					TPDApiAdapter.getInstance().disconnect(
							comm.getConnectionIP(), reason);
					// Update Credential state if array is trusted.
					try {
						CredentialUtils.updateTrustedCredentialState(comm.getConnectionIP(),
								TPDConnectionState.NOT_CONNECTED,
								TPDConnectionDetailState.UNABLE_CONNECT);
					} catch (LockBoxException e) {
						logger.errorf(
								"Unable to update trusted credential state for %s",
								comm.getConnectionIP());
					}
					return;
				}

				// start tcl events by default
				if (advancedTracker.isAutoRefreshActive()) {
					// Events restart only when auto refresh is enabled. Otherwise they stay
					// stopped after the load.
					TPDConnectUtil.getConnector(comm).startEvents();
				}

				// perform the poll requests
				pollExecutor.execute(comm, true);
			} finally {
				// The flag is cleared even if the load or the poll throws.
				manualPollRunning = false;
			} // end finally

			// notify polling stopped and mark the load complete
			notifyPollingListener(arrayUID, false);
			// ALL is marked loaded only after the full poll, and global load listeners hear about
			// it after that.
			TPDManagerLoadTracker.getInstance().setLoaded(
					TPDManagerType.ALL, arrayUID, true);

			// Global listeners for this particular array
			for (TPDLoadListener listener : globalLoadListeners) {
				listener.initialLoadCompleted(arrayUID);
			}

			// If array has been disconnected, stop events so no timeouts occur
			// in sockets
			TPDConnector conn = TPDConnectUtil.getConnector(comm);
			// A disconnect or an auto refresh switch-off during the load would otherwise leave
			// events running on a dead or unwanted socket.
			if (connectionTracker.isDisconnected(comm)
					|| !advancedTracker.isAutoRefreshActive()) {
				if (conn != null) {
					conn.stopEvents();
				}
			}
		}

		/**
		 * Gets the initial load done and the array put into appropriate
		 * tracking/data structures.
		 * 
		 * @param arrayUID
		 *            the uid of this array
		 * @return the TPDStorageArray that was retrieved and null if there was
		 *         a problem
		 */
		private TPDStorageArray initialArrayLoad(String arrayUID) {
			TPDConnector conn = TPDConnectUtil.getConnector(comm);
			if (conn == null) {
				logger.errorf("Connector was null for %s during initial array load", arrayUID);
				return null;
			}

			TPDStorageArray array = conn.getArray();
			if (array == null) {
				logger.errorf("Storage array was null for %s during initial array load", arrayUID);
				return null;
			}

			logger.warn("Connected to " + array.getName() + " / " + array.getIpAddress() + " / " + array.getArrayUID()
					+ " (" + array.getVersion().toStringWithBuildAndPatch(true) + ")");

			// Store the fetched array
			dataStore.put(array);

			// Set up the quick indexes for the array
			arrayIndexes.updateIndexedData(array);

			// Notify listeners if any that connection is done
			// Only perform notification if there is at least one realized
			// listener and there is a job to be executed
			boolean add2connJob = false;
			// With no listeners registered, no job is submitted and no wait occurs.
			if (connectionListeners.size() != 0) {
				add2connJob = true;
			}

			if (add2connJob) {
				// invoke the job
				Future f = addConnectionJob(comm.getConnectionIP(), comm.getArrayUID(),	TPDConnNotifType.CONNECTED);
				try {
					// This blocks until every current listener has handled CONNECTED. Only then is
					// the initial flag cleared, so addConnectionListener cannot announce the same
					// array twice.
					f.get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
					// A listener failure is logged and does not stop the load.
					logger.error(5, comm.getConnectionIP() + ":" + comm.getArrayUID() + ": Exception occurred running connection job", e);
				}
			}

			// mark initial connect done so notifications can now be fired
			initialConnectMap.put(comm, false);

			// Record initial notification, fetch latest and add them
			notifTracker.addNotification(TPDNotificationUtil.makeAddNotification(
					arrayUID, TPDNotificationSubType.SYSTEM_GENERAL, arrayUID,
					null));

			return array;
		}
	}

	/**
	 * Update the listeners about the link lost event
	 */
	private void notifyLinkLost(String arrayIp, String arrayUID, String reason) {
		logger.warn(arrayIp + " : Changing state of connection to Link lost");
		
		// Update link lost flag in comm info if found
		TPDCommInfo info = getCommInfo(arrayUID);
		// The link lost flag is set only when the array is still indexed. The notification job is
		// submitted either way.
		if(info != null) {
			info.setIsLinkLost(true);
		}

		// notify the listeners
		addConnectionJob(arrayIp, arrayUID, TPDConnNotifType.LINK_LOST, reason);
	}

	/**
	 * Update the listeners about the link established event
	 */
	private void notifyLinkEstablished(String arrayIp, String arrayUID) {
		logger.warn(arrayIp + " : Changing state of connection to Link established");
		
		// Update link lost flag in comm info if found
		TPDCommInfo info = getCommInfo(arrayUID);
		if(info != null) {
			info.setIsLinkLost(false);
		}

		// notify the listeners
		addConnectionJob(arrayIp, arrayUID, TPDConnNotifType.LINK_ESTABLISHED);
	}

	/** Provides an event implementation for the TCL connection listener */
	@Override
	public void newEvents(String arrayUID, Map<TPDEventComponentType, TPDInternalEvent> events) {

                // The per-event dump is built only when info logging is enabled.
                if (logger.isInfoEnabled()) {
        		if (events != null && !events.isEmpty()) {
        			for (Map.Entry<TPDEventComponentType, TPDInternalEvent> entry: events.entrySet()) {
        				logger.info("********************** NEW EVENT ********************************");
        				logger.info(entry.getValue().toString());
        			}
        		} else {
        			logger.info("EVENTS MAP IS NULL OR EMPTY");
        		}
                }

		TPDCommInfo comm = getCommInfo(arrayUID);
		// Events for arrays no longer indexed are dropped.
		if (comm != null) {
			TPDPollExecutor.getInstance().add(comm, events);
		}
	}

	/** Provide accessibility for the connection state change */
	@Override
	public synchronized void connectionChange(String arrayUID, boolean alive) {
		connectionChange(arrayUID, alive, null);
	}

	/** Provide accessibility of the connection state change */
	@Override
	public synchronized void connectionChange(String arrayUID, boolean alive, String reason) {
		TPDCommInfo comm = getCommInfo(arrayUID);
		if (comm == null) {
			return;
		}

		String ip = comm.getConnectionIP();
		TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
		if (array == null) {
			return; // does the array still exist
		}

		boolean thisAlive = array.isConnectionAlive();
		// Only real transitions act. Repeated reports of the same state do nothing.
		if (alive && !thisAlive) {

			// state management
			array.setConnectionAlive(alive);
			array.setConnectionError(null);

			// re-poll via the socket; it will establish listeners if necessary
			executeInitialPoll(comm);

			// notify of the state
			notifyLinkEstablished(ip, arrayUID);

		} else if (!alive && thisAlive) {

			// stop listening now
			TPDConnectUtil.getConnector(comm).stopEvents();

			// state management
			array.setConnectionAlive(alive);
			// The reason is kept on the array and stored, so readers of the data store see why the
			// link dropped.
			array.setConnectionError(reason);
			dataStore.put(array);

			// notify of the state
			notifyLinkLost(ip, arrayUID, reason);
		}
	}

	/** Reflects the events connection status for reporting */
	@Override
	public synchronized void eventsConnectionChange(String arrayUID, boolean alive) {
		TPDCommInfo comm = getCommInfo(arrayUID);
		if (comm == null) {
			return;
		}
		String ip = comm.getConnectionIP();

		// set the state
		TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
		if (array == null) {
			return; // does the array still exist
		}

		boolean thisAlive = array.isEventsAlive();
		if (alive && !thisAlive) {

			// state management
			array.setEventsAlive(alive);

			// only notify if the api connection is up
			if (array.isConnectionAlive()) {
				logger.warn(ip + " : Changing state of connection to event Link established");

				// Update link lost flag in comm info
				comm.setIsLinkLost(false);

				addConnectionJob(ip, arrayUID, TPDConnNotifType.EVT_LINK_ESTABLISHED);
			}

		} else if (!alive && thisAlive) {

			// state management
			array.setEventsAlive(alive);

			// only notify if the api connection is up
			if (array.isConnectionAlive()) {
				logger.warn(ip + " : Changing state of connection to event Link lost");

				// Update link lost flag in comm info
				comm.setIsLinkLost(true);

				addConnectionJob(ip, arrayUID, TPDConnNotifType.EVT_LINK_LOST, "Events link lost");
			}
		}
	}

	/** Checks for dedupe support */
	@Override
	public boolean isDedupeSupported(String arrayUID) {
		if (arrayUID != null) {
			TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
			if (array != null) {
				TPDLicense license = array.getLicense();
				// Dedupe needs thin provisioning in the license and at least one SSD disk before
				// the feature flag is consulted. Any missing piece gives false.
				if (license != null && license.isThinProvEnabled()) {
					List<Long> diskIds = array.getDiskIDs(TPDDevType.SSD);
					if (diskIds != null && !diskIds.isEmpty()) {
						return TPDFeature.DEDUPE.isEnabled(arrayUID);
					}
				}
			}
		}
		return false;
	}

	/** Store the mapped credentials in thread local */
	@Override
	public void storeMappedCredentials(Map<String, TPDSessionCredentials> mapCreds) {
		// Mapped credentials are bound per thread, like the session credentials, and are keyed by
		// array UID.
		mappedCredentialsThreadLocal.set(mapCreds);
	}

	/**
	 * Provides the translation catalog so that will be available for customers
	 * of this API
	 */
	@Override
	public ImmutableTable<String, BigInteger, String> getXlatsCatalog(String arrayUID,
			ArrayLocale locale) {
		// This uses the main connector directly, unlike the unity catalog and the time zone, which
		// go through the thread's session connector.
		TPDConnector conn = TPDConnectUtil.getConnector((arrayUID));
		if (conn != null) { return conn.getXlatsCatalog(locale); }
		return null;
	}

	/**
	 * Gets the unity catalog
	 * 
	 * @param arrayUID
	 *            the array id to get the catalog from
	 * @param locale
	 *            the locale to use
	 * @return the unity catalog or null
	 */
	@Override
	public ImmutableMap<String, String> getUnityCatalog(String arrayUID, ArrayLocale locale) {

		TPDConnector connector = getConnector((arrayUID));
		if (connector != null) { return connector.getUnityCatalog(locale); }

		return null;
	}

	/**
	 * Gets the time zone of the remote array
	 * 
	 * @param arrayUID
	 *            the array id to get the time zone from
	 * @return the array TimeZone or null
	 */
	@Override
	public TimeZone getTimeZone(String arrayUID) {

		TPDConnector connector = getConnector((arrayUID));
		if (connector != null) { return connector.getTimeZone(); }

		return null;
	}

	/** Thread for handling disconnect cleanup operations */
	private class DisconnectThread extends Thread {

		private TPDCommInfo commInfo = null;
		private boolean remoteRemoval = false;
		private TPDDisconnectStatus status;
		private final boolean removeFromCache;
		private final String reason;

		public DisconnectThread(TPDCommInfo info, boolean remoteRemoval,
				TPDDisconnectStatus status, boolean removeFromCache,
				String reason) {
			this.commInfo = info;
			this.remoteRemoval = remoteRemoval;
			this.status = status;
			this.removeFromCache = removeFromCache;
			this.reason = reason;
			this.setName("TPD DisconnectThread : " + commInfo.getConnectionIP());
		}

		@Override
		public void run() {

			String arrayName = "unknown";

			// throttle disconnects to one at a time
			try {
				// Disconnect cleanups queue here one at a time. An interrupted wait restores the
				// flag and proceeds.
				ableToDisconnect.acquire();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			try {

				// disconnect but record the duration
				Stopwatch sw = Stopwatch.createStarted();
				arrayName = _doDisconnect(removeFromCache);
				sw.stop();
				Metrics.manualRecord("disconnect", sw);
				Metrics.manualRecord("disconnect:" + commInfo.getConnectionIP() + ":" + commInfo.getArrayUID(), sw);

			} catch (NullPointerException ex) {

				// log only the local exception and do not cancel fully
				logger.warn("Exception occurred while disconnecting array " + commInfo.getConnectionIP(), ex);
				return;

			} finally {

				//log
				if (arrayName != null) {
					logger.warn("Disconnected from " + arrayName + "(" + commInfo.getConnectionIP() + ")");
				}

				// notify listeners of the disconnect
				addConnectionJob(commInfo.getConnectionIP(), commInfo.getArrayUID(), remoteRemoval, removeFromCache, TPDConnNotifType.DISCONNECTED, reason);
				
				// Clear worst states for array
				TPDStatesTracker.getInstance().clearWorstStates(commInfo.getArrayUID());
				
				// release for future disconnects
				ableToDisconnect.release();
				// The status flips after the notice job is submitted, not after listeners have run
				// it.
				status.setIsDisconnected(true);
			}
		}

		/**
		 * Cleans up TPD data structures for the array
		 * 
		 * @param removeFromCache
		 *            flag to indicate if the data is to be removed from the
		 *            cache of data stored
		 * 
		 * @return the name of the array that was disconnected
		 */
		private String _doDisconnect(boolean removeFromCache) {

			String arrayName = "unknown";
			String arrayUID = commInfo.getArrayUID();

			// Mark array disconnecting - non-destructive copy for objects
			// scanning the caches during the disconnect
			TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
			TPDConnector conn = TPDConnectUtil.getConnector(commInfo);
			if (array != null) {
				array = (TPDStorageArray) array.makeCopy();
				array.setDisconnecting(true);
				dataStore.put(array);
				arrayName = array.getName();
			}

			// Stop polling
			pollExecutor.remove(commInfo);

			// Check if there is a remote copy group associated with array
			// and cleanup with array disconnect
			String rcopyUID = TPDUidUtil.getRemoteCopyUID(arrayUID);
			// The remote copy check happens before removeByParent, which may drop that entry along
			// with the rest.
			boolean hasRCopy = dataStore.contains(rcopyUID);

			// Remove all data from data stores
			if (removeFromCache) {
				Map<Class<TPDBaseObject>, List<String>> removed = dataStore.removeByParent(arrayUID);
				// One removal notice is sent per object class, listing the UIDs removed for that
				// class.
				for (Class cls : removed.keySet()) {
					notifTracker.addNotification(TPDNotificationUtil
							.makeNotificationUid(arrayUID, cls, new HashSet(
									removed.get(cls)), null, null, null));
				}

				// cluster deleted event
				notifTracker.addNotification(TPDNotificationUtil.makeNotification(
						arrayUID, TPDNotificationSubType.SYSTEM_GENERAL,
						arrayUID, null, null, null));

                                if (hasRCopy) {
					TPDUpdateNotification rcNotification = TPDRemoteCopyTracker.getInstance().updateClusters();
					if (rcNotification != null) {
						rcNotification.appendRemoved(TPDNotificationSubType.REMOTE_COPY_GENERAL, rcopyUID);
						if (!rcNotification.isEmpty()) {
							notifTracker.addNotification(rcNotification);
						}
					}
				}
			}

			// CPU-bound shutdown
			TPDCPUBoundThreadPool.getInstance().shutdownArrayThreads(arrayUID);

			// Remove caches for languages etc.
			TPDTclXlatUtil.removeInstance(arrayUID);

			// Clear all indexed data for array
			arrayIndexes.removeComm(arrayUID);
			TPDManagerLoadTracker.getInstance().clear(arrayUID);
			arrayIndexes.removeArrayName(arrayUID);
			arrayIndexes.removeArraySerial(arrayUID);
			arrayIndexes.removeArrayLicense(arrayUID);
			arrayIndexes.removeArrayType(arrayUID);
			// The user is read before its index entry is removed, because the factory disconnect
			// needs the user name.
			TPDArrayUser user = arrayIndexes.getUser(arrayUID);
			arrayIndexes.removeUser(arrayUID);

			// Disconnect in connector factory
			if (user != null) {
				connectorFactory.disconnect(commInfo, user.getName());
			}

			// remove from intial connection list
			initialConnectMap.remove(commInfo);

			// Disconnect main connector
			if (conn != null) {
				// Events stop before the main connector closes, so no event arrives on a closing
				// socket.
				conn.stopEvents();
				conn.disconnect();
			}

			// Remove all data trackers for the array
			TPDTclDataTrackerFactory.getInstance().removeAllTrackers(arrayUID);

			// remove socket from sockets map, if any
			TPDSocketGlobals.instance.removeArray(commInfo);

			return arrayName;
		}
	}

	/**
	 * Method creates a connection event data object, then adds it to the proper
	 * notify listeners job.
	 * 
	 * @param ip
	 *            the ip address affected
	 * @param uid
	 *            the array id affected
	 * @param type
	 *            the type object representing the state of the connection
	 */
	private Future addConnectionJob(String ip, String uid, TPDConnNotifType type) {
		return addConnectionJob(ip, uid, false, false, type, null);
	}

	/**
	 * Method creates a connection event data object, then adds it to the proper
	 * notify listeners job.
	 * 
	 * @param ip
	 *            the ip address affected
	 * @param uid
	 *            the array id affected
	 * @param listener
	 *            the specific listener to notify
	 * @param type
	 *            the type object representing the state of the connection
	 */
	private Future addConnectionJob(String ip, String uid, TPDConnectionListener listener,
			TPDConnNotifType type) {
		return addConnectionJob(ip, uid, false, false, listener, type);
	}

	/**
	 * Method creates a connection event data object, then adds it to the proper
	 * notify listeners job.
	 * 
	 * @param arrayIpAddress
	 *            the ip address, if any, affected
	 * @param arrayUid
	 *            the array uid, if any, affected
	 * @param type
	 *            the type object representing the state of the connection
	 * @param data
	 *            the additional data to store in the entry
	 */
	private Future addConnectionJob(String arrayIpAddress, String arrayUid, TPDConnNotifType type,
			Object data) {
		return addConnectionJob(arrayIpAddress, arrayUid, false, false, type, data);
	}

	/**
	 * Method creates a connection event data object, then adds it to the proper
	 * notify listeners job.
	 * 
	 * @param ip
	 *            the ip address, if any, affected
	 * @param uid
	 *            the array uid, if any, affected
	 * @param remoteRemoval
	 *            true if the collector wishes to remove the array real-time
	 * @param removeFromCache
	 *            flag to indicate if the data is to be removed from the cache
	 *            of data stored
	 * @param type
	 *            the type object representing the state of the connection
	 * @param data
	 *            the additional data to store in the entry
	 */
	private Future addConnectionJob(String ip, String uid,
			boolean remoteRemoval, boolean removeFromCache, TPDConnNotifType type,
			Object data) {
		TPDConnectionEntry entry = new TPDConnectionEntry(ip, uid, data, remoteRemoval, removeFromCache, null, type);
		// Attempt to get the array to be saved in entry
		TPDStorageArray array = null;
		// An empty or null UID skips the lookup and leaves the array null.
		if (StringUtils.isNotEmpty(uid)) {
			array = (TPDStorageArray) dataStore.get(uid);
		}

		// fill in any artifacts not set in provided connn object
		if (entry.IP == null && array != null) {
			entry.IP = array.getIpAddress();
		}

		return TPDCPUBoundThreadPool.getInstance().submitJob(new TPDConnectionNotificationJob(entry, getConnectionListeners(entry.TYPE), array));
	}

	/**
	 * Method creates a connection event data object, then adds it to the proper
	 * notify listeners job.
	 * 
	 * @param ip
	 *            the ip address affected
	 * @param uid
	 *            the array id affected
	 * @param remoteRemoval
	 *            true if the collector wishes to remove the array real-time
	 * @param removeFromCache
	 *            flag to indicate if the data is to be removed from the cache
	 *            of data stored
	 * @param listener
	 *            the specific listener to notify
	 * @param type
	 *            the type object representing the state of the connection
	 */
	private Future addConnectionJob(String ip, String uid, boolean remoteRemoval,
			boolean removeFromCache, TPDConnectionListener listener,
			TPDConnNotifType type) {
		TPDConnectionEntry entry = new TPDConnectionEntry(ip, uid,
				null, remoteRemoval, removeFromCache, listener, type);
		// Attempt to get the array to be saved in entry
		TPDStorageArray array = null;
		if (entry.ARRAYUID != null) {
			array = (TPDStorageArray) dataStore.get(entry.ARRAYUID);
		}
		// Fallbacks look the array up first by UID through the public API, then by IP. Lookup
		// failures are ignored and the array may stay null.
		if (array == null && entry.ARRAYUID != null) {
			try {
				array = TPDApi.getStorageArrayByUID(entry.ARRAYUID);
			} catch (TPDException e) {
				// do nothing
			}
		}
		if (array == null && entry.IP != null) {
			try {
				array = TPDApi.getStorageArrayByIpAddress(entry.IP);
			} catch (TPDException e) {
				// do nothing
			}
		}

		// fill in any artifacts not set in provided connn object
		if (array != null) {
			// A found array overrides both the UID and the IP given by the caller.
			entry.ARRAYUID = array.getArrayUID();
			entry.IP = array.getIpAddress();
		}

		return TPDCPUBoundThreadPool.getInstance().submitJob(
				new TPDConnectionNotificationJob(entry,
						getConnectionListeners(entry.TYPE), array));
	}

	/**
	 * Returns a list of connection listeners. For disconnects the listeners
	 * are returned in reverse order of registration.
	 * 
	 * @param type
	 *            the connection notification type
	 * @return list of connection listeners
	 */
	private List<TPDConnectionListener> getConnectionListeners(TPDConnNotifType type) {
		List<TPDConnectionListener> listeners = new ArrayList<TPDConnectionListener>();
		if (connectionListeners.size() == 0) {
			// Without listeners an empty list is returned, and the job still runs with it.
			return Collections.EMPTY_LIST;
		}
		for (TPDConnectionListener listener : connectionListeners) {
			if (type == TPDConnNotifType.DISCONNECTED) {
				// For disconnects, prepending reverses the order: listeners registered as A, B, C
				// hear C, B, A. All other types keep registration order.
				listeners.add(0, listener);
			} else {
				listeners.add(listener);
			}
		}
		return listeners;
	}

	/** Notifies when polls are started and stopped */
	private void notifyPollingListener(String arrayUid, boolean started) {
		// Listeners are called on the poll job's thread, so a slow listener delays the poll.
		for (TPDPollingListener listener : pollListeners) {
			if (started) {
				listener.pollingStarted(arrayUid);
			} else {
				listener.pollingStopped(arrayUid);
			}
		}
	}
}
