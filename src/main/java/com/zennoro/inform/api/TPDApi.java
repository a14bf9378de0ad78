/*
 * Java entry point to a storage-array management library, run as one lazily created process-wide
 * instance. Building it installs a process-wide uncaught-exception handler, wires a shared data
 * store into the command layer and logs the library version and all system properties. Connection,
 * privilege and catalog calls are handed to the adapter singleton, with a fixed fallback value
 * when no adapter is returned. Manager getters build each manager once by reflection, wrap it in a
 * timing proxy for its interface and cache it by implementation class name, so later calls share
 * the same instance.
 */
package com.zennoro.inform.api;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.api.direct.TPDArrayManager;
import com.zennoro.inform.api.direct.TPDEventManager;
import com.zennoro.inform.api.direct.TPDFederationManager;
import com.zennoro.inform.api.direct.TPDFileManager;
import com.zennoro.inform.api.direct.TPDFileManagerFaux;
import com.zennoro.inform.api.direct.TPDFlashCacheManager;
import com.zennoro.inform.api.direct.TPDHostManager;
import com.zennoro.inform.api.direct.TPDInventoryManager;
import com.zennoro.inform.api.direct.TPDObjectSetManager;
import com.zennoro.inform.api.direct.TPDOiuManager;
import com.zennoro.inform.api.direct.TPDPeerMotionManager;
import com.zennoro.inform.api.direct.TPDPollingManager;
import com.zennoro.inform.api.direct.TPDProvisioningManager;
import com.zennoro.inform.api.direct.TPDRemoteCopyManager;
import com.zennoro.inform.api.direct.TPDSessionCredentials;
import com.zennoro.inform.api.direct.TPDStatsManager;
import com.zennoro.inform.api.direct.TPDTaskManager;
import com.zennoro.inform.api.direct.TPDThresholdAlertManager;
import com.zennoro.inform.api.direct.TPDUpgradeManager;
import com.zennoro.inform.api.direct.TPDUserManager;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDApplicationTaskUtil;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiers;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDThreadContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

@SuppressWarnings("rawtypes") 
public final class TPDApi {

	/**
	 * Ceiling checked in _connect: a new connection is refused when the adapter already reports
	 * exactly this many connections.
	 */
	public static final short MAX_INSERV_CONNECTIONS = 16;

	/**
	 * Set once by getInstance; the constructor also fills the static logger, so logging from
	 * static methods relies on getInstance having run first.
	 */
	private static TPDApi instance = null;

	private static Logger logger = null;;

	/**
	 * Cache of manager proxies, keyed by the implementation class's fully qualified name;
	 * removeAllNotificationListeners walks its values.
	 */
	private ConcurrentMap<String, Object> objname2mgrsMap = null;

	/**
	 * Supplies the version built by computeVersion; getVersion is the only reader, and the
	 * constructor is its first caller.
	 */
	private Lazy<TPDVersion> apiVersion = Lazy.of(TPDApi::computeVersion);

	private AdvancedSettingsTracker advancedTracker = null;

