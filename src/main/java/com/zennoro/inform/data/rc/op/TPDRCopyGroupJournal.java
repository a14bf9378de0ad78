/*
 * Holds new local and remote journal volume names for one named target, where a null name leaves
 * that side unchanged.
 */
package com.zennoro.inform.data.rc.op;

/**
 * Change RC group journal volumes 
 */
public class TPDRCopyGroupJournal extends TPDRCopyGroupOp {

    private String localJournalName;
    private String remoteJournalName;

    public TPDRCopyGroupJournal(String targetName, String localJournalName, String remoteJournalName) {
        super(null, targetName);
        this.localJournalName = localJournalName;
        this.remoteJournalName = remoteJournalName;
    }

    public String getLocalJournalName() {
        return localJournalName;
    }

    public String getRemoteJournalName() {
        return remoteJournalName;
    }

    /**
     * Fixed at one target, whatever the names hold.
     */
    public int getTargetNum() {
        return 1;
    }

    /**
     * True when at least one side was given; both null means nothing to change.
     */
    public boolean isModified() {
        return localJournalName != null || remoteJournalName != null;
    }

}
