/*
 * Describes reversing the role of remote copy groups, optionally for one target, and carries six
 * independent flags that the getters return unchanged. Single-group constructors wrap the group
 * with TPDCollectionUtil.create and delegate to the list constructors. Those constructors store
 * every flag as given, with no check on how the flags combine.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.List;

/**
 * Reverse the role of a group 
 */
public class TPDRCopyGroupReverse extends TPDDisasterRecoveryOp {
    private static final long serialVersionUID = 876015306048791245L;

    /**
     * This class keeps its own noSnapshots flag, read through isNoSnapshots rather than the
     * restore op's isNoSnapshot.
     */
    private boolean noPromote = false; 
    private boolean noSnapshots = false;
    private boolean stop = false;

    /**
     * local, natural and current are stored side by side, and nothing here stops a caller from
     * setting more than one.
     */
    private boolean local = false;
    private boolean natural = false;
    private boolean current = false;

    public TPDRCopyGroupReverse(TPDRemoteCopyGroup group, 
            boolean noPromote, boolean noSnapshots, boolean stop, boolean local, boolean natural, boolean current) {
        this(TPDCollectionUtil.create(group), noPromote, noSnapshots, stop, local, natural, current);
    }

    public TPDRCopyGroupReverse(TPDRemoteCopyGroup group, String target, 
            boolean noPromote, boolean noSnapshots, boolean stop, boolean local, boolean natural, boolean current) {
        this(TPDCollectionUtil.create(group), target, noPromote, noSnapshots, stop, local, natural, current);
    }

    public TPDRCopyGroupReverse(List<TPDBaseObject> groups, 
            boolean noPromote, boolean noSnapshots, boolean stop, boolean local, boolean natural, boolean current) {
        // Always passes false for the no-start and no-sync flags to TPDDisasterRecoveryOp, so a
        // reverse cannot set them through these constructors.
        super(groups, false, false);
        this.noPromote = noPromote;
        this.noSnapshots = noSnapshots;
        this.stop = stop;
        this.local = local;
        this.natural = natural;
        this.current = current;
    }

    public TPDRCopyGroupReverse(List<TPDBaseObject> groups, String target, 
            boolean noPromote, boolean noSnapshots, boolean stop, boolean local, boolean natural, boolean current) {
        // Same as the untargeted form, with the target string also handed to the superclass.
        super(groups, target, false, false);
        this.noPromote = noPromote;
        this.noSnapshots = noSnapshots;
        this.stop = stop;
        this.local = local;
        this.natural = natural;
        this.current = current;
    }

    public boolean isNoPromote() {
        return noPromote;
    }

    public boolean isNoSnapshots() {
        return noSnapshots;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isNatural() {
        return natural;
    }
    
    public boolean isCurrent() {
        return current;
    }

}
