/*
 * Lists volume kinds whose display text comes from TPDI18N under keys like TPDVolumeType.BASE;
 * getStateValue is the ordinal, so reordering constants changes values (UNKNOWN 0 through
 * VIRT_COPY 3).
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

public enum TPDVolumeType implements TPDEnumInterface {
	
	UNKNOWN, BASE, PHYS_COPY, VIRT_COPY;

	@Override
	public String toString() {
		return TPDI18N.getApiString(getKey());
	}

	@Override
	public int getStateValue() {
		return ordinal();
	}

	@Override
	public String getKey() {
		return this.getClass().getSimpleName() + "." + super.toString();
	}

	public String toSimpleString() {
		return super.toString();
	}
}
