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
     * Tells listeners that the connection for arrayIpAddress and tpdInstanceID is being restarted.
     * removeFromCache says whether the array data is to be removed from the cache, and message
     * is passed along for display.
     */
    public void notifyRestartConnection(String arrayIpAddress, String tpdInstanceID, boolean removeFromCache, String message);

    /**
     * Tells listeners that the connection is being shut down, with the same arguments as a
     * restart.
     */
    public void notifyShutdownConnection(String arrayIpAddress, String tpdInstanceID, boolean removeFromCache, String message);

    /**
     * Tells listeners that the password of the named user was changed to newPassword.
     */
    public void notifyUserPasswordChanged(String name, String newPassword);

    /**
     * Login failure is reported with the name of the user whose login failed.
     */
    public void notifyUserLoginFailed(String arrayIpAddress, String arrayUid, boolean removeFromCache, String name);

    /**
     * Tells listeners that the stored trusted credential for the connection is no longer valid.
     */
    public void notifyTrustedCredentialInvalid(String arrayIpAddress, String tpdInstanceID, boolean removeFromCache,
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
     * True once the first global load has finished for the array with the given uid.
     */
    public boolean isInitialGlobalLoadComplete(String arrayUID);

    /**
     * Make a connection to the specified array.
     *
     * @param ip
     *            The IP address to connect to.
     * @param userName
     *            The user name to use for the connection.
     * @param password
     *            The password to use for the connection.
     * @param secure
     *            True = use https; False = use http.
     * @param eventPort
     *            Not used.
     */
    public String connect(String ip, String userName, String password, boolean secure,
            int portPreference, int eventPort, String appName, String appVersion, TPDAuthenticationMethod identifiedBy)
        throws TPDException;

    /**
     * Destroy a connection to the specified array.
     *
     * @param reason
     *            The reason for the disconnect.
     * @return A TPDDisconnectStatus containing the result of the disconnect
     *         operation.
     */
    public TPDDisconnectStatus disconnect(String arrayIPAddr, String reason);

    /**
     * Disconnect by array IP address. waitUntilDone makes the call wait for the disconnect,
     * removeFromCache removes the array data from the cache, and message is the reason for it.
     */
    public TPDDisconnectStatus disconnect(String arrayIPAddr, boolean waitUntilDone, boolean removeFromCache, String message);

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
     * connected user in the specified domain.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param operation
     *            The operation to check.
     * @param domainID
     *            The id of the domain the operation must be allowed in.
     * @return True = operation is allowed for the current user.
     */
    public boolean isOperationAllowed(String tpdInstanceID, TPDOperation operation, long domainID);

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
     * Check if the array version is within the specified bounds.
     *
     * @param tpdInstanceID
     *            The instanceID associated with your connection.
     * @param lowerBound
     *            The lower bound version string to check.
     * @param upperBound
     *            The upper bound version string to check.
     * @return True = the version is valid.
     */
    public boolean isValidVersion(String tpdInstanceID, String lowerBound, String upperBound);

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
     * isLocalAdmin marks a local admin, for whom the mapped credentials of each array are used.
     */
    public void storeSessionCredentials(String username, String password, boolean isLocalAdmin,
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
     * Closes the temporary connectors created with username for the arrays in arrayUids.
     */
    public void removeTempConnectors(String username, Set<String> arrayUids);

    /**
     * Translation values for the named xlat table, as seen by the given connection.
     */
    public List<TPDXlatType> getXlatValues(String arrayUID, String xlatName);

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
