/*
 * Defines the three parameters of an iSCSI port ping and answers, per array, whether each may be
 * set and what values it takes. Each answer looks up the constant's PARAMS_MAP entry, all three
 * under ISCSI_PORT_CFG with option "ping", and hands it to TPDOperationUtil with the array UID.
 */
package com.zennoro.inform.api.definition.operation.port;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Ping iSCSI Port control operation parameter definitions, Allowed values
 */
public enum TPDPingPortISCSIDef implements TPDOperationDef {
	IP_ADDRESS,
	COUNT,
	VLAN_ID,
	;
	
	/////////////////////////////////////////////////////////////////////////////////
	// Operation parameter property implementation  

	@Override
	public boolean isAllowed(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.isAllowed(arrayUID, operationParam);
	}
	
	
	/**
	 * The result is passed on as TPDOperationUtil returns it; no other parameter's value filters
	 * it.
	 */
	@Override
	public Object getAllowedValues(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	}
	
	
	/** Operation parameter map */
	private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
		new TPDOperationParam(IP_ADDRESS, TPDOperation.ISCSI_PORT_CFG, "ping"),
		new TPDOperationParam(COUNT, TPDOperation.ISCSI_PORT_CFG, "ping"),
		new TPDOperationParam(VLAN_ID,TPDOperation.ISCSI_PORT_CFG, "ping"),
	};
}
