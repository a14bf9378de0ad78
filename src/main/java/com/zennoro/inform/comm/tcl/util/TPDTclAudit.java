package com.zennoro.inform.comm.tcl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class to handle auditing Tcl communications
 */
public final class TPDTclAudit implements TPDTclAuditWriter {
	/**
	 * Writers are static and shared by every caller of the singleton; the first getInstance call
	 * registers a file writer.
	 */
	private static TPDTclAudit instance = null;
	private static List<TPDTclAuditWriter> writers = new ArrayList<TPDTclAuditWriter>();

	public static synchronized TPDTclAudit getInstance() {
		synchronized (TPDTclAudit.class) {
			if (instance == null) {
				instance = new TPDTclAudit();
				
				writers.add(new TPDTclFileAuditWriter());
			}
		}
		return instance;
	}
	
	/**
	 * Allows resetting of the audit writers.
	 */
	public void removeAllWriters() {
		// After this call, audit does nothing until a writer is added again.
		writers.clear();
	}
	
	/**
	 * Add a writer to the collection of writers tied to the singleton object.
	 * @param writer
	 */
	public void addWriter(TPDTclAuditWriter writer) {
		writers.add(writer);
	}

	@Override
	public void audit(TPDTclAuditEntry entry) {
		// Writers are called in the order they were added; an exception from one writer stops the
		// rest.
		for (TPDTclAuditWriter writer : writers) {
			writer.audit(entry);
		}
	}
}
