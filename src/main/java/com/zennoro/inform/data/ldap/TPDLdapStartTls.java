/*
 * Enumerates the three StartTLS modes with their wire strings; TPDLdapParam declares NO as the
 * default for this setting.
 */
package com.zennoro.inform.data.ldap;

import com.zennoro.inform.util.TPDI18N;

public enum TPDLdapStartTls implements TPDLdapEnum{
	NO			("no"),
	TRY 		("try"),
	REQUIRE		("require");

	private String apiValue = null;
	
	private TPDLdapStartTls(String apiValue) {
		this.apiValue = apiValue;
	}
	
	@Override
	public String getApiValue() {
		return apiValue;
	}
	
	/**
	 * Case-sensitive match on the wire string; null or unknown text gives null.
	 */
	public static TPDLdapStartTls fromApiValue(String apiValue) {
		if (NO.getApiValue().equals(apiValue)) {
			return NO;
		} else if (TRY.getApiValue().equals(apiValue)) {
			return TRY;
		} else if (REQUIRE.getApiValue().equals(apiValue)) {
			return REQUIRE;
		}
		return null;
	}
	/**
	 * The lookup key is the class simple name plus the constant name, for example
	 * TPDLdapStartTls.TRY.
	 */
	public String toString() {
		String key = this.getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}

}
