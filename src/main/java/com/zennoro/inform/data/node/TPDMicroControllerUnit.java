/*
 * Holds microcontroller data for a node: ID, firmware version, translated state and reset reason,
 * and an uptime kept as a TPDCalendar. The uptime also serves as the atlas creation date.
 * getAtlasCreated returns it and setAtlasCreated does nothing, so the creation date changes only
 * through setUptime.
 */
package com.zennoro.inform.data.node;

import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class TPDMicroControllerUnit extends TPDMfgObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Node ID starts at -1 until setNodeID runs.
	 */
	private long nodeID = -1;
	private String fwVersion = null;
	private TPDXlatType state = null;
	private TPDXlatType resetReason = null;
	private TPDCalendar uptime = null;

	// /////////////////// Constructors

	public TPDMicroControllerUnit()
	{
	}

	// /////////////////// Value Setters

	public void setNodeID(long nodeID)
	{
		this.nodeID = nodeID;
	}

	public void setFwVersion(String fwVersion)
	{
		this.fwVersion = fwVersion;
	}

	public void setState(TPDXlatType state)
	{
		this.state = state;
	}

	public void setResetReason(TPDXlatType resetReason)
	{
		this.resetReason = resetReason;
	}

	public void setUptime(Calendar uptime)
	{
		// The Calendar is converted with TPDCalendar.create on the way in, and getUptime converts
		// it back with toCalendar, so the field never holds a Calendar.
		this.uptime = TPDCalendar.create(uptime);
	}

	// /////////////////// Value Getters

	public long getNodeID()
	{
		return nodeID;
	}

	public String getFwVersion()
	{
		return fwVersion;
	}

	public TPDXlatType getState()
	{
		return state;
	}

	public TPDXlatType getResetReason()
	{
		return resetReason;
	}

	public Calendar getUptime()
	{
		return TPDCalendar.toCalendar(uptime);
	}

	// /////////////////// Other Methods

	/*
	 * Compare two objects to see if the high level properties are equal.
	 */
	public boolean equalProperties(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof TPDMicroControllerUnit))
		{
			return false;
		}

		if (!super.equalProperties(obj))
		{
			return false;
		}

		final TPDMicroControllerUnit other = (TPDMicroControllerUnit) obj;

		if (nodeID != other.nodeID)
		{
			return false;
		}

		if (!StringUtils.equals(fwVersion, other.fwVersion))
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(state, other.state))
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(resetReason, other.resetReason))
		{
			return false;
		}

		// The uptime is compared as TPDCalendar values through TPDCompareUtil.equals, while the
		// translated types above use equalProperties.
		if (!TPDCompareUtil.equals(uptime, other.uptime))
		{
			return false;
		}

		return true;
	}
	
	/*
	 * The MCU reports its uptime as the creation date.
	 */
	@Override
	public Calendar getAtlasCreated()
	{
		return getUptime();
	}

	/*
	 * The creation date cannot be set on the MCU.
	 */
	@Override
	public void setAtlasCreated(Calendar added)
	{
		// intentionally ignored
	}
}
