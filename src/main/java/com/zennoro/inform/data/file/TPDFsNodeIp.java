package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsNodeIp extends TPDBaseObject 
	{
	private static final long serialVersionUID = 4902377773846377227L;
	private int nodeId=-1;
	private String nodeCuid=null;
	private String ipAddress=null;
	private int vlanTag=-1;
	private String subnetMask=null;
	private String fqdn=null;
	private String networkName = null;

	/**
	 * Sets only the first five fields; the FQDN and network name stay null until they are set.
	 */
	public TPDFsNodeIp(int nodeid, String nodecuid, String ipaddress, int vlantag, String subnetmask)
		{
		nodeId=nodeid;
		nodeCuid=nodecuid;
		ipAddress=ipaddress;
		vlanTag=vlantag;
		subnetMask=subnetmask;
		}

	/**
	 * The no-argument constructor is kept alongside the field constructor so the object can be
	 * built empty and filled through setters, as JSON binding needs.
	 */
	public TPDFsNodeIp()
		{
		}

	/**
	 * @return the nodeId
	 */
	public int getNodeId() 
		{
		return nodeId;
		}

	/**
	 * @param nodeId the nodeId to set
	 */
	public void setNodeId(int nodeId)
		{
		this.nodeId = nodeId;
		}

	/**
	 * @return the nodeCuid
	 */
	public String getNodeCuid() 
		{
		return nodeCuid;
		}

	/**
	 * @param nodeCuid the nodeCuid to set
	 */
	public void setNodeCuid(String nodeCuid)
		{
		this.nodeCuid = nodeCuid;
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
	 * @return the fQDN
	 */
	public String getFQDN() 
		{
		return fqdn;
		}

	/**
	 * @param fQDN the fQDN to set
	 */
	public void setFQDN(String fQDN) 
		{
		this.fqdn = fQDN;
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
	public String getSubnetMask() {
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
	 * Check all values.
	 */
	
	public boolean equalProperties(Object obj)
		{
		if (obj==null)
			return false;
		if (!(obj instanceof TPDFsNodeIp))
			return false;
		TPDFsNodeIp other=(TPDFsNodeIp)obj;
		if (this.nodeId!=other.nodeId)
			return false;
		if (!StringUtils.equals(this.nodeCuid, other.nodeCuid))
			return false;
		if (!StringUtils.equals(this.ipAddress, other.ipAddress))
				return false;
		if (this.vlanTag!=other.vlanTag)
			return false;
			if (!StringUtils.equals(this.subnetMask, other.subnetMask))
				return false;
			if (!StringUtils.equals(this.fqdn, other.fqdn))
				return false;
			if (!StringUtils.equals(this.networkName, other.networkName))
				return false;
			return true;
		}
	
	public String toString()
		{
		StringBuilder buf = new StringBuilder();
		buf.append("FsNodeIp{id="+getNodeId()+"; cuid="+getNodeCuid()+"; ipaddr="+getIpAddress());
		buf.append("; fqdn="+getFQDN()+"; vlan="+getVlanTag()+"; subnet="+getSubnetMask());
		buf.append("} ");
		return buf.toString();
		}




	}
