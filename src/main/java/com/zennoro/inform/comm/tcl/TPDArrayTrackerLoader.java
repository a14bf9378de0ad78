/*
 * Loads per-array metadata from a Tcl command interface over short-lived CLI sockets and publishes
 * it into the TPDTclDataTrackerFactory singleton, keyed by array UID. loadTrackers is the entry
 * point. It publishes the interface map and constants first, because every later field lookup
 * resolves positions through that tracker. It then builds the array identifiers, which also caches
 * the array version that gates later commands, and fills the auth, xlat, persona and LD-settings
 * trackers. The auth tracker is published twice, and the identifiers are published last, just
 * before validateTrackers checks the four core trackers. getVersionFromArray can also be called on
 * its own, with or without retries.
 */
package com.zennoro.inform.comm.tcl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.direct.TPDSessionCredentials;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.api.internal.util.operation.TPDCliOperationValidation;
import com.zennoro.inform.api.internal.util.operation.TPDOperationValidationIfc;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocketFactory;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDLdSettingsDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclAuthDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclPersonaDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclXlatDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDUserSessionDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDTclUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.host.TPDHostOsPersona;
import com.zennoro.inform.data.host.TPDHostPersona;
import com.zennoro.inform.data.port.TPDPortPersona;
import com.zennoro.inform.data.upgrade.TPDArrayUpgradeSchemaExtensions;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDLdSettingsUtil;
import com.zennoro.inform.util.TPDI18N;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * One loader serves one client connection. It reads the array UID and IP through cliClient on each
 * call and writes its results into the shared tracker factory; the only result it holds itself is
 * the cached version.
 */
public class TPDArrayTrackerLoader {

    private static final Logger logger = Logger.getLogger(TPDArrayTrackerLoader.class);

    /**
     * Shared by every loader instance; the constructor registers this same validator object with
     * TPDValidationUtil under each array's UID.
     */
    private static final TPDOperationValidationIfc REAL_OPERATION_VALIDATOR = new TPDCliOperationValidation();

    /**
     * Lowest array version getVersionFromArray accepts; when minVersion.greaterThan reports it
     * above the array's version, the connection fails with the localized UNSUPPORTED_VERS message.
     */
    private TPDVersion minVersion = TPDCalculateUtil.makeTpdVersion("2.3.1");

    /** Default command timeout **/
    private static final int SOCKET_TIMEOUT = 30000;

    /**
     * Per-array instance fetched by UID in the constructor.
     */
    private TPDTclXlatUtil xlatUtil;

    private TPDCliClient cliClient;

    /**
     * Source of every CLI socket. Each loader opens its own socket in try-with-resources so it is
     * closed after that loader's commands, and most loaders poll isDisconnecting afterwards to
     * stop once a disconnect has begun.
     */
    private TPDCliSocketFactory cliSocketFactory;

    /**
     * Set only by getArrayIdentifiers and null before that. isValidVersion throws on a null
     * version, so every version-gated loader must run after getArrayIdentifiers.
     */
    private TPDVersion version;

    /**
     * Constructor
     *
     * @param cliSocketFactory
     * @param cliClient
     */
    public TPDArrayTrackerLoader(final TPDCliSocketFactory cliSocketFactory,
            final TPDCliClient cliClient) {
        this.cliSocketFactory = cliSocketFactory;
        this.cliClient = cliClient;

        // getArrayUID reads the UID through cliClient's comm info, so both fields must be assigned
        // before the validator is registered and the xlat util is fetched.
        TPDValidationUtil.addValidator(getArrayUID(), REAL_OPERATION_VALIDATOR);

        xlatUtil = TPDTclXlatUtil.getInstance(getArrayUID());
    }

    /**
     * Return the array's UID
     * @return the array's UID
     */
    private String getArrayUID() {
        return getCommInfo().getArrayUID();
    }

    /**
     * Return the array's IP address
     * @return the array's IP address
     */
    private String getIpAddress() {
        return getCliClient().getIpAddress();
    }

    private TPDCommInfo getCommInfo() {
        return cliClient.getCommInfo();
    }

    private TPDCliClient getCliClient() {
        return cliClient;
    }



    /**
     * Loading interface and xlat trackers if needed
     *
     * @param loginResponse
     * @param username
     * @param password
     * @param authMethod
     * @throws TPDConnectionException
     * @throws IOException
     */
    public void loadTrackers(TPDCliResponse loginResponse, final String username,
            final String password, final TPDAuthenticationMethod authMethod)
            throws TPDConnectionException, IOException {
        // Creates the user-session tracker only when the factory has none for this UID, so a
        // reload keeps existing sessions.
        configureTrackers(getArrayUID());

        // Initialize Interface Data Tracker
        TPDTclInterfaceDataTracker.Builder ifcBuilder =
                TPDTclInterfaceDataTracker.newBuilder(getIpAddress(),
                        getArrayUID());
        // The interface map and constants go into one builder that is published before anything
        // else. Every field lookup below takes the published interface tracker, and
        // getArrayIdentifiers reads it from the factory.
        loadInterface(ifcBuilder);
        loadConstants(ifcBuilder);
        TPDTclDataTrackerFactory.getInstance().putIfcTracker(getArrayUID(), ifcBuilder);

        // Initialize General Array Information
        final TPDArrayIdentifiersImpl.Builder arrayIdentifiersBuilder = getArrayIdentifiers();

        // Create the array user for the credentials that got login (operator)
        TPDTclInterfaceDataTracker ifcTracker = getTclIfcDataTracker();
        // getArrayIdentifiers, called just above, also caches the version tested by the RBAC,
        // persona, host OS and scheduler loaders, so it has to run before them. Its builder stays
        // unpublished here so that later steps can still add to it.
        TPDTclAuthDataTracker.Builder authTrackerBuilder =
                TPDTclAuthDataTracker.newBuilder(getIpAddress(), getArrayUID());

        // Load RBAC information
        loadRbacRightsDescriptions(ifcTracker, authTrackerBuilder);

        // Load xlats
        loadXlatTrackers(ifcTracker, authTrackerBuilder);



        // Created from the login response once the xlat tracker is published. The session
        // credentials below are stored with CLEAR as their method, whatever authMethod was passed
        // in.
        final TPDArrayUser user = cliClient.createUser(loginResponse, username, password, authMethod);

        // Put Operator credentials in the session
        TPDSessionCredentials sessionCreds = new TPDSessionCredentials(username,
                password, TPDAuthenticationMethod.CLEAR);

        final TPDUserSessionDataTracker userSessionTracker = TPDTclDataTrackerFactory.getInstance()
                .getUserSessionTracker(getArrayUID());

        // configureTrackers normally guarantees this tracker exists; the null check lets the load
        // continue without the session steps if it does not.
        if (userSessionTracker != null) {
            userSessionTracker.addSessionArrayUser(sessionCreds, user);

            // Set Operator credentials as trusted creds
            userSessionTracker.setTrustedCreds(sessionCreds);
        }


        // Runs checkState, which throws unless the system reports startup_done and otherwise
        // writes the uptime into arrayIdentifiersBuilder. It then loads the personas and LD
        // settings and starts data-change tracking.
        loadConversionData(true, arrayIdentifiersBuilder);

        // createRbacRoles resolves each role's rights through the published xlat tracker, so this
        // step must follow loadXlatTrackers.
        loadRbacData(ifcTracker, authTrackerBuilder);

        // Throws when the client returns no operation permissions, which aborts the load before
        // the auth tracker is published.
        loadOpPermissions(authTrackerBuilder);

        // The auth tracker is published once roles and op permissions are loaded, as the right to
        // send getschedcommands is checked through it, and again with the scheduler operations.
        TPDTclDataTrackerFactory.getInstance().putAuthTracker(getArrayUID(), authTrackerBuilder);

        // Adds to the same auth builder, so the second putAuthTracker below is what stores the
        // scheduler operations.
        loadSchedulerOperations(authTrackerBuilder);

        TPDTclDataTrackerFactory.getInstance().putAuthTracker(getArrayUID(), authTrackerBuilder);
        // The operator's operation permissions, as validateUser sets them for a session user.
        if (userSessionTracker != null) {
            // Copies the operation map from the auth tracker that was just republished into the
            // operator's session entry.
            userSessionTracker.setUserOperationPermMap(username,
                    TPDTclDataTrackerFactory.getInstance().getAuthTracker(getArrayUID()).getOperationPermMap());
        }

        // Put array identifiers into the map
        TPDArrayIdentifiers.INSTANCE.put(getArrayUID(), arrayIdentifiersBuilder);

        // Perform validation across trackers
        this.validateTrackers();
    }

