/*
 * Logs each audit entry as one line on the TclApi logger, with a column header line logged once.
 */
package com.zennoro.inform.comm.tcl.util;

import com.hp.tpd.share.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class TPDTclFileAuditWriter implements TPDTclAuditWriter {

	private final static AtomicBoolean writtenHeaders = new AtomicBoolean(
			false);

	private final static Logger tclapiLogger = Logger.getLogger("TclApi");

	public TPDTclFileAuditWriter() {
	}

	@Override
	public void audit(TPDTclAuditEntry entry) {
		// The static flag lets only one audit call, across all instances and threads, log the
		// header.
		if (writtenHeaders.compareAndSet(false, true)) {
			tclapiLogger.info(TPDTclAuditEntry.getHeaders());
		}
		tclapiLogger.info(entry.toString());
	}
}
