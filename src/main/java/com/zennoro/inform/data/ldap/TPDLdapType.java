/*
 * Enumerates the supported directory server kinds, whose wire strings are identical to the
 * constant names.
 */
package com.zennoro.inform.data.ldap;

import com.zennoro.inform.util.TPDI18N;

public enum TPDLdapType implements TPDLdapEnum {
	OPEN		("OPEN"),
	MSAD 		("MSAD"),
	RHDS		("RHDS");

	private String apiValue = null;
	
	private TPDLdapType(String apiValue) {
		this.apiValue = apiValue;
	}
	
	public String getApiValue() {
		return apiValue;
	}
	
	/**
	 * Exact, case-sensitive match; lower-case input such as msad gives null, and so does null.
	 */
	public static TPDLdapType fromApiValue(String apiValue) {
		if (OPEN.getApiValue().equals(apiValue)) {
			return OPEN;
		} else if (MSAD.getApiValue().equals(apiValue)) {
			return MSAD;
		} else if (RHDS.getApiValue().equals(apiValue)) {
			return RHDS;
		}
		return null;
	}
	/**
	 * Looks up a key such as TPDLdapType.MSAD in the API bundle.
	 */
	public String toString() {
		String key = this.getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}

}
