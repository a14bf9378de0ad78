/*
 * Collects changes to an LDAP configuration. Each setter turns its argument into a list of strings
 * through one of the updateParam overloads: a string, a list, a Boolean, an Integer or an API
 * enum. That overload writes the list into the inherited params map under the param's API name and
 * adds the name to dirtyParams. A caller builds an empty object or a copy of an existing config,
 * applies setters, then reads getDirtyParams for the touched keys and getParams for their values.
 * The dirty set only grows until clearDirtyParams runs, and setAllDirty marks every known param at
 * once.
 */
package com.zennoro.inform.data.ldap.op;

import com.zennoro.inform.data.ldap.TPDLdapBinding;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.ldap.TPDLdapEnum;
import com.zennoro.inform.data.ldap.TPDLdapParam;
import com.zennoro.inform.data.ldap.TPDLdapStartTls;
import com.zennoro.inform.data.ldap.TPDLdapType;
import com.zennoro.inform.data.ldap.TPDSaslMechanism;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * The object which represents the data to change in a config.
 * Whenever a given param is set it is automatically added to the dirty list.
 */
public class TPDUpdateLdapConfig extends TPDLdapConfig 
{
	// the list of params that were set by the user
	protected Set<String> dirtyParams = new HashSet<String>();

	/* Data is defaulted to clean */
	public TPDUpdateLdapConfig()
	{
		super();
		// Clearing here means a new object reports isDirty() as false until a setter runs.
		clearDirtyParams();
	}

	/* Copies the params of the given config; data is defaulted to clean */
	public TPDUpdateLdapConfig(TPDLdapConfig ldapConfig)
	{
		super();
		
		// Values are copied straight into params rather than through updateParam, so the copied
		// values are not marked dirty.
		Map<String,List<String>>paramList = ldapConfig.getParams();
		for(String key : paramList.keySet())
		{
			List<String> value = paramList.get(key);
			
			// Keys whose value is null are skipped, so they are absent from the copy instead of
			// mapped to null.
			if (value != null)
			{
				// Each key gets a fresh list, so this object and the source config never share a
				// list instance.
				List<String> newValue = new ArrayList<String>();
				newValue.addAll(value);
				params.put(key, newValue);
			}
		}
		
		// After the copy the dirty set is empty, so only setters called from now on count as
		// changes.
		clearDirtyParams();
	}

	public Set<String> getDirtyParams()
	{
		// This is the live set, not a copy, so removing entries from it changes what isDirty
		// reports.
		return dirtyParams;
	}

	public void clearDirtyParams()
	{
		dirtyParams.clear();
	}

	public boolean isDirty()
	{
		// This becomes true once any setter or setAllDirty has run since the last clear, even if
		// the value set was null or equal to the old one.
		return !dirtyParams.isEmpty();
	}

	// /////// Network

	// this can take a space delimited list of server names.

	public void setLdapServer(String ldapServer)
	{
		// The argument must not be null, since split is called on it. Splitting is on a single
		// space, so "a b" becomes the list [a, b], while "a" stays a one-element list.
		String[] servers = ldapServer.split(" ");
		if (servers.length > 1)
		{
			// Arrays.asList gives a fixed-size list backed by the array, and that list is what
			// gets stored.
			List<String> serversList = Arrays.asList(servers);
			updateParam(TPDLdapParam.LDAP_SERVER, serversList);
		}
		else
		{
			updateParam(TPDLdapParam.LDAP_SERVER, ldapServer);
		}
	}
	
	public void setLdapServerHostName(String ldapServerHostName)
	{
		updateParam(TPDLdapParam.LDAP_SERVER_HN, ldapServerHostName);
	}

	public void setLdapPort(Integer ldapPort)
	{
		updateParam(TPDLdapParam.LDAP_PORT, ldapPort);
	}

	public void setLdapSSL(Boolean ldapSSL)
	{
		updateParam(TPDLdapParam.LDAP_SSL, ldapSSL);
	}

	public void setLdapRequestCert(Boolean ldapRequestCert)
	{
		updateParam(TPDLdapParam.LDAP_REQCERT, ldapRequestCert);
	}

