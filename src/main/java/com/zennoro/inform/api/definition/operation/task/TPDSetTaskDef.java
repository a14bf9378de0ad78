/*
 * Defines the single task setting, PRIORITY, and binds it to TASK_MODIFY; both methods resolve
 * that row through TPDOperationUtil.findOperationParam and pass it with the array UID to the
 * matching TPDOperationUtil check.
 */
package com.zennoro.inform.api.definition.operation.task;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDSetTaskDef implements TPDOperationDef{
	PRIORITY;
	
	/**
	 * One row per constant; PRIORITY is judged by the task-modify operation.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(PRIORITY, TPDOperation.TASK_MODIFY)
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
	}
}
