/*
 * Abstract base for remote copy journal operations that builds a TPDBaseOp with or without a name.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public abstract class TPDRCopyJournalOp extends TPDBaseOp {

    public TPDRCopyJournalOp() {
        super();
    }

    public TPDRCopyJournalOp(String name) {
        super(name);
    }

}
