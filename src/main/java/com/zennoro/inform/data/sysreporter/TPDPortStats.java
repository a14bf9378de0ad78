/*
 * Adds a port identifier (TPDLpid) plus read, write and total error and drop counts to the
 * inherited sysreporter stats. The totals are stored as given, not computed from the read and
 * write values.
 */
package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDLpid;

public class TPDPortStats extends TPDSysReporterStats {

	private static final long	serialVersionUID	= 5149132765849262699L;

	private TPDLpid tpdLpid;
	
	/**
	 * Boxed Doubles so that null can mean "not supplied", which a primitive default of 0 could not
	 * express; callers must check for null before unboxing.
	 */
	private Double errorsRead = null;
	private Double errorsWrite = null;
	private Double errorsTotal = null;
	private Double dropsRead = null;
	private Double dropsWrite = null;
	private Double dropsTotal = null;
	
	
	public TPDLpid getTpdLpid() {
		return tpdLpid;
	}
	public void setTpdLpid(TPDLpid tpdLpid) {
		this.tpdLpid = tpdLpid;
	}
	public Double getErrorsRead() {
		return errorsRead;
	}
	public void setErrorsRead(Double errorsRead) {
		this.errorsRead = errorsRead;
	}
	public Double getErrorsWrite() {
		return errorsWrite;
	}
	public void setErrorsWrite(Double errorsWrite) {
		this.errorsWrite = errorsWrite;
	}
	public Double getErrorsTotal() {
		return errorsTotal;
	}
	public void setErrorsTotal(Double errorsTotal) {
		this.errorsTotal = errorsTotal;
	}
	public Double getDropsRead() {
		return dropsRead;
	}
	public void setDropsRead(Double dropsRead) {
		this.dropsRead = dropsRead;
	}
	public Double getDropsWrite() {
		return dropsWrite;
	}
	public void setDropsWrite(Double dropsWrite) {
		this.dropsWrite = dropsWrite;
	}
	public Double getDropsTotal() {
		return dropsTotal;
	}
	public void setDropsTotal(Double dropsTotal) {
		this.dropsTotal = dropsTotal;
	}
}