    /**
     * Order matters here. The catalogs are built from the type xlats already set in xlatsBuilder,
     * and the rbac_rights entries in both xlat loads take their descriptions from the auth builder
     * filled by loadRbacRightsDescriptions. Nothing is published until every part has been set.
     */
    private void loadXlatTrackers(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclAuthDataTracker.Builder authBuilder) throws TPDConnectionException {
        TPDTclXlatDataTracker.Builder xlatsBuilder = TPDTclXlatDataTracker.newBuilder(getIpAddress(),
                getArrayUID());

        loadTypesXlat(ifcTracker, xlatsBuilder, authBuilder);

        loadXlatsCatalog(xlatsBuilder);

        loadTypesXlatOp(ifcTracker, xlatsBuilder, authBuilder);

        // loadUnityCatalog only logs its failures, and loadSys2uiTypesMap only logs a failed
        // command, so the xlat tracker can be published without those parts.
        loadUnityCatalog(ifcTracker, xlatsBuilder);

        loadSys2uiTypesMap(ifcTracker, xlatsBuilder);

        TPDTclDataTrackerFactory.getInstance().putXlatTracker(getArrayUID(), xlatsBuilder);
    }

    /**
     * Return the InServ OS Verion
     *
     * @return null - Indicates get was requested while the pool was suspended. Caller of this method
     *         should ignore the exception as this is a legitimate use case if unsuspending a
     *         suspended pool.
     * @param tryEvenIfPoolSuspended
     * @throws TPDConnectionException - Indicates failure to get the InServ OS Version
     */
    public TPDVersion getVersionFromArray(final int numRetries, final int timeout,
            boolean tryEvenIfPoolSuspended) throws TPDConnectionException {
        // Each attempt clears the previous exception, so only the last attempt decides the
        // outcome. With numRetries = 3, if attempt one throws and attempts two and three return
        // null, the method returns null rather than the first exception. With numRetries = 0 no
        // attempt is made and the method returns null.
        TPDConnectionException exception = null;
        for (int count = 0; count < numRetries; count++) {
            exception = null;
            try {
                TPDVersion myVersion = getVersionFromArray(timeout, tryEvenIfPoolSuspended);
                if (myVersion != null) {
                    return myVersion;
                }
                // A null result means a disconnect was under way or no response arrived; it is
                // retried like a failure.
                logger.warn(1, cliSocketFactory.getIpAddress() +
                        ":Failed to get version from array, retrying");
            } catch (TPDConnectionException ex) {
                logger.warn(1, cliSocketFactory.getIpAddress() +
                        ":Failed to get version from array, retrying. cause = " + ex.getMessage());
                exception = ex;

            }
            // The 2-second pause follows every unsuccessful attempt, the last one included, so
            // three failed attempts take at least 6 seconds plus the command time.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag and keeps looping. With the flag set, later
                // Thread.sleep calls throw at once, so the remaining attempts run back to back.
                Thread.currentThread().interrupt();
            }
        }
        if (exception != null) {
            throw exception;
        }
        return null;
    }

    /**
     * Single attempt. The socket uses the caller's timeout and pool-suspension flag, while the
     * command itself carries SOCKET_TIMEOUT. It returns null on disconnect or a missing response,
     * and throws on a failed state, an unreadable version or a version below minVersion.
     */
    public TPDVersion getVersionFromArray(final int timeout, boolean tryEvenIfPoolSuspended)
            throws TPDConnectionException {
        TPDCliResponse getversion = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket(timeout, tryEvenIfPoolSuspended)) {
            getversion = cliSocket
                    .sendCommand(TclDynamicCommands.GET_VERSION.get()
                            .timeoutMills(SOCKET_TIMEOUT)
                            .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }

        // Checked before the response is examined, so a disconnect that began during the command
        // yields null even if a valid version came back.
        if (cliSocketFactory.isDisconnecting()) {
            return null;
        }
        if (getversion == null) {
            return null;
        }
        if (!getversion.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(), getversion.toStringNoBrackets());
        }
        // Only the first object list of the reply is parsed for the version.
        final TPDVersion myVersion = TclXlatUtil.getVersion(getArrayUID(), null, getversion.getObjectList(0));
        if (myVersion != null) {

            if (minVersion.greaterThan(myVersion)) {
                throw new TPDConnectionException(getIpAddress(),
                        TPDI18N.formatWithBundle("LOCALIZED_API",
                                "Error.UNSUPPORTED_VERS",
                                minVersion.toStringWithBuild(false)));
            }
            return myVersion;

        } else { // didn't get version
            throw new TPDConnectionException(getIpAddress(), "Unknown InServ OS Version");
        }
    }

    /**
     * Each step is skipped once a disconnect starts, so a disconnect partway through stops further
     * commands without an error. The persona tracker is still published with whatever lists were
     * set by then.
     */
    private void loadConversionData(boolean fromConnect, TPDArrayIdentifiersImpl.Builder arrayIdentifiersBuilder)
            throws TPDConnectionException {
        try {
            // Init Port Persona Data and Host Persona Data
            if (!cliSocketFactory.isDisconnecting()) {
                // A system state other than startup_done throws here, so none of the persona or LD
                // loads run for an array that has not finished starting.
                checkState(arrayIdentifiersBuilder);
            }

            TPDTclPersonaDataTracker.Builder personaBuilder =
                    TPDTclPersonaDataTracker.newBuilder(getIpAddress(),
                            getArrayUID());
            if (!cliSocketFactory.isDisconnecting()) {
                loadPortPersonas(personaBuilder);
            }
            if (!cliSocketFactory.isDisconnecting()) {
                // Filtered and unfiltered host personas are two separate requests stored in
                // separate builder slots, so their order only decides which command is sent first.
                loadHostPersonas(personaBuilder, true);
            } // filtered

            if (!cliSocketFactory.isDisconnecting()) {
                loadHostOsPersonaMapping(personaBuilder);
            }

            if (!cliSocketFactory.isDisconnecting()) {
                loadHostPersonas(personaBuilder, false);
            } // unFiltered
            // Published unconditionally, even when every load above was skipped because of a
            // disconnect.
            TPDTclDataTrackerFactory.getInstance().putPersonaTracker(getArrayUID(), personaBuilder);

            if (!cliSocketFactory.isDisconnecting()) {
                loadLdSettings();
            }
            if (!cliSocketFactory.isDisconnecting()) {
                // Data-change tracking starts only after the persona tracker and LD settings are
                // in the factory.
                TPDTclDataTrackerFactory.getInstance()
                        .initDataChanges(getIpAddress(), getArrayUID());
            }
        } catch (TPDConnectionException ex) {
            // log the stack trace at debug level before rethrowing
            if (logger.isDebugEnabled()) {
                // The stack trace is logged only at debug level; the same exception is rethrown
                // unchanged.
                logger.debug(getIpAddress() + ":" + ex.getMessage(), ex);
            }
            throw ex;
        }
    }

    /**
     * Sends getsys, getpd and, for arrays passing the 3.1.3 check, getmaxcon on one socket, then
     * fills a new identifiers builder from the parts that succeeded. Each missing getsys field is
     * logged at warn level and left unset rather than failing. The builder is checked by
     * validateIdentifiers before it is returned.
     */
    public TPDArrayIdentifiersImpl.Builder getArrayIdentifiers()
            throws TPDConnectionException {
        TPDTclInterfaceDataTracker ifcTracker = getTclIfcDataTracker();
        // Uses the single-attempt overload with timeout 0 and stores the result in the version
        // field. If it returns null, the 3.1.3 check below fails in isValidVersion.
        version = getVersionFromArray(0, false);

        TPDCliResponse getsys = null,
                getpd = null,
                getmaxcon = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            // get data, used in base composeIdentifiers
            getsys = cliSocket.sendCommand(TclDynamicCommands.GET_SYS_NOPSBAT.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
            getpd = cliSocket.sendCommand(TclDynamicCommands.GET_PD.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
            if (isValidVersion(getVersion(), "3.1.3", null)) {
                getmaxcon = cliSocket.sendCommand(TclDynamicCommands.GET_MAXCON.get()
                        .timeoutMills(SOCKET_TIMEOUT)
                        .build());
            }
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }

        // Null only when both responses are missing; replies in a failed state still produce a
        // builder with at least the version set.
        if (getsys == null && getpd == null) {
            return null;
        }

        TPDArrayIdentifiersImpl.Builder arrayIdentifiersBuilder = new TPDArrayIdentifiersImpl.Builder<>();

        if (getsys != null && getsys.isStateOK() && !getsys.isEmpty()) {

            final TclObjectList getsysObjectlist = getsys.getObjectList(0);

            // The wwn becomes the builder's UID both directly and through TPDUidUtil.
            final String wwn = TclXlatUtil.getString(ifcTracker, getsysObjectlist, "getsysInd", "wwn");
            if (wwn != null) {
                arrayIdentifiersBuilder.setUID(wwn);
                TPDUidUtil.setUID(wwn, arrayIdentifiersBuilder);
            } else { // don't have wwn
                logger.warn(getIpAddress() + ":Failed to get getsysInd:wwn\n" + getsys.toString());
            }
            final String sernum = TclXlatUtil.getString(ifcTracker, getsysObjectlist, "getsysInd", "sernum");
            if (sernum != null) {
                arrayIdentifiersBuilder.setSerial(sernum);
                // The serial number doubles as the service ID, which is also copied into the
                // shared comm info.
                arrayIdentifiersBuilder.setServiceID(sernum);

                // when service id is set, set it in CommInfo too
                getCommInfo().setServiceID(arrayIdentifiersBuilder.getServiceID());
            } else { // don't have sernum
                logger.warn(getIpAddress() + ":Failed to get getsysInd:sernum\n" +
                        getsys.toString());
            }
            final String name = TclXlatUtil.getName(ifcTracker, getsysObjectlist, "getsysInd", "name");
            if (name != null) {
                arrayIdentifiersBuilder.setName(name);
            } else { // don't have name
                logger.warn(getIpAddress() + ":Failed to get getsysInd:name\n" +
                        getsys.toString());
            }
            final String idStr = TclXlatUtil.getString(ifcTracker, getsysObjectlist, "getsysInd", "id");
            // Long.decode accepts decimal, 0x hexadecimal and leading-zero octal, so "0x1F" gives
            // 31 and "010" gives 8. A missing id maps to -1 and is logged, and an id that really
            // is -1 is treated the same way. Non-numeric text throws NumberFormatException out of
            // this method.
            long id = idStr != null ? Long.decode(idStr) : -1;
            if (id != (-1)) {
                arrayIdentifiersBuilder.setId(id);
            } else { // don't have id
                logger.warn(getIpAddress() + ":Failed to get getsysInd:id\n" + getsys.toString());
            }

            arrayIdentifiersBuilder.setQuadPort(
                    TclXlatUtil.getBoolean(ifcTracker, getsysObjectlist, "getsysInd", "quadport"));

            final String model = TclXlatUtil.getString(ifcTracker, getsysObjectlist, "getsysInd",
                    "systemmodel");
            if (model != null) {
                arrayIdentifiersBuilder.setModel(model);
            } else { // don't have system model
                logger.warn(getIpAddress() + ":Failed to get getsysInd:systemmodel\n" +
                        getsys.toString());
            }

            final String timezone = TclXlatUtil.getString(ifcTracker, getsysObjectlist, "getsysInd",
                    "timezone");
            if (timezone != null) {
                // TimeZone.getTimeZone returns GMT for an id it does not recognise rather than
                // failing, so an unknown zone is stored as GMT without a warning.
                TimeZone tz = TimeZone.getTimeZone(timezone);

                arrayIdentifiersBuilder.setTimeZone(tz);
            } else { // don't have timezone
                logger.warn(getIpAddress() + ":Failed to get getsysInd:timezone\n" +
                        getsys.toString());
            }
            // Inverted: systemParamsDefault is true when syspcfg reads false.
            arrayIdentifiersBuilder.setSystemParamsDefault(!TclXlatUtil.getBoolean(ifcTracker,
                    getsysObjectlist, "getsysInd", "syspcfg"));
        }

        // map of default dev speed per type
        if (getpd != null && getpd.isStateOK()) {
            // One pass over every disk entry builds three results: the ordered device types, the
            // device types per cage, and one default speed per device type.
            final List<TclObjectList> objectsLists = getpd.getObjectsList();

            Map<TPDDevType, TPDDevSpeed> defaultDevSpeed = new HashMap<>();
            List<TPDDevType> devTypes = new ArrayList<>();
            Map<Long, List<TPDDevType>> cageDevTypes = new HashMap<>();

            for (TclObjectList objectList : objectsLists) {
                final TclObjectList posList = TclXlatUtil.getObjectList(ifcTracker, objectList,
                        "getpdInd",
                        "pos");
                // When the current position has no cage id (-1), the last known position is tried;
                // a disk with neither is grouped under cage -1.
                long pdCageID = TclXlatUtil.getCageID(ifcTracker, posList, "getpdInd",
                        "pos,cageid");
                if (pdCageID == -1) {
                    final TclObjectList lastPosList = TclXlatUtil.getObjectList(ifcTracker,
                            objectList,
                            "getpdInd", "lastpos");
                    pdCageID = TclXlatUtil.getCageID(ifcTracker, lastPosList, "getpdInd",
                            "pos,cageid");
                }

                final int iDevType;
                iDevType = TclXlatUtil.getInteger(ifcTracker, objectList, "getpdInd", "devtypeInt");
                // The numeric devtypeInt value is mapped to a TPDDevType, which is added through
                // TPDLdSettingsUtil.addDeviceType both to the global list and to the list for this
                // disk's cage.
                final TPDDevType devType = TPDDevType.getState(iDevType);
                TPDLdSettingsUtil.addDeviceType(devTypes, devType);

                if (!cageDevTypes.containsKey(pdCageID)) {
                    cageDevTypes.put(pdCageID, new ArrayList<TPDDevType>());
                }
                TPDLdSettingsUtil.addDeviceType(cageDevTypes.get(pdCageID), devType);

                final TclObjectList inqList = TclXlatUtil.getObjectList(ifcTracker, objectList,
                        "getpdInd", "inq");
                final int iDevSpeed = TclXlatUtil.getInteger(ifcTracker, inqList, "getpdInd",
                        "inq,devspeed");
                // -1 means no speed was read, so such a disk has no effect on defaultDevSpeed.
                if (iDevSpeed != -1) {

                    if (!defaultDevSpeed.containsKey(devType)) {
                        // first ld of this type
                        defaultDevSpeed.put(devType, new TPDDevSpeed(iDevSpeed));
                    } else {
                        // we have multiple ld, check if they have equal dev speed
                        final TPDDevSpeed curSpeed = defaultDevSpeed.get(devType);
                        // Once a type's speed is -2 it stays -2. For example, disks of one type
                        // with speeds 10, 10, 15, 10 give 10, then 10 again, then -2 when 15
                        // differs, and the last 10 leaves -2 in place.
                        if (curSpeed.getSpeed() != -2) {
                            if (curSpeed.getSpeed() != iDevSpeed) {
                                // different speed for the same dev type
                                // map to mixed
                                defaultDevSpeed.put(devType, TPDDevSpeed.newBuilder(curSpeed)
                                        .setSpeed(-2)
                                        .build());
                            }
                        }
                    }
                }
            }

            if (devTypes.size() != 0) {
                // The default type is the first entry in devTypes; with no disks it stays unset,
                // but empty lists and maps are still stored.
                arrayIdentifiersBuilder.setDefaultDevType(devTypes.get(0));
            }
            arrayIdentifiersBuilder.setAvailDevTypes(ImmutableList.copyOf(devTypes));
            arrayIdentifiersBuilder.setDefaultDevSpeed(ImmutableMap.copyOf(defaultDevSpeed));
            arrayIdentifiersBuilder.setCageAvailDevTypes(ImmutableMap.copyOf(cageDevTypes));
        }
        if (getmaxcon != null && getmaxcon.isStateOK() && !getmaxcon.isEmpty()) {
            // The connection limit is the second field of the first object list in the getmaxcon
            // reply.
            arrayIdentifiersBuilder.setMaxUserConnections(getmaxcon.getObjectList(0).getLong(1));
        }
        arrayIdentifiersBuilder.setVersion(version);

        arrayIdentifiersBuilder.validateIdentifiers();

        return arrayIdentifiersBuilder;
    }

    /**
     * Only the interface, auth, xlat and persona trackers are checked; LD settings and the
     * user-session tracker are not.
     */
    public void validateTrackers() throws TPDConnectionException {
        validateTracker(getTclIfcDataTracker(), "Interface data tracker may not be null");
        validateTracker(getTclAuthTracker(), "Authorization data tracker may not be null");
        validateTracker(getTclXlatDataTracker(), "Xlat data tracker may not be null");
        validateTracker(getTclPersonaTracker(), "Persona data tracker may not be null");
    }

    /**
     * A missing tracker throws with the given message; a present one runs its own validateTracker.
     */
    private void validateTracker(TPDTclDataTracker tracker, String message)
            throws TPDConnectionException {
        if (tracker == null)
        {
            throw new TPDConnectionException(getIpAddress(), message);
        }
        tracker.validateTracker();
    }

    /**
     * These getters read the factory on every call, so they return whatever was last published for
     * this UID, or null.
     */
    private TPDTclInterfaceDataTracker getTclIfcDataTracker() {
        return TPDTclDataTrackerFactory.getInstance().getIfcTracker(getArrayUID());
    }

    private TPDTclAuthDataTracker getTclAuthTracker() {
        return TPDTclDataTrackerFactory.getInstance().getAuthTracker(getArrayUID());
    }

    private TPDTclXlatDataTracker getTclXlatDataTracker() {
        return TPDTclDataTrackerFactory.getInstance().getXlatTracker(getArrayUID());
    }

    private TPDTclPersonaDataTracker getTclPersonaTracker() {
        return TPDTclDataTrackerFactory.getInstance().getPersonaTracker(getArrayUID());
    }

    /**
     * Synchronized on this loader only; it creates the user-session tracker just once per UID.
     */
    private synchronized void configureTrackers(String arrayUID)
            throws TPDConnectionException {
        TPDTclDataTrackerFactory trackerFactory = TPDTclDataTrackerFactory.getInstance();
        if (!trackerFactory.hasUserSessionTracker(arrayUID)) {
            trackerFactory.setUserSessionTracker(arrayUID,
                    new TPDUserSessionDataTracker(getIpAddress(), arrayUID));
        }
    }

    /**
     * Loads the interface map that turns interface and field names into positions in the Tcl
     * object lists; every later TclXlatUtil lookup depends on it.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void loadInterface(TPDTclInterfaceDataTracker.Builder ifcBuilder)
            throws TPDConnectionException, IOException {
        TPDCliResponse cliResp = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_TPD_IFC.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }
        // A null response, a failed state and an empty map each throw, since nothing else can be
        // parsed without this map.
        if (cliResp == null) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get tpd interface map: null response");
        }
        if (!cliResp.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get tpd interface map: " + cliResp.toStringNoBrackets(),
                    cliResp.getState());
        }

        // Combines the array's reply with the interface extensions from
        // TPDArrayUpgradeSchemaExtensions. The result maps an interface name such as
        // gettypesxlatInd to a map from field name to position.
        ImmutableMap<String, Map<String, Integer>> interfacesMap = TPDTclUtil.makeInterfacesMap(
                cliResp.getObjectsList(), TPDArrayUpgradeSchemaExtensions.getInterfaceExtensions());

        if (interfacesMap == null || interfacesMap.isEmpty()) {
            String message = "Failed to load interfaces map";
            logger.error(5, getIpAddress() + " : " + message);
            throw new TPDConnectionException(getIpAddress(), message);
        }

        // The cast through the raw ImmutableMap is unchecked: it changes only the static type, and
        // no conversion or copy of the inner maps happens here.
        ifcBuilder.setInterfacesMap((ImmutableMap<String, ImmutableMap<String, Integer>>) (ImmutableMap) interfacesMap);
    }

    /**
     * Builds the constants map from name/value pairs, with numbers stored as Number objects and
     * everything else stored as String. The minimum password length is added from a separate
     * command before the map is set on the interface builder.
     */
    private void loadConstants(TPDTclInterfaceDataTracker.Builder ifcBuilder)
            throws TPDConnectionException {
        final ImmutableMap.Builder<String, Object> constantsBuilder = ImmutableMap.builder();

        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_TPD_CONSTANT.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }

        if (!cliResp.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get tpd constants map: " + cliResp.toStringNoBrackets(),
                    cliResp.getState());
        }

        final List<TclObjectList> objectsLists = cliResp.getObjectsList();

        if (objectsLists == null || objectsLists.isEmpty()) {
            String message = "Failed to load constants map";
            logger.error(5, getIpAddress() + " : " + message);
            throw new TPDConnectionException(getIpAddress(), message);
        }

        objectsLists.forEach(objectList -> {
            // Only entries with exactly two properties, a name and a value, are used; any other
            // entry is skipped silently.
            if (objectList.getPropertiesCount() == 2) { // skip empty object lists
                final String constantName = objectList.getString(0);
                final String constantValue = objectList.getString(1);
                try {
                    // NumberUtils.createNumber picks the type that fits, so "8" gives Integer 8,
                    // "0x10" gives Integer 16 and "3.5" gives a floating value, while "abc" throws
                    // and is stored as the string "abc".
                    constantsBuilder.put(constantName, NumberUtils.createNumber(constantValue));
                } catch (NumberFormatException nex) { // not a number - use a string
                    constantsBuilder.put(constantName, constantValue);
                }
            }
        });

        // Guava's ImmutableMap.Builder.build throws on duplicate keys, so a constant whose name
        // matches the localized minimum-password key, or a repeated constant name, makes build
        // fail.
        loadMinPasswordConstant(constantsBuilder); // load minpswdlen separately

        ifcBuilder.setConstantsMap(constantsBuilder.build());

    }

    /**
     * Adds the minimum password length as a Long under a localized key. It does so only when the
     * command succeeds, no disconnect is under way and the reply holds exactly one object list;
     * any other result leaves the map unchanged.
     */
    private void loadMinPasswordConstant(final ImmutableMap.Builder<String, Object> builder)
            throws TPDConnectionException {
        TPDCliResponse cliResp = null;

        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_MIN_PSWD_LEN.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);

        }
        if (cliSocketFactory.isDisconnecting()) {
            return;
        }
        if (!cliResp.isStateOK()) {
            return; // do not fail if array does not have this command
        }

        if (cliResp.getObjectsListSize() == 1) {
            final TclObjectList objectList = cliResp.getObjectList(0);
            builder.put(TPDI18N.getApiString("MINIMUM.PASSWORD.LENGTH"),
                    objectList.getLong(0));
        }

    }

    // loading RBAC rights description map:
    // rightID -> description
    private void loadRbacRightsDescriptions(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclAuthDataTracker.Builder authTrackerBuilder)
            throws TPDConnectionException {

        // Rights descriptions exist only on arrays passing the 3.1.1 check; older arrays leave the
        // map unset.
        if (!isValidVersion(getVersion(), "3.1.1", null)) {
            return;
        }

        Map<Long, String> rbacRightsDescrMap = new HashMap<Long, String>();

        TPDCliResponse getrightsdescr = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            getrightsdescr = cliSocket
                    .sendCommand(TclDynamicCommands.GET_RBAC_RIGHTS_DESCR.get()
                            .timeoutMills(SOCKET_TIMEOUT)
                            .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }

        final List<TclObjectList> getrightsdescrList = getrightsdescr.getObjectsList();

        if (getrightsdescrList == null || !getrightsdescr.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get RBAC rights description list: "
                            + getrightsdescr.toStringNoBrackets(),
                    getrightsdescr.getState());
        }

        // getrightsdescr has only one getrightsdescrInd
        final TclObjectList getrightsdescrDataList = getrightsdescrList.get(0);
        // Only the first object list is read; each of its nested lists is one right.
        final List<TclObjectList> rightsDataList = getrightsdescrDataList.getLists();

        rightsDataList.forEach(rightsData -> {
            // Entries with exactly two properties, an id and a description, are kept; if an id
            // repeats, the HashMap keeps the last description.
            if (rightsData != null && rightsData.getPropertiesCount() == 2) { // non empty lists
                long rightID = TclXlatUtil.getLong(ifcTracker, rightsData,
                        "getrightsdescriptionInd", "id");
                String rightDescr = TclXlatUtil.getString(ifcTracker, rightsData,
                        "getrightsdescriptionInd", "description");

                rbacRightsDescrMap.put(rightID, rightDescr);
            }
        });

        // These descriptions are what fixRight looks up while the xlats load, so this map must be
        // set before loadXlatTrackers.
        authTrackerBuilder.setRbacRightsDescrMap(ImmutableMap.copyOf(rbacRightsDescrMap));
    }

    private void loadTypesXlat(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclXlatDataTracker.Builder xlatBuilder, TPDTclAuthDataTracker.Builder authBuilder)
            throws TPDConnectionException {
        // The presence of nonsc_xlat in the interface map decides locale handling. When it is
        // present, one xlat map is loaded per supported locale, or English when none are
        // configured. When it is absent, English is loaded once without a locale parameter.
        if (ifcTracker.hasInterfaceIndex("gettypesxlatInd", "nonsc_xlat"))
        {
            Set<ArrayLocale> arrayLocales = TPDConnectorFactory.getInstance()
                    .getSupportedLocales();

            if (arrayLocales != null && !arrayLocales.isEmpty())
            {
                for (final ArrayLocale arrayLocale : arrayLocales)
                {
                    loadTypesXlat(ifcTracker, xlatBuilder, authBuilder, arrayLocale, true);
                }
            }
            else { // need to load at least english
                loadTypesXlat(ifcTracker, xlatBuilder, authBuilder, ArrayLocale.ENGLISH, true);
            }
        }
        else { // loading more than one locale is not supported
            loadTypesXlat(ifcTracker, xlatBuilder, authBuilder, ArrayLocale.ENGLISH, false);
        }
    }

    // xlat lists whose ids are read as long instead of BigInteger
    public static final ImmutableList<String> NO_BIGINT_XLATS = ImmutableList.of(
            "hajbod", "vlmtype", "multipath_type", "fpm_policy");

    /**
     * Loads one locale's type xlats. Each reply object list becomes the xlat list stored under
     * that list's position, which matches the list's position in gettypesxlatInd.
     */
    private void loadTypesXlat(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclXlatDataTracker.Builder xlatBuilder, TPDTclAuthDataTracker.Builder authBuilder,
            ArrayLocale locale, boolean hasArrayLocaleSupport) throws TPDConnectionException {
        ImmutableMap.Builder<Integer, ImmutableList<TPDXlatType>> xlatsMapBuilder = ImmutableMap
                .builder();

        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            // if locale support is not available call without parameter
            TclCommandBuilder command = TclDynamicCommands.GET_TYPES_XLAT
                    .get()
                    .timeoutMills(SOCKET_TIMEOUT);
            if (hasArrayLocaleSupport)
            {
                // The locale is sent as the command's parameter only when the array supports
                // locales.
                command.parameter(locale.getArrayText());
            }
            cliResp = cliSocket.sendCommand(command.build());
            // If the locale-specific request fails or comes back empty, the same socket retries
            // without a parameter; the retry's result is then handled like any other.
            if ((!cliResp.isStateOK() || cliResp.isEmpty()) && hasArrayLocaleSupport) {
                cliResp = cliSocket
                        .sendCommand(TclDynamicCommands.GET_TYPES_XLAT.get()
                                .timeoutMills(SOCKET_TIMEOUT)
                                .build());
            }
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }

        if (!cliResp.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get tpd types xlat map: " + cliResp.toStringNoBrackets(),
                    cliResp.getState());
        }
        final List<TclObjectList> objectsList = cliResp.getObjectsList();
        // A reply in an OK state with no object lists leaves this locale's map unset without an
        // error.
        if (objectsList == null) {
            return;
        }

        // Position of rbac_rights in gettypesxlatInd; entries in the list at this position get
        // their descriptions replaced by fixRight.
        final int rbacRightsIndex = ifcTracker.getInterfaceIndex("gettypesxlatInd", "rbac_rights");

        // Find indexes of xlat lists whose ids are read as long.

        List<Integer> noBigIntIndexes = new ArrayList<Integer>();
        // Each name is turned into its position in gettypesxlatInd, and the lists at those
        // positions read ids as long instead of BigInteger.
        NO_BIGINT_XLATS.forEach(x -> noBigIntIndexes
                .add(ifcTracker.getInterfaceIndex("gettypesxlatInd",
                        x)));

        for (int i = 0; i < objectsList.size(); i++) {
            final TclObjectList object = objectsList.get(i);

            if (object != null) {

                ImmutableList.Builder<TPDXlatType> xlatsListBuilder = ImmutableList.builder();

                final List<TclObjectList> xlatsDataList = object.getLists();

                for (final TclObjectList xlatData : xlatsDataList) {
                    final TPDXlatType.Builder type = makeXlatType(ifcTracker, xlatData, true,
                            noBigIntIndexes.contains(i));

                    // Entries whose description is null are dropped before fixRight and before
                    // they are added to the list.
                    if (type.getDescription() != null) {

                        if (i == rbacRightsIndex) {
                            fixRight(type, authBuilder);
                        }

                        xlatsListBuilder.add(type.build());
                    }
                }

                ImmutableList<TPDXlatType> xlatsList = xlatsListBuilder.build();

                // Do not add empty lists
                if (!xlatsList.isEmpty()) {
                    // The key is the list's position i in the reply; positions whose lists are
                    // empty are left out, so the keys can have gaps.
                    xlatsMapBuilder.put(i, xlatsList);
                }
            }
        }

        final ImmutableMap<Integer, ImmutableList<TPDXlatType>> xlatsMap = xlatsMapBuilder.build();
        // Throws only when every list came out empty, which stops the whole load.
        if (xlatsMap.isEmpty()) {
            String message = "Failed to load xlats map";
            logger.error(5, getIpAddress() + " : " + message);
            throw new TPDConnectionException(getIpAddress(), message);
        }

        // Stored per locale, so each supported locale keeps its own map in the same builder.
        xlatBuilder.setXlatsMap(xlatsMap, locale);

    }

    /**
     * Follows the same locale choice as loadTypesXlat, so a catalog is built for each locale whose
     * xlats map was loaded.
     */
    private void loadXlatsCatalog(TPDTclXlatDataTracker.Builder builder)
            throws TPDConnectionException {
        if (getTclIfcDataTracker().hasInterfaceIndex("gettypesxlatInd", "nonsc_xlat")) {

            Set<ArrayLocale> arrayLocales = TPDConnectorFactory.getInstance()
                    .getSupportedLocales();
            if (arrayLocales != null && !arrayLocales.isEmpty()) {
                for (final ArrayLocale arrayLocale : arrayLocales) {
                    builder.setXlatsCatalogs(loadXlatsCatalog(builder, arrayLocale), arrayLocale);
                }
            }
            else { // need to load at least english
                builder.setXlatsCatalogs(loadXlatsCatalog(builder, ArrayLocale.ENGLISH),
                        ArrayLocale.ENGLISH);
            }
        }
        else { // loading more than one locale is not supported
            builder.setXlatsCatalogs(loadXlatsCatalog(builder, ArrayLocale.ENGLISH),
                    ArrayLocale.ENGLISH);
        }

    }

    // catalog table: xlatListName -> xlatID -> description
    private ImmutableTable<String, BigInteger, String> loadXlatsCatalog(
            TPDTclXlatDataTracker.Builder builder, ArrayLocale locale) {
        // Catalog table: xlat list name to xlat id to description, built from the xlats map
        // already in the builder rather than from a new command.
        final ImmutableTable.Builder<String, BigInteger, String> catalogBuilder = ImmutableTable
                .builder();

        // Reads the published interface tracker from the factory, which loadTrackers publishes
        // before the xlats load.
        final Map<String, Integer> typesxlatLists = TPDTclDataTrackerFactory.getInstance()
                .getIfcTracker(getArrayUID())
                .getInterface("gettypesxlatInd");

        if (typesxlatLists != null && !typesxlatLists.isEmpty()) {

            typesxlatLists.forEach((xlatListName, xlatListIndex) -> {
                final List<TPDXlatType> xlats = TPDTclXlatDataTracker.getXlats(getIpAddress(),
                        getArrayUID(), builder.getXlatsMap(), xlatListName, false, locale);
                if (xlats != null) {
                    xlats.forEach(xlat -> {
                        if (xlat != null) {
                            final BigInteger xlatID = xlat.getID();
                            final String xlatDescription = xlat.getDescription();
                            if (xlatID != null && xlatDescription != null) {
                                // Entries with a null id or description are skipped; Guava's
                                // ImmutableTable.Builder.build throws if the same list name and id
                                // pair is added twice.
                                catalogBuilder.put(xlatListName, xlat.getID(),
                                        xlat.getDescription());
                            }
                        }
                    });
                }
            });

            return catalogBuilder.build();
        }
        // An interface map without gettypesxlatInd yields an empty table, which is still stored
        // for the locale.
        return catalogBuilder.build();
    }

    private TPDXlatType.Builder makeXlatType(TPDTclInterfaceDataTracker ifcTracker, TclObjectList typeList,
            boolean noCheck, boolean noBigInt) {
        final TPDXlatType.Builder xlat = TPDXlatType.newBuilder();
        setXlatType(ifcTracker, xlat, typeList, noCheck, noBigInt);
        return xlat;
    }

    /**
     * Same parsing as the locale variant of loadTypesXlat, but always sends gettypesxlat without a
     * parameter and produces TPDOpXlatType entries. This gives one operation xlat map that is not
     * split by locale.
     */
    private void loadTypesXlatOp(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclXlatDataTracker.Builder xlatBuilder, TPDTclAuthDataTracker.Builder authBuilder)
            throws TPDConnectionException {
        ImmutableMap.Builder<Integer, ImmutableList<TPDOpXlatType>> opXlatsMapBuilder = ImmutableMap
                .builder();

        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_TYPES_XLAT.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }

        if (!cliResp.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get tpd op types xlat map: " + cliResp.toStringNoBrackets(),
                    cliResp.getState());
        }
        final List<TclObjectList> objectsList = cliResp.getObjectsList();
        if (objectsList == null) {
            return;
        }
        // Positions are computed again from the interface tracker, so the two xlat loads agree on
        // which lists are rbac_rights and which read ids as long.
        final int rbacRightsIndex = ifcTracker.getInterfaceIndex("gettypesxlatInd", "rbac_rights");

        // Find indexes of xlat lists whose ids are read as long.
        List<Integer> noBigIntIndexes = new ArrayList<Integer>();
        NO_BIGINT_XLATS.forEach(x -> noBigIntIndexes
                .add(ifcTracker.getInterfaceIndex("gettypesxlatInd",
                        x)));

        for (int i = 0; i < objectsList.size(); i++) {
            final TclObjectList object = objectsList.get(i);

            if (object != null) {
                ImmutableList.Builder<TPDOpXlatType> opXlatsListBuilder = ImmutableList.builder();

                final List<TclObjectList> xlatsDataList = object.getLists();

                for (final TclObjectList xlatData : xlatsDataList) {
                    final TPDOpXlatType.Builder opType = makeOpXlatType(ifcTracker, xlatData, true,
                            noBigIntIndexes.contains(i));
                    if (opType.getDescription() != null) {

                        if (i == rbacRightsIndex) {
                            // The op variant of fixRight also keeps the short description as the
                            // command option before overwriting it.
                            fixRight(opType, authBuilder);
                        }

                        opXlatsListBuilder.add(opType.build());
                    }
                }

                ImmutableList<TPDOpXlatType> opXlatsList = opXlatsListBuilder.build();

                // Do not add empty lists
                if (!opXlatsList.isEmpty()) {
                    opXlatsMapBuilder.put(i, opXlatsList);
                }
            }
        }

        final ImmutableMap<Integer, ImmutableList<TPDOpXlatType>> opXlatsMap = opXlatsMapBuilder
                .build();
        // An empty map throws and fails the load, just as in loadTypesXlat.
        if (opXlatsMap.isEmpty()) {
            String message = "Failed to load opXlats map";
            logger.error(5, getIpAddress() + " : " + message);
            throw new TPDConnectionException(getIpAddress(), message);
        }

        xlatBuilder.setOpXlatsMap(opXlatsMap);
    }

    private TPDOpXlatType.Builder makeOpXlatType(TPDTclInterfaceDataTracker ifcTracker,
            TclObjectList typeList, boolean noCheck, boolean noBigInt) {
        final TPDOpXlatType.Builder opXlat = TPDOpXlatType.newBuilder();
        this.setXlatType(ifcTracker, opXlat, typeList, noCheck, noBigInt);
        return opXlat;
    }

    /**
     * Fills an xlat builder, either the plain or the op kind. The id is read as long or BigInteger
     * according to noBigInt, and the long and short descriptions stand in for each other.
     */
    private void setXlatType(TPDTclInterfaceDataTracker ifcTracker, TPDXlatType.Builder xlatType,
            TclObjectList typeList, boolean noCheck, boolean noBigInt) {

        if (noBigInt) {
            xlatType.setLongId(TclXlatUtil.getLong(ifcTracker, typeList, "gettypesxlatInd",
                    "type,id"));
        }
        else {
            xlatType.setId(TclXlatUtil.getBigInteger(ifcTracker, typeList, "gettypesxlatInd",
                    "type,id"));
        }

        // try to get long description first. If it is null, try to get short
        // description
        String description = TclXlatUtil.getString(ifcTracker, typeList, "gettypesxlatInd",
                "type,longDescr", noCheck, false);

        String shortDescription = TclXlatUtil.getString(ifcTracker, typeList, "gettypesxlatInd",
                "type,shortDescr",
                noCheck, false);
        // The two descriptions fall back to each other, and to TPDI18N.INVALID() when both are
        // null. For example, a null long description and a short description "Up" set both fields
        // to "Up".
        if (description != null) {
            xlatType.setDescription(description);
        } else if (shortDescription != null) {
            xlatType.setDescription(shortDescription);
        } else {
            // skipping parameter, setting to INVALID
            xlatType.setDescription(TPDI18N.INVALID());
        }

        // try to get short description first. If it is null, try to get long
        // description
        if (shortDescription != null) {
            xlatType.setShortDescription(shortDescription);
        } else if (description != null) {
            xlatType.setShortDescription(description);
        } else {
            // skipping parameter, setting to INVALID
            xlatType.setShortDescription(TPDI18N.INVALID());
        }
    }

    /**
     * Catalogs are loaded only when nonsc_xlat is present, once per supported locale or English
     * when none are configured; otherwise nothing is set.
     */
    private void loadUnityCatalog(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclXlatDataTracker.Builder builder) {
        if (ifcTracker.hasInterfaceIndex("gettypesxlatInd", "nonsc_xlat")) {

            Set<ArrayLocale> arrayLocales = TPDConnectorFactory.getInstance()
                    .getSupportedLocales();
            if (arrayLocales != null && !arrayLocales.isEmpty()) {
                arrayLocales.forEach(
                        arrayLocale -> loadUnityCatalog(ifcTracker, builder, arrayLocale));
            }
            else { // need to load at least english
                loadUnityCatalog(ifcTracker, builder, ArrayLocale.ENGLISH);
            }

        }
    }

    private void loadUnityCatalog(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclXlatDataTracker.Builder builder, ArrayLocale locale) {

        // The same check again, so a direct call with a locale also skips arrays without
        // nonsc_xlat.
        if (!ifcTracker.hasInterfaceIndex("gettypesxlatInd", "nonsc_xlat")) { // do not load catalog
                                                                              // without nonsc_xlat
            return;
        }

        final Map<String, String> key2message = new HashMap<String, String>();

        TPDCliResponse cliResp = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_FS_CATALOGUE.get()
                    .parameter(locale.getArrayText())
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            // Command errors are only logged; cliResp stays null, so the null-response branch
            // below logs again and returns, and the load continues without this catalog.
            logger.error(getIpAddress() + ": Failed to execute getfscatalog", ex);
        }

        if (cliResp == null) {
            logger.error(getIpAddress() + ": Failed to get unity catalog: null response");
            return;
        }

        if (!cliResp.isStateOK()) {
            logger.error(
                    getIpAddress() + ": Failed to get unity catalog: " + cliResp.toString() + " ("
                            + cliResp.getState() + ")");
            return;
        }

        final List<TclObjectList> objectsList = cliResp.getObjectsList();
        if (objectsList == null || objectsList.isEmpty()) { // return if no objects in response
            return;
        }
        // Entries come from the nested lists of the first object list; a reply with no object
        // lists returns before any catalog is set.
        final List<TclObjectList> catalogEntries = objectsList.get(0).getLists();
        if (catalogEntries == null) {
            return;
        }
        boolean issuesWithFormat = false;

        for (final TclObjectList catalogEntry : catalogEntries) {
            final String key = TclXlatUtil.getString(ifcTracker, catalogEntry, "getfscatalogInd",
                    "catkey",
                    true, false);
            final String message = TclXlatUtil.getString(ifcTracker, catalogEntry,
                    "getfscatalogInd", "msg",
                    true, false);
            // A pair is stored only when both key and message were read; a repeated key keeps the
            // last message.
            if (key != null && message != null) {
                key2message.put(key, message);
            }
            else { // TPDInvalid values returned for key or message
                issuesWithFormat = true;
                if (logger.isDebugEnabled()) {
                    logger.debug(getIpAddress() + ": Key or message are null. Key = "
                            + key + ", message = " + message);
                }
            }
        }
        // With debug logging off, the per-entry details are not logged, so a single summary line
        // at info level is written instead.
        if (issuesWithFormat) {
            if (!logger.isDebugEnabled()) {
                logger.info(getIpAddress()
                        + ": THERE ARE ISSUES WITH THE FORMAT OF FILE SERVICES CATALOG ENTRIES (locale = "
                        + locale.getArrayText()
                        + "). TURN ON DEBUG LEVEL LOGGING TO SEE MORE INFORMATION.");
            }
        }

        // Set for this locale, including when some entries were dropped.
        builder.setUnityCatalog(ImmutableMap.copyOf(key2message), locale);
    }

    /**
     * Loads roles for arrays passing the 3.1.1 check. Both commands go over one socket and both
     * must succeed, and an empty role list throws.
     */
    private void loadRbacData(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclAuthDataTracker.Builder authTrackerBuilder)
            throws TPDConnectionException {
        if (!isValidVersion(getVersion(), "3.1.1", null)) {
            return;

        }

        TPDCliResponse getroles = null,
                getrights = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            getroles = cliSocket.sendCommand(TclDynamicCommands.GET_RBAC_ROLE.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
            getrights = cliSocket.sendCommand(TclDynamicCommands.GET_RBAC_RIGHTS.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }

        if (!getroles.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get RBAC roles list: " + getroles.toStringNoBrackets(),
                    getroles.getState());

        }
        if (!getrights.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get RBAC rights list: " + getrights.toStringNoBrackets(),
                    getrights.getState());

        }

        // Role data comes from every object list of getroles, and rights data from the first
        // object list of getrights.
        final List<TPDRbacRole> rbacRoles = createRbacRoles(ifcTracker, getroles.getObjectsList(),
                getrights.getObjectList(0));

        if (rbacRoles == null || rbacRoles.isEmpty()) {
            String message = "Failed to load rbacRoles map";
            logger.error(5, getIpAddress() + " : " + message);
            throw new TPDConnectionException(getIpAddress(), message);
        }

        authTrackerBuilder.setRbacRoles(ImmutableList.copyOf(rbacRoles));
    }

    /**
     * Returns null when the UID or either input is missing; the caller then throws as if no roles
     * were found.
     */
    private List<TPDRbacRole> createRbacRoles(TPDTclInterfaceDataTracker ifcTracker,
            List<TclObjectList> rbacRolesDataList, TclObjectList rbacRightsDataList) {
        final String arrayUID = this.getArrayUID();

        if (arrayUID == null) {
            return null;
        }

        if (rbacRolesDataList == null || rbacRightsDataList == null) {
            return null;
        }

        final List<TclObjectList> rightsList = rbacRightsDataList.getLists();

        List<TPDRbacRole> roles = new ArrayList<TPDRbacRole>();
        for (TclObjectList roleDataList : rbacRolesDataList) {
            TPDRbacRole role = new TPDRbacRole();
            role.setID(TclXlatUtil.getLong(ifcTracker, roleDataList, "getroleInd", "id"));
            role.setName(TclXlatUtil.getName(ifcTracker, roleDataList, "getroleInd", "name"));
            role.setActualPrivilege(
                    TclXlatUtil.getLong(ifcTracker, roleDataList, "getroleInd", "actual_priv"));
            role.setEffectivePrivilege(
                    TclXlatUtil.getLong(ifcTracker, roleDataList, "getroleInd", "effective_priv"));
            role.setDomainPrivilege(
                    TclXlatUtil.getLong(ifcTracker, roleDataList, "getroleInd", "domain_priv"));
            role.setDescription(
                    TclXlatUtil.getString(ifcTracker, roleDataList, "getroleInd", "role_description"));
            // Each role is tagged with the array UID, as the persona objects are.
            TPDUidUtil.setUID(this.getArrayUID(), role);
            TclObjectList rightsIdList = findRightsIdList(ifcTracker, role.getName(), rightsList);

            if (rightsIdList != null) { // role can have null list of rights
                // A role with no matching rights entry keeps its rights unset; matched ids are
                // resolved through the published xlat tracker's rbac_rights op xlats.
                role.setRights(getTclXlatDataTracker().getOpXlats("rbac_rights", rightsIdList));
            }
            roles.add(role);
        }
        return roles;
    }

    /**
     * Finds a rights list object for a given role
     *
     * @param ifcTracker
     * @param roleName
     * @param rightsList
     */
    private TclObjectList findRightsIdList(TPDTclInterfaceDataTracker ifcTracker, String roleName,
            List<TclObjectList> rightsList) {
        // Linear search through the rights entries, returning the first entry whose role_name
        // matches.
        if (rightsList == null) {
            return null;
        }
        for (TclObjectList rights : rightsList) {
            final String name = TclXlatUtil.getName(ifcTracker, rights, "getrightsInd", "role_name");

            // StringUtils.equals is null-safe and treats two nulls as equal, so a role with a null
            // name matches the first rights entry whose name is also null.
            if (StringUtils.equals(roleName, name)) {
                return TclXlatUtil.getObjectList(ifcTracker, rights, "getrightsInd", "rightsIdList");
            }
        }
        return null;
    }

    /**
     * Builds, for each reply object list, a map from type_sysmgr to type_ui values, keyed by the
     * list's position. A failed command or a disconnect only returns; an OK reply with no lists
     * throws.
     */
    private void loadSys2uiTypesMap(TPDTclInterfaceDataTracker ifcTracker,
            TPDTclXlatDataTracker.Builder builder)
            throws TPDConnectionException {

        ImmutableMap.Builder<Integer, ImmutableMap<Integer, Integer>> sys2uiTypesMapBuilder = ImmutableMap
                .builder();

        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_TYPES_MAP.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }
        if (cliSocketFactory.isDisconnecting()) {
            return;
        }

        if (cliResp == null || !cliResp.isStateOK()) {
            logger.error(getIpAddress() + " : Failed to get tpd types map: " +
                    (cliResp != null ? cliResp.toString() : "response is null"));
            return;
        }

        List<TclObjectList> dataList = cliResp.getObjectsList();

        // The outer key is the reply position, so with two lists the map holds keys 0 and 1; a
        // list with no conversions still gets an empty inner map.
        for (int index = 0; index < dataList.size(); index++) {

            final TclObjectList mapsList = dataList.get(index);
            final ImmutableMap.Builder<Integer, Integer> sys2uiBuilder = ImmutableMap.builder();
            final List<TclObjectList> conversionList = mapsList.getLists();

            conversionList.forEach(conversion -> {

                final int sysType = TclXlatUtil.getInteger(ifcTracker, conversion,
                        "gettypesmapInd",
                        "map,type_sysmgr");
                final int uiType = TclXlatUtil.getInteger(ifcTracker, conversion, "gettypesmapInd",
                        "map,type_ui");

                // Guava's builder throws when one list maps the same sysType twice.
                sys2uiBuilder.put(sysType, uiType);
            });

            sys2uiTypesMapBuilder.put(index, sys2uiBuilder.build());
        }

        final ImmutableMap<Integer, ImmutableMap<Integer, Integer>> sys2uiTypesMap = sys2uiTypesMapBuilder
                .build();

        if (sys2uiTypesMap.isEmpty()) {
            String message = "Failed to load sys2uiTypes map";
            logger.error(5, getIpAddress() + " : " + message);
            throw new TPDConnectionException(getIpAddress(), message);
        }

        builder.setSys2uiTypesMap(sys2uiTypesMap);

    }

    /**
     * Host OS persona mapping is loaded only for arrays passing the 3.1.2 check.
     */
    private void loadHostOsPersonaMapping(TPDTclPersonaDataTracker.Builder builder)
            throws TPDConnectionException {
        if (!isValidVersion(getVersion(), "3.1.2", null)) {
            return;

        }
        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_HOST_OS_PERSONA.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }
        if (cliSocketFactory.isDisconnecting()) {
            return;
        }
        // A failed state is logged, and the object lists of the same response are still translated
        // below.
        if (!cliResp.isStateOK()) {
            logger.error(getIpAddress() + " : Failed to get host os - persona mapping list: " +
                    cliResp.toString());

        }

        // XmlObjectTranslator turns each object list into a TPDHostOsPersona, and each result is
        // then tagged with the array UID.
        final List<TPDHostOsPersona> hostOsPersonaList = XmlObjectTranslator.makeObjects(
                getArrayUID(),
                TPDHostOsPersona.class,
                cliResp.getObjectsList(),
                new TranslationMetaData(this.getArrayUID()));

        hostOsPersonaList.forEach(hostOsPersona -> {
            TPDUidUtil.setUID(getArrayUID(), hostOsPersona);

        });

        builder.setHostOsPersonaMapping(ImmutableList.copyOf(hostOsPersonaList));
    }

    private void loadPortPersonas(TPDTclPersonaDataTracker.Builder builder)
            throws TPDConnectionException {
        if (isValidVersion(getVersion(), "2.3.1.86", null)) {
            // getportpersona is only used on older versions
            return;
        }

        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_PORT_PERSONA.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }
        if (cliSocketFactory.isDisconnecting()) {
            return;
        }
        if (!cliResp.isStateOK()) {
            logger.error(getIpAddress() + " : Failed to get port persona list: " +
                    cliResp.toString());
            return;
        }

        final List<TPDPortPersona> portPersonaList = XmlObjectTranslator.makeObjects(
                getArrayUID(),
                TPDPortPersona.class,
                cliResp.getObjectsList(),
                new TranslationMetaData(this.getArrayUID()));

        portPersonaList.forEach(portPersona -> {
            TPDUidUtil.setUID(getArrayUID(), portPersona);

        });

        builder.setPortPersonas(ImmutableList.copyOf(portPersonaList));
    }

    private void loadHostPersonas(TPDTclPersonaDataTracker.Builder builder, boolean filtered)
            throws TPDConnectionException {
        if (isValidVersion(getVersion(), null, "2.3.1.85")) {
            // gethostpersona is only used on newer versions
            return;
        }

        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            TclCommandBuilder command = TclDynamicCommands.GET_HOST_PERSONA.get()
                    .timeoutMills(SOCKET_TIMEOUT);
            // The filtered flag is sent to the array as the text "TRUE" or "FALSE".
            command.parameter(filtered ? "TRUE" : "FALSE");
            cliResp = cliSocket.sendCommand(command.build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }
        if (cliSocketFactory.isDisconnecting()) {
            return;
        }

        if (!cliResp.isStateOK()) {
            logger.error(getIpAddress() + " : Failed to get host persona list: " +
                    cliResp.toString());
        }

        final List<TPDHostPersona> hostPersonaList = XmlObjectTranslator.makeObjects(
                getArrayUID(),
                TPDHostPersona.class,
                cliResp.getObjectsList(),
                new TranslationMetaData(this.getArrayUID()));

        hostPersonaList.forEach(hostPersona -> {
            TPDUidUtil.setUID(getArrayUID(), hostPersona);
        });

        // The flag also chooses the builder slot, so the filtered and unfiltered results do not
        // overwrite each other.
        if (filtered) {
            builder.setHostFiltPersonas(ImmutableList.copyOf(hostPersonaList));
        }
        else {
            builder.setHostPersonas(ImmutableList.copyOf(hostPersonaList));
        }

    }

    /**
     * A failed command throws. On success, the first object list is stored as it is in its own
     * LD-settings tracker, which is published at once rather than with the persona tracker.
     */
    private void loadLdSettings() throws TPDConnectionException {
        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_LD_SETTINGS.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }
        if (cliSocketFactory.isDisconnecting()) {
            return;
        }
        if (!cliResp.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get ld settings list: " + cliResp.toStringNoBrackets(),
                    cliResp.getState());
        }

        TPDLdSettingsDataTracker.Builder builder = TPDLdSettingsDataTracker.newBuilder(
                getIpAddress(), getArrayUID());
        builder.setLdSettings(cliResp.getObjectList(0));
        TPDTclDataTrackerFactory.getInstance().putLdSettings(getArrayUID(), builder);
    }

    /**
     * The permissions come from cliClient.makeOpPermissions; a null or empty result throws and
     * stops the load.
     */
    private void loadOpPermissions(TPDTclAuthDataTracker.Builder authTrackerBuilder)
            throws TPDConnectionException {
        Map<String, TPDTclAuthDataTracker.OperationPermission> operationPermMap = getCliClient().makeOpPermissions();
        if (operationPermMap == null || operationPermMap.isEmpty()) {
            String message = "Failed to load operationPermMap map";
            logger.error(5, getIpAddress() + " : " + message);
            throw new TPDConnectionException(getIpAddress(), message);
        }

        authTrackerBuilder.setOperationPermMap(ImmutableMap.copyOf(operationPermMap));
    }

    private void loadSchedulerOperations(TPDTclAuthDataTracker.Builder authTrackerBuilder)
            throws TPDConnectionException {

        // Scheduler operations exist only on arrays passing the 2.3.1 check.
        if (!isValidVersion(getVersion(), "2.3.1", null)) {
            return;
        }

        // Skipped without error when getschedcommands is not permitted, which is why the auth
        // tracker is published before this call.
        if (!TPDValidationUtil.isOperationAllowed(getArrayUID(),
                "getschedcommands")) {
            return;
        }

        TPDCliResponse cliResp = null;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliResp = cliSocket.sendCommand(TclDynamicCommands.GET_SCHED_COMMANDS.get()
                    .timeoutMills(SOCKET_TIMEOUT)
                    .build());
        } catch (TPDException ex) {
            throw new TPDConnectionException(ex);
        }
        if (cliSocketFactory.isDisconnecting()) {
            return;
        }

        if (!cliResp.isStateOK()) {
            throw new TPDConnectionException(getIpAddress(),
                    "Failed to get scheduler commands list: " + cliResp.toStringNoBrackets(),
                    cliResp.getState());
        }

        final TclObjectList dataList = cliResp.getObjectList(0);

        if (dataList == null) {
            return;
        }

        List<String> schedulerOperations = new ArrayList<String>();

        // Each property of the first object list is one operation name, so a reply list of three
        // strings gives three operations in reply order.
        for (int i = 0; i < dataList.getPropertiesCount(); i++) {
            schedulerOperations.add(dataList.getString(i));
        }
        if (schedulerOperations.isEmpty()) {
            String message = "Failed to load schedulerOperations map";
            logger.error(5, getIpAddress() + " : " + message);
            throw new TPDConnectionException(getIpAddress(), message);
        }

        authTrackerBuilder.setSchedulerOperations(ImmutableList.copyOf(schedulerOperations));
    }

    /**
     * Callable that reports whether getfs succeeds on a fresh socket, with the socket closed in
     * try-with-resources after the check.
     */
    private class CheckFBOEnabled implements Callable<Boolean> {
        private final TPDCommInfo commInfo;

        CheckFBOEnabled(TPDCommInfo commInfo) {
            this.commInfo = commInfo;
        }

        @Override
        public Boolean call() {
            try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
                final TPDCliResponse getFsService = cliSocket
                        .sendCommandQuiet(TclPrebuiltCommands.GET_FS);
                // True only for a non-null response in an OK state; sendCommandQuiet is used, so a
                // missing command simply yields false.
                return getFsService != null && getFsService.isStateOK();
            }
        }
    }

    /**
     * Callers pass null for the bound they do not check. A null array version is logged with a
     * stack trace and thrown as TPDInvalidArrayStateException instead of being compared.
     */
    private boolean isValidVersion(final TPDVersion version, final String minVersion,
            final String maxVersion) {
        if (version != null) {
            return TPDCompareUtil.isValidVersion(version, minVersion, maxVersion);
        } else {
            TPDInvalidArrayStateException e = new TPDInvalidArrayStateException(getIpAddress(),
                    "version must not be null in isValidVersion");
            logger.error(getIpAddress() + " : version was null in isValidVersion: ", e);
            throw e;
        }
    }

    // restores rbac right descriptions from the rbac rights description list
    private void fixRight(TPDXlatType.Builder right, TPDTclAuthDataTracker.Builder authBuilder) {
        // The array's description moves to the short description, and the full description is
        // looked up from a freshly built auth tracker, so the rights description map must already
        // be in authBuilder.
        right.setShortDescription(right.getDescription());
        right.setDescription(authBuilder.build().getRbacRightDescr(right));
    }

    private void fixRight(TPDOpXlatType.Builder right, TPDTclAuthDataTracker.Builder authBuilder) {
        // The order matters because each setter overwrites the value the next one reads. With
        // short "a" and description "b", the command option becomes "a", the short description
        // becomes "b" and the description is looked up.
        right.setCmdOption(right.getShortDescription());
        right.setShortDescription(right.getDescription());
        right.setDescription(authBuilder.build().getRbacRightDescr(right));
    }

    /**
     * Reads the identifiers published at the end of loadTrackers; returns null before then or when
     * no time zone was read.
     */
    protected TimeZone getTimeZone() {
        final TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE
                .get(getCommInfo());

        return arrayIdentifiers != null ? arrayIdentifiers.getTimeZone() : null;
    }

    private void checkState(TPDArrayIdentifiersImpl.Builder arrayIdentifiersBuilder)
            throws TPDConnectionException {
        // Any state not starting with startup_done throws with the state text as its message.
        String state = getCliClient().getSystemState(false, false);
        if (!state.startsWith("startup_done")) {
            if (logger.isDebugEnabled()) {
                logger.debug(getIpAddress() + ":System State: " + state);
            }
            throw new TPDConnectionException(getIpAddress(), state);
        } else { // fetch uptime
            // The uptime is the text inside the first braces. For "startup_done {X}" the
            // replacements give "startup_done ;X;", and splitting gives tokens "startup_done " and
            // "X".
            state = state.replace('{', ';');
            state = state.replace('}', ';');
            String[] tokens = state.split(";");

            try {
                Calendar systemUptime = TPDTclXlatUtil.getCalendar(tokens[1]);
                if (arrayIdentifiersBuilder != null) {
                    arrayIdentifiersBuilder.setSystemUptime(TPDCalendar.create(
                            systemUptime));
                }
            } catch (Exception e) {
                // A missing second token or an unparsable calendar is logged at warn level, and
                // the uptime is left unset without failing the load.
                logger.warn(getIpAddress() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the version cached by getArrayIdentifiers, or null before it has run.
     */
    public TPDVersion getVersion() {
        return version;
    }
}
