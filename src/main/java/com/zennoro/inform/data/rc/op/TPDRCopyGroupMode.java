/*
 * Holds the remote copy mode to set for one named target and answers which of three modes it is.
 */
package com.zennoro.inform.data.rc.op;

/**
 * Change group remote copy mode for a target
 */
public class TPDRCopyGroupMode extends TPDRCopyGroupOp {
    private static final long serialVersionUID = 5080222015660106331L;

    private TPDRemoteCopyMode mode = TPDRemoteCopyMode.SYNC;

    public TPDRCopyGroupMode(String targetName, TPDRemoteCopyMode mode) {
        super(null, targetName);
        this.mode = mode;
    }


    /**
     * Each test compares against a single constant. A null mode, or SLD, MIXED or UNKNOWN,
     * therefore makes isPeriodic, isSync and isAsync all return false.
     */
    public boolean isPeriodic() {
        if (this.mode == TPDRemoteCopyMode.PERIODIC) {
            return true;
        }
        return false;
    }

    public boolean isSync() {
        if (this.mode == TPDRemoteCopyMode.SYNC) {
            return true;
        }
        return false;
    }

    public boolean isAsync() {
        if (this.mode == TPDRemoteCopyMode.ASYNC) {
            return true;
        }
        return false;
    }

}
