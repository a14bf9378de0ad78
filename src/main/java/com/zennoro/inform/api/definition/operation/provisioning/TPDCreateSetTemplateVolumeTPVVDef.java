/*
 * Enumerates the settings of the TPVV kind of volume template under TEMPLATE_SET and answers per
 * array UID whether each is allowed and what values it may take. Each method finds the constant's
 * entry in PARAMS_MAP and delegates to TPDOperationUtil. Unlike the base and CPVV enums, it has no
 * RAID, set, row or disk-pattern settings, so its tiers skip straight from naming to volume
 * entries.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateSetTemplateVolumeTPVVDef implements TPDOperationDef {
	NAME,
	MODIFY,
	DESCRIPTION,
	NOT_LISTED_RO,
	TP_TYPE,
	STALE_SNAPSHOT,
	ONE_HOST,
	SPT,
	HPC,
	VSZ,
	USER_SIZE,
	ZERO_FILL,
	USER_SPACE_CPG,
	USER_SPACE_ALLOC_WARN,
	USER_SPACE_ALLOC_LIMIT,
	COPY_SPACE_CPG,
	COPY_SPACE_ALLOC_WARN,
	COPY_SPACE_ALLOC_LIMIT;
	
	/**
	 * The eighteen entries come in this order. First are four naming entries with no extra
	 * argument. Next are seven entries with "vv", the same as in the other volume templates. Last
	 * are seven with "vv" and "tpvv": ZERO_FILL plus both the user-space and the copy-space
	 * settings. COPY_SPACE_CPG and its two limits appear in the CPVV enum too, but there they are
	 * tagged "cpvv", so each gets a different entry per enum.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(NAME,						TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(MODIFY,					TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(DESCRIPTION,				TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(NOT_LISTED_RO,			TPDOperation.TEMPLATE_SET),
		new TPDOperationParam(TP_TYPE,					TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(STALE_SNAPSHOT,			TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(ONE_HOST,					TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(SPT,						TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(HPC,						TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(VSZ,						TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(USER_SIZE,				TPDOperation.TEMPLATE_SET, "vv"),
		new TPDOperationParam(ZERO_FILL,				TPDOperation.TEMPLATE_SET, "vv", "tpvv"),
		new TPDOperationParam(USER_SPACE_CPG,			TPDOperation.TEMPLATE_SET, "vv", "tpvv"),
		new TPDOperationParam(USER_SPACE_ALLOC_WARN,	TPDOperation.TEMPLATE_SET, "vv", "tpvv"),
		new TPDOperationParam(USER_SPACE_ALLOC_LIMIT,	TPDOperation.TEMPLATE_SET, "vv", "tpvv"),
		new TPDOperationParam(COPY_SPACE_CPG,			TPDOperation.TEMPLATE_SET, "vv", "tpvv"),
		new TPDOperationParam(COPY_SPACE_ALLOC_WARN,	TPDOperation.TEMPLATE_SET, "vv", "tpvv"),
		new TPDOperationParam(COPY_SPACE_ALLOC_LIMIT,	TPDOperation.TEMPLATE_SET, "vv", "tpvv"),
	};
	
	@Override
	public boolean isAllowed(String arrayUID) {
		// The lookup depends only on this constant, so every call on the same constant reaches the
		// same entry.
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.isAllowed(arrayUID, operationParam);
	}
	
	@Override
	public Object getAllowedValues(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	};
}
