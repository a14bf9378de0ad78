/*
 * Template value holding a String, null until set, compared only after the shared flags match.
 */
package com.zennoro.inform.data.provisioning;

import org.apache.commons.lang3.StringUtils;

public class TPDTemplateValueString extends TPDTemplateValue {

	private static final long serialVersionUID = 1L;

	private String value = null;

	public TPDTemplateValueString() {
	}
	
	public TPDTemplateValueString(String value) {
		this.setValue(value);
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDTemplateValueString))
			return false;
		
		if (!super.equalProperties(obj))
			return false;

		TPDTemplateValueString other = (TPDTemplateValueString)obj;

		// StringUtils.equals is null-safe and case-sensitive: two nulls match, but null against a
		// string does not.
		if (!StringUtils.equals(this.value,other.value))
			return false;

		return true;
	}

}
