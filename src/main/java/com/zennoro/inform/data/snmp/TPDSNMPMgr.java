package com.zennoro.inform.data.snmp;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Version defaults to "2" on every new instance; copies take the version of their source.
 */
public class TPDSNMPMgr extends TPDNoStateBaseObject {
    private static final long serialVersionUID = 1L;

    String ipAddress = null;
    String port = null;
    String communityString = null;
    String userName = null;
    String version = "2";

    public TPDSNMPMgr() {}

    /**
     * Copies address, port, community string, user name and version.
     */
    public TPDSNMPMgr(TPDSNMPMgr mgr) {
        this.ipAddress = mgr.getIpAddress();
        this.port = mgr.getPort();
        this.communityString = mgr.getCommunityString();
        this.userName = mgr.getUserName();
        this.version = mgr.getVersion();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getCommunityString() {
        return communityString;
    }

    public void setCommunityString(String communityString) {
        this.communityString = communityString;
    }

    public void setUserName(String user) {
        this.userName = user;
    }

    public String getUserName() {
        return userName;
    }
    
    /**
     * Determine if this object equals other by checking the properties of this object and the object passed in.
     *
     * @param obj
     *            Object instance to check.
     * @return true if the passed in Object has the correct type and equal to this object otherwise false.
     */
    @Override
	public boolean equalProperties(Object obj) {
		// Compares all five fields after the base properties, with nulls counted as equal to each
		// other.
		if (obj == null)
			return false;
		if (!(obj instanceof TPDSNMPMgr))
			return false;
		if (!super.equalProperties(obj))
			return false;

		TPDSNMPMgr other = (TPDSNMPMgr) obj;
		if (!StringUtils.equals(this.ipAddress, other.ipAddress)) {
			return false;
		}
		if (!StringUtils.equals(this.port, other.port)) {
			return false;
		}
		if (!StringUtils.equals(this.version, other.version)) {
			return false;
		}
		if (!StringUtils.equals(this.communityString, other.communityString)) {
			return false;
		}	
		if (!StringUtils.equals(this.userName, other.userName)) {
			return false;
		}	
		return true;
    }
}
