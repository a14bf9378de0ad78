/*
 * Describes a PCI card in a node slot: translated type and port speed, slot, revision, firmware
 * version and port count, on top of the parent's service data. Overall state and ID are not
 * supported, and their accessors throw. No service LED is reported for one card type, and a static
 * helper classifies a card from its vendor and model strings. equalProperties checks the parent
 * first, then each field, including the inherited locate and safe-to-remove flags.
 */
package com.zennoro.inform.data.node;

import com.zennoro.inform.data.base.TPDLedState;
import com.zennoro.inform.data.base.TPDMfgServiceObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

public class TPDPCICard extends TPDMfgServiceObject
{
	private static final long serialVersionUID = 1L;

	private TPDXlatType type = null;
	/**
	 * Slot and port count start at -1 until their setters run.
	 */
	private long slot = -1;
	private String revision = null;
	private String fwVersion = null;
	private int portsCount = -1;
	private TPDXlatType portsMaxSpeed = null;

	// /////////////////// Constructors
	
	public TPDPCICard()
	{	
	}
	
	public TPDPCICard(String UID,String parentUID)
	{
		super(UID,parentUID);
	}
		
	// /////////////////// Setters and Getters

	public void setType(TPDXlatType type)
	{ this.type = type; }
	
	public void setSlot(long nodeSlot)
	{ this.slot = nodeSlot; }
	
	public void setRevision(String revision)
	{ this.revision = revision; }
	
	public void setFWVersion(String fwVersion)
	{ this.fwVersion = fwVersion; }
	
	public void setPortsCount(int portsCount)
	{ this.portsCount = portsCount; }
	
	public void setPortsMaxSpeed(TPDXlatType portsMaxSpeed)
	{ this.portsMaxSpeed = portsMaxSpeed; }
	
	public void setOverallState(TPDOverallState overallState)
	{
		throw new RuntimeException("Not Supported");
	}
	
	public void setID(long id)
	{
		// Both ID accessors throw, so callers must not read or set an ID on this type.
		throw new RuntimeException("Not Supported");
	}
	
	public TPDXlatType getType()
	{ return type; }
	
	public long getSlot()
	{ return slot; }
	
	public String getRevision()
	{ return revision; }
	
	public String getFWVersion()
	{ return fwVersion; }
	
	public int getPortsCount()
	{ return portsCount; }
	
	public TPDXlatType getPortsMaxSpeed()
	{ return portsMaxSpeed; }
	
	public TPDLedState getServiceLED()
	{
		// When the type's description matches "Eth" (the second argument is passed as true), the
		// method returns null and no service LED is reported. A null type falls through to the
		// parent's LED.
		if (type != null && type.equalDescription("Eth", true))
		{
			return null;
		}
		else
		{
			return super.getServiceLED();
		}
	}
	
	public TPDOverallState getOverallState()
	{
		throw new RuntimeException("Not Supported");
	}
	
	public long getID()
	{
		throw new RuntimeException("Not Supported");
	}

	/*
	 * Determines if a card's vendor and model match one of the 'Dust Devil' generation PCI cards.
	 */
	public static boolean isDustDevilCard(String vendor, String model)
	{
		// Both arguments must be non-null, since methods are called on them directly. The result
		// is true only when the vendor starts with the given prefix and the model contains either
		// of the two substrings; a matching vendor with any other model gives false.
		return (vendor.startsWith("HP") && (model.contains("ComboCNA") || model.contains("ComboFC")));
	}
	
	// /////////////////// Other Methods

	/*
	 * Compare two objects to see if the high level properties are equal.
	 */
	public boolean equalProperties(Object obj)
	{
		if (obj == null) { return false; }
		if (!(obj instanceof TPDPCICard)) { return false; }
		if (!super.equalProperties(obj)) { return false; }

		final TPDPCICard other = (TPDPCICard) obj;
		
		if (!TPDCompareUtil.equalProperties(type, other.type)) { return false; }
		if (slot != other.slot) { return false; }
		if (!StringUtils.equals(revision, other.revision)) { return false; }		
		if (!StringUtils.equals(fwVersion, other.fwVersion)) { return false; }
		if (portsCount != other.portsCount) { return false; }
		// The inherited locate and safe-to-remove flags are compared here too, so cards that
		// differ only in those flags are not equal.
		if (locateON != other.locateON) { return false; }
		if (safeToRemove != other.safeToRemove) { return false; }
		if (!TPDCompareUtil.equalProperties(portsMaxSpeed, other.portsMaxSpeed)) { return false; }

		return true;
	}
}
