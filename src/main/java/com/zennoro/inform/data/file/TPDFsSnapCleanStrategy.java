/*
 * Two strategies whose toString returns TPDI18N text keyed by "TPDFsSnapCleanStrategy.<NAME>"
 * rather than the constant name.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

public enum TPDFsSnapCleanStrategy {
	
    MAXSPEED, MAXSPACE;
		
    @Override
    public String toString() {
        String key = getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
}
