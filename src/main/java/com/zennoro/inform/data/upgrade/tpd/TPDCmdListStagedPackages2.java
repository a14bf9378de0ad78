package com.zennoro.inform.data.upgrade.tpd;

/**
 * The CLI Command - list staged packages
 * 
 * This object is the second command in an upgrade command thread holds the raw
 * output of a command
 */
public class TPDCmdListStagedPackages2 extends TPDCmdListStagedPackages {

    /**
     * Adds nothing to the parent. It is a separate type so the second listing in a thread can be
     * told apart from the first.
     */
    public TPDCmdListStagedPackages2() {

    }

    public TPDCmdListStagedPackages2(String UID, String parentUID) {
        super(UID, parentUID);
    }
}
