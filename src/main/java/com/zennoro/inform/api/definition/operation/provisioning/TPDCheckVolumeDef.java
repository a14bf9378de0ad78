/*
 * Lists the options of a volume check and pairs each with the array operation it belongs to, so a
 * caller can ask, for one array UID, whether an option is allowed and which values it may take.
 * Both methods find this constant's entry in PARAMS_MAP and pass it, with the UID, to
 * TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.provisioning;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDCheckVolumeDef implements TPDOperationDef {
	AUTO_REPAIR,
	OFFLINE,
	DEDUP_EST,
	COMPRESSION_EST;
	
	/**
	 * AUTO_REPAIR and OFFLINE both name VOLUME_REPAIR, while each estimate option names its own
	 * operation.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(AUTO_REPAIR,	TPDOperation.VOLUME_REPAIR),
		new TPDOperationParam(OFFLINE,		TPDOperation.VOLUME_REPAIR),
		new TPDOperationParam(DEDUP_EST,	TPDOperation.DEDUP_ESTIMATE),
		new TPDOperationParam(COMPRESSION_EST,	TPDOperation.COMPRESSION_ESTIMATE),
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
