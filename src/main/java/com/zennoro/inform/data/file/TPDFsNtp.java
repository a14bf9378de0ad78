/*
 * Holds NTP settings: a list of server addresses and an enabled flag that may stay unset (null).
 * setServers stores a copy, or null for empty input, and equalProperties compares both fields,
 * treating two null flags as equal.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;

public class TPDFsNtp extends TPDBaseObject 
	{
	private static final long serialVersionUID = 3849625567047858676L;
	private List<String> servers=null;
	private Boolean enabled=null;
	
	/**
	 * @return the servers
	 */
	public List<String> getServers() 
		{
		return servers;
		}
	/**
	 * @param servers the servers to set
	 */
	public void setServers(List<String> servers) 
		{
		// Null and empty input are both stored as null, so an empty list and null are held the
		// same way.
		if (servers==null || servers.isEmpty())
			this.servers=null;
		else
			{
			// A fresh list is filled, so later changes to the caller's list do not reach this
			// object.
			this.servers = new ArrayList<String>();
			for (String address: servers)
				this.servers.add(address);
			}
		}
	/**
	 * @return the enabled
	 */
	public Boolean isEnabled() 
		{
		return enabled;
		}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(Boolean enabled) 
		{
		this.enabled = enabled;
		}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabledString(String enabled) 
		{
		// new Boolean(String) gives true only for "true" in any letter case; any other text, or
		// null, gives false.
		this.enabled = new Boolean(enabled);
		}
	
	public boolean equalProperties(Object obj) 
		{
		if (obj==null)
			return false;
		if (!(obj instanceof TPDFsNtp))
			return false;
		
		final TPDFsNtp other=(TPDFsNtp)obj;
		if (!TPDCompareUtil.equalsString(this.getServers(), other.getServers()))
			return false;
		
		// Null-aware check: both null count as equal, exactly one null differs, otherwise the
		// boolean values are compared.
		if (this.enabled!=null && other.isEnabled()!=null)
			{
			if (this.isEnabled().booleanValue()!=other.isEnabled().booleanValue())
				return false;
			}
		else if (this.enabled==null && other.isEnabled()!=null)
			return false;
		else if (this.enabled!=null && other.isEnabled()==null)
			return false;
		return true;
		}
	
	public String toString()
		{
		StringBuilder buf = new StringBuilder();
		buf.append("\nFsNtp{servers="+getServers()+"; enabled="+isEnabled()+"}");
		return buf.toString();
		}
	}
