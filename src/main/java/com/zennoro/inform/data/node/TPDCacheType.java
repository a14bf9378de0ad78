/*
 * Maps cache kinds to integer codes and localized display text, and getState turns a code back
 * into a constant.
 */
package com.zennoro.inform.data.node;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

public enum TPDCacheType implements TPDEnumInterface {
	UNKNOWN(-1), CONTROL(0), DATA(1);
	
	private int value;
	
	TPDCacheType(int value) {
		this.value = value;
	}
	
	public int getStateValue() {
		return value;
	}
	
	public String getKey() {
		// super.toString() gives the constant name; the overridden toString() is localized and
		// calls this method. CONTROL gives "TPDCacheType.CONTROL".
		return this.getClass().getSimpleName() + "." + super.toString();
	}
	
	public static TPDCacheType getState(int value) {
		// This is a linear scan, so any code without a match, such as 5, returns UNKNOWN, the same
		// result as -1.
		for (TPDCacheType state: TPDCacheType.values()) {
			if (state.value == value) {
				return state;
			}
		}
		
		// An unmatched value falls back to UNKNOWN.
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return TPDI18N.getLocalizedString(getKey());
	}
}
