package com.zennoro.inform.data.event;

import com.zennoro.inform.util.TPDI18N;

/**
 * state of the system alert.
 *
 *
 */

public enum TPDAlertState {

    /**
     * UNKNOWN is also what getState returns for any unmatched value.
     */
    UNKNOWN(0),
    /**
     * the system alert is new.
     */
    NEW(1),

    /**
     * the system alert has been acknowledged.
     *
     */
    ACKED(2),

    /**
     * an event has been detected, indicating that the system alert has been fixed manually by a customer.
     *
     */
    FIXED(3),

    /**
     * the system alert has been removed.
     *
     */
    REMOVED(4),

    /**
     * an event has been detected, indicating that the system alert has been fixed automatically by the system.
     *
     */
    AUTOFIXED(5);

    private int value;

    TPDAlertState(int value) {
        this.value = value;
    }

    public int getStateValue() {
        return value;
    }

    public static TPDAlertState getState(int stateValue) {
        for (TPDAlertState state : TPDAlertState.values()) {
            // An int with no matching state maps to UNKNOWN instead of throwing.
            if (state.value == stateValue)
                return state;
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // The key has the form "TPDAlertState.NEW", and the result is localized text. Use name()
        // or getStateValue(), not toString(), to store or parse a state.
        String key = getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("LOCALIZED_API", key);
    }

}
