package com.zennoro.inform.data.base.op;

/**
 * Enum with values that specify the answer to a question regarding whether an adaptive flash cache (AFC) can be
 * created on a given array.
 */
public enum TPDFlashCacheCapability
{
    /**
     * Listed first, so it has ordinal 0; reordering the constants changes every ordinal.
     */
    UNKNOWN,

    /** Adaptive flash cache is supported and can be created. */
    CAPABLE,

    /** Adaptive flash cache cannot be created because the user lacks privilege. */
    INSUFFICIENT_PRIVILEGE,

    /** Adaptive flash cache cannot be created because array class is incapable. */
    INCAPABLE_ARRAY_CLASS,

    /** Adaptive flash cache cannot be created because firmware version is incapable. */
    INCAPABLE_FW_VERSION,

    /** Adaptive flash cache cannot be created because the array is all SSD. */
    INCAPABLE_ALL_SSD,

    /** Adaptive flash cache cannot be created because there are not enough nodes. */
    INCAPABLE_NOT_ENOUGH_NODES,

}
