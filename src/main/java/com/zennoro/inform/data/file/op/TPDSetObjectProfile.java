package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

/**
 * Defines the data necessary to set a file system's object profile.
 *
 */
public class TPDSetObjectProfile extends TPDBaseOp
{
	
	/**
	 * generated serial version id
	 */
	private static final long serialVersionUID = -4980456768426319623L;
	
	/**
	 * Enable or disable HTTP TCP keep alive (-keepalive)
	 */
	private Boolean keepAlive=null;
	
	/**
	 * Timeout for idle HTTP connections in seconds (-keepalive_to)
	 */
	private Integer keepAliveTimeout=null;
	
	/**
	 * Maximum number of HTTP clients that can be connected to a file node (-max_clients)
	 */
	private Integer maxClients=null;
	
	/**
	 * Allowed TCP port or range for HTTP protocol (-port)
	 */
	private List<String> ports=null;
	
	/**
	 * Allowed SSL TCP port or range for HTTP protocol (-sslport)
	 */
	private List<String> sslPorts=null;
	
	/**
	 * Limit the maximum size of data returned on a GET request in megabytes (-rblocksize)
	 */
	private Long rBlockSize=null;
	
	/**
	 * Limit the maximum size of data written during a PUT request in megabytes (-wblocksize)
	 */
	private Integer wBlockSize=null;
	
	/**
	 * Constructor for the set object profile.
	 */
	public TPDSetObjectProfile()
	{
		
	}
	
	/**
	 * Constructor for the set object profile.
	 */
	public TPDSetObjectProfile(
	    Boolean keepAlive,
	    Integer keepAliveTimeout,
	    Integer maxClients,
	    List<String> ports,
	    List<String> sslPorts,
	    Long rBlockSize,
	    Integer wBlockSize)
	{
		// Each null argument leaves that HTTP option unset. The port lists are kept by reference,
		// not copied.
		this.keepAlive=keepAlive;
		this.keepAliveTimeout=keepAliveTimeout;
		this.maxClients=maxClients;
		// Each entry may be a single port or a range, given as text.
		this.ports=ports;
		this.sslPorts=sslPorts;
		// The read limit is a Long but the write limit is an Integer; both are in megabytes.
		this.rBlockSize=rBlockSize;
		this.wBlockSize=wBlockSize;
	}

	public Boolean getKeepAlive()
	{
		return keepAlive;
	}

	public void setKeepAlive(Boolean keepAlive)
	{
		this.keepAlive = keepAlive;
	}

	public Integer getKeepAliveTimeout()
	{
		return keepAliveTimeout;
	}

	public void setKeepAliveTimeout(Integer keepAliveTimeout)
	{
		this.keepAliveTimeout = keepAliveTimeout;
	}

	public Integer getMaxClients()
	{
		return maxClients;
	}

	public void setMaxClients(Integer maxClients)
	{
		this.maxClients = maxClients;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<String> getPorts()
	{
		return ports;
	}

	public void setPorts(List<String> ports)
	{
		this.ports = ports;
	}

	public List<String> getSslPorts()
	{
		return sslPorts;
	}

	public void setSslPorts(List<String> sslPorts)
	{
		this.sslPorts = sslPorts;
	}

	public Integer getWBlockSize()
	{
		return wBlockSize;
	}

	public void setWBlockSize(Integer wBlockSize)
	{
		this.wBlockSize = wBlockSize;
	}

	public Long getRBlockSize()
	{
		return rBlockSize;
	}

	public void setRBlockSize(Long rBlockSize)
	{
		this.rBlockSize = rBlockSize;
	}
	
}
