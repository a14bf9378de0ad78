/*
 * Holds an LDAP setup as a map from parameter wire names to string lists and exposes typed getters
 * over it. Each getter looks up its key through TPDLdapParam.getApiName and converts the list with
 * the matching TPDLdapParam helper, so an absent key yields null, or an empty string for the
 * server list. Enum-valued settings go through the fromApiValue methods of the binding, StartTLS,
 * type and SASL enums. The two equality methods compare the params map, and one also compares
 * base-object properties.
 */
package com.zennoro.inform.data.ldap;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
@SuppressWarnings("serial")
public class TPDLdapConfig extends TPDBaseObject implements Shadowable {

	/**
	 * Keyed by TPDLdapParam api names; each value is a list because map settings carry several
	 * entries, while scalar settings read only the first element.
	 */
	protected Map<String, List<String>> params = new HashMap<String, List<String>>();


	public TPDLdapConfig() {
		params = new HashMap<String, List<String>>();
	}

	/**
	 * Keeps the given map itself rather than a copy, so later changes by the caller show up here;
	 * a null map leaves the empty default in place.
	 */
	public TPDLdapConfig(Map<String, List<String>> params) {
		if (params != null) {
			this.params = params;
		}
	}

	public Map<String, List<String>> getParams() {
		return params;
	}

	/**
	 * Merges into the current map rather than replacing it: keys absent from the argument keep
	 * their old values, and a null argument is ignored.
	 */
	public void setParams(Map<String, List<String>> params) {
		if (params != null) {
			this.params.putAll(params);
		}
	}
	
	/**
	 * Joins every server entry with single spaces, so a list of a and b gives "a b"; a missing key
	 * yields an empty string, not null.
	 */
	public String getLdapServer() {
		List<String> ldapServers = TPDLdapParam.toStrings(this.params.get(TPDLdapParam.LDAP_SERVER.getApiName()));
		String listString = "";
		if(ldapServers != null){
			for(String s : ldapServers){
				listString += s + " ";
			}
		}
		return listString.trim();
	}
	
