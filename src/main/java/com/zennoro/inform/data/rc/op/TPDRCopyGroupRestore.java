/*
 * Describes a restore of remote copy groups. It passes the group list, an optional target and the
 * no-start and no-sync flags to TPDDisasterRecoveryOp, and keeps a no-snapshots flag here.
 * Single-group constructors wrap the group with TPDCollectionUtil.create and delegate to the
 * matching list constructor, so the with-target and without-target paths stay parallel.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.List;

/**
 * Restore remote copy groups
 */
public class TPDRCopyGroupRestore extends TPDDisasterRecoveryOp {
    private static final long serialVersionUID = -5403908577817065197L;

    private boolean noSnapshots = false;
    
    public TPDRCopyGroupRestore(TPDRemoteCopyGroup group, 
            boolean noStart, boolean noSync, boolean noSnapshots) {
        this(TPDCollectionUtil.create(group), noStart, noSync, noSnapshots);
    }

    public TPDRCopyGroupRestore(TPDRemoteCopyGroup group, String target, 
            boolean noStart, boolean noSync, boolean noSnapshots) {
        this(TPDCollectionUtil.create(group), target, noStart, noSync, noSnapshots);
    }

    public TPDRCopyGroupRestore(List<TPDBaseObject> groups, 
            boolean noStart, boolean noSync, boolean noSnapshots) {
        super(groups, noStart, noSync);
        this.noSnapshots = noSnapshots;
    }

    public TPDRCopyGroupRestore(List<TPDBaseObject> groups, String target, 
            boolean noStart, boolean noSync, boolean noSnapshots) {
        super(groups, target, noStart, noSync);
        this.noSnapshots = noSnapshots;
    }

    /**
     * Reports the flag stored as noSnapshots; TPDRCopyGroupFailover inherits this getter.
     */
    public boolean isNoSnapshot() {
        return noSnapshots;
    }
    
}
