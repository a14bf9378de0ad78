/*
 * Maps RAID levels to their integer codes and back, and displays each level through a localized
 * API string keyed by its constant name.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

/**
 * TPD RAID Data Enum Object
 *
 */
public enum TPDRaid implements TPDEnumInterface {

    UNKNOWN (-1),

    ZERO (0),

    ONE (1),

    FIVE (5),

    SIX (6);

    private int value;

    private TPDRaid(int value) {

        this.value = value;
    }

    @Override
    public int getStateValue() {

        return this.value;
    }

    @Override
    public String getKey() {

        // Uses super.toString(), which gives the constant name, because this enum's own toString
        // calls getKey and would recurse; for example, FIVE gives TPDRaid.FIVE.
        return this.getClass().getSimpleName() + "." + super.toString();
    }

    public static TPDRaid getState(int value) {

        // Inverse of getStateValue. Any code without a constant, such as 2 or -1, returns UNKNOWN,
        // so callers never get an exception.
        switch (value)
        {
            case 0:
                return ZERO;
            case 1:
                return ONE;
            case 5:
                return FIVE;
            case 6:
                return SIX;
            default:
                return UNKNOWN;
        }
    }

    @Override
    public String toString() {

        return TPDI18N.getApiString(this.getKey());
    }
}
