/*
 * Holds authorization data: operation permissions by name, RBAC right descriptions by ID, RBAC
 * roles indexed three ways, and scheduler operation names. The Builder fills it. setRbacRoles
 * builds the UID index together with the privilege-to-UID and name-to-UID maps from one list, so
 * the three stay consistent. Role lookups go through the UID and hand back copies.
 * isOperationAllowed screens unknown operation names before the bit check, and validateTracker
 * requires the operation and rights maps to be non-empty.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.NotImplementedException;

/**
 * TPD data tracker holds the authorization data: operation permissions, RBAC rights and roles.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDTclAuthDataTracker.Builder.class)
public class TPDTclAuthDataTracker extends TPDTclDataTracker implements Immutable {

    private static final long serialVersionUID = 2256988487543877563L;
    private static final Logger logger = Logger.getLogger(TPDTclAuthDataTracker.class);
    /**
     * Any of these may be null when its builder setter was never called; the getters for the
     * operation and rights maps substitute an empty map.
     */
    private final ImmutableMap<String, OperationPermission> operationPermMap;
    private final ImmutableMap<Long, String> rbacRightsDescrMap;
    /**
     * Keyed by role UID; perm2rbackRoleMap and name2rbackRoleMap map a domain privilege or a name
     * to a key of this map.
     */
    private final ImmutableMap<String, TPDRbacRole> rbackRolesMap;
    private final ImmutableMap<Long, String> perm2rbackRoleMap;
    private final ImmutableMap<String, String> name2rbackRoleMap;
    private final ImmutableList<String> schedulerOperations;

    public void shutdown() {
    }

    /**
     * Unknown names are logged and refused here because validateOperation requires the name to be
     * present in the map.
     */
    public boolean isOperationAllowed(String operationName, TPDUserRole userRole) {
	if (!operationPermMap.containsKey(operationName)) {
	    logger.error(5, getIpAddress() + ":" + "Unknown operation name: " + operationName);
	    return false;
	}
	return validateOperation(operationPermMap, operationName, userRole);
    }

    @Nonnull
    public ImmutableMap<String, OperationPermission> getOperationPermMap() {
	return operationPermMap != null ? operationPermMap : ImmutableMap.of();
    }

    public String getRbacRightDescr(TPDXlatType.Builder right) {
	// The right's ID is widened to long to match the map's key type; an ID with no description
	// yields null.
	long rightID = right.getID().longValue();
	if (!rbacRightsDescrMap.containsKey(rightID)) {
	    if (TPDTclAuthDataTracker.logger.isDebugEnabled()) {
		TPDTclAuthDataTracker.logger.debug(getIpAddress() + ": rbac right " + rightID + " description doesn't exist");
	    }
	    return null;
	}
	return rbacRightsDescrMap.get(rightID);
    }

    public ImmutableList<TPDRbacRole> getRbacRoles() {
	// Returns null rather than an empty list when no roles are set.
	if (rbackRolesMap == null || rbackRolesMap.isEmpty()) {
	    return null;
	}
	List<TPDRbacRole> copies = new ArrayList<TPDRbacRole>();
	for (Iterator iterator = rbackRolesMap.values().iterator(); iterator.hasNext();) {
	    TPDRbacRole rbacRole = (TPDRbacRole) iterator.next();
	    // Each role is returned through copy() instead of as the stored instance.
	    copies.add(rbacRole.copy());
	}
	return ImmutableList.copyOf(copies);
    }

    public TPDRbacRole getRbacRole(long permission) {
	if (!perm2rbackRoleMap.containsKey(permission)) {
	    if (TPDTclAuthDataTracker.logger.isDebugEnabled()) {
		TPDTclAuthDataTracker.logger.debug(getIpAddress() + ": rbac role with permission " + permission + " doesn't exist");
	    }
	    return null;
	}
	// Two-step lookup through the role UID; setRbacRoles fills both maps from the same roles, so
	// the UID is expected to be a key of rbackRolesMap.
	String roleUID = perm2rbackRoleMap.get(permission);
	return rbackRolesMap.get(roleUID).copy();
    }

    public TPDRbacRole getRbacRole(String name) {
	if (!name2rbackRoleMap.containsKey(name)) {
	    if (TPDTclAuthDataTracker.logger.isDebugEnabled()) {
		TPDTclAuthDataTracker.logger.debug(getIpAddress() + ": rbac role with name " + name + " doesn't exist");
	    }
	    return null;
	}
	String roleUID = name2rbackRoleMap.get(name);
	return rbackRolesMap.get(roleUID).copy();
    }

    // returns internal collection, do not modify
    public ImmutableMap<Long, String> getRbacRightsDescrMap() {
	// Substitutes an empty map when none was set, so callers never see null.
	return rbacRightsDescrMap != null ? rbacRightsDescrMap : ImmutableMap.of();
    }

    public ImmutableList<String> getSchedulerOperations() {
	// May be null when setSchedulerOperations was never called.
	return schedulerOperations;
    }

    @Override
    public void validateTracker() throws TPDConnectionException {
	// Only these two maps are checked; the role maps and scheduler operations may still be null or
	// empty.
	if (TPDMapUtil.nullOrEmpty(getOperationPermMap())) {
	    throw new TPDConnectionException(getIpAddress(), "Operation permissions map may not be null or empty");
	}
	if (TPDMapUtil.nullOrEmpty(getRbacRightsDescrMap())) {
	    throw new TPDConnectionException(getIpAddress(), "RBAC rights map may not be null or empty");
	}
    }

    /**
     * Serializable permission pair stored in operationPermMap; its fields are package-private so
     * validateOperation reads them directly. Defaults are -1, with every bit set, and a null
     * right.
     */
    public static class OperationPermission implements Serializable {
	private static final long serialVersionUID = -6494283800768851406L;
	long permission = -1;
	String rbacRight = null;

	public OperationPermission() {
	}

	public OperationPermission(long permission, String rbacRight) {
	    this.permission = permission;
	    this.rbacRight = rbacRight;
	}

	public long getPermission() {
	    return permission;
	}

	public String getRbacRight() {
	    return rbacRight;
	}
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends TPDTclAuthDataTracker.Builder> extends TPDTclDataTracker.Builder<TPDTclAuthDataTracker.Builder> {
	private ImmutableMap<String, OperationPermission> operationPermMap;
	private ImmutableMap<Long, String> rbacRightsDescrMap;
	private ImmutableMap<String, TPDRbacRole> rbackRolesMap;
	private ImmutableMap<Long, String> perm2rbackRoleMap;
	private ImmutableMap<String, String> name2rbackRoleMap;
	private ImmutableList<String> schedulerOperations;

	public Builder() {
	    super();
	}

	/**
	 * The array UID doubles as the tracker UID.
	 */
	public Builder(@Nonnull String ipAddress, @Nonnull String arrayUID) {
	    super(ipAddress);

	    setArrayUID(arrayUID);
	    setUID(arrayUID);
	}

	/**
	 * Copies the base builder's fields and the maps.
	 */
	public Builder(@Nonnull TPDTclAuthDataTracker copy) {
	    super(copy);
	    // References are copied, not map contents; ImmutableMap and ImmutableList instances can be
	    // shared between trackers.
	    operationPermMap = copy.operationPermMap;
	    rbacRightsDescrMap = copy.rbacRightsDescrMap;
	    rbackRolesMap = copy.rbackRolesMap;
	    perm2rbackRoleMap = copy.perm2rbackRoleMap;
	    name2rbackRoleMap = copy.name2rbackRoleMap;
	    schedulerOperations = copy.schedulerOperations;
	}

	public T setOperationPermMap(ImmutableMap<String, OperationPermission> operationPermMap) {
	    // A prior value is first replaced by an empty map, then by the argument if it is non-null.
	    // After a non-null set, passing null leaves an empty map; passing null first leaves the
	    // field null.
	    if (this.operationPermMap != null) {
		this.operationPermMap = ImmutableMap.of();
	    }
	    if (operationPermMap != null) {
		this.operationPermMap = operationPermMap;
	    }
	    return (T) this;
	}

	public T setRbacRightsDescrMap(ImmutableMap<Long, String> rbacRightsDescrMap) {
	    if (this.rbacRightsDescrMap != null) {
		this.rbacRightsDescrMap = ImmutableMap.of();
	    }
	    if (rbacRightsDescrMap != null) {
		this.rbacRightsDescrMap = rbacRightsDescrMap;
	    }
	    return (T) this;
	}

	public T setRbacRoles(ImmutableList<TPDRbacRole> rbackRoles) {
	    // A null list leaves all three role maps as they were; otherwise each is rebuilt from
	    // scratch.
	    if (rbackRoles != null) {
		Map<String, TPDRbacRole> rbackRolesMapTemp = new HashMap<String, TPDRbacRole>();
		Map<Long, String> perm2rbackRoleMapTemp = new HashMap<Long, String>();
		Map<String, String> name2rbackRoleMapTemp = new HashMap<String, String>();
		for (Iterator iterator = rbackRoles.iterator(); iterator.hasNext();) {
		    TPDRbacRole rbacRole = (TPDRbacRole) iterator.next();
		    String rbacRoleUID = rbacRole.getUID();
		    rbackRolesMapTemp.put(rbacRoleUID, rbacRole);
		    // HashMap.put overwrites, so when two roles share a UID, domain privilege or name, the
		    // later role in the list wins that key.
		    perm2rbackRoleMapTemp.put(rbacRole.getDomainPrivilege(), rbacRoleUID);
		    name2rbackRoleMapTemp.put(rbacRole.getName(), rbacRoleUID);
		}
		// ImmutableMap.copyOf rejects null keys and values, so a role with a null UID or name
		// makes this throw NullPointerException.
		rbackRolesMap = ImmutableMap.copyOf(rbackRolesMapTemp);
		perm2rbackRoleMap = ImmutableMap.copyOf(perm2rbackRoleMapTemp);
		name2rbackRoleMap = ImmutableMap.copyOf(name2rbackRoleMapTemp);
	    }
	    return (T) this;
	}

	public T setRbackRolesMap(ImmutableMap<String, TPDRbacRole> rbackRolesMap) {
	    // The three role indexes can only be filled together through setRbacRoles; each direct
	    // setter throws.
	    throw new NotImplementedException("Call setRbacRoles instead");
	}

	public T setPerm2rbackRoleMap(ImmutableMap<Long, String> perm2rbackRoleMap) {
	    throw new NotImplementedException("Call setRbacRoles instead");
	}

	public T setName2rbackRoleMap(ImmutableMap<String, String> name2rbackRoleMap) {
	    throw new NotImplementedException("Call setRbacRoles instead");
	}

	public T setSchedulerOperations(ImmutableList<String> schedulerOperations) {
	    this.schedulerOperations = schedulerOperations;
	    return (T) this;
	}

	public TPDTclAuthDataTracker build() {
	    return new TPDTclAuthDataTracker(this);
	}
    }

    /**
     * Copies builder references as they stand, including nulls for anything never set.
     */
    protected TPDTclAuthDataTracker(TPDTclAuthDataTracker.Builder builder) {
	super(builder);
	operationPermMap = builder.operationPermMap;
	rbacRightsDescrMap = builder.rbacRightsDescrMap;
	rbackRolesMap = builder.rbackRolesMap;
	perm2rbackRoleMap = builder.perm2rbackRoleMap;
	name2rbackRoleMap = builder.name2rbackRoleMap;
	schedulerOperations = builder.schedulerOperations;
    }

    public static TPDTclAuthDataTracker.Builder newBuilder(@Nonnull String ipAddress, @Nonnull String arrayUID) {
	return new TPDTclAuthDataTracker.Builder(ipAddress, arrayUID);
    }

    public static TPDTclAuthDataTracker.Builder newBuilder(TPDTclAuthDataTracker copy) {
	return new TPDTclAuthDataTracker.Builder(copy);
    }

    /**
     * Same check as TPDOperationPermission.validateOperation but over OperationPermission values.
     * The operation name must be in the map, or opperm is null and the field read throws
     * NullPointerException. Example: permission 6 shifts to 3, so a static role value of 1 passes
     * (1 & 3 = 1) and 4 fails.
     */
    static boolean validateOperation(Map<String, OperationPermission> permissionMap, String operationName, TPDUserRole userRole) {
	OperationPermission opperm = permissionMap.get(operationName);

	if (userRole.isStatic()) {
	    TPDStaticRole staticRole = userRole.getStaticRole();
	    if ((staticRole.getEnumValue() & (opperm.permission >> 1)) == 0) {
		return false; // wrong static role
	    }
	} else {
	    TPDRbacRole rbacRole = userRole.getRbacRole();
	    List<TPDXlatType> rbacRights = rbacRole.getRights();
	    // The right is required first; only then are the effective privilege bits tested.
	    if (!containsOpXlat(rbacRights, opperm.rbacRight)) {
		return false;
	    }
	    if ((rbacRole.getEffectivePrivilege() & (opperm.permission >> 1)) == 0) {
		return false; // right exists, but doesn't give needed role
	    }
	}

	return true;
    }

    /**
     * Returns false for a null or empty collection; each element is cast to TPDOpXlatType and
     * matched on its command option.
     */
    static boolean containsOpXlat(Collection<TPDXlatType> xlatTypes, String value) {
	if (xlatTypes == null || xlatTypes.isEmpty()) {
	    return false;
	}

	for (TPDXlatType xlatType : xlatTypes) {
	    TPDOpXlatType opXlatType = (TPDOpXlatType) xlatType;
	    String opName = opXlatType.getCmdOption();
	    if (TPDStringUtil.nonNullEquals(opName, value)) {
		return true;
	    }
	}

	return false;
    }
}
