/*
 * Adds nothing to TPDFlashCacheObjectConfig; its fields, setters and comparison are all inherited.
 */
package com.zennoro.inform.data.array;

public class TPDFlashCacheVvSetConfig
    extends TPDFlashCacheObjectConfig
{

    private static final long serialVersionUID = 5032477002457331727L;

    // ----------

}
