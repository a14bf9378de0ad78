/*
 * Pools logged-in CLI sockets to a storage array on top of commons-pool2, and shares one pool
 * among all factories whose connection info, credentials, authentication method and validator are
 * equal. start() has to run first. It registers the factory as a client of the shared pool in a
 * static map and borrows one socket. That borrow makes the inner SocketPoolFactory open a
 * connection, log in, resolve the array UID and check the array OS version. Callers then borrow
 * with getSocket and give sockets back with returnSocket, and the pool validates sockets on
 * borrow, on return and during idle eviction, while canIssueSockets and the pool-configuration
 * flag let login or version failures stop further use; shutdown removes a client, and the last
 * removal closes the pool and stops its statistics job.
 */
package com.zennoro.inform.comm.tcl.socket;

import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.server.ServerRunInstanceId;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDUserSessionDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDConnectionShutdownException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.util.TPDJobScheduler;
import com.zennoro.inform.util.TPDPeriodicJob;
import com.zennoro.inform.util.TPDThreadContext;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.AbandonedConfig;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObjectInfo;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A wrapper for the {@link org.apache.commons.pool2.impl.GenericObjectPool} class Adds some socket specific functionality
 */

@SuppressWarnings( {"CastToConcreteClass", "StaticVariableMayNotBeInitialized", "InstanceVariableMayNotBeInitialized"})
public final class TPDCliSocketFactory {

	// Shared by every pool's stats job; statistics lines and leak warnings all go to the "Metrics"
	// logger at warn level.
	private static final Logger metricsLogger = LogManager.getLogger("Metrics");

	// Source of instanceId; each factory takes the next value starting at 1, which tags
	// appNameQualifier and the stats output.
	private static AtomicLong instanceCounter = new AtomicLong(0);
    // Configured minutes converted to milliseconds, e.g. 10 minutes become 600000.
    private static final long MAX_SOCKET_LIFETIME = TimeUnit.MINUTES.toMillis(ServerConfig.getValueAsInteger("socketpool.max_ttl.minutes", 10, 1, null));
    private static final int STATS_LOG_INTERVAL = ServerConfig.getValueAsInteger("socketpool.stats_interval.minutes", 5, 1, null);   // minutes

    // Cap on sockets per shared pool, idle plus borrowed; once this many are out, borrowers block
    // because blockWhenExhausted is set.
    private static final int MAX_TOTAL_SOCKETS = ServerConfig.getValueAsInteger("socketpool.max_total", 10, 5, 10);    // Make max_total the same unless we know what we're doing!!!
    // These reads pass MAX_TOTAL_SOCKETS as an argument, so they must stay below it: static fields
    // initialize in textual order.
    private static final int MIN_IDLE_SOCKETS = ServerConfig.getValueAsInteger("socketpool.min_idle", 0, 0, MAX_TOTAL_SOCKETS);
    private static final int MAX_IDLE_SOCKETS = ServerConfig.getValueAsInteger("socketpool.max_idle", 4, 4, MAX_TOTAL_SOCKETS);

	// Evictor period of 20 seconds (20000 ms); each run validates idle sockets and drops those
	// idle longer than EVICTABLE_IDLE_TIME_MILLIS.
	private static final int THREAD_CHECK_PERIOD = (int)TimeUnit.SECONDS.toMillis(20);
    // Configured seconds as milliseconds, e.g. 30 become 30000, cast to int for the pool setter.
    private static final int EVICTABLE_IDLE_TIME_MILLIS = (int)TimeUnit.SECONDS.toMillis(ServerConfig.getValueAsInteger("socketpool.max_idle.seconds", 30, 10, null));

    // When true, new pools record where each socket was borrowed, and the stats job prints that
    // trace for sockets last borrowed more than SOCKET_SNITCH_DURATION ago.
    private static final boolean socketSnitchEnabled = ServerConfig.getValueAsBoolean("debug.socketSnitch", true);
    private static final long SOCKET_SNITCH_DURATION = TimeUnit.MINUTES.toMillis(1);

	private long lastCheckTime = 0L;
	// Pool callback bound to this factory; it reads this factory's commInfo, validator and
	// credentials whenever the pool creates a socket.
	private SocketPoolFactory factory = new SocketPoolFactory(this);
	private TPDCommInfo commInfo;
	private com.hp.tpd.share.logger.Logger logger;
	private TPDSocketGlobals globals;
    private boolean isDisconnecting = false;
	private TPDValidateCertificateIfc validator;
	// Shared pool this factory is a client of; null until start() runs, so most methods below need
	// start() first.
	TPDGenericSocketPool<TPDCliSocket> socketPool;
	// user, password and authMethod are filled only when this factory is the one that creates the
	// pool.
	private String user;
	private String password;
	private String appNameQualifier;
	private TPDAuthenticationMethod authMethod;
	private int timeout;
	private boolean ping;
	private boolean canIssueSockets = true;
	private boolean poolConfigurationIsValid = true;
	private final long instanceId;
    private TPDVersion savedOSVersion;

