/*
 * Enum of provisioning types whose state value is the ordinal and whose display text is looked up
 * by a key such as TPDTpType.TDVV.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

public enum TPDTpType implements TPDEnumInterface {

	UNKNOWN,
	BASE,
	CPVV,
	TPVV,
	TPVV_SD1,
	PEER,
	FP,
	DEDUP,
	TDVV,
	SNAP,
	DDS;;
	
	@Override
	public String toString() {
		return TPDI18N.getLocalizedString(this.getKey());
	}
	
	@Override
	public int getStateValue() {
		// Follows declaration order: UNKNOWN is 0 and TDVV is 8, so inserting or reordering
		// constants shifts later values.
		return this.ordinal();
	}

	@Override
	public String getKey() {
		return this.getClass().getSimpleName()+"."+super.toString();
	}

}
