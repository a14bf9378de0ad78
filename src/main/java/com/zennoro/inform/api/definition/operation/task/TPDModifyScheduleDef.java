/*
 * Lists the parameters that may be changed on an existing schedule, each bound to SCHEDULE_MODIFY.
 * Both methods look up the constant's row in PARAMS_MAP via TPDOperationUtil.findOperationParam
 * and hand it, with the array UID, to the matching TPDOperationUtil call, so every field is judged
 * by the modify operation.
 */
package com.zennoro.inform.api.definition.operation.task;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDModifyScheduleDef  implements TPDOperationDef {
	NAME,
	NO_ALERT,
	RECURRENCE_MINUTE,
	RECURRENCE_HOUR,
	RECURRENCE_DAY_OF_MONTH,
	RECURRENCE_MONTH,
	RECURRENCE_DAY_OF_WEEK;
	
	/**
	 * RUN_ONCE is absent here, as it is from the enum, so it can be given at creation but not
	 * changed through this definition.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(NAME,                 TPDOperation.SCHEDULE_MODIFY),
		new TPDOperationParam(NO_ALERT,             TPDOperation.SCHEDULE_MODIFY),
		new TPDOperationParam(RECURRENCE_MINUTE,    TPDOperation.SCHEDULE_MODIFY), 
		new TPDOperationParam(RECURRENCE_HOUR,      TPDOperation.SCHEDULE_MODIFY),
		new TPDOperationParam(RECURRENCE_DAY_OF_MONTH, TPDOperation.SCHEDULE_MODIFY), 
		new TPDOperationParam(RECURRENCE_MONTH,     TPDOperation.SCHEDULE_MODIFY), 
		new TPDOperationParam(RECURRENCE_DAY_OF_WEEK,  TPDOperation.SCHEDULE_MODIFY)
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
