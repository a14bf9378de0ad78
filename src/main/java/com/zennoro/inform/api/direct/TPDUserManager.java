package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDApiUtil;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.api.internal.util.TPDWaitForObjectsInCache;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.tracker.TPDTclAuthDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.op.TPDSetAuthMapParam;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.ldap.op.TPDUpdateLdapConfig;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.pm.TPDPMPreview;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDObjectsChangeDomain;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.user.op.TPDCreateDomain;
import com.zennoro.inform.data.user.op.TPDCreateUser;
import com.zennoro.inform.data.user.op.TPDMoveToDomain;
import com.zennoro.inform.data.user.op.TPDRemoveUserConn;
import com.zennoro.inform.data.user.op.TPDSetDomain;
import com.zennoro.inform.data.user.op.TPDSetPassword;
import com.zennoro.inform.data.user.op.TPDSetUser;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Main Manager for users, roles, domains and general authentication.
 * 
 * 3PAR storage arrays have the ability to support users that are local to the
 * array, and/or ldap based users. In order to access the storage array one must
 * provide valid user credentials.
 * 
 * A user has an associated role, which determines what functionality
 * (privilege) a user has. Prior to version 3.1.1 the roles are static
 * (Super, Edit, ServiceUser, Browse) and are enumerated by StaticRole. From
 * version 3.1.1 on, Role Based Access Control is used, where the role is
 * assigned functionality as well as determine which objects the user has
 * access to.
 * 
 * 3PAR storage arrays also support the concept of domains. A domain is a
 * software construct used to control user access / privilege. Storage arrays
 * have something called the NoneDomain which is a special domain used to
 * represent either all domains, or user access/priv where the user has none
 * domain access. A domain is represented by a @see TPDDomain object and the
 * users functionality is represented by the @see TPDUserRole object
 */
public class TPDUserManager extends TPDNotificationManager implements TPDUserManagerIfc {
	/**
	 * This thread local allows the user to set credentials prior to a connection
	 * being created; they are handed to the adapter in getConnector(String).
	 */
	private final static ThreadLocal<TPDSessionCredentials> credentialsThreadLocal = new ThreadLocal<TPDSessionCredentials>();

