package com.zennoro.inform.data.base;

import com.zennoro.inform.util.TPDI18N;

/**
 * @brief This enumeration represents the state of an object.
 * 
 */
public enum TPDOverallState implements TPDEnumInterface {


    /**
     * This enumeration value represents that the state of the object is unknown.
     */
    UNKNOWN(0),

    /**
     * This enumeration value represents that the state of the object is Normal.
     */
    NORMAL(1),

    /**
     * This enumeration value represents that the state of the object is Degraded.
     */
    DEGRADED(2),

    /**
     * This enumeration value represents that the state of the object is failed.
     */
    FAILED(3),

    /**
     * This enumeration value represents that the state of the object is not affected.
     */
    NOT_APPLICABLE(4);

    private int value;

    /**
     * Constructor
     * 
     * @param value
     *            State value
     */
    TPDOverallState(int value) {
        this.value = value;
    }

    /**
     * Gets the state value for selected state.
     * 
     * @return int The state value.
     */
    public int getStateValue() {
        return value;
    }

    /**
     * Any number outside 0 to 4, including negatives, maps to UNKNOWN.
     */
    public static TPDOverallState getState(int state) {
        switch (state) {
        case 1:
            return NORMAL;
        case 2:
            return DEGRADED;
        case 3:
            return FAILED;
        case 4:
            return NOT_APPLICABLE;
        case 0:
        default:
            return UNKNOWN;
        }

    }

    @Override
    public String toString() {
        // The display text is looked up by the key from getKey, for example
        // "TPDOverallState.FAILED".
        return TPDI18N.getLocalizedString(getKey());
    }
    
    public String getKey() {
        // super.toString() gives the constant name, because toString is overridden above to return
        // the localised text.
        return this.getClass().getSimpleName() + "." + super.toString();
    }
    
    /**
     * Ranks by the numeric value, so FAILED (3) is worse than DEGRADED (2), and NOT_APPLICABLE (4)
     * ranks worse than FAILED.
     */
    public boolean worseThan(TPDOverallState other) {
        return this.value > other.value;
    }
}
