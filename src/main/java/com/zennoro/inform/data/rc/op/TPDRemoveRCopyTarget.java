/*
 * Names a remote copy target to remove, passing the name to TPDBaseOp. It also keeps a flag that
 * asks for the target's groups to be cleared as well.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Remove a remote copy target, optionally clearing its groups.
 */
public class TPDRemoveRCopyTarget extends TPDBaseOp {
    private static final long serialVersionUID = 8901019570136710598L;

    private boolean clearGroups = false;
    
    public TPDRemoveRCopyTarget(String name, boolean clearGroups) {
        super(name);
        this.clearGroups = clearGroups;
    }

    public boolean isClearGroups() {
        return clearGroups;
    }

}