	private static void setupUncaughtExceptionCatcher() {

		// Captured before replacement so the new handler can still pass every exception on to
		// whatever handler was installed before.
		final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		Thread.UncaughtExceptionHandler eh = new Thread.UncaughtExceptionHandler() {

		    @Override
		    public void uncaughtException(Thread thread, Throwable throwable) {

		    		// Lowercasing the whole trace lets the marker check below match class and
		    		// package names in any case.
		    		String  stackTrace = Throwables.getStackTraceAsString(throwable).toLowerCase();
		    		
		    		// Only log a banner for exceptions that pass through this product's code
		    		if(stackTrace.contains("inform") || stackTrace.contains("tpd") || stackTrace.contains("hp")){
		    			StringBuilder s = new StringBuilder();
		    			s.append("\n*************************************************************************************\n");
		    			s.append("****************[                    ]************************************************\n");
		    			s.append("****************[ UNCAUGHT EXCEPTION ]************************************************\n");
		    			s.append("****************[                    ]************************************************\n");
		    			s.append("*************************************************************************************\n");
		    			
		    			
		    			s.append("\n");
		    			// A thread context, when the thread has one, gives a more descriptive
		    			// label than the bare thread name.
		    			TPDThreadContext context = TPDThreadContext.threadContexts.get();
		    			if ( context != null ) {
		    				s.append("Thread: " + context.toString() + " encountered an uncaught exception\n");
		    			} else {
		    				s.append("Thread: " + thread.getName() + " encountered an uncaught exception\n");
		    			}
		    			
		    			s.append("\n\n");
		    			
		    			s.append("*************************************************************************************\n");
		    			logger.fatal(s.toString(),throwable);

		    		}
		    		// Runs for every uncaught throwable, whether or not the banner above was
		    		// logged.
		    		TPDInvalidArrayStateException.handleException(throwable);
		    		
		    		// Chaining keeps the earlier default behaviour; with no earlier handler the
		    		// exception ends here after logging.
		    		if (defaultUncaughtExceptionHandler != null)
		    			defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);

		    }
		};

