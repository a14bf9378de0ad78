/*
 * Holds one file-audit policy as plain properties on the base object, with two setters that parse
 * raw text: setReplicaEnable turns an on/off word into a tri-state Boolean, and
 * setQueueNamesFromString strips braces from queue names. getQueueAsString flattens the queue list
 * back into one string. equals and hashCode use the same eleven fields plus the base class result,
 * while equalProperties compares those fields plus the inherited name field.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsAuditPolicy extends TPDBaseObject
{
	
	private static final long serialVersionUID = 1L;
	
	private String fspName = null;
	private String vfsName = null;
	private String auditHost = null;
	/**
	 * Queue names in order; left null until a setter runs, and getQueueAsString iterates it
	 * directly, so it must be set before that call.
	 */
	private List<String> queue;
	private String userName = null;
	private String exchange = null;
	private String client = null;
	private String size = null;
	private String retention = null;
	private String format = null;
	/**
	 * Tri-state: true for on, false for off, null when unset or when the text was neither word.
	 */
	private Boolean replicaEnable = null;
	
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
	
	public String getAuditHost()
	{
		return auditHost;
	}
	
	public void setAuditHost(String auditHost)
	{
		this.auditHost = auditHost;
	}
	
	public List<String> getQueue()
	{
		return queue;
	}
	
	public void setQueue(List<String> queue)
	{
		this.queue = queue;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public String getExchange()
	{
		return exchange;
	}
	
	public void setExchange(String exchange)
	{
		this.exchange = exchange;
	}
	
	public String getClient()
	{
		return client;
	}
	
	public void setClient(String client)
	{
		this.client = client;
	}
	
	public String getSize()
	{
		return size;
	}
	
	public void setSize(String size)
	{
		this.size = size;
	}
	
	public String getRetention()
	{
		return retention;
	}
	
	public void setRetention(String retention)
	{
		this.retention = retention;
	}
	
	public String getFormat()
	{
		return format;
	}
	
	public void setFormat(String format)
	{
		this.format = format;
	}
	
	public Boolean getReplicaEnable()
	{
		return replicaEnable;
	}
	
	/**
	 * Matches case-insensitively, so "ON" and "Off" both count; any other word, including an empty
	 * string, sets the flag to null rather than keeping the old value. The argument is
	 * dereferenced, so it must not be null.
	 */
	public void setReplicaEnable(String replicaEnable)
	{
		if (replicaEnable.equalsIgnoreCase("on"))
		{
			this.replicaEnable = true;
		}
		else if (replicaEnable.equalsIgnoreCase("off"))
		{
			this.replicaEnable = false;
		}
		else
		{
			this.replicaEnable = null;
		}
	}
	
	/**
	 * Builds a fresh list rather than keeping the caller's; a null list leaves the queue null,
	 * while an empty list gives an empty queue. Each entry must be non-null.
	 */
	public void setQueueNamesFromString(List<String> queuenames)
	{
		List<String> names = null;
		if (queuenames != null)
		{
			names = new ArrayList<String>();
			for (String queueName : queuenames)
			{
				// Only one leading brace is dropped, so "{q1}" becomes "q1}" before the trailing
				// check.
				if (queueName.startsWith("{"))
				{
					queueName = queueName.substring(1);
				}
				if (queueName.endsWith("}"))
				{
					// Cuts at the first closing brace, not only the last character, so "q1}" gives
					// "q1" and "a}b}" gives "a".
					queueName = queueName.substring(0, queueName.indexOf("}"));
				}
				
				names.add(queueName);
			}
		}
		this.queue = names;
		
	}
	
	/**
	 * Prefixes every name with a semicolon, so ["a", "b"] gives ";a;b" and an empty queue gives
	 * the empty string.
	 */
	public String getQueueAsString()
	{
		String queueAsString = "";
		for (String s : this.queue)
		{
			queueAsString = queueAsString + ";" + s;
		}
		return queueAsString;
	}
	
	
	/**
	 * Same object returns true at once, and a different runtime class, even a subclass, returns
	 * false before any field is read.
	 */
	public boolean equalProperties(final Object obj)
	{   
		if (obj == null) 
		{
			return false;
		}
		if (this == obj) 
		{
			return true;
		}

		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		
		final TPDFsAuditPolicy other = (TPDFsAuditPolicy) obj;
		
		return new EqualsBuilder()
				
				.appendSuper(super.equalProperties(obj))
				.append(this.name, other.name)
				.append(this.fspName, other.fspName)
				.append(this.vfsName, other.vfsName)
				.append(this.auditHost, other.auditHost)
				.append(this.queue, other.queue)
				.append(this.userName, other.userName)
				.append(this.exchange, other.exchange)
				.append(this.client, other.client)
				.append(this.retention, other.retention)
				.append(this.format, other.format)
				.append(this.replicaEnable, other.replicaEnable)
				.append(this.size, other.size)
				.isEquals();
	}
	
	
	
	
	
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("\nFsAuditPolicy{");
		buf.append("name=" + getName() + "; vfsName=" + getVfsName() + "; fpgname=" + getFspName() + "; auditHost=" + getAuditHost()
				+ "; username=" + getUserName());
		buf.append("; exchange=" + getExchange() + "; client=" + getClient() + "; retention=" + getRetention() + "; queue=" + getQueue());
		buf.append("; format=" + getFormat() + "; replication enabled=" + getReplicaEnable() + "; size=" + getSize());
		buf.append("}");
		
		return buf.append("\n").toString();
	}
	
	/**
	 * Keep this field set in step with hashCode so equal objects hash alike; the base class part
	 * is delegated to super.equals and super.hashCode.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		TPDFsAuditPolicy that = (TPDFsAuditPolicy) o;
		return Objects.equals(getReplicaEnable(), that.getReplicaEnable()) &&
				Objects.equals(getFspName(), that.getFspName()) &&
				Objects.equals(getVfsName(), that.getVfsName()) &&
				Objects.equals(getAuditHost(), that.getAuditHost()) &&
				Objects.equals(getQueue(), that.getQueue()) &&
				Objects.equals(getUserName(), that.getUserName()) &&
				Objects.equals(getExchange(), that.getExchange()) &&
				Objects.equals(getClient(), that.getClient()) &&
				Objects.equals(getSize(), that.getSize()) &&
				Objects.equals(getRetention(), that.getRetention()) &&
				Objects.equals(getFormat(), that.getFormat());
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), getFspName(), getVfsName(), getAuditHost(), getQueue(), getUserName(), getExchange(),
				getClient(), getSize(), getRetention(), getFormat(), getReplicaEnable());
	}
}
