package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Base for remote copy group operations: the group (or volume) name is held by the base op, the
 * optional target name here. A null target means the operation applies to all targets.
 */
public abstract class TPDRCopyGroupOp extends TPDBaseOp {
    private static final long serialVersionUID = 1L;

    private String targetName = null;

    protected TPDRCopyGroupOp(String name, String targetName) {
        super(name);
        this.targetName = targetName;
    }

    /**
     * The target can be changed after construction; setting null widens the operation to all
     * targets.
     */
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetName() {
        return targetName;
    }

}
