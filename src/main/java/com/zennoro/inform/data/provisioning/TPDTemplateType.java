/*
 * Enum of template kinds with fixed integer codes; getState maps a code back to a constant, and
 * the display text is looked up by key.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

public enum TPDTemplateType implements TPDEnumInterface {

	UNKNOWN(-1), 
	ALL(0),
	VV(1), 
	CPG(2),
	LD(3);
	
	private int value;
	TPDTemplateType(int value){
		this.value = value;
	}
	@Override
	public int getStateValue() {
		return this.value;
	}
	@Override
	public String getKey() {
		// super.toString() gives the constant name because toString is overridden below, so CPG
		// yields the key TPDTemplateType.CPG.
		return this.getClass().getSimpleName()+"."+super.toString();
	}
	/**
	 * Linear search over values(): 2 gives CPG, while a code with no match, such as 7, gives
	 * UNKNOWN rather than null.
	 */
	public static TPDTemplateType getState(int value) {
        for (TPDTemplateType state : TPDTemplateType.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return TPDTemplateType.UNKNOWN;
    }

	@Override
	public String toString() {
		return TPDI18N.getLocalizedString(this.getKey());
	}
}
