/*
 * Enumerates LED states with fixed integer codes 0 to 7. It maps codes back to constants and
 * renders each constant through a localized-string lookup.
 */
package com.zennoro.inform.data.base;

import com.zennoro.inform.util.TPDI18N;

public enum TPDLedState implements TPDEnumInterface {
	UNKNOWN(0),
	OFF(1), 
	GREEN(2), 
	GREEN_BLNK(3), 
	AMBER(4), 
	AMBER_BLNK(5), 
	BLUE(6), 
	BLUE_BLNK(7);

	private int value;

    TPDLedState(int value) {
        this.value = value;
    }

    @Override
    public int getStateValue() {
        return value;
    }
    
    @Override
	public String getKey() {
		// Uses super.toString(), the constant name, because the toString below calls getKey and
		// would recurse. A key looks like "TPDLedState.GREEN_BLNK".
		return this.getClass().getSimpleName() + "." + super.toString();
	}

    /**
     * Scans all constants in order; a code with no match, such as 8 or -1, yields UNKNOWN rather
     * than null.
     */
    public static TPDLedState getState(int value) {
        for(TPDLedState state : values()) {
            if(state.value == value) {
                return state;
            }
        }

        return UNKNOWN;
    }
    
    @Override
	public String toString() {
		return TPDI18N.getLocalizedString(getKey());
	}
}