	public void setLdapSslCaCert(String ldapSslCaCert)
	{
		// A null or empty certificate stores null for the key, and the key is still marked dirty.
		String output = null;

		if (ldapSslCaCert != null && !ldapSslCaCert.isEmpty())
		{
			output = "";
			// Any of CRLF, LFCR, CR or LF ends a line. Trailing empty pieces are dropped by split,
			// so a final newline adds nothing.
			String[] lines = ldapSslCaCert.split("\r\n|\n\r|\r|\n");

			// each line is encoded as "<length>:<line>"
			for (String line : lines)
			{
				// Lines are joined with no separator, so the length prefix marks where each line
				// ends. For example, "AB\nC" becomes "2:AB1:C".
				output += line.length() + ":" + line;
			}
		}
		
		updateParam(TPDLdapParam.LDAP_SSL_CACERT, output);
	}

	public void setLdapStartTls(TPDLdapStartTls ldapStartTls)
	{
		// TPDLdapStartTls, like the other enum types passed to updateParam here, resolves to the
		// TPDLdapEnum overload, which stores the enum's getApiValue().
		updateParam(TPDLdapParam.LDAP_STARTTLS, ldapStartTls);
	}

	// /////// Ldap Type

	public void setLdapType(TPDLdapType ldapType)
	{
		updateParam(TPDLdapParam.LDAP_TYPE, ldapType);
	}

	// /////// Binding

	public void setBinding(TPDLdapBinding binding)
	{
		updateParam(TPDLdapParam.BINDING, binding);
	}

	public void setUserDnBase(String userDnBase)
	{
		updateParam(TPDLdapParam.USER_DN_BASE, userDnBase);
	}

	public void setUserAttr(String userAttr)
	{
		updateParam(TPDLdapParam.USER_ATTR, userAttr);
	}

	// ///////// SASL info

	public void setSaslMechanism(TPDSaslMechanism saslMechanism)
	{
		updateParam(TPDLdapParam.SASL_MECHANISM, saslMechanism);
	}

	public void setKerberosRealm(String kerberosRealm)
	{
		updateParam(TPDLdapParam.KERBEROS_REALM, kerberosRealm);
	}

	public void setKerberosServer(String kerberosServer)
	{
		// Only the exact empty string is turned into null; a string of spaces is stored as given.
		if (kerberosServer != null && kerberosServer.isEmpty())
		{
			// an empty string is treated as null
			kerberosServer = null;
		}

		updateParam(TPDLdapParam.KERBEROS_SERVER, kerberosServer);
	}

	// ///////// Permission

	public void setAllowSshKey(Boolean allowSshKey)
	{
		updateParam(TPDLdapParam.ALLOW_SSH_KEY, allowSshKey);
	}

	public void setGroupsDn(String groupsDn)
	{
		updateParam(TPDLdapParam.GROUPS_DN, groupsDn);
	}

	public void setGroupObject(String groupObject)
	{
		updateParam(TPDLdapParam.GROUP_OBJ, groupObject);
	}

	public void setGroupNameAttribute(String groupNameAttribute)
	{
		updateParam(TPDLdapParam.GROUP_NAME_ATTR, groupNameAttribute);
	}

	public void setMemberAttribute(String memberAttribute)
	{
		updateParam(TPDLdapParam.MEMBER_ATTR, memberAttribute);
	}

	public void setAccountsDn(String accountsDn)
	{
		updateParam(TPDLdapParam.ACCOUNTS_DN, accountsDn);
	}

	/**
	 * This overload hands the caller's list to params without copying it.
	 */
	public void setAccountsDn(List<String> accountsDn)
	{
		updateParam(TPDLdapParam.ACCOUNTS_DN, accountsDn);
	}

	public void setAccountObject(String accountObject)
	{
		updateParam(TPDLdapParam.ACCOUNT_OBJ, accountObject);
	}

	public void setAccountNameAttribute(String accountNameAttribute)
	{
		updateParam(TPDLdapParam.ACCOUNT_NAME_ATTR, accountNameAttribute);
	}

	public void setMemberOfAttribute(String memberOfAttribute)
	{
		updateParam(TPDLdapParam.MEMBEROF_ATTR, memberOfAttribute);
	}

	// ///////// Domain Name

	public void setDomainNameAttribute(String domainNameAttribute)
	{
		updateParam(TPDLdapParam.DOMAIN_NAME_ATTR, domainNameAttribute);
	}

	public void setDomainNamePrefix(String domainNamePrefix)
	{
		updateParam(TPDLdapParam.DOMAIN_NAME_PREFIX, domainNamePrefix);
	}

	// ///////// Role Mapping

	public void setSuperMap(List<String> superMap)
	{
		updateParam(TPDLdapParam.SUPER_MAP, superMap);
	}

	public void setServiceMap(List<String> serviceMap)
	{
		updateParam(TPDLdapParam.SERVICE_MAP, serviceMap);
	}

