package com.zennoro.inform.data.task;

import com.zennoro.inform.util.TPDI18N;

public enum TPDTaskState {
	UNKNOWN,
	NEW,
	STARTING,
	RUNNING,
	SUSPENDED,
	INTERRUPTED,
	PENDING,
	STOPPING,
	COMPLETED,
	KILLED,
	EXCEPTION,

	SERVICE,
	QUERY_PENDING,
	TERMINATED
	;

	/**
	 * Display text comes from the localized resource keyed "TPDTaskState.<NAME>", so a renamed
	 * constant needs a matching resource key; use name() for a stable identifier.
	 */
	public String toString() {
		String key = getClass().getSimpleName() + '.' + super.toString();
		return TPDI18N.getLocalizedString(key); 
	}
	
	/**
	 * 
	 * @return true if task status represents a state in which the task is running.
	 */
	public boolean isTaskRunning() {
		// Only the five ending states count as not running; UNKNOWN, NEW, PENDING, SERVICE,
		// QUERY_PENDING and the rest all return true.
		switch (this) {
		case INTERRUPTED:
		case KILLED:
		case EXCEPTION:
		case COMPLETED:
		case TERMINATED:
			return false;
		default: 
			return true;
		}
	}
}
