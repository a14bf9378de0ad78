/*
 * Describes the parameters of a port configure operation for FCoE ports, with the same PARAMS_MAP
 * lookup through TPDOperationUtil and the same connection-mode rules as for FC, but fewer
 * adjustments. Connection types are narrowed to "point" already in the base getAllowedValues, so
 * every overload built on it sees only that type. The port-type and maximum-speed overloads keep
 * the FC signatures but ignore their extra argument.
 */
package com.zennoro.inform.api.definition.operation.port;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.port.TPDPortType;

import java.util.Iterator;

/**
 * FCoE Port control operation parameter definitions, Allowed values
 */
public enum TPDControlPortFCoEDef implements TPDOperationDef {
	MODE,
	MODE_FORCE,
	CONN_TYPE,
	CLASS2_SUPPORT,
	SPEED,
	VCN_CUPPORT,
	PERSONA,
	INT_COALESCE,
	CFG_CONN_MODE,
	CFG_CONN_TYPE,
	CFG_UNIQUE_NWWN,
	LABEL,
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
		Object values = TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
		
		// Both connection-type parameters are cut to their "point" entries, e.g. [loop, point]
		// becomes [point]; a null result is passed through untouched.
		if (this == CFG_CONN_TYPE || this == CONN_TYPE) {
			removeAllExcept((TPDParamXlatList) values, "point");
		}
		
		return values;
	}
	
	
	/**
	 * Only a CFG_CONN_MODE selection changes the answer, and then selectedValue must be a non-null
	 * TPDOpXlatType: NWWN needs mode "host", and VCN is refused for mode "peer".
	 */
	public boolean isAllowed(String arrayUID, TPDControlPortFCoEDef selectedType, Object selectedValue) {
		if (!isAllowed(arrayUID)) {
			return false;
		}
		
		// for HOST mode, NWWN translations must be filtered
		if (this == CFG_UNIQUE_NWWN && selectedType == CFG_CONN_MODE) {
			TPDOpXlatType xlat = (TPDOpXlatType) selectedValue;
			if (!xlat.getCmdOption().equals("host")) return false;
		}
	
		// for PEER mode, VCN translations must be filtered
		if (this == VCN_CUPPORT && selectedType == CFG_CONN_MODE) {
			TPDOpXlatType xlat = (TPDOpXlatType) selectedValue;
			if (xlat.getCmdOption().equals("peer")) return false;
		}
		
		return true;
	}
	
	
	/**
	 * portType is not used, so no port type excludes any parameter here.
	 */
	public boolean isAllowed(String arrayUID, TPDPortType portType) {
		return isAllowed(arrayUID);
	}
	
	
	public Object getAllowedValues(String arrayUID, TPDControlPortFCoEDef selectedType, Object selectedValue) {
		Object values = getAllowedValues(arrayUID);
		
		// NWWN values shrink to the "disable" entries whenever the array or the selection refuses
		// NWWN, e.g. mode "disk"; the connection type needs no mode-specific filtering since its
		// base list holds only "point".
		if (this == CFG_UNIQUE_NWWN && !isAllowed(arrayUID, selectedType, selectedValue)){
			TPDParamXlatList xlatList = (TPDParamXlatList) values;
			removeAllExcept(xlatList, "disable");
		}
		
		return values;
	}
	
	
	/**
	 * maxValue is not used, so the speed list is never capped.
	 */
	public Object getAllowedValues(String arrayUID, Object maxValue) {
		return getAllowedValues(arrayUID);
	}
	
	/**
	 * Keeps every entry whose command option equals cmdOption and removes all others; a null list
	 * is left alone.
	 */
	private void removeAllExcept(TPDParamXlatList xlatList, String cmdOption) {
		if (xlatList == null) return;
		
		Iterator<TPDOpXlatType> it = xlatList.getValues().iterator();
		while (it.hasNext()) {
			TPDOpXlatType xlat = it.next();
			if (!xlat.getCmdOption().equals(cmdOption)) {
				it.remove();
			}
		}
	}
	
	/** Operation parameter map */
	private static final TPDOperationParam[] PARAMS_MAP = new TPDOperationParam[] {
		new TPDOperationParam(MODE, TPDOperation.FC_PORT_CFG, "rst"),
		new TPDOperationParam(MODE_FORCE, TPDOperation.FC_PORT_CFG, "rst"),
		new TPDOperationParam(CONN_TYPE, TPDOperation.FC_PORT_CFG, "ct", true),
		new TPDOperationParam(CLASS2_SUPPORT, TPDOperation.FC_PORT_CFG, "cl2", true),
		new TPDOperationParam(SPEED, TPDOperation.FC_PORT_CFG, "rate", true),
		new TPDOperationParam(VCN_CUPPORT,  TPDOperation.FC_PORT_CFG, "vcn", true),
		new TPDOperationParam(PERSONA,  TPDOperation.FC_PORT_CFG, "persona", true),
		new TPDOperationParam(INT_COALESCE,  TPDOperation.FC_PORT_CFG, "intcoal", true),
		new TPDOperationParam(CFG_CONN_MODE,  TPDOperation.FC_PORT_CFG, "config"),
		new TPDOperationParam(CFG_CONN_TYPE,  TPDOperation.FC_PORT_CFG, "config"),
		new TPDOperationParam(CFG_UNIQUE_NWWN,  TPDOperation.FC_PORT_CFG, "config"),
		new TPDOperationParam(LABEL, TPDOperation.FC_PORT_CFG, "label"),
	};
}
