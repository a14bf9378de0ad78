/*
 * Lists the usages a chunklet can report. toString returns the text that TPDI18N gives in the
 * "API" set for a key such as "TPDChunkletUsage.AVAILABLE".
 */
package com.zennoro.inform.data.layout;

import com.zennoro.inform.util.TPDI18N;

public enum TPDChunkletUsage {
    UNKNOWN,
    AVAILABLE,
    USED_BY_LD,
    SYNCHRONIZING,
    RELOCATION_SRC,
    RELOCATION_TGT;


    @Override
    public String toString() {
        String key = getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
}
