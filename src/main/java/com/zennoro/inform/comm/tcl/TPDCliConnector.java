package com.zennoro.inform.comm.tcl;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.UpdatingValue;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.Lazy;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.AllowWhenDisconnecting;
import com.zennoro.inform.comm.AsyncConnector;
import com.zennoro.inform.comm.BaseAsyncConnectorImpl;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorListener;
import com.zennoro.inform.comm.tcl.event.TPDEventsConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.comm.tcl.event.tpdtcl.SPEventServiceIfc;
import com.zennoro.inform.comm.tcl.event.tpdtcl.TPDEventsTpdTclConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDTclAuthDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDConnectionShutdownException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.op.TPDLdSettingsOp;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.util.TPDJobScheduler;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;

public final class TPDCliConnector extends TPDCliDataTranslator implements
		TPDConnector {
	private Logger logger;
	private CopyOnWriteArraySet<TPDConnectorListener> connectionListeners;
	private TPDEventsConnector eventsConnector;
	/**
	 * Static and shared by every connector instance; register() replaces it for all of them.
	 */
	private static SPEventServiceIfc spEventServiceIfc = null;
	private ConnectionStatusJob connectionStatusJob;
	// Maps file system names to UIDs.

	private Map<String, String> fsNameUidMap;

	// Set when this connector starts disconnecting; cleared again on connect.
	private boolean disconnecting;

	private TPDValidateCertificateIfc validator;

	// Updating values, created lazily on first access.
	private Lazy<UpdatingValue<List<TPDArrayUser>>> updatingArrayUsers;
	private Lazy<UpdatingValue<List<TPDUserConnection>>> updatingUserConnection;
	private Lazy<UpdatingValue<List<String>>> updatingMigratedVolumes;
	protected Lazy<UpdatingValue<Boolean>> updatingFsAntiVirusServiceStatus;
	private ConcurrentHashMap<String, UpdatingValue<Map<String, String>>> updatingVolumeKVPairsMap = new ConcurrentHashMap<>();
	private ConcurrentHashMap<TPDLdSettingsOp, UpdatingValue<TPDEstimatedSpace>> updatingEstimatedSpace = new ConcurrentHashMap<>();

	/**
	 * Refresh period for user connections; the other updating values use UpdatingValue's default
	 * frequency.
	 */
	private static final Integer USER_CONNECTION_UPDATE_FREQUENCY = 120;

	public TPDConnector getInstance(TPDCommInfo server,
			TPDValidateCertificateIfc validator) {
		return TPDCliConnector.getInstance(server, false, validator);
	}

	/**
	 * Callers get a proxy over the TPDConnector interface, not the connector itself, so the
	 * disconnect guard and timing wrap every interface call. Methods outside that interface, such
	 * as getArray(TPDCliSocket), are reachable only on the real object.
	 */
	public static TPDConnector getInstance(TPDCommInfo server,
			boolean tempConnection, TPDValidateCertificateIfc validator) {

		// Unchecked array creation; only TPDConnector is proxied.
		Class<TPDConnector>[] infs = new Class[] { TPDConnector.class };

		final TPDCliConnector real = new TPDCliConnector(server, tempConnection,
				validator);

		TPDConnector proxy = (TPDConnector) Proxy.newProxyInstance(
				TPDCliConnector.class.getClassLoader(), infs,
				new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, final Method method,
							final Object[] args) throws Throwable {
						// Every interface call except those annotated AllowWhenDisconnecting is
						// refused once disconnect() has set the flag. The check runs before the
						// call, so a call already in progress is not interrupted.
						if (!method
								.isAnnotationPresent(AllowWhenDisconnecting.class)) {
							if (real.isDisconnecting()) {
								throw new TPDConnectionShutdownException(
										server.getConnectionIP(),
										"The connection to storage system "
												+ server.getConnectionIP()
												+ " is currently shutting down.");
							}
						}

						try {
							return Metrics
									.time("TPDCliConnector:" + method.getName(),
											() -> {

												StringBuilder label = new StringBuilder();
												label.append(
														"TPDCliConnector:")
														.append(method
																.getName())
														.append(":");
												// The per-array timing label prefers the array name;
												// if the array state is invalid and the name cannot
												// be read, the UID is used so that timing still
												// succeeds.
												try {
													label.append(
															real.getArrayName());
												} catch (TPDInvalidArrayStateException e) {
													label.append(
															real.getArrayUID());
												}
												return Metrics.time(
														label.toString(),
														() -> {
															return method
																	.invoke(real,
																			args);
														});

											});
						} catch (InvocationTargetException e) {
							// Unwraps the reflective wrapper so callers see the connector's own
							// exception rather than InvocationTargetException; this relies on
							// Metrics.time letting InvocationTargetException through unchanged.
							throw e.getCause();
						} catch (Exception e) {
							// While disconnecting, the first TPDInvalidArrayStateException in the
							// cause chain is told not to attempt a restart, so a failure caused by
							// the shutdown itself does not trigger a reconnect. The original
							// exception is still rethrown.
							if (real.isDisconnecting()) {
								for (Throwable t : Throwables
										.getCausalChain(e)) {
									if (t instanceof TPDInvalidArrayStateException) {
										((TPDInvalidArrayStateException) t)
												.attemptRestart(false);
										break;
									}
								}

							}
							throw e;
						}
					}
				});

		return proxy;
	}

	public TPDCliConnector(TPDCommInfo server,
			TPDValidateCertificateIfc validator) {
		this(server, false, validator);
	}

	public TPDCliConnector(final TPDCommInfo server, boolean tempConnection,
			TPDValidateCertificateIfc validator) {
		super(server, tempConnection, validator);

		this.logger = Logger.getLogger(TPDCliConnector.class);

		if (!tempConnection) {
			this.connectionListeners = new CopyOnWriteArraySet<TPDConnectorListener>();
		}

		// Synchronized because it may be read and written from several threads.
		this.fsNameUidMap = Collections
				.synchronizedMap(new HashMap<String, String>());

		initUpdatingValues(server.getConnectionIP());
	}

	/**
	 * Each value is wrapped in Lazy, so no UpdatingValue, and no polling of the array, is created
	 * until the value is first read.
	 */
	private void initUpdatingValues(final String ip) {
		this.updatingArrayUsers = Lazy
				.of(() -> UpdatingValue.create(this::getUsers, "getUsers", ip));

		this.updatingUserConnection = Lazy
				.of(() -> UpdatingValue.create(
						this::getUserConnectionsDirectFromArray,
						"getUserConnectionsDirectFromArray", ip,
						USER_CONNECTION_UPDATE_FREQUENCY, UpdatingValue.DEFAULT_LEASE_LENGTH));

		this.updatingMigratedVolumes = Lazy.of(() -> UpdatingValue
				.create(this::getMigratedVolumes, "getMigratedVolumes", ip));

		this.updatingFsAntiVirusServiceStatus = Lazy.of(() -> UpdatingValue
				.create(new AntiVirusServiceStatus(), "AntiVirusServiceStatus",
						getCommInfo().getConnectionIP()));

	}

	/**
	 * Produce an AsyncConnector instance based on the parameters of this
	 * connector.
	 */
	@Override
	public AsyncConnector async() {
		TPDCommInfo ci = getCommInfo();
		return BaseAsyncConnectorImpl.getInstance(ci, getUser().getName(),
				getUser().getPassword(), getArrayUID(), getVersion(),
				getTimeZone(), getUser().getAuthMethod());
	}

	/**
	 * Registers the SPEventServiceIfc implementation that is notified when
	 * event collection starts and stops.
	 * 
	 * @param spEventServiceIfcParam
	 *            the implementation to register
	 */
	public static void register(SPEventServiceIfc spEventServiceIfcParam) {
		spEventServiceIfc = spEventServiceIfcParam;

	}

	public boolean isDisconnecting() {
		return this.disconnecting;
	}

	@Override
	public void connect() throws TPDException {

		super.connect();

		// Temporary connections never start the status job, events or listeners;
		// connectionListeners also stays null for them.
		if (!tempConnection) {
			// Start connection status job
			this.connectionStatusJob = new ConnectionStatusJob(this);
			// Runs the status job once after a delay of 5, in whatever unit TPDJobScheduler uses.
			TPDJobScheduler.getInstance().scheduleOnce(connectionStatusJob, 5L);
		}

		// Cleared only after super.connect() returns; if it throws, a previous disconnecting state
		// stays in force.
		this.disconnecting = false;
	}

	@Override
	public void connect(String username, String password,
			TPDAuthenticationMethod authMethod, boolean validatingUser)
			throws TPDException {

		super.connect(username, password, authMethod, validatingUser);
		if (!tempConnection) {
			// Start connection status job
			this.connectionStatusJob = new ConnectionStatusJob(this);
			TPDJobScheduler.getInstance().scheduleOnce(connectionStatusJob, 5L);
		}
		this.disconnecting = false;
	}

	@Override
	public void connectAndLoadArrayTrackers(String username, String password,
			TPDAuthenticationMethod authMethod) throws TPDException {

		super.connectAndLoadArrayTrackers(username, password, authMethod);
		if (!tempConnection) {
			// Start connection status job
			this.connectionStatusJob = new ConnectionStatusJob(this);
			TPDJobScheduler.getInstance().scheduleOnce(connectionStatusJob, 5L);
		}
		this.disconnecting = false;
	}

	@Override
	public void disconnect() {
		logger.debug("Disconnecting TPDCliConnector "
				+ getCommInfo());

		// Set before the socket factory is closed so that calls arriving through the proxy during
		// teardown fail fast with TPDConnectionShutdownException.
		this.disconnecting = true;

		// Read before the sockets are closed, because removeArray below needs it after the
		// connection is gone.
		String arrayUID = getArrayUID();

		cliSocketFactory.disconnect();

		if (!tempConnection) {
			if (this.connectionStatusJob != null) {
				this.connectionStatusJob.finish();
			}

			if (this.eventsConnector != null) {
				this.eventsConnector.stopCollection();
			}

			TPDEventsHandler.getInstance().removeArray(arrayUID);
		}
	}

	@Override
	public void startEvents() {
		if (tempConnection) {
			return;
		}
		// start the events collection for this array
		startEventsConnector();

		// register the array to be processed by the events handler
		TPDEventsHandler.getInstance().addArray(super.getArrayUID(),
				super.getArrayName(), super.getArrayID());
	}

	/**
	 * Synchronized so that two concurrent starts do not both create an events connector. Events
	 * are not started while the socket factory is disconnecting.
	 */
	private synchronized void startEventsConnector() {
		if (tempConnection) {
			return;
		}
		if (cliSocketFactory.isDisconnecting()) {
			return;
		}

		try {
			// extract connection and user login information
			TPDCommInfo serverInfo = cliSocketFactory.getCommInfo();
			TPDArrayUser user = super.getUser();

			eventsConnector = new TPDEventsTpdTclConnector(serverInfo);

			// start the data collection
			eventsConnector.startCollection();

			// Connect the registered SPEventService, if any, for this user
			if (spEventServiceIfc != null) {
				spEventServiceIfc.connect(serverInfo, user.getName(),
						user.getPassword());
			}
			eventsConnector.addListener(TPDEventsHandler.getInstance());
		} catch (Exception ex) {
			logger.error(getIpAddress() + ":" + ex);
		}
	}

	@Override
	public void stopEvents() {
		if (tempConnection) {
			return;
		}
		// stop the events connector and remove the array from the events
		// handler
		stopEventsConnector();
		TPDEventsHandler.getInstance().removeArray(this.getArrayUID());
	}

	private void stopEventsConnector() {
		if (tempConnection) {
			return;
		}

		if (spEventServiceIfc != null) {
			// Drop the event service connection
			TPDCommInfo serverInfo = cliSocketFactory.getCommInfo();

			spEventServiceIfc.disconnect(serverInfo);
		}
		// Stops collection and detaches the handler before clearing the field, so no further
		// events reach TPDEventsHandler for this connector.
		if (eventsConnector != null) {
			eventsConnector.stopCollection();
			eventsConnector.removeListener(TPDEventsHandler.getInstance());

			eventsConnector = null;
		}
	}

	@Override
	public List<TPDXlatType> getAvailableXlatValues(String xlatMapName) {
		return this.getTclXlatDataTracker().getXlats(xlatMapName, true);
	}

	/**
	 * Is this parameter allowed for the operation?
	 * 
	 * @param opName
	 *            operation name
	 * @param subCmd1
	 *            1st sub command
	 * @param subCmd2
	 *            2nd sub command
	 * @param paramName
	 *            parameter name
	 */
	@Override
	public boolean isAllowed(String opName, String subCmd1, String subCmd2,
			String paramName) {
		return TPDCliDataTranslator.isAllowed(getArrayUID(), opName, subCmd1,
				subCmd2, paramName);
	}

	/**
	 * Retrieve the parameter value for the operation
	 * 
	 * @param opName
	 *            Operation name
	 * @param subCmd1
	 *            1st sub command
	 * @param subCmd2
	 *            2nd sub command
	 * @param paramName
	 *            Parameter name
	 */
	@Override
	public Object getParameterValue(String opName, String subCmd1,
			String subCmd2, String paramName) {
		return TPDCliDataTranslator.getParameterValue(getArrayUID(), opName,
				subCmd1, subCmd2, paramName);
	}

	/**
	 * Retrieve the xlats catalog for the version of the array we are connected
	 * to, given locale
	 */
	@Override
	public ImmutableTable<String, BigInteger, String> getXlatsCatalog(
			ArrayLocale locale) {
		return this.getTclXlatDataTracker().getXlatsCatalog(locale);
	}

	/**
	 * Retrieve unity catalog map for the version of the array we are connected
	 * to, given locale; falls back to English if there is no catalog for the
	 * locale
	 */
	@Override
	public ImmutableMap<String, String> getUnityCatalog(ArrayLocale locale) {
		// Falls back to the English catalog when no catalog exists for the requested locale.
		if (!this.getTclXlatDataTracker().hasCatalog(locale)) {
			return this.getTclXlatDataTracker().getUnityCatalog(ArrayLocale.ENGLISH);
		}

		return getTclXlatDataTracker().getUnityCatalog(locale);
	}

	/**
	 * Retrieve operator level translation key/value for a given xlat map/table
	 * name and translation value type.
	 * 
	 * @param xlatMapName
	 *            Map or table to access
	 * @param actual
	 *            Actual value
	 */
	@Override
	public TPDOpXlatType getOpXlatValue(String xlatMapName, BigInteger actual) {
		return this.getTclXlatDataTracker().getOpXlat(xlatMapName, actual);
	}

	/**
	 * Does this property exist as part of given command?
	 * 
	 * @param ifcCommand
	 *            command name
	 * @param ifcProperty
	 *            property name
	 * @return true/false indicating if property exists
	 */
	@Override
	public boolean isIfcHasProperty(String ifcCommand, String ifcProperty) {
		return this.getTclIfcDataTracker().hasInterfaceIndex(ifcCommand,
				ifcProperty);
	}

	/**
	 * Return a list of schedule commands from the authorization tracker
	 */
	@Override
	public List<String> getScheduleCommands() {
		return getTclAuthTracker().getSchedulerOperations();
	}

	/**
	 * Set up operation permission for user on this array
	 * 
	 * @throws TPDConnectionException
	 */
	@Override
	public void setUserOperationPermMap(String userName)
			throws TPDConnectionException {

		Map<String, TPDTclAuthDataTracker.OperationPermission> operationPermMap = this
				.makeOpPermissions();
		// An empty or null permission map is only logged and is still stored for the user.
		if (TPDMapUtil.nullOrEmpty(operationPermMap)) {
			logger.error("operationPermMap null or empty in setUserOperationPermMap");
		}
		getUserSessionTracker().setUserOperationPermMap(userName,
				operationPermMap);
	}

	/**
	 * Return the TPDStorageArray object representing the storage array which
	 * this object connects to.
	 */
	@Override
	@Nullable
	public TPDStorageArray getArray() {
		// The socket is closed when the try block ends, returning it to the factory.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			return getArray(cliSocket);
		}
	}

	/**
	 * Return the TPDStorageArray object representing the storage array.
	 * @param cliSocket - The socket used to get the data.
	 * @return the TPDStorageArray object representing the storage array or null
	 *         if the system or version information could not be read.
	 */
	@Nullable
	public TPDStorageArray getArray(TPDCliSocket cliSocket) {

		TPDCliResponse getsys;
		TPDCliResponse getversion;
		TPDCliResponse getlicense;
		TPDCliResponse getlicenseraw;
		TPDCliResponse getnet;
		TPDStorageArray array = null;

		getsys = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SYS);

		// Without system data no array is built, and null is returned without sending any further
		// commands.
		if (getsys == null || !getsys.isStateOK()) {
			// The first command failed; skip all the rest and return null
		} else {

			TclObjectList getsysList = getsys.getObjectList(0);

			getversion = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VERSION
					.build());

			// A null or empty version response also gives null. A non-OK but non-empty response is
			// only logged, and its objects are still used.
			if (getversion == null) {
				return null;
			} else if (getversion.isEmpty()) {
				return null;
			} else if (!getversion.isStateOK()) {
				logger.error(getIpAddress() + ":" + getversion.toString());
			}

			boolean goldenLicense = false;

			TclObjectList getlicenseList = null;
			// issue a command like: GET_LICENSE
			getlicense = cliSocket
					.sendCommandQuiet(TclPrebuiltCommands.GET_LICENSE);

			// A failed GET_LICENSE whose message starts with "Golden" marks a golden license. Its
			// object list is kept, and the raw license query is skipped.
			if (getlicense != null && !getlicense.isStateOK()) {
				// Determine if this was because of a golden master license
				String temp = getlicense.getObjectList(0)
						.toStringNoBrackets(false);

				if (!temp.startsWith("Golden")) {
					logger.error(getIpAddress() + ":" + temp);
				} else {
					goldenLicense = true;
					getlicenseList = getlicense.getObjectList(0);
				}
			} else if (getlicense != null) {
				getlicenseList = getlicense.getObjectList(0);
			}

			TclObjectList getlicrawList = null;
			// issue a command like: GET_RAW_LICENSE
			// skipped for a golden license
			if (!goldenLicense) {
				getlicenseraw = cliSocket
						.sendCommandQuiet(TclPrebuiltCommands.GET_RAW_LICENSE);
				if (getlicenseraw != null && !getlicenseraw.isStateOK()) {

					logger.error(getIpAddress() + ":"
							+ getlicenseraw.toStringNoBrackets());

				} else if (getlicenseraw != null) {
					getlicrawList = getlicenseraw.getObjectList(0);

				}
			}

			TclObjectList getnetList = null;
			// issue a command like: GET_NET
			getnet = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_NET);

			// License and network failures are logged only; the matching list stays null and
			// createStorageArray must accept that.
			if (getnet != null && !getnet.isStateOK()) {
				logger.error(getIpAddress() + ":"
						+ getnet.toStringNoBrackets());
			} else if (getnet != null) {
				getnetList = getnet.getObjectList(0);
			}

			// create the TPDStorageArray object
			List<TclObjectList> versionsList = getversion.getObjectsList();
			array = createStorageArray(getsysList, versionsList,
					goldenLicense, getlicenseList, getlicrawList, getnetList);
		}

		return array;
	}

	/*
	 * Determines whether the system parameters are still the factory default
	 * prebuilt package.
	 * 
	 * @return true or false
	 */
	@Override
	public boolean isSystemParamsDefault() {

		boolean isFactoryDefault = false;
		TPDCliResponse getsys = sendCommandQuiet(TclDynamicCommands.GET_SYS_NOPSBAT
				.build());
		// A failed query reports false, meaning the parameters are treated as not factory default.
		if (getsys == null || !getsys.isStateOK()) {
			// The command failed; report false.
		} else {
			TclObjectList getsysObjectlist = getsys.getObjectList(0);
			// Factory default is the inverse of the syspcfg flag in the getsys result.
			isFactoryDefault = !TclXlatUtil.getBoolean(getTclIfcDataTracker(),
					getsysObjectlist, "getsysInd", "syspcfg");
		}
		return isFactoryDefault;

	}

	/**
	 * Get all the cages on this array.
	 * 
	 * @return List of TPDDriveCage objects
	 */
	@Override
	public List<TPDDriveCage> getCages() {
		String arrayUID = getArrayUID();
		TPDCliResponse getcage;

		// Without an array UID no command is sent; null, not an empty list, is returned. A failed
		// GET_CAGE also returns null.
		if (arrayUID == null)
			return null;

		getcage = sendCommandQuiet(TclPrebuiltCommands.GET_CAGE);
		if (getcage != null && getcage.isStateOK()) {
			return this.createCages(getcage.getObjectsList(), arrayUID);
		}

		return null;
	}

	/**
	 * Get the nodes on the StorageArray
	 */
	@Override
	public List<TPDControllerNode> getNodes() {
		return getNodes(true, true); // Always get both nodes and env status
	}

	/**
	 * Get the nodes on the StorageArray for Inform OS upgrade purposes.
	 */
	public List<TPDControllerNode> getNodesForInformOSUpgrades() {
		return getNodes(true, true); // We do need env. status so will get both
										// nodes and env. status
	}

}
