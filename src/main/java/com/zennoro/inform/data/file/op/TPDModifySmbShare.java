/*
 * Holds the settings for modifying an SMB share, adding access-based enumeration, client allow and
 * deny lists, allow and deny permissions, audit operations, caching and continuous availability to
 * the inherited share fields. Each added setting is a nullable field, and a null value means the
 * setting was not supplied. The list fields keep the caller's list objects as given, so later
 * changes to those lists show through the getters. Several AsString methods turn the values into
 * comma-separated text, and they return null when the value is null.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDSmbCache;
import com.zennoro.inform.data.file.TPDSmbPermit;

import java.util.List;

/**
 * This data object extends the capabilities of the TPDSetFileShare object to
 * include additional data values such as permissions etc.
 * 
 */
public class TPDModifySmbShare extends TPDSetFileShare {

	private static final long serialVersionUID = -2759472319277722305L;

	// File System values

	/**
	 * Access-based enumeration
	 */
	private Boolean accessBasedEnumeration = null;

	/**
	 * List of clients allowed to access the share.
	 */
	private List<String> allowClients = null;

	/**
	 * List of clients denied access to the share.
	 */
	private List<String> denyClients = null;

	/**
	 * List of permissions that allow access
	 */
	private List<TPDSmbPermit> allowPerms = null;

	/**
	 * List of permissions that deny access
	 */
	private List<TPDSmbPermit> denyPerms = null;

	/**
	 * A list of names of operations to be audited.
	 */
	private List<String> auditOperations = null;

	/**
	 * State of a shares' client-side caching options.
	 */
	private TPDSmbCache cache = null;

	/**
	 * Setting this parameter to continuous-availability enables persistent
	 * handles for a server share.
	 */
	private Boolean continuousAvailability = null;

	public List<String> getAuditOperations() {
		return auditOperations;
	}

	public void setAuditOperations(List<String> auditOperations) {
		this.auditOperations = auditOperations;
	}

	/**
	 * The share name is written twice, once as the base object name and once as the share name.
	 * The lists are assigned by reference and are not copied.
	 */
	public TPDModifySmbShare(String sharename, String fspname, String vfsname,
			String fstorename, String sharedir, String comment,
			final Boolean accessBasedEnumeration, final List<String> allowClients,
			final List<String> denyClients, final List<TPDSmbPermit> allowPerms,
			final List<TPDSmbPermit> denyPerms, final TPDSmbCache cache,
			final Boolean continuousAvailability) {
		this.setName(sharename);
		this.setShareName(sharename);
		this.setFspName(fspname);
		this.setVfsName(vfsname);
		this.setFstoreName(fstorename);
		this.setShareDir(sharedir);
		this.setComment(comment);
		this.accessBasedEnumeration = accessBasedEnumeration;
		this.allowClients = allowClients;
		this.denyClients = denyClients;
		this.allowPerms = allowPerms;
		this.denyPerms = denyPerms;
		this.cache = cache;
		this.continuousAvailability = continuousAvailability;
	}
	
	/**
	 * Does the same as the constructor above and also stores the audit operations list, which the
	 * shorter constructor leaves null.
	 */
	public TPDModifySmbShare(String sharename, String fspname, String vfsname,
			String fstorename, String sharedir, String comment,
			final Boolean accessBasedEnumeration, final List<String> allowClients,
			final List<String> denyClients, final List<TPDSmbPermit> allowPerms,
			final List<TPDSmbPermit> denyPerms, final TPDSmbCache cache,
			final Boolean continuousAvailability, List<String> auditOperations) {
		this.setName(sharename);
		this.setShareName(sharename);
		this.setFspName(fspname);
		this.setVfsName(vfsname);
		this.setFstoreName(fstorename);
		this.setShareDir(sharedir);
		this.setComment(comment);
		this.accessBasedEnumeration = accessBasedEnumeration;
		this.allowClients = allowClients;
		this.denyClients = denyClients;
		this.allowPerms = allowPerms;
		this.denyPerms = denyPerms;
		this.cache = cache;
		this.continuousAvailability = continuousAvailability;
		this.auditOperations = auditOperations;
	}

	/**
	 * Only the base name is set here, so the share name, directory and other inherited share
	 * fields stay null until their setters are called.
	 */
	public TPDModifySmbShare(String sharename) {
		super(sharename);
	}

	public TPDModifySmbShare() {
	}

	public Boolean getAccessBasedEnumeration() {
		return accessBasedEnumeration;
	}

	public void setAccessBasedEnumeration(final Boolean accessBasedEnumeration) {
		this.accessBasedEnumeration = accessBasedEnumeration;
	}

