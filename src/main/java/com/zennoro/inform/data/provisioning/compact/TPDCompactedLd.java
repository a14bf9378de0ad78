/*
 * Flat snapshot of one logical disk, filled by setters and exposed read-only through
 * TPDCompactedLdIfc. Beyond plain getters, two results are derived rather than stored:
 * getUsedRawSize scales raw capacity by the used share of size, and getUsage classifies the disk
 * from the logging, cpgID, preserved, preservedMeta and spaceUsage fields. Those setters must run
 * before either derived value is read.
 */
package com.zennoro.inform.data.provisioning.compact;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.provisioning.TPDLdUsage;
import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;

import java.math.BigInteger;

public class TPDCompactedLd extends TPDBaseObject implements TPDCompactedLdIfc {
	private static final long serialVersionUID = 1L;

	private TPDDevType deviceType = null;
	private boolean logging = false;
	/**
	 * -1 marks a disk with no CPG; getUsage tests for exactly this value to choose between the
	 * volume/preserved branch and the CPG branch.
	 */
	private long cpgID = -1;
	private boolean preserved = false;
	private boolean preservedMeta = false;
	private TPDVolSpaceUsage spaceUsage = TPDVolSpaceUsage.UNKNOWN;
	/**
	 * The three sizes stay -1 until set, and getUsedRawSize and isMappedToVolume read these raw
	 * values directly.
	 */
	private long size = -1;
	private long usedSize = -1;
	private long rawSize = -1;
	private boolean system = false;
	private long snapBlocks = -1;
	private long thinBlocks = -1;
	private int blockSize = -1;
	
	public void setDeviceType(TPDDevType deviceType) {
		this.deviceType = deviceType;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public void setPreserved(boolean preserved) {
		this.preserved = preserved;
	}

	public void setPreservedMeta(boolean preservedMeta) {
		this.preservedMeta = preservedMeta;
	}

	public void setCpgID(long cpgID) {
		this.cpgID = cpgID;
	}

	public void setSpaceUsage(TPDVolSpaceUsage spaceUsage) {
		this.spaceUsage = spaceUsage;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}

	public void setRawSize(long rawSize) {
		this.rawSize = rawSize;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public void setSnapBlocks(long snapBlocks) {
		this.snapBlocks = snapBlocks;
	}

	public void setThinBlocks(long thinBlocks) {
		this.thinBlocks = thinBlocks;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	@Override
	public TPDDevType getDeviceType() {
		return deviceType;
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public boolean isPreserved() {
		return preserved;
	}

	@Override
	public boolean isPreservedMeta() {
		return preservedMeta;
	}

	@Override
	public long getCpgID() {
		return cpgID;
	}

	@Override
	public TPDVolSpaceUsage getSpaceUsage() {
		return spaceUsage;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public long getUsedSize() {
		return usedSize;
	}

	@Override
	public long getRawSize() {
		return rawSize;
	}

	@Override
	public long getUsedRawSize() {
		// size is the divisor, so a zero size reports 0 instead of throwing ArithmeticException.
		if (size != 0) {
			// BigInteger keeps rawSize * usedSize from overflowing a long before the division;
			// e.g. rawSize 3072, usedSize 512, size 1024 gives 3072*512/1024 = 1536, and any
			// remainder is truncated.
			return BigInteger.valueOf(rawSize).multiply(BigInteger.valueOf(usedSize)).divide(BigInteger.valueOf(size)).longValue();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isSystem() {
		return system;
	}

	@Override
	public long getSnapBlocks() {
		return snapBlocks;
	}

	@Override
	public long getThinBlocks() {
		return thinBlocks;
	}

	@Override
	public TPDLdUsage getUsage() {
		// INVALID survives only on the CPG branch when spaceUsage is none of ADMR1, ADMR5 or USER,
		// such as the UNKNOWN default.
		TPDLdUsage usage = TPDLdUsage.INVALID;
		// Logging takes priority over every other field, including cpgID.
		if (logging) {
			usage = TPDLdUsage.LOGGING;
		} else {
			if (cpgID == -1) {
				// With no CPG the disk is a volume disk unless preserved; preservedMeta is
				// consulted only when preserved is true.
				if (!preserved) {
					usage = TPDLdUsage.VOLUME;
				} else {
					if (preservedMeta) {
						usage = TPDLdUsage.PRESERVED_META;
					} else {
						usage = TPDLdUsage.PRESERVED;
					}
				}
			} else {
				// Example: cpgID 3 with spaceUsage ADMR5 yields CPG_DATA, while spaceUsage USER
				// yields CPG_USER.
				switch (spaceUsage) {
					case ADMR1 : usage = TPDLdUsage.CPG_ADMIN; break;
					case ADMR5 : usage = TPDLdUsage.CPG_DATA; break;
					case USER : usage = TPDLdUsage.CPG_USER; break;
				}
			}
		}
		
		return usage;
	}

	@Override
	public boolean isMappedToVolume() {
		// Only a positive usedSize counts as mapped; both 0 and the -1 default read as unmapped.
		return usedSize > 0;
	}

}
