/*
 * Read-only view of one logical disk. TPDCompactedLd is a concrete class that implements it
 * without declaring getParentUID or getName, so it inherits those two from TPDBaseObject.
 */
package com.zennoro.inform.data.provisioning.compact;

import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.provisioning.TPDLdUsage;
import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;

public interface TPDCompactedLdIfc {
	public String getParentUID();
	public String getName();
	public TPDDevType getDeviceType();
	public boolean isLogging();
	public boolean isPreserved();
	public boolean isPreservedMeta();
	public long getCpgID();
	public TPDVolSpaceUsage getSpaceUsage();
	public long getSize();
	public long getUsedSize();
	public long getRawSize();
	/**
	 * Computed, not stored, in TPDCompactedLd: rawSize scaled by usedSize/size.
	 */
	public long getUsedRawSize();
	public boolean isSystem();
	public long getSnapBlocks();
	public long getThinBlocks();
	public TPDLdUsage getUsage();
	public boolean isMappedToVolume();
}
