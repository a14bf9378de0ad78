/*
 * Enumerates port kinds, each paired with a numeric state value, and converts either that number
 * or display text back to a constant, falling back to UNKNOWN.
 */
package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

public enum TPDPortType implements TPDEnumInterface {
    UNKNOWN(0),
    FC(1),
    ISCSI(2),
    RCIP(3),
    RCFC(4),
    CNA(5),
    FCOE(6),
    SAS(7),
    FSIP(8);

    private int value;

    TPDPortType(int value) {
        this.value = value;
    }

    @Override public int getStateValue() {
        return this.value;
    }

	@Override
	public String getKey() { 
		// super.toString() yields the constant name, so FC gets the key "TPDPortType.FC", which
		// toString looks up through TPDI18N.
		return this.getClass().getSimpleName() + "." + super.toString(); 
	}

    /**
     * Maps 1 to 8 to their constants; 0, negatives and anything above 8 give UNKNOWN, so 4 gives
     * RCFC and 9 gives UNKNOWN.
     */
    public static TPDPortType getState(final int value) {
        switch (value) {
            case 1:
                return FC;
            case 2:
                return ISCSI;
            case 3:
                return RCIP;
            case 4:
                return TPDPortType.RCFC;
            case 5:
                return CNA;
            case 6:
                return FCOE;
            case 7:
                return SAS;
            case 8:
                return FSIP;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Matches against the overridden toString, so the input must equal the translated text,
     * ignoring case, which need not be the constant name; null matches nothing and yields UNKNOWN.
     */
    public static TPDPortType getState(final String portType) {
        for (TPDPortType type : TPDPortType.values()) {
            if (type.toString().equalsIgnoreCase(portType)) {
                return type;
            }
        }
        return UNKNOWN;
    }

	@Override
	public String toString() {
		return TPDI18N.getApiString(this.getKey());
	}
}
