/*
 * Extends the space accumulator with two running sums, virtual and DDS size, both starting at zero
 * and only added to.
 */
package com.zennoro.inform.data.provisioning.aggregate;

public class TPDVolumeAllocation extends TPDSpaceAllocation {
	
	private long virtual = 0;
	private long ddsSize = 0;
	
	public void incrementVirtualBy(long virtual) {
		this.virtual += virtual;
	}
	
	public long getVirtual() {
		return virtual;
	}
	
	public void incrementDDSSizeBy(long ddsSize) {
		this.ddsSize += ddsSize;
	}
	
	public long getDDSSize() {
		return ddsSize;
	}
}
