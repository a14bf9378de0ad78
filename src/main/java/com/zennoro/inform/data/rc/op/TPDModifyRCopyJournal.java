/*
 * Describes journal changes on one system, keyed by systemUID: journals to create, to remove and
 * to reconfigure, each as its own list. All four fields start null and are set independently.
 * TPDModifyRCopyAllJournals gathers instances of this class into one list.
 */
package com.zennoro.inform.data.rc.op;

import java.util.List;

public class TPDModifyRCopyJournal extends TPDRCopyJournalOp {
	/**
	 * Identifies the system that the three lists apply to.
	 */
	private String systemUID = null;

	private List<TPDCreateRCopyJournal> addJournals = null;

	private List<TPDRemoveRCopyJournal> removeJournals = null;

	private List<TPDSetRCopyJournal> setJournals = null;

	public void setAddJournals(List<TPDCreateRCopyJournal> addJournals) {
		this.addJournals = addJournals;
	}

	public List<TPDCreateRCopyJournal> getAddJournals() {
		return addJournals;
	}

	public void setRemoveJournals(List<TPDRemoveRCopyJournal> removeJournals) {
		this.removeJournals = removeJournals;
	}

	public List<TPDRemoveRCopyJournal> getRemoveJournals() {
		return removeJournals;
	}

	public void setSetJournals(List<TPDSetRCopyJournal> setJournals) {
		this.setJournals = setJournals;
	}

	public List<TPDSetRCopyJournal> getSetJournals() {
		return setJournals;
	}

	public void setSystemUID(String systemUID) {
		this.systemUID = systemUID;
	}

	public String getSystemUID() {
		return systemUID;
	}
}
