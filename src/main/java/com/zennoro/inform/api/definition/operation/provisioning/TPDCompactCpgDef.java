/*
 * Lists the options of a CPG compaction, both tied to CPG_COMPACT, and answers per array UID
 * whether an option is allowed and what values it takes by finding the constant's entry in
 * PARAMS_MAP and delegating to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCompactCpgDef implements TPDOperationDef {
	KEEP_LD,
	TRIM_ONLY;
	
	/**
	 * Both entries share one operation, so only the constant passed into each entry tells KEEP_LD
	 * from TRIM_ONLY.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(KEEP_LD,	TPDOperation.CPG_COMPACT),
		new TPDOperationParam(TRIM_ONLY,	TPDOperation.CPG_COMPACT),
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
