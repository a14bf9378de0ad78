/*
 * Enumerates drive cage models with fixed integer codes, converts codes back to constants and
 * groups the models by capability. getState maps a code to its constant. isDCSCageType,
 * isSfpSupported and isStrSupported each test membership in a hard-coded set and return false for
 * null or UNKNOWN. toString localizes through getKey, which yields the bundle key.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

public enum TPDCageType implements TPDEnumInterface {
    UNKNOWN(0),
    DC0(1),
    DC1(2),
    DC2(3),
    DC3(4),
    DC4(5),
    DCS1(6),
    DCS2(7),
    DCN1(8),
    DCS3(9),
    DCS4(10),
    DCS5(11),
    DCS6(12),
    DCS7(13),
    DCS8(14),
    DCN2(15),
    DCN3(16),
    DCN4(17),
    DCS9(18),
    DCS10(19);

    private int value;

    private TPDCageType(int value) {
        this.value = value;
    }

    @Override
    public int getStateValue() {
        return value;
    }

    /**
     * {@inheritDoc}
     * 
     * Key is built as Class.value for lookup in the bundle
     * properties.
     * 
     */
    @Override
    public String getKey() {
        // Uses super.toString(), Enum's default that returns the constant name, because this
        // class's own toString calls getKey and would recurse. For DCS2 the key is
        // "TPDCageType.DCS2".
        return getClass().getSimpleName() + "." + super.toString();
    }

    public static boolean isDCSCageType(TPDCageType type) {
        // The DCN constants count as DCS types here, so DCN1 returns true.
        return (type == DCS1) ||
                (type == DCS2) ||
                (type == DCS3) ||
                (type == DCS4) ||
                (type == DCS5) ||
                (type == DCS6) ||
                (type == DCS7) ||
                (type == DCS8) ||
                (type == DCN1) ||
                (type == DCN2) ||
                (type == DCN3) || 
                (type == DCN4) || 
                (type == DCS9) || 
                (type == DCS10)
                ;
    }

    public static boolean isSfpSupported(TPDCageType type) {
        return (type == DC2) ||
                (type == DC4) ||
                (type == DCS3) ||
                (type == DCS4) ||
                (type == DCS5) ||
                (type == DCS6) ||
                (type == DCS7) ||
                (type == DCS8) ||
                (type == DCN2) ||
                (type == DCS9) ||
                (type == DCS10);
    }

    public static boolean isStrSupported(TPDCageType type) {
        return (type == DCS3) ||
                (type == DCS4) ||
                (type == DCS5) ||
                (type == DCS6) ||
                (type == DCN3) ||
                (type == DCN4) ||
                (type == DCS9) ||
                (type == DCS10);
    }

    /**
     * Searches all constants in order. getState(7) returns DCS2, and any unmatched code, such as
     * 99, returns UNKNOWN rather than null.
     */
    public static TPDCageType getState(int value) {
        for (TPDCageType state : TPDCageType.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return TPDI18N.getApiString(getKey());
    }
}
