/*
 * Common shape of the LDAP setting enums: a wire string plus display text.
 */
package com.zennoro.inform.data.ldap;

public interface TPDLdapEnum {
	public	String		getApiValue();
	public	String		toString();
	
}
