/*
 * Holds a disconnected flag; anyone can read it, but only classes in this package can change it.
 */
package com.zennoro.inform.api.direct;

public class TPDDisconnectStatus {
	private boolean isDisconnected;

	public TPDDisconnectStatus(boolean isDisconnected) {
		this.isDisconnected = isDisconnected;
	}

	public boolean isDisconnected() {
		return isDisconnected;
	}

	void setIsDisconnected(boolean isDisconnected) {
		this.isDisconnected = isDisconnected;
	}
}
