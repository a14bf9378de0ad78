/*
 * A user with a single static role instead of per-domain privileges. The role starts as UNKNOWN,
 * and equalProperties adds a role comparison to the base user check.
 */
package com.zennoro.inform.data.user;

public class TPDServerUser extends TPDUser {

	private static final long serialVersionUID = 1L;

	private TPDStaticRole staticRole = TPDStaticRole.UNKNOWN;

	public TPDServerUser() {
	}

	public TPDServerUser(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setStaticRole(TPDStaticRole staticRole) {
		this.staticRole = staticRole;
	}

	public TPDStaticRole getStaticRole() {
		return staticRole;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDServerUser)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDServerUser other = (TPDServerUser) obj;
		if (staticRole != other.staticRole) {
			return false;
		}
		return true;
	}
}
