/*
 * Battery charge states, each rendered through the API bundle under a key like
 * TPDBatteryChargeState.CHARGING.
 */
package com.zennoro.inform.data.env;

import com.zennoro.inform.util.TPDI18N;

public enum TPDBatteryChargeState {
    UNKNOWN, FULLY_CHARGED, CHARGING;

    @Override
    public String toString() {
        final String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }

}
