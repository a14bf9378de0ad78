/*
 * Maps each task kind to a fixed integer code from 0 to 6, maps codes back to kinds, and gives
 * localized display text.
 */
package com.zennoro.inform.data.task;

import com.zennoro.inform.util.TPDI18N;

public enum TPDTaskType {
	UNKNOWN(0),
	DISCOVERY(1),
	OBJECT_ADDED_DATASTORE(2),
	LONG_RUNNING_COMMAND(3),
	USER_OPERATION(4),
	USER_OPERATION_CONTROLLER_PARALLEL(5),
	USER_OPERATION_CONTROLLER_CONSECUTIVE(6)
	;
	private int value;

	private TPDTaskType(int value) {
		this.value = value;
	}

	public int getStateValue() {
		return this.value;
	}

	/**
	 * Scans values() in order for a matching code, so getState(3) gives LONG_RUNNING_COMMAND and
	 * an unmatched getState(9) falls back to UNKNOWN.
	 */
	public static TPDTaskType getState(int porp) {
		for (TPDTaskType val : TPDTaskType.values()) {

			if (val.value == porp)
				return val;
		}
		return TPDTaskType.UNKNOWN;
	}
	
	/**
	 * Builds a key such as TPDTaskType.DISCOVERY and looks up its localized text; name() still
	 * returns the plain constant name.
	 */
	public String toString() {
		String key = getClass().getSimpleName() + '.' + super.toString();
		return TPDI18N.getLocalizedString(key); 
	}
}