	/**
	 * Private constructor, see getTPDApi().getUserManager().
	 */
	private TPDUserManager() {
		super();
		// notfication registration
		TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.USER);
		TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.AUTHORIZATION);
	}

	@Override
	public TPDManagerType getLoadType() {
		return TPDManagerType.USER;
	}

	@Override
	public void setCredential(String userName, String password,
								TPDAuthenticationMethod authMethod) {
		credentialsThreadLocal.set(new TPDSessionCredentials(userName, password, false, authMethod));
	}

	/**
	 * Retrieves a connection to the array via a TPDStorageArray uid
	 * 
	 * @param arrayUID
	 * @return
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public TPDConnector getConnector(String arrayUID) throws TPDException {
		// Credentials set earlier on this thread are stored again on every call, before the
		// connector is looked up.
		TPDSessionCredentials credential = credentialsThreadLocal.get();
		if (credential != null) {
			apiAdapter.storeSessionCredentials(credential.getUsername(), credential.getPassword(),
												credential.isLocalAdmin(), credential.getAuthMethod());
		}
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		// A missing connection is an error here, unlike most methods below, which skip the
		// operation or return null.
		if (conn == null) {
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILED_CONNECTION", arrayUID));
		}
		return conn;
	}

	/**
	 * Returns a java map hash key built from the domain name and the system WWN;
	 * null inputs are treated as empty strings.
	 *
	 * @param domainName
	 * @param systemWWN
	 * @return domainName:systemWWN
	 */
	@Override
	public String getDomainHashKey(String domainName, String systemWWN) {
		StringBuilder sb = new StringBuilder();
		// For example domain "d1" and WWN "2FF7" give "d1:2FF7"; a null domain gives ":2FF7".
		sb.append(domainName == null ? "" : domainName).append(":").append(systemWWN == null ? "" : systemWWN);
		return sb.toString();
	}

	/**
	 * Retrieves all the Domains configured across all arrays
	 *
	 * @return
	 */
	@Override
	public IList<TPDDomain> getDomains() {
		return dataStore.get(TPDDomain.class);
	}

	/**
	 * Retrieves all domains, with possible none domain, across the system
	 *
	 * @param includeNone if the none Domain pseudo object should be included
	 * @return List of domain objects.
	 */
	@Override
	public List<TPDBaseObject> getDomains(boolean includeNone) {
		List<String> arraysUID = apiAdapter.getAllArraysUID();
		if (arraysUID == null) {
			return null;
		}
		List<TPDBaseObject> all = new ArrayList<TPDBaseObject>();
		for (String arrayUID : arraysUID) {
			// Assumes every UID listed has domains in the data store; a null UID would make the
			// private lookup return null.
			getDomains(arrayUID, includeNone).addTo(all);
		}
		return all;
	}

	/**
	 * retrieves all the domains configured on the array.
	 *
	 * @param array the array to search for domains
	 * @return List of domain objects.
	 */
	@Override
	public IList<TPDDomain> getDomains(TPDStorageArray array) {
		return getDomains(array, false);
	}

	/**
	 * retrieves all the domains configured on the array.
	 *
	 * @param array the array to search for domains
	 * @param includeNone if the none Domain pseudo object should be included
	 * @return List of domain objects.
	 */
	@Override
	public IList<TPDDomain> getDomains(TPDStorageArray array, boolean includeNone) {
		if (array == null) {
			return null;
		}
		return getDomains(array.getUID(), includeNone);
	}

	/**
	 * Retrieve a domain by domain ID and array.
	 *
	 * @param array the array to lookup the domain
	 * @param domainID the id the domain must have to match.
	 * @return TPDDomain object.
	 */
	@Override
	public TPDDomain getDomain(TPDStorageArray array, long domainID) {
		if (array == null) { // invalid array provided.
			return null;
		}
		// ID 0 always gives a newly built none domain, never one from the data store.
		if (domainID == 0) { // none domain hard coded
			return TPDDomain.makeNoneDomain(array.getUID());
		} else { // lookup the domain by ID.
			return dataStore.getById(TPDDomain.class, array.getUID(), domainID);
		}
	}

	/**
	 * Retrieve a domain by domain name and array.
	 *
	 * @param array the array to lookup the domain
	 * @param domainName the name the domain must have to match.
	 * @return TPDDomain object.
	 */
	@Override
	public TPDDomain getDomain(TPDStorageArray array, String domainName) {
		if (array == null) {
			return null;
		}
		// The localized none name also maps to the newly built none domain.
		if (TPDI18N.NONE().equals(domainName)) {
			return TPDDomain.makeNoneDomain(array.getUID());
		} else {
			return dataStore.getByName(TPDDomain.class, array.getUID(), domainName);
		}
	}

	/**
	 * Retrieves the domain the object currently belongs to.
	 */
	@Override
	public TPDDomain getDomainForObject(String objectUID) {
		TPDBaseObject object = dataStore.get(objectUID);
		if (object == null) {
			return null;
		}

		String domainName = object.getDomain();
		// Objects in no domain, or in all domains, have a null domain name.
		if (domainName == null) { // must be no Domain or All Domains
			return null;
		}
		// now we can find the Domain in the global scope.
		return dataStore.getByName(TPDDomain.class, object.getParentUID(), domainName);
	}

	/**
	 * retrieves all of the domains specified in a list by name
	 *
	 * @param array the array to lookup the domain
	 * @param names the collection of domain names
	 * @return TPDUDomain objects.
	 */
	@Override
	public IList<TPDDomain> getDomains(TPDStorageArray array, List<String> names) {
		if (array == null) {
			return null;
		}
		return dataStore.getByNames(TPDDomain.class, array.getUID(), names);
	}

	/**
	 * Domains the current user and array user has privilege to edit.
	 * 
	 * verifies the current user has permission to edit the specified domain.
	 * 
	 * @param array the array to provide the connection for retriving the domains.
	 * 
	 * @return the list of editable domains.
	 */
	@Override
	public List<TPDDomain> getEditableDomains(TPDStorageArray array) {
		return getEditableDomains(array, false);
	}

	/**
	 * Domains the current user has privilege to edit and the request requires
	 * domain edit access.
	 * 
	 * verifies the current user has permission to edit the specified domain, if
	 * the request is the NoneDomain request, then the user will require edit
	 * access to the AllDomains none domain priv.
	 * 
	 * @param array the array to provide the connection for retriving the domains.
	 * @param op The operation to determine if it is a none domain special operation
	 * 
	 * @return the list of editable domains.
	 */
	@Override
	public List<TPDDomain> getEditableDomains(TPDStorageArray array,
												TPDOperation op) {
		if (op.isNoneDomainSpecial()) {
			// none domain special operations require edit access to all domains
			return getEditableDomains(array, true);
		} else { // standard operation
			return getEditableDomains(array, false);
		}
	}

	/**
	 * Retrieves all domains that are not members of any domain set
	 *
	 * @param array the array to return the result from
	 * @return the list of TPDBaseObject domains that are not members of any set.
	 */
	@Override
	public List<TPDBaseObject> getDomainsNoObjectSet(TPDStorageArray array) {
		IList<TPDDomain> allDoms = getDomains(array);
		IList<TPDObjectSet> allSets = dataStore.get(TPDObjectSet.class, array.getUID(), "getType",
													TPDObjectSetType.DOMAIN);
		List<TPDBaseObject> noSet = new ArrayList<TPDBaseObject>();
		for (TPDBaseObject vol : allDoms) {
			if (!TPDApiUtil.isPartOfSet(vol, allSets)) {
				noSet.add(vol);
			}
		}
		return noSet;
	}

	/**
	 * retrieves true if the domain is an empty domain.
	 * 
	 * This method checks domain privs, objects and object sets for any potential
	 * usage.
	 */
	@Override
	public boolean isEmpty(TPDDomain domain) {
		String domainName = domain.getName();
		String arrayUID = domain.getParentUID();
		// empty users?
		IList<TPDArrayUser> users = dataStore.get(TPDArrayUser.class, arrayUID);
		for (TPDArrayUser user : users) {
			List<TPDDomainPriv> domPrivs = user.getDomainPriv();
			for (TPDBaseObject dObj : domPrivs) {
				TPDDomainPriv priv = (TPDDomainPriv) dObj;
				// Any user priv naming this domain's ID makes it non-empty.
				if (priv.getDomainID() == domain.getID()) {
					return false;
				}
			}
		}
		// get all vluns
		List<TPDBaseObject> members = new ArrayList<TPDBaseObject>();
		Class[] classes = TPDDataStoreHelper.getVlunClasses();
		dataStore.getByDomain(classes, arrayUID, domainName).addTo(members);
		if (!members.isEmpty()) {
			return false;
		}
		// cpgs
		dataStore.getByDomain(TPDCpg.class, arrayUID, domainName).addTo(members);
		if (!members.isEmpty()) {
			return false;
		}
		// find volumes
		dataStore.getByDomain(TPDVolume.class, arrayUID, domainName).addTo(members);
		if (!members.isEmpty()) {
			return false;
		}
		// hosts
		dataStore.getByDomain(TPDHost.class, arrayUID, domainName).addTo(members);
		// hosts of the federation domain set do not count
		for (TPDBaseObject host : members) {
			// Hosts whose domain is the federation domain set do not make the domain non-empty;
			// assumes every host returned has a non-null domain.
			if (host instanceof TPDHost && !host.getDomain().equals("set:.sys_federation_domain_set")) {
				return false;
			}
		}

		// get all ObjectSets
		members.clear();
		dataStore.getByDomain(TPDObjectSet.class, arrayUID, domainName).addTo(members);
		return members.isEmpty();
	}

	/**
	 * Create a new domain for the given array, notification will notify when the
	 * add is complete, be sure to implementation the processNotification method
	 * when dealing with domains.
	 * 
	 * @param array the storage array to perform the operation against.
	 * @param domainName the new domain name.
	 * @param comment the domain comment.
	 * @param maxVolumeRetention the max volume retention time.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void createDomain(TPDStorageArray array, String domainName,
								String comment, long maxVolumeRetention)
		throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.createDomain(new TPDCreateDomain(domainName, comment, maxVolumeRetention));
		}
	}

	/**
	 * Remove a domain, notification will notify when the domain is removed from
	 * the system.
	 *
	 * @param domain the domain to remove.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void removeDomain(TPDDomain domain) throws TPDException {
		String arrayUID = domain.getParentUID();
		String domainName = domain.getName();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.removeDomain(new TPDBaseOp(domainName));
		}
	}

	/**
	 * Updates an existing domain Name, Comments and maxVolumeRetention
	 * 
	 * Notification will indicate this in the event the domain name changes.
	 * 
	 * @param domain
	 * @param newDomainName
	 * @param comment
	 * @param maxVolumeRetention
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void updateDomain(TPDDomain domain, String newDomainName,
								String comment, long maxVolumeRetention)
		throws TPDException {
		String arrayUID = domain.getParentUID();
		String domainName = domain.getName();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.updateDomain(new TPDSetDomain(domainName, newDomainName, comment, maxVolumeRetention));
		}
	}

	/**
	 * Performs a single object domain move against the specified array.
	 * 
	 * When moving a volume to a domain, the volume mustn't be exported. When moving
	 * a host to a domain, the host must not be part of a definition with any other
	 * host. When moving a cpg to a domain, there should not be any volume or
	 * object member that is not in that domain, else the operation is refuse
	 * 
	 * 
	 * @param domain the domain to move the object to.
	 * @param object the object to move into a different domain
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void moveToDomain(TPDDomain domain, TPDBaseObject object)
		throws TPDException {
		String arrayUID = domain.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}
		// The domain is used to find the array before this null check, so a null domain fails
		// earlier.
		String domainName = (domain != null) ? domain.getName() : null;
		TPDMoveToDomain move2domain = makeMoveToDomain(domainName, object, false, false);
		conn.domainMove(move2domain);
	}

	/**
	 * Checks a single object domain move against the specified array.
	 * 
	 * The method does not check all the conditions of a regular move except for
	 * anything that cannot be resolved by the cli.
	 * 
	 * Be forewarned several operations could fail during a regular move and have
	 * not been verified by this check method.
	 * 
	 * Although is possible this method is running, some other process(es) could
	 * provide updates or change object during the actual move.
	 * 
	 * @param domain the domain to move the object to.
	 * @param object the object to move into a different domain
	 * 
	 * @return The list of objects contained in the operation.
	 * 
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public TPDObjectsChangeDomain checkMoveToDomain(TPDDomain domain, TPDBaseObject object)
		throws TPDException {
		String arrayUID = domain.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return null;
		}
		String domainName = (domain != null) ? domain.getName() : null;
		TPDMoveToDomain move2domain = makeMoveToDomain(domainName, object, true, false);
		return conn.checkDomainMove(move2domain);
	}

	/**
	 * Moves a single object into a Domain Object Set
	 * 
	 * @param domainSet the domain set to move the object to.
	 * @param object the object to move into a different domain
	 * 
	 */
	@Override
	public void moveToDomain(TPDObjectSet domainSet, TPDBaseObject object)
		throws TPDException {
		String arrayUID = domainSet.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}
		// The set's command name, not its plain name, is passed as the move target.
		String domainSetName = (domainSet != null) ? domainSet.getCmdName() : null;
		TPDMoveToDomain move2domain = makeMoveToDomain(domainSetName, object, false, false);
		conn.domainMove(move2domain);
	}

	/**
	 * Checks a single object to domain set move.
	 * 
	 * The method does not check all the conditions of a regular move except for
	 * anything that cannot be resolved by the cli.
	 * 
	 * Be forewarned several operations could fail during a regular move and have
	 * not been verified by this check method.
	 * 
	 * Although is possible this method is running, some other process(es) could
	 * provide updates or change object during the actual move.
	 *
	 * @param domainSet the domain set to move the object to.
	 * @param object the object to move into a different domain
	 *
	 * @return The list of objects contained in the operation.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public TPDObjectsChangeDomain checkMoveToDomain(TPDObjectSet domainSet, TPDBaseObject object)
		throws TPDException {
		String arrayUID = domainSet.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return null;
		}
		String domainSetName = (domainSet != null) ? domainSet.getCmdName() : null;
		TPDMoveToDomain move2domain = makeMoveToDomain(domainSetName, object, true, false);
		return conn.checkDomainMove(move2domain);
	}

	/**
	 * Removes a single object from its domain, moving it into the none domain.
	 * 
	 * @param object the object to move out of its domain
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void removeFromDomain(TPDBaseObject object) throws TPDException {
		String arrayUID = object.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}
		// A null target name together with remove=true moves the object into the none domain.
		TPDMoveToDomain move2domain = makeMoveToDomain(null, object, false, true);
		conn.domainMove(move2domain);
	}

	/**
	 * Checks the removal of a single object from its domain.
	 * 
	 * Moving an object out of domains is tantamount to move the object in the none
	 * domain - in order for this to occur, the user must have write access to all
	 * domain and we must ensure that the operation is allowed for some domain type
	 * of special restrictions.
	 * 
	 * @param object the object to move out of its domain
	 * @return The list of objects contained in the operation.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public TPDObjectsChangeDomain checkRemoveFromDomain(TPDBaseObject object)
		throws TPDException {
		String arrayUID = object.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return null;
		}
		TPDMoveToDomain move2domain = makeMoveToDomain(null, object, true, true);
		return conn.checkDomainMove(move2domain);
	}

	// ArrayUsers
	/**
	 * Retrieves all of the array users on the system.
	 *
	 * @return List of TPDArrayUser objects
	 */
	@Override
	public IList<TPDArrayUser> getArrayUsers() {
		return dataStore.get(TPDArrayUser.class);
	}

	@Override
	public IList<TPDArrayUser> getArrayUsers(TPDStorageArray array) {
		return dataStore.get(TPDArrayUser.class, array.getUID());
	}

	/**
	 * Retrieves the list of array users through the connection of a given array.
	 * 
	 * @param array the array to retrieve the users from
	 * 
	 * @return List of TPDArrayUser objects.
	 */
	@Override
	public List<TPDArrayUser> getRealTimeArrayUsers(TPDStorageArray array) {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			return conn.getCachedArrayUsers();
		}
		return null;
	}

	/**
	 * Retrieves the logged in user for the given array
	 * 
	 * returns the current user on the given array.
	 * 
	 * @param array the array to perform the operation against.
	 * @return null or user object found.
	 */
	@Override
	public TPDArrayUser getCurrentArrayUser(TPDStorageArray array) {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			return conn.getUser();
		}
		return null;
	}

	/**
	 * Retrieves the list of static roles available across all storage arrays.
	 * 
	 * @param array the array to perform the operation for.
	 * 
	 * @return List of static roles.
	 */
	@Override
	public List<TPDStaticRole> getStaticRoles(TPDStorageArray array) {
		return TPDStaticRole.getList();
	}

	/**
	 * Retrieves the list of all rbac roles for the given array, if available.
	 * 
	 * Will return null if there is no connection to the array.
	 * 
	 * @param array the array to perform the operation for.
	 * 
	 * @return the list of rbac roles available on the array.
	 */
	@Override
	public List<TPDRbacRole> getRbacRoles(TPDStorageArray array) {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			return conn.getRbacRoles();
		}
		return null;
	}

	/**
	 * Retrieve All supported user roles for the given arrary
	 * 
	 * will return the list of static or rbac user roles supported on the given
	 * array from pre-caching data.
	 * 
	 * @param array the array to retrieve all roles from.
	 * 
	 * @return the list of roles supported on the array
	 */
	@Override
	public List<TPDUserRole> getUserRoles(TPDStorageArray array) {
		if (array == null) {
			return Collections.EMPTY_LIST;
		}
		List<TPDUserRole> roles = new ArrayList<TPDUserRole>();
		String arrayUID = array.getUID();
		// rbac check
		if (apiAdapter.isValidVersion(arrayUID, "3.1.1", null)) {
			TPDTclAuthDataTracker authTracker = TPDTclDataTrackerFactory.getInstance().getAuthTracker(arrayUID);
			if (authTracker != null) {
				List<TPDRbacRole> rbacRoles = authTracker.getRbacRoles();
				if (rbacRoles != null) {
					for (TPDRbacRole rbacRole : rbacRoles) {
						TPDUserRole role = new TPDUserRole();
						role.setID(rbacRole.getID());
						role.setName(rbacRole.getName());
						role.setRbacRole(rbacRole);
						role.setParentUID(arrayUID);
						// A role UID is arrayUID + "-role-" + name, for example "A1-role-edit";
						// getUserRoleByUID matches on this same form.
						role.setUID(arrayUID + "-role-" + role.getName());
						roles.add(role);
					}
				}
			}
		}// standard roles
		else {
			List<TPDStaticRole> staticRoles = TPDStaticRole.getList();
			for (TPDStaticRole staticRole : staticRoles) {
				TPDUserRole role = new TPDUserRole();
				role.setID(staticRole.getEnumValue());
				role.setName(staticRole.toString());
				role.setStaticRole(staticRole);
				role.setParentUID(arrayUID);
				role.setUID(arrayUID + "-role-" + role.getName());
				roles.add(role);
			}
		} // else
		return roles;
	}

	@Override
	public TPDUserRole getUserRoleByUID(TPDStorageArray array, String uid) {
		// When no role matches, an empty role object is returned, not null; on a duplicate match
		// the last one wins.
		TPDUserRole role = new TPDUserRole();
		String arrayUID = array.getUID();
		// rbac check
		if (apiAdapter.isValidVersion(arrayUID, "3.1.1", null)) {
			TPDConnector conn = apiAdapter.getConnector(arrayUID);
			if (conn == null) {
				return null;
			}
			List<TPDRbacRole> rbacRoles = conn.getRbacRoles();
			if (rbacRoles != null) {
				for (TPDRbacRole rbacRole : rbacRoles) {
					String rbacUID = arrayUID + "-role-" + rbacRole.getName();
					if (rbacUID.equals(uid)) {
						role.setID(rbacRole.getID());
						role.setName(rbacRole.getName());
						role.setRbacRole(rbacRole);
						role.setParentUID(arrayUID);
						role.setUID(rbacUID);
					}
				}
			}
		}// standard roles
		else {
			List<TPDStaticRole> staticRoles = TPDStaticRole.getList();
			for (TPDStaticRole staticRole : staticRoles) {
				String staticUID = arrayUID + "-role-" + staticRole.toString();
				if (staticUID.equals(uid)) {
					role.setID(staticRole.getEnumValue());
					role.setName(staticRole.toString());
					role.setStaticRole(staticRole);
					role.setParentUID(arrayUID);
					role.setUID(arrayUID + "-role-" + role.getName());
				}
			}
		} // else
		return role;
	}

	private final static String[] RESERVED_USERS = { "3parsvc", "3parservice", "3paredit", "3parbrowse", "fsvcmv_user" };

	/**
	 * Provides a check to determine if the user in question is part of the
	 * reserved user list for the 3PAR system.
	 *
	 * @param user the user to check
	 * @return boolean if user is reserved.
	 */
	@Override
	public boolean isReservedUser(TPDArrayUser user) {
		// The name is compared against the fixed reserved list, with the false flag passed to the
		// search.
		return TPDSearchUtil.valueContains(user.getName(), RESERVED_USERS, false);
	}

	/**
	 * Provides a check to determine if the user in question is part of a schedule
	 * task on the 3PAR system.
	 *
	 * @param user the user to check
	 * @return boolean if user created a scheduled task.
	 */
	@Override
	public boolean hasScheduledTask(TPDArrayUser user) {
		IList<TPDScheduleTask> tasks = dataStore.get(TPDScheduleTask.class, user.getParentUID());
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		String userName = user.getName();
		for (TPDScheduleTask task : tasks) {
			if (TPDStringUtil.nonNullEquals(userName, task.getCreateUser())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Provides a check to determine if the user in question can be removed from the
	 * 3PAR system.
	 *
	 * @param user the user to check for permission
	 * @return boolean if user can be removed.
	 */
	@Override
	public boolean isRemoveAllowed(TPDArrayUser user) {
		if (isReservedUser(user)) {
			return false;
		}
		if (hasScheduledTask(user)) {
			return false;
		}
		return true;
	}

	/**
	 * Provides a check to determine if the user in question can be edited from the
	 * 3PAR system.
	 *
	 * @param user the user to edit for permission
	 * @return boolean if user can be edited.
	 */
	@Override
	public boolean isEditAllowed(TPDArrayUser user) {
		if (isReservedUser(user)) {
			return false;
		}
		return true;
	}

	/**
	 * Performs a create user operation with the given options.
	 * 
	 * Notification will notify when the user is fully added, general array refresh
	 * will not update the array user cache, do manual updates within
	 * processNotification routine.
	 *
	 * @param array the array to perform the operation on
	 * @param userName name of the user to create.
	 * @param pswd the password assigned to the user, can supply an encrypted
	 *           string when pswdEncr is true.
	 * @param pswdEncr if the password is already encrypted or not
	 * @param domain the domain to place the user
	 * @param role the user module role.
	 *
	 * @return TPDArrayUser object of the new user.
	 *
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public TPDArrayUser createArrayUser(TPDStorageArray array, String userName,
										String pswd, boolean pswdEncr, TPDDomain domain,
										TPDUserRole role) throws TPDException {
		String arrayUID = array.getUID();
		String domainName = (domain != null) ? domain.getName() : null;
		String priv = (role != null) ? role.toString() : null;
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		TPDArrayUser newUser = null;
		if (conn != null) {
			conn.createUser(new TPDCreateUser(userName, pswd, domainName, priv, pswdEncr));
			newUser = conn.getUser(userName);
		}
		return newUser;
	}

	/**
	 * Sets the password on an existing array user.
	 * 
	 * Notification will notify when the user is fully updated, general array
	 * refresh will not update the array user cache, do manual updates within
	 * processNotification routine.
	 * 
	 * @param user the user to set the password on
	 * @param pswd the new password
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void setPassword(TPDArrayUser user, String pswd)
		throws TPDException {
		String arrayUID = user.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			String userName = user.getName();
			conn.setPassword(new TPDSetPassword(userName, pswd));
			// update current user
			if (apiAdapter.isCurrentUser(arrayUID, userName)) {
				apiAdapter.updateCurrentUser(arrayUID);
			}
		}
		// Runs even when there is no connection to the array.
		apiAdapter.notifyUserPasswordChanged(user.getName(), pswd);
	}

	/**
	 * Removes an existing array user.
	 * 
	 * Notification will notify when the user is fully removed, general array
	 * refresh will not update the array user cache, do manual updates within
	 * processNotification routine.
	 *
	 * @param user the user details to remove.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void removeArrayUser(TPDArrayUser user) throws TPDException {
		String arrayUID = user.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			String name = user.getName();
			conn.removeUser(new TPDBaseOp(name));
		}
	}

	/**
	 * Add NEW privs to an existing user.
	 * 
	 * Notification will notify when changes have been made on the server.
	 * 
	 * @param user the user to add the Domain priv
	 * @param domain the domain to add
	 * @param role the role to associate with the domain
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void addToArrayUser(TPDArrayUser user, TPDDomain domain,
								TPDUserRole role)
		throws TPDException {
		String arrayUID = user.getParentUID();
		String userName = user.getName();
		// A null domain or domain ID 0 both become the "all" domain for the command.
		String domainName = (domain != null) ? domain.getName() : "all";
		if (domain != null && domain.getID() == 0) {
			domainName = "all";// special case
		}
		String priv = (role != null) ? role.toString() : null;
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.setUser(new TPDSetUser(userName, domainName, priv, true));
		}
	}

	/**
	 * Removes privs from an existing user.
	 * 
	 * Notification will notify when changes have been made on the server.
	 *
	 * @param user the user to remove the Domain priv
	 * @param domain the domain to remove
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void removeFromArrayUser(TPDArrayUser user, TPDDomain domain)
		throws TPDException {
		String arrayUID = user.getParentUID();
		String userName = user.getName();
		String domainName = (domain != null) ? domain.getName() : "all";
		if (domain != null && domain.getID() == 0) {
			domainName = "all";// special case
		}
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.setUser(new TPDSetUser(userName, domainName, null, false));
		}
	}

	/*
	 * User Connections
	 */
	/**
	 * real time call to array to return the user connections.
	 * 
	 * @param array the array to provide the user connection list for.
	 * @return the list of active user connections.
	 */
	@Override
	public List<TPDUserConnection> getUserConnectionsDirectFromArray(TPDStorageArray array) {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			return conn.getUserConnectionsDirectFromArray();
		}
		return null;
	}

	/**
	 * Cached user connections of the array's connection.
	 * 
	 * @param array the array to provide the user connection list for.
	 * @return the list of active user connections.
	 */
	@Override
	public List<TPDUserConnection> getCachedUserConnections(TPDStorageArray array) {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			return conn.getCachedUserConnections();
		}
		return null;
	}

	@Override
	public List<TPDUserConnection> getCachedUserConnections() {
		List<TPDUserConnection> allConnections = new ArrayList<TPDUserConnection>();
		IList<TPDStorageArray> arrays = TPDApi.getInstance().getArrayManager().getAllArrays();
		for (TPDStorageArray array : arrays) {
			List<TPDUserConnection> arrayConnections = TPDApi.getInstance().getUserManager().
				getCachedUserConnections(array);
			if (arrayConnections != null) {
				allConnections.addAll(arrayConnections);
			}
		}
		return allConnections;
	}

	/**
	 * Drops the provided user connection.
	 * 
	 * @param connection
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void dropUserConnection(TPDUserConnection connection)
		throws TPDException {
		String arrayUID = connection.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.dropUserConnection(new TPDRemoveUserConn(connection.getName(),
													connection.getPid(), connection.getIpAddress()));
		}
	}

	/*
	 * Authentication and Encryption Information
	 */
	@Override
	public Map<String, List<String>> getAuthParams(TPDStorageArray array)
		throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			return conn.getAuthParams();
		}
		return null;
	}

	@Override
	public void setAuthParam(TPDStorageArray array, String name,
								String value) throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.setAuthParam(new TPDSingleParamOp(name, value));
		}
	}

	@Override
	public void setAuthParam(TPDStorageArray array, String name,
								List<String> values)
		throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.setAuthParam(new TPDSetAuthMapParam(name, values));
		}
	}

	@Override
	public void clearAuthParam(TPDStorageArray array, String name)
		throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.clearAuthParam(new TPDBaseOp(name));
		}
	}

	@Override
	public void clearAuthParams(TPDStorageArray array, List<String> names)
		throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.clearAuthParams(new TPDBaseListOp(names));
		}
	}

	@Override
	public void clearAllAuthParams(TPDStorageArray array)
		throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.clearAllAuthParams();
		}
	}

	@Override
	public boolean checkPassword(TPDStorageArray array, String user,
									String password, List<String> messages) throws TPDException {
		// Messages is cleared first, so it holds only this check's messages; it must not be null.
		messages.clear();
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			return conn.checkPassword(user, password, messages);
		}
		return false;
	}

	/*
	 * LDAP Configuration
	 */
	@Override
	public void clearLdapConfig(TPDStorageArray array)
		throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.clearLdapConfig();
		}
	}

	/**
	 * Retrieves the ldap configuration details configured on the array
	 */
	@Override
	public TPDLdapConfig getLdapConfig(TPDStorageArray array)
		throws TPDException {
		IList<TPDLdapConfig> list = dataStore.get(TPDLdapConfig.class, array.getUID());
		// Only the first LDAP configuration of the array is returned.
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.getFirst();
	}

	/**
	 * Saves the LDAP config to the given array.
	 * 
	 * @param array the array to save the configuration.
	 * @param config the configuration details to save.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public void saveLdapConfig(TPDStorageArray array, TPDUpdateLdapConfig config)
		throws TPDException {
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.saveLdapConfig(config);
		}
	}

	/**
	 * Create a move-to-domain command object for use by the API. There are two
	 * types of moves, moving to a domain set or moving to a domain; domainName
	 * is the command name of the set or of the domain respectively.
	 *
	 * @param domainName cannot be null, unless is a domain move to none.
	 * @param object the object to move, must be a volume, cpg or host.
	 * @param check if we are in check mode or actual execution mode
	 * @param remove if remove is true then it is an attempt to remove an object
	 *           from all domain out into the none Domain. True is domainName must
	 *           be null.
	 * @return TPDMoveToDomain object
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	private TPDMoveToDomain makeMoveToDomain(String domainName,
												TPDBaseObject object, boolean check, boolean remove)
		throws TPDException {
		String objName = (object != null) ? object.getName() : null;
		boolean volume = false, cpg = false, host = false;
		// Only volumes, cpgs and hosts can be moved; any other type, null included, throws.
		if (object instanceof TPDVolume) {
			volume = true;
		} else if (object instanceof TPDCpg) {
			cpg = true;
		} else if (object instanceof TPDHost) {
			host = true;
		} else {
			throw new TPDOperationException(TPDI18N.getLocalizedString("Error.INV_OBJ_MOVE"));
		}
		return new TPDMoveToDomain(domainName, objName, volume, cpg, host, check, remove);
	}

	/**
	 * Collects the domains the current user is allowed to edit on the array.
	 *
	 * @param reqAllEdit required all domains access
	 * @return ArrayList of domain objects.
	 */
	private List<TPDDomain> getEditableDomains(TPDStorageArray array, boolean reqAllEdit) {
		List<TPDDomain> domains = new ArrayList<TPDDomain>();
		if (array == null) {
			return domains;
		}
		String arrayUID = array.getUID();
		// make sure data is available
		IList<TPDDomain> all = dataStore.get(TPDDomain.class, arrayUID);
		if (all == null) {
			return domains;
		}
		TPDArrayUser user = apiAdapter.getCurrentUser(arrayUID);
		if (user == null) {
			return domains;
		}
		List<TPDDomainPriv> privs = user.getDomainPriv();
		// With reqAllEdit the user needs at least edit on the all domains priv, otherwise the
		// result is empty.
		if (reqAllEdit && !TPDValidationUtil.isContainsAllDomainAtLeastEdit(privs)) {
			return domains;
		}
		if (privs == null || privs.size() == 0) {
			return domains;
		}
		// Assumes every priv has a user role; a null role throws here.
		for (TPDDomainPriv priv : privs) {
			// skip privs with the static browse role
			TPDUserRole userRole = priv.getUserRole();
			// Static browse privs give no edit right and add no domain.
			if (userRole.isStatic() && userRole.getStaticRole() == TPDStaticRole.BROWSE) {
				continue;
			}
			// Domain ID 0 is the all domains priv: the none domain is added followed by every
			// domain of the array, without duplicates.
			if (priv.getDomainID() == 0) {
				TPDDomain noneDomain = TPDDomain.makeNoneDomain(arrayUID);
				domains.add(noneDomain);
				TPDCollectionUtil.addUniqueObjects(domains, all);
			} // This is the well know AllDomains case,
			else {
				TPDDomain domain = findDomain(all, priv.getDomainID());
				if (domain != null && !domains.contains(domain)) {
					domains.add(domain);
				}
			}
		}
		return domains;
	}

	/**
	 * Find a domain in the provided Iterable list, return the first matching
	 * domainID found.
	 *
	 * @param all the domain to search
	 * @param domainID the domainID the object must have
	 * @return null or domain match
	 */
	private TPDDomain findDomain(Iterable<TPDDomain> all, long domainID) {
		for (TPDDomain domain : all) {
			if (domain.getID() == domainID) {
				return domain;
			}
		}
		return null;
	}

	/**
	 * Returns the domains of the given array, null for a null array UID.
	 * 
	 * @param arrayUID
	 * @param includeNone to indicate if the none domain entry should be added to
	 *           the list
	 * @return
	 */
	private IList<TPDDomain> getDomains(String arrayUID, boolean includeNone) {
		if (arrayUID == null) {
			return null;
		}
		// A copy is taken so that putting the none domain first does not change the cached list.
		List<TPDDomain> all = dataStore.get(TPDDomain.class, arrayUID).cloneList();
		if (includeNone) {
			TPDDomain noneDomain = TPDDomain.makeNoneDomain(arrayUID);
			all.add(0, noneDomain);
		}
		return IList.adapt(all);
	}

	/**
	 * For the given array, place all the domain objects of the array in a map
	 * keyed by domain name.
	 *
	 * @param stArr which objects to search for
	 */
	private Map<String, TPDBaseObject> getDomainMap(TPDStorageArray stArr) {
		IList<TPDDomain> srcDomObjs = getDomains(stArr);
		Map<String, TPDBaseObject> domsMap = new HashMap<String, TPDBaseObject>();
		if (srcDomObjs != null) {
			for (TPDDomain domain : srcDomObjs) {
				domsMap.put(domain.getName(), domain);
			}
		}
		return domsMap;
	}

	/**
	 * Places the given domains in a map keyed by domain name.
	 * 
	 * @param stArr
	 * @param domains
	 * @return
	 */
	private Map<String, TPDDomain> getDomainMapByObjs(TPDStorageArray stArr,
														Iterable<TPDDomain> domains) {
		Map<String, TPDDomain> domsMap = new HashMap<String, TPDDomain>();
		if (domains != null) {
			for (TPDDomain domObj : domains) {
				domsMap.put(domObj.getName(), domObj);
			}
		}
		return domsMap;
	}

	private Map<String, TPDDomain> getDomainMapByNames(TPDStorageArray stArr,
														Collection<String> domainNames) {
		IList<TPDDomain> domObjs = dataStore.getByNames(TPDDomain.class, stArr.getUID(), domainNames);
		return getDomainMapByObjs(stArr, domObjs);
	} // getDomainMapByNames

	/*
	 * 
	 * =============== Copy Related functions ==================
	 * 
	 */
	/**
	 * @param stArray Identifies the source array.
	 * 
	 * @return true if the specified source array has domains in the cache.
	 */
	@Override
	public boolean hasDomains(TPDStorageArray stArray) {
		Map<String, TPDBaseObject> domsMap = getDomainMap(stArray);
		return domsMap != null && !domsMap.isEmpty();
	}

	/**
	 * @param src Identifies the source array.
	 * @param dst Identifies the destination array.
	 * 
	 * @return the collection of domains that are available to be copied from the
	 *         source array to the destination array. The collection contains
	 *         objects of type TPDDomain.
	 */
	@Override
	public Collection<TPDBaseObject> availableCopyDomains(TPDStorageArray src, TPDStorageArray dst) {
		Map<String, TPDBaseObject> srcDomsMap = getDomainMap(src);
		Map<String, TPDBaseObject> dstDomsMap = getDomainMap(dst);

		// Names present on both arrays are dropped, so only domains missing on the destination
		// remain.
		for (String s : dstDomsMap.keySet()) {
			srcDomsMap.remove(s);
		}
		return srcDomsMap.values();
	}

	/**
	 * Determines domains that will be copied/skipped.
	 * 
	 * @param src Identifies the source array.
	 * @param dst Identifies the destination array.
	 * @param srcDomains the collection of domains to be copied from the source
	 *           array to the destination array.
	 * 
	 * @return a preview of the domains to be copied from the source array to the
	 *         destination array. The preview includes which domains will be
	 *         copied and which domains will be skipped.
	 */
	@Override
	public TPDPMPreview previewCopyDomains(TPDStorageArray src,
											TPDStorageArray dst,
											Collection<TPDDomain> srcDomains) {
		if (srcDomains == null || srcDomains.isEmpty()) {
			return new TPDPMPreview(null);
		}

		Map<String, TPDDomain> srcDomsMap = new HashMap<String, TPDDomain>();
		for (TPDDomain srcDomain : srcDomains) {
			// The none domain (ID 0) is left out of both the copy list and the skip list.
			if (srcDomain.getID() != 0) {
				srcDomsMap.put(srcDomain.getName(), srcDomain);
			}
		}

		Map<String, TPDDomain> dstDomsMap = getDomainMapByNames(dst, srcDomsMap.keySet());

		List<TPDDomain> skipped = new ArrayList<TPDDomain>();
		// A source domain whose name already exists on the destination is moved from the copy set
		// to the skipped list.
		for (String s : dstDomsMap.keySet()) {
			TPDDomain removed = srcDomsMap.remove(s);
			if (removed != null) {
				skipped.add(removed);
			}
		}

		TPDPMPreview preview = new TPDPMPreview(srcDomsMap.values());
		if (!skipped.isEmpty()) {
			preview.setObjectWillSkip(skipped);
		}
		return preview;
	}

	/**
	 * Copy domains from source array to destination array.
	 * 
	 * @param src Identifies the source array.
	 * @param dst Identifies the destination array.
	 * @param srcDomains the collection of domains to be copied from the source
	 *           array to the destination array.
	 * 
	 * @return the collection of domains that is copied from the source array to the
	 *         destination array. The collection contains objects of type
	 *         TPDDomain.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public Collection<TPDBaseObject> copyDomains(TPDStorageArray src,
													TPDStorageArray dst,
													Collection<TPDDomain> srcDomains)
		throws TPDException {
		if (srcDomains == null || srcDomains.isEmpty()) {
			return null;
		}

		List<TPDBaseObject> copied = new ArrayList<TPDBaseObject>();

		TPDPMPreview preview = previewCopyDomains(src, dst, srcDomains);
		List<String> domainNames = new ArrayList<String>();
		Collection<TPDBaseObject> toCopy = preview.getObjectsWillCopy();

		if (toCopy != null) {
			for (TPDBaseObject domainObj : toCopy) {
				TPDDomain srcDom = (TPDDomain) domainObj;

				// The none domain (ID 0) is never created on the destination.
				if (srcDom.getID() != 0) {
					domainNames.add(srcDom.getName());
					createDomain(dst, srcDom.getName(), srcDom.getComments(), srcDom.getMaxVolumeRetention());
					copied.add(srcDom);
				}
			}
		}

		if (!domainNames.isEmpty()) {
			/*
			 * wait for the new domains to show up in the cache; if they don't,
			 * force a poll once and wait again.
			 */
			boolean pollForced = false;
			// Waits up to 120 for the new domains; on the first failure one domain poll is forced
			// and the wait runs again, and a second failure is thrown to the caller.
			while (true) {
				try {
					TPDWaitForObjectsInCache waiter = new TPDWaitForObjectsInCache(TPDDomain.class, dst, domainNames,
																					120);
					waiter.invoke();
					break;
				} catch (TPDException e) {
					if (pollForced) {
						throw e;
					}
					TPDPollExecutorUtil.executePoll(dst.getUID(), TPDEventComponentType.DOMAIN, 0);
					pollForced = true;
				}
			}
		}
		return copied;
	}

	/**
	 * @param src Identifies the source array.
	 * @param dst Identifies the destination array.
	 * 
	 * @return the collection of array users that are available to be copied from
	 *         the source array to the destination array. The collection contains
	 *         objects of type TPDArrayUser.
	 */
	@Override
	public Collection<TPDBaseObject> availableCopyUsers(TPDStorageArray src,
														TPDStorageArray dst,
														List<TPDBaseObject> domains,
														boolean includeNoDomain) {

		IList<TPDArrayUser> srcUsrObjs = getArrayUsers(src);
		Map<String, TPDBaseObject> srcUsrMap = new HashMap<String, TPDBaseObject>();
		if (srcUsrObjs == null || srcUsrObjs.isEmpty()) {
			return srcUsrMap.values();
		}

		IList<TPDArrayUser> dstUsrObjs = getArrayUsers(dst);

		Set<String> wantedDomains = null;
		if (domains != null) {
			wantedDomains = new HashSet<String>();
			for (TPDBaseObject domain : domains) {
				wantedDomains.add(domain.getDomain());
			}
		}

		for (TPDBaseObject srcUsrObj : srcUsrObjs) {
			String objDomain = srcUsrObj.getDomain();

			// Users without a domain are kept only when includeNoDomain is set and are never
			// filtered by the domain list; a null domain list keeps every user that has a domain.
			if (objDomain == null) {
				if (includeNoDomain) {
					srcUsrMap.put(srcUsrObj.getName(), srcUsrObj);
				}
				continue;
			}
			if (wantedDomains != null && !wantedDomains.contains(objDomain)) {
				continue;
			}
			srcUsrMap.put(srcUsrObj.getName(), srcUsrObj);
		}

		Map<String, TPDBaseObject> dstUsrMap = new HashMap<String, TPDBaseObject>();

		if (dstUsrObjs != null) {
			for (TPDBaseObject dstUsrObj : dstUsrObjs) {
				dstUsrMap.put(dstUsrObj.getName(), dstUsrObj);
			}
		}
		// Any name already on the destination is removed, whatever its domain.
		for (String s : dstUsrMap.keySet()) {
			srcUsrMap.remove(s);
		}
		return srcUsrMap.values();
	}

	/**
	 * Determines array users that will be copied/skipped.
	 * 
	 * @param src Identifies the source array.
	 * @param dst Identifies the destination array.
	 * @param srcUsers the collection of array users to be copied from the source
	 *           array to the destination array.
	 * 
	 * @return a preview of the array users to be copied from the source array to
	 *         the destination array. The preview includes which array users will
	 *         be copied and which array users will be skipped.
	 */
	@Override
	public TPDPMPreview previewCopyUsers(TPDStorageArray src,
											TPDStorageArray dst,
											Collection<TPDArrayUser> srcUsers,
											boolean copyToEquivalentDomain) {
		if (srcUsers == null || srcUsers.isEmpty()) {
			return new TPDPMPreview(null);
		}

		List<String> userNames = new ArrayList<String>();
		for (TPDBaseObject srcUser : srcUsers) {
			userNames.add(srcUser.getName());
		}

		IList<TPDArrayUser> dstUsrObjs = dataStore.getByNames(TPDArrayUser.class, dst.getUID(), userNames);

		Map<String, TPDArrayUser> srcUsrMap = TPDMapUtil.makeNameMap(srcUsers);
		Map<String, TPDArrayUser> dstUsrMap = (dstUsrObjs == null) ? new HashMap<String, TPDArrayUser>()
																	: TPDMapUtil.makeNameMap(dstUsrObjs);
		List<TPDArrayUser> skipped = new ArrayList<TPDArrayUser>();
		for (String usrName : dstUsrMap.keySet()) {
			TPDArrayUser removed = srcUsrMap.remove(usrName);
			if (removed != null) {
				skipped.add(removed);
			}
		}

		Set<Long> domainIDs = new HashSet<Long>();
		List<TPDDomain> domains = new ArrayList<TPDDomain>();
		Collection<TPDDomain> domsWillCopy = null;

		// Collects the domains of the remaining users' privs so the preview can report which of
		// them also need copying; ID 0 gives the none domain, which previewCopyDomains then leaves
		// out.
		if (copyToEquivalentDomain) {
			for (TPDArrayUser user : srcUsrMap.values()) {
				List<TPDDomainPriv> privs = user.getDomainPriv();
				if (privs != null) {
					for (TPDDomainPriv priv : privs) {
						domainIDs.add(priv.getDomainID());
					}
				}
			}

			for (Long domainID : domainIDs) {
				TPDDomain domain = this.getDomain(src, domainID);
				if (domain != null) {
					domains.add(domain);
				}
			}
			TPDPMPreview domPreview = this.previewCopyDomains(src, dst, domains);
			domsWillCopy = domPreview.getObjectsWillCopy();
		}

		TPDPMPreview preview = new TPDPMPreview(srcUsrMap.values());
		if (domsWillCopy != null && !domsWillCopy.isEmpty()) {
			preview.setDomainsWillCopy(domsWillCopy);
		}
		if (!skipped.isEmpty()) {
			preview.setObjectWillSkip(skipped);
		}
		return preview;
	}

	/**
	 * Copy users from source array to destination array.
	 * 
	 * @param src Identifies the source array.
	 * @param dst Identifies the destination array.
	 * @param srcUsers the collection of array users to be copied from the source
	 *           array to the destination array.
	 * 
	 * @return the collection of array users that is copied from the source array to
	 *         the destination array. The collection contains objects of type
	 *         TPDArrayUser.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public Collection<TPDBaseObject> copyUsers(TPDStorageArray src,
												TPDStorageArray dst,
												Collection<TPDArrayUser> srcUsers,
												boolean copyToEquivalentDomain)
		throws TPDException {
		if (srcUsers == null || srcUsers.isEmpty()) {
			return null;
		}
		List<TPDBaseObject> copied = new ArrayList<TPDBaseObject>();

		// The preview drops users whose names already exist on the destination, so only new users
		// are created.
		TPDPMPreview preview = previewCopyUsers(src, dst, srcUsers, copyToEquivalentDomain);
		Collection<TPDDomain> domsToCopy = preview.getDomainsWillCopy();
		Collection<TPDBaseObject> usersToCopy = preview.getObjectsWillCopy();

		// Domains are copied first so the users created below can be placed in them; copyDomains
		// waits until they appear in the cache.
		if (domsToCopy != null && !domsToCopy.isEmpty()) {
			copyDomains(src, dst, domsToCopy);

		}

		if (usersToCopy != null && !usersToCopy.isEmpty()) {
			TPDConnector srcConn = getConnector(src.getUID());
			if (srcConn == null) {
				throw new TPDException("No connection to source array.");
			}

			TPDConnector dstConn = getConnector(dst.getUID());
			if (dstConn == null) {
				throw new TPDException("No connection to destination array.");
			}
			// Includes the none domain, so a destination domain lookup by name also finds the none
			// pseudo domain.
			Map<String, TPDDomain> dstDomMap = TPDMapUtil.makeNameMap(getDomains(dst.getUID(), true));

			for (TPDBaseObject userObj : usersToCopy) {
				TPDArrayUser srcUser = (TPDArrayUser) userObj;
				String userName = srcUser.getName();
				// The user cannot be created without its stored password; a null password stops
				// the copy before anything is created for this user.
				String pswd = srcConn.getPassword(userName);

				if (pswd == null) {
					throw new TPDException("Unable to get password for user " + userName);
				}

				TPDArrayUser user = null;

				for (TPDBaseObject privObj : srcUser.getDomainPriv()) {
					TPDDomainPriv srcPriv = (TPDDomainPriv) privObj;

					TPDDomain dstDomain = null;
					if (copyToEquivalentDomain) {
						TPDDomain srcDomain = this.getDomain(src, srcPriv.getDomainID());
						if (srcDomain != null && srcDomain.getID() != 0) {
							String domainName = srcDomain.getName();
							if (dstDomMap.containsKey(domainName)) {
								dstDomain = dstDomMap.get(domainName);
							}
						}
					}

					TPDUserRole srcRole = srcPriv.getUserRole();
					TPDUserRole dstRole = null;

					try {

						if (srcRole != null) {
							List<TPDRbacRole> rbacRoles = this.getRbacRoles(dst);
							if (rbacRoles != null) {
								for (TPDBaseObject roleObj : rbacRoles) {
									TPDRbacRole role = (TPDRbacRole) roleObj;

									if (role.getName().equals(srcRole.getName())) {
										dstRole = new TPDUserRole();
										dstRole.setRbacRole(role);
										break;
									}
								}
							}

							// Every source role must exist by name among the destination rbac
							// roles; one missing role stops the whole copy, and users already
							// created stay on the destination.
							if (dstRole == null) {
								throw new TPDException("No matching role on destination.");
							}
						}

						String domainName = (dstDomain != null) ? dstDomain.getName() : null;
						String priv = (dstRole != null) ? dstRole.toString() : null;

						// The first priv creates the user on the destination; every later priv of
						// the same source user only adds a domain priv through setUser, or is
						// logged and dropped when not copying to equivalent domains.
						if (user == null) {
							if (apiAdapter.isValidVersion(dst.getUID(), "3.2.1", null)) {
								// Version 3.2.1 and later: a password holding a space is split,
								// the text after the first space goes in as the encrypted password
								// and the text before it as the extra create argument; a password
								// with no space is passed whole as that extra argument with an
								// empty password.
								if (pswd.split(" ").length > 1) {
									dstConn.createUser(new TPDCreateUser(userName, pswd.split(" ")[1], domainName,
																			priv, true, pswd.split(" ")[0]));
								} else {
									dstConn.createUser(new TPDCreateUser(userName, "", domainName, priv, true, pswd));
								}
							} else {
								dstConn.createUser(new TPDCreateUser(userName, pswd, domainName, priv, true));
							}
							// Setting user to non-null here is what sends the remaining privs of
							// this user down the setUser branch; the value comes from the source
							// connection.
							user = srcConn.getUser(userName);
							copied.add(srcUser);
						} else {
							if (copyToEquivalentDomain) {
								// A priv with no matching destination domain is added against
								// "all", the same special name used for the none domain by
								// addToArrayUser.
								if (domainName == null) {
									domainName = "all";
								}
								dstConn.setUser(new TPDSetUser(userName, domainName, priv, true));
							} else {
								StringBuilder exMessage =
															new StringBuilder("Warning copying user=").append(userName);
								if (srcRole != null) {
									exMessage.append(", the source user has multiple roles that cannot all be set on "
														+ "the user in none domain at destination. Role=").
										append(srcRole.toString()).append(" is being ignored.");
								}
								logger.warn(exMessage.toString());
							}
						}
					} catch (TPDException ex) {
						StringBuilder exMessage = new StringBuilder("Error copying user=").append(userName);
						if (srcRole != null) {
							exMessage.append(" role=").append(srcRole.toString());
						}
						exMessage.append(" :").append(ex.toString());
						throw new TPDException(exMessage.toString());
					}
				}
			}
		}
		return copied;
	}

	/**
	 * @param src Identifies the source array.
	 * @param dst Identifies the destination array.
	 * 
	 * @return the LDAP configuration object that will be copied from the source
	 *         array to the destination array. If the source array does not have
	 *         any LDAP configuration, then a null object is returned.
	 */
	@Override
	public TPDBaseObject previewCopyLDAPConfig(TPDStorageArray src, TPDStorageArray dst)
		throws TPDException {
		return getLdapConfig(src);
	}

	/**
	 * Copy LDAP configuration from source array to destination array.
	 * 
	 * @param src Identifies the source array.
	 * @param dst Identifies the destination array.
	 * 
	 * @return the LDAP configuration object that has been copied from the source
	 *         array to the destination array. If the source array does not have
	 *         any LDAP configuration, then a null object is returned.
	 * @throws com.zennoro.inform.data.exception.TPDException
	 */
	@Override
	public TPDBaseObject copyLDAPConfig(TPDStorageArray src, TPDStorageArray dst)
		throws TPDException {
		TPDBaseObject srcConfigObj = getLdapConfig(src);
		if (srcConfigObj != null) {
			TPDUpdateLdapConfig confUpdate = new TPDUpdateLdapConfig((TPDLdapConfig)
																		srcConfigObj);
			// Every field is marked dirty so the whole source configuration is written to the
			// destination.
			confUpdate.setAllDirty();
			saveLdapConfig(dst, confUpdate);
		}
		return srcConfigObj;
	}

	private TPDStaticRole getHighestUserRole(TPDBaseObject user) {
		if (user == null) {
			return TPDStaticRole.UNKNOWN;
		}

		List<TPDDomainPriv> domainPrivs = null;

		if (user instanceof TPDArrayUser) {
			domainPrivs = ((TPDArrayUser) user).getDomainPriv();
		} else if (user instanceof TPDUserConnection) {
			domainPrivs = ((TPDUserConnection) user).getDomainPriv();
		}

		if (domainPrivs == null) {
			return TPDStaticRole.UNKNOWN;
		}

		long roleValue = 0;

		for (TPDBaseObject baseObject : domainPrivs) {
			TPDDomainPriv domainpriv = (TPDDomainPriv) baseObject;
			TPDUserRole curRole = domainpriv.getUserRole(); // Assume no role
			// will be null
			if (curRole.isStatic()) {
				if (curRole.getStaticRole() == TPDStaticRole.SUPER) {
					return curRole.getStaticRole();
				} else if (curRole.getStaticRole().getEnumValue() > roleValue) {
					roleValue = curRole.getStaticRole().getEnumValue();
				}
			}
		}

		return TPDStaticRole.getEnum(roleValue);
	}

	@Override
	public boolean isSuperUser(TPDStorageArray stArr) {
		TPDConnector conn = apiAdapter.getConnector(stArr.getUID());

		// True only with a connection whose current user holds the static SUPER role in some priv.
		return conn != null && TPDStaticRole.SUPER.equals(getHighestUserRole(conn.getUser()));
	}
}
