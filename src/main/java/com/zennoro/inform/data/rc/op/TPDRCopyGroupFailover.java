/*
 * Describes a failover of remote copy groups whose role is not primary, adding discard and
 * no-promote flags to the restore settings it inherits. Single-group constructors pass the group
 * through TPDCollectionUtil.create and delegate to the list forms. The list forms hand the list
 * and the start, sync and snapshot flags to the restore superclass before checking roles, so a
 * rejected list has already reached the superclass constructor.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.List;

/**
 * Perform a failover of secondary remote copy groups
 */
public class TPDRCopyGroupFailover extends TPDRCopyGroupRestore {
    private static final long serialVersionUID = 4307868250096054556L;

    private boolean discard = false;
    private boolean noPromote = false;

    public TPDRCopyGroupFailover(TPDRemoteCopyGroup group, 
            boolean noStart, boolean noSync, boolean discard, boolean noPromote, boolean noSnapshots) {
        this(TPDCollectionUtil.create(group), noStart, noSync, discard, noPromote, noSnapshots);
    }

    public TPDRCopyGroupFailover(TPDRemoteCopyGroup group, String target, 
            boolean noStart, boolean noSync, boolean discard, boolean noPromote, boolean noSnapshots) {
        this(TPDCollectionUtil.create(group), target, noStart, noSync, discard, noPromote, noSnapshots);
    }

    public TPDRCopyGroupFailover(List<TPDBaseObject> groups, 
            boolean noStart, boolean noSync, boolean discard, boolean noPromote, boolean noSnapshots) {
        super(groups, noStart, noSync, noSnapshots);
        // Sanity check that the role is Secondary.
        for (TPDBaseObject op : groups) {
            TPDRemoteCopyGroup group = (TPDRemoteCopyGroup)op;
            if (group.isPrimaryRole()) {
                throw new RuntimeException("Primary group not allowed.");
            }
        }
        this.discard = discard;
        this.noPromote = noPromote;
    }

    /**
     * Skips the role check and leaves noStart, noSync, noSnapshots, discard and noPromote all
     * false.
     */
    public TPDRCopyGroupFailover(List<TPDBaseObject> groups) {
        super(groups, false, false, false);
    }

    public TPDRCopyGroupFailover(List<TPDBaseObject> groups, String target, 
            boolean noStart, boolean noSync, boolean discard, boolean noPromote, boolean noSnapshots) {
        // Same role check as the untargeted form; the target string also goes to the superclass.
        super(groups, target, noStart, noSync, noSnapshots);
        // Sanity check that the role is Secondary.
        for (TPDBaseObject op : groups) {
            TPDRemoteCopyGroup group = (TPDRemoteCopyGroup)op;
            if (group.isPrimaryRole()) {
                throw new RuntimeException("Primary group not allowed.");
            }
        }
        this.discard = discard;
        this.noPromote = noPromote;
    }

    public boolean isDiscard() {
        return discard;
    }

    public boolean isNoPromote() {
        return noPromote;
    }

}
