/*
 * Adds nothing to TPDFlashCacheObjectConfig; its fields, setters and comparison are all inherited.
 */
package com.zennoro.inform.data.array;

public class TPDFlashCacheVvConfig
    extends TPDFlashCacheObjectConfig
{
    private static final long serialVersionUID = 7891562410696332168L;

    // ----------

}
