/*
 * Status values for a system disk loop; toString returns text from the API bundle under keys such
 * as TPDSysDiskLoopState.DEGRADED.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.util.TPDI18N;

public enum TPDSysDiskLoopState {
	UNKNOWN, NORMAL, DEGRADED, MISSING;

	@Override
	public String toString() {
		final String key = getClass().getSimpleName() + "." + super.toString(); //$NON-NLS-1$
		return TPDI18N.getString("API", key); //$NON-NLS-1$
	}

}
