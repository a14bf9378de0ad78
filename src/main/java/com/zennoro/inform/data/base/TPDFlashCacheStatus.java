/*
 * Maps Flash Cache status text to constants, each with a numeric value and a lowercase name;
 * NOT_CONFIGURED matches the text none.
 */
package com.zennoro.inform.data.base;

import com.hp.tpd.share.logger.Logger;

/**
 * Defines the status of the Flash Cache feature, including whether it is created.
 */
public enum TPDFlashCacheStatus {
    NOT_CONFIGURED(0, "none"),
    NORMAL(1, "normal"),
    DEGRADED(2, "degraded"),
    FAILED(3, "failed"),
    UNKNOWN(-1, "unknown");

    private final int value;
    private final String name;
    private static final Logger logger = Logger.getLogger(TPDFlashCacheStatus.class);

    TPDFlashCacheStatus(final int value, final String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public static TPDFlashCacheStatus enumOf(final String value) {
        for (final TPDFlashCacheStatus e : values()) {
            // The first constant whose name is a prefix of the input wins, so normal-x yields
            // NORMAL. Text that matches no name is logged as a warning and returns null.
            if (value.startsWith(e.name)) {
                return e;
            }
        }
        logger.warn("Unknown TPDFlashCacheStatus value=" + value);
        return null;
    }
}
