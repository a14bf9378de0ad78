/*
 * Lists logical disk usage kinds and shows each through a localized API string.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.util.TPDI18N;

/**
 * Enum defining Logical Disk Usage
 *
 */
public enum TPDLdUsage {

    INVALID,

    VOLUME,

    LOGGING,

    PRESERVED,

    PRESERVED_META,

    CPG_ADMIN,

    CPG_DATA,

    CPG_USER;

    @Override
    public String toString() {

        // Builds a key such as TPDLdUsage.CPG_DATA from the constant name and looks it up under
        // API.
        String key = getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
}
