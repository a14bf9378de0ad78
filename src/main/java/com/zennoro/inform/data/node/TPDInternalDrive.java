/*
 * Describes a drive inside a node: its node ID, size, max LBA, firmware version and translated
 * type, plus the locate and safe-to-remove flags inherited from the parent. Setting either flag
 * also stamps the atlas modified time with the current time. Overall state is not supported, and
 * equalProperties compares all these fields after the parent's own check.
 */
package com.zennoro.inform.data.node;

import com.zennoro.inform.data.base.TPDMfgServiceObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class TPDInternalDrive extends TPDMfgServiceObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Node ID and size start at -1 until their setters run.
	 */
	private long nodeID = -1;
	private long size = -1;
	private String maxLBA = null;
	private String fwVersion = null;
	private TPDXlatType type = null;
	
	// /////////////////// Constructors
	
	public TPDInternalDrive()
	{
	}
	
	public TPDInternalDrive(String UID,String parentUID)
	{
		super(UID,parentUID);
	}
		
	// /////////////////// Setters and Getters

	public void setNodeID(long nodeID)
	{ this.nodeID = nodeID; }

	public void setSize(long size)
	{ this.size = size; }
	
	public void setMaxLBA(String maxLBA)
	{ this.maxLBA = maxLBA; }
	
	public void setFWVersion(String fwVersion)
	{ this.fwVersion = fwVersion; }
	
	public void setType(TPDXlatType type)
	{ this.type = type; }
	
	@Override
	public void setLocateON(boolean locateON) {
		// The modified time is stamped before the flag is stored, even when the new value equals
		// the old one.
		super.setAtlasModified(Calendar.getInstance());
		this.locateON = locateON;
	}
	
	@Override
	public void setSafeToRemove(boolean safeToRemove) {
		super.setAtlasModified(Calendar.getInstance());
		this.safeToRemove = safeToRemove;
	}

	@Override
	public void setOverallState(TPDOverallState overallState) {
		// Both overall-state accessors throw, so callers must not use them on a drive.
		throw new RuntimeException("Not Supported");
	}
	
	public long getNodeID()
	{ return nodeID; }
	
	public long getSize()
	{ return size; }
	
	public String getMaxLBA()
	{ return maxLBA; }
	
	public String getFWVersion()
	{ return fwVersion; }

	public TPDXlatType getType()
	{ return type; }
	
	@Override
	public boolean getLocateON() {
		return locateON;
	}

	@Override
	public boolean getSafeToRemove() {
		return safeToRemove;
	}

	@Override
	public TPDOverallState getOverallState()
	{
		throw new RuntimeException("Not Supported");
	}

	// /////////////////// Other Methods

	/*
	 * Compare two objects to see if the high level properties are equal.
	 */
	public boolean equalProperties(Object obj)
	{
		if (obj == null) { return false; }
		if (!(obj instanceof TPDInternalDrive)) { return false; }
		if (!super.equalProperties(obj)) { return false; }

		final TPDInternalDrive other = (TPDInternalDrive) obj;
		
		if (nodeID != other.nodeID) { return false; }
		if (size != other.size) { return false; }
		// The inherited flags are compared here as well, so drives that differ only in locate or
		// safe-to-remove are not equal.
		if (locateON != other.locateON) { return false; } 
		if (safeToRemove !=  other.safeToRemove) { return false; }
		if (!StringUtils.equals(maxLBA, other.maxLBA)) { return false; }
		if (!StringUtils.equals(fwVersion, other.fwVersion)) { return false; }
		if (!TPDCompareUtil.equalProperties(type, other.type)) { return false; }

		return true;
	}
}
