/*
 * Defines the five parameters of a ping from an RCIP port and answers, per array, whether each may
 * be set and which values it takes. All of them map to FC_PORT_CFG with the arguments "rcip" and
 * "ping", so their entries differ only in the constant; both methods look up that entry and
 * delegate to TPDOperationUtil.
 */
package com.zennoro.inform.api.definition.operation.port;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * Ping RCIP Port control operation parameter definitions, Allowed values
 */
public enum TPDPingPortRCIPDef implements TPDOperationDef {
	IP_ADDRESS,
	COUNT,
	WAIT,
	PACKET_SIZE,
	PREVENT_FRAGMENT;
	
	/////////////////////////////////////////////////////////////////////////////////
	// Operation parameter property implementation  

	@Override
	public boolean isAllowed(String arrayUID) {
		// The lookup is by this constant, so each of the five constants relies on its own
		// PARAMS_MAP entry.
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.isAllowed(arrayUID, operationParam);
	}
	
	
	@Override
	public Object getAllowedValues(String arrayUID) {
		TPDOperationParam operationParam = TPDOperationUtil.findOperationParam(this, PARAMS_MAP);
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	}
	
	
	/** Operation parameter map */
	private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
		new TPDOperationParam(IP_ADDRESS, TPDOperation.FC_PORT_CFG, "rcip", "ping"),
		new TPDOperationParam(COUNT, TPDOperation.FC_PORT_CFG, "rcip", "ping"),
		new TPDOperationParam(WAIT, TPDOperation.FC_PORT_CFG, "rcip", "ping"),
		new TPDOperationParam(PACKET_SIZE, TPDOperation.FC_PORT_CFG, "rcip", "ping"),
		new TPDOperationParam(PREVENT_FRAGMENT, TPDOperation.FC_PORT_CFG, "rcip", "ping"),
	};
}
