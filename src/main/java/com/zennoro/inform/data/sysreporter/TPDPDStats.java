/*
 * Adds a PD identifier string, null until set, to the inherited sysreporter stats.
 */
package com.zennoro.inform.data.sysreporter;

public class TPDPDStats extends TPDSysReporterStats{

	private static final long serialVersionUID = -6331721876245815884L;
	
	private String pdId;

	public String getPDID() {
		return pdId;
	}

	public void setPDID(String pdId) {
		this.pdId = pdId;		
	}
}
