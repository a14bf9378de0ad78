/*
 * Lists task states. toString returns TPDI18N text for the key "TPDFsSnapCleanState.<NAME>", so
 * use name() to get the bare constant.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

public enum TPDFsSnapCleanState {
	COMPLETED,
	PAUSED,
	STOPPED,
	RUNNING,
	SCHEDULED,
	RESUME_FAILED,
	UNKNOWN;
		
    @Override
    public String toString() {
        String key = getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
}
