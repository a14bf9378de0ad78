package com.zennoro.inform.api;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.ldap.op.TPDUpdateLdapConfig;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.pm.TPDPMPreview;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDObjectsChangeDomain;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * User management methods
 * 
 */
public interface TPDUserManagerIfc extends TPDNotificationManagerIfc {

    /**
     * Sets basic connection parameters.
     * 
     * @param user
     * @param password
     * @param authMethod
     *            By default basic method should be used.
     */
    void setCredential(String user, String password, TPDAuthenticationMethod authMethod);

    /**
     * Creates and connects to storage array with UID as given parameters.
     * 
     * @param arrayUID
     *            Array UID
     * @return {@link TPDConnector} instance or <code>NULL</code> when the connection isn't created (e.g.: the domain is not having connector ala: in
     *         case of Satellite management)
     */
    TPDConnector getConnector(String arrayUID) throws TPDException;

    /**
     * Return hash key for HashMaps
     * 
     * @param domainName
     * @param systemWWN
     * @return
     */
    public String getDomainHashKey(String domainName, String systemWWN);

    /**
     * All domains from all arrays.<br>
     * Do not use regularly in the GUI, use {@link #getDomains(TPDStorageArray)} instead.
     * 
     * @return
     */
    IList<TPDDomain> getDomains();

    /**
     * Returns all domains common array (a non domain segmented).<br>
     * If users are requesting for credentials only, they are adopted from domain, but if it is obvious from module we ask for, some objects from
     * domain have, then we ask if they are able to remove some object from domain.
     * 
     * @param includeNone
     *            <code>TRUE</code> when the none domain pseudo object should be included
     * @return
     */
    List<TPDBaseObject> getDomains(boolean includeNone);

    /**
     * Returns domains for array, typically there will be only one domain per array.<br>
     * Non-domain array will return only one, so this is always trustworthy call.
     * 
     * @param array
     * @return
     */
    IList<TPDDomain> getDomains(TPDStorageArray array);

    /**
     * @see #getDomains(boolean)
     * @param array
     * @param includeNone
     * @return
     */
    IList<TPDDomain> getDomains(TPDStorageArray array, boolean includeNone);

    /**
     * Returns domain based on array and a domain ID!<br>
     * May be <code>NULL</code> in case this domain is removed or not visible.
     * 
     * @param array
     * @param domainID
     * @return
     */
    TPDDomain getDomain(TPDStorageArray array, long domainID);

    /**
     * Resolves domain for given name and array.<br>
     * The object set will be contained directly as a sample objects from each support toolset : objects, users, domains...
     * 
     * @param array
     * @param domainName
     * @return
     */
    TPDDomain getDomain(TPDStorageArray array, String domainName);

    /**
     * Domains with given names from given array.
     * 
     * @param array
     * @param domainNames
     * @return
     */
    IList<TPDDomain> getDomains(TPDStorageArray array, List<String> domainNames);

    /**
     * Finds domain based on object UID; In domain enabled situation this can help to get the domain, we are able to create object (e.g.:
     * volume) in.
     * 
     * @param objectUID
     * @return
     */
    public TPDDomain getDomainForObject(String objectUID);

    /**
     * Collects domains, we have rights to create given object type or move an object to some domain.
     * 
     * @param array
     * @return
     */
    List<TPDDomain> getEditableDomains(TPDStorageArray array);

    /**
     * @see #getEditableDomains(TPDStorageArray)
     * @param array
     * @param op
     * @return
     */
    List<TPDDomain> getEditableDomains(TPDStorageArray array, TPDOperation op);

    /**
     * Returns a domain pseudo-object present in each domain segmented system.<br>
     * As a desired operation we are expecting move option to some domain.
     * 
     * @param array
     * @return
     */
    List<TPDBaseObject> getDomainsNoObjectSet(TPDStorageArray array);

    /**
     * Tests domain, if there are some volumes ({@link TPDEntityType#VIRTUAL_VOLUME}),.
     * 
     * @param domain
     * @return
     */
    boolean isEmpty(TPDDomain domain);

