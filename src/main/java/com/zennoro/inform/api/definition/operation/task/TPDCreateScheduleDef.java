/*
 * Lists the parameters accepted when a schedule is created and binds every one of them to
 * SCHEDULE_CREATE. isAllowed and getAllowedValues each resolve the constant's row in PARAMS_MAP
 * through TPDOperationUtil.findOperationParam and pass it, with the array UID, to the matching
 * TPDOperationUtil method, so a permission check for any field is a check on the create operation.
 */
package com.zennoro.inform.api.definition.operation.task;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCreateScheduleDef  implements TPDOperationDef {
	NAME,
	RUN_ONCE,
	NO_ALERT,
	RECURRENCE_MINUTE,
	RECURRENCE_HOUR,
	RECURRENCE_DAY_OF_MONTH,
	RECURRENCE_MONTH,
	RECURRENCE_DAY_OF_WEEK;
	
	/**
	 * Unlike the modify-schedule table, this one includes RUN_ONCE; a constant added to the enum
	 * has no row here unless one is added alongside it.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(NAME,                 TPDOperation.SCHEDULE_CREATE),
		new TPDOperationParam(RUN_ONCE,             TPDOperation.SCHEDULE_CREATE),
		new TPDOperationParam(NO_ALERT,             TPDOperation.SCHEDULE_CREATE),
		new TPDOperationParam(RECURRENCE_MINUTE,    TPDOperation.SCHEDULE_CREATE), 
		new TPDOperationParam(RECURRENCE_HOUR,      TPDOperation.SCHEDULE_CREATE),
		new TPDOperationParam(RECURRENCE_DAY_OF_MONTH, TPDOperation.SCHEDULE_CREATE), 
		new TPDOperationParam(RECURRENCE_MONTH,     TPDOperation.SCHEDULE_CREATE), 
		new TPDOperationParam(RECURRENCE_DAY_OF_WEEK,  TPDOperation.SCHEDULE_CREATE)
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
