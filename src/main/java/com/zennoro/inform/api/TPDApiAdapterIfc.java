package com.zennoro.inform.api;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.zennoro.inform.api.direct.TPDDisconnectStatus;
import com.zennoro.inform.api.direct.TPDSessionCredentials;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomainPriv;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Contract for the connection, permission and metadata services used by server code. Most calls
 * are keyed by the tpdInstanceID returned from connect().
 */
public interface TPDApiAdapterIfc {

    /**
     * Tells listeners that the connection for arrayUId and tpdInstanceID is being restarted.
     * refreshData asks them to reload data, and message is passed along for display.
     */
    public void notifyRestartConnection(String arrayUId, String tpdInstanceID, boolean refreshData, String message);

    /**
     * Tells listeners that the connection is being shut down, with the same arguments as a
     * restart.
     */
    public void notifyShutdownConnection(String arrayUId, String tpdInstanceID, boolean refreshData, String message);

    /**
     * Tells listeners that the password of the user behind tpdInstanceID was changed.
     */
    public void notifyUserPasswordChanged(String arrayUId, String tpdInstanceID);

    /**
     * Login failure is reported by array name, since no instance ID is given here.
     */
    public void notifyUserLoginFailed(String arrayUId, String arrayName, boolean refreshData, String message);

    /**
     * Tells listeners that the stored trusted credential for the connection is no longer valid.
     */
    public void notifyTrustedCredentialInvalid(String arrayUId, String tpdInstanceID, boolean refreshData,
            String message);

    /**
     * Register a TPDConnectionListener. TPDApi will fire TPDConnectionEvent
     * objects to all listeners.
     *
     * @param listener
     *            The TPDConnectionListener to register.
     */
    public void addConnectionListener(TPDConnectionListener listener);

    /**
     * Remove a TPDConnectionListener.
     *
     * @param listener
     *            The TPDConnectionListener to remove.
     */
    public void removeConnectionListener(TPDConnectionListener listener);

    /**
     * Register a global TPDLoadListener. TPDApi will fire TPDLoadEvent objects
     * to all global load listeners.
     *
     * @param listener
     *            The TPDLoadListener to register.
     */
    public void addGlobalLoadListener(TPDLoadListener listener);

    /**
     * Unregisters a listener added with addGlobalLoadListener.
     */
    public void removeGlobalLoadListener(TPDLoadListener listener);

    /**
     * True once the first global load has finished for the named array.
     */
    public boolean isInitialGlobalLoadComplete(String arrayName);

    /**
     * Make a connection to the specified array.
     *
     * @param arrayName
     *            The array name or IP address to connect to.
     * @param userName
     *            The user name to use for the connection.
     * @param password
     *            The password to use for the connection.
     * @param secure
     *            True = use https; False = use http.
     * @param timeout
     *            Timeout in seconds for the connection.
     */
    public String connect(String arrayName, String userName, String password, boolean secure,
            int portPreference, int timeout, String domain, String locale, TPDAuthenticationMethod identifiedBy)
        throws TPDException;

    /**
     * Destroy a connection to the specified array.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @return A TPDDisconnectStatus containing the result of the disconnect
     *         operation.
     */
    public TPDDisconnectStatus disconnect(String arrayName, String tpdInstanceID);

    /**
     * Disconnect by array name. notify controls whether listeners are told, and refreshData and
     * message are handed to them.
     */
    public TPDDisconnectStatus disconnect(String arrayName, boolean refreshData, boolean notify, String message);

    /**
     * Get the security status of the specified connection.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @return True = connection to array is secure; False = connection is not
     *         secure.
     */
    public boolean isConnectionSecure(String tpdInstanceID);

    /**
     * Get privileges of the user in all domains
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @return List of domain privileges of the user
     */
    public List<TPDDomainPriv> getUserPrivileges(String tpdInstanceID);

    /**
     * Is the specified instanceID associated with the current connected user
     * with the specified user name?
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param userName
     *            The user name to match.
     * @return True = the instanceID is associated with the specified user name.
     */
    public boolean isCurrentUser(String tpdInstanceID, String userName);

    /**
     * Is password same as the current user's ?
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param password
     *            new password to match
     * @return true, if successful
     */
    public boolean isSamePasword(String tpdInstanceID, String password);

    /**
     * Return true if the specified operation is allowed for the current
     * connected user.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param operation
     *            The operation to check.
     * @return True = operation is allowed for the current user.
     */
    public boolean isOperationAllowed(String tpdInstanceID, TPDOperation operation);

    /**
     * Return true if the specified operation is allowed for the current
     * connected user and the specified license feature is installed.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param operation
     *            The operation to check.
     * @param licenseFeature
     *            The feature license that must also be installed for the
     *            operation to be allowed.
     * @return True = operation is allowed for the current user.
     */
    public boolean isOperationAllowed(String tpdInstanceID, TPDOperation operation, long licenseFeature);

