/*
 * Enumerates volume access values, from UNKNOWN and NOT_APPLICABLE to read-only and read-write,
 * each displayed as a localized string.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.util.TPDI18N;

/**
 * Enum definition of TPDRCopyVolumeAccess
 *
 */
public enum TPDRCopyVolumeAccess {

    UNKNOWN,

    NOT_APPLICABLE,

    READ_ONLY,

    READ_WRITE;

    @Override
    public String toString() {

        String key = getClass().getSimpleName() + "." + super.toString();
        // Keys such as TPDRCopyVolumeAccess.READ_ONLY go through getLocalizedString rather than
        // the API lookup that TPDLdUsage uses.
        return TPDI18N.getLocalizedString(key);
    }
}
