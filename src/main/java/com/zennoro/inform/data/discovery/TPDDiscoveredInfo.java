/*
 * Carries what discovery learned about one device: its management addresses, serial, model and
 * version, each null until a setter fills it. equalProperties compares these on top of the base
 * class check, and toString prints them, together with the inherited name, as a framed block.
 */
package com.zennoro.inform.data.discovery;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class TPDDiscoveredInfo extends TPDNoStateNoIdBaseObject
{

	private static final long serialVersionUID = 1L;

	private List<String> mgmtAddresses = null;

	private String serial = null;

	private String model = null;

	private String version = null;

	public void setMgmtAddress(List<String> mgmtAddresses)
	{

		this.mgmtAddresses = mgmtAddresses;
	}

	public void setSerial(String serial)
	{

		this.serial = serial;
	}

	public void setModel(String model)
	{

		this.model = model;
	}

	public void setVersion(String version)
	{

		this.version = version;
	}

	public List<String> getMgmtAddress()
	{

		return mgmtAddresses;
	}

	public String getSerial()
	{

		return serial;
	}

	public String getModel()
	{

		return model;
	}

	public String getVersion()
	{

		return version;
	}

	@Override
	public boolean equalProperties(Object obj)
	{

		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof TPDDiscoveredInfo))
		{
			return false;
		}
		if (!super.equalProperties(obj))
		{
			return false;
		}
		TPDDiscoveredInfo other = (TPDDiscoveredInfo) obj;
		// Either list may be null here; the comparison is left to TPDCompareUtil.equalsString.
		if (!TPDCompareUtil.equalsString(mgmtAddresses, other.mgmtAddresses))
		{
			return false;
		}
		if (!StringUtils.equals(serial, other.serial))
		{
			return false;
		}
		if (!StringUtils.equals(model, other.model))
		{
			return false;
		}
		if (!StringUtils.equals(version, other.version))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{

		StringBuilder buf = new StringBuilder("===================================\n");
		// name comes from the base class; any unset value prints as "null" through %s.
		buf.append(String.format("   name = %s\n", name));
		buf.append(String.format("   serial = %s\n", serial));
		buf.append(String.format("   model = %s\n", model));
		buf.append(String.format("   version = %s\n", version));
		buf.append("   mgmt addresses:\n");
		// A null address list prints the heading with no entries beneath it.
		if (mgmtAddresses != null)
		{
			for (String mgmtAddress : mgmtAddresses)
			{
				buf.append(String.format("      %s\n", mgmtAddress));
			}
		}
		buf.append("===================================\n");

		return buf.toString();
	}

}