    // Static registry of live pools; equal PoolIDs from different factories map to one pool, which
    // leaves the map only when its last client is removed.
    private static ConcurrentHashMap<PoolID, TPDGenericSocketPool<TPDCliSocket>> socketPools = new ConcurrentHashMap<PoolID, TPDGenericSocketPool<TPDCliSocket>>();
    // Per thread because makeObject and login run on the thread borrowing from the pool; login
    // sends the failed-login notice only when this holds FALSE, so a thread that never called
    // start() (null) sends none.
    private final ThreadLocal<Boolean> validatingUserFlag = new ThreadLocal<Boolean>();

	public TPDCliSocketFactory(TPDCommInfo server) {
		this(server, null);
	}

	public TPDCliSocketFactory(TPDCommInfo server, TPDValidateCertificateIfc validator) {
		super();
		logger = com.hp.tpd.share.logger.Logger.getLogger(TPDCliSocketFactory.class);
		commInfo = server;
		globals = TPDSocketGlobals.instance;
		this.validator = validator;
		// Taken before the pool exists, so appNameQualifier and the stats lines identify the
		// factory that created a pool.
		instanceId = instanceCounter.incrementAndGet();
	}

    /**
     * Attempt to get a single socket to the array
     * Will throw a connection exception upon error
     * @return - a valid login response, if one can be created.
     */
    public TPDCliResponse start(String user, String password, TPDAuthenticationMethod authMethod, boolean validatingUser) throws TPDConnectionException {
        validatingUserFlag.set(validatingUser);   // set this for login failure processing
        // Adds one client on every call, new pool or existing, so the pool's client count rises
        // with each start(); shutdown() lowers it by one.
        socketPool = this.getOrCreateSocketPool(commInfo, user, password, authMethod, validator);

        TPDCliSocket tpdCliSocket = null;
        try {
            // Blocks while the pool is exhausted; with testOnBorrow the socket has passed
            // validateObject, and when none is idle makeObject creates and logs in a new one on
            // this thread.
            tpdCliSocket = socketPool.borrowObject();    // go get a single socket
            tpdCliSocket.setFactory(this);
    	    // Copies the array UID and service ID held by the pool key's commInfo, so a factory
    	    // that joined a pool created by another factory still learns them.
    	    commInfo.setArrayUID(socketPool.getCommInfo().getArrayUID());
    	    commInfo.setServiceID(socketPool.getCommInfo().getServiceID());

            // Set here only if still unknown; when this factory created the pool, checkOsVersion
            // during makeObject has usually stored it already.
            if(savedOSVersion == null)
                savedOSVersion = tpdCliSocket.getVersion();

            // From here on, certificate and trusted-password failures in login also send
            // notifications through the API.
            tpdCliSocket.getCommInfo().setFirstConnectionComplete();    // mark that we have had a successfull connect to the array
        } catch(TPDConnectionException te)
        {
        	// TPDConnectionException passes unchanged, other TPDExceptions are wrapped, and
        	// anything else is wrapped together with the array IP.
        	throw te;
        } catch(TPDException e)
        {
        	throw new TPDConnectionException(e);
        } catch(Exception e)
        {
            throw new TPDConnectionException(getIpAddress(), e);
        } finally {
            if (tpdCliSocket != null)
                tpdCliSocket.setFinished();
        }
        // Response stored by the most recent makeObject on the shared pool, which need not be the
        // login of the socket borrowed above.
        return socketPool.getLoginResponse();
	}

