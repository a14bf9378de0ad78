package com.zennoro.inform.data.pm;

import com.zennoro.inform.util.TPDI18N;

/** Enumeration that represents the type of the PM migration */
public enum TPDPMType {
	OFFLINE, ONLINE, MINIMAL, UNKNOWN;

	@Override
	public String toString() {
        String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
	}
}
