/*
 * Wraps a TPDCommInfo built from an address, a secure flag, a CLI port, and an application name
 * and version, for the real upgrade connector.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.zennoro.inform.data.comm.TPDCommInfo;

public class TPDArrayUpgradeCommInfoReal extends TPDArrayUpgradeCommInfo {

	private TPDCommInfo commInfo = null;


	public TPDArrayUpgradeCommInfoReal(String connectionIP, boolean secure, int cliPort, String appName, String appVersion) {
		commInfo = new TPDCommInfo(connectionIP, secure, cliPort, appName, appVersion);
	}

	public TPDCommInfo getCommInfo ( ) {
		return commInfo;
	}

	public void setCommInfo(TPDCommInfo commInfo) {
		this.commInfo = commInfo;
	}

}
