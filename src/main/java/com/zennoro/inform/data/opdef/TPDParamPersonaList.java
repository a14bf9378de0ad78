package com.zennoro.inform.data.opdef;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.List;

public class TPDParamPersonaList extends TPDParam {
	
	/** Set of values can be assigned to the parameter */
	private List<TPDBaseObject> values = null;
	
	/**
	 * The unchecked cast stores the caller's list itself, typed as List<TPDBaseObject>; later
	 * writes through either reference affect both.
	 */
	public <T extends TPDBaseObject> TPDParamPersonaList(List<T> values, boolean optional) {
		super(optional, false);
		this.values = (List) values;
	}

	public List<TPDBaseObject> getValues() {
		return this.values;
	}
}