    /**
     * Determine if the specified operation will work with the target object.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param operation
     *            The operation to check.
     * @param objectSet
     *            The objectSet containing the target object.
     * @return True = the specified operation can be applied to the target
     *         object.
     */
    public boolean isOperationAllowed(String tpdInstanceID, TPDOperation operation, TPDObjectSet objectSet);

    /**
     * Returns true if the specified operation is allowed for the current
     * connected user and the domain test also passes.
     *
     * @param object
     *            The object to check.
     * @param operation
     *            The operation to check.
     * @return True = operation is allowed for the current user.
     */
    public boolean isDomainOperationAllowed(TPDBaseObject object, TPDOperation operation);

    /**
     * Get a count of current API instances.
     *
     * @return The count of current API instances.
     */
    public int getConnectionCount();

    /**
     * Get a list of IP addresses of current connections.
     *
     * @return The IP addresses of current connections.
     */
    public List<String> getConnectedIPs();

    /**
     * Get the value of the specified array model constant.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param name
     *            The public name of the constant to retrieve.
     * @return The value of the specified constant.
     */
    public Number getConstant(String tpdInstanceID, String name);

    /**
     * Check if the interface has the specified property.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param ifcName
     *            The interface name.
     * @param property
     *            The interface property name.
     * @return True = the specified interface property is defined.
     */
    public boolean isIfcHasProperty(String tpdInstanceID, String ifcName, String property);

    /**
     * Check if the array is running the specified version.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param version
     *            The version string to match.
     * @return True = the same version.
     */
    public boolean isSameVersion(String tpdInstanceID, String version);

    /**
     * Get the license for the specified connection.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @return The license of the array.
     */
    public TPDLicense getLicense(String tpdInstanceID);

    /**
     * Check if the array version supports the specified interface.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param version
     *            The version string to check.
     * @param ifcName
     *            The interface name.
     * @return True = the version is valid.
     */
    public boolean isValidVersion(String tpdInstanceID, String version, String ifcName);

    /**
     * Return the array name for the specified connection.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @return The array name for the specified connection.
     */
    public String getArrayName(String tpdInstanceID);

    /**
     * Returns a list of arrays names associated with a super array we are
     * connected to
     *
     * @param tpdInstanceIDs
     *
     * @return The list of arrays names associated with the super array
     */
    public List<String> getArrayNames(List<String> tpdInstanceIDs);

    /**
     * Return the serial number for the specified connection.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @return The serial number for the specified connection.
     */
    public String getArraySerial(String tpdInstanceID);

    /**
     * Return the full array name for the specified connection.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @return The full array name for the specified connection.
     */
    public String getArrayLongName(String tpdInstanceID);

    /**
     * Records who is logged in and how, for later retrieval with getSessionCredentials().
     * indirectArray marks an array reached through another connection.
     */
    public void storeSessionCredentials(String arrayName, String userName, boolean indirectArray,
            TPDAuthenticationMethod identifiedBy);

    /**
     * Returns the credentials last stored by storeSessionCredentials or storeMappedCredentials.
     */
    public TPDSessionCredentials getSessionCredentials();

    /**
     * Drops the stored session credentials.
     */
    public void clearSessionCredentials();

    /**
     * Array user record for the user behind the given connection.
     */
    public TPDArrayUser getSessionArrayUser(String tpdInstanceID);

    /**
     * previouslyReturnedIds lists IDs already handed out for arrayUID, which this call uses to
     * pick out temporary connectors.
     */
    public void removeTempConnectors(String arrayUID, Set<String> previouslyReturnedIds);

    /**
     * Translation values for the named xlat table, as seen by the given connection.
     */
    public List<TPDXlatType> getXlatValues(String xlatName, String tpdInstanceID);

    /**
     * Recomputes loss-of-sync states across connections.
     */
    public void updateLossSyncStates();

    /**
     * True when the array behind the connection supports dedupe.
     */
    public boolean isDedupeSupported(String tpdInstanceID);

    /**
     * Replaces session credentials with a map keyed by String.
     */
    public void storeMappedCredentials(Map<String, TPDSessionCredentials> sessionCredentials);

    /**
     * Rows are xlat names, columns are numeric values, and cells are text in the given locale.
     */
    public ImmutableTable<String, BigInteger, String> getXlatsCatalog(final String arrayUID,
            final ArrayLocale myLocale);

    /**
     * String-to-string catalog for the array in the given locale.
     */
    public ImmutableMap<String, String> getUnityCatalog(final String arrayUID, final ArrayLocale myLocale);

    /**
     * Returns the current server time zone for a given array.
     *
     * @param tpdInstanceID
     *            instance ID of the API.
     * @return the current server timezone.
     */
    public TimeZone getTimeZone(String tpdInstanceID);
}
