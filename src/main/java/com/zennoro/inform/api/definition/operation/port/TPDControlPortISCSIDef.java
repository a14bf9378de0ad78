/*
 * Defines the iSCSI port configure parameters and answers, per array, whether each may be set and
 * which values it accepts, by looking up the constant's PARAMS_MAP entry and passing it to
 * TPDOperationUtil. Parameters that share an option, such as IP_ADDRESS and SUBNET_MASK with
 * "addr" or the two iSNS servers with "isns", get entries that differ only in the constant.
 */
package com.zennoro.inform.api.definition.operation.port;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;

/**
 * iSCSI Port control operation parameter definitions, Allowed values
 */
public enum TPDControlPortISCSIDef implements TPDOperationDef {
	IP_ADDRESS,
	SUBNET_MASK,
	GW_ADDRESS,
	MTU,
	DHCP,
	ISNS_PRIMARY,
	ISNS_SECONDARY,
	ISNS_PORT,
	LABEL,
	;
	
	/////////////////////////////////////////////////////////////////////////////////
	// Operation parameter property implementation  

	@Override
	public boolean isAllowed(String arrayUID) {
		// No overload here narrows the result by port type or by another parameter's value, unlike
		// the FC port definitions.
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
		new TPDOperationParam(IP_ADDRESS, TPDOperation.ISCSI_PORT_CFG, "addr"),
		new TPDOperationParam(SUBNET_MASK, TPDOperation.ISCSI_PORT_CFG, "addr"),
		new TPDOperationParam(GW_ADDRESS, TPDOperation.ISCSI_PORT_CFG, "gw", true),
		new TPDOperationParam(MTU, TPDOperation.ISCSI_PORT_CFG, "mtu", true),
		new TPDOperationParam(DHCP, TPDOperation.ISCSI_PORT_CFG, "dhcp", true),
		new TPDOperationParam(ISNS_PRIMARY, TPDOperation.ISCSI_PORT_CFG, "isns"),
		new TPDOperationParam(ISNS_SECONDARY, TPDOperation.ISCSI_PORT_CFG, "isns"),
		new TPDOperationParam(ISNS_PORT, TPDOperation.ISCSI_PORT_CFG, "isnsport", true),
		new TPDOperationParam(LABEL, TPDOperation.FC_PORT_CFG, "label"),
	};
}