    /**
     * Domain creation shall be possible on each array, but the current connector will be related to managed arrays.
     * 
     * @param array
     * @param name
     * @param description
     * @param maxVolumeRetention
     * @throws TPDException
     */
    void createDomain(TPDStorageArray array, String name, String description, long maxVolumeRetention) throws TPDException;

    /**
     * Removes a domain; see isEmpty for checking whether the domain still holds volumes.
     */
    void removeDomain(TPDDomain domain) throws TPDException;

    /**
     * Renames the domain and replaces its description and max volume retention in one call.
     */
    void updateDomain(TPDDomain domain, String newName, String newDescription, long maxVolumeRetention) throws TPDException;

    /**
     * Moves given object to given domain.<br>
     * In ideal world the table views tend to describe the concept.
     * 
     * @param targetDomain
     * @param object
     */
    void moveToDomain(TPDDomain targetDomain, TPDBaseObject object) throws TPDException;

    /**
     * Collecting resulting object names after object removal.
     * 
     * @param targetDomain
     * @param object
     * @return
     * @throws TPDException
     */
    TPDObjectsChangeDomain checkMoveToDomain(TPDDomain targetDomain, TPDBaseObject object) throws TPDException;

    /**
     * @see #moveToDomain(TPDDomain, TPDBaseObject)
     * @param domainSet
     * @param object
     */
    void moveToDomain(TPDObjectSet domainSet, TPDBaseObject object) throws TPDException;

    /**
     * Collecting resulting object names after object removal.
     * 
     * @param domainSet
     * @param object
     * @return
     * @throws TPDException
     */
    TPDObjectsChangeDomain checkMoveToDomain(TPDObjectSet domainSet, TPDBaseObject object) throws TPDException;

    /**
     * Moves selected object back outside domain.
     * 
     * @param object
     * @throws TPDException
     */
    void removeFromDomain(TPDBaseObject object) throws TPDException;

    /**
     * Collecting resulting object names after object removal.
     * 
     * @param object
     * @throws TPDException
     */
    TPDObjectsChangeDomain checkRemoveFromDomain(TPDBaseObject object) throws TPDException;

    /**
     * Allows to edit users of domain and storage arrays. When using domain enabled InForm OS arrays, there is additional domain privileges attached
     * to user and domain combination.
     * 
     * @return
     */

    IList<TPDArrayUser> getArrayUsers();

    /**
     * Return list of array users (not their assigned domains), so user can get array users even when using domains (The user to domain combination
     * can be found in {@link TPDArrayUser#getAttributes()} in case of Domain enabled InForm OS).
     * 
     * @param array
     * @return
     */
    IList<TPDArrayUser> getArrayUsers(TPDStorageArray array);

    /**
     * We may obtain a list of currently connected array users directly from InForm OS array (in contrast to the API made gatherings from all
     * arrays).
     * 
     * @param array
     * @return
     */
    List<TPDArrayUser> getRealTimeArrayUsers(TPDStorageArray array);

    /**
     * Returns a entity having allowed privilege on root level: EDIT_OPERATION.<br>
     * When such user is not found we return <code>NULL</code> thus testing result should be failed initially.
     * 
     * @param array
     * @return
     */
    TPDArrayUser getCurrentArrayUser(TPDStorageArray array);

    /**
     * User roles used for domain-less implementations.
     * 
     * @param array
     * @return
     */
    List<TPDStaticRole> getStaticRoles(TPDStorageArray array);

    /**
     * Roles used for domain enabled systems, they are tightly coupled with domains.<br>
     * Each role has special Role-domain attribute which drives visibility of some operation.
     * 
     * @param array
     * @return
     */
    List<TPDRbacRole> getRbacRoles(TPDStorageArray array);

    /**
     * Returns a user roles from {@link TPDEntityType#USER_ROLE} table.
     * 
     * @param array
     * @return
     */
    List<TPDUserRole> getUserRoles(TPDStorageArray array);

    /**
     * Testing for USER-role pair if there is some role assigned for the domain-membership specified.
     * 
     * @param array
     * @param uid
     * @return
     */
    TPDUserRole getUserRoleByUID(TPDStorageArray array, String uid);

