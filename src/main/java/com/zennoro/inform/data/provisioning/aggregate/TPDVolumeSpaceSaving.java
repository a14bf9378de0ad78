/*
 * Accumulates size totals across volumes through increment methods and derives compaction and
 * dedupe ratios and savings from them on demand. Two totals, usedSize and totalTDDVUsed, fall back
 * to sums of other counters while they remain zero, and the ratio and saving methods read them
 * through those fallbacks.
 */
package com.zennoro.inform.data.provisioning.aggregate;

public class TPDVolumeSpaceSaving {

	private long virtual = 0;
	private long snapVirtual = 0;

	private long usedAdminSize = 0;
	private long usedUserSize = 0;
	private long usedSnapSize = 0;

	private long usedDDSSize = 0;
	private long usedSnapDDSSize = 0;
	private long usedSnapDDCSize = 0;
	private long usedDDCSize = 0;

	private long writtenSize = 0;
	private long writtenSnapSize = 0;

	private long usedSize = 0;

	private long totalTDDVUsed = 0;

	public void incrementVirtualBy(long virtual) {
		this.virtual += virtual;
	}

	public void incrementSnapVirtualBy(long snapVirtual) {
		this.snapVirtual += snapVirtual;
	}

	public void incrementUsedSnapBy(long usedSnapSize) {
		this.usedSnapSize += usedSnapSize;
	}

	public void incrementSnapDDSBy(long usedSnapDDSSize) {
		this.usedSnapDDSSize += usedSnapDDSSize;
	}

	public void incrementSnapDDCBy(long usedSnapDDCSize) {
		this.usedSnapDDCSize += usedSnapDDCSize;
	}

	public void incrementWrittenSnapSizeBy(long writtenSnapSize) {
		this.writtenSnapSize += writtenSnapSize;
	}

	public void incrementUsedAdminBy(long usedAdminSize) {
		this.usedAdminSize += usedAdminSize;
	}

	public void incrementUsedUserBy(long usedUserSize) {
		this.usedUserSize += usedUserSize;
	}

	public void incrementDDSBy(long usedDDSSize) {
		this.usedDDSSize += usedDDSSize;
	}

	public void incrementDDCBy(long usedDDCSize) {
		this.usedDDCSize += usedDDCSize;
	}

	public void incrementWrittenSizeBy(long writtenSize) {
		this.writtenSize += writtenSize;
	}

	public void incrementUsedSizeBy(long usedSize) {
		this.usedSize += usedSize;
	}

	public void incrementTotalTDDVUsedBy(long totalTDDVUsed) {
		this.totalTDDVUsed += totalTDDVUsed;
	}

	/**
	 * A usedSize still at 0 counts as not supplied: with usedUserSize 80 and usedDDSSize 20 it
	 * returns 100.
	 */
	public long getUsedSize() {
		if (usedSize == 0) {
			return usedUserSize + usedDDSSize;
		}
		return usedSize;
	}

	public long getUsedSizeWithSnap() {
		return usedUserSize + usedSnapSize + usedDDSSize + usedSnapDDSSize;
	}

	public long getUsedSizeWithAdjustment() {
		return usedUserSize + usedSnapSize;
	}

	public long getVirtualSnapSize() {
		return snapVirtual;
	}

	public long getVirtualSizeWithSnap() {
		return virtual + snapVirtual;
	}

	public long getVirtualSize() {
		return virtual;
	}

	public long getWrittenSize() {
		return writtenSize;
	}

	/**
	 * Virtual size over used size, e.g. 300 / 100 = 3.0; returns 0 when used size is 0 or negative
	 * instead of dividing by it.
	 */
	public float getCompactionRatio() {
		long usedSize = getUsedSize();
		if (usedSize > 0) {
			return (float)virtual / usedSize;
		} else {
			return 0f;
		}
	}

	/**
	 * Unguarded: with virtual 300 and used 100 it returns 200, and it goes negative when used
	 * exceeds virtual.
	 */
	public long getCompactionSaving() {
		long usedSize = getUsedSize();
		return virtual - usedSize;
	}

	/**
	 * Written size over dedupe storage, e.g. written 200 with DDS 60 and DDC 40 gives 2.0; 0 when
	 * that storage total is not positive.
	 */
	public float getDedupeRatio() {
		long total = getTotalTDDVUsed();
		if (total > 0) {
			return (float)writtenSize / total;
		} else {
			return 0f;
		}
	}

	/**
	 * The guard is on writtenSize, not on the total; with the same numbers it returns 100.
	 */
	public long getDedupeSaving() {
		long total = getTotalTDDVUsed();
		if (writtenSize > 0) {
			return writtenSize - total;
		} else {
			return 0;
		}
	}

	public long getTotalTDDVUsed() {
		if (totalTDDVUsed != 0) {
			return totalTDDVUsed;
		} else {
			return usedDDSSize + usedDDCSize;
		}
	}

	/**
	 * Sums the raw counters directly, so unlike getTotalTDDVUsed it ignores totalTDDVUsed.
	 */
	public long getTotalTDDVUsedWithSnap() {
		return usedDDCSize + usedDDSSize + usedSnapDDCSize + usedSnapDDSSize;
	}

	public long getWrittenSizeWithSnap() {
		return writtenSize + writtenSnapSize;
	}
}
