/*
 * Base record for per-port statistics that holds only a TPDLpid, null until set.
 * TPDFCoEStatsRecord builds on it.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

public class TPDBasePortStatsRecord extends TPDNoStateNoIdBaseObject {

    private TPDLpid lpid = null;

    public TPDLpid getLpid() {
        return lpid;
    }

    public void setLpid(TPDLpid lpid) {
        this.lpid = lpid;
    }
}