    /**
     * Testing array storage user if it cannot be removed or edited.
     * 
     * @param user
     * @return
     */
    boolean isReservedUser(TPDArrayUser user);

    /**
     * Checks if this user has been binded anyhow to a paused or a scheduled not-paused task.<br>
     * Furthermore, if (fromCorrectDomain)==true then return value depends on if the argument user is in the right domain.<br>
     * This method relates to the according argument defined in schedule.
     * 
     * @param user
     * @return
     */
    boolean hasScheduledTask(TPDArrayUser user);

    /**
     * Disabling RemoveUser option for given array user.<br>
     * Normally users are disabled in case they have been set by some schedule; The next time the storage array user is found by API calls, it should
     * be allowed again.
     * 
     * @param user
     * @return
     */
    boolean isRemoveAllowed(TPDArrayUser user);

    /**
     * Editable user is just the TPDArrayUser#isEditor by default The other option is to search all schedules and to have some logic inside setters
     * inside model to check for restrictions which we have in schedule (such as FailIfArrayUserDoesntExist).
     * 
     * @param user
     * @return
     */
    boolean isEditAllowed(TPDArrayUser user);

    /**
     * Creates a user already bound to one domain and role; further memberships are added with
     * addToArrayUser.
     */
    TPDArrayUser createArrayUser(TPDStorageArray array, String userName, String password, boolean pswdEncr, TPDDomain domain, TPDUserRole role)
            throws TPDException;

    /**
     * Replaces the password of an existing array user.
     */
    void setPassword(TPDArrayUser user, String newPassword) throws TPDException;

    /**
     * Removes the user; callers can check isRemoveAllowed and isReservedUser first.
     */
    void removeArrayUser(TPDArrayUser user) throws TPDException;

    /**
     * Adds a domain-and-role membership to an existing user.
     */
    void addToArrayUser(TPDArrayUser user, TPDDomain domain, TPDUserRole userRole) throws TPDException;

    /**
     * Removes the user's membership in one domain only, not the user.
     */
    void removeFromArrayUser(TPDArrayUser user, TPDDomain domain) throws TPDException;

    /**
     * Identifies user too, client's IP address and from which application the user is connected.<br>
     * Note that there will be only search queries related to the same array object(s) (applies to search and find especially for domain based
     * administration, the hint is: the array mentioned enough time in then).
     * 
     * @param array
     * @return
     */
    List<TPDUserConnection> getUserConnectionsDirectFromArray(TPDStorageArray array);

    /**
     * Only after getUserConnectionsDirectFromArray you can expect to get some output.
     * 
     * @param array
     * @return
     */
    List<TPDUserConnection> getCachedUserConnections(TPDStorageArray array);

    /**
     * Returns all user connections found after last protocol request.<br>
     * In connector the cached user connections are for one storage array only.
     * 
     * @return
     */
    List<TPDUserConnection> getCachedUserConnections();

    /**
     * Close connection of targeted user
     * 
     * @param connection
     * @throws TPDException
     */
    void dropUserConnection(TPDUserConnection connection) throws TPDException;

    /**
     * At least one paramer you can retrieve, as they are set each week using week day value.
     * 
     * @param array
     * @param parameter
     * @param value
     */
    void setAuthParam(TPDStorageArray array, String parameter, String value) throws TPDException;

    /**
     * Sets auth parameter with multiple values for given array.
     * 
     * @param array
     * @param parameter
     * @param values
     */
    void setAuthParam(TPDStorageArray array, String parameter, List<String> values) throws TPDException;

    /**
     * Each auth parameter maps to a list because parameters can hold multiple values; see the List
     * overload of setAuthParam.
     */
    Map<String, List<String>> getAuthParams(TPDStorageArray array) throws TPDException;

    /**
     * Clears one parameter; clearAuthParams and clearAllAuthParams are the batch forms.
     */
    void clearAuthParam(TPDStorageArray array, String parameter) throws TPDException;

