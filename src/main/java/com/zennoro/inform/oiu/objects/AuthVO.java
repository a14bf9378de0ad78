/*
 * Bundles the connection details for one source array in fields set once by the constructor and
 * read back through getters; there are no setters, so changing a detail means building a new
 * object.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.api.TPDAuthenticationMethod;

/**
 * Connection details of a source array: address, credentials, port, array UID, security flag and
 * authentication method, as handed to a source plugin's connect.
 */
public class AuthVO {

	private String ipAddress;
	private String userName;
	private String password;
	/**
	 * Kept as a long although the constructor takes an int, so getPort returns the widened value,
	 * e.g. 8080 comes back as 8080L.
	 */
	private long port;
	private int timeout;
	private String uid;
	private Integer cliPort;
	private boolean secure;
	private TPDAuthenticationMethod authMethod;

	/**
	 * Arguments are stored as given, in field order, with no check for null or empty values.
	 */
	public AuthVO(String ipAddress, String userName, String password, int port, int timeout, String uid,
			Integer cliPort, boolean secure, TPDAuthenticationMethod authMethod) {
		this.ipAddress = ipAddress;
		this.userName = userName;
		this.password = password;
		this.port = port;
		this.timeout = timeout;
		this.uid = uid;
		this.cliPort = cliPort;
		this.secure = secure;
		this.authMethod = authMethod;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public long getPort() {
		return port;
	}

	public String getUid() {
		return uid;
	}

	public boolean isSecure() {
		return secure;
	}

	public TPDAuthenticationMethod getAuthMethod() {
		return authMethod;
	}
}
