/*
 * Base class for the user kinds, holding a password and an authentication method. equalProperties
 * checks the superclass properties and then compares both fields. The password is compared with
 * the null-safe StringUtils.equals, and the method by identity.
 */
package com.zennoro.inform.data.user;

import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import org.apache.commons.lang3.StringUtils;

public abstract class TPDUser extends TPDNoStateNoIdBaseObject {

	private static final long serialVersionUID = 1L;

	private String password = null;
	/**
	 * Unlike password, this field has no initializer and is null until it is set.
	 */
	private TPDAuthenticationMethod authMethod;

	public TPDUser() {
	}

	public TPDUser(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public TPDAuthenticationMethod getAuthMethod() {
		return authMethod;
	}

	public void setAuthMethod(TPDAuthenticationMethod authMethod) {
		this.authMethod = authMethod;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDUser)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDUser other = (TPDUser) obj;
		if (!StringUtils.equals(password, other.password)) {
			return false;
		}
		if (authMethod != other.authMethod) {
			return false;
		}
		return true;
	}
}
