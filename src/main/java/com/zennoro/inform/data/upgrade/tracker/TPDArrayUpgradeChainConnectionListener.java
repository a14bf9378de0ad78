/*
 * Tracks whether one array is connected, for the system IP address given at construction, by
 * reacting to connection callbacks and ignoring callbacks for any other address. The state starts
 * as NEW. It becomes CONNECTED on connected and NOT_CONNECTED on disconnected, restartConnection
 * or shutdownConnection. The link, events-link, password, login and credential callbacks leave it
 * unchanged. Callers poll isNotConnected, and every change to a different value is logged.
 */
package com.zennoro.inform.data.upgrade.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDConnectionListener;
import com.zennoro.inform.data.comm.TPDConnectionState;

public class TPDArrayUpgradeChainConnectionListener implements TPDConnectionListener {

	private static Logger logger = Logger
			.getLogger(TPDArrayUpgradeChainConnectionListener.class);

	/**
	 * Starting at NEW means isNotConnected reports false until a disconnect, restart or shutdown
	 * for the watched address arrives.
	 */
	private TPDConnectionState state = TPDConnectionState.NEW;

	private final String listenToSysIpAddress;

	public TPDArrayUpgradeChainConnectionListener(final String sysIpAddress) {
		listenToSysIpAddress = sysIpAddress;
	}

	@Override
	public void connected(final String sysIpAddress, final String arrayUID) {
		// The comparison is called on the stored address, so callbacks with a null address simply
		// don't match.
		if (listenToSysIpAddress.equals(sysIpAddress)) {
			state = setAndLogStateChanges(TPDConnectionState.CONNECTED);
		}
	}

	@Override
	public void disconnected(final String sysIpAddress, final String arrayUID,
			final boolean remote, final String reason) {
		if (listenToSysIpAddress.equals(sysIpAddress)) {
			state = setAndLogStateChanges(TPDConnectionState.NOT_CONNECTED);
		}
	}

	@Override
	public void linkLost(final String sysIpAddress, final String arrayUID,
			final String reason) {
	}

	@Override
	public void linkEstablished(final String sysIpAddress,
			final String arrayUID) {
	}

	@Override
	public void eventsLinkLost(final String sysIpAddress,
			final String arrayUID, final String error) {
	}

	@Override
	public void eventsLinkEstablished(final String sysIpAddress,
			final String arrayUID) {
	}

	@Override
	public void restartConnection(final String sysIpAddress,
			final String arrayUID, final Object data) {
		if (listenToSysIpAddress.equals(sysIpAddress)) {
			state = setAndLogStateChanges(TPDConnectionState.NOT_CONNECTED);
		}
	}

	@Override
	public void shutdownConnection(final String sysIpAddress,
			final String arrayUID, final Object data) {
		if (listenToSysIpAddress.equals(sysIpAddress)) {
			state = setAndLogStateChanges(TPDConnectionState.NOT_CONNECTED);
		}
	}

	@Override
	public void userPasswordChanged(final String username,
			final String newPassword) {
	}

	@Override
	public void userLoginFailed(final String sysIpAddress,
			final String arrayUID, final String username) {
	}

	@Override
	public void trustedCredentialFailed(final String ip,
			final String arrayuid, final Object data) {
	}

	/**
	 * Returns the new value instead of assigning it, so each caller does the assignment. Logging
	 * happens only when the value differs, so two disconnects in a row log once.
	 */
	private TPDConnectionState setAndLogStateChanges(
			final TPDConnectionState newState) {
		if (state != newState) {
			logger.info("Connection State changed from " + state + " to "
					+ newState);
		}
		return newState;
	}

	/**
	 * NEW and CONNECTED both give false; only a recorded disconnect-type event gives true.
	 */
	public boolean isNotConnected() {
		return state == TPDConnectionState.NOT_CONNECTED;
	}

}
