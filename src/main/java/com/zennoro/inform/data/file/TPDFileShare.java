/*
 * Abstract base for a file share that holds its file-provisioning, virtual-file-server and
 * file-store names, plus comment, directory, protocol, host list, share name and uuid.
 * getDisplayName returns the share name. Hosts can be replaced from a comma-separated string or
 * added one at a time. equalProperties compares hosts through the string
 * TPDStringUtil.getSortedCSVString builds and requires both objects to be the same concrete class.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public abstract class TPDFileShare extends TPDBaseObject implements Shadowable
{
	private static final long serialversionUID = 1L;
	/**
	 * The exact-case serialVersionUID is the one Java serialization reads when it checks stream
	 * compatibility.
	 */
	private static final long serialVersionUID = 4604258848164599105L;

	private String fspName = null;
	private String vfsName = null;
	private String fstoreName = null;
	private String comment = null;
	private String shareDir = null;
	private TPDFileShareProtocol protocol = null;
	private List<String> hosts = null;
	private String shareName = null;
	private String uuid = null;

	public TPDFileShare()
	{
	}

	public TPDFileShare(String UID, String parentUID)
	{
		super(UID, parentUID);
	}

	public String getFspName()
	{
		return fspName;
	}

	public void setFspName(String fspName)
	{
		this.fspName = fspName;
	}

	public String getVfsName()
	{
		return vfsName;
	}

	public void setVfsName(String vfsName)
	{
		this.vfsName = vfsName;
	}

	public String getFstoreName()
	{
		return fstoreName;
	}

	public void setFstoreName(String fstoreName)
	{
		this.fstoreName = fstoreName;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getShareDir()
	{
		return shareDir;
	}

	public void setShareDir(String shareDir)
	{
		this.shareDir = shareDir;
	}

	public TPDFileShareProtocol getProtocol()
	{
		return protocol;
	}

	public void setProtocol(TPDFileShareProtocol protocol)
	{
		this.protocol = protocol;
	}

	public List<String> getHosts()
	{
		return hosts;
	}

	public void setHosts(List<String> hosts)
	{
		this.hosts = hosts;
	}

	public void setHostsWithString(String hosts)
	{
		if (hosts != null)
		{
			// Splits on commas and trims each piece, so "a, b" becomes ["a", "b"]. The old list is
			// replaced, but a null argument leaves the current hosts unchanged.
			String[] myHosts = hosts.split(",");
			this.hosts = new ArrayList<String>();
			for (String host : myHosts)
			{
				this.hosts.add(host.trim());
			}
		}
	}

	/**
	 * Appends without checking for duplicates and creates the list on first use.
	 */
	public void addHost(String hostname)
	{
		if (hosts == null)
			hosts = new ArrayList<String>();
		hosts.add(hostname);
	}

	public String getHostsAsString()
	{
		return TPDStringUtil.getSortedCSVString(hosts, ",");
	}

	public String getShareName()
	{
		return shareName;
	}

	public void setShareName(String shareName)
	{
		this.shareName = shareName;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	@Override
	public String getDisplayName()
	{
		return shareName;
	}

	@Override
	public boolean equalProperties(Object obj)
	{
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		// Requires an exact class match, so shares of two different subclasses are never equal,
		// even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		TPDFileShare other = (TPDFileShare) obj;
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(protocol, other.protocol)
				.append(this.fspName, other.fspName).append(this.vfsName, other.vfsName)
				.append(fstoreName, other.fstoreName).append(comment, other.comment).append(shareDir, other.shareDir)
				.append(getHostsAsString(), other.getHostsAsString()).append(shareName, other.shareName)
				.append(uuid, other.uuid).isEquals();
	}
}
