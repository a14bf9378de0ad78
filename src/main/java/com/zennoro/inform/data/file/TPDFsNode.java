package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsNode extends TPDBaseObject
	{
	private static final long serialVersionUID = 8820808821675394218L;
	
	/**
	 * These state strings are public and not final, so any code can reassign them. UNKNOWN differs
	 * in case from the others.
	 */
	public static String RUNNING="running";
	public static String SHUTOFF="shutoff";
	public static String UNKNOWN="Unknown";  //TODO what is the correct caps here? Does it matter?
	public static String UPGRADING="upgrading";

	/**
	 * -1 marks a node id that has not been set; bondMode and mtu use the same value.
	 */
	private int nodeId=-1;
	private String nodeName=null;
	
	private boolean isFsvc=false;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read and write the
	 * state directly.
	 */
	String state=null;
	private boolean active=false;
	private boolean inCluster=false;
	private String version=null;
	private String nspList=null;
	private int bondMode=-1;
	private int mtu=-1;
	
	
	

	/**
	 * @return the nodeName
	 */
	public String getNodeName() 
		{
		return nodeName;
		}

	
	/**
	 * @param nodeName the nodeName to set
	 */
	public void setNodeName(String nodeName) 
		{
		this.nodeName = nodeName;
		}


	/**
	 * @return the active
	 */
	public boolean getActive() 
		{
		return active;
		}


	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) 
		{
		this.active = active;
		}


	/**
	 * @return the state
	 */
	public String getState() 
		{
		return state;
		}


	/**
	 * @param state the state to set
	 */
	public void setState(String state)
		{
		this.state = state;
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
	 * @return the isFsvc
	 */
	public boolean isFsvc() 
		{
		// Named isFsvc with setFsvc, so bean tools see this property as "fsvc".
		return isFsvc;
		}

	/**
	 * @param isFsvc the isFsvc to set
	 */
	public void setFsvc(boolean isFsvc) 
		{
		this.isFsvc = isFsvc;
		}

	
	
	/**
	 * @return the inCluster
	 */
	public boolean getInCluster() 
		{
		return inCluster;
		}

	/**
	 * @param in_cluster the inCluster to set
	 */
	public void setInCluster(boolean in_cluster) 
		{
		// The parameter name differs from the field, so no this. prefix is needed here.
		inCluster = in_cluster;
		}


	/**
	 * @return the nspList
	 */
	public String getNspList() 
		{
		return nspList;
		}

	/**
	 * @param nspList the nspList to set
	 */
	public void setNspList(String nspList) 
		{
		this.nspList = nspList;
		}

	/**
	 * @return the version
	 */
	public String getVersion() 
		{
		return version;
		}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) 
		{
		this.version = version;
		}

	/**
	 * @return the bondMode
	 */
	public int getBondMode() 
		{
		return bondMode;
		}

	/**
	 * @param bondMode the bondMode to set
	 */
	public void setBondMode(int bondMode) 
		{
		this.bondMode = bondMode;
		}

	/**
	 * @return the mtu
	 */
	public int getMtu() 
		{
		return mtu;
		}

	/**
	 * @param mtu the mtu to set
	 */
	public void setMtu(int mtu) 
		{
		this.mtu = mtu;
		}

	
	/**
	 * Check all values.
	 */
	
	public boolean equalProperties(Object obj)
		{
		if (obj==null)
			return false;
		if (!(obj instanceof TPDFsNode))
			return false;
		TPDFsNode other=(TPDFsNode)obj;
		if (this.nodeId!=other.nodeId)
			return false;
		if (!StringUtils.equals(this.nodeName, other.nodeName))
			return false;
		if (this.isFsvc!=other.isFsvc)
			return false;
		if (!StringUtils.equals(this.state, other.state))
			return false;
		if (this.active!=other.active)
			return false;
		if (this.inCluster!=other.inCluster)
			return false;
		if (!StringUtils.equals(this.nspList, other.nspList))
			return false;
		if (!StringUtils.equals(this.version, other.version))
			return false;
		if (this.bondMode!=other.bondMode)
			return false;
		if (this.mtu!=other.mtu)
			return false;
		
		return true;
		}
	
	public String toString()
		{
		StringBuilder buf = new StringBuilder();
		// Node fields only; the inherited base-object fields are not printed.
		buf.append("FsNode{id="+getNodeId()+"; name="+getNodeName()+"; fsvc="+isFsvc()+"; state="+getState());
		buf.append("; active="+getActive()+"; cluster="+getInCluster()+"; version="+getVersion()+"; nsp="+getNspList());
		buf.append("; bond="+getBondMode()+"; mtu="+getMtu());
		buf.append("}");
		return buf.toString();
		}
	
	}
