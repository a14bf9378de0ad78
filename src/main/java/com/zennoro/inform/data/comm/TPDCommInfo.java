package com.zennoro.inform.data.comm;

import com.zennoro.inform.comm.tcl.TPDArrayIdentifiers;
import com.zennoro.inform.datastore.HasUID;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Holds array specific communication information.
 * <p>
 * The CLI port information will also be different depending on whether the communication to the array is secure. If the {@link TPDCommInfo#isSecure()} is true then the 
 * cli port will be {@link #CLI_PORT_SSL}. If isSecure is false then the port will be {@link #CLI_PORT}.
 *
 */
public final class TPDCommInfo implements Cloneable, Serializable, HasUID
{
	
	/**
	 * The standard OLD 3PAR CLI port.
	 */
	public static final int OLD_CLI_PORT = 2540;
	
	/**
	 * The standard OLD SSL 3PAR CLI port.
	 */
	public static final int OLD_CLI_PORT_SSL = 2550;

	/**
	 * The standard 3PAR CLI port that this value is set too.
	 */
	public static final int CLI_PORT = 5782;
	
	/**
	 * The standard 3PAR CLI SSL port that this value is set too.
	 */
	public static final int CLI_PORT_SSL = 5783;
	
	/**
	 * The standard 3PAR CLI Event port that this value is set too.
	 */
	public static final int EVENTS_PORT = 5781;
	
	/**
	 * Unique service identifier of the provider. Set by the discovery service.
	 */
	private String serviceID;
	
	/**
	 * Array UID - assigned to the array by TPD.
	 */
	private String arrayUID;
	
	/**
	 * IP address used to connect to array.
	 */
	private String connectionIP;
	
	/**
	 * Indicate if the connection should be secure or not (set true for secure). By default TCL connection is SSL.
	 * When TCL is used in non-secure mode port = {@link #CLI_PORT}. When set as TCL secure mode then port = {@link #CLI_PORT_SSL}.
	 */
	private boolean secure = true;
	
	/**
	 * Application name.
	 */
	private String appName;
	
	/**
	 * Application version.
	 */
	private String appVersion;
	
	/**
	 * The port used on the ip address for CLI communication with an array.
	 */
	private int cliPort = CLI_PORT_SSL;
	
	/**
	 * The port used on the ip address for EVENT communication with an array.
	 */
	private int eventPort = EVENTS_PORT;
	
	/**
	 * Status to indicate if link has been lost.
	 */
	private boolean isLinkLost = false;
	
	/**
	 * The folder or directory path of truststore file
	 */
	private String truststorePath = "security";
	
	/**
	 * The filename of truststore file
	 */
	private String truststoreName = "HP-3PAR-MC-TrustStore";
	
	/**
	 * Indicate if first connection has been made.
	 */
	private boolean firstConnectionComplete = false;
	
	/**
	 * Create the TPD communication information.
	 * @param connectionIP - the array IP address.
	 * @param secure - the array port used is SSL.
	 * @param cliPort - the TCL port used for communication.
	 * @param appName - the application using the TCL communication.
	 * @param appVersion - the version of the application using TCL library.
	 */
	public TPDCommInfo(String connectionIP, boolean secure, int cliPort, String appName, String appVersion) {
		// setSecure runs before the explicit port is applied, so a caller's cliPort overrides the
		// non-SSL default that setSecure sets.
		this.connectionIP = connectionIP;
		setSecure(secure);
		// Passing -1 keeps the default port: CLI_PORT_SSL when secure, CLI_PORT when not.
		if (cliPort != -1) {
			this.cliPort = cliPort;
		}
		this.appName = appName;
		this.appVersion = appVersion;
	}
	
	/* (non-Javadoc)
	 * @see com.zennoro.inform.datastore.HasUID#getUID()
	 */
	@Override
	public String getUID() {
		return getArrayUID();
	}

	/**
	 * @return the serviceID
	 */
	public String getServiceID() {
		return serviceID;
	}
	
	/**
	 * @return the arrayUID
	 */
	public String getArrayUID() {
		return arrayUID;
	}
	
	/**
	 * @return the connectionIP
	 */
	public String getConnectionIP() {
		return connectionIP;
	}

	/**
	 * @return the serial number or 'Unknown' if none set.
	 */
	public String getSerialNumber() {
		// Looks the identifier up twice; a null entry yields "Unknown".
		return TPDArrayIdentifiers.INSTANCE.get(this) != null ? TPDArrayIdentifiers.INSTANCE.get(this).getSerial() : "Unknown";
	}
	
	/**
	 * @return the secure
	 */
	public boolean isSecure() {
		return secure;
	}
	
	/**
	 * @return the cliPort
	 */
	public int getCliPort() {
		return cliPort;
	}
	
	/**
	 * @return the eventPort
	 */
	public int getEventPort() {
		return eventPort;
	}
	
	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}
	
	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}
	
	/**
	 * @param serviceID - the serviceID to set
	 */
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
	
	/**
	 * @param arrayUID - the arrayUID to set
	 */
	public void setArrayUID(String arrayUID) {
		this.arrayUID = arrayUID;
	}
	
	/**
	 * @param connectionIP - the connectionIP to set
	 */
	public void setConnectionIP(String connectionIP) {
		this.connectionIP = connectionIP;
	}
	
	/**
	 * @param secure - the secure to set
	 */
	public void setSecure(boolean secure) {
		this.secure = secure;
		//There is a different TPD port (CLI_PORT vs CLI_PORT_SSL) depending on SSL or non-SSL in the array.
		if (!this.secure) {
			this.cliPort = CLI_PORT;
		}
	}
	
	/**
	 * @param cliPort - the cliPort to set
	 */
	public void setCliPort(int cliPort) {
		// Not tied to the secure flag; a later setSecure(false) overwrites this value.
		this.cliPort = cliPort;
	}
	
	/**
	 * @param eventPort - the eventPort to set
	 */
	public void setEventPort(int eventPort) {
		this.eventPort = eventPort;
	}
	
	/**
	 * @param appName - the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	/**
	 * @param appVersion - the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @return the isLinkLost
	 */
	public boolean isLinkLost() {
		return isLinkLost;
	}

	/**
	 * @param isLinkLost - the isLinkLost to set
	 */
	public void setIsLinkLost(boolean isLinkLost) {
		this.isLinkLost = isLinkLost;
	}

	/**
	 * @return the truststorePath
	 */
	public String getTrustStorePath() {
		return truststorePath;
	}

	/**
	 * @param truststorePath the truststorePath to set
	 */
	public void setTrustStorePath(String truststorePath) {
		this.truststorePath = truststorePath;
	}
	
	/**
	 * @return the truststoreName
	 */
	public String getTrustStoreName() {
		return truststoreName;
	}

	/**
	 * @param truststoreName the truststoreName to set
	 */
	public void setTrustStoreName(String truststoreName) {
		this.truststoreName = truststoreName;
	}
	
	/**
	 * One-way flag; nothing here resets it to false.
	 */
	public void setFirstConnectionComplete() {
		firstConnectionComplete = true;
	}

	public boolean firstConnectionComplete() {
		return firstConnectionComplete;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuilder().append(connectionIP).append(":").append(cliPort).toString();
	}
	
	/**
	 * Array comparison. Two arrays are equal if service ID is the same.
	 * @return @see java.lang.Object#equals()
	 */
	public boolean equals(Object o) {
		// Equality and hashCode use only serviceID, which must be set before either is called or a
		// NullPointerException follows. Hashed collections need the serviceID to stay unchanged
		// while the object is stored.
		if (o instanceof TPDCommInfo) {
			TPDCommInfo other = (TPDCommInfo)o;
			return getServiceID().equals(other.getServiceID());
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException 
	{
	      // This is a shallow copy; all fields are immutable Strings or primitives.
	      return super.clone();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return getServiceID().hashCode();
	}

	/**
	 * Decide if two TPDCommInfo objects are equal in all information except to that uniquely identifying the service or array.
	 * @param obj - the object being compared.
	 * @return boolean - true if the objects are equal in all information except to that uniquely identifying the service or array.
	 */
	public boolean altEquals(Object obj)
	{
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        TPDCommInfo that = (TPDCommInfo) obj;

        return new EqualsBuilder()
                .append(this.secure, that.secure)
                .append(this.cliPort, that.cliPort)
                .append(this.eventPort, that.eventPort)
                .append(this.connectionIP, that.connectionIP)
                .append(this.appName, that.appName)
                .append(this.appVersion, that.appVersion)
                .append(this.truststorePath, that.truststorePath)
                .append(this.truststoreName, that.truststoreName)
                .isEquals();
	}
	
	/**
	 * Hashes the same fields as altEquals, so objects that are altEquals get equal altHashCode
	 * values.
	 */
	public int altHashCode()
	{
        return new HashCodeBuilder(17, 37).
        		append(connectionIP).
        		append(secure).
        		append(appName).
        		append(appVersion).
        		append(cliPort).
        		append(eventPort).
        		append(truststorePath).
        		append(truststoreName).
        		toHashCode();
	}
}
