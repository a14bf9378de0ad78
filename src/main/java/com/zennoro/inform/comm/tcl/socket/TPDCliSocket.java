/*
 * Keeps one command-line session with a storage array over a plain or TLS socket: it opens the
 * socket, reads the array's greeting, logs in, sends Tcl commands one line at a time and turns the
 * replies into TPDCliResponse objects. Callers go through sendCommand or sendCommandQuiet, which
 * log and audit around _sendCommand. That method skips version-gated commands, reconnects and logs
 * in again with the stored credentials when the socket is down, and hands the command to
 * sendAndGet4Real, which writes it under writerLock and reads the reply through getResponse and
 * parseInput. Replies are read by TclSocketReader, or by the list parser for the commands in
 * COMMAND_OLD_PARSER and for starttask admithw. The disconnecting flag, set by closeSocket and
 * cleared by initSocket, is shared by all these steps and makes them return null or DISCONNECT
 * instead of reporting errors; close hands the object back to its factory, while closeSocket ends
 * the session.
 */
package com.zennoro.inform.comm.tcl.socket;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.tcl.socket.security.TPDCliSecurity;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;
import com.zennoro.inform.comm.tcl.translator.TclSocketReader;
import com.zennoro.inform.comm.tcl.util.TPDTclAudit;
import com.zennoro.inform.comm.tcl.util.TPDTclAuditEntry;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.comm.tcl.util.TPDTclParserFactory;
import com.zennoro.inform.comm.tcl.util.TPDTclUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.util.DeDuper;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;

/**
 * Most command paths are synchronized on the instance, but closeSocket is not, so the writer is
 * guarded separately by writerLock and closing it waits for any write or error check in progress.
 */
public final class TPDCliSocket implements AutoCloseable
{
    private static final Logger logger = Logger.getLogger(TPDCliSocket.class);
    private static final Logger twoFactorLogger = Logger.getLogger("2FA");

    /**
     * The config value is in minutes and defaults to 10, giving 600000 ms; it is cast to int
     * because it ends up in Socket.setSoTimeout, which takes an int.
     */
    static final int DEF_TIMEOUT_MILLIS = (int) TimeUnit.MINUTES.toMillis(ServerConfig.getValueAsInteger(
            "tpd.socket.timeout", 10));

    /**
     * With the default of 10 minutes this is 600000 ms; isTooOld compares it with the age since
     * construction, not since the last command or reconnect.
     */
    private static final long MAX_SOCKET_LIFETIME =
            TimeUnit.MINUTES.toMillis(ServerConfig.getValueAsInteger(
                    "socketpool.max_ttl.minutes", 10, 1, null));

    /**
     * Read by sendCommand: when set, get commands other than geteventlog and getlog_wait are
     * audited as well.
     */
    private static final boolean logTclGetCommands = ServerConfig.getValueAsBoolean("tpd.tcl.log.gets", false);
    /**
     * When set, every command that reaches sendCommand is audited.
     */
    private static final boolean logAllTclCommands = ServerConfig.getValueAsBoolean("tpd.tcl.log.all", false);
    /**
     * The setting is in seconds, default 30, giving 30000 ms; a command whose audit entry spans
     * longer than this is audited even when the flags above would not select it.
     */
    private static final long logSlowCommandThreshold = TimeUnit.SECONDS.toMillis(ServerConfig
            .getValueAsInteger("tpd.tcl.log.threshold.seconds", 30));
    /**
     * Read timeout for replies in milliseconds; _sendCommand overwrites it with each command's own
     * timeout, so the value left behind also applies to the goodbye sent by closeSocket.
     */
    private int timeout = DEF_TIMEOUT_MILLIS;

    private TPDCommInfo commInfo;
    private InetSocketAddress socketAddress;
    private Socket socket;
    private BufferedReader reader;
    private PrintStream writer;
    /**
     * Created in the constructor and taken around every use of writer in sendAndGet4Real,
     * isConnected and closeSocket.
     */
    private ReentrantLock writerLock;
    /**
     * Set to true by closeSocket and back to false once initSocket has opened a new socket; while
     * true, sends return null or DISCONNECT and read or connect errors are swallowed instead of
     * thrown.
     */
    private boolean disconnecting = false;
    /**
     * Stamped in the finally block of _sendCommand, so it records the last attempt whether or not
     * it succeeded; null until the first command.
     */
    private Calendar lastCommand;
    /**
     * Only sendCommandQuiet reads this; while it is false that method answers DISCONNECT without
     * sending anything.
     */
    private boolean pingOk = true;

    /**
     * Kept with the three fields below so _sendCommand can reconnect and log in again on its own,
     * and so passwords can be masked in logs and audit entries.
     */
    private String username;
    private String password;
    private String appNameQualifier;
    private TPDAuthenticationMethod authMethod;

    /**
     * Filled by setMyConnectionIdentifiers from the array's row for this session; while the pid is
     * -1 or either string is null, isMyUserConnection returns false.
     */
    private long myPid = -1;
    private String myIpAddress;
    private String myUserName;

    /**
     * Shared by every instance and resolved by the first constructor that runs; later constructors
     * reuse it, and it becomes "UnknownHost" when the local name cannot be resolved.
     */
    private static String appHost;
    private TPDSocketGlobals globals;
    private TPDCliSecurity secure;
    /**
     * Set to true by getResponse when a read times out and not cleared anywhere in this class, so
     * isTimedOut keeps reporting true for the rest of the object's life.
     */
    private boolean timedOut = false;

    /**
     * Set once at the end of the constructor; reconnecting through initSocket does not change it.
     */
    private long timeCreated;

    /**
     * Counter shared across instances; each constructor takes the next value, so the first socket
     * gets 1.
     */
    private static AtomicInteger ATOMIC_ID = new AtomicInteger();

    int socketID = -1;
    private TPDCliSocketFactory factory;

    /**
     * When the current thread has a value here, _sendCommand logs each outgoing command together
     * with that URI at debug level.
     */
    public static ThreadLocal<String> restRequestUri = new ThreadLocal<>();

    private TPDVersion version;

    /**
     * Holds the current command, its start time, the user name, the IP address and the array UID
     * for reading replies; it has to exist before update runs, since update writes into it.
     */
    private TclSocketReader socketReader = null;

    public TPDCliSocket(final TPDCommInfo server, final TPDValidateCertificateIfc validator) throws TPDException
    {
        // Created first because update, called next, sets the IP address and array UID on it;
        // getIpAddress in the catch below also depends on the commInfo that update stores.
        socketReader = new TclSocketReader();

        update(server);

        try
        {
            // A socket without its security (an unusable trust store) can make no connection, so
            // the failure ends construction with the message isFatalErrorMessage knows.
            secure =
                    new TPDCliSecurity(server.getTrustStoreName(), server.getTrustStorePath(),
                            validator);
        }
        catch (final Exception ex)
        {
            logger.error(getIpAddress() + ": Failed to construct TPDCliSecurity", ex);
            throw new TPDException("Failed to create secure connection.", ex).setArrayIdentifier(server);
        }

        // The host name is resolved once per process and is sent with the login command whenever
        // app info is used.
        if (appHost == null)
        {
            try
            {
                appHost = InetAddress.getLocalHost().getHostName();
            }
            catch (final UnknownHostException ex)
            {
                logger.error(30,
                        getIpAddress()
                                + ":Failed to get local host name.  Is there a reverse DNS record for this host?");
                appHost = "UnknownHost";
            }
        }

        writerLock = new ReentrantLock();

        globals = TPDSocketGlobals.instance;

        // Gives each instance its own number for toString, getSocketId and the timeout warning in
        // getResponse.
        socketID = ATOMIC_ID.incrementAndGet();

        // The native parser becomes the default, and resetDefaultParser then copies it into
        // parser, which old_parseInput reads with.
        defaultParser = TPDTclParserFactory.getParserExtNone(TPDTclParser.ParserType.NATIVE);
        resetDefaultParser();
        timeCreated = System.currentTimeMillis();
    }

