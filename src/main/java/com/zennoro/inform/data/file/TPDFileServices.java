/*
 * Holds one array's file-services configuration as a single data object: node, node IP, gateway,
 * DNS, object-profile, AD, LDAP and auth-provider lists, plus the NFSv4 domain, the RFC 2307 flag
 * and the SMB globals. Most lists have both a whole-list setter and a single-item setter. The
 * single-item setters for object profile, AD and LDAP replace the contents with one element, while
 * the gateway setter prepends. The single-item getters read element 0. equalProperties compares
 * these parts one by one, and getName builds and caches a display name through the data store.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDFileServices extends TPDBaseObject
{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds either the list given to setFsNodes or a synchronized list created by setFsNode, and
	 * getFsNodes copies it under that list's lock.
	 */
	private List<TPDFsNode> nodes = null;
	private List<TPDFsNodeIp> nodeIps = null;
	private List<TPDFsGateway> gateways = null;
	private TPDFsDns dns = null;
	private TPDFsNtp ntp = null;
	private List<TPDObjectProfile> objectProfiles = null;
	private List<TPDFsAd> ads = null;
	private List<TPDFsLdap> ldaps = null;
	private List<TPDAuthProvider> authProviders = null;
	
	private String nfsv4Domain = null;
	
	private boolean rfc2307 = false;
	
	private TPDSmbGlobals smbGlobals = null;

	@Override
	public String getName()
	{
		// A non-empty name is returned as is, so the data-store lookup below runs at most once per
		// object.
		if (name != null && !name.isEmpty())
			return name;

		// The default is stored before the lookup, so a failed lookup still leaves "File Services"
		// cached, and later calls never retry it. The suffix is added only when arrayName is still
		// unresolved. For example, with arrayUID set and a stored object named "A1", the name
		// becomes "File Services on A1".
		this.name = "File Services";
		if (arrayUID != null && arrayName == null)
		{
			TPDBaseObject obj = TPDDataStore.getInstance().get(arrayUID);
			if (obj != null && obj.getName() != null)
			{
				this.arrayName = obj.getName();
				this.name += " on " + this.arrayName;
			}
		}
		return name;
	}

	public List<TPDFsNode> getFsNodes()
	{
		if (nodes != null)
		{
			// Locks on the list itself, which is the mutex Collections.synchronizedList uses, so
			// the copy cannot overlap an add from setFsNode. Callers get a snapshot they can
			// iterate without the lock, or null if nodes were never set.
			synchronized (nodes)
			{
				return new ArrayList<TPDFsNode>(nodes);
			}
		}
		return null;
	}

	public void setFsNodes(List<TPDFsNode> nodes)
	{
		this.nodes = nodes;
	}

	public void setFsNode(TPDFsNode node)
	{
		if (nodes == null)
		{
			nodes = Collections.synchronizedList(new ArrayList<TPDFsNode>());
		}
		nodes.add(node);
	}

	public List<TPDFsNodeIp> getFsNodeIps()
	{
		return nodeIps;
	}

	public void setFsNodeIps(List<TPDFsNodeIp> nodeIps)
	{
		this.nodeIps = nodeIps;
	}

	public void setFsNodeIp(TPDFsNodeIp nodeip)
	{
		if (nodeIps == null)
		{
			// Unlike the nodes list, this one is a plain ArrayList, and getFsNodeIps hands it out
			// directly.
			nodeIps = new ArrayList<TPDFsNodeIp>();
		}
		nodeIps.add(nodeip);
	}

	public TPDFsGateway getFsGateway()
	{
		// Because setFsGateway inserts at index 0, element 0 is the gateway added most recently.
		if (gateways != null && !gateways.isEmpty())
		{
			// return the first one
			return gateways.get(0);
		}

		return null;
	}

	public void setFsGateway(TPDFsGateway gateway)
	{
		if (gateways == null)
			gateways = new ArrayList<TPDFsGateway>();
		// Earlier gateways stay in the list behind the new one, so getFsGateways can return
		// several entries.
		gateways.add(0, gateway);
	}

	public List<TPDFsGateway> getFsGateways()
	{
		return gateways;
	}

	public void setFsGateways(List<TPDFsGateway> gateways)
	{
		this.gateways = gateways;
	}

	public TPDFsDns getFsDnsInfo()
	{
		return dns;
	}

	public void setFsDnsInfo(TPDFsDns dns)
	{
		this.dns = dns;
	}

	@Deprecated
	public TPDFsNtp getFsNtpInfo()
	{
		return ntp;
	}

	@Deprecated
	public void setFsNtpInfo(TPDFsNtp ntp)
	{
		this.ntp = ntp;
	}

	public List<TPDObjectProfile> getObjectProfiles()
	{
		return objectProfiles;
	}

	public TPDObjectProfile getObjectProfile()
	{
		// return the first one
		if (objectProfiles != null && !objectProfiles.isEmpty())
			return objectProfiles.get(0);
		return null;
	}

	public void setObjectProfiles(List<TPDObjectProfile> objectProfiles)
	{
		this.objectProfiles = objectProfiles;
	}

	public void setObjectProfile(TPDObjectProfile objectProfile)
	{
		if (objectProfiles == null)
			objectProfiles = new ArrayList<TPDObjectProfile>();
		// Keeps at most one profile. Passing null leaves an empty list rather than a null field.
		objectProfiles.clear();
		// we only ever have one here
		if (objectProfile != null)
			objectProfiles.add(objectProfile);
	}

	public List<TPDFsAd> getFsAds()
	{
		return ads;
	}
	
	public TPDFsAd getFsAd()
	{
		// return the first one
		if (ads != null && !ads.isEmpty())
			return ads.get(0);
		return null;
	}
	

	public void setFsAds(List<TPDFsAd> ads)
	{
		this.ads = ads;
	}
	
	public void setFsAd(TPDFsAd ad)
	{
		if (ads == null)
			ads = new ArrayList<TPDFsAd>();
		
		// As with object profiles, after setFsAd(null) getFsAds returns an empty list, not null.
		ads.clear();	 // We only expect one
			
		if (ad != null)
		    ads.add(ad);
	}

	public List<TPDFsLdap> getFsLdaps()
	{
		return ldaps;
	}
	
	public TPDFsLdap getFsLdap()
	{
		// return the first one
		if (ldaps != null && !ldaps.isEmpty())
			return ldaps.get(0);
		return null;
	}
	
	public void setFsLdaps(List<TPDFsLdap> ldaps)
	{
		this.ldaps = ldaps;
	}
	
	public void setFsLdap(TPDFsLdap ldap)
	{
		if (ldaps == null)
			ldaps = new ArrayList<TPDFsLdap>();
		
		// The same one-element rule as setFsAd: null empties the list but keeps it non-null.
		ldaps.clear();	 // We only expect one
			
		if (ldap != null)
			ldaps.add(ldap);
	}
	
	public List<TPDAuthProvider> getFsAuthProviders()
	{
		return authProviders;
	}

	public void setFsAuthProviders(List<TPDAuthProvider> authproviders)
	{
		this.authProviders = authproviders;
	}
	
	public String getFsAuthProvidersAsString()
	{
		// Returns null both when the list is null and when it is empty. Otherwise each provider is
		// followed by a space, so [A, B] gives "A B ".
		String providerString = null;
		
		if (authProviders != null)
		{
			for (TPDAuthProvider provider : authProviders)
			{
				providerString = (providerString == null ? "" : providerString) + provider.toString() + " ";
			}
		}
		
		return providerString;
	}
	public void setFsAuthProvidersAsString(String authproviders)
	{
		List<TPDAuthProvider> providers = null;
		if (authproviders != null)
		{
			// String.split drops trailing empty strings, so the trailing space written by the
			// getter does not add an extra entry. "A B " splits to two providers. A null argument
			// sets the list to null.
			String[] strs = authproviders.split(" ");
			
            providers = new ArrayList<TPDAuthProvider>();
            for (String provider : strs)
            {
            	providers.add(TPDAuthProvider.fromString(provider));
            }
		}
		
		this.authProviders = providers;
	}
	
	public void setFsAuthProvidersAsStrings(List<String> authproviders)
	{
		List<TPDAuthProvider> providers = null;
		if (authproviders != null)
		{
			providers = new ArrayList<TPDAuthProvider>();
			for (String authProvider : authproviders)
	        {
				// strip a leading "{" and a trailing "}" before parsing
				if (authProvider.startsWith("{"))
					authProvider = authProvider.substring(1);
				// Cuts at the first "}", so "{ad}" becomes "ad", and anything after the first
				// closing brace is dropped too.
				if (authProvider.endsWith("}"))
					authProvider = authProvider.substring(0, authProvider.indexOf("}"));
				
				providers.add(TPDAuthProvider.fromString(authProvider));
	        }
		}
		
		this.authProviders = providers;
	}

	public boolean isRfc2307()
	{
		return rfc2307;
	}

	public void setRfc2307(boolean rfc2307)
	{
		this.rfc2307 = rfc2307;
	}
	
	public void setRfc2307FromString(String rfc2307)
	{
		// Only "enable", in any letter case, sets the flag. Any other text, such as "disable",
		// clears it.
		if (rfc2307.equalsIgnoreCase("enable"))
			this.rfc2307 = true;
		else
			this.rfc2307 = false;
	}

	public String getNfsv4Domain()
	{
		return nfsv4Domain;
	}

	public void setNfsv4Domain(String nfsv4Domain)
	{
		this.nfsv4Domain = nfsv4Domain;
	}
	
	public TPDSmbGlobals getSmbGlobals()
	{
		return smbGlobals;
	}

	public void setSmbGlobals(List<Integer> smbglobals)
	{
		if (smbglobals != null)
		{
			// Reads a positional integer list and treats non-zero as true. Indexes 0 and 10 are
			// not read, and the list must have at least 12 elements or get throws
			// IndexOutOfBoundsException. A null list leaves the current smbGlobals in place.
			this.smbGlobals = new TPDSmbGlobals();
			smbGlobals.setEnableOpLocks(smbglobals.get(1) != 0);
			smbGlobals.setSigningEnabled(smbglobals.get(2) != 0);
			smbGlobals.setSigningRequired(smbglobals.get(3) != 0);
			smbGlobals.setIgnoreWriteThroughRequests(smbglobals.get(4) != 0);
			smbGlobals.setSupportPersistentHandles(smbglobals.get(5) != 0);
			smbGlobals.setSmb3DialectEnable(smbglobals.get(6) != 0);
			smbGlobals.setEnableSmb2Ad(smbglobals.get(7) != 0);
			smbGlobals.setEnableSmbLeases(smbglobals.get(8) != 0);
			smbGlobals.setEnableDirLeases(smbglobals.get(9) != 0);
			smbGlobals.setEnableSmb2(smbglobals.get(11) != 0);
		}
	}

	@Override
	public boolean equalProperties(Object obj)
	{
		if (obj == null)
			return false;

		if (!(obj instanceof TPDFileServices))
			return false;

		if (!super.equalProperties(obj))
			return false;

		TPDFileServices other = (TPDFileServices) obj;

		// Node lists are compared as copies. Only the first gateway and the first object profile
		// take part, the NTP info is not compared, and auth providers are compared through their
		// joined string form.
		if (!TPDCompareUtil.equalProperties(this.getFsNodes(), other.getFsNodes()))
			return false;
		if (!TPDCompareUtil.equalProperties(this.getFsNodeIps(), other.getFsNodeIps()))
			return false;
		if (!TPDCompareUtil.equalProperties(this.getFsGateway(), other.getFsGateway()))
			return false;
		if (!TPDCompareUtil.equalProperties(this.getFsDnsInfo(), other.getFsDnsInfo()))
			return false;
		if (!TPDCompareUtil.equalProperties(this.getObjectProfile(), other.getObjectProfile()))
			return false;
		if (!TPDCompareUtil.equalProperties(this.getFsAds(), other.getFsAds()))
			return false;
		if (!TPDCompareUtil.equalProperties(this.getFsLdaps(), other.getFsLdaps()))
			return false;
		
		if (!TPDCompareUtil.equalProperties(this.getSmbGlobals(), other.getSmbGlobals()))
			return false;
		
		if (!StringUtils.equals(getFsAuthProvidersAsString(), other.getFsAuthProvidersAsString()))
			return false;
		if (!StringUtils.equals(this.nfsv4Domain, other.nfsv4Domain))
			return false;
		if (this.rfc2307 != other.rfc2307)
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		// Each list's items are comma-separated, but sections are appended with no separator
		// between them. Object profiles, SMB globals, the NFSv4 domain and the RFC 2307 flag are
		// not printed.
		StringBuilder buf = new StringBuilder();
		buf.append("\nFSVC{");
		List<TPDFsNode> localnodes = getFsNodes();
		if (localnodes != null)
		{
			for (int i = 0; i < localnodes.size(); i++)
			{
				if (i > 0)
					buf.append(",");
				TPDFsNode node = localnodes.get(i);
				buf.append(node.toString());
			}
		}
		List<TPDFsNodeIp> localnodeIps = getFsNodeIps();
		if (localnodeIps != null)
		{
			for (int i = 0; i < localnodeIps.size(); i++)
			{
				if (i > 0)
					buf.append(",");
				TPDFsNodeIp nodeIp = localnodeIps.get(i);
				buf.append(nodeIp.toString());
			}
		}
		TPDFsGateway localgateway = getFsGateway();
		if (localgateway != null)
		{
			buf.append(localgateway.toString());
		}
		TPDFsDns dnsInfo = getFsDnsInfo();
		if (dnsInfo != null)
		{
			buf.append(dnsInfo.toString());
		}
		
		List<TPDFsAd> localads = getFsAds();
		if (localads != null)
		{
			for (int i = 0; i < localads.size(); i++)
			{
				if (i > 0)
					buf.append(",");
				TPDFsAd ad = localads.get(i);
				buf.append(ad.toString());
			}
		}
		List<TPDFsLdap> localldaps = getFsLdaps();
		if (localldaps != null)
		{
			for (int i = 0; i < localldaps.size(); i++)
			{
				if (i > 0)
					buf.append(",");
				TPDFsLdap ldap = localldaps.get(i);
				buf.append(ldap.toString());
			}
		}
		
		List<TPDAuthProvider> authproviders = getFsAuthProviders();
		if (authproviders != null)
		{
			for (int i = 0; i < authproviders.size(); i++)
			{
				if (i > 0)
					buf.append(",");
				TPDAuthProvider authprovider = authproviders.get(i);
				buf.append(authprovider.toString());
			}
		}

		buf.append("}");

		return buf.toString();
	}
}