	private TPDGenericSocketPool<TPDCliSocket> getOrCreateSocketPool(final TPDCommInfo commInfo, final String user, final String password, final TPDAuthenticationMethod authMethod, final TPDValidateCertificateIfc validator)
	{
		// Compares commInfo with altEquals and the other parts by value, so factories for the same
		// array and credentials get the same pool.
		final PoolID poolId = new PoolID(commInfo, user, password, authMethod, validator);
		// The function runs only when no equal key is mapped, atomically for that key; if it
		// throws, nothing is mapped and the exception reaches start().
		return socketPools.computeIfAbsent(poolId, id -> {
			// A factory joining an existing pool skips this block, so that pool keeps creating
			// sockets through its creator's SocketPoolFactory and credentials.
			this.user = user;
			this.password = password;
			this.authMethod = authMethod;
			TPDGenericSocketPool<TPDCliSocket> pool = null;

			try
			{
				pool = new TPDGenericSocketPool<TPDCliSocket>(factory, id);
			} catch(Exception e) {
				logger.info(5, "factory = " + factory + "  ; id = " + id);
				logger.error(5, e.getMessage(), e);
				throw e;
			}


			// Borrow, return and idle checks all run validateObject, so old, disconnected or
			// misconfigured sockets are discarded at each of these points.
			pool.setTestOnBorrow(true);
			pool.setTestOnReturn(true);
			pool.setMaxIdle(MAX_IDLE_SOCKETS);
			pool.setMaxTotal(MAX_TOTAL_SOCKETS);
			pool.setMinIdle(MIN_IDLE_SOCKETS);
			pool.setTimeBetweenEvictionRunsMillis(THREAD_CHECK_PERIOD);
			pool.setMinEvictableIdleTimeMillis(EVICTABLE_IDLE_TIME_MILLIS);
			pool.setTestWhileIdle(true);
            pool.setBlockWhenExhausted(true);   // this tells pool to wait when no resources are available, as opposed to exception out.

            if(socketSnitchEnabled)
            {
                // Only logAbandoned is set and no removal flags, so abandoned sockets are not
                // reclaimed; the pool just keeps borrow traces for the stats job.
                AbandonedConfig abandonedConfig = new AbandonedConfig();
                abandonedConfig.setLogAbandoned(true);
                pool.setAbandonedConfig(abandonedConfig);
            }

			// E.g. run instance id X and instanceId 3 give "X, pool 3", passed to each login.
			appNameQualifier = ServerRunInstanceId.instanceId + ", pool " + instanceId;
			// Cleared so the new pool's first socket stores its version in checkOsVersion rather
			// than being compared with one taken from another pool.
			savedOSVersion = null;
			return pool;
		}).addClient();
	}

    /**
     * Return a socket that we are done with. This should always be called in a finally block
     * @param socket
     */
	public void returnSocket(TPDCliSocket socket) {
		// A null socket is ignored, so callers can return in a finally block even when borrowing
		// failed.
		if (socket != null) {
            final TPDCliSocket cachedSocket = socket;
			try {
				// With testOnReturn, validateObject runs first and a failing socket is destroyed
				// instead of kept idle; a kept one is passivated, which detaches this factory.
				socketPool.returnObject(cachedSocket);
			} catch (IllegalStateException ex) {
				logger.warn(1, getIpAddress() + " : Illegal state returning socket to pool, reason = " + ex.getMessage());
			}
		}
	}

    /**
     * Get a socket from the pool.
     * This method waits up to 10 minutes for a socket to become available.
     *
     * @throws TPDConnectionShutdownException when the pool is temporarily shut down due to array related connection issues
     */
	public TPDCliSocket getSocket() {
		TPDCliSocket socket;
		// Checked before every attempt, so a suspended pool, whether suspended beforehand or by
		// another thread meanwhile, ends the loop with the shutdown exception below.
		while (canIssueSockets) {
			try {
				// Waits up to 600000 ms; every failure, timeout included, becomes a
				// TPDConnectionShutdownException.
				socket = socketPool.borrowObject(TimeUnit.MINUTES.toMillis(10));
                if (socket != null) {
                    socket.setFactory(this);
					return socket;
                }
			} catch (Exception ex) {
                logger.trace("got a TPDException", ex);
				if (logger.isTraceEnabled())
					logger.trace(getIpAddress() + " : Error getting socket from pool", ex);
				throw new TPDConnectionShutdownException(getIpAddress(), "Could not get cli socket", ex);
			}

            try
            {
                // Reached only when the borrow returned null; pauses 500 ms before trying again.
                Thread.sleep(500);
            } catch (InterruptedException ex)
            {
                // Restores the interrupt flag; the loop continues and the next borrow sees it.
                Thread.currentThread().interrupt();
            }
        }
		throw new TPDConnectionShutdownException(getIpAddress(), "Socket pool temporarily closed due to connection issue with array");
	}

	/**
	 * Get a socket from the pool
	 *
     * @throws TPDException when the pool is temporarily shut down or no socket could be borrowed in time
	 * @param timeoutSeconds - the number of seconds to wait for a socket from the pool
	 * @return TPDCliSocket - a socket borrowed from the pool
	 */
	public TPDCliSocket getSocket(int timeoutSeconds) throws TPDException
	{
		return getSocket(timeoutSeconds, false);
	}

	public TPDCliSocket getSocket(int timeoutSeconds, boolean tryEvenIfPoolSuspended) throws TPDException
	{
		TPDCliSocket socket = null;
        // tryEvenIfPoolSuspended bypasses the canIssueSockets check and borrows anyway.
        if (!tryEvenIfPoolSuspended && !canIssueSockets)
        {
            throw new TPDConnectionShutdownException(getIpAddress(), "Socket pool temporarily closed due to connection issue with array");
        }
        try
        {
            // Seconds to milliseconds, e.g. 30 become 30000; the int product overflows above
            // 2147483 seconds.
            socket = socketPool.borrowObject(timeoutSeconds * 1000);
            socket.setFactory(this);
        } catch(RuntimeException e)
        {
            // This needs to be added to make the callers of this method aware of the case.
            throw e;
        } catch (Exception e)
        {
			if (logger.isTraceEnabled())
				logger.trace("Error getting socket from pool", e);
            // Only checked exceptions reach this, e.g. a TPDException from makeObject; the
            // NoSuchElementException the pool throws when the wait expires is a RuntimeException
            // and leaves through the earlier catch.
            throw new TPDException("Timed out while trying to get a socket", e);
        }
		return socket;
	}

