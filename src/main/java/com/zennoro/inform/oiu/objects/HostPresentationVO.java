/*
 * Links a host name to a LUN ID; lunId is a primitive long, so it reads 0 until set.
 */
package com.zennoro.inform.oiu.objects;

public class HostPresentationVO {

	private String hostName;
	private long lunId;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public long getLunId() {
		return lunId;
	}

	public void setLunId(long lunId) {
		this.lunId = lunId;
	}

}
