/*
 * Enumerates the settings of a CPG template under the TEMPLATE_SET operation and answers, per
 * array UID, whether each one is allowed and what values it accepts. Each call finds the
 * constant's entry in PARAMS_MAP and passes it, with the UID, to TPDOperationUtil. Entries differ
 * by an optional trailing string argument, which TPDOperationParam carries along to that utility.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateSetTemplateCpgDef implements TPDOperationDef {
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
	WARNING_ALERT,
	GROWTH_INCREMENT,
	GROWTH_WARNING,
	GROWTH_LIMIT;
	
	/**
	 * The first eleven entries give only the operation. The four warning and growth settings also
	 * pass "cpg". The volume template enums use "vv" in that position for their own type-specific
	 * settings, so these four are the ones marked as CPG-template settings.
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
		new TPDOperationParam(WARNING_ALERT,	TPDOperation.TEMPLATE_SET, "cpg"),
		new TPDOperationParam(GROWTH_INCREMENT,	TPDOperation.TEMPLATE_SET, "cpg"),
		new TPDOperationParam(GROWTH_WARNING,	TPDOperation.TEMPLATE_SET, "cpg"),
		new TPDOperationParam(GROWTH_LIMIT,		TPDOperation.TEMPLATE_SET, "cpg"),
	};
	
	@Override
	public boolean isAllowed(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.isAllowed(arrayUID, operationParam);
	}

	@Override
	public Object getAllowedValues(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	};
}
