/*
 * Enumerates the settings of the base kind of volume template, all under TEMPLATE_SET, and answers
 * per array UID whether a setting is allowed and what values it takes. Both methods search
 * PARAMS_MAP for the constant's entry and hand it to TPDOperationUtil. The entries fall into three
 * tiers by the string arguments they add after the operation, and TPDOperationParam carries those
 * arguments to that utility.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateSetTemplateVolumeBaseDef implements TPDOperationDef {
	NAME,
	MODIFY,
	DESCRIPTION,
	NOT_LISTED_RO,
	RAID,
	AVAILABILITY,
	SET_SIZE,
	STEP_SIZE,
	PREFERRED_CH,
	ROW_SIZE,
	DISK_PATTERN,
	TP_TYPE,
	STALE_SNAPSHOT,
	ONE_HOST,
	SPT,
	HPC,
	VSZ,
	USER_SIZE,
	COPY_SIZE,
	COPY_SIZE_PCT;
	
	/**
	 * There are three tiers. Eleven entries carry no extra argument, the same eleven that open the
	 * CPG template enum. Seven volume settings carry "vv". COPY_SIZE and COPY_SIZE_PCT carry "vv"
	 * then "base". The CPVV template enum keeps the first two tiers and swaps "base" for its own
	 * tag, so the argument list, not the constant name, separates the template kinds.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(NAME,				TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(MODIFY,			TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(DESCRIPTION,		TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(NOT_LISTED_RO,	TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(RAID,				TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(AVAILABILITY,		TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(SET_SIZE,			TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(STEP_SIZE,		TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(PREFERRED_CH,		TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(ROW_SIZE,			TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(DISK_PATTERN,		TPDOperation.TEMPLATE_SET),
		
		new TPDOperationParam(TP_TYPE,			TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(STALE_SNAPSHOT,	TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(ONE_HOST,			TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(SPT,				TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(HPC,				TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(VSZ,				TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(USER_SIZE,		TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(COPY_SIZE,		TPDOperation.TEMPLATE_SET, "vv", "base"),
		new TPDOperationParam(COPY_SIZE_PCT,	TPDOperation.TEMPLATE_SET, "vv", "base"),
	};
	
	@Override
	public boolean isAllowed(String arrayUID) {
		// Each call repeats the search, because the found entry is not cached on the constant.
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.isAllowed(arrayUID, operationParam);
	}

	@Override
	public Object getAllowedValues(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	};
}
