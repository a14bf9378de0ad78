/*
 * Mutable holder for one set of logical-disk settings: RAID level, set size and device type, each
 * written by a setter and read back unchanged. TPDCompactedVolume keeps three of these and reads
 * its raid and device type from one of them.
 */
package com.zennoro.inform.data.provisioning.compact;

import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.provisioning.TPDRaid;

public class TPDCompactLdData {
	private static final long serialVersionUID = 1L;
	
	private TPDRaid raid = TPDRaid.UNKNOWN;
	/**
	 * Reads as -1 until setSetSize is called; device type likewise stays null until set.
	 */
	private int setSize = -1;
	private TPDDevType devType = null;
	
	public TPDCompactLdData() {
	}
	
	public void setRaid(TPDRaid raid) {
		this.raid = raid;
	}

	public void setSetSize(int setSize) {
		this.setSize = setSize;
	}

	public void setDevType(TPDDevType devType) {
		this.devType = devType;
	}

	public TPDRaid getRaid() {
		return raid;
	}
	
	public int getSetSize() {
		return setSize;
	}
	
	public TPDDevType getDevType() {
		return devType;
	}
}
