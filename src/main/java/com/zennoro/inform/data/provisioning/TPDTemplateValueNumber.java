/*
 * Template value holding one long, compared only after the shared flags match.
 */
package com.zennoro.inform.data.provisioning;

public class TPDTemplateValueNumber extends TPDTemplateValue {

	private static final long serialVersionUID = 1L;

	/**
	 * A new instance reports -1 until setValue is called.
	 */
	private long value = -1;

	public void setValue(long value) {
		this.value = value;
	}

	public long getValue() {
		return this.value;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDTemplateValueNumber))
			return false;
		
		if (!super.equalProperties(obj))
			return false;

		TPDTemplateValueNumber other = (TPDTemplateValueNumber)obj;

		if (this.value != other.value)
			return false;

		return true;
	}

}
