/*
 * Lists every LDAP setting with its wire name, flags that mark it as authorization, authentication
 * or map data, and an optional default. A static lookup keyed by wire name backs getApiNames, and
 * the category methods filter values() by flag in declaration order. The static to* helpers
 * convert the string lists stored in TPDLdapConfig, and the scalar ones read only the first
 * element.
 */
package com.zennoro.inform.data.ldap;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "rawtypes", "unchecked" })
public enum TPDLdapParam {

	// After the name, the flags are in the order authorization, authentication, map; a fifth
	// argument, when present, is the default.
	LDAP_SERVER 			("ldap-server",					false,	true,	false),
	LDAP_SERVER_HN 			("ldap-server-hn",				false,	true,	false),
	LDAP_PORT 				("ldap-port", 					false,	true,	false, new Integer(389)),
	LDAP_SSL 				("ldap-ssl",					false,	true,	false, Boolean.FALSE),
	LDAP_REQCERT			("ldap-reqcert",				false,	true,	false,  Boolean.FALSE),
	LDAP_SSL_CACERT 		("ldap-ssl-cacert",				false,	true,	false),
	LDAP_STARTTLS 			("ldap-StartTLS", 				false,	true,	false,  TPDLdapStartTls.NO),
	LDAP_TYPE 				("ldap-type", 					false,	true,	false),
	BINDING	 				("binding", 					false,	true,	false),
	USER_DN_BASE			("user-dn-base",					false, true, false),
	USER_ATTR				("user-attr",						false, true, false),
	SASL_MECHANISM 			("sasl-mechanism",				false,  true,   false),
	KERBEROS_SERVER 		("kerberos-server", 			false,	true,	false),
	KERBEROS_REALM 			("kerberos-realm", 				false,	true,	false),
	ALLOW_SSH_KEY 			("allow-ssh-key", 				false,	true,	false,  Boolean.FALSE),
	GROUPS_DN 				("groups-dn", 					false,	true,	false),
	GROUP_OBJ 				("group-obj", 					false,	true,	false),
	GROUP_NAME_ATTR 		("group-name-attr", 			false,	true,	false),
	MEMBER_ATTR 			("member-attr", 				false,	true,	false),
	ACCOUNTS_DN 			("accounts-dn", 				false,	true,	false),
	ACCOUNT_OBJ 			("account-obj", 				false,	true,	false),
	ACCOUNT_NAME_ATTR 		("account-name-attr", 			false,	true,	false),
	MEMBEROF_ATTR 			("memberof-attr", 				false,	true,	false),
	DOMAIN_NAME_ATTR 		("domain-name-attr", 			false,	true,	false),
	DOMAIN_NAME_PREFIX 		("domain-name-prefix", 			false,	true,	false),
	SUPER_MAP 				("super-map", 					true,	false,	true),
	SERVICE_MAP 			("service-map", 				true,	false,	true),
	EDIT_MAP 				("edit-map", 					true,	false,	true),
	BROWSE_MAP 				("browse-map", 					true,	false,	true),
	BASIC_EDIT_MAP			("basic_edit-map", 				true,	false,	true),
	CREATE_MAP 				("create-map", 					true,	false,	true),
	RM_MAP 					("3PAR_RM-map", 				true,	false,	true),
	AO_MAP 					("3PAR_AO-map", 				true,	false,	true),
	// LDAP_SERVICE_ACCOUNT fields
	LDAP_SERVICE_ACCOUNT    ("ldap-service-account", false, true, false),
	LDAP_SERVICE_PASSWORD   ("ldap-service-account-password", false, true, false),
	TWOFACTOR_CERT_FIELD	("ldap-2FA-cert-field",true,false,false),
	TWOFACTOR_OBJECT_ATTR	("ldap-2FA-object-attr",true,false,false)
	;


	// Filled once in the static block, which runs after all constants exist; if two constants
	// shared a wire name, only the later one would remain.
	private static Map<String,TPDLdapParam> paramMap;

