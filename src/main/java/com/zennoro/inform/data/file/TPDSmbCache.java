package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

/**
 * Offline caching mode of an SMB share; toString() returns a localized label, so parsing text back
 * to a constant must compare against toString(), not name().
 */
public enum TPDSmbCache{

    /**
     * All files are available offline.
     */
    AUTO,

    /**
     * Only specified files are available offline.
     */
    MANUAL,

    /**
     * Disable all offline caching.
     */
    OFF,

    /**
     * Optimized offline caching.
     */
    OPTIMIZED;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString(){
        // The key is built from the enum's name, e.g. "TPDSmbCache.AUTO", and looked up in the
        // "API" bundle.
        String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
}