	public List<String> getAllowClients() {
		return allowClients;
	}

	/**
	 * Joins the clients with commas and adds no comma after the last one, so ["h1","h2"] becomes
	 * "h1,h2". An empty list gives "" but a null list gives null. A null element is written as
	 * "null" by string concatenation.
	 */
	public String getAllowClientsAsString() {
		if (allowClients == null)
			return null;
		String rtnString = "";
		for (int i = 0; i < allowClients.size(); i++) {
			String client = allowClients.get(i);
			rtnString += client;
			if (i < allowClients.size() - 1)
				rtnString += ",";
		}
		return rtnString;
	}

	public void setAllowClients(final List<String> allowclients) {
		this.allowClients = allowclients;
	}

	public List<String> getDenyClients() {
		return denyClients;
	}

	/**
	 * Works like getAllowClientsAsString on the deny list: ["h1"] gives "h1", an empty list gives
	 * "" and a null list gives null.
	 */
	public String getDenyClientsAsString() {
		if (denyClients == null)
			return null;
		String rtnString = "";
		for (int i = 0; i < denyClients.size(); i++) {
			String client = denyClients.get(i);
			rtnString += client;
			if (i < denyClients.size() - 1)
				rtnString += ",";
		}
		return rtnString;
	}

	public void setDenyClients(final List<String> denyclients) {
		this.denyClients = denyclients;
	}

	public List<TPDSmbPermit> getAllowPerms() {
		return allowPerms;
	}

	/**
	 * Each permit becomes its user name, a colon and its permit value string in lower case, and
	 * the entries are joined by commas. For example, user "u1" with value "Read" gives "u1:read".
	 * An empty list gives "".
	 */
	public String getAllowPermsAsString() {
		if (allowPerms == null)
			return null;
		StringBuilder rtnString = new StringBuilder();
		for (int i = 0; i < allowPerms.size(); i++) {
			TPDSmbPermit permit = allowPerms.get(i);
			rtnString.append(permit.getUserName() + ":"
					+ permit.getPermitValueAsString().toLowerCase());
			if (i < allowPerms.size() - 1) {
				rtnString.append(",");
			}
		}

		return rtnString.toString();
	}

	public void setAllowPerms(final List<TPDSmbPermit> allowPerms) {
		this.allowPerms = allowPerms;
	}

	public List<TPDSmbPermit> getDenyPerms() {
		return denyPerms;
	}

	/**
	 * Uses the same "user:value" format as getAllowPermsAsString, with commas between entries.
	 */
	public String getDenyPermsAsString() {
		if (denyPerms == null)
			return null;
		StringBuilder rtnString = new StringBuilder();
		for (int i = 0; i < denyPerms.size(); i++) {
			TPDSmbPermit permit = denyPerms.get(i);
			rtnString.append(permit.getUserName() + ":"
					+ permit.getPermitValueAsString().toLowerCase());
			if (i < denyPerms.size() - 1) {
				rtnString.append(",");
			}
		}
		return rtnString.toString();
	}

	public void setDenyPerms(final List<TPDSmbPermit> denyPerms) {
		this.denyPerms = denyPerms;
	}

	public TPDSmbCache getCache() {
		return cache;
	}

	/**
	 * Lower-cases the cache object's toString text, so the output follows however that type names
	 * its values.
	 */
	public String getCacheAsString() {
		if (this.cache == null)
			return null;
		return this.cache.toString().toLowerCase();
	}

	public void setCache(final TPDSmbCache cache) {
		this.cache = cache;
	}

	public Boolean getContinuousAvailability() {
		return continuousAvailability;
	}

	public void setContinuousAvailability(
			final Boolean continuousAvailability) {
		this.continuousAvailability = continuousAvailability;
	}

	/**
	 * Unlike the client and permit methods, an empty list gives null here and not "".
	 */
	public String getAuditOperationsAsString() {
		if (this.auditOperations == null || this.auditOperations.isEmpty()) {
			return null;
		} else {
			// Each entry gets a trailing comma, and the last comma is then deleted, so ["a","b"]
			// builds "a,b," and returns "a,b". The deletion is safe because the list is known to
			// be non-empty here.
			StringBuilder sbAuditOperations = new StringBuilder();
			for (String s : this.auditOperations) {
				sbAuditOperations.append(s + ",");
			}
			// Remove the extra comma
			sbAuditOperations.deleteCharAt(sbAuditOperations.length() - 1);
			return sbAuditOperations.toString();
		}

	}

}
