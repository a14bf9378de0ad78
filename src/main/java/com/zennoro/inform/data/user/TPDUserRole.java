/*
 * Holds a user's role as either a static role or an RBAC role. toString prefers the RBAC role's
 * name when one is set and otherwise uses the static role's localized label.
 */
package com.zennoro.inform.data.user;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDUserRole extends TPDBaseObject {

	private static final long serialVersionUID = 1L;

	private TPDStaticRole staticRole = TPDStaticRole.UNKNOWN;
	private TPDRbacRole rbacRole = null;

	public void setStaticRole(TPDStaticRole staticRole) {
		this.staticRole = staticRole;
	}

	public void setRbacRole(TPDRbacRole rbacRole) {
		this.rbacRole = rbacRole;
	}

	public TPDStaticRole getStaticRole() {
		return staticRole;
	}

	public TPDRbacRole getRbacRole() {
		return rbacRole;
	}

	/**
	 * A role whose static role is UNKNOWN counts as non-static even when an RBAC role is set, so
	 * TPDArrayUser.containsDomainPriv never matches such entries.
	 */
	public boolean isStatic() {
		return staticRole != TPDStaticRole.UNKNOWN;
	}

	@Override
	public String toString() {
		if (rbacRole != null) {
			return rbacRole.toString();
		} else {
			return staticRole.toString();
		}
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDUserRole)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDUserRole other = (TPDUserRole) obj;
		if (staticRole != other.staticRole) {
			return false;
		}
		// The RBAC role is compared through TPDCompareUtil.equalProperties, while the static role
		// is compared by identity.
		if (!TPDCompareUtil.equalProperties(rbacRole, other.rbacRole)) {
			return false;
		}
		return true;
	}
}