		Thread.setDefaultUncaughtExceptionHandler(eh);
		

	}

	/**
	 * Creates the instance on first call; the constructor's side effects (handler install, data
	 * store wiring, property logging) therefore happen exactly once per class loader.
	 */
	public static synchronized TPDApi getInstance() {
		synchronized (TPDApi.class) {
			if (instance == null) {
				instance = new TPDApi();
			}
		}

		return instance;
	}

	/**
	 * Private so that getInstance is the only way in; the steps below run in order because the
	 * version log and the managers built later expect the command layer's store to be set.
	 */
	private TPDApi() {

		logger = Logger.getLogger(TPDApi.class);
		
		setupUncaughtExceptionCatcher();

		objname2mgrsMap = new ConcurrentHashMap<String, Object>();

		// The command layer keeps its trackers and array identifiers in the library's own store.
		TPDDataStore commDataStore = new TPDDataStore();
		// The tracker factory and the array identifiers receive the same store object, so both see
		// one shared set of data.
		TPDTclDataTrackerFactory.getInstance().setDataStore(commDataStore);
		TPDArrayIdentifiers.INSTANCE.setDataStore(commDataStore);
		TPDApplicationTaskUtil.hookupResourceDeleteListener();

		// First call to getVersion, which triggers computeVersion and reads the bundled version
		// resource.
		logger.info("3PAR Version = " + getVersion().toStringWithBuildAndPatch(true));

		// Log all system properties sorted by key
		final Properties props = System.getProperties();
		// Copying into a list allows sorting, since the property table itself has no key order;
		// for example "file.encoding" is logged before "java.version".
		List<Map.Entry<Object, Object>> l = new ArrayList<Map.Entry<Object, Object>>(props.entrySet());
		Collections.sort(l, new Comparator<Map.Entry<Object, Object>>() {
			@Override
			public int compare(final Map.Entry<Object, Object> p1, final Map.Entry<Object, Object> p2) {
				return ((String) p1.getKey()).compareTo((String) p2.getKey());
			}
		});
		for (Map.Entry<Object, Object> e : l) {
			logger.info(e.getKey() + " = " + e.getValue());
		}

		// Later setters such as setLoadLogicalDisks and setTreatPortLossSyncAsNormal write through
		// this tracker.
		advancedTracker = AdvancedSettingsTracker.getInstance();
	}

	/**
	 * The validator is handed straight to the connector factory, which uses it when certificates
	 * are checked on connection.
	 */
	public void registerCertificateValidator(TPDValidateCertificateIfc listener) throws Exception {
		TPDConnectorFactory.getInstance().setCertificateValidator(listener);
	}

	/**
	 * Rejects port mix-ups before any network work. For example, secure=true with dataPort equal
	 * to the plain CLI port fails, as does secure=false with the SSL port, and any dataPort equal
	 * to the event port fails whatever the security flag.
	 */
	public synchronized String connect(String ip, String user, String pswd, boolean secure, int dataPort, int eventPort, String appName,
			TPDAuthenticationMethod authMethod) throws TPDException {

		int defaultEventPort = getDefaultEventPort();
		int defaultSecurePort = getDefaultDataPort(true);
		int defaultUnSecurePort = getDefaultDataPort(false);

		if (dataPort == defaultEventPort) {
			throw new TPDException(TPDI18N.getString("LOCALIZED_API", "system.error.EventPort")).setArrayIdentifier(ip);
		}

		if (((secure) && (dataPort == defaultUnSecurePort)) || ((!secure) && (dataPort == defaultSecurePort))) {
			throw new TPDException(TPDI18N.getString("LOCALIZED_API", "system.error.dataPort.interchange")).setArrayIdentifier(ip);
		}

		// Both checks passed; the connection limit is enforced next, inside _connect.
		return _connect(ip, user, pswd, secure, dataPort, eventPort, appName, authMethod);

	}

	/**
	 * Shorthand that does not wait for the disconnect to finish.
	 */
	public synchronized void disconnect(String ip, String reason) {
		disconnect(ip, false, reason);
	}

	public synchronized void disconnect(String ip, boolean waitUntilDone, String reason) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			// The third argument is always true from this class; waitUntilDone controls whether
			// the call blocks.
			apiAdapter.disconnect(ip, waitUntilDone, true, reason);
		}
	}

	/**
	 * Default CLI ports from the communication constants: the SSL port when secure, the plain port
	 * otherwise; connect compares against both.
	 */
	public int getDefaultDataPort(boolean secure) {
		if (secure) {
			return TPDCommInfo.CLI_PORT_SSL;
		}
		return TPDCommInfo.CLI_PORT;
	}

	public int getDefaultEventPort() {
		return TPDCommInfo.EVENTS_PORT;
	}

	/**
	 * Like the other adapter pass-throughs below, this returns a fixed fallback (false, 0, an
	 * empty list, null or -1) when getApiAdapter yields null.
	 */
	public boolean isConnectionSecure(String arrayUID) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isConnectionSecure(arrayUID);
		}

		return false;
	}

	public int getConnectionCount() {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getConnectionCount();
		}

		return 0;
	}

	@Nonnull
	public List<String> getConnectedIPs() {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getConnectedIPs();
		}

		// The empty list keeps the @Nonnull promise when no adapter exists.
		return Collections.emptyList();
	}

	public List<TPDDomainPriv> getUserPrivileges(String arrayUID) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getUserPrivileges(arrayUID);
		}

		return null;
	}

	public boolean isCurrentUser(String arrayUID, String userName) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isCurrentUser(arrayUID, userName);
		}

		return false;
	}

	public boolean isSamePasword(String arrayUID, String password) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isSamePasword(arrayUID, password);
		}

		return false;
	}

	public boolean isOperationAllowed(String arrayUID, TPDOperation op) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isOperationAllowed(arrayUID, op);
		}

		return false;

	}

	public boolean isOperationAllowed(String arrayUID, TPDOperation op, TPDDomain domain) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			// The domain is narrowed to its ID before the adapter call, so domain must not be null
			// here.
			return apiAdapter.isOperationAllowed(arrayUID, op, domain.getID());
		}

		return false;

	}

	public boolean isOperationAllowed(String arrayUID, TPDOperation op, TPDObjectSet domainSet) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isOperationAllowed(arrayUID, op, domainSet);
		}

		return false;

	}

	public boolean isDomainOperationAllowed(TPDBaseObject object, TPDOperation op) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isDomainOperationAllowed(object, op);
		}

		return false;
	}

	public void addConnectionListener(TPDConnectionListener listener) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			apiAdapter.addConnectionListener(listener);
		}
	}

	public void removeConnectionListener(TPDConnectionListener listener) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			apiAdapter.removeConnectionListener(listener);
		}
	}

	public void addGlobalLoadListener(TPDLoadListener listener) {
		

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			apiAdapter.addGlobalLoadListener(listener);
		}

	}

	public void removeGlobalLoadListener(TPDLoadListener listener) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			apiAdapter.removeGlobalLoadListener(listener);
		}

	}

	/**
	 * Uses the array's UID; the String overload below reaches the same question by a different
	 * path.
	 */
	public boolean isInitialGlobalLoadComplete(TPDStorageArray array) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null)
			return apiAdapter.isInitialGlobalLoadComplete(array.getUID());

		return false;
	}

	/**
	 * Answers without the adapter: the IP is resolved through the quick indexes to a UID, then the
	 * load tracker is asked whether every manager type has loaded for it. An unknown IP, or one
	 * whose comm info has no UID yet, gives false.
	 */
	public boolean isInitialGlobalLoadComplete(String ipAddress) {

		TPDCommInfo commInfo = TPDArrayQuickIndexes.getInstance().findCommByIP(ipAddress);
		if (commInfo == null) {
			return false;
		}

		String arrayUID = commInfo.getArrayUID();
		if (arrayUID == null) {
			return false;
		}

		return TPDManagerLoadTracker.getInstance().isLoaded(TPDManagerType.ALL, arrayUID);

	}

	public String getArrayName(String arrayUID) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getArrayName(arrayUID);
		}

		return null;

	}

	public List<String> getArrayNames(List<String> arrayUIDs) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getArrayNames(arrayUIDs);
		}

		return null;

	}

	/**
	 * Read straight from the quick indexes rather than through the adapter.
	 */
	public List<String> getAllArraysUID() {
		return TPDArrayQuickIndexes.getInstance().getAllArraysUID();
	}

	public String getArraySerial(String arrayUID) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getArraySerial(arrayUID);
		}

		return null;

	}

	/**
	 * Linear scan over every cached array, matching on UID; no match throws a TPDException tagged
	 * with the UID so callers can report which array was missing.
	 */
	public static TPDStorageArray getStorageArrayByUID(String arrayUID) throws TPDException {
		TPDArrayManagerIfc arrayMgr = TPDApi.getInstance().getArrayManager();

		IList<TPDStorageArray> arrayObjs = arrayMgr.getAllArrays();

		for (TPDStorageArray array : arrayObjs) {
			if (array.getUID().equals(arrayUID)) {
				return array;
			}
		}
		throw new TPDException("Failed to find " + arrayUID + " in the cache--  that doesn't seem good").setArrayIdentifier(arrayUID);
	}

	/**
	 * Same scan as getStorageArrayByUID but matched on IP address; the exception carries the
	 * address as its identifier.
	 */
	public static TPDStorageArray getStorageArrayByIpAddress(String ipAddress) throws TPDException {
		IList<TPDStorageArray> arrayObjs = TPDApi.getInstance().getArrayManager().getAllArrays();

		for (TPDStorageArray array : arrayObjs) {
			if (array.getIpAddress().equals(ipAddress)) {
				return array;
			}
		}
		throw new TPDException("Failed to find " + ipAddress + " in the cache--  that doesn't seem good").setArrayIdentifier(ipAddress);
	}

	public String getArrayLongName(String arrayUID) {
			TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getArrayLongName(arrayUID);
		}

		return null;
	}

	/**
	 * Username and password are always stored; the mapped per-array credentials are stored only
	 * when isLocalAdmin is true, otherwise mapCreds is ignored.
	 */
	public void storeSessionCredentials(String username, String password, boolean isLocalAdmin, TPDAuthenticationMethod authMethod,
			Map<String, TPDSessionCredentials> mapCreds) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			apiAdapter.storeSessionCredentials(username, password, isLocalAdmin, authMethod);

			if (isLocalAdmin) {
				apiAdapter.storeMappedCredentials(mapCreds);
			}
		}
	}

	public void removeTempConnectors(String username, Set<String> arrayUIDs) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			apiAdapter.removeTempConnectors(username, arrayUIDs);
		}

	}

	/**
	 * Chooses the manager by package suffix in the order below. For example a class in package
	 * "...data.host" goes to the host manager, "...data.objset" to the object set manager, and any
	 * package matching none of the suffixes goes to the array manager.
	 */
	public TPDBaseObject getObject(Class cls, String objUID) {
		// Pick the manager from the last segment of the object's package name
		String pkgName = cls.getPackage().getName();
		TPDNotificationManagerIfc notifMgr = null;
		if (pkgName.endsWith("task")) {
			notifMgr = getTaskManager();
		} else if (pkgName.endsWith("host")) {
			notifMgr = getHostManager();
		} else if (pkgName.endsWith("provisioning")) {
			notifMgr = getProvisioningManager();
		} else if (pkgName.endsWith("user")) {
			notifMgr = getUserManager();
		} else if (pkgName.endsWith("event")) {
			notifMgr = getEventManager();
		} else if (pkgName.endsWith("objset")) {
			notifMgr = getObjectSetManager();
		} else if (pkgName.endsWith("rc")) {
			notifMgr = getRemoteCopyManager();
		} else if (pkgName.endsWith("federation")) {
			notifMgr = getFederationManager();
		} else {
			notifMgr = getArrayManager();
		}

		// The chosen getter creates and caches the manager on first use, so this lookup may build
		// a manager as a side effect.
		return notifMgr.getObject(objUID);

	}

	/**
	 * The tracker is updated first so that when the adapter recomputes loss-sync states it reads
	 * the new setting.
	 */
	public void setTreatPortLossSyncAsNormal(boolean treatLossSyncNormal) {

		advancedTracker.setTreatLossSyncNormal(treatLossSyncNormal);

		TPDApiAdapterIfc apiAdapter = null;
		try {
			apiAdapter = getApiAdapter();
		} catch (Exception e) {
		}
		if (apiAdapter != null) {
			apiAdapter.updateLossSyncStates();
		}
	}

	public void setLoadLogicalDisks(boolean loadLogicalDisks) {
		advancedTracker.setLoadLogicalDisks(loadLogicalDisks);
	}

	/**
	 * With a polling manager the change goes through start or stop auto-refresh; only when none is
	 * returned is the flag written straight to the tracker. Exceptions from start or stop are
	 * swallowed, so the caller is not told if the switch failed.
	 */
	public void setAutoRefreshActive(boolean autoRefreshActive) {
		TPDPollingManagerIfc pollManager = getPollingManager();
		if (pollManager != null) {
			try {
				if (autoRefreshActive) {
					pollManager.startAutoRefresh();
				} else {
					pollManager.stopAutoRefresh();
				}
			} catch (Exception e) {
			}
		} else {
			advancedTracker.setAutoRefreshActive(autoRefreshActive);
		}

	}


	/**
	 * Each getter below casts the cached proxy to its interface; the proxy implements only that
	 * interface, so casting it to the implementation class would fail.
	 */
	public synchronized TPDArrayManagerIfc getArrayManager() {
		return (TPDArrayManagerIfc) getManager(TPDArrayManagerIfc.class, TPDArrayManager.class);
	}

	public synchronized TPDTaskManagerIfc getTaskManager() {
		return (TPDTaskManagerIfc) getManager(TPDTaskManagerIfc.class, TPDTaskManager.class);
	}

	/**
	 * Always throws; no discovery manager is built or cached.
	 */
	public synchronized TPDDiscoveryManagerIfc getDiscoveryManager() {
		throw new RuntimeException("TPDDiscoveryManager not available.");
	}

	public synchronized TPDHostManagerIfc getHostManager() {
		return (TPDHostManagerIfc) getManager(TPDHostManagerIfc.class, TPDHostManager.class);
	}

	public synchronized TPDProvisioningManagerIfc getProvisioningManager() {
		return (TPDProvisioningManagerIfc) getManager(TPDProvisioningManagerIfc.class, TPDProvisioningManager.class);
	}

	public synchronized TPDFlashCacheManagerIfc getFlashCacheManager() {
		return (TPDFlashCacheManagerIfc) getManager(TPDFlashCacheManagerIfc.class, TPDFlashCacheManager.class);
	}

	/**
	 * The system property is read on every call; since the cache key is the implementation class
	 * name, the faux and real managers are cached separately and switching the property mid-run
	 * returns a different instance.
	 */
	public synchronized TPDFileManagerIfc getFileManager() {
		TPDFileManagerIfc mgr = null;

		// Boolean.getBoolean is true only when the property is set to "true" in any letter case;
		// unset or any other value selects the real manager.
		boolean useFileManagerFaux = Boolean.getBoolean("useFileManagerFaux");

		if (useFileManagerFaux) {
			mgr = (TPDFileManagerIfc) getManager(TPDFileManagerIfc.class, TPDFileManagerFaux.class);
		} else {
			mgr = (TPDFileManagerIfc) getManager(TPDFileManagerIfc.class, TPDFileManager.class);
		}
		return mgr;
	}

	public synchronized TPDInventoryManagerIfc getInventoryManager() {
		return (TPDInventoryManagerIfc) getManager(TPDInventoryManagerIfc.class, TPDInventoryManager.class);
	}

	public synchronized TPDPollingManagerIfc getPollingManager() {
		return (TPDPollingManagerIfc) getManager(TPDPollingManagerIfc.class, TPDPollingManager.class);
	}

	public synchronized TPDUserManagerIfc getUserManager() {
		return (TPDUserManagerIfc) getManager(TPDUserManagerIfc.class, TPDUserManager.class);
	}

	public synchronized TPDEventManagerIfc getEventManager() {
		return (TPDEventManagerIfc) getManager(TPDEventManagerIfc.class, TPDEventManager.class);
	}

	public synchronized TPDStatsManagerIfc getStatsManager() {
		return (TPDStatsManagerIfc) getManager(TPDStatsManagerIfc.class, TPDStatsManager.class);
	}

	public synchronized TPDObjectSetManagerIfc getObjectSetManager() {
		return (TPDObjectSetManagerIfc) getManager(TPDObjectSetManagerIfc.class, TPDObjectSetManager.class);
	}

	public synchronized TPDRemoteCopyManagerIfc getRemoteCopyManager() {
		return (TPDRemoteCopyManagerIfc) getManager(TPDRemoteCopyManagerIfc.class, TPDRemoteCopyManager.class);
	}

	public synchronized TPDThresholdAlertManagerIfc getThresholdAlertManager() {
		return (TPDThresholdAlertManagerIfc) getManager(TPDThresholdAlertManagerIfc.class, TPDThresholdAlertManager.class);
	}

	public synchronized TPDFederationManagerIfc getFederationManager() {
		return (TPDFederationManagerIfc) getManager(TPDFederationManagerIfc.class, TPDFederationManager.class);
	}

	public synchronized TPDUpgradeManagerIfc getUpgradeManager() {
		return (TPDUpgradeManagerIfc) getManager(TPDUpgradeManagerIfc.class, TPDUpgradeManager.class);
	}

	public synchronized TPDOiuManagerIfc getOiuManager() {
		return (TPDOiuManagerIfc) getManager(TPDOiuManagerIfc.class, TPDOiuManager.class);
	}

	public synchronized TPDPeerMotionManagerIfc getPeerMotionManager() {
		return (TPDPeerMotionManagerIfc) getManager(TPDPeerMotionManagerIfc.class, TPDPeerMotionManager.class);
	}


	/**
	 * Only managers already created are visited; managers never requested have no listeners to
	 * remove. The instanceof test is against the proxy, which passes only if the manager's
	 * interface extends the notification interface.
	 */
	public void removeAllNotificationListeners() {

		
		for(Object mgr :  objname2mgrsMap.values()){		
			if (mgr instanceof TPDNotificationManagerIfc) {
				TPDNotificationManagerIfc notif = (TPDNotificationManagerIfc) mgr;
				notif.removeNotificationListeners();
			}
		}
	}

	/**
	 * Builds the version from the "imcversion" bundle: base, fix, and build as number and date
	 * joined by a hyphen.
	 */
	private static TPDVersion computeVersion() {
		TPDVersion.Builder rtn = TPDVersion.newBuilder();
		rtn.setTpd(true);
		rtn.setBase(TPDI18N.getString("imcversion", "TPD.API.Base"));
		rtn.setFix(TPDI18N.getString("imcversion", "TPD.API.FixNumber"));

		String buildNumber = TPDI18N.getString("imcversion", "TPD.API.BuildNumber");
		String buildDate = TPDI18N.getString("imcversion", "TPD.API.BuildDate");
		rtn.setBuild(buildNumber + "-" + buildDate);

		// Patch numbers are rendered as P01..P09, P10 and up
		int patchID = Integer.parseInt(TPDI18N.getString("imcversion", "TPD.API.Patch"));
		// Zero leaves the release unset. For example patch 7 becomes "P07" and patch 12 becomes
		// "P12".
		if (patchID > 0) {
			StringBuilder release = new StringBuilder();
			if (patchID < 10) {
				release.append("P0");
			} else {
				release.append("P");
			}
			release.append(patchID);

			rtn.setRelease(release.toString());
		}

		return rtn.build();
	}

	public TPDVersion getVersion() {
		return apiVersion.get();
	}

	/**
	 * The package-private methods from here to getLicense follow the same pattern: forward to the
	 * adapter or return a fixed fallback.
	 */
	boolean isValidVersion(String arrayUID, String minVersion, String maxVersion) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isValidVersion(arrayUID, minVersion, maxVersion);
		}
		return false;
	}

	List<TPDXlatType> getXlatValues(String arrayUID, String mapName) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getXlatValues(arrayUID, mapName);
		}
		return null;
	}

	Number getConstant(String arrayUID, String constantName) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getConstant(arrayUID, constantName);
		}
		// -1 is the fallback when there is no adapter, so callers cannot tell it apart from a
		// constant whose real value is -1.
		return -1;
	}

	boolean isIfcHasProperty(String arrayUID, String ifcCommand, String ifcProperty) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isIfcHasProperty(arrayUID, ifcCommand, ifcProperty);
		}
		return false;
	}

	boolean isSameVersion(String arrayUID, String version) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isSameVersion(arrayUID, version);
		}
		return false;
	}

	TPDLicense getLicense(String arrayUID) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.getLicense(arrayUID);
		}
		return null;
	}

	/**
	 * Returns null rather than an empty table when there is no adapter, so callers must check.
	 */
	public ImmutableTable<String, BigInteger, String> getXlatsCatalog(String arrayUID, ArrayLocale locale) {

		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (null != apiAdapter) {
			return apiAdapter.getXlatsCatalog(arrayUID, locale);
		}
		return null;
	}

	public ImmutableMap<String, String> getUnityCatalog(String arrayUID, ArrayLocale locale) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (null != apiAdapter) {
			return apiAdapter.getUnityCatalog(arrayUID, locale);
		}
		return null;
	}

	public TimeZone getTimeZone(String arrayUID) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (null != apiAdapter) {
			return apiAdapter.getTimeZone(arrayUID);
		}
		return null;
	}

	private String _connect(String ip, String user, String pswd, boolean secure, int dataPort, int eventPort, String appName,
			TPDAuthenticationMethod authMethod) throws TPDException {
		
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		
		// The count is read before connecting; two callers could both see 15 only if they bypass
		// connect, which is synchronized on this instance.
		if (apiAdapter.getConnectionCount() == MAX_INSERV_CONNECTIONS) {
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.MAX_CONNECTIONS", MAX_INSERV_CONNECTIONS))
					.setArrayIdentifier(ip);					
		};

		// The library version string is sent with the connection request alongside the application
		// name.
		return apiAdapter.connect(ip, user, pswd, secure, dataPort, eventPort, appName, getVersion().toString(), authMethod);
		

	}

	/**
	 * Every delegating method goes through here, so the null checks elsewhere cover whatever
	 * TPDApiAdapter.getInstance returns.
	 */
	private TPDApiAdapterIfc getApiAdapter() {
		return TPDApiAdapter.getInstance();
	}

	/**
	 * ConcurrentHashMap's computeIfAbsent runs the factory at most once per key, so each
	 * implementation class is built and proxied once; if building throws, nothing is cached and
	 * the next call tries again.
	 */
	private Object getManager(final Class interfaceClass, final Class cls) {

		return objname2mgrsMap.computeIfAbsent(cls.getName(), s -> TPDApi.this.makeProxy(interfaceClass, loadClass(cls)));
					
	}

	// Wraps the manager in a proxy that times every call and rethrows the original exception
	private Object makeProxy(final Class interfaceClass, final Object realObj) {
		// A one-element array: the proxy exposes only the requested interface, never other
		// interfaces the manager implements.
		Class infs[] = new Class[1];
		infs[0] = interfaceClass;

		Object o = Proxy.newProxyInstance(realObj.getClass().getClassLoader(), infs, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

				try {
					 // Each call is timed under the implementation's simple class name and the
					 // method name, for example "TPDHostManager:getObject".
					 return Metrics.time(realObj.getClass().getSimpleName()+":"+method.getName(),()->{			
						 
							 return method.invoke(realObj, args);
							 
					 });
				} catch (InvocationTargetException ex) {
					// Reflection wraps whatever the manager method throws; rethrowing the cause
					// lets callers catch the original exception type, such as TPDException,
					// instead of a reflection wrapper.
					throw ex.getCause();
				}

			}
		});
		return o;
	}
	
	// Instantiates the class through its no-argument constructor, even if it is not public
	private Object loadClass(final Class cls) {
		// Declared constructors include non-public ones, which the loop searches for one taking no
		// parameters.
		Constructor<?> constructors[] = cls.getDeclaredConstructors();
		Constructor<?> constructor = null;
		if (constructors.length == 0) {
			throw new RuntimeException("No default constructor defined for " + cls.getName());
		}

		for (int i = 0; i < constructors.length; i++) {
			constructor = constructors[i];
			if (constructor.getParameterTypes().length == 0) {
				break;
			}
		}

		// Needed so that manager classes with private or package-private constructors can still be
		// instantiated here.
		constructor.setAccessible(true);
		Object obj = null;
		try {
			obj = constructor.newInstance();
		} catch (Exception ex) {
			// Any construction failure, including one thrown inside the constructor, becomes an
			// unchecked exception carrying the class name and original cause, and it propagates
			// out of the manager getter.
			throw new RuntimeException("Failed to create instance of " + cls.getName(), ex);
		}
		
		return obj;

	}

	/**
	 * Answered by the connector factory directly, without the adapter.
	 */
	public TPDCertificate[] getCertificate(String ip) {
		return TPDConnectorFactory.getInstance().getCertificate(ip);
	}

	public boolean isDedupeSupported(String arrayUID) {
		TPDApiAdapterIfc apiAdapter = getApiAdapter();
		if (apiAdapter != null) {
			return apiAdapter.isDedupeSupported(arrayUID);
		}
		return false;
	}
	
	/**
	 * A null list leaves the current setting untouched. Locales with no ArrayLocale mapping are
	 * dropped, so three locales of which one is unmapped send a two-element list to the connector
	 * factory; an empty result is still passed on.
	 */
	public void setSupportedLocales(List<Locale> supportedLocales) {
		if ( supportedLocales == null ) {
			return;
		}
		List<ArrayLocale> arrayLocales = new ArrayList<>();

		supportedLocales.forEach(locale -> {
			ArrayLocale arrayLocale = ArrayLocale.get(locale);
			if (arrayLocale != null) {
				arrayLocales.add(arrayLocale);
			}
		});
		TPDConnectorFactory.getInstance().setSupportedLocales(arrayLocales);
	}

}
