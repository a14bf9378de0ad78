/*
 * Defines the Peer Motion operation parameters and answers, for a given array, whether each one is
 * allowed and which values it may take. Both answers come from looking up this constant's entry in
 * PARAMS_MAP, which ties each parameter to one operation, and passing that entry with the array
 * UID to TPDOperationUtil. Admit, import and EVA admit parameters differ only in the operation
 * named in their map entry.
 */
package com.zennoro.inform.api.definition.operation.pm;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Peer Motion operation parameter definitions, Allowed values
 */
public enum TPDPeerMotionOperationDef implements TPDOperationDef {
	/**
	 * In PARAMS_MAP the first two constants map to PM_ADMIT, the next four to PM_IMPORT and the
	 * last two to PM_EVA_ADMIT.
	 */
	VOLUMES_TO_MIGRATE,
	ADMIT_DOMAIN,
	USER_CPG_NAME,
	SNAP_NAME,
	SNAP_CPG_NAME,
	THIN_PROVISIONING,
	EVA_ONLINE_HOSTS,
	EVA_WWN_TO_ADMIT_MAP,
	;
	
	/////////////////////////////////////////////////////////////////////////////////
	// Operation parameter property implementation  

	@Override
	public boolean isAllowed(String arrayUID) {
		// The lookup is by this constant; each of the eight constants has exactly one PARAMS_MAP
		// entry for it to find.
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.isAllowed(arrayUID, operationParam);
	}
	
	
	@Override
	public Object getAllowedValues(String arrayUID) {
		// Returned as Object because its concrete type depends on the parameter; the port
		// definitions in this program cast such results to TPDParamXlatList.
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	}
	
	/** Operation parameter map */
	private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
		new TPDOperationParam(VOLUMES_TO_MIGRATE, TPDOperation.PM_ADMIT),
		new TPDOperationParam(ADMIT_DOMAIN, TPDOperation.PM_ADMIT),
		new TPDOperationParam(USER_CPG_NAME, TPDOperation.PM_IMPORT),
		new TPDOperationParam(SNAP_NAME,  TPDOperation.PM_IMPORT),
		new TPDOperationParam(SNAP_CPG_NAME,  TPDOperation.PM_IMPORT),
		new TPDOperationParam(THIN_PROVISIONING,  TPDOperation.PM_IMPORT),
		new TPDOperationParam(EVA_ONLINE_HOSTS,  TPDOperation.PM_EVA_ADMIT),
		new TPDOperationParam(EVA_WWN_TO_ADMIT_MAP,  TPDOperation.PM_EVA_ADMIT),
	};
}
