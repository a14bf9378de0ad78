/*
 * Names a remote copy journal volume to remove.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Removes a remote copy journal volume.
 */
public class TPDRemoveRCopyJournal extends TPDBaseOp {
	/**
	 * Filled only by setJournalName. The public constructor hands the name to TPDBaseOp instead,
	 * and the protected constructor sets nothing.
	 */
	protected String journalName = null;
	
	public TPDRemoveRCopyJournal(String journalName) {
		super(journalName);
	}
	
	protected TPDRemoveRCopyJournal() {
	}
	
	public void setJournalName(String journalName) {
		this.journalName = journalName;
	}
	
	public String getJournalName() {
		return journalName;
	}
}
