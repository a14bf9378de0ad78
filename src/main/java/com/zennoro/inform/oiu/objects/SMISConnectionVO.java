package com.zennoro.inform.oiu.objects;

/**
 * Connection details of an SMI-S provider: host, port, credentials, CIM namespace and whether
 * the connection is secure.
 */
public class SMISConnectionVO {
	private String host;
	/**
	 * -1 means no port was given; the connection then uses the default port of its protocol.
	 */
	private long port = -1;
	private String username;
	/**
	 * The getter returns this same array, so clearing the returned array clears the stored
	 * password.
	 */
	private char[] password;
	private String namespace;
	private boolean secure;

	public String getHost() {
		return host;
	}

	public long getPort() {
		return port;
	}

	public void setPort(long port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public char[] getPassword() {
		return password;
	}

	public String getNamespace() {
		return namespace;
	}

	public boolean isSecure() {
		return secure;
	}

	/**
	 * URL of the provider, e.g. "https://host:5989" for a secure connection.
	 */
	public String getHostConnectionString() {
		return (secure ? "https" : "http") + "://" + host + (port == -1 ? "" : ":" + port);
	}
}