	public void setEditMap(List<String> editMap)
	{
		updateParam(TPDLdapParam.EDIT_MAP, editMap);
	}

	public void setBrowseMap(List<String> browseMap)
	{
		updateParam(TPDLdapParam.BROWSE_MAP, browseMap);
	}

	public void setBasicEditMap(List<String> basicEditMap)
	{
		updateParam(TPDLdapParam.BASIC_EDIT_MAP, basicEditMap);
	}

	public void setCreateMap(List<String> createMap)
	{
		updateParam(TPDLdapParam.CREATE_MAP, createMap);
	}

	public void setRmMap(List<String> rmMap)
	{
		updateParam(TPDLdapParam.RM_MAP, rmMap);
	}

	public void setAoMap(List<String> aoMap)
	{
		updateParam(TPDLdapParam.AO_MAP, aoMap);
	}

	public void setServiceUserName(String serviceUserName)
	{
		updateParam(TPDLdapParam.LDAP_SERVICE_ACCOUNT, serviceUserName);
	}

	public void setServicePassword(String servicePassword)
	{
		updateParam(TPDLdapParam.LDAP_SERVICE_PASSWORD, servicePassword);
	}
	
	public void setCACCertField(String cacCertField)
	{
		updateParam(TPDLdapParam.TWOFACTOR_CERT_FIELD, cacCertField);
	}
	
	public void setCACCertObjectAttr(String cacCertObjectAttr)
	{
		updateParam(TPDLdapParam.TWOFACTOR_OBJECT_ATTR, cacCertObjectAttr);
	}

	/*
	 * Marks every param as dirty
	 */
	public void setAllDirty()
	{
		// Every constant's API name is added, whether or not it was set, so getDirtyParams then
		// lists all params.
		for(TPDLdapParam param : TPDLdapParam.values())
		{
			dirtyParams.add(param.getApiName());
		}
	}

	/*
	 * Compares two objects to see if the high level properties are equal.
	 */
	@Override
	public boolean equalProperties(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof TPDUpdateLdapConfig))
		{
			return false;
		}

		if (!super.equalProperties(obj))
		{
			return false;
		}

		final TPDUpdateLdapConfig other = (TPDUpdateLdapConfig) obj;

		// The dirty sets must match too, so two configs with equal values but different sets of
		// touched keys are not equal.
		if (!TPDCompareUtil.equals(dirtyParams, other.dirtyParams))
		{
			return false;
		}
		
		if (!params.equals(other.params))
		{
			return false;
		}
		
		return true;
	}

	// /////// internal support

	// set the param in question to the desired string sets the param to list
	// containing a single value
	public void updateParam(TPDLdapParam param, String value)
	{
		// A null value maps the key to null rather than removing it, and the key is still marked
		// dirty, so a null setter call shows up as a change.
		List<String> paramValue = null;

		if (value != null)
		{
			paramValue = new ArrayList<String>();
			paramValue.add(value);
		}

		params.put(param.getApiName(), paramValue);
		dirtyParams.add(param.getApiName());
	}

	// set the param in question to the desired List<String>
	public void updateParam(TPDLdapParam param, List<String> value)
	{
		// The list is stored as given, so later changes the caller makes to it show up in params.
		params.put(param.getApiName(), value);
		dirtyParams.add(param.getApiName());
	}

	// convert and update the parameter to the desired value.
	private void updateParam(TPDLdapParam param, Boolean value)
	{
		List<String> paramValue = null;

		if (value != null)
		{
			paramValue = new ArrayList<String>();
			// true is stored as "1" and false as "0".
			paramValue.add(value ? "1" : "0");
		}

		params.put(param.getApiName(), paramValue);
		dirtyParams.add(param.getApiName());
	}

	private void updateParam(TPDLdapParam param, Integer value)
	{
		List<String> paramValue = null;

		if (value != null)
		{
			paramValue = new ArrayList<String>();
			// The number is stored in decimal text, for example 389 becomes "389".
			paramValue.add(value.toString());
		}

		params.put(param.getApiName(), paramValue);
		dirtyParams.add(param.getApiName());
	}

	private void updateParam(TPDLdapParam param, TPDLdapEnum value)
	{
		List<String> paramValue = null;

		if (value != null)
		{
			paramValue = new ArrayList<String>();
			// The enum's API value, not its Java name, is what gets stored.
			paramValue.add(value.getApiValue());
		}

		params.put(param.getApiName(), paramValue);
		dirtyParams.add(param.getApiName());
	}
}
