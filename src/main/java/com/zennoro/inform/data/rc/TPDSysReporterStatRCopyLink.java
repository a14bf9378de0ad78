/*
 * Carries three double measurements for a remote copy link, totalKBytes, totalKBps and
 * heartBeartRTT, on top of the inherited sysreporter data; each reads 0.0 until its setter is
 * called.
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.sysreporter.TPDSysReporterData;

public class TPDSysReporterStatRCopyLink extends TPDSysReporterData
{
	private static final long serialVersionUID = 1L;
	private double totalKBytes;
	private double totalKBps;
	private double heartBeartRTT;
	
	public TPDSysReporterStatRCopyLink() {
		
	}

	public double getTotalKBytes() {
		return totalKBytes;
	}

	public void setTotalKBytes(double totalKBytes) {
		this.totalKBytes = totalKBytes;
	}

	public double getTotalKBps() {
		return totalKBps;
	}

	public void setTotalKBps(double totalKBps) {
		this.totalKBps = totalKBps;
	}

	public double getHeartBeartRTT() {
		return heartBeartRTT;
	}

	public void setHeartBeartRTT(double heartBeartRTT) {
		this.heartBeartRTT = heartBeartRTT;
	}
	
	
}
