/*
 * Enumerates static roles with numeric values and converts values and names back to constants,
 * falling back to UNKNOWN when nothing matches.
 */
package com.zennoro.inform.data.user;

import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.List;

public enum TPDStaticRole {
	/**
	 * getEnum(long) matches exact values only, so a sum such as 2+4=6 maps to UNKNOWN.
	 */
	UNKNOWN(0), SERVICE(1), BROWSE(2), EDIT(4), SUPER(8), MGMT_ADMIN(100), MGMT_GUEST(101);

	private long value;

	TPDStaticRole(long value) {
		this.value = value;
	}

	public long getEnumValue() {
		return this.value;
	}

	public static TPDStaticRole getEnum(long value) {
		for (TPDStaticRole eenum : values()) {
			if (eenum.value == value) {
				return eenum;
			}
		}
		return TPDStaticRole.UNKNOWN;
	}

	public static TPDStaticRole getEnum(String value) {
		for (TPDStaticRole eenum : values()) {
			if (TPDStringUtil.nonNullEqualsIgnoreCase(eenum.name(), value)) {
				return eenum;
			}
		}
		return TPDStaticRole.UNKNOWN;
	}

	@Override
	public String toString() {
		// Returns a localized label looked up under a key such as TPDStaticRole.EDIT, not the
		// constant name. getEnum(String) matches name(), ignoring case.
		String key = this.getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}

	/**
	 * Returns {@link TPDStaticRole#SERVICE}, {@link TPDStaticRole#BROWSE},
	 * {@link TPDStaticRole#EDIT} and {@link TPDStaticRole#SUPER}.
	 * 
	 * @return The list of static roles.
	 */
	public static List<TPDStaticRole> getList() {
		// UNKNOWN and the two management roles are left out of this list.
		List<TPDStaticRole> roles = new ArrayList<TPDStaticRole>();
		roles.add(SERVICE);
		roles.add(BROWSE);
		roles.add(EDIT);
		roles.add(SUPER);
		return roles;
	}
}
