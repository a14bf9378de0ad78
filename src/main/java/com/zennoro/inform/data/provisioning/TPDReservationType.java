/*
 * Reservation kinds, each shown to the user through a localized name.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.util.TPDI18N;

public enum TPDReservationType {
    UNKNOWN,
    SCSI2,
    SCSI3;

    @Override
    public String toString() {
        // The key joins the enum's simple name and the constant name, e.g.
        // TPDReservationType.SCSI3, and is looked up in the API bundle.
        String key = getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
}