	public int getTimeout() {
		return timeout;
	}

    public boolean isDisconnecting() {
		// True once the shared pool is closed, which happens when its last client is removed.
		return socketPool.isClosed();
	}

	public void disconnect() {

	}

    public void shutdown() {
		logger.debug("Shutting down socket factory for " + getCommInfo());
        disconnect();
        // Removing the last client closes the pool, stops its stats job and removes it from the
        // shared map. A factory that was never started (one that only read a certificate) has no
        // pool.
        if (socketPool != null)
            socketPool.removeClient();
	}

    /**
     * allow sockets to be issued from this pool or not
     *
     * @param canIssueSockets
     */
	public void canIssueSockets(boolean canIssueSockets) {
		// Logs only on a change of state; setting the same value again is silent.
		if (this.canIssueSockets && !canIssueSockets) {
			logger.warn(getIpAddress() + " : Temporarily closing socket pool due to connection problem with array " + socketPool.poolId);
		} else if (!this.canIssueSockets && canIssueSockets) {
			logger.warn(getIpAddress() + " : Reopening socket pool after connection problem with array " + socketPool.poolId);
		}
		this.canIssueSockets = canIssueSockets;
	}

	public void setPoolConfigurationIsValid(boolean poolConfigurationIsValid)
	{
		this.poolConfigurationIsValid = poolConfigurationIsValid;
	}

	public boolean isPoolConfigurationValid() {
		return poolConfigurationIsValid;
	}

	public TPDCommInfo getCommInfo() {
		return commInfo;
	}

