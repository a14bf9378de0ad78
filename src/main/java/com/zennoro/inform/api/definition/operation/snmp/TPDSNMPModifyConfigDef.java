/*
 * Describes the settable parameters of an SNMP configuration change and ties each one to the
 * operation that governs it. Both methods pass the constant itself and PARAMS_MAP to
 * TPDOperationUtil.findOperationParam, then forward the result with the array UID to the matching
 * TPDOperationUtil check.
 */
package com.zennoro.inform.api.definition.operation.snmp;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

public enum TPDSNMPModifyConfigDef implements TPDOperationDef {
	MGR_IP,
	MGR_PORT,
	MGR_COMMUNITY_STRING,
	COMMUNITY_PASSWORD;
	
	/**
	 * COMMUNITY_PASSWORD is the only entry tied to COPY_SNMP_PW; the three manager settings share
	 * COPY_SNMP_MGR.
	 */
	private static final TPDOperationParam[] PARAMS_MAP = {
		new TPDOperationParam(MGR_IP,             TPDOperation.COPY_SNMP_MGR),
		new TPDOperationParam(MGR_PORT,           TPDOperation.COPY_SNMP_MGR),
		new TPDOperationParam(MGR_COMMUNITY_STRING, TPDOperation.COPY_SNMP_MGR),
		new TPDOperationParam(COMMUNITY_PASSWORD, TPDOperation.COPY_SNMP_PW)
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
