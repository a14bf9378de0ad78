/*
 * Base of the template value types, carrying two flags, readOnly and unspecified, both false on a
 * new instance. Each subclass adds one value field and calls this equalProperties before comparing
 * that field, so two values match only when both flags agree as well.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDUpdateable;

public class TPDTemplateValue implements TPDUpdateable {

	private static final long serialVersionUID = 1L;

	private boolean readOnly = false;
	private boolean unspecified = false;

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setUnspecified(boolean unspecified) {
		this.unspecified = unspecified;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	public boolean isUnspecified() {
		return this.unspecified;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDTemplateValue))
			return false;
		
		TPDTemplateValue other = (TPDTemplateValue)obj;

		if (this.readOnly != other.readOnly)
			return false;

		if (this.unspecified != other.unspecified)
			return false;

		return true;
	}

}