	public boolean isSysmgrError() {
		// Answer comes from the process-wide globals, keyed by this factory's commInfo.
		return globals.isSysmgrError(commInfo);
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public TPDCertificate[] getCertificate() throws TPDException {
		try {
            // Read through a socket of its own: the pool exists only after start() and logs in,
            // which reading the peer certificate needs neither of.
			return new TPDCliSocket(commInfo, validator).getCertificate();
		} catch (Exception e) {
			throw new TPDException(e);
		}
	}

	public String getIpAddress() {
		return commInfo.getConnectionIP();
	}

	public String getArrayUID() {
		return commInfo.getArrayUID();
	}

	public void setPing(boolean ping) {
		this.ping = ping;
		// Ties issuing to ping: false suspends getSocket for every caller, true reopens it.
		canIssueSockets(ping);
	}

	public boolean isPing() {
		return ping;
	}

	public TPDCliResponse getLoginResponse() {
		return socketPool.getLoginResponse();
	}

    public TPDVersion getVersion() {
        // Null until a version is resolved; cleared again when this factory creates a pool or a
        // version change is detected.
        return savedOSVersion;
    }

	public String getNoInterfaceArrayUID(TPDCliSocket cliSocket) throws TPDConnectionException {
		TPDCliResponse getsys = null;
		try {
			// Thirty-second timeout; a TPDException from sending is wrapped as a connection
			// exception.
			getsys = cliSocket.sendCommand(TclDynamicCommands.GET_SYS_NOPSBAT.get().timeoutMills(30000).build());
		} catch (TPDException ex) {
			throw new TPDConnectionException(ex);
		}
		if (getsys == null)
			throw new TPDConnectionException(getIpAddress(), "Failed to get system information");
		if (getsys.isStateOK()) {
			// The UID is element 16 of the reply's first object list.
			String uid = getsys.getObjectList(0).getString(16);
			if (uid == null)
				throw new TPDConnectionException(getIpAddress(), "Got a null arrayUID from getsys command");
			return uid;
		}
		// A non-OK reply turns its own text into the exception message.
		throw new TPDConnectionException(getIpAddress(), getsys.toStringNoBrackets(true));
	}

    private TPDVersion getVersionFromArray(TPDCliSocket socket) throws TPDException
    {
        if(commInfo.getArrayUID() == null)    // no array UID known yet, so the version cannot be resolved
            return null;

        // Five-second timeout for the version query.
        TPDCliResponse getversion = socket.sendCommand(TclDynamicCommands.GET_VERSION.get().timeoutMills(5000).build());
        TPDVersion version = null;
        // A null reply leaves the version null, which checkOsVersion treats like a version change
        // unless resets are paused.
        if(getversion != null)
        {
            if (!getversion.isStateOK())
                throw new TPDConnectionException(getIpAddress(), getversion.toStringNoBrackets());

            List<TclObjectList> versionsList = getversion.getObjectsList();
            // Only the first object list is parsed, together with the known array UID.
            version = TclXlatUtil.getVersion(commInfo.getArrayUID(), null, versionsList.get(0));
        }
        return version;
    }

	public boolean isMyUserConnection(TPDUserConnection userConnection) {
		// Always throws.
		throw new UnsupportedOperationException();
	}

	public void update(TPDCommInfo commInfo) {
		// Replaces the commInfo used by the getters and by new sockets; the pool key keeps the
		// commInfo object it was built with.
		this.commInfo = commInfo;
	}

	// Non-static inner class: besides cliSocketFactory it reads the outer fields commInfo,
	// validator, user, password, authMethod, appNameQualifier and socketPool directly.
	private class SocketPoolFactory implements PooledObjectFactory<TPDCliSocket> {

		private final TPDCliSocketFactory cliSocketFactory;
		/**
		 * Starts false and becomes true in makeObject once the pool's user matches the trusted
		 * credentials; nothing shown resets it, so later logins keep it.
		 */
		private boolean restartOnInvalidPassword = false;

		public SocketPoolFactory(TPDCliSocketFactory cliSocketFactory) {
			this.cliSocketFactory = cliSocketFactory;
		}

        /**
         * A monster method for creating an object in the pool.  This handles a lot of prereq type stuff required for the array to function.
         * @return PooledObject created
         * @throws Exception
         */
        @Override
		public PooledObject<TPDCliSocket> makeObject() throws Exception {
			TPDCliSocket socket = null;
			try {
				socket = new TPDCliSocket(commInfo, validator);
				// Logs in before anything else; on failure the catch below closes this socket.
				TPDCliResponse response = login(socket, user, password, appNameQualifier, restartOnInvalidPassword, authMethod);
				// Each new socket overwrites the pool-wide login response that start() and
				// getLoginResponse return.
				socketPool.setLoginResponse(response);

	            socket.setFactory(cliSocketFactory);
                // Only a socket created while the UID is still unknown asks the array; later
                // sockets skip the query.
                if(getCommInfo().getArrayUID() == null) {
                	String arrayUID = getNoInterfaceArrayUID(socket);
                	cliSocketFactory.getCommInfo().setArrayUID(arrayUID);
                }

                TPDUserSessionDataTracker userSessionDataTracker = TPDTclDataTrackerFactory.getInstance().getUserSessionTracker(commInfo.getArrayUID());

                String trustedCredUserName = null;
                // A missing tracker or missing trusted credentials leaves the name null, so the
                // user.equals check below fails.
                if(userSessionDataTracker != null && userSessionDataTracker.getTrustedCreds() != null)
                {
                    trustedCredUserName = userSessionDataTracker.getTrustedCreds() != null ? userSessionDataTracker.getTrustedCreds().getUsername() : null;
                }

                // if the user's trusted authentication is in use then use the restartOnInvalidPassword property
                // to indicate we can reset the trusted authentication client through the API.
                if(commInfo.getArrayUID() != null && user.equals(trustedCredUserName))
                {
                    restartOnInvalidPassword = true;
                }

                // May throw and suspend the pool when the array OS version differs from the saved
                // one.
                TPDVersion version = checkOsVersion(socket);
                socket.setVersion(version);
				logger.debug("Created new socket " + socket.toString());
				return new DefaultPooledObject<TPDCliSocket>(socket);
			} catch (Exception ex) {
				// This array reply triggers a shutdown notification and a replacement exception
				// carrying a reconnect message instead of the original one.
				if(StringUtils.isNotEmpty(ex.getMessage()) && ex.getMessage().contains("Too many CLI server connections")) {
                    TPDApiAdapter.getInstance().notifyShutdownConnection(getIpAddress(), null, false, ex.getMessage());
					throw new TPDConnectionException(getIpAddress(), "Shutting down the connection because there are too many CLI connections.  A reconnect will be attempted in 5 minutes");
				}
				logger.debug("Exception thrown while creating new socket pool object for " + commInfo.toString(), ex);
				if(socket != null)    // close the partially created socket before rethrowing
					socket.closeSocket();

				// Rethrown so the pool's create fails and the borrowing call throws.
				throw ex;
			}
		}

        private TPDVersion checkOsVersion(TPDCliSocket socket) throws TPDException
        {
            TPDVersion version = TPDCliSocketFactory.this.getVersionFromArray(socket);
            // First resolved version with nothing saved: it becomes the saved version.
            if(version != null && cliSocketFactory.savedOSVersion == null)
            {
                cliSocketFactory.savedOSVersion = version;
            } else if(version == null || !version.equalProperties(cliSocketFactory.savedOSVersion)) {
                // if the arrays OS version has changed, handle a restart unless version change resets are paused.
                if(!TPDSocketGlobals.instance.isPauseVersionChangeReset()) {
                    // Reached when the version is null or differs, e.g. saved 3.3.1 while the
                    // array now reports 4.0.0; when the version is null, saved may be null too.
                    String message = "Array version is null";
                    if(version != null)
                        message = "Array OS version has changed.  Was " + cliSocketFactory.savedOSVersion.toStringWithBuildAndPatch(true) + ", is now " + version.toStringWithBuildAndPatch(true);

                    // Suspends the pool so getSocket callers fail until sockets are reopened, and
                    // clears the saved version so the next socket starts a fresh comparison.
                    cliSocketFactory.canIssueSockets(false);
                    cliSocketFactory.savedOSVersion = null;
                    TPDApiAdapter.getInstance().notifyRestartConnection(getIpAddress(), getArrayUID(), false, message);
                    throw new TPDConnectionException(getIpAddress(), message);
                } else {
                    // While resets are paused the mismatch is ignored: the saved version stays and
                    // the new socket still carries the version it reported.
                    logger.debug("Skipping the version reset");
                }
            }
            return version;
        }

        @Override
		public void destroyObject(PooledObject<TPDCliSocket> pooledObject) throws Exception {
			logger.debug("Destroying socket " + pooledObject.getObject().toString());
			// Called by the pool for sockets failing validation, evicted or returned after close.
			pooledObject.getObject().closeSocket();
		}

        @SuppressWarnings("ConstantConditions")
		@Override
		public boolean validateObject(PooledObject<TPDCliSocket> pooledObject) {
			TPDCliSocket socket = pooledObject.getObject();
			// Age first, then the configuration flag, then the live connection; after a failed
			// login flips the flag, every pooled socket fails its next borrow, return or idle
			// check.
			if (socket.isTooOld()) {
				logger.debug("Closing old socket " + pooledObject.getObject().toString());
				return false;
			}
			if (!cliSocketFactory.isPoolConfigurationValid()) {
				logger.debug("Closing socket because the pool's configuration is invalid " + pooledObject.getObject().toString());
				return false;
			}
			return socket.isConnected();
		}

		@Override
		public void activateObject(PooledObject<TPDCliSocket> pooledObject) throws Exception {
			TPDCliSocket socket = pooledObject.getObject();
			// Runs on each borrow, before the socket is handed out.
			socket.useDefaultTimeout();  // set the default timeout before it is used
			socket.resetDefaultParser();
		}

		@Override
		public void passivateObject(PooledObject<TPDCliSocket> pooledObject) throws Exception {
			TPDCliSocket socket = pooledObject.getObject();
            // Idle sockets keep no factory; start() and getSocket attach it again after borrowing.
            socket.setDisconnecting(false);
            socket.setFactory(null);
        }
		private TPDCliResponse login(TPDCliSocket socket, String username, String password, String appNameQualifier, boolean restartOnInvalidPassword, TPDAuthenticationMethod authMethod) throws TPDException {
			// restartOnInvalidPassword indicates the account is the array trusted authentication account.
			// for that account an invalid password is reported through the API
			TPDCliResponse loginResponse = null;
			try {
                loginResponse = socket.makeConnection(username, password, appNameQualifier, authMethod);
                // Success marks the configuration valid, clearing an earlier failure, even before
                // the null check.
                TPDCliSocketFactory.this.setPoolConfigurationIsValid(true);
				if (loginResponse == null)
					throw new TPDException("Failed to login TPDCliSocket").setArrayIdentifier(getIpAddress());

                boolean browseOnly = true;   // the default domain is only cleared for users with more than browse rights

                // The third element of the first object list holds privilege lists; the second
                // value of each is a permission code.
                List<TclObjectList> allPrivLists = loginResponse.getObjectList(0).getLists(2);
                for(TclObjectList privList : allPrivLists) {
                    long permission = privList.getLong(1);
                    TPDStaticRole staticRole = TPDStaticRole.getEnum(permission);

                    // Any role other than UNKNOWN and BROWSE counts; lists mapping only to those
                    // two, or no lists at all, keep the default domain.
                    if(!staticRole.equals(TPDStaticRole.UNKNOWN) && !staticRole.equals(TPDStaticRole.BROWSE))
                          browseOnly = false;
                }

                if(!browseOnly)
                    socket.clearDefaultDomain();

				socket.setMyConnectionIdentifiers();
            } catch (TPDException ex) {
				// A certificate failure shows up as the cause of the TPDException.
				if (ex.getCause() instanceof SSLHandshakeException) {
				    // Marking the configuration invalid makes validateObject reject every pooled
				    // socket.
				    cliSocketFactory.setPoolConfigurationIsValid(false);
					String message = "Failed to create ping socket because of certificate error.  Disconnecting array.";
					logger.warn(5, message);
                    // Notifies only after start() has once connected, so the first connect failing
                    // raises just the exception.
                    if(socket.getCommInfo().firstConnectionComplete())
                        TPDApiAdapter.getInstance().notifyRestartConnection(getIpAddress(), getArrayUID(), false, message);
				} else if (ex.getMessage() != null && ex.getMessage().contains("Invalid user")) {
				    // Same invalidation for a rejected user name or password.
				    cliSocketFactory.setPoolConfigurationIsValid(false);
					if (restartOnInvalidPassword) {    // This is only used for the Trusted user account
						String message = "Invalid password while creating connection";
						logger.warn(5, message);
						if(socket.getCommInfo().firstConnectionComplete())
	                        TPDApiAdapter.getInstance().notifyTrustedCredentialInvalid(getIpAddress(), getArrayUID(), false, message);
					}

                    // Only notify about the failed login when we are not validating a new user.
                    if(Boolean.FALSE.equals(validatingUserFlag.get()))
                        TPDApiAdapter.getInstance().notifyUserLoginFailed(getIpAddress(), getArrayUID(), false, username);
                }
				// Every TPDException is rethrown unchanged after any notifications.
				throw ex;
			} catch(Exception ex) {
				// Other exceptions are logged at error level and rethrown.
				logger.error(5, "Exception occurred in TPDCliSocketFactory.login", ex);
				throw ex;
			}
			return loginResponse;
		}

		@Override
		public String toString() {
			return "SocketPoolFactory{" +
					"cliSocketFactory=" + cliSocketFactory +
					", restartOnInvalidPassword=" + restartOnInvalidPassword +
					'}';
		}
	}

    // This is our class that goes around periodically and logs socket pool statistics.
    private static boolean needToOutputHeaders = true;
    // Runs once per scheduling and reschedules itself after each run until stop() is called.
    private class SocketPoolStatsJob extends TPDPeriodicJob
    {
        private final String arrayIP;
        /**
         * Volatile so stop(), called from the thread shutting the pool down, is seen by the job
         * thread.
         */
        private volatile boolean keepGoing = true;

        public SocketPoolStatsJob(String arrayIP)
        {
            this.arrayIP = arrayIP;
        }

        public void stop()
        {
            keepGoing = false;
        }
        @Override
        public int getInterval() {
            // Minutes, per getIntervalUnits.
            return STATS_LOG_INTERVAL;
        }

        @Override
        public TimeUnit getIntervalUnits() {
            return TimeUnit.MINUTES;
        }

        @Override
        protected String getThreadName() {
            return "CacheStatsJob:" + arrayIP;
        }

        @Override
        protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
            return context;
        }

        @Override
        public void _run()
        {
            // The flag is static, so the header line is written once per process, on the first run
            // of any pool's job.
            if(needToOutputHeaders)
            {
                metricsLogger.warn("Socket Pool Stats Headers: ArrayIP, ActiveSockets, IdleSockets, MaxWait, MeanActiveTime, MeanBorrowWaitTime, MaxBorrowWaitTime, BorrowCount, ReturnCount, CreatedCount, maxTotal, osVersion");
                needToOutputHeaders = false;
            }
            try
            {
                // These three are read first for the leak check below.
                int numActive = socketPool.getNumActive();
                long borrowCount = socketPool.getBorrowedCount();
                long returnCount = socketPool.getReturnedCount();

                StringBuilder sb = new StringBuilder();
                sb.append("Socket Pool Stats for ").append(arrayIP).append(":").append(instanceId).append(", ");
                sb.append(socketPool.getNumIdle()).append(", ");
                sb.append(numActive).append(", ");
                sb.append(borrowCount).append(", ");
                sb.append(returnCount).append(", ");
                sb.append(socketPool.getMaxWaitMillis()).append(", ");
                sb.append(socketPool.getMeanActiveTimeMillis()).append(", ");
                sb.append(socketPool.getMeanBorrowWaitTimeMillis()).append(", ");
                sb.append(socketPool.getMaxBorrowWaitTimeMillis()).append(", ");
                sb.append(socketPool.getCreatedCount()).append(", ");
                sb.append(socketPool.getMaxTotal()).append(", ");
                sb.append(savedOSVersion != null ? savedOSVersion.toStringWithBuildAndPatch(true) : "unknown");
                metricsLogger.warn(sb.toString());

                // Borrowed must equal returned plus active: 10 borrowed, 8 returned and 2 active
                // balance; with 1 active the warning is logged.
                if(borrowCount != returnCount + numActive)
                {
                    metricsLogger.warn("Socket leak detected in pool " + arrayIP + ":" + instanceId);
                }

                sb = new StringBuilder().append("List of sockets in pool ").append(arrayIP).append(":").append(instanceId).append("\n");
                Set<DefaultPooledObjectInfo> objects = socketPool.listAllObjects();
                for(DefaultPooledObjectInfo object : objects)
                {
                    // Sockets last borrowed over 60000 ms ago get "***", and the borrow trace is
                    // added when the snitch is enabled.
                    boolean isOld = (System.currentTimeMillis() - object.getLastBorrowTime()) > SOCKET_SNITCH_DURATION;
                    sb.append("    ").append(object.getCreateTimeFormatted()).append(", ").append(object.getLastBorrowTimeFormatted()).append(isOld ? "***" : "   ").append(", ").append(object.getPooledObjectToString()).append("\n");
                    if(isOld && socketSnitchEnabled)
                    {
                        sb.append("    ***Borrowed for long time, trace = ").append(object.getLastBorrowTrace()).append("\n");
                    }
                }
                metricsLogger.warn(sb.toString());
            } finally {
                // In finally, so a run that throws still schedules the next one unless stop() was
                // called.
                if (keepGoing) {
                    TPDJobScheduler.getInstance().scheduleOnce(this);
                } else
                    logger.debug("Socket Pool Stats thread exiting for poolId " + socketPool.poolId);
            }
        }
    }

