package com.zennoro.inform.data.opdef;

import java.util.List;

public class TPDParamLongList extends TPDParam {
	
	/** Set of values can be assigned to the parameter */
	private List<Long> m_values = null;
	
	/** Default value */
	private Long m_default = Long.parseLong("-1");
	
	/**
	 * Both arguments are stored as given, so null is possible for either and replaces the -1
	 * initializer.
	 */
	public TPDParamLongList(List<Long> values, boolean optional, Long deefault) {
		super(optional, false);
		m_values = values;
		m_default = deefault;
	}

	public List<Long> getValues() {
		return this.m_values;
	}

	public Long getDefault() {
		return this.m_default;
	}
}