    @Override
    public String toString()
    {
        // For example "ip:7:-1" for the seventh socket before setMyConnectionIdentifiers has found
        // its pid.
        return getIpAddress() + ":" + socketID + ":" + myPid;
    }

    public String getSocketId()
    {
        // Same as toString without the address, e.g. "7:1234" once the pid is known; audit entries
        // use it to tell sessions apart.
        return socketID + ":" + myPid;
    }

    /**
     * Writes straight to the socket stream, bypassing writer and writerLock; it needs an open
     * socket, since closeSocket sets socket to null.
     */
    public void writeData(final byte[] b, final int off, final int len) throws IOException
    {
        socket.getOutputStream().write(b, off, len);
    }

    /**
     * Reads straight from the socket stream, so bytes already buffered by reader are not seen
     * here; returns -1 at end of stream as InputStream.read does.
     */
    public int readData(final byte[] b, final int off, final int len) throws IOException
    {
        return socket.getInputStream().read(b, off, len);
    }

    /**
     * Returns null at end of stream; it needs an open connection, since closeSocket sets reader to
     * null.
     */
    public String readLine() throws IOException
    {
        return reader.readLine();
    }

    long getTimeCreated()
    {
        return timeCreated;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void useDefaultTimeout()
    {
        // Restores DEF_TIMEOUT_MILLIS; the next command sent through _sendCommand still replaces
        // it with that command's own timeout.
        setTimeout(DEF_TIMEOUT_MILLIS);
    }

    public void setTimeout(final int timeout)
    {
        this.timeout = timeout;
    }

    public TPDCommInfo getCommInfo()
    {
        return commInfo;
    }

    public boolean isTooOld()
    {
        // For example, with the default 10-minute lifetime a socket created at time T reports true
        // once more than 600000 ms have passed, even if it was used a moment ago.
        return System.currentTimeMillis() - getTimeCreated() > MAX_SOCKET_LIFETIME;
    }

    public boolean isDisconnecting()
    {
        return disconnecting;
    }

    public void setDisconnecting(final boolean disconnecting)
    {
        this.disconnecting = disconnecting;
    }

    TPDVersion getVersion()
    {
        return version;
    }

    void setVersion(final TPDVersion version)
    {
        this.version = version;
    }

    /**
     * @deprecated use close() instead
     */
    @Deprecated
    public void setFinished()
    {
        if (factory != null)
        {
            factory.returnSocket(this);
        }
        else
        {
            logger.warn(getIpAddress() + " : did not have a factory object when setFinished was called");
        }
    }

    public Calendar getLastCommandTime()
    {
        return lastCommand;
    }

    public void setPingOk(final boolean pingOk)
    {
        this.pingOk = pingOk;
    }

    public boolean isPingOk()
    {
        return pingOk;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * Before each attempt the security layer gets this host name and is told not to reject
     * certificates. The first attempt sends app name, version and host with the login; on any
     * failure the socket is closed and, unless isFatalErrorMessage matches the message, a second
     * attempt is made without app info, whose exceptions reach the caller.
     */
    public TPDCliResponse makeConnection(final String username, final String password,
            final String appNameQualifier, final TPDAuthenticationMethod authMethod) throws TPDException
    {
        secure.setHostName(getIpAddress());
        secure.setRejectCertificates(false);
        try
        {
            return makeConnection(username, password, appNameQualifier, true, authMethod);
        }
        catch (final Exception ex1)
        {
            closeSocket();
            // closeSocket left this true; clearing it makes a failure in the second initSocket
            // throw instead of being swallowed as part of a disconnect.
            disconnecting = false;
            if (isFatalErrorMessage(ex1))
            {
                throw ex1;
            }
            return makeConnection(username, password, appNameQualifier, false, authMethod);
        }
    }

    /**
     * Matches messages that another attempt cannot change: invalid user, too many CLI connections,
     * certificate verification failure, a failed secure connection and an unresolvable host. A
     * null message counts as not fatal, so the connection is retried.
     */
    private boolean isFatalErrorMessage(final Exception ex1)
    {
        final String message = ex1.getMessage();
        if (message == null)
        {
            return false;
        }

        return message.startsWith("Invalid user")
                || message.contains("Too many CLI server connections")
                || message.contains("java.security.cert.CertificateException: Failed to verify")
                || message.contains("Failed to create secure connection")
                || message.contains("Unknown IP Address or Name.");
    }

    private TPDCliResponse makeConnection(
            final String username,
            final String password,
            final String appNameQualifier,
            final boolean useAppInfo,
            final TPDAuthenticationMethod authMethod) throws TPDException
    {
        // The metric is stopped in finally, so failed connections are timed as well.
        final Metrics.Metric start = Metrics.start("makeConnection " + getIpAddress());
        try
        {
            return makeConnection4Real(username, password, appNameQualifier, useAppInfo, authMethod);
        }
        finally
        {
            Metrics.stop(start);
        }
    }

    /**
     * Returns null when the greeting cannot be read or a disconnect is under way, which
     * _sendCommand treats as not connected. Otherwise it returns the login reply once
     * TPDTclUtil.validateLoginResponse accepts it, or throws.
     */
    private TPDCliResponse makeConnection4Real(
            final String username,
            final String password,
            final String appNameQualifier,
            final boolean useAppInfo,
            final TPDAuthenticationMethod authMethod) throws TPDException
    {

        // Stored before connecting so that a reconnect from _sendCommand repeats exactly this
        // login.
        this.username = username;
        this.password = password;
        this.appNameQualifier = appNameQualifier;
        this.authMethod = authMethod;

        socketReader.setUsername(username);

        initSocket();
        // The greeting is read as a single non-interactive reply before any command has been
        // written on this socket.
        TPDCliResponse response = getResponse(false);
        if (response != null && !disconnecting)

        {
            if (!response.isStateOK())
            {
                final String arrayError = getResponseText(response);
                final String error = "Connection to HPE 3PAR StoreServ failed: " + getIpAddress() + ", Error = "
                        + arrayError;
                logger.error(5, getIpAddress() + " : " + error + ", Error = " + arrayError + ", Error Code = "
                        + response.getState());
                throw new TPDException(error).setArrayIdentifier(getCommInfo());
            }

            // With app info the name field is built as "appName qualifier", so app "X" with
            // qualifier "web" gives "X web"; without it, name, version and host are all passed as
            // null.
            String loginCmd = null;
            if (useAppInfo)
            {
                loginCmd = TPDTclFormatUtil.makeLoginCmd(username,
                        password,
                        commInfo.getAppName() + " " + appNameQualifier,
                        commInfo.getAppVersion(),
                        appHost,
                        false,
                        authMethod);
            }
            else
            {
                loginCmd = TPDTclFormatUtil.makeLoginCmd(username, password, null, null, null, false, authMethod);
            }

            TPDCliResponse resp = null;
            try
            {
                // Goes through sendCommand, so the login is masked, audited and logged like any
                // other command; isConnected already holds because initSocket set reader, writer
                // and socket.
                resp = sendCommand(TclCommandBuilder.newBuilder().overrideFullCommand(loginCmd).build());

                if (twoFactorLogger.isDebugEnabled() && authMethod.equals(TPDAuthenticationMethod.CERTIFICATE))
                {
                    final String response1 = resp.toString();
                    twoFactorLogger.debugf("Response from login command was %s", new Object[] { response1 });
                }
            }
            catch (final Exception ex)
            {
                // A send failure during a disconnect yields null; any other failure is only
                // logged, and resp stays null for the validation below.
                if (disconnecting)
                {
                    return null;
                }
                logger.error(5, getIpAddress() + ":" + "Failed to send log-in command", ex);
            }

            if (disconnecting)
            {
                return null;
            }

            try
            {
                TPDTclUtil.validateLoginResponse(getIpAddress(), resp, username);
                return resp;
            }
            catch (final TPDException ex)
            {
                // Login failures are audited with a packet size of 0 and then rethrown to the
                // caller.
                final TPDTclAuditEntry entry =
                        new TPDTclAuditEntry(getIpAddress(), getCommInfo().getSerialNumber(),
                                getSocketId(), username, getTimeout(), true,
                                "Login failure, error response = " + ex.getMessage());
                entry.setFinishTime();
                entry.setPacketSize(0L);
                entry.setSuccess(false);
                audit(entry);
                throw ex;
            }
        }

        return null;
    }

    /**
     * Errors are only logged; a null response, as _sendCommand returns when no connection can be
     * made, is reported apart from an error reply.
     */
    public void clearDefaultDomain()
    {
        TPDCliResponse response = null;
        try
        {
            response = sendCommand(TclPrebuiltCommands.SET_CURRENT_DOMAIN_NONE);
        }
        catch (final Exception ex)
        {
            logger.error(5, getIpAddress() + ":Failed to clear default domain", ex);
        }
        if (response == null)
        {
            logger.error(5, getIpAddress() + ":Failed to clear default domain: response is null");
        }
        else if (!response.isStateOK())
        {
            logger.error(5, getIpAddress() + ":Failed to clear default domain: "
                    + getResponseText(response));
        }
    }

    /**
     * Scans the getuserconn rows for the one flagged current in property 10 and takes its pid from
     * property 0, user name from 1 and IP address from 2. Rows with fewer than 11 properties are
     * skipped, the last current row wins if there are several, and with none the fields keep their
     * earlier values. Failures are only logged.
     */
    public void setMyConnectionIdentifiers()
    {
        TPDCliResponse getuserconn = null;
        try
        {
            getuserconn = sendCommand(TclPrebuiltCommands.GET_USERCONN);
        }
        catch (final Exception ex)
        {
            logger.error(5, getIpAddress() + ":Failed to get user connection info", ex);
        }

        if (getuserconn != null && getuserconn.isStateOK())
        {
            final List<TclObjectList> objectsList = getuserconn.getObjectsList();

            if (objectsList == null)
            {
                return;
            }

            for (final TclObjectList objectList : objectsList)
            {

                if (objectList.getPropertiesCount() < 11)
                {
                    continue;
                }

                final boolean current = objectList.getBoolean(10);

                if (!current)
                {
                    continue;
                }
                else
                {
                    myPid = objectList.getLong(0);
                    myIpAddress = objectList.getString(2);
                    myUserName = objectList.getString(1);
                }
            }
        }

    }

    /**
     * A null bound is open, so min "2.3.1" with max null accepts 2.3.1 and anything newer, while
     * min equal to max accepts only that one version. setVersion must have been called before
     * either bound is given, because getVersion is dereferenced.
     */
    private boolean isValidVersion(final String minVersion, final String maxVersion)
    {
        final TPDVersion minV = makeTpdVersion(minVersion);
        final TPDVersion maxV = makeTpdVersion(maxVersion);
        if (minV != null && this.getVersion().lessThan(minV))
        {
            return false;
        }
        if (maxV != null && this.getVersion().greaterThan(maxV))
        {
            return false;
        }
        return true;

    }

    public String getIpAddress()
    {
        return commInfo.getConnectionIP();
    }

    public String getArrayUID()
    {
        return commInfo.getArrayUID();
    }

    /**
     * Only replaces the connection data and pushes it into socketReader; the open socket is not
     * touched, and the next initSocket resolves the new IP and port.
     */
    public void update(final TPDCommInfo server)
    {
        this.commInfo = server;
        socketReader.setIpAddress(commInfo.getConnectionIP());
        socketReader.setArrayUID(commInfo.getArrayUID());
    }

    /**
     * Matches pid, IP address and user name against the identifiers found by
     * setMyConnectionIdentifiers. On a match the given object's secure flag is set from commInfo,
     * and true comes back only for a secure connection; a matching plain connection is marked not
     * secure and yields false.
     */
    public boolean isMyUserConnection(final TPDUserConnection userConnection)
    {
        if (userConnection == null)
        {
            return false;
        }

        if (myPid == -1 || myIpAddress == null || myUserName == null)
        {
            return false;
        }

        if (userConnection.getPid() == myPid
                && TPDStringUtil.nonNullEquals(userConnection.getIpAddress(), myIpAddress)
                && TPDStringUtil.nonNullEquals(userConnection.getName(), myUserName))
        {
            if (commInfo.isSecure())
            {
                userConnection.setSecure(true);
                return true;
            }
            else
            {
                userConnection.setSecure(false);
            }
        }

        return false;
    }

    boolean isTimedOut()
    {
        return timedOut;
    }

    /**
     * The address is resolved again on every call, so changes made by update take effect, and any
     * previous socket is closed first. Reader and writer are rebuilt over the new streams as
     * UTF-8, and disconnecting is cleared only after all of that has succeeded.
     */
    protected void initSocket() throws TPDException
    {
        try
        {
            socketAddress =
                    new InetSocketAddress(InetAddress.getByName(commInfo.getConnectionIP()),
                            commInfo.getCliPort());

            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (final IOException closeEx)
                {
                    logger.debug(getIpAddress() + " : Failed to close previous socket", closeEx);
                }
                socket = null;
            }

            if (commInfo.isSecure())
            {
                try
                {
                    // The TLS socket must connect within CONNECT_TIMEOUT; a handshake failure is
                    // rethrown as it is so the outer SSLHandshakeException handler deals with it,
                    // since as an IOException it would otherwise land in the next catch.
                    socket = secure.getSocket(socketAddress, CONNECT_TIMEOUT);
                }
                catch (final SSLHandshakeException sslEx)
                {
                    throw sslEx;
                }
                catch (final IOException ex)
                {
                    if (logger.isInfoEnabled())
                    {
                        logger.info(5, getIpAddress() + " : " + ex.getMessage(), ex);
                    }
                    else
                    {
                        if (!suppressException(ex))
                        {
                            logger.warn(5, getIpAddress() + " : " + ex.getMessage());
                        }
                    }
                    // isFatalErrorMessage treats this message as fatal, so makeConnection does not
                    // retry a TLS connect that failed with an IOException.
                    throw new TPDException("Failed to create secure connection.", ex)
                            .setArrayIdentifier(getCommInfo());
                }

            }
            else
            {
                socket = new Socket();
                socket.connect(socketAddress, CONNECT_TIMEOUT);
            }

            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            writer = new PrintStream(socket.getOutputStream(), false, "UTF-8");
            disconnecting = false;
        }
        catch (final UnknownHostException uhex)
        {
            // Also a message isFatalErrorMessage treats as fatal, so an unresolvable host is not
            // retried.
            throw new TPDException("Unknown IP Address or Name.", uhex).setArrayIdentifier(getCommInfo());
        }
        catch (final SSLHandshakeException ex)
        {
            // A changed or expired certificate first invalidates the connection for this IP.
            TPDConnectUtil.invalidateConnection(commInfo.getConnectionIP(), true,
                    "Certificate changed or expired");

            // must send out the cert error for any connection that has already been established
            if (commInfo.firstConnectionComplete())
            {
                TPDApiAdapter.getInstance().notifyRestartConnection(getIpAddress(), getArrayUID(), false,
                        ex.getMessage());
            }

            // During a disconnect the failure is swallowed and the method returns without a usable
            // socket, which isConnected reports later.
            if (!disconnecting)
            {
                throw new TPDException(ex.getMessage(), ex).
                        setArrayIdentifier(getCommInfo());

            }
        }
        catch (final Exception ex)
        {
            // With the link marked lost, timeouts and refused connects are logged briefly instead
            // of with their root cause.
            if (suppressException(ex))
            {
                logger.error(5, getIpAddress() + " : Waiting to re-establish connection to array");
            }
            else
            {
                logger.error(5, getIpAddress()
                        + " : Exception occurred initializing CLI socket for ",
                        Throwables.getRootCause(ex));
            }

            if (!disconnecting)
            {
                // TPDExceptions are rethrown unchanged so their message stays recognizable to
                // isFatalErrorMessage.
                if (ex instanceof TPDException)
                {
                    throw (TPDException) ex;
                }
                throw new TPDException(ex.getMessage(), ex).setArrayIdentifier(getCommInfo());
            }
        }
    }

    /**
     * 30 seconds for the main connect; the availability probe and the certificate fetch use 3000
     * ms instead.
     */
    static final int CONNECT_TIMEOUT = 30000;

    /**
     * Always writes a "(Closing socket)" audit entry, even when no socket is open. The goodbye is
     * written without waiting for a reply, and a second call skips it because socket is already
     * null. Close errors are only logged, and socket, reader and writer are nulled in finally
     * blocks either way.
     */
    public void closeSocket()
    {

        final TPDTclAuditEntry entry =
                new TPDTclAuditEntry(getIpAddress(), commInfo.getSerialNumber(), getSocketId(),
                        getUsername(), getTimeout(), true, "(Closing socket)");
        entry.setFinishTime();
        entry.setTimeForArrayToStartResponding();
        TPDTclAudit.getInstance().audit(entry);

        if (socket != null)
        {
            try
            {
                sendAndGet4Real(TclPrebuiltCommands.GOODBYE, false);
            }
            catch (TPDException | IOException e)
            {
                // The goodbye command is optional, so a failure is only logged at debug level.
                logger.debug(getIpAddress() + " : Exception occurred saying goodbye to array", e);
            }
        }

        // Set before the streams are closed, so a read in getResponse that fails because of this
        // close returns quietly instead of reporting an error and closing again.
        disconnecting = true;
        try
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (final Exception ex)
        {
            logger.error(5, getIpAddress() + ": Failed to disconnect socket: " + ex.getMessage());
        }
        finally
        {
            socket = null;
        }

        try
        {
            if (reader != null)
            {
                reader.close();
            }
        }
        catch (final Exception ex)
        {
            logger.error(5, getIpAddress() + ": Failed to disconnect reader: " + ex.getMessage());
        }
        finally
        {
            reader = null;
        }

        // Waits for any print or error check holding the lock to finish before the writer is
        // closed and nulled.
        writerLock.lock();
        try
        {
            if (writer != null)
            {
                writer.close();
            }
        }
        catch (final Exception ex)
        {
            logger.error(5, getIpAddress() + ": Failed to disconnect writer: " + ex.getMessage());
        }
        finally
        {
            writer = null;
            writerLock.unlock();
        }
    }

    /**
     * A closed session shows up here through the null fields, since closeSocket nulls all three
     * and Socket.isConnected stays true after a socket has been closed; checkError flushes the
     * writer and reports any earlier write failure.
     */
    protected boolean isConnected()
    {
        if (reader == null || writer == null || socket == null)
        {
            return false;
        }

        writerLock.lock();
        try
        {
            if (writer.checkError())
            {
                logger.error(5, getIpAddress() + ": Write error occured on socket");
                return false;
            }
        }
        finally
        {
            writerLock.unlock();
        }

        if (!socket.isConnected())
        {
            logger.error(5, getIpAddress() + ": Socket unexpectedly closed");
            return false;
        }

        return true;
    }

    /**
     * Splits at the position TPDTclXlatUtil.findIndex returns for '.' with count 3: the part
     * before becomes the base and the part after the build; with -1 the whole string is the base
     * and the build stays null. A null string gives null, which isValidVersion reads as no bound.
     */
    protected TPDVersion makeTpdVersion(final String sVersion)
    {

        if (sVersion == null)
        {
            return null;
        }
        String base = null;
        String build = null;
        final int index = TPDTclXlatUtil.findIndex(sVersion, '.', 3);
        if (index != -1)
        {
            base = new String(sVersion.substring(0, index));
            build = new String(sVersion.substring(index + 1));
        }
        else
        {
            base = sVersion;
        }
        final TPDVersion tpdVersion = TPDVersion.newBuilder().setTpd(true).setBase(base).setBuild(build).build();

        return tpdVersion;

    }

    /**
     * Throws no checked exception: a disconnect in progress or a failed ping gives DISCONNECT
     * without sending, and any exception is logged unless the command is nolog, closes the socket
     * and gives INTERNAL_ERROR. Otherwise sendCommand's result, which may be null, is returned as
     * it is.
     */
    public synchronized TPDCliResponse sendCommandQuiet(final TclServerCommand command)
    {
        if (disconnecting)
        {
            return new TPDCliResponse(TclResponseState.DISCONNECT);
        }
        try
        {
            if (!pingOk)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(getIpAddress() + ": Ping is not OK");
                }
                return new TPDCliResponse(TclResponseState.DISCONNECT);
            }

            return sendCommand(command);
        }
        catch (final Exception ex)
        {
            if (!command.nolog())
            {
                logger.error(5, getIpAddress() + ":" + "Failed to send command", ex);
            }
            closeSocket();
        }
        return new TPDCliResponse(TclResponseState.INTERNAL_ERROR);
    }

    /**
     * Wraps _sendCommand with logging and auditing. The audit entry is made before sending so its
     * duration covers the whole exchange, and it sits in a thread-local for the call, removed in
     * finally even when an exception escapes. A null reply is only warned about and not audited.
     */
    public synchronized TPDCliResponse sendCommand(final TclServerCommand command)
            throws TPDException
    {
        try
        {
            final String maskedCommand = TPDTclFormatUtil.maskPasswords(command, username, password);

            final TPDTclAuditEntry entry =
                    new TPDTclAuditEntry(getIpAddress(), commInfo.getSerialNumber(), getSocketId(),
                            username, command.timeoutMills(), true, maskedCommand);
            TPDTclAuditEntry.auditEntry.set(entry);

            boolean audit = false;

            // Because && binds tighter than ||, any command whose name does not start with get or
            // goodbye is audited; get and goodbye commands are audited only with
            // logAllTclCommands, or with logTclGetCommands when they do not start with geteventlog
            // or getlog_wait.
            if (logAllTclCommands
                    || (logTclGetCommands
                            && !command.isNameStartsWithAny("geteventlog", "getlog_wait") || !command
                            .isNameStartsWithAny("get", "goodbye")))
            {
                audit = true;
            }

            final TPDCliResponse tpdCliResponse = _sendCommand(command);

            if (tpdCliResponse == null)
            {
                logger.warn(1, "Command " + maskedCommand + " executed on " + getIpAddress()
                        + " returned null.");
            }

            entry.setFinishTime();

            // For example, a command taking 45 seconds exceeds the default 30000 ms threshold and
            // is audited even when the flags left audit false.
            if (entry.getCommandDuration() > logSlowCommandThreshold)
            {
                audit = true;
            }

            if (tpdCliResponse != null && !tpdCliResponse.isStateOK())
            {

                final String responseText = getResponseText(tpdCliResponse);

                if (!command.nolog())
                {
                    // For a command listed in LOG_CMD_VERSION_MAP on the matching array version,
                    // the error reply is logged at info instead of error.
                    if (checkCommandLogLevel(command.toTclCommand()))
                    {

                        logger.info(5, getIpAddress() + ":" + "Response Error to command "
                                + maskedCommand + ": " + responseText);
                    }
                    else
                    {
                        logger.error(5, getIpAddress() + ":" + "Response Error to command "
                                + maskedCommand + ": " + responseText);
                    }
                }

                if (audit)
                {
                    final int length = tpdCliResponse.length();
                    entry.setPacketSize(length);
                    entry.setSuccess(false);
                    entry.setAuditValue(maskedCommand + ", error response = \"" + responseText + "\"");
                    audit(entry);
                }
            }

            if (tpdCliResponse != null && tpdCliResponse.isStateOK())
            {
                if (audit)
                {
                    final int length = tpdCliResponse.length();
                    entry.setPacketSize(length);
                    entry.setSuccess(true);
                    entry.setAuditValue(maskedCommand);
                    audit(entry);
                }
            }

            return tpdCliResponse;
        }
        finally
        {
            TPDTclAuditEntry.auditEntry.remove();
        }
    }

    /**
     * Returns null when no connection can be made or a disconnect starts during the exchange. The
     * session is rebuilt once up front when isConnected is false, and once more to resend after an
     * UNKNOWN reply or an IOException; an IOException during that retry becomes "Internal Error".
     * A TPDException during any reconnect closes the socket before it is rethrown.
     */
    @Nullable
    private synchronized TPDCliResponse _sendCommand(final TclServerCommand command)
            throws TPDException
    {

        if (restRequestUri.get() != null)
        {
            // A command is being sent to the array from a REST request thread; log it for follow-up.
            final String requestUri = restRequestUri.get();
            getBaseUri(requestUri);
            final String safeToLog = TPDTclFormatUtil.maskPasswords(command.toTclCommand(), username, password);
            final String key = requestUri + safeToLog;
            logger.debug("!!!!!!!!!!!!!!!!!!!!!  This is temporary !!!!!!!!!!!!!!!!!!!!!!!!");
            logger.debug("REST request \"" + requestUri + "\" is trying to send command \""
                    + safeToLog + "\" to the array.  is this OK?");
            logger.debug("!!!!!!!!!!!!!!!!!!!!!  End temporary     !!!!!!!!!!!!!!!!!!!!!!!!");
        }

        TPDCliResponse response;

        try
        {
            // A command outside its version range in CMD_VERSION_MAP is not sent at all; the
            // caller gets a new OK reply with no data.
            if (!checkVersionedCmd(command))
            {
                return new TPDCliResponse(TclResponseState.OK);
            }

            boolean connected = isConnected();

            if (!connected && !disconnecting)
            {
                // A short probe connect with a 3000 ms limit comes before the full reconnect and
                // login, so an unreachable array fails fast; makeConnection returning non-null
                // means the login was accepted.
                if (isSocketAvailable())
                {
                    logger.warn(getIpAddress() + ": Not Connected... Reconnect");
                    try
                    {
                        connected = makeConnection(username, password, appNameQualifier, authMethod) != null;
                    }
                    catch (final TPDException ex)
                    {
                        closeSocket();
                        throw ex;
                    }
                }
                else
                {
                    logger.error(5, getIpAddress() + ": Socket connection not available");
                }
            }

            if (!connected)
            {
                return null;
            }
            try
            {
                // Each command's own timeout becomes the socket read timeout and stays set after
                // the call.
                setTimeout(command.timeoutMills());
                response = sendAndGet(command);

                if (disconnecting)
                {
                    return null;
                }

                // The list parser, for example, gives UNKNOWN when a reply has more than two
                // elements; the session is then rebuilt and the command sent once more, and the
                // second reply is returned whatever its state.
                if (response != null && response.isStateUnknown())
                {
                    try
                    {
                        makeConnection(username, password, appNameQualifier, authMethod);
                        response = sendAndGet(command);
                    }
                    catch (final IOException ex2)
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug(getIpAddress() + ex2.getMessage(), ex2);
                        }
                        throw new TPDException("Internal Error", ex2).setArrayIdentifier(getCommInfo());
                    }
                    catch (final TPDException ex3)
                    {
                        closeSocket();
                        throw ex3;
                    }
                }
            }
            catch (final IOException ex)
            {
                // A write or read failure, including the "Writer error" raised in sendAndGet4Real,
                // leads to one reconnect and resend.
                try
                {
                    makeConnection(username, password, appNameQualifier, authMethod);
                    response = sendAndGet(command);
                }
                catch (final IOException ex2)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(getIpAddress() + ex2.getMessage(), ex2);
                    }
                    throw new TPDException("Internal Error", ex2).setArrayIdentifier(getCommInfo());
                }
                catch (final TPDException ex3)
                {
                    closeSocket();
                    throw ex3;
                }
            }
        }
        finally
        {
            // Updated on every path, including exceptions and commands skipped by the version
            // check.
            lastCommand = Calendar.getInstance();
        }
        return response;
    }

    /**
     * Each row is {text to look for in the full command, min version, max version}; with min equal
     * to max the row applies to exactly one version.
     */
    private String[][] LOG_CMD_VERSION_MAP = { { "{getsralertcrit all}", "3.2.1.200", "3.2.1.200" } };

    /**
     * The first row whose text occurs in the command decides; a command matching no row returns
     * false, so its errors are logged at error level.
     */
    private boolean checkCommandLogLevel(final String command)
    {
        boolean isLoggerInfo = false;
        for (int i = 0; i < LOG_CMD_VERSION_MAP.length; i++)
        {
            if (command.contains(LOG_CMD_VERSION_MAP[i][0]))
            {
                isLoggerInfo = isValidVersion(LOG_CMD_VERSION_MAP[i][1], LOG_CMD_VERSION_MAP[i][2]);
                break;
            }
        }
        return isLoggerInfo;
    }

    /**
     * For example "/api/v1/volumes/x/y/z?q=1" splits into "", "api", "v1", "volumes", "x", ... and
     * gives "/api/v1/volumes/x/": the leading empty part counts as one of the five and every kept
     * part gets a trailing slash.
     */
    private String getBaseUri(final String uri)
    {
        // Keeps at most the first five path segments, each without its query string
        final String[] parts = uri.split("/");
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length && i < 5; i++)
        {
            String part = parts[i];
            if (part.contains("?"))
            {
                part = part.substring(0, part.indexOf('?'));
            }
            sb.append(part).append("/");
        }
        return sb.toString();
    }

    /**
     * In non-interactive mode one reply is parsed and returned. In interactive mode frames are
     * read until a close frame or another frame whose state ranks above OK, skipping null frames;
     * an err frame marks the result as failed and only the latest data frame is kept. A read
     * failure closes the socket unless a disconnect is under way, in which case it is swallowed
     * and whatever response holds is returned.
     */
    protected synchronized TPDCliResponse getResponse(final boolean interact) throws TPDException
    {

        TPDCliResponse response = null;
        /*
         * If we are in interactive mode, then read the stream until we have an OK fetch the whole
         * stream and then pass it back.
         */

        try
        {
            if (interact)
            {
                boolean error = false;
                TPDCliResponse data = null;

                while (true)
                {
                    TPDCliResponse temp = parseInput(true);
                    if (temp == null)
                    {
                        continue;
                    }

                    if (temp.getState() == TclResponseState.ERROR)
                    {
                        error = true;
                    }
                    else if (temp.getState() == TclResponseState.DATA)
                    {
                        data = temp;
                    }
                    else if (temp.getState() == TclResponseState.CLOSE_CMD)
                    {
                        // One more frame after the close is consumed and its content never reaches
                        // the caller. Without a data frame the result is the first frame seen,
                        // with its own state, or null when the close was the first frame.
                        temp = parseInput(true);
                        if (data != null)
                        {
                            response = data;
                            if (error)
                            {
                                response.setState(TclResponseState.ERROR);
                            }
                            else
                            {
                                response.setState(TclResponseState.OK);
                            }
                        }
                        break;
                    }
                    else if (temp.getState().getiState() > TclResponseState.OK.getiState())
                    {
                        error = true;
                        data = temp;
                        if (data != null)
                        {
                            response = data;
                            if (error)
                            {
                                response.setState(TclResponseState.ERROR);
                            }
                            else
                            {
                                response.setState(TclResponseState.OK);
                            }
                        }
                        break;
                    }

                    // The first frame read is kept as the result unless a data frame replaces it
                    // at the close; for example an err frame followed by a close with no data
                    // yields that err frame.
                    if (response == null)
                    {
                        response = temp;
                    }
                }
            }
            else
            {
                response = parseInput(false);
            }
        }
        catch (final Exception ex)
        {
            if (!disconnecting)
            {
                try
                {
                    // A timeout marks the object as timed out and is thrown as "Socket read
                    // timeout", with the finally closing the socket first; as a TPDException
                    // rather than an IOException it is not retried by _sendCommand. Other errors
                    // are only logged and give the current response.
                    if (ex instanceof SocketTimeoutException)
                    {
                        logger.warn(5, getIpAddress() + " : Read from socket " + socketID
                                + " timed out.  User Connection with PID = " + myPid
                                + " might be stale now and needs to be removed!");
                        timedOut = true;
                        throw new TPDException("Socket read timeout", ex).setArrayIdentifier(getCommInfo());
                    }
                    logger.error(5, getIpAddress() + " : Error reading response from socket", ex);
                }
                finally
                {
                    closeSocket();
                }
            }
        }

        return response;
    }

    /**
     * Applies only when commInfo says the link is lost, and only to a timeout or refused connect,
     * either directly or as the immediate cause; an exception wrapped twice is not suppressed.
     */
    private boolean suppressException(final Exception ex)
    {
        return commInfo.isLinkLost()
                && (ex instanceof SocketTimeoutException
                        || ex instanceof ConnectException
                        || ex.getCause() instanceof SocketTimeoutException || ex
                            .getCause() instanceof ConnectException);
    }

    /**
     * Records two metrics, one per array and command name and one per array, both stopped even
     * when the exchange throws.
     */
    @Nullable
    private synchronized TPDCliResponse sendAndGet(final TclServerCommand command)
            throws TPDException, IOException
    {
        final Metrics.Metric m = Metrics.start("sendAndGet " + getIpAddress() + " " + command.commandName());
        final Metrics.Metric m1 = Metrics.start("sendAndGet " + getIpAddress());
        try
        {
            return sendAndGet4Real(command, true);
        }
        finally
        {
            Metrics.stop(m);
            Metrics.stop(m1);
        }
    }

    /**
     * With getResponse false the command is written and EMPTY_RESPONSE comes back without reading,
     * as closeSocket does for goodbye. A command with a null name writes nothing, yet its reply is
     * still read. Null is returned when a disconnect is under way or there is no writer or socket.
     */
    @Nullable
    private synchronized TPDCliResponse sendAndGet4Real(final TclServerCommand command,
            final boolean getResponse) throws TPDException, IOException
    {
        if (command.commandName() != null)
        {
            // Set before writing so the reply reader and the parser choice in parseInput refer to
            // this command.
            socketReader.setCommand(command);

            if (logger.isInfoEnabled() && command.commandName() != null
                    && !command.isGetSessionCommand())
            {
                final String prefix = "SENDING (" + getIpAddress() + "): ";
                logger.info(
                        5,
                        getIpAddress()
                                + prefix
                                + TPDTclFormatUtil.maskPasswords(command, username, password));
            }

            if (disconnecting)
            {
                return null;
            }

            if (writer == null || socket == null)
            {
                return null;
            }
            // The read timeout has to be on the socket before getResponse starts reading the
            // reply.
            socket.setSoTimeout(getTimeout());

            writerLock.lock();
            try
            {
                if (socketReader.getCommand().isGetSessionCommand() == false)
                {
                    // The start time, taken under the lock just before writing, lets the reply
                    // logging report how long the array took; session commands are left out.
                    socketReader.setCurrentCommandStart(Calendar.getInstance());
                }
                // Each command is a single line, ended by the newline.
                writer.print(command.toTclCommand() + "\n");
                // checkError flushes the stream and reports any write failure; turning that into
                // an IOException makes _sendCommand reconnect and resend.
                if (writer.checkError())
                {
                    throw new IOException("Writer error");
                }
            }
            finally
            {
                writerLock.unlock();
            }
        }

        if (!getResponse)
        {
            return new TPDCliResponse(TclResponseState.EMPTY_RESPONSE);
        }
        final TPDCliResponse response = getResponse(command.interactive());

        // Session commands do not update the sysmgr error state.
        if (true == command.isGetSessionCommand())
        {
            return response;
        }

        // The sysmgr error flag for this array is set only when a failed reply's text contains
        // EAIPC_NOPHANDLE; an OK reply, a null reply or any other error clears it.
        if (response != null && !response.isStateOK())
        {
            final String responseText = getResponseText(response);
            if (responseText.contains("EAIPC_NOPHANDLE"))
            {
                globals.setSysmgrError(commInfo, true);
            }
            else
            {
                globals.setSysmgrError(commInfo, false);
            }
        }
        else
        {
            globals.setSysmgrError(commInfo, false);
        }

        return response;
    }

    /**
     * Opens and at once closes a separate connection to socketAddress with a 3000 ms limit, so an
     * earlier initSocket or getCertificate must have set that address. A handshake failure here
     * always sends the restart notification, unlike in initSocket; other failures are logged
     * unless the link is marked lost, and errors closing the probe are ignored.
     */
    private boolean isSocketAvailable()
    {
        Socket checkSocket = null;
        try
        {
            if (commInfo.isSecure())
            {
                checkSocket = secure.getSocket(socketAddress, 3000);
            }
            else
            {
                checkSocket = new Socket();
                checkSocket.setKeepAlive(true);
                checkSocket.connect(socketAddress, 3000);
            }
        }
        catch (final SSLHandshakeException ex)
        {
            TPDConnectUtil.invalidateConnection(commInfo.getConnectionIP(), true,
                    "Certificate changed or expired");
            TPDApiAdapter.getInstance().notifyRestartConnection(getIpAddress(), getArrayUID(), false,
                    ex.getMessage());
            return false;
        }
        catch (final Exception ex)
        {
            if (!commInfo.isLinkLost())
            {
                logger.error(5, getIpAddress() + " : Error checking if socket is available", ex);
            }
            return false;
        }
        finally
        {
            try
            {
                if (checkSocket != null)
                {
                    checkSocket.close();
                }
            }
            catch (final Exception ex1)
            {
            }
        }
        return true;
    }

    /**
     * Exact command names whose replies are read by the list parser in old_parseInput instead of
     * TclSocketReader.
     */
    private static final Set<String> COMMAND_OLD_PARSER = ImmutableSet.<String> builder()
            .add("upgradesys_state")
            .add("upgradesys_getlog")
            .add("checkupgrade")
            .add("liststaged")
            .add("upgradesys")
            .add("getstagedproperty")
            .add("upgradefs")
            .add("fsvc_is_fsvc_upgrading")
            .add("fsvc_is_fsvc_node_upgrading")
            .add("getservernode")
            .add("upgradesys_pick_next_node")
            .add("get_spcheck_state")
            .add("doupdate")
            .add("set_spcheck_state")
            .add("getmsgcatalog")
            .add("upgradesysactual")
            .add("upgradesysload")
            .add("setupgradestate")
            .add("fsvc_is_fsvc_configured")
            .add("admithw_doitall")
            .add("checkhwconfig")
            .add("getstagedinfo")
            .build();

    /**
     * The choice follows the command last given to socketReader: a name in COMMAND_OLD_PARSER, or
     * a full command containing "starttask admithw", uses the list parser; anything else,
     * including no command set yet, goes to TclSocketReader.
     */
    private TPDCliResponse parseInput(final boolean interact) throws IOException
    {
        final TclServerCommand command = socketReader.getCommand();
        final String commandName = command != null ? command.commandName() : null;
        final String fullCommand = command != null ? command.toTclCommand() : null;
        if ((commandName != null && COMMAND_OLD_PARSER.contains(commandName)) ||
                ((fullCommand != null) && fullCommand.contains("starttask admithw")))
        {
            return old_parseInput(interact);
        }
        else
        {
            return socketReader.readResponse(interact, reader);
        }
    }

    /**
     * Reads one list from reader with the current parser; fewer than two elements give null, which
     * the interactive loop in getResponse skips. A two-element list is a status word plus payload,
     * while a longer one is returned whole with state UNKNOWN, which makes _sendCommand reconnect
     * and resend.
     */
    @Deprecated
    private TPDCliResponse old_parseInput(final boolean interact) throws IOException
    {

        TPDCliResponse response = null;
        final ArrayList<Object> list = getParser().makeList(reader, 0, true);
        /*
         * Sometimes a return with only one fun argument comes back firms -> {data
         * {succ=11 name=test10 succ=22 name=test11}} We will make a sublist out of it.
         * firms -> {data {{succ=11 name=test10}}}
         */
        if (list.size() < 2)
        {
            return null;
        }

        if (!(list.get(1) instanceof ArrayList))
        {
            final ArrayList<Object> temp = new ArrayList<>();
            temp.add(list.remove(1));
            temp.trimToSize();
            list.add(1, temp);
        }

        // At info level, payloads under 500 entries are logged in full and larger ones only by
        // their count; the start time is cleared after the first reply, so later frames of the
        // same command log an interval of -1.
        if (!socketReader.getCommand().isGetSessionCommand())
        {
            if (logger.isInfoEnabled())
            {
                long interval = -1;

                if (socketReader.getCurrentCommandStart() != null)
                {
                    final Calendar now = Calendar.getInstance();
                    interval = now.getTimeInMillis()
                            - socketReader.getCurrentCommandStart().getTimeInMillis();
                    socketReader.setCurrentCommandStart(null);
                }

                final String prefix = "RESPONSE (" + interval + "ms) "
                        + socketReader.getCommand().toTclCommand() + " = (" + getIpAddress() + "): ";

                if (list.size() != 0)
                {
                    final int size = ((ArrayList) list.get(1)).size();

                    if (size < 500)
                    {
                        logger.info(5, getIpAddress() + ":" + prefix + list);
                    }
                    else
                    {
                        logger.info(5, getIpAddress() + ":" + prefix + size);
                    }
                }
                else
                {
                    logger.info(5, getIpAddress() + ":" + prefix + "empty");
                }
            }
        }

        if (list.size() == 2)
        {
            final String resp0 = DeDuper.intern(list.get(0).toString(), "TPDCliSocket:parseInput");
            final ArrayList<Object> resp1 = (ArrayList) list.get(1);
            // Interactive frames map closecmd, data, poll and err to their states; any other word
            // must be a number for TclResponseState.getState, and a non-number throws
            // NumberFormatException, which getResponse logs before closing the socket.
            if (interact)
            {
                if (resp0.equals("closecmd"))
                {
                    response = new TPDCliResponse(TclResponseState.CLOSE_CMD, resp1);
                }
                else if (resp0.equals("data"))
                {
                    response = new TPDCliResponse(TclResponseState.DATA, resp1);
                }
                else if (resp0.equals("poll"))
                {
                    response = new TPDCliResponse(TclResponseState.POLL, resp1);
                }
                else if (resp0.equals("err"))
                {
                    response = new TPDCliResponse(TclResponseState.ERROR, resp1);
                }
                else
                {
                    response = new TPDCliResponse(TclResponseState.getState(Integer.parseInt(resp0)), resp1);
                }
            }
            else
            {
                TclResponseState state = TclResponseState.UNKNOWN;
                // fileget and filesend answer with a word rather than a code: "size" or "ok" means
                // OK and anything else ERROR, while other commands carry a numeric code.
                if (socketReader.getCommand().isNameStartsWithAny("fileget", "filesend"))
                {
                    if ((StringUtils.equals(resp0, "size") || StringUtils.equals(resp0, "ok")))
                    {
                        state = (TclResponseState.OK);
                    }
                    else
                    {
                        state = (TclResponseState.ERROR);
                    }

                }
                else
                {
                    state = (TclResponseState.getState(Integer.parseInt(resp0)));
                }
                response = new TPDCliResponse(state, resp1);
            }
        }
        else
        {
            response = new TPDCliResponse(TclResponseState.UNKNOWN, list);
        }

        return response;
    }

    // Commands that are only sent to arrays within the given version range {name, min, max}.
    // Outside the range an OK response is returned without sending the command.
    private String[][] CMD_VERSION_MAP = { { "gethostpersonalist", "2.3.1", null },
            { "getsched", "2.3.1", null } };
    private Thread suspect;
    private StackTraceElement[] stackTrace;

    /**
     * Matches the command name exactly; the first matching row decides and a command in no row is
     * always allowed. For example, gethostpersonalist on an array older than 2.3.1 returns false
     * and _sendCommand skips it.
     */
    private boolean checkVersionedCmd(final TclServerCommand command)
    {
        for (int i = 0; i < CMD_VERSION_MAP.length; i++)
        {
            if (StringUtils.equals(command.commandName(), CMD_VERSION_MAP[i][0]))
            {
                return isValidVersion(CMD_VERSION_MAP[i][1], CMD_VERSION_MAP[i][2]);
            }
        }
        return true;
    }

    /**
     * Matches by substring of the command text instead of the exact name, so any text containing a
     * listed name is checked against that row's range.
     */
    private boolean checkVersionedCmd(final String command)
    {
        for (int i = 0; i < CMD_VERSION_MAP.length; i++)
        {
            if (command.contains(CMD_VERSION_MAP[i][0]))
            {
                return isValidVersion(CMD_VERSION_MAP[i][1], CMD_VERSION_MAP[i][2]);
            }
        }
        return true;
    }

    /**
     * An audit value containing one of the listed command texts or the user name is passed through
     * maskPasswords with the current credentials before it goes to TPDTclAudit; any other value is
     * recorded as it is.
     */
    private void audit(final TPDTclAuditEntry entry)
    {
        // Need to mask passwords for passwords entered in tcl commands.
        final CharSequence cs1 = "checkpassword";
        final CharSequence cs2 = "setpassword";
        final CharSequence cs3 = "createuser";
        final CharSequence cs4 = "createfsuser";
        final CharSequence cs5 = "setfsuser";
        final CharSequence cs6 = "setfs ad";
        final CharSequence cs7 = "setfs ldap";
        final CharSequence cs8 = "sethost initchap";
        final CharSequence cs9 = "sethost targetchap";
        final CharSequence cs10 = "controlencryption restore";
        final CharSequence cs11 = "controlencryption enable_start";
        final CharSequence cs12 = "controlencryption enable_start_ekm";
        final CharSequence cs13 = "controlencryption backup ";
        final CharSequence cs14 = "controlencryption rekey_start";
        final CharSequence cs15 = "controlencryption setekm";
        final CharSequence cs16 = "setauthparam ldap-service-account-password";

        final String command = entry.getAuditValue();
        if (command.contains(cs1) || command.contains(cs2) || command.contains(cs3)
                || command.contains(cs4) || command.contains(cs5) || command.contains(cs6)
                || command.contains(cs7) || command.contains(cs8) || command.contains(cs9)
                || command.contains(cs10) || command.contains(cs11) || command.contains(cs12)
                || command.contains(cs13) || command.contains(cs14) || command.contains(cs15)
                || command.contains(cs16) || command.contains(username))
        {
            entry.setAuditValue(TPDTclFormatUtil.maskPasswords(command, username, password));
        }

        TPDTclAudit.getInstance().audit(entry);
    }

    /*
     * Get the certificate from array. It is to import certificate from array operation.
     * setFetchCertOperation method is set to true to bypass certification validation
     */
    public TPDCertificate[] getCertificate() throws TPDException
    {
        TPDCertificate[] cert = null;

        // The flag is reset in finally, so later ordinary handshakes validate certificates again
        // even when this fetch fails.
        secure.setFetchCertOperation(true);

        try
        {
            // Stores the address in the shared field that isSocketAvailable reuses afterwards; for
            // a non-secure connection nothing is fetched and null is returned.
            socketAddress = new InetSocketAddress(InetAddress.getByName(commInfo.getConnectionIP()),
                    commInfo.getCliPort());

            if (commInfo.isSecure())
            {

                cert = secure.getCertificate(socketAddress, 3000);
            }
        }
        catch (final Exception ex)
        {
            // Any failure, including a connect that exceeds 3000 ms, is rethrown as a TPDException
            // with the same message.
            throw new TPDException(ex.getMessage(), ex).setArrayIdentifier(getCommInfo());
        }
        finally
        {
            secure.setFetchCertOperation(false);
        }
        // the certificate is not cached here
        return cert;
    }

    /**
     * old_parseInput reads every list-parsed reply with this parser.
     */
    public TPDTclParser getParser()
    {
        return parser;
    }

    /**
     * The given parser stays in use until resetDefaultParser puts back the one made in the
     * constructor.
     */
    public void setParser(final TPDTclParser parser)
    {
        this.parser = parser;
    }

    public void resetDefaultParser()
    {
        parser = defaultParser;
    }

    public void setFactory(final TPDCliSocketFactory factory)
    {
        this.factory = factory;
    }

    public TPDCliSocketFactory getFactory()
    {
        return factory;
    }

    private TimerTask socketSnitch;
    /**
     * Built once in the constructor; resetDefaultParser copies it back into parser.
     */
    private TPDTclParser defaultParser;
    private TPDTclParser parser;

    /**
     * Flushes without taking writerLock and needs an open writer, since closeSocket sets it to
     * null.
     */
    public void writeFlush()
    {
        writer.flush();
    }

    /**
     * Hands the socket back through setFinished instead of ending the session; closeSocket is what
     * closes the connection.
     */
    @Override
    public void close()
    {
        setFinished();
    }

    /**
     * Replies from the new translation render themselves through toString, while older ones have
     * their data list flattened by TPDTclXlatUtil.getString; this text feeds the error logs, audit
     * values and the EAIPC_NOPHANDLE check.
     */
    private String getResponseText(final TPDCliResponse response)
    {
        if (response.isNewTranslation())
        {
            return response.toString();
        }
        else
        {
            return TPDTclXlatUtil.getString(response.getDataList());
        }

    }

}
