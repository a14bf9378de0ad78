package com.zennoro.inform.data.opdef;

import com.zennoro.inform.data.provisioning.TPDSetting;

public class TPDParamLDSetting extends TPDParam {
	
	/** Set of settings can be assigned to LD parameter */
	private TPDSetting values = null;
	
	/**
	 * The settings object is kept as given and may be null; the parameter is never multiple.
	 */
	public TPDParamLDSetting(TPDSetting values, boolean optional) {
		super(optional, false);
		this.values = values;
	}

	public TPDSetting getValues() {
		return this.values;
	}
}