    /**
     * Clears every parameter named in the list.
     */
    void clearAuthParams(TPDStorageArray array, List<String> listParameters) throws TPDException;

    /**
     * Clears all auth parameters on the array.
     */
    void clearAllAuthParams(TPDStorageArray array) throws TPDException;

    /**
     * For an checked array testing password correctness.<br>
     * LDAP users are not allowed by (present array).
     * 
     * @param array
     * @param userName
     * @param password
     * @param messages
     */
    boolean checkPassword(TPDStorageArray array, String userName, String password, List<String> messages) throws TPDException;

    /**
     * Remove LDAP connection settings for single array.
     * 
     * @param array
     */
    void clearLdapConfig(TPDStorageArray array) throws TPDException;

    /**
     * Collecting all configurable params for an array.
     * 
     * @param array
     * @return
     */
    TPDLdapConfig getLdapConfig(TPDStorageArray array) throws TPDException;

    /**
     * Stores params and clears them if necessary.
     * 
     * @param array
     * @param ldapConfig
     * @throws TPDException
     */
    void saveLdapConfig(TPDStorageArray array, TPDUpdateLdapConfig ldapConfig) throws TPDException;

    /**
     * Tests if given array has domains.
     * 
     * @param array
     * @return
     */
    boolean hasDomains(TPDStorageArray array);

    /**
     * Collect differing domains at source and for arrays for copying.
     * 
     * @param source
     * @param target
     */
    Collection<TPDBaseObject> availableCopyDomains(TPDStorageArray source, TPDStorageArray target);

    /**
     * @see #copyDomains(TPDStorageArray, TPDStorageArray, Collection)
     * @param source
     * @param target
     * @param selectedDomains
     * @return
     */
    TPDPMPreview previewCopyDomains(TPDStorageArray source, TPDStorageArray target, Collection<TPDDomain> selectedDomains);

    /**
     * This is applied in case, that processed array is non-managed default domain array.
     * 
     * @param source
     * @param dst
     * @param selectedDomains
     */
    Collection<TPDBaseObject> copyDomains(TPDStorageArray source, TPDStorageArray dst, Collection<TPDDomain> selectedDomains)
            throws TPDException;

    /**
     * Collect differing domains at source and for arrays for copying.
     * 
     * @param source
     * @param dst
     * @param preferedDomains
     * @param includeNoDomain
     * @return Mapping between domains and users found in (user manager on dest array)
     * @see #previewCopyUsers(TPDStorageArray, TPDStorageArray, Collection, boolean)
     * 
     */
    Collection<TPDBaseObject> availableCopyUsers(TPDStorageArray source, TPDStorageArray dst, List<TPDBaseObject> preferedDomains,
            boolean includeNoDomain);

    /**
     * Based on whether users are copied to their equivalent domains
     * 
     * @param source
     * @param dst
     * @param srcUsers
     * @param copyToEquivalentDomain
     * @return
     */
    TPDPMPreview previewCopyUsers(TPDStorageArray source, TPDStorageArray dst, Collection<TPDArrayUser> srcUsers, boolean copyToEquivalentDomain);

    /**
     * This is applied in case, that processed array is non-managed default domain array.
     * 
     * @param source
     * @param dst
     * @param selectedUsers
     */
    Collection<TPDBaseObject> copyUsers(TPDStorageArray source, TPDStorageArray dst, Collection<TPDArrayUser> selectedUsers,
            boolean copyToEquivalentDomain) throws TPDException;

    /**
     * Collects copy preview for LDAP configuration setup.
     * 
     * @param source
     * @param dst
     * @return
     */
    TPDBaseObject previewCopyLDAPConfig(TPDStorageArray source, TPDStorageArray dst) throws TPDException;

    /**
     * Performs the copying.
     * 
     * @param source
     * @param dst
     * @return
     */
    TPDBaseObject copyLDAPConfig(TPDStorageArray source, TPDStorageArray dst) throws TPDException;

    /**
     * General predicate if <b>superuser</b> role is present under super role.
     * 
     * @return
     */
    boolean isSuperUser(TPDStorageArray array);

}
