/*
 * Names the three kinds of SNMP community password, and each one displays as localized text from
 * the API resource set.
 */
package com.zennoro.inform.data.snmp;

import com.zennoro.inform.util.TPDI18N;

public enum TPDSNMPPasswordTypeEnum {

	READ, WRITE, READ_WRITE;
	
	@Override
	public String toString() {
		// For READ the key is TPDSNMPPasswordTypeEnum.READ. super.toString supplies the constant
		// name and avoids recursing into this override.
		String key = this.getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}

}
