/*
 * Holds the address and cuid of one file services gateway on top of the base object, compares only
 * those two fields in equalProperties and prints them in toString.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * File services gateway: its address and the cuid it is known by.
 */
public class TPDFsGateway extends TPDBaseObject
{
	private static final long serialVersionUID = 1L;

	private String gatewayAddress = null;
	private String gatewayCuid = null;

	public String getGatewayAddress()
	{
		return gatewayAddress;
	}

	public void setGatewayAddress(final String gatewayAddress)
	{
		this.gatewayAddress = gatewayAddress;
	}

	public String getGatewayCuid()
	{
		return gatewayCuid;
	}

	public void setGatewayCuid(final String gatewayCuid)
	{
		this.gatewayCuid = gatewayCuid;
	}

	/**
	 * Returns false for null or any other type, since instanceof fails for both; two null values
	 * in the same field count as equal through StringUtils.equals.
	 */
	public boolean equalProperties(final Object obj)
	{
		if (!(obj instanceof TPDFsGateway))
		{
			return false;
		}

		final TPDFsGateway other = (TPDFsGateway) obj;

		return StringUtils.equals(this.gatewayAddress, other.gatewayAddress)
				&& StringUtils.equals(this.gatewayCuid, other.gatewayCuid);
	}

	/**
	 * The output begins with a line break.
	 */
	public String toString()
	{
		return "\nFsGateway{address=" + getGatewayAddress() + "; cuid=" + getGatewayCuid() + "}";
	}
}
