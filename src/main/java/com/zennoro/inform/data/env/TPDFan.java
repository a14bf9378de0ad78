/*
 * Abstract base for fans that adds a translated speed value to the base object and gives every new
 * fan an id of 0. Subclasses extend equalProperties by calling this one first.
 */
package com.zennoro.inform.data.env;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public abstract class TPDFan extends TPDBaseObject {

	private static final long serialVersionUID = 1L;

	private TPDXlatType speed = null;


	public TPDFan() {
		this.id = 0;
	}

	public TPDFan(final String UID, final String parentUID) {
		super(UID, parentUID);
		this.id = 0;
	}

	public void setSpeed(final TPDXlatType speed) {
		this.speed = speed;
	}

	public TPDXlatType getSpeed() {
		return speed;
	}

	// Derives the ID from the hash code of the given UID.
	public void setIDFromUID(final String uid) {
		// Distinct UIDs can map to the same ID, and a null uid throws NullPointerException.
		setID(uid.hashCode());
	}

	@Override
	public boolean equalProperties(final Object obj) {
		if(obj == null) {
			return false;
		}
		if(!(obj instanceof TPDFan)) {
			return false;
		}

		if(!super.equalProperties(obj)) {
			return false;
		}

		final TPDFan other = (TPDFan) obj;

		if(!TPDCompareUtil.equalProperties(speed, other.speed)) {
			return false;
		}
		return true;
	}

}
