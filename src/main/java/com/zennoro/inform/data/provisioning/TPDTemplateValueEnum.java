/*
 * Template value holding any enum constant, null until set; TPDTemplateVolume uses it to carry a
 * TPDTpType.
 */
package com.zennoro.inform.data.provisioning;

public class TPDTemplateValueEnum extends TPDTemplateValue {

	private static final long serialVersionUID = 1L;

	private Enum<?> value = null;

	public TPDTemplateValueEnum() {
	}

	public TPDTemplateValueEnum(Enum<?> value) {
		this.setValue(value);
	}
	
	public void setValue(Enum<?> value) {
		this.value = value;
	}
	
	/**
	 * Returns the raw Enum type, so callers cast it to the concrete enum, as TPDTemplateVolume
	 * does with TPDTpType.
	 */
	@SuppressWarnings("rawtypes")
	public Enum getValue() {
		return this.value;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDTemplateValueEnum))
			return false;
		
		if (!super.equalProperties(obj))
			return false;

		TPDTemplateValueEnum other = (TPDTemplateValueEnum)obj;

		// Reference comparison is enough for enum constants because each constant is a single
		// instance; two nulls also match.
		if (this.value != other.value)
			return false;

		return true;
	}
}
