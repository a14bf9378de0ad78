/*
 * Links one domain ID to the role a user holds there, plus a flag marking the entry as a default.
 * TPDArrayUser and TPDUserConnection keep lists of these entries.
 */
package com.zennoro.inform.data.user;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDDomainPriv extends TPDNoStateNoIdBaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until set, which keeps it distinct from the none domain's ID of 0.
	 */
	private long domainID = -1L;
	private TPDStaticRole staticRole = TPDStaticRole.UNKNOWN;
	private TPDUserRole userRole = null;
	private boolean deefault = false;

	public void setDomainID(long domainID) {
		this.domainID = domainID;
	}

	public void setStaticRole(TPDStaticRole staticRole) {
		this.staticRole = staticRole;
	}

	public void setUserRole(TPDUserRole userRole) {
		this.userRole = userRole;
	}

	public void setDefault(boolean deefault) {
		this.deefault = deefault;
	}

	public long getDomainID() {
		return domainID;
	}

	@Deprecated
	public TPDStaticRole getStaticRole() {
		return staticRole;
	}

	public TPDUserRole getUserRole() {
		return userRole;
	}

	public boolean getDefault() {
		return deefault;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDDomainPriv)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		// staticRole is not compared, so two entries that differ only in it count as equal.
		TPDDomainPriv other = (TPDDomainPriv) obj;
		if (domainID != other.domainID) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(userRole, other.userRole)) {
			return false;
		}
		if (deefault != other.deefault) {
			return false;
		}
		return true;
	}
}
