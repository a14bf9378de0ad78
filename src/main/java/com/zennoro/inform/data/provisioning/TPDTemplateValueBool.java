/*
 * Template value holding one boolean, false until set. It is compared only after the base class
 * finds the readOnly and unspecified flags equal.
 */
package com.zennoro.inform.data.provisioning;

public class TPDTemplateValueBool extends TPDTemplateValue {

	private static final long serialVersionUID = 1L;

	private boolean value = false;

	public void setValue(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return this.value;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDTemplateValueBool))
			return false;
		
		if (!super.equalProperties(obj))
			return false;

		TPDTemplateValueBool other = (TPDTemplateValueBool)obj;

		if (this.value != other.value)
			return false;

		return true;
	}

}
