/*
 * Severity levels with numeric codes; getState maps a code back to a level and returns UNKNOWN for
 * unmatched codes.
 */
package com.zennoro.inform.data.event;

import com.zennoro.inform.util.TPDI18N;

public enum TPDEventSeverity {
	UNKNOWN(-1),
	FATAL(0),
	CRITICAL(1),
	MAJOR(2),
	MINOR(3),
	DEGRADED(4),
	INFO(5),
	DEBUG(6);

	private int value = 0;
	TPDEventSeverity(int value) {
		this.value = value;
	}
	public int getStateValue() {
		return this.value;
	}
	
	public static TPDEventSeverity getState(int value) {
		for (TPDEventSeverity state : values()) {
			if (state.getStateValue() == value) {
				return state;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Returns localized text from the API bundle under a key such as TPDEventSeverity.FATAL, not
	 * the constant name.
	 */
	@Override
	public String toString() {
        String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);

	}
}
