/*
 * Lists the possible PM path states, each rendering as localized text rather than its constant
 * name.
 */
package com.zennoro.inform.data.pm;

import com.zennoro.inform.util.TPDI18N;

/** Enumeration that represents the PM path status */
public enum TPDPMPathStatus {
	NORMAL, INCORRECT_NUMBER_OF_PM_PATHS, OFFLINE_PEER_PORTS, PEER_PORTS_NOT_READY, PM_PEER_PORTS_NOT_ON_ADJACENT_NODES, PM_PATHS_NOT_POINT_TO_POINT, PEER_PORT_CANNOT_SEE_SRC, SRC_PORTS_ON_SAME_NODE, SRC_PORT_NOT_HOST_MODE, SRC_PORT_NOT_READY, PM_PATHS_TO_MULTIPLE_ARRAYS, DST_PORT_NOT_READY, NO_PM_LICENSE, SRC_INSERV_VER_INCOMPATIBLE, DST_INSERV_VER_INCOMPATIBLE, UNSUPPORTED_INSERV_VER_COMBINATION, UNKNOWN;

	@Override
	public String toString() {
        // The lookup key joins the simple enum name and the constant name, for example
        // TPDPMPathStatus.NORMAL, and is resolved in the API resource group.
        String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
	}
}
