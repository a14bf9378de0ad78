/*
 * Names the kinds of storage-container modification, each paired with a lowercase command string.
 * Looking up an unmatched string returns UNKNOWN, and toString gives a localized label instead.
 */
package com.zennoro.inform.data.vvol.op;

import com.zennoro.inform.util.TPDI18N;

public enum TPDSCModifyFlag {
	UNKNOWN("unknown"), CREATE("create"), REMOVE("remove"), CHANGE("change");

	private String value;

	private TPDSCModifyFlag(String value) {
		this.value = value;
	}

	public String getModifyFlagValue() {
		return value;
	}

	public static TPDSCModifyFlag getModifyFlag(String value) {
		for (TPDSCModifyFlag flag : TPDSCModifyFlag.values()) {
			if (flag.value.equals(value)) {
				return flag;
			}
		}
		return UNKNOWN;
	}

	@Override
	public String toString() {
		// Builds a key such as TPDSCModifyFlag.CREATE; super.toString() yields the constant name
		// because this method overrides the enum's own.
		String key = this.getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}
}
