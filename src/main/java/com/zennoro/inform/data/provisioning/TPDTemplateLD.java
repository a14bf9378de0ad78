/*
 * A TPDTemplate that adds one numeric size value, held as a TPDTemplateValueNumber with its own
 * flags; equalProperties checks the type, then the TPDTemplate part, then the size.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.util.TPDCompareUtil;

public class TPDTemplateLD extends TPDTemplate {

	private static final long serialVersionUID = 1L;

	private TPDTemplateValueNumber sizeProp = null;

	public TPDTemplateLD() {
	}

	public TPDTemplateLD(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setSizeProp(TPDTemplateValueNumber sizeProp) {
		this.sizeProp = sizeProp;
	}

	public TPDTemplateValueNumber getSizeProp() {
		return this.sizeProp;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;

		if (!(obj instanceof TPDTemplateLD))
			return false;

		if (!super.equalProperties(obj))
			return false;

		TPDTemplateLD other = (TPDTemplateLD) obj;

		// Either side may still be null here, and the pair goes to TPDCompareUtil as it is.
		if (!TPDCompareUtil.equalProperties(this.sizeProp, other.sizeProp))
			return false;

		return true;
	}

}
