/*
 * Describes the parameters of a Fibre Channel port configure operation and narrows their
 * availability and values to fit other choices. The base isAllowed and getAllowedValues look up
 * this constant's PARAMS_MAP entry and delegate to TPDOperationUtil. The overloads start from
 * those results and apply port-type, connection-mode or maximum-speed rules, and the
 * value-filtering ones edit the returned TPDParamXlatList in place through its iterator.
 */
package com.zennoro.inform.api.definition.operation.port;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.definition.operation.base.TPDOperationDef;
import com.zennoro.inform.api.definition.operation.base.TPDOperationParam;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.Iterator;

/**
 * FC Port control operation parameter definitions, Allowed values
 */
public enum TPDControlPortFCDef implements TPDOperationDef {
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
	CFG_VIRTPORT_COUNT,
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
		return TPDOperationUtil.getAllowedValues(arrayUID, operationParam);
	}
	
	
	/**
	 * Only a CFG_CONN_MODE selection can change the array-level answer, and then selectedValue
	 * must be a non-null TPDOpXlatType, since it is cast and read without a check.
	 */
	public boolean isAllowed(String arrayUID, TPDControlPortFCDef selectedType, Object selectedValue) {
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
	
	
	public boolean isAllowed(String arrayUID, TPDPortType portType) {
		// On RCFC ports VCN_CUPPORT and INT_COALESCE are refused before the array is consulted.
		if (portType == TPDPortType.RCFC && (this == TPDControlPortFCDef.VCN_CUPPORT || this == TPDControlPortFCDef.INT_COALESCE)) {
			return false;
		}
			
		return isAllowed(arrayUID);
	}
	
	
	/**
	 * Only CFG_CONN_TYPE and CFG_UNIQUE_NWWN are narrowed; other constants get the base values
	 * unchanged.
	 */
	public Object getAllowedValues(String arrayUID, TPDControlPortFCDef selectedType, Object selectedValue) {
		Object values = getAllowedValues(arrayUID);
		
		if (this == CFG_CONN_TYPE) {
			TPDParamXlatList xlatList = (TPDParamXlatList) values;
			
			// With a mode chosen, "lp" always goes, then one more type by mode: "peer" turns
			// [loop, point, lp] into [point], while "host" leaves [loop, point]. Any other
			// selectedType leaves the list whole.
			if (selectedType == CFG_CONN_MODE) {
				TPDOpXlatType selXlat = (TPDOpXlatType) selectedValue; 
				removeValue(xlatList, "lp");
				String cmdOption = selXlat.getCmdOption();
				
				// for DISK mode, doesn't allow Point connection type
				if (TPDStringUtil.nonNullEquals(cmdOption, "disk")) {
					removeValue(xlatList, "point");
				}
				// for RCFC mode, doesn't allow Loop connection type
				else if (TPDStringUtil.nonNullEquals(cmdOption, "rcfc")) {
					removeValue(xlatList, "loop");
				}
				// for PEER mode, doesn't allow Loop connection type
				else if (TPDStringUtil.nonNullEquals(cmdOption, "peer")) {
					removeValue(xlatList, "loop");
				}
			}
		}
		else if (this == CFG_UNIQUE_NWWN && !isAllowed(arrayUID, selectedType, selectedValue)){
			TPDParamXlatList xlatList = (TPDParamXlatList) values;
			removeAllExcept(xlatList, "disable");
		}
		
		return values;
	}
	
	
	public Object getAllowedValues(String arrayUID, Object maxValue) {
		Object allowed = getAllowedValues(arrayUID);
		
		// Speeds with an ID above maxValue's ID are dropped, except ID 3: with max ID 2, IDs [1,
		// 2, 3, 4] become [1, 2, 3]. For SPEED, maxValue must be a non-null TPDXlatType; other
		// constants ignore it.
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
	 * Removes only the first entry with a matching command option, then stops; a null list is left
	 * alone.
	 */
	private void removeValue(TPDParamXlatList xlatList, String cmdOption) {
		if (xlatList == null) return;
		
		Iterator<TPDOpXlatType> it = xlatList.getValues().iterator();
		while (it.hasNext()) {
			TPDOpXlatType xlat = it.next();
			if (xlat.getCmdOption().equals(cmdOption)) {
				it.remove();
				break;
			}
		}
	}
	
	
	/**
	 * Unlike removeValue, every non-matching entry goes, so all matches stay and a list without
	 * one ends up empty.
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
		new TPDOperationParam(CFG_VIRTPORT_COUNT,  TPDOperation.FC_PORT_CFG, "virt_ports"),
		new TPDOperationParam(LABEL, TPDOperation.FC_PORT_CFG, "label"),
	};
}
