/*
 * Enumerates the settings used when creating a CPG and maps each to the CPG_CREATE operation. A
 * caller picks a constant and calls isAllowed or getAllowedValues with an array UID. Each call
 * searches PARAMS_MAP for that constant's entry and passes it to TPDOperationUtil, which gives the
 * answer for that array.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateCpgDef implements TPDOperationDef {
	NAME,
	RAID,
	AVAILABILITY,
	SET_SIZE,
	STEP_SIZE,
	PREFERRED_CH,
	DISK_PATTERN,
	WARNING_ALERT,
	GROWTH_INCREMENT,
	GROWTH_WARNING,
	GROWTH_LIMIT,
	DOMAIN_NAME;
	
	/**
	 * All twelve constants have exactly one entry here, and every entry names CPG_CREATE. A new
	 * constant needs its own entry, or the lookup has nothing to match. Enum constants are built
	 * before the other static fields, which is why this array can refer to them.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(NAME,					TPDOperation.CPG_CREATE),
		new TPDOperationParam(RAID,					TPDOperation.CPG_CREATE),
		new TPDOperationParam(AVAILABILITY,			TPDOperation.CPG_CREATE),
		new TPDOperationParam(SET_SIZE,				TPDOperation.CPG_CREATE),
		new TPDOperationParam(STEP_SIZE,			TPDOperation.CPG_CREATE),
		new TPDOperationParam(PREFERRED_CH,			TPDOperation.CPG_CREATE),
		new TPDOperationParam(DISK_PATTERN,			TPDOperation.CPG_CREATE),
		new TPDOperationParam(WARNING_ALERT,		TPDOperation.CPG_CREATE),
		new TPDOperationParam(GROWTH_INCREMENT,		TPDOperation.CPG_CREATE),
		new TPDOperationParam(GROWTH_WARNING,		TPDOperation.CPG_CREATE),
		new TPDOperationParam(GROWTH_LIMIT,			TPDOperation.CPG_CREATE),
		new TPDOperationParam(DOMAIN_NAME,			TPDOperation.CPG_CREATE),
	};
	
	@Override
	public boolean isAllowed(String arrayUID) {
		// The search runs again on every call, because no result is kept between calls.
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.isAllowed(arrayUID, operationParam);
	}

	@Override
	public Object getAllowedValues(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	};
}