	public String getLdapServerHostName() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.LDAP_SERVER_HN.getApiName()));
	}

	/**
	 * Null when the key is missing or its first value is not an integer; the 389 default declared
	 * in TPDLdapParam is not applied here.
	 */
	public Integer getLdapPort() {
		return TPDLdapParam.toInteger(this.params.get(TPDLdapParam.LDAP_PORT.getApiName()));
	}
	
	public Boolean getLdapSSL() {
		return TPDLdapParam.toBoolean(this.params.get(TPDLdapParam.LDAP_SSL.getApiName()));
	}
	
	public Boolean getLdapRequestCert() {
		return TPDLdapParam.toBoolean(this.params.get(TPDLdapParam.LDAP_REQCERT.getApiName()));
	}
	
	/**
	 * Decodes a chain of size-prefixed chunks into lines. For example, 3:abc4:defg reads size 3
	 * and takes abc, moves pos to 5, then reads size 4 and takes defg, moves pos to 11 and stops;
	 * each chunk is followed by CRLF. Any malformed chunk makes the whole result the text "server
	 * error".
	 */
	public String getLdapSslCaCert() {
		String raw = TPDLdapParam.toString(this.params.get(TPDLdapParam.LDAP_SSL_CACERT.getApiName()));
		if (raw == null) {
			return null;
		}
		String cert="";
		try {
			// Sizes count characters after this replacement, so each comma-space pair in the
			// stored text counts as one character.
			raw=raw.replace(", ", " ");
			int pos=0;
			int size;
			// Stops once fewer than two characters remain, so a lone trailing character is not
			// parsed.
			while (pos < raw.length() - 1) {
				// Each chunk is "<size>:<data>", where <size> is the length of <data>
				int index = raw.indexOf(":", pos);
				String sSize = raw.substring(pos, index);
				size = Integer.parseInt(sSize);
				String data = raw.substring(index + 1, index + 1 + size);
				// Advances past the size digits, the colon and the data. A missing colon gives
				// index -1, and a size beyond the text makes substring throw; both cases are
				// caught below.
				pos += data.length() + sSize.length() + 1;

				cert += data + "\r\n";
			}
		} catch (Exception ex) {
			cert="server error";
		}
		return cert;
	}

	public TPDLdapStartTls getLdapStartTls() {
		return TPDLdapStartTls.fromApiValue(TPDLdapParam.toString(this.params.get(TPDLdapParam.LDAP_STARTTLS.getApiName())));
	}
	public TPDLdapType getLdapType() {
		return TPDLdapType.fromApiValue(TPDLdapParam.toString(this.params.get(TPDLdapParam.LDAP_TYPE.getApiName())));
	}
	
	public TPDLdapBinding getBinding() {
		return TPDLdapBinding.fromApiValue(TPDLdapParam.toString(this.params.get(TPDLdapParam.BINDING.getApiName())));
	}

	public String getUserDnBase(){
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.USER_DN_BASE.getApiName()));
	}
	
	public String getUserAttr(){
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.USER_ATTR.getApiName()));
	}

	public TPDSaslMechanism getSaslMechanism() {
		return TPDSaslMechanism.fromApiValue(TPDLdapParam.toString(this.params.get(TPDLdapParam.SASL_MECHANISM.getApiName())));
	}

	public String getKerberosRealm(){
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.KERBEROS_REALM.getApiName()));
	}

	public String getKerberosServer(){
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.KERBEROS_SERVER.getApiName()));
	}

	public Boolean getAllowSshKey() {
		return TPDLdapParam.toBoolean(this.params.get(TPDLdapParam.ALLOW_SSH_KEY.getApiName()));
	}

	public String getGroupsDn() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.GROUPS_DN.getApiName()));
	}

	public String getGroupObject() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.GROUP_OBJ.getApiName()));
	}

	public String getGroupNameAttribute() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.GROUP_NAME_ATTR.getApiName()));
	}

	public String getMemberAttribute() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.MEMBER_ATTR.getApiName()));
	}

	public List<String> getAccountsDn() {
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.ACCOUNTS_DN.getApiName()));
	}

	public String getAccountObject() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.ACCOUNT_OBJ.getApiName()));
	}

	public String getAccountNameAttribute() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.ACCOUNT_NAME_ATTR.getApiName()));
	}

	public String getMemberOfAttribute() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.MEMBEROF_ATTR.getApiName()));
	}

	public String getDomainNameAttribute() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.DOMAIN_NAME_ATTR.getApiName()));
	}

	public String getDomainNamePrefix() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.DOMAIN_NAME_PREFIX.getApiName()));
	}

	public List<String> getSuperMap(){
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.SUPER_MAP.getApiName()));
	}

	public List<String> getServiceMap(){
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.SERVICE_MAP.getApiName()));
	}

	public List<String> getEditMap(){
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.EDIT_MAP.getApiName()));
	}

	public List<String> getBrowseMap(){
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.BROWSE_MAP.getApiName()));
	}

	public List<String> getBasicEditMap(){
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.BASIC_EDIT_MAP.getApiName()));
	}

	public List<String> getCreateMap(){
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.CREATE_MAP.getApiName()));
	}

	public List<String> getRmMap(){
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.RM_MAP.getApiName()));
	}

	public List<String> getAoMap(){
		return TPDLdapParam.toStrings(this.params.get(TPDLdapParam.AO_MAP.getApiName()));
	}

	public String getLdapServiceAccount() {
		return (TPDLdapParam.toString(this.params.get(TPDLdapParam.LDAP_SERVICE_ACCOUNT.getApiName()))) ;
	}
	public String getLdapServiceAccountPassword() {
		return (TPDLdapParam.toString(this.params.get(TPDLdapParam.LDAP_SERVICE_PASSWORD.getApiName()))) ;
	}

	public String getTwoFactorCertField() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.TWOFACTOR_CERT_FIELD.getApiName()));
	}

	public String getTwoFactorObjectAttr() {
		return TPDLdapParam.toString(this.params.get(TPDLdapParam.TWOFACTOR_OBJECT_ATTR.getApiName()));
	}



	/**
	 * True only when the base properties and the params map both match; map equality compares each
	 * list element by element, in order.
	 */
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDLdapConfig)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDLdapConfig other = (TPDLdapConfig) obj;

		if ( !this.params.equals(other.params) ) {
			return false;
		}


		return true;
	}

	/**
	 * Like equalProperties, but ignores base-object properties and compares only the params map.
	 */
	public boolean equalParams(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDLdapConfig)) {
			return false;
		}
		TPDLdapConfig other = (TPDLdapConfig) obj;

		if ( !this.params.equals(other.params) ) {
			return false;
		}


		return true;
	}

}
