/*
 * Template value wrapping a TPDSettingValue, null until set; it keeps the base equalProperties, so
 * only the readOnly and unspecified flags take part in a comparison.
 */
package com.zennoro.inform.data.provisioning;

public class TPDTemplateValueSetting extends TPDTemplateValue {
	
	private static final long serialVersionUID = 1L;
	
	private TPDSettingValue value = null;
	
	public void setValue(TPDSettingValue value) {
		this.value = value;
	}
	
	public TPDSettingValue getValue() {
		return this.value;
	}
}
