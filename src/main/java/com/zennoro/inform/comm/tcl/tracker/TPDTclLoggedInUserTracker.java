/*
 * Enum singleton holding the set of logged-in session credentials. CopyOnWriteArraySet lets
 * threads add and remove entries without locking. getLoggedInUsers returns an ImmutableSet copied
 * at call time, so later logins or logouts do not change a set already returned.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.google.common.collect.ImmutableSet;
import com.zennoro.inform.api.direct.TPDSessionCredentials;

import java.util.concurrent.CopyOnWriteArraySet;

public enum TPDTclLoggedInUserTracker {

	INSTANCE;

	private final CopyOnWriteArraySet<TPDSessionCredentials> loggedInUsers = new CopyOnWriteArraySet<TPDSessionCredentials>();

	public void addLoggedInUser(TPDSessionCredentials creds) {
		loggedInUsers.add(creds);
	}

	public void removeLoggedInUser(TPDSessionCredentials creds) {
		loggedInUsers.remove(creds);
	}

	public ImmutableSet<TPDSessionCredentials> getLoggedInUsers() {
		return (new ImmutableSet.Builder<TPDSessionCredentials>()).addAll(loggedInUsers).build();
	}
}
