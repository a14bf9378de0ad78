package com.zennoro.inform.data.ldap;

import com.zennoro.inform.util.TPDI18N;

/**
 * Enumerates the SASL mechanisms accepted in the sasl-mechanism setting; DIGEST_MD5 maps to the
 * hyphenated wire string.
 */
public enum TPDSaslMechanism implements TPDLdapEnum {
	PLAIN				("PLAIN"),
	DIGEST_MD5			("DIGEST-MD5"),
	GSSAPI				("GSSAPI");
	
	
	private String apiValue = null;
	
	private TPDSaslMechanism(String apiValue) {
		this.apiValue = apiValue;
	}
	
	public String getApiValue() {
		return apiValue;
	}
	
	/**
	 * Matches the wire form, so DIGEST-MD5 is found but DIGEST_MD5 gives null.
	 */
	public static TPDSaslMechanism fromApiValue(String apiValue) {
		if (PLAIN.getApiValue().equals(apiValue)) {
			return PLAIN;
		} else if (DIGEST_MD5.getApiValue().equals(apiValue)) {
			return DIGEST_MD5;
		} else if (GSSAPI.getApiValue().equals(apiValue)) {
			return GSSAPI;
		}
		return null;
	}
	/**
	 * Builds the key from the constant name, for example TPDSaslMechanism.DIGEST_MD5, not from the
	 * wire string.
	 */
	public String toString() {
		String key = this.getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}

}
