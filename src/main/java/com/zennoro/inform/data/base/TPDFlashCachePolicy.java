/*
 * Maps Flash Cache policy text to constants, each of which carries a numeric value and a lowercase
 * name.
 */
package com.zennoro.inform.data.base;

import com.hp.tpd.share.logger.Logger;

/**
 * Defines the possible policies of the Flash Cache feature in relation to the array's sysConfig setting.
 */
public enum TPDFlashCachePolicy {
    NONE(0, "none"),
    ENABLED(1, "enabled"),
    DISABLED(2, "disabled"),
    UNKNOWN(-1, "unknown");

    private final int value;
    private final String name;
    private static final Logger logger = Logger.getLogger(TPDFlashCachePolicy.class);

    TPDFlashCachePolicy(final int value, final String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public static TPDFlashCachePolicy enumOf(final String value) {
        for (final TPDFlashCachePolicy e : values()) {
            // Matching is by prefix in declaration order, so input such as enabled-x returns
            // ENABLED. Input that matches no name is logged as a warning and returns null.
            if (value.startsWith(e.name)) {
                return e;
            }
        }
        logger.warn("Unknown TPDFlashCachePolicy value=" + value);
        return null;
    }
}
