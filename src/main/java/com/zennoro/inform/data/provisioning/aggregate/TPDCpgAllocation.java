package com.zennoro.inform.data.provisioning.aggregate;

public class TPDCpgAllocation {
	
	private TPDSpaceAllocation mapped = null;
	/**
	 * Both unmapped counters start at zero and are only added to, so the first increment of n leaves
	 * n; the mapped allocations start at zero.
	 */
	private long unmapped = 0;
	
	private TPDSpaceAllocation mappedRaw = null;
	private long unmappedRaw = 0;
	
	public TPDCpgAllocation() {
		mapped = new TPDSpaceAllocation();
		mappedRaw = new TPDSpaceAllocation();
	}
	
	public void incrementUnmapped(long unmapped) {
		this.unmapped += unmapped;
	}
	
	public void incrementUnmappedRaw(long unmappedRaw) {
		this.unmappedRaw += unmappedRaw;
	}
	
	public TPDSpaceAllocation getMapped() {
		return mapped;
	}

	public long getMappedTotal() {
		return mapped.getTotal();
	}
	
	public long getUnmapped() {
		return unmapped;
	}

	public TPDSpaceAllocation getMappedRaw() {
		return mappedRaw;
	}

	public long getMappedRawTotal() {
		return mappedRaw.getTotal();
	}	
	
	public long getUnmappedRaw() {
		return unmappedRaw;
	}
}
