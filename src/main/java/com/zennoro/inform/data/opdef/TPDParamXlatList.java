package com.zennoro.inform.data.opdef;

import com.zennoro.inform.data.base.op.TPDOpXlatType;

import java.util.List;

public class TPDParamXlatList extends TPDParam{
	private List<TPDOpXlatType> values = null;
	
	/**
	 * Constructor
	 * @param values	available values in list
	 * @param optional  indicates whether this parameter is optional.
	 */
	public TPDParamXlatList(List<TPDOpXlatType> values, boolean optional) {
		super(optional, false);
		this.values = values;
	}
	
	/**
	 * Get the available values
	 * @return values
	 */
	public List<TPDOpXlatType> getValues() {
		return this.values;
	}
	
	/**
	 * Get the default value of the list. 
	 * @return default value of list if found, null otherwise
	 */
	public TPDOpXlatType getDefault() {
		
		// Returns the first entry marked default, so with several defaults list order decides. A
		// null values list throws NullPointerException here.
		for (TPDOpXlatType val : values) {
			if (val.isDefault()) {
				return val;
			}
		}
		
		// An empty list or one with no default entry gives null.
		return null;
	}
}
