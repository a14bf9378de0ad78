/*
 * Template value holding a TPDXlatType, null until set; equalProperties checks the type and the
 * shared flags, then passes both values to TPDCompareUtil.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

public class TPDTemplateValueXlat  extends TPDTemplateValue {

	private static final long serialVersionUID = 1L;
	
	private TPDXlatType value = null;

	public void setValue(TPDXlatType value) {
		this.value = value;
	}

	public TPDXlatType getValue() {
		return this.value;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDTemplateValueXlat))
			return false;
		
		if (!super.equalProperties(obj))
			return false;

		TPDTemplateValueXlat other = (TPDTemplateValueXlat)obj;

		if (!TPDCompareUtil.equalProperties(this.value,other.value))
			return false;

		return true;
	}

}
