/*
 * Immutable pair of a permission bit mask and an RBAC right name, with static helpers that decide
 * whether a user role may run a named operation. validateOperation looks the operation up in a map
 * of these pairs. For RBAC roles it uses containsOpXlat to find the required right before testing
 * privilege bits.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 *
 * Class helps to validate different operations that require authorization
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDOperationPermission.Builder.class)
public class TPDOperationPermission implements Serializable, Immutable {

    private static final long serialVersionUID = -6494283800768851406L;

    private final long permission;
    private final String rbacRight;

    private TPDOperationPermission(@Nonnull Builder builder) {
	this.permission = builder.permission;
	this.rbacRight = builder.rbacRight;
    }

    public long getPermission() {
	return permission;
    }

    public String getRbacRight() {
	return rbacRight;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {

	/**
	 * The default mask -1 has every bit set.
	 */
	private long permission = -1;
	private String rbacRight = null;

	public Builder() {
	}

	public Builder(long permission, @Nonnull String rbacRight) {
	    this.permission = permission;
	    this.rbacRight = rbacRight;
	}

	public Builder(@Nonnull TPDOperationPermission copy) {
	    permission = copy.permission;
	    rbacRight = copy.rbacRight;
	}

	public Builder setPermission(long permission) {
	    this.permission = permission;
	    return this;
	}

	public Builder setRbacRight(@Nonnull String rbacRight) {
	    this.rbacRight = rbacRight;
	    return this;
	}

	public TPDOperationPermission build() {
	    return new TPDOperationPermission(this);
	}
    }

    public static Builder newBuilder(long permission, @Nonnull String rbacRight) {
	return new Builder(permission, rbacRight);
    }

    public static Builder newBuilder(TPDOperationPermission copy) {
	return new Builder(copy);
    }

    /**
     * The operation name must be a key of permissionMap; otherwise opperm is null and reading its
     * fields throws NullPointerException. Static roles need only a bit overlap, while RBAC roles
     * need the right and then a bit overlap with their effective privilege.
     */
    static boolean validateOperation(Map<String, TPDOperationPermission> permissionMap,
							      String operationName, TPDUserRole userRole) {
        TPDOperationPermission opperm = permissionMap.get(operationName);
 
        if (userRole.isStatic()) {
            TPDStaticRole staticRole = userRole.getStaticRole();
            // The mask is shifted right by one before the AND: permission 6 gives 3, so a role
            // value of 2 passes (2 & 3 = 2) and 4 fails (4 & 3 = 0). The signed shift keeps -1 as
            // -1, so the default mask admits any nonzero role value.
            if ((staticRole.getEnumValue() & (opperm.permission >> 1)) == 0) {
                return false; 
            }
        }
        else {
	    TPDRbacRole rbacRole = userRole.getRbacRole();
	    List<TPDXlatType> rbacRights = rbacRole.getRights();
	    // Checked before the privilege bits, so a role lacking the right is refused whatever its
	    // privilege.
	    if (!containsOpXlat(rbacRights, opperm.rbacRight)) {
		return false;
	    }
            if ((rbacRole.getEffectivePrivilege() & (opperm.permission >> 1)) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each element is cast to TPDOpXlatType, so any other TPDXlatType in the collection throws
     * ClassCastException; a null or empty collection yields false.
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
