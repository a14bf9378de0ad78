package com.zennoro.inform.data.rc.op;

/**
 * Remove a target from a remote copy group
 */
public class TPDRemoveGroupTarget extends TPDRCopyGroupOp {
    private static final long serialVersionUID = 1L;

    /**
     * The base name slot is left null; only the target is recorded.
     */
    public TPDRemoveGroupTarget(String targetName) {
        super(null, targetName);
    }

}
