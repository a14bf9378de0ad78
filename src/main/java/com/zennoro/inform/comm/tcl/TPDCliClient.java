/*
 * Manages one client's connection to an array's Tcl CLI server through a pooled socket factory,
 * and answers questions about the array from a shared identifier cache. A connect call logs in
 * through the factory, checks that the factory is not shutting down, and, for non-temporary
 * connections, compares the cached array identifiers with freshly loaded ones. It then builds the
 * translation metadata, xlat utility, object processor factory and user from the login response.
 * Most accessors read TPDArrayIdentifiers.INSTANCE by comm info and throw
 * TPDInvalidArrayStateException when nothing is cached. The ping methods borrow a single socket
 * and record the outcome in the factory, and disconnect shuts the factory down and drops the
 * translation state.
 */
package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessorFactory;
import com.zennoro.inform.comm.tcl.processor.xml.TPDTclMappingXMLReader;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocketFactory;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.tracker.TPDTclAuthDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclPersonaDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclXlatDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDUserSessionDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.comm.tcl.util.TPDXmlUtil;
import com.zennoro.inform.data.base.TPDArrayType;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDConnectionShutdownException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.exception.TPDRuntimeException;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;

import org.dom4j.Element;

public class TPDCliClient {
    private Logger logger = null;
    private static final int SOCKET_TIMEOUT = 30 * 1000; // 30 secs
    public static final String MIN_VERSION = "2.3.1";                              
    /**
     * pingSysmgrProcess treats a system state as healthy only when it starts with this prefix, so
     * "startup_done" passes and any other text fails.
     */
    public static final String STARTUP_DONE="startup_done";     

    @Deprecated
	protected TPDTclXlatUtil xlatUtil = null;

    @Deprecated
    protected TPDObjectProcessorFactory objectsFactory = null;

    /**
     * Kept as a parsed TPDVersion so it can be compared without reparsing the string each time.
     */
    private TPDVersion minVersion = null; // set to MIN_VERSION in constructor

    /**
     * Holds the last failure text recorded by the ping methods: either the system state string
     * that was not startup_done, or an exception message. A successful ping does not clear it.
     */
    protected String pingError = null;    
    /**
     * Owns login, the socket pool, the array version and the comm info, and nearly every method
     * here goes through it.
     */
    protected TPDCliSocketFactory cliSocketFactory = null;
    /**
     * Copied once from the connection IP at construction and used as the prefix in log lines and
     * exceptions.
     */
    protected String ipAddress;
    /**
     * Built by createUser during connect, and still null until then.
     */
    private TPDArrayUser user = null;

    /**
     * Each row holds an operation name, a version string and a third slot, which is null in the
     * only row.
     */
    public static final String[][] operation_perm_versionbased = {
	    { "checkvv", "3.1.1", null } };
    
	/**
	 * Maps an operation name to the array types on which it is not allowed. The map is wrapped
	 * read-only during static initialisation, so any put throws UnsupportedOperationException.
	 */
	public static final Map<String, List<TPDArrayType>> operation_perm_typebased_disallowed;
    static{
    		Map<String, List<TPDArrayType>> map = new HashMap<>();
    		// Arrays.asList gives a fixed-size list, and INSERV_V is the only type disallowed for
    		// setnode.
    		List<TPDArrayType> disallowedTypes = Arrays.asList(new TPDArrayType[]{TPDArrayType.INSERV_V});
    		map.put("setnode", disallowedTypes);
			operation_perm_typebased_disallowed = Collections.unmodifiableMap(map);
    }

    /**
     * Filled lazily by getSlicingFields and keyed by fully qualified class name. Callers only ever
     * receive copies, so they cannot change the cached lists.
     */
    @Deprecated
    private Map<String, List<String>> class2slicingFields = new HashMap<>();

    protected TPDTclMappingXMLReader tclMappingXmlReader = TPDTclMappingXMLReader.getInstance();
    
    /**
     * When true, connect skips comparing cached identifiers with fresh ones.
     */
    protected boolean tempConnection = false;

    /**
     * Set by both connect methods and cleared by disconnect. The xlat and interface tracker
     * getters prefer it and fall back to the tracker factory while it is null.
     */
    private TranslationMetaData xlatMetaData;

    /**
     * No argument construction to allow for the class to be multiple inherent.
     */
    protected TPDCliClient() {
    }

    /**
     * Opens a normal, non-temporary connection with no certificate validator.
     */
    public TPDCliClient(TPDCommInfo server) {
        this(server, false, null);
    }
    /**
     * Only builds the socket factory here, and no traffic reaches the array until connect. The
     * server argument is dereferenced right away for its connection IP.
     */
    public TPDCliClient(TPDCommInfo server, boolean tempConnection,  TPDValidateCertificateIfc validateCertificateIfc) {
        logger = Logger.getLogger(TPDCliClient.class);
        this.tempConnection = tempConnection;
        this.cliSocketFactory = new TPDCliSocketFactory(server, validateCertificateIfc);
        ipAddress = server.getConnectionIP();
        this.minVersion = TPDCalculateUtil.makeTpdVersion(MIN_VERSION);
    }

