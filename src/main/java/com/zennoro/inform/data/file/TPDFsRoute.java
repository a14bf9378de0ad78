package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsRoute extends TPDBaseObject 
	{
	/**
	 * No serialVersionUID is declared, so the serialized form is tied to the compiler-computed
	 * one.
	 */
	private String routeId=null;
	private String ipAddress=null;
	private int vlanTag=-1;
	private String subnetMask=null;
	private String networkName = null;
	private String gateway=null;
	/**
	 * -1 marks a health state that has not been reported.
	 */
	private int healthStateInt=-1;
	private String healthDetails=null;
	

	
	/**
	 * @return the routeId
	 */
	public String getRouteId() 
		{
		return routeId;
		}


	/**
	 * @param routeId the routeId to set
	 */
	public void setRouteId(String routeId) 
		{
		this.routeId = routeId;
		}


	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() 
		{
		return ipAddress;
		}


	/**
	 * @param ipAddress the ipAddress to set
	 */
	public void setIpAddress(String ipAddress) 
		{
		this.ipAddress = ipAddress;
		}


	/**
	 * @return the vlanTag
	 */
	public int getVlanTag() 
		{
		return vlanTag;
		}


	/**
	 * @param vlanTag the vlanTag to set
	 */
	public void setVlanTag(int vlanTag) 
		{
		this.vlanTag = vlanTag;
		}


	/**
	 * @return the subnetMask
	 */
	public String getSubnetMask() 
		{
		return subnetMask;
		}


	/**
	 * @param subnetMask the subnetMask to set
	 */
	public void setSubnetMask(String subnetMask) 
		{
		this.subnetMask = subnetMask;
		}


	/**
	 * @return the networkName
	 */
	public String getNetworkName()
		{
		return networkName;
		}


	/**
	 * @param networkName the networkName to set
	 */
	public void setNetworkName(String networkName)
		{
		this.networkName = networkName;
		}


	/**
	 * @return the gateway
	 */
	public String getGateway() 
		{
		return gateway;
		}


	/**
	 * @param gateway the gateway to set
	 */
	public void setGateway(String gateway) 
		{
		this.gateway = gateway;
		}


	
	/**
	 * @return the healthStateInt
	 */
	public int getHealthStateInt() 
		{
		return healthStateInt;
		}


	/**
	 * @param healthStateInt the healthStateInt to set
	 */
	public void setHealthStateInt(int healthStateInt) 
		{
		this.healthStateInt = healthStateInt;
		}


	/**
	 * @return the healthDetails
	 */
	public String getHealthDetails() 
		{
		return healthDetails;
		}


	/**
	 * @param healthDetails the healthDetails to set
	 */
	public void setHealthDetails(String healthDetails) 
		{
		this.healthDetails = healthDetails;
		}


	/**
	 * Check all values.
	 */
	
	public boolean equalProperties(Object obj)
		{
		if (obj==null)
			return false;
		if (!(obj instanceof TPDFsRoute))
			return false;
		TPDFsRoute other=(TPDFsRoute)obj;
		if (!StringUtils.equals(this.routeId, other.routeId))
			return false;
		if (!StringUtils.equals(this.networkName, other.networkName))
			return false;
		if (!StringUtils.equals(this.ipAddress, other.ipAddress))
				return false;
		if (this.vlanTag!=other.vlanTag)
			return false;
		if (!StringUtils.equals(this.subnetMask, other.subnetMask))
			return false;
		if (!StringUtils.equals(this.gateway, other.gateway))
			return false;
		if (this.healthStateInt!=other.healthStateInt)
			return false;
		if (!StringUtils.equals(this.healthDetails, other.healthDetails))
			return false;
		
		return true;
		}
	
	public String toString()
		{
		StringBuilder buf = new StringBuilder();
		// The label reads FsNodeIp even though this is a route, so a search of the logs for the
		// class name will not find it.
		buf.append("FsNodeIp{id="+getRouteId()+"; name="+getNetworkName()+"; ipaddr="+getIpAddress());
		buf.append("; gw="+getGateway()+"; vlan="+getVlanTag()+"; subnet="+getSubnetMask());
		buf.append(": state="+getHealthStateInt()+"; detail="+getHealthDetails());
		buf.append("} ");
		return buf.toString();
		}
	
	}
