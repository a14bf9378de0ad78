/*
 * Enumerates the settings of the CPVV kind of volume template under TEMPLATE_SET. For one array
 * UID, it answers whether a setting is allowed and which values it accepts. Both methods look up
 * this constant's entry in PARAMS_MAP and pass it, with the UID, to TPDOperationUtil. The trailing
 * string arguments in each entry place the setting in a tier shared with the other template enums.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateSetTemplateVolumeCPVVDef implements TPDOperationDef {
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
	COPY_SPACE_CPG,
	COPY_SPACE_ALLOC_WARN,
	COPY_SPACE_ALLOC_LIMIT;
	
	/**
	 * All twenty-one constants appear once. The eleven layout and naming entries take no extra
	 * argument, matching the base volume template. The seven volume entries take "vv". The three
	 * copy-space settings take "vv" and "cpvv", which is where this enum differs from the base
	 * one, whose last tier uses "base" for copy sizes instead. Adding a constant means adding an
	 * entry in the right tier.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(NAME,					TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(MODIFY,				TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(DESCRIPTION,			TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(NOT_LISTED_RO,		TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(RAID,					TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(AVAILABILITY,			TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(SET_SIZE,				TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(STEP_SIZE,			TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(PREFERRED_CH,			TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(ROW_SIZE,				TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(DISK_PATTERN,			TPDOperation.TEMPLATE_SET),
		
		new TPDOperationParam(TP_TYPE,				TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(STALE_SNAPSHOT,		TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(ONE_HOST,				TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(SPT,					TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(HPC,					TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(VSZ,					TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(USER_SIZE,			TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(COPY_SPACE_CPG,		TPDOperation.TEMPLATE_SET, "vv", "cpvv"),
		new TPDOperationParam(COPY_SPACE_ALLOC_WARN,	TPDOperation.TEMPLATE_SET, "vv", "cpvv"),
		new TPDOperationParam(COPY_SPACE_ALLOC_LIMIT,	TPDOperation.TEMPLATE_SET, "vv", "cpvv"),
	};
	
	@Override
	public boolean isAllowed(String arrayUID) {
		// The constant itself is the search key, so two constants never share an entry even when
		// their arguments match.
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.isAllowed(arrayUID, operationParam);
	}

	@Override
	public Object getAllowedValues(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	};
}
