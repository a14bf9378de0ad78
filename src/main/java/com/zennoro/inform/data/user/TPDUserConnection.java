/*
 * Records one user session: process ID, client address and name, role, connect time, flags for
 * current, secure and timed-out, application details and a per-domain privilege list. The connect
 * time is stored as a TPDCalendar and converted on each set and get. It also serves as the
 * object's created time, whose setter ignores its input. equalProperties checks the superclass
 * first and then every field in turn, returning false at the first difference.
 */
package com.zennoro.inform.data.user;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDUserConnection extends TPDNoStateBaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until setPid is called.
	 */
	private long pid = -1L;
	private String ipAddress = null;
	private String client = null;
	private TPDUserRole userRole = null;
	private TPDCalendar connectTime = null;
	private boolean current = false;
	private boolean secure = false;
	private String appName = null;
	private String appVersion = null;
	private String appHost = null;
	/**
	 * Starts as an empty synchronized list. setDomainPriv stores the caller's list as given, and
	 * getDomainPriv returns the live list, so callers share it.
	 */
	private List<TPDDomainPriv> domainPriv = Collections.synchronizedList(new ArrayList<TPDDomainPriv>());
	private boolean timedOut = false;

	public TPDUserConnection() {
	}

	public TPDUserConnection(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setUserRole(TPDUserRole userRole) {
		this.userRole = userRole;
	}

	public void setConnectTime(Calendar connectTime) {
		this.connectTime = TPDCalendar.create(connectTime);
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppHost(String appHost) {
		this.appHost = appHost;
	}

	public void setDomainPriv(List<TPDDomainPriv> domainPriv) {
		this.domainPriv = domainPriv;
	}

	public void setTimedOut(boolean timedOut) {
		this.timedOut = timedOut;
	}

	public long getPid() {
		return pid;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getClient() {
		return client;
	}

	public TPDUserRole getUserRole() {
		return userRole;
	}

	public Calendar getConnectTime() {
		return TPDCalendar.toCalendar(connectTime);
	}

	public boolean isCurrent() {
		return current;
	}

	public boolean isSecure() {
		return secure;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAppHost() {
		return appHost;
	}

	public List<TPDDomainPriv> getDomainPriv() {
		return domainPriv;
	}

	/**
	 * The role and domain list are compared through TPDCompareUtil.equalProperties, and
	 * connectTime through TPDCompareUtil.equals. Strings use StringUtils.equals, so two nulls
	 * count as equal.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDUserConnection)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDUserConnection other = (TPDUserConnection) obj;
		if (pid != other.pid) {
			return false;
		}
		if (!StringUtils.equals(ipAddress, other.ipAddress)) {
			return false;
		}
		if (!StringUtils.equals(client, other.client)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(userRole, other.userRole)) {
			return false;
		}
		if (!TPDCompareUtil.equals(connectTime, other.connectTime)) {
			return false;
		}
		if (current != other.current) {
			return false;
		}
		if (secure != other.secure) {
			return false;
		}
		if (!StringUtils.equals(appName, other.appName)) {
			return false;
		}
		if (!StringUtils.equals(appVersion, other.appVersion)) {
			return false;
		}
		if (!StringUtils.equals(appHost, other.appHost)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(domainPriv, other.domainPriv)) {
			return false;
		}
		if (timedOut != other.timedOut) {
			return false;
		}
		return true;
	}

	/**
	 * Reads through getConnectTime, so the created time follows any later call to setConnectTime.
	 */
	@Override
	public Calendar getAtlasCreated() {
		return getConnectTime();
	}

	@Override
	public void setAtlasCreated(Calendar created) {
		// Ignored; the created time comes from connectTime
	}

	/**
	 * timedOut changes only through setTimedOut; nothing here derives it from connectTime.
	 */
	public boolean isTimedOut() {
		return timedOut;
	}

}
