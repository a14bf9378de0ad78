/*
 * Bundles a list of per-system journal changes into one journal operation; the list is null until
 * set.
 */
package com.zennoro.inform.data.rc.op;

import java.util.List;

public class TPDModifyRCopyAllJournals extends TPDRCopyJournalOp {
	private List<TPDModifyRCopyJournal> allJournals = null;
	
	public void setAllJournals(List<TPDModifyRCopyJournal> allJournals) {
		this.allJournals = allJournals;
	}

	public List<TPDModifyRCopyJournal> getAllJournals() {
		return allJournals;
	}
}