	static {
		paramMap = new Hashtable<String,TPDLdapParam>();
		for (TPDLdapParam param : TPDLdapParam.values()) {
			paramMap.put( param.getApiName(), param);
		}
	}

	// defaultValue is set after delegating because the field initializers run inside the
	// four-argument constructor and would otherwise reset it to null.
	TPDLdapParam(String apiName, boolean isAuthorization, boolean isAuthentication, boolean isMap, Object defaultValue) {
		this (apiName, isAuthorization, isAuthentication, isMap);
		this.defaultValue = defaultValue;
	}

	TPDLdapParam(String apiName, boolean isAuthorization, boolean isAuthentication, boolean isMap) {
		this.apiName = apiName;
		this.isAuthorizaton = isAuthorization;
		this.isAuthentication = isAuthentication;
		this.isMap = isMap;
		return;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public String getApiName() {
		return this.apiName;
	}

	public boolean isMap() {
		return this.isMap;
	}

	public boolean isAuthorization() {
		return this.isAuthorizaton;
	}
	public boolean isAuthentication() {
		return this.isAuthentication;
	}

	public static Set<String> getApiNames(){
		return paramMap.keySet();
	}

	private String apiName = null;
	private Object defaultValue = null;
	private boolean isMap = false;
	private boolean isAuthorizaton = false;
	private boolean isAuthentication = false;

	// Returns the first element only; a null or empty list gives null, and any extra entries are
	// dropped.
	public static String toString(List<String> values) {
		if (( values != null ) && ( ! values.isEmpty())) {
			return  values.get(0);
		}
		return null;
	}

	// Builds a new list on each call, in declaration order: the eight entries from SUPER_MAP
	// through AO_MAP.
	public static List<TPDLdapParam> getMapParams() {
		List<TPDLdapParam> maps = new ArrayList<TPDLdapParam>();
		for (TPDLdapParam param : TPDLdapParam.values()) {
			if (param.isMap) {
				maps.add(param);
			}
		}
		return maps;
	}

	// Returns the eight map settings plus the two 2FA settings, since those are the only ones
	// flagged for authorization.
	public static List<TPDLdapParam> getAuthorizationParams() {
		List<TPDLdapParam> maps = new ArrayList<TPDLdapParam>();
		for (TPDLdapParam param : TPDLdapParam.values()) {
			if (param.isAuthorizaton) {
				maps.add(param);
			}
		}
		return maps;
	}
	// Returns everything except the map and 2FA settings, from LDAP_SERVER through
	// LDAP_SERVICE_PASSWORD.
	public static List<TPDLdapParam> getAuthenticationParams() {
		List<TPDLdapParam> maps = new ArrayList<TPDLdapParam>();
		for (TPDLdapParam param : TPDLdapParam.values()) {
			if (param.isAuthentication) {
				maps.add(param);
			}
		}
		return maps;
	}


	// Passes the list through unchanged, null included.
	public static List<String> toStrings(List<String> values) {
		return values;
	}

	// Only "1" and "0" are recognized; "true", any other text, an empty list or null all give
	// null, not the FALSE default declared on the constant.
	public static Boolean toBoolean(List<String> values) {
		if (( values != null ) && ( ! values.isEmpty())) {
			String v = values.get(0);
			if (v.equals("0")) {
				return Boolean.FALSE;
			}
			if (v.equals("1")) {
				return Boolean.TRUE;
			}
		}
		return null;
	}

	// Parses the first element; a null or non-numeric first element gives null instead of
	// throwing.
	public static Integer toInteger(List<String> values) {
		if (( values != null ) && ( ! values.isEmpty())) {
			String v = values.get(0);
			Integer i = null;
			try {
				i = Integer.parseInt(v);
			} catch ( NumberFormatException ex ) {
				// not a number: leave null
			}
			return i;
		}
		return null;
	}


}
