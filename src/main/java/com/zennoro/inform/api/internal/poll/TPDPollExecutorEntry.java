/*
 * Holds one unit of poll work: the TPDCommInfo it targets, an optional map of events keyed by
 * component type, and initial and forceWait flags that are fixed at construction.
 */
package com.zennoro.inform.api.internal.poll;

import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;

import java.util.Map;

class TPDPollExecutorEntry {

	private TPDCommInfo commInfo = null;
	private Map<TPDEventComponentType, TPDInternalEvent> events = null;
	private boolean initial = false;

	private boolean forceWait = false;

	/**
	 * Entry for the queue: neither initial nor forceWait.
	 */
	TPDPollExecutorEntry(final TPDCommInfo commInfo, final Map<TPDEventComponentType, TPDInternalEvent> events) {
		this(commInfo, events, false, false);
	}

	TPDPollExecutorEntry(final TPDCommInfo commInfo, final Map<TPDEventComponentType, TPDInternalEvent> events,
			final boolean forceWait) {
		this(commInfo, events, false, forceWait);
	}

	/**
	 * Entry with no events map, so getEvents returns null for it.
	 */
	TPDPollExecutorEntry(final TPDCommInfo commInfo, final boolean initial) {
		this(commInfo, null, initial, false);
	}

	private TPDPollExecutorEntry(final TPDCommInfo commInfo,
			final Map<TPDEventComponentType, TPDInternalEvent> events,
			final boolean initial, final boolean forceWait) {

		this.commInfo = commInfo;
		this.events = events;
		this.initial = initial;
		this.forceWait = forceWait;
	}

	TPDCommInfo getCommInfo() {
		return commInfo;
	}

	/**
	 * Returns the stored map itself; consolidate merges other entries' events into it.
	 */
	Map<TPDEventComponentType, TPDInternalEvent> getEvents() {
		return events;
	}

	boolean isInitial() {
		return initial;
	}

	boolean isForceWait() {
		return forceWait;
	}
}
