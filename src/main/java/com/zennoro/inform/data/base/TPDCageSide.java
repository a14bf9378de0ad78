package com.zennoro.inform.data.base;

import com.zennoro.inform.util.TPDI18N;

/**
 * Possible Cage Sides
 */
public enum TPDCageSide {
    /**
     * Cage Side not applicable
     */
    NONE(0),
    /**
     * Left side cage
     */
    LEFT(1),
    /**
     * Right side cage
     */
    RIGHT(2);

    private int value;

    /**
     * Initialise the cage side to the supplied int value
     * 
     * @param value the value
     */
    private TPDCageSide(final int value) {
        this.value = value;
    }

    /**
     * Get the associated int value of this cage side.
     * 
     * @return the cage side value
     */
    public int getStateValue() {
        return value;
    }

    /**
     * Recover a cage side from an int.
     * 
     * @param value
     * @return The TPDCageSide that matches the supplied int value, NONE if there is no match.
     */
    public static TPDCageSide getState(final int value) {
        // Unknown values fall back to NONE, so 7 gives NONE, the same as 0.
        for (final TPDCageSide state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return NONE;
    }

    @Override
    public String toString() {
        // The result is a localised lookup of a key such as "TPDCageSide.LEFT" in the "API"
        // bundle. Use name() or getStateValue() when storing a value.
        final String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }

}