    // Key of socketPools; identifies a pool by array connection, credentials, authentication
    // method and validator.
    class PoolID {
        private TPDCommInfo commInfo;
        TPDValidateCertificateIfc validator;
        String username;
        String password;
        TPDAuthenticationMethod authMethod;

        public PoolID(TPDCommInfo commInfo, String username, String password, TPDAuthenticationMethod authMethod, TPDValidateCertificateIfc validator) {
            this.commInfo = commInfo;
            this.password = password;
            this.username = username;
            this.authMethod = authMethod;
            this.validator = validator;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PoolID poolID = (PoolID) o;

            // commInfo is compared with altEquals, matching the altHashCode used in hashCode, so
            // equal keys hash alike.
            if (commInfo != null ? !commInfo.altEquals(poolID.commInfo) : poolID.commInfo != null) return false;
            if (validator != null ? !validator.equals(poolID.validator) : poolID.validator != null) return false;
            if (username != null ? !username.equals(poolID.username) : poolID.username != null) return false;
            if (password != null ? !password.equals(poolID.password) : poolID.password != null) return false;
            return !(authMethod != null ? !authMethod.equals(poolID.authMethod) : poolID.authMethod != null);

        }

        @Override
        public int hashCode() {
            // 17 and 37 are the builder's initial value and multiplier.
            return new HashCodeBuilder(17, 37).append(commInfo.altHashCode()).append(validator).append(username).append(password).append(authMethod).toHashCode();
        }

