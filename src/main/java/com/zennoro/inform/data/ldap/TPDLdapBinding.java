/*
 * Enumerates the two LDAP binding kinds, each tied to a wire string; fromApiValue maps the wire
 * string back to a constant and toString returns a localized label.
 */
package com.zennoro.inform.data.ldap;

import com.zennoro.inform.util.TPDI18N;

public enum TPDLdapBinding implements TPDLdapEnum{
	SIMPLE		("simple"),
	SASL		("sasl");
	
	
	private String apiValue = null;
	
	private TPDLdapBinding(String apiValue) {
		this.apiValue = apiValue;
	}
	
	public String getApiValue() {
		return apiValue;
	}
	
	/**
	 * Exact, case-sensitive match; null or any other string gives null.
	 */
	public static TPDLdapBinding fromApiValue(String apiValue) {
		if (SIMPLE.getApiValue().equals(apiValue)) {
			return SIMPLE;
		} else if (SASL.getApiValue().equals(apiValue)) {
			return SASL;
		}
		return null;
	}
	public String toString() {
		String key = this.getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}

}
