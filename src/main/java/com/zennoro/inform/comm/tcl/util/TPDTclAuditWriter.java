/*
 * Defines the one callback an audit sink implements to receive entries.
 */
package com.zennoro.inform.comm.tcl.util;

public interface TPDTclAuditWriter {

	public void audit(TPDTclAuditEntry entry);
}