        @Override
        public String toString() {
            // Prints only the array IP and username, leaving the password out.
            return "PoolID{" +
                    "arrayIp=" + commInfo.getConnectionIP() +
                    ", username='" + username + '\'' +
                    '}';
        }
    }

    /**
     * A GenericObjectPool that counts its clients and periodically logs its statistics.
     */
    @SuppressWarnings("CastToConcreteClass")
	class TPDGenericSocketPool<T> extends GenericObjectPool<T> {

        private TPDCliResponse loginResponse;

        private final SocketPoolStatsJob statsJob;
        /**
         * addClient calls minus removeClient calls; reaching zero closes the pool.
         */
        private final AtomicLong numClients = new AtomicLong(0);
        private final PoolID poolId;

        public TPDGenericSocketPool(PooledObjectFactory factory, PoolID poolId) {
            super(factory);
            this.poolId = poolId;
            statsJob = new SocketPoolStatsJob(poolId.commInfo.getConnectionIP());
            // The first run is scheduled at construction, before the pool is stored in
            // socketPools.
            TPDJobScheduler.getInstance().scheduleOnce(statsJob);    // Put the stats job on the job scheduler for the first time
        }

    public TPDCommInfo getCommInfo() {
        return poolId.commInfo;
    }

		public TPDCliResponse getLoginResponse() {
			return loginResponse;
		}

		public void setLoginResponse(TPDCliResponse loginResponse) {
			this.loginResponse = loginResponse;
		}

		public TPDGenericSocketPool<T> addClient() {
			logger.debug("adding client to socket pool, id = " + poolId + " cnt = " + numClients);
			numClients.incrementAndGet();
			return this;
		}

		public TPDGenericSocketPool<T> removeClient() {
			logger.debug("removing client from socket pool, id = " + poolId + " cnt = " + numClients);
            long num = numClients.decrementAndGet();
			// Only the call that brings the count to exactly zero shuts the pool down.
			if (num == 0) {
				shutdownPool();
			}
			return this;
		}

		private void shutdownPool() {
			// Stops the stats job, closes the pool (idle sockets are destroyed now, borrowed ones
			// when returned), then removes the key so the next start() with an equal key builds a
			// new pool.
			statsJob.stop();
			this.close();
			socketPools.remove(poolId);
		}

    }
}
