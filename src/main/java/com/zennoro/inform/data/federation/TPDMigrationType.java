/*
 * Migration kinds with fixed integer codes, looked up by code or by exact constant name. Both
 * lookups fall back to UNKNOWN, and toString returns the plain constant name.
 */
package com.zennoro.inform.data.federation;

public enum TPDMigrationType {
	UNKNOWN(0), OFFLINE(1), ONLINE(2), ONLINE_UNZONE(3), ONLINE_VPORT(4), MDM(5);

	private int value;

	TPDMigrationType(int value) {
		this.value = value;
	}

	public int getStatusValue() {
		return this.value;
	}

	public static TPDMigrationType getType(int value) {
		for (TPDMigrationType type : TPDMigrationType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public static TPDMigrationType getType(String str) {
		for (TPDMigrationType type : TPDMigrationType.values()) {
			// Matching is case-sensitive, so "online" gives UNKNOWN, and a null str throws
			// NullPointerException.
			if (str.equals(type.name())) {
				return type;
			}
		}
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return name();
	}

	public boolean laterThan(final TPDMigrationType informType) {
		return value > informType.value;
	}
}
