/*
 * Defines the RCIP port parameters, their per-array availability and allowed values, plus a rule
 * on speed and duplex combinations. Base answers come from the constant's PARAMS_MAP entry via
 * TPDOperationUtil; getAllowedValues with maxValue then caps the speed list, and isValid is a
 * static check that needs no array.
 */
package com.zennoro.inform.api.definition.operation.port;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.opdef.TPDParamXlatList;

import java.util.Iterator;

/**
 * RCIP Port control operation parameter definitions, Allowed values
 */
public enum TPDControlPortRCIPDef implements TPDOperationDef {
	IP_ADDRESS,
	SUBNET_MASK,
	GW_ADDRESS,
	MTU,
	/**
	 * SPEED and FULL_DUPLEX share the option "speed" in PARAMS_MAP, as IP_ADDRESS and SUBNET_MASK
	 * share "addr".
	 */
	SPEED,
	FULL_DUPLEX,
	;
	
	/////////////////////////////////////////////////////////////////////////////////
	// Operation parameter property implementation  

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
	
	
	/**
	 * As for FC, every speed with an ID above the ID of maxValue is dropped, except ID 3.
	 */
	public Object getAllowedValues(String arrayUID, Object maxValue) {
		// Example: max ID 2 turns speed IDs [1, 2, 3, 4] into [1, 2, 3]. For SPEED, maxValue must
		// be a non-null TPDXlatType and the base result a TPDParamXlatList, since both are cast
		// without a check.
		Object allowed = getAllowedValues(arrayUID);
		
		if (this == SPEED) {
			TPDXlatType max = (TPDXlatType) maxValue;
			TPDParamXlatList xlatList = (TPDParamXlatList) allowed;
			
			Iterator<TPDOpXlatType> it = xlatList.getValues().iterator();
			while (it.hasNext()) {
				TPDOpXlatType xlat = it.next();
				if (xlat.getID().intValue() == 3) {
					// ID 3 is always kept
				}
				else if (xlat.getID().intValue() > max.getID().intValue()) {
					it.remove();
				}
			}
		}
		
		return allowed;
	}
	
	
	/**
	 * Only the speed with ID 1 requires full duplex; every other speed is valid either way. speed
	 * must be non-null because its ID is read directly.
	 */
	public static boolean isValid(TPDOpXlatType speed, boolean fullDuplex) {
		if (speed.getID().intValue() == 1 && !fullDuplex) {
			return false;
		}
		
		return true;
	}
	
	
	/** Operation parameter map */
	private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
		new TPDOperationParam(IP_ADDRESS, TPDOperation.FC_PORT_CFG, "rcip", "addr"),
		new TPDOperationParam(SUBNET_MASK, TPDOperation.FC_PORT_CFG, "rcip", "addr"),
		new TPDOperationParam(GW_ADDRESS, TPDOperation.FC_PORT_CFG, "rcip", "gw", true),
		new TPDOperationParam(MTU, TPDOperation.FC_PORT_CFG, "rcip", "mtu"),
		new TPDOperationParam(SPEED, TPDOperation.FC_PORT_CFG, "rcip", "speed"),
		new TPDOperationParam(FULL_DUPLEX, TPDOperation.FC_PORT_CFG, "rcip", "speed"),
	};
}
