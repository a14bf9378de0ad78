/*
 * Gives each migration state a fixed integer code and looks codes up again, with UNKNOWN as the
 * fallback for any unmatched code. States are ordered by code, and display text comes from TPDI18N
 * under keys built from the enum's simple class name and constant name.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

public enum TPDMigrationState implements TPDEnumInterface {
	UNKNOWN(0), NEW(1), RUNNING(2), RESCAN_NEEDED(3), UNZONE_NEEDED(4), RESCAN_AND_UNZONE_NEEDED(5), SHUTDOWN_NEEDED(6), PAUSED(7), SCHEDULED(8), COMPLETED(9), COMPLETED_WITH_ERROR(10), SUSPENDED(
			11), FAILED(12), CANCELED(13);

	private int value;

	TPDMigrationState(int value) {
		this.value = value;
	}

	@Override
	public int getStateValue() {
		return this.value;
	}

	/**
	 * A linear scan over all constants, so a code with no match, such as 14 or -1, yields UNKNOWN,
	 * never null.
	 */
	public static TPDMigrationState getState(int value) {
		for (TPDMigrationState state : TPDMigrationState.values()) {
			if (state.value == value) {
				return state;
			}
		}
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return toLocalizedString();
	}

	public boolean laterThan(final TPDMigrationState state) {
		return value > state.value;
	}

	@Override
	public String getKey() {
		// super.toString() is needed because toString is overridden to return localized text, and
		// Enum's own version gives the bare constant name, for example TPDMigrationState.PAUSED.
		return getClass().getSimpleName() + "."	+ super.toString();
	}

	@Override
	public String toLocalizedString() {
		return TPDI18N.getLocalizedString(getKey());
	}

	public String toLocalizedShortString(){
		String key = getClass().getSimpleName() + ".Short."	+ super.toString();
		return TPDI18N.getLocalizedString(key);
	}
}