    /**
     * Establishes a cli connection using the built-in default credentials.
     * 
     * Invalid connection parameters result in a <code>TPDException</code>
     * being thrown.
     * 
     * <p>
     * <b>Note:</b> All connections should be closed using the 'disconnect' method to
     * free up resources.
     * </p>
     */
    public void connect() throws TPDException{
        this.connect("3parcim", "CHANGE_ME",
                         TPDAuthenticationMethod.CLEAR, false);
    }
    
    /**
     * Starts the socket factory with the given credentials, verifies the array
     * identifiers and sets up the translation structures and the user.
     * 
     * Invalid connection parameters result in a <code>TPDException</code>
     * being thrown.
     * 
     * @param username
     * @param password
     * @param authMethod
     * @param validatingUser
     * @throws TPDException
     */
    public void connect(String username, String password, TPDAuthenticationMethod authMethod, boolean validatingUser) throws TPDException {        	
	
        // Login failures thrown here are outside the try block below, so they reach the caller
        // unwrapped.
        cliSocketFactory.start(username, password, authMethod, validatingUser);

	// Login can succeed while the factory is being shut down, so this check turns that case into a
	// TPDConnectionException before any state is built.
	checkIsDisconnecting();
	
		// The login response later supplies the domain privileges read by createUser.
		TPDCliResponse loginResponse = cliSocketFactory.getLoginResponse();
        if (loginResponse == null) {
            throw new TPDException("No login response from array");
        }
	
	try {

            TPDArrayTrackerLoader arrayTrackerLoader = new TPDArrayTrackerLoader(cliSocketFactory, this);
	    if(!tempConnection) {
		    // A non-temporary connection expects an identifier entry to be cached already for this
		    // comm info, because equalsCriticalFields is called on it.
		    TPDArrayIdentifiersImpl cachedIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());	
		    TPDArrayIdentifiersImpl newIdentifiers = arrayTrackerLoader.getArrayIdentifiers().build();
		    // Make sure nothing has changed. With temporary connection, Array Identifiers are newly created so nothing has changed yet.
		    if (!cachedIdentifiers.equalsCriticalFields(newIdentifiers)) {
			// A change in the critical fields aborts the connect through the catch blocks below,
			// before any translation state is built.
			throw new TPDInvalidArrayStateException(this.getCommInfo().getConnectionIP(), "Array identifiers have changed.  Restarting connection.");
			} 
	    }
	    // after all trackers are loaded, proceed to initialize all structures
            final String arrayUID = this.getArrayUID();
            xlatMetaData = new TranslationMetaData(arrayUID);
            xlatUtil = TPDTclXlatUtil.getInstance(arrayUID);
	    
	    // getTimeZone calls checkArrayIdentifiers, so an identifier entry must be cached by this
	    // point or the connect fails.
	    objectsFactory = new TPDObjectProcessorFactory(arrayUID, this.getIpAddress(), this.getVersion(), this.getTimeZone());
	    // The user is created after the translation structures are built; non-static roles are
	    // looked up through the auth tracker for this array UID.
	    createUser(loginResponse, username, password, authMethod);

	    // Catches a shutdown that started while the structures above were being built.
	    checkIsDisconnecting();    

	} catch (TPDConnectionException cex) {
            // Connection exceptions are logged and rethrown unchanged, keeping their own message.
            logger.warn(ipAddress + ":" + cex.getMessage(), cex);
            throw cex;
        } catch (Exception nex) {
	    // Any other exception, including runtime ones, is logged with its cause and replaced by a
	    // TPDConnectionException with a fixed message, so callers see only that message.
	    logger.warn(ipAddress + ":" + nex.getMessage(), nex);
	    throw new TPDConnectionException(getIpAddress(), "Factory was shutdown while client was connecting");
	    }
    }

    /**
     * Unlike connect, this loads the trackers explicitly from the login details, skips the
     * identifier comparison, and does not call createUser itself. The user-validation flag passed
     * to the factory is always false.
     */
    public void connectAndLoadArrayTrackers(String username, String password, TPDAuthenticationMethod authMethod) throws TPDException {

        cliSocketFactory.start(username, password, authMethod, false);
	
	checkIsDisconnecting();
		TPDCliResponse loginResponse = cliSocketFactory.getLoginResponse();
        if (loginResponse == null) {
            throw new TPDException("No login response from array");
	    }
	
	try {
		final String arrayUID = this.getArrayUID();
            TPDArrayTrackerLoader arrayTrackerLoader = new TPDArrayTrackerLoader(cliSocketFactory, this);
            // Trackers are loaded before the metadata and processor factory are constructed from
            // this array UID.
            arrayTrackerLoader.loadTrackers(loginResponse, username, password, authMethod);
            xlatMetaData = new TranslationMetaData(arrayUID);
            xlatUtil = TPDTclXlatUtil.getInstance(arrayUID);
	    objectsFactory = new TPDObjectProcessorFactory(arrayUID, this.getIpAddress(), this.getVersion(), this.getTimeZone());
	    checkIsDisconnecting();    

	} catch (TPDConnectionException cex) {
            logger.warn(ipAddress + ":" + cex.getMessage(), cex);
            throw cex;
        } catch (Exception nex) {
	    logger.warn(ipAddress + ":" + nex.getMessage(), nex);
	    throw new TPDConnectionException(getIpAddress(), "Factory was shutdown while client was connecting");
	    }
    }

    /**
     * Called before and after the connect work, because the factory can enter its disconnecting
     * state at any point during login.
     */
    private void checkIsDisconnecting() throws TPDConnectionException {
	if(this.cliSocketFactory.isDisconnecting()) {
	    // there was no exception while logging in but the socket factory is disconnecting. 
	    // A likely cause is that the array went into a different state while the user was logging-in
	       throw new TPDConnectionException(getIpAddress(), "Factory was shutdown while client was connecting");
	}
    }

    /**
     * This is the guard used by most accessors below. Because it throws when no entry exists,
     * their own null branches only matter if the entry vanishes between the two lookups.
     */
    private void checkArrayIdentifiers() throws TPDInvalidArrayStateException {
       
	if(TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo()) == null) {
	    	throw new TPDInvalidArrayStateException(getIpAddress(), "Array Identifiers must not be null");
		
	 }
	}

    /**
     * Shuts down the factory and drops the translation state. The user and processor factory are
     * kept, and tracker lookups fall back to the factory afterwards.
     */
    public void disconnect() 
    {
    	cliSocketFactory.getCommInfo();
    	
        cliSocketFactory.shutdown();
	xlatUtil = null;
	xlatMetaData = null;
    }



    /**
     * The version can be null before login, and isSameVersion and isValidVersion throw in that
     * case.
     */
    public TPDVersion getVersion() {
        return cliSocketFactory.getVersion();
    }

    public TPDArrayUser getUser(){
    	return user;
    }
 
    public String getIpAddress() {
		return ipAddress;
    }
    public TPDCommInfo getCommInfo() {
    	return cliSocketFactory.getCommInfo();
    }
    /**
     * Asks for the system state quietly over a ping socket, so most failures come back as text
     * rather than exceptions. The result is pushed to the factory with setPing on every call,
     * whether it succeeds or fails.
     */
    public boolean pingSysmgrProcess(){
	boolean pingOk = true;
    try {
        String state = getSystemState(true, true);
	    // For example, "startup_done" passes, while a null state or an error text returned by
	    // getSystemState fails and is stored as pingError.
	    if(state == null || !state.startsWith(STARTUP_DONE)) {
		    pingError = state;
			pingOk = false;
		}
	} catch (TPDConnectionException|TPDConnectionShutdownException ex) {
            logger.warn(ipAddress + ":" + ex.getMessage());
        	pingError = ex.getMessage();
		pingOk = false;
	}
	cliSocketFactory.setPing(pingOk);
	if(!pingOk) {
		logger.warn("Ping of sysmgr failed for " + getCommInfo());
		}
	return pingOk;
    	 }

    /**
     * Borrows one socket and sends GET_SESSIONMEM. The factory may issue sockets only when that
     * response comes back with an OK state; every other outcome switches issuing off and returns
     * false.
     */
    public boolean pingTclServer() {        
    	TPDCliResponse getsessmem = null;
    	
    	try {
					
			try(TPDCliSocket cliSocket = cliSocketFactory.getSocket(1, true))
					{
				// This will throw a TPDConnectionException
				// If we can't get a socket from the socket pool				
						getsessmem = cliSocket.sendCommand(TclPrebuiltCommands.GET_SESSIONMEM);
				
					}
		} catch (TPDConnectionShutdownException | TPDConnectionException  ex) {
            // A plain connection or shutdown failure only disables socket issuing and records the
            // message, with no restart notification.
            cliSocketFactory.canIssueSockets(false);
			pingError = ex.getMessage();
			return false;
		} catch (Exception ex) {
			// certificate may have become invalid, tell the user to reconnect!
		if (ex instanceof CertificateException || ex.getCause() instanceof SSLHandshakeException) {
			logger.warn(1, getIpAddress() + ": Certificate has become invalid", ex);
			TPDApiAdapter.getInstance().notifyRestartConnection(this.getIpAddress(), this.getArrayUID(), false, ex.getMessage());
		}
		else if (ex instanceof TPDInvalidArrayStateException || ex.getCause() instanceof TPDInvalidArrayStateException) {
			// Whoa... this calls for a restart!
			logger.warn(1, getIpAddress()+": Array state has become invalid", ex);
			TPDApiAdapter.getInstance().notifyRestartConnection(this.getIpAddress(), this.getArrayUID(), false, ex.getMessage());
				
			}
		else if(ex instanceof TPDConnectionException) {
			// If this is here for a socket connection exception, 
			// then the array is unreachable.
			// There is not much value to log this at a warn level each time a ping fails
			logger.debug(getIpAddress()+" : Communication problem with array, temporarily shutting down socket pool");
			}				
            cliSocketFactory.canIssueSockets(false);
			pingError = ex.getMessage();
			return false;
		}
		
		// A null or non-OK response disables issuing without setting pingError.
		if ((getsessmem != null) && getsessmem.isStateOK()) {
			cliSocketFactory.canIssueSockets(true);
			return true;
			}
		cliSocketFactory.canIssueSockets(false);

		return false;
	}

    public TPDUserRole getRole(long domainID) {
        // Relies on connect having created the user.
        return user.getRole(domainID);
    }

    /**
     * Compares only the base part of the version, and it must match exactly.
     */
    public boolean isSameVersion(String versionBase) {
	TPDVersion version = getVersion();
	if(version != null) {

        return version.getBase().equals(versionBase);
	} else {
		throw new TPDInvalidArrayStateException(this.ipAddress, "version must not be null in isSameVersion" );
	}

    }

    /**
     * The range check itself is done by TPDCompareUtil. A null array version is logged with the
     * array UID and then thrown.
     */
    public boolean isValidVersion(String minVersion, String maxVersion) {
	return isValidVersion(this.getVersion(), minVersion, maxVersion);

	}

    private boolean isValidVersion(TPDVersion version, String minVersion, String maxVersion) {
	if(version != null) {
            return TPDCompareUtil.isValidVersion(version, minVersion, maxVersion);
	} else {
		TPDInvalidArrayStateException inv =  new TPDInvalidArrayStateException(this.ipAddress, "version must not be null in isValidVersion" );
		logger.error(5, ipAddress + ":" + getArrayUID() + " : version was null in isValidVersion: ", inv);
		throw inv;
	}
	}

    public void updateArrayName() {
	// loads the array identifiers if none are cached, otherwise refreshes the cached array name from the array
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers == null) {
	    // With no cached entry, identifiers are built from the array and stored under the array
	    // UID. Connection errors become an unchecked TPDRuntimeException.
	    try {
	    TPDArrayTrackerLoader arrayTrackerLoader = new TPDArrayTrackerLoader(cliSocketFactory, this);
            TPDArrayIdentifiersImpl.Builder builder = arrayTrackerLoader.getArrayIdentifiers();
			TPDArrayIdentifiers.INSTANCE.put(this.getArrayUID(), builder);
			
	    } catch (TPDConnectionException cex) {
		throw new TPDRuntimeException(cex);
	    }
	} else {
		// With an entry cached, only the name is refreshed. A failed GET_SYS_NOPSBAT is logged and
		// leaves the cache unchanged.
		TPDCliResponse getsys = null;
       
    
            try(TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			getsys = cliSocket.sendCommand(TclDynamicCommands.GET_SYS_NOPSBAT.build());
			} catch (TPDException ex) {
            logger.error(5, "Error occured updating array name", ex);
        }		
	
		if ((getsys != null) && getsys.isStateOK()) { 
			
							
			TclObjectList getsysObjectlist = getsys.getObjectList(0);				
			// The name is read from the first object list, field "name" of interface "getsysInd",
			// using the interface tracker.
			String name = TclXlatUtil.getName(this.getTclIfcDataTracker(), getsysObjectlist, "getsysInd", "name");
				
			// The builder starts as a copy of the cached identifiers, so only the name is
			// replaced. Note that the entry is stored by array UID, while reads here go by comm
			// info.
			TPDArrayIdentifiersImpl.Builder builder = TPDArrayIdentifiersImpl.newBuilder(arrayIdentifiers);
			builder.setName(name);
			TPDArrayIdentifiers.INSTANCE.put(this.getArrayUID(), builder);
		}
	
	}
    }

    /**
     * Unlike the other accessors, this throws directly instead of calling checkArrayIdentifiers
     * first.
     */
    public TPDDevType getDefaultDevType() {
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return arrayIdentifiers.getDefaultDevType(); 	    
	} else {
		throw new TPDInvalidArrayStateException(getIpAddress(), "Array Identifiers must not be null");
	}
    
    }
	
    /**
     * This accessor and the similar ones below return null, -1 or false when the second lookup
     * finds nothing, but checkArrayIdentifiers has normally thrown before then.
     */
    public TPDDevSpeed getDefaultDevSpeed(TPDDevType devType) { 
        checkArrayIdentifiers();
    	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
    	if(arrayIdentifiers != null) {
    	    return arrayIdentifiers.getDefaultDevSpeed(devType);
    	} else {
    		return null;
    	}
    	
    }

    public String getServiceID() {
        checkArrayIdentifiers();
		TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
		if(arrayIdentifiers != null) {
			   
		    return arrayIdentifiers.getServiceID();
		} else {
			return null;
		}
	
    }

    /**
     * Read from the comm info rather than the identifier cache, so it works before any identifiers
     * are loaded.
     */
    public String getArrayUID() {
        return getCommInfo().getArrayUID(); 
    
    }
    protected String getArrayModel() {
        checkArrayIdentifiers();
        TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
        if(arrayIdentifiers != null) {		   
            return arrayIdentifiers.getModel();
        } else {
		return null;
	}
    }
	
    public String getArraySerial() {
        checkArrayIdentifiers();
        TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
        if(arrayIdentifiers != null) {
            return arrayIdentifiers.getSerial();
        } else {
            return null;
    	}
    }
	
    public String getArrayName() {
        checkArrayIdentifiers();
		TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
		if(arrayIdentifiers != null) {
			   
		    return arrayIdentifiers.getName();
		} else {
			return null;
		}
	
    }

    public long getArrayID() {
		checkArrayIdentifiers();
		TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
		if(arrayIdentifiers != null) {
		    return arrayIdentifiers.getId();
		} else {
			return -1;
		}
		
    }
    public Calendar getSystemUptime(){
        checkArrayIdentifiers();
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return TPDCalendar.toCalendar(arrayIdentifiers.getSystemUptime());
	} else {
		return null;
	}
    }
    public boolean isTypeS() {
        checkArrayIdentifiers();
		TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
		if(arrayIdentifiers != null) {
		    return arrayIdentifiers.isTypeS();
		} else {
			return false;
		}
    }
    public boolean isTypeE() {
	checkArrayIdentifiers();
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return arrayIdentifiers.isTypeE();
	} else {
		return false;
	}
    }
    protected boolean isQuadPort() {
	checkArrayIdentifiers();
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return arrayIdentifiers.isQuadPort();
	} else {
		return false;
	}
    }
    public boolean isTitan() {
	checkArrayIdentifiers();
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return arrayIdentifiers.isTitan();
	} else {
		return false;
	}
    }
    public boolean isOrion() {
	checkArrayIdentifiers();
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return arrayIdentifiers.isOrion();
	} else {
		return false;
	}
    }
    public boolean isChimera() {
	checkArrayIdentifiers();
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return arrayIdentifiers.isChimera();
	} else {
		return false;
	}
    }
    public boolean isEOS() {
		checkArrayIdentifiers();
		TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(getCommInfo());
		if(arrayIdentifiers != null) {
		    return arrayIdentifiers.isEOS();
		} else {
			return false;
		}
    }
    public TimeZone getTimeZone() {
		checkArrayIdentifiers();
		TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
		if(arrayIdentifiers != null) {
		    return arrayIdentifiers.getTimeZone();
		} else {
			return null;
		}
    }
    protected List<TPDDevType> getAvailableDevType() {
        checkArrayIdentifiers();
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return arrayIdentifiers.getAvailDevTypes();
	} else {
		return null;
	}
    }
    protected List<TPDDevType> getCageAvailableDevType(long cageID) {
        checkArrayIdentifiers();
	TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo());
	if(arrayIdentifiers != null) {
	    return arrayIdentifiers.getCageAvailDevTypes(cageID);
	} else {
		return null;
	}
    }
    
    public TPDArrayIdentifiersImpl getArrayIdentifiers() {
        // Returns the cached instance itself; with nothing cached it throws instead of returning
        // null.
        checkArrayIdentifiers();
    	return TPDArrayIdentifiers.INSTANCE.get(this.getCommInfo()); 	
    }


    /**
     * Sends GET_SYS_OBJS and reads the "ServiceProcessorCookie" entry from the "sysparms" list of
     * interface getsysInd. Every failure surfaces as a TPDConnectionException: a socket error, a
     * null response, a missing cookie, or a non-OK or empty response, which carries the response
     * text.
     */
    public String getServiceProcessorId() throws TPDConnectionException {
	
	TPDCliResponse getsys =null;
    	try(TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			getsys = cliSocket.sendCommand(TclPrebuiltCommands.GET_SYS_OBJS);
		} catch (TPDException ex) {
			throw new TPDConnectionException(ex);
		}

        if(getsys == null) {
            throw new TPDConnectionException(getIpAddress(), "Failed to get system information");
        }
    
	if (getsys.isStateOK() && !getsys.isEmpty()) {
		TclObjectList getsysObjectlist = getsys.getObjectList(0);
		
		TclObjectList sysParamsList = TclXlatUtil.getObjectList(this.getTclIfcDataTracker(), getsysObjectlist, "getsysInd", "sysparms"); 
		String spid = null;
		if(sysParamsList != null) {
			// The sysparms list is turned into a name-to-value map before the cookie is looked up
			// by name.
			Map<String, String> sysParamsMap = TclXlatUtil.getMapOfStrings(sysParamsList);
			spid = sysParamsMap != null ? sysParamsMap.get("ServiceProcessorCookie") : null;
	    }
	    if(spid == null) {
		throw new TPDConnectionException(getIpAddress(), "Got a null ServiceProcessorCookie from getsys command");
	    }
	    return spid;
	} 			
	throw new TPDConnectionException(getIpAddress(), getsys.toStringNoBrackets(true));	  
    } 

	/**
	 * Acts only when userName is the connected user, and otherwise does nothing. The connect call
	 * builds a new user object, which replaces the one that was just updated.
	 */
	protected void updatePassword(String userName, String newPassword) throws TPDException {
		if (user.getName().equals(userName)) {
			user.setPassword(newPassword);
			// Tears down both the translation state and the factory's connection before connect
			// restarts the factory with the stored name, new password and auth method.
			disconnect();
			cliSocketFactory.disconnect();
			connect(user.getName(), user.getPassword(), user.getAuthMethod(), false);
		}
	}

    /**
     * Returns the first object list of the GET_SYSMGR response, without brackets. When quiet is
     * true, failures come back as text instead of exceptions; for example, an exception "x" whose
     * cause is "y" returns "x : y".
     */
    public String getSystemState(boolean quiet, boolean pingSocket) throws TPDConnectionException {
        TPDCliResponse getsysmgr = null;
        try {
			try(TPDCliSocket cliSocket = cliSocketFactory.getSocket(1, true)) {				
					// This will throw a TPDConnectionException
					// If we can't get a socket from the socket pool
					getsysmgr = cliSocket.sendCommand(TclPrebuiltCommands.GET_SYSMGR);
					}
        } catch(Exception ex) {
		// certificate may have become invalid, tell the user to reconnect!
	    if (ex instanceof CertificateException || ex.getCause() instanceof CertificateException) {
		logger.debug(getIpAddress() + ": Certificate has become invalid", ex);
		TPDApiAdapter.getInstance().notifyRestartConnection(this.getIpAddress(), this.getArrayUID(), false, ex.getMessage());
	    }
	    if(quiet) {
	    	if(logger.isDebugEnabled())
	    		logger.debug(ipAddress + ":" + ex.getMessage(), ex);
	    	return ex.getMessage() + (ex.getCause() != null ? " : " + ex.getCause().getMessage() : "");
	    } else {
	        throw new TPDConnectionException(getIpAddress(), ex);
	    }
        }
	
	// This localized message is used both for a null response and for a response with no object
	// list.
	String errorGetSys = TPDI18N.getLocalizedString("Error.GET_SYSSTATE");
	
        if (getsysmgr == null) {
	    if(quiet) {
	    	return errorGetSys;
	    } else {
	        throw new TPDConnectionException(getIpAddress(), errorGetSys); 		
        }
	    }
		TclObjectList list = getsysmgr.getObjectList(0);
		if(list != null) {
		    return list.toStringNoBrackets(false);
		} 
	    if(quiet) {
	      return errorGetSys;
	    } else {
        throw new TPDConnectionException(getIpAddress(), errorGetSys);
	    }
    }

    /**
     * Builds a map from command name to its permission code and RBAC right using GET_PERMCODES. It
     * returns null when the factory is disconnecting or the response holds no list, and throws on
     * a non-OK state. Null entries are skipped, a repeated command name keeps the last entry, and
     * an empty map is logged as an error but still returned.
     */
    public Map<String, TPDTclAuthDataTracker.OperationPermission> makeOpPermissions() throws TPDConnectionException {
         
		final Map<String, TPDTclAuthDataTracker.OperationPermission> operationPermMap = new HashMap<>();	
		
		TPDCliResponse response = null;
		try(TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
		response = cliSocket.sendCommand(TclPrebuiltCommands.GET_PERMCODES);
		} catch (TPDException ex) {
			throw new TPDConnectionException(ex);
		}
		// Checked before the response state so that a shutdown yields null rather than a
		// permission-code error.
		if(cliSocketFactory.isDisconnecting()) {
			logger.warn(5, this.getIpAddress() + ":" + getArrayUID() + " : Socket factory disconnecting in TPDCliClient.makeOpPermissions" );
 		    return null;
		}
		if(!response.isStateOK()) {
			throw new TPDConnectionException(this.getIpAddress(), "Failed to get tpd permission codes list: " 
					+ response.toStringNoBrackets(), response.getState());
		} 

        TclObjectList allList = response.getObjectList(0);
		if(allList == null) {
			logger.warn(5, this.getIpAddress() + ":" + getArrayUID() + " : data list was empty in TPDCliClient.makeOpPermissions" );
			return null;
		}
        List<TclObjectList> permCodesList = allList.getLists(); 
		permCodesList.forEach(permCodes -> {
			if(permCodes == null) {
				return;
			}
			TPDTclInterfaceDataTracker ifcTracker = getTclIfcDataTracker();
			// Each entry is read by field name through the interface tracker for interface
			// getpermcodesInd.
			String command = TclXlatUtil.getString(ifcTracker, permCodes, "getpermcodesInd", "command"); 
			long permission = TclXlatUtil.getLong(ifcTracker, permCodes, "getpermcodesInd", "permission");
			String rbacRight = TclXlatUtil.getString(ifcTracker, permCodes, "getpermcodesInd", "rbacright");		
			
			operationPermMap.put(command, new TPDTclAuthDataTracker.OperationPermission(permission, rbacRight));
		});

		if(operationPermMap.isEmpty()) {
			logger.error(5, this.getIpAddress() + ":" + getArrayUID() + " : operationPermMap empty in makeOpPermissions, all = " + allList.toString() );
			}
		
		return operationPermMap;
    } // makeOpPermissions

    
    /**
     * Returns null and leaves the current user untouched when the array UID is null. Each
     * privilege list in the login response holds the domain ID at index 0 and the permission code
     * at index 1, and each one becomes a TPDDomainPriv carrying its resolved role.
     */
    public TPDArrayUser createUser(TPDCliResponse loginResponse, String username, String password, TPDAuthenticationMethod authMethod) {
		if(getArrayUID() == null) {
			return null;
			}
		user = new TPDArrayUser();
		user.setName(username);
		user.setPassword(password);
        user.setAuthMethod(authMethod);

		// For example, array UID "A1" and user "admin" give "A1-user-admin".
		String userUID = this.getArrayUID() + "-" + "user-" + user.getName();
		user.setUID(userUID);
		
		List<TPDDomainPriv> userPrivList = new ArrayList<>();
        
        // getLists(2) on the first object list of the login response supplies the privilege
        // entries.
        List<TclObjectList> allPrivLists = loginResponse.getObjectList(0).getLists(2); 
		for(TclObjectList privList : allPrivLists) {			
			int domainID = privList.getInteger(0);
			long permission = privList.getLong(1);
			
			TPDUserRole role = new TPDUserRole();

			// populate a static role first, if it doesn't succeed, look for a rbac role next
			TPDStaticRole staticRole = TPDStaticRole.getEnum(permission);
			// A static role takes its name from the lowercased enum name and its ID from the enum
			// value.
			if (staticRole != TPDStaticRole.UNKNOWN) { 
				role.setStaticRole(staticRole); 
				role.setName(staticRole.name().toLowerCase());
				role.setID(staticRole.getEnumValue());
			} else {
				// Other permission codes are resolved as RBAC roles by the auth tracker, so that
				// tracker must already be loaded for this array UID.
				TPDRbacRole rbacRole = this.getTclAuthTracker().getRbacRole(permission);
				role.setRbacRole(rbacRole);
				role.setID(rbacRole.getID());
				role.setName(rbacRole.getName());
				}

			// Both the role and the privilege get UIDs scoped to the array UID.
			setUID(role);
			
			TPDDomainPriv priv = new TPDDomainPriv();
			priv.setDomainID(domainID);
			priv.setUserRole(role);
			TPDUidUtil.setUID(getArrayUID(), priv);
			userPrivList.add(priv);
		}
		user.setDomainPriv(userPrivList);
		
		return user;
	}

	/**
	 * Protected, so a subclass can change how role UIDs are assigned; createUser calls it once per
	 * role.
	 */
	protected void setUID(TPDUserRole role) {      	
		TPDUidUtil.setUID(this.getArrayUID(), role);
	}

    // uses mapping xml to get ifcName for client class that has tag association-xlat
        protected String getInterfaceName(Class cls) {
		Element element = 
	    	TPDTclMappingXMLReader.getInstance().getClassElement(cls.getName(), false);
		// Takes the ifc-name of the first property-simple child. The class element must exist in
		// the mapping XML and have at least one such child.
		List simpleElements = element.elements("property-simple");
		Element simpleElement = (Element) simpleElements.get(0);
		return simpleElement.attributeValue("ifc-name");
	}

    /**
     * Retrieves the SSL certificates through the socket factory.
     * 
     * @return The SSL certificates.
     * @throws TPDException 
     */
        public TPDCertificate[] getCertificate() throws TPDException {
                return cliSocketFactory.getCertificate();
        }
    /**
     * Retrieves the specified array's tclXlatDataTracker.
     * 
     * @param arrayUID
     * @return  the retrived data tracker, or null.
     */
        protected static TPDTclXlatDataTracker getTclXlatDataTracker(String arrayUID) {
                return TPDTclDataTrackerFactory.getInstance().getXlatTracker(arrayUID);
        }

    /**
     * Retrieves the specified array's tclInterfaceDataTracker.
     * 
     * @param arrayUID
     * @return  the retrived data tracker, or null.
     */
        protected static TPDTclInterfaceDataTracker getTclIfcDataTracker(String arrayUID) {
                return TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID);
        }

    /**
     * Retrieves the specified array's tclPersonaDataTracker.
     * 
     * @param arrayUID
     * @return  the retrived data tracker, or null.
     */
        protected static TPDTclPersonaDataTracker getTclPersonaTracker(String arrayUID) {
                return TPDTclDataTrackerFactory.getInstance().getPersonaTracker(arrayUID);
        }

    /**
     * Null before connect and after disconnect.
     */
    protected TranslationMetaData getXlatMetaData() {
	return xlatMetaData;
    }

    protected TPDTclXlatDataTracker getTclXlatDataTracker() {
	// Once connected, the metadata's tracker is used; otherwise the factory is asked by array UID.
	if(xlatMetaData != null )
	    return xlatMetaData.xlatTracker();
    	return TPDTclDataTrackerFactory.getInstance().getXlatTracker(getArrayUID());
    }
        
    protected TPDTclInterfaceDataTracker getTclIfcDataTracker() {
	if(xlatMetaData != null )
	    return xlatMetaData.ifcTracker();
        return TPDTclDataTrackerFactory.getInstance().getIfcTracker(getArrayUID());
    }

	protected TPDTclPersonaDataTracker getTclPersonaTracker() {
	        // Unlike the xlat and interface getters, this always looks up the tracker from the
	        // factory.
	        return getTclPersonaTracker(this.getArrayUID());
	}

    protected TPDTclAuthDataTracker getTclAuthTracker() {

        return TPDTclDataTrackerFactory.getInstance().getAuthTracker(getArrayUID());
		}

	protected TPDUserSessionDataTracker getUserSessionTracker() {
        return TPDTclDataTrackerFactory.getInstance().getUserSessionTracker(getArrayUID());
    }

    /**
     * Gathers the field names mapped for the class that are valid for the current firmware
     * version, then caches them as a list. The order comes from a HashSet, so it is unspecified.
     */
    @Deprecated
    protected List<String> getSlicingFields(Class cls) {
    	String className = cls.getName();

    	if(class2slicingFields.containsKey(className)) {
    		// Returns a copy so callers can change the list without altering the cache.
    		return TPDCollectionUtil.copy(class2slicingFields.get(className));
	    }

        // Get a list of valid fields in the class
    	Set<String> fieldsSet = new HashSet<>();

        Element classElement = tclMappingXmlReader.getClassElement(className, false);
        addFields(fieldsSet, classElement);

        List<String> slicingFields = new ArrayList<>();
        slicingFields.addAll(fieldsSet);

        class2slicingFields.put(className, slicingFields);
        return TPDCollectionUtil.copy(slicingFields);
    }

    @Deprecated
    private void addFields(Set<String> fields, Element mainElement) {
        addFieldNames(fields, mainElement, "property-simple");
        addFieldNames(fields, mainElement, "property-typexlat");
        addFieldNames(fields, mainElement, "property-class");
        addFieldNames(fields, mainElement, "property-list");
		addFieldNames(fields, mainElement, "property-list-simple");
        // complex elements contribute their list name, or their nested fields if they have none
        Iterator<?> complexIt = mainElement.elementIterator("property-complex");
        if(complexIt == null)
       	   return;

		while(complexIt.hasNext()) {
			Element complexElement = (Element)complexIt.next();
			// if the element isn't applicable to this version of firmware, skip.
			if(!TPDXmlUtil.isValidVersion( complexElement, getVersion()) ) {
				continue;
			}
			String complexListName = complexElement.attributeValue("list-name");
			if(complexListName != null) {
			   fields.add(complexListName);
			} else {
				addFields(fields, complexElement);
			}
		} // complex elements
    }

    @Deprecated
    private void addFieldNames(Set<String> fields, Element classElement, String elementName) {
        Iterator<?> elementsIt = classElement.elementIterator(elementName);
        if(elementsIt == null)
           return;

        while(elementsIt.hasNext()) {
       	   Element element = (Element)elementsIt.next();
	   // if the element isn't applicable to this version of firmware, skip.
       	   if(!TPDXmlUtil.isValidVersion( element, getVersion()) ) {
       		   continue;
       	   }

       	   String ifcName = element.attributeValue("ifc-name");
	   		String ifcListName = element.attributeValue("list-name");
	   	   	if(!TPDStringUtil.nonNullEquals(ifcListName, "MAIN")) {
		   		// An index of -1 means the tracker has no such field, and the name is left out.
		   		if(getTclIfcDataTracker(getArrayUID()).getInterfaceIndex(ifcName, ifcListName) != -1 ) {
		   			fields.add(ifcListName);
		   			}
			} else {
				String ifcPropName = element.attributeValue("ifc-property");
				if(ifcPropName != null && 
						getTclIfcDataTracker(getArrayUID()).getInterfaceIndex(ifcName, ifcPropName) != -1 ) {
					fields.add(ifcPropName);
					}
			}
		
        } // while
    }

    public boolean isMyUserConnection(TPDUserConnection userConnection) {
		// Decides through the factory whether the connection belongs to this client's sessions.
		return this.cliSocketFactory.isMyUserConnection(userConnection);
    }

    /**
     * Borrows a socket from the pool and closes it with try-with-resources after a single quiet
     * send.
     */
    public TPDCliResponse sendCommandQuiet(TclServerCommand command) {
    	try(TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			return cliSocket.sendCommandQuiet(command);
    	} 
    }

    /**
     * Sends every command in order over one borrowed socket. Responses are keyed by each command's
     * trackingHash, so two commands with equal hashes keep only the later response, and no
     * commands give an empty map.
     */
    public Map<Integer, TPDCliResponse> sendCommandsQuiet(TclServerCommand... commands) {
    	Map<Integer, TPDCliResponse> responseMap = new HashMap<>();		

    	try(TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
    		for (TclServerCommand command: commands) {
    			responseMap.put(command.trackingHash(), cliSocket.sendCommandQuiet(command));
    			}    			
    		}
    	return responseMap;
    }

}
