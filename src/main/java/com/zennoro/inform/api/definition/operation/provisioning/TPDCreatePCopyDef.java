/*
 * Enumerates the settings accepted by the PCOPY_CREATE operation. For a given array UID, it
 * answers whether each setting is allowed and which values it may take. It does this by finding
 * the constant's PARAMS_MAP entry and delegating to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreatePCopyDef implements TPDOperationDef {
	PRIORITY,
	PARENT,
	PARENT_SET,
	SAVE_SNAPSHOT,
	DESTINATION,
	DESTINATION_SET;
	
	/**
	 * All six entries share PCOPY_CREATE. Pairs such as PARENT and PARENT_SET, or DESTINATION and
	 * DESTINATION_SET, are told apart only by the constant passed into each entry.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(PRIORITY,			TPDOperation.PCOPY_CREATE),
		new TPDOperationParam(PARENT,			TPDOperation.PCOPY_CREATE),
		new TPDOperationParam(PARENT_SET,		TPDOperation.PCOPY_CREATE),
		new TPDOperationParam(SAVE_SNAPSHOT,	TPDOperation.PCOPY_CREATE),
		new TPDOperationParam(DESTINATION,		TPDOperation.PCOPY_CREATE),
		new TPDOperationParam(DESTINATION_SET,	TPDOperation.PCOPY_CREATE),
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
