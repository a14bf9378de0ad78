/*
 * Groups the sysreporter statistics for a remote copy virtual volume: one stats object for the
 * local side, one for the remote side, and a sync time record. Each is set and read on its own
 * through plain accessors, on top of the inherited sysreporter data.
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.sysreporter.TPDSysReporterData;
import com.zennoro.inform.data.sysreporter.TPDSysReporterRCVVSyncTime;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStats;

public class TPDSysReporterRCVVStats extends TPDSysReporterData 
{
	private static final long serialVersionUID = 1L;
	/**
	 * All three references stay null until their setters are called.
	 */
	private TPDSysReporterStats localSysreporterStats;
	private TPDSysReporterStats remoteSysreporterStats;
	private TPDSysReporterRCVVSyncTime tpdSysReporterRCVVSyncTime;
	
	public TPDSysReporterRCVVStats() {
		super();
	}
	
	public TPDSysReporterStats getLocalSysreporterStats() {
		return localSysreporterStats;
	}
	
	public void setLocalSysreporterStats(TPDSysReporterStats localSysreporterStats) {
		this.localSysreporterStats = localSysreporterStats;
	}
	
	public TPDSysReporterStats getRemoteSysreporterStats() {
		return remoteSysreporterStats;
	}
	
	public void setRemoteSysreporterStats(TPDSysReporterStats remoteSysreporterStats) {
		this.remoteSysreporterStats = remoteSysreporterStats;
	}
	
	public TPDSysReporterRCVVSyncTime getTpdSysReporterRCVVSyncTime() {
		return tpdSysReporterRCVVSyncTime;
	}
	
	public void setTpdSysReporterRCVVSyncTime(TPDSysReporterRCVVSyncTime tpdSysReporterRCVVSyncTime) {
		this.tpdSysReporterRCVVSyncTime = tpdSysReporterRCVVSyncTime;
	}

	/**
	 * Returns the inherited xitem unchanged, exposing it under a second name.
	 */
	public String getCurrentXitem() {
		return this.getXitem();
	}
}
