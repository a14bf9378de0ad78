/*
 * Holds the DNS server addresses and search suffixes of a file service. Both setters copy the
 * caller's list and store null for a null or empty one, so the getters never return an empty list.
 * equalProperties compares only these two lists.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;

public class TPDFsDns extends TPDBaseObject
{
	private static final long serialVersionUID = -6298262226527855806L;
	
	private List<String> dnsAddresses = null;
	private List<String> dnsSuffixes = null;
	
	public List<String> getDnsAddresses()
	{
		return dnsAddresses;
	}
	
	/**
	 * Sets the dns addresses.
	 *
	 * @param dnsaddresses the new dns addresses
	 */
	public void setDnsAddresses(final List<String> dnsaddresses)
	{
		if(dnsaddresses == null || dnsaddresses.isEmpty())
		{
			this.dnsAddresses = null;
		}
		else
		{
			// A fresh copy, so later changes to the caller's list do not reach this object.
			this.dnsAddresses = new ArrayList<String>();
			for (final String address : dnsaddresses)
			{
				dnsAddresses.add(address);
			}
		}
	}

	/**
	 * Gets the dns suffixes.
	 *
	 * @return the dns suffixes
	 */
	public List<String> getDnsSuffixes()
	{
		return dnsSuffixes;
	}

	/**
	 * Sets the dns suffixes.
	 *
	 * @param dnssuffixes the new dns suffixes
	 */
	public void setDnsSuffixes(final List<String> dnssuffixes)
	{
		if(dnssuffixes == null || dnssuffixes.isEmpty())
		{
			this.dnsSuffixes = null;
		}
		else
		{
			this.dnsSuffixes = new ArrayList<String>();
			for (final String suffix : dnssuffixes)
			{
				dnsSuffixes.add(suffix);
			}
		}
	}
	

	/**
	 * Equal properties.
	 *
	 * @param obj the obj
	 * @return true, if successful
	 */
	public boolean equalProperties(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		
		// Base properties are not compared here, and a subclass instance passes this instanceof
		// check.
		if (!(obj instanceof TPDFsDns))
		{
			return false;
		}
		
		
		final TPDFsDns other = (TPDFsDns) obj;
		
		if (!TPDCompareUtil.equalsString(this.dnsAddresses, other.dnsAddresses))
		{
			return false;
		}
		
		if (!TPDCompareUtil.equalsString(this.dnsSuffixes, other.dnsSuffixes))
		{
			return false;
		}
		
		return true;

	}
	
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		
		buf.append("\nFsDns{");
		buf.append("addresses=" + getDnsAddresses() + "; suffixes=" + getDnsSuffixes());
		buf.append("}");
		
		// No trailing newline is appended, so the output ends at the closing brace.
		return buf.toString();
	}

}
