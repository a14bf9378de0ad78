/*
 * Adds counters for virtual and physical copies, expired, exported and remote-copy volumes on top
 * of the base tallies.
 */
package com.zennoro.inform.data.provisioning.aggregate;

public class TPDVolumeCounts extends TPDBaseVolumeCounts {

	private int virtualCopy = 0;
	private int physicalCopy = 0;
	private int expired = 0;
	private int exported = 0;
	private int remoteCopy = 0;
	
	public void incrementVirtualCopy() {
		++virtualCopy;
	}
	
	public void incrementPhysicalCopy() {
		++physicalCopy;
	}
	
	public void incrementExpired() {
		++expired;
	}
	
	public void incrementExported() {
		++exported;
	}
	
	public void incrementRemoteCopy() {
		++remoteCopy;
	}
	
	public int getVirtualCopy() {
		return virtualCopy;
	}
	
	public int	getPhysicalCopy() {
		return physicalCopy;
	}
	
	public int getExpired() {
		return expired;
	}
	
	public int getExported() {
		return exported;
	}
	
	/**
	 * Uses the inherited total; with total 10 and exported 4 it returns 6.
	 */
	public int getUnexported() {
		return total - exported;
	}
	
	public int getRemoteCopy() {
		return remoteCopy;
	}
	
	/**
	 * This overloads rather than overrides the base add, so a call made through a
	 * TPDBaseVolumeCounts-typed reference merges only the base counters.
	 */
	public void add(TPDVolumeCounts other) {
		
		super.add(other);
		
		virtualCopy += other.virtualCopy;
		physicalCopy += other.physicalCopy;
		expired += other.expired;
		exported += other.exported;
		remoteCopy += other.remoteCopy;
	}
}
