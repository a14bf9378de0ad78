package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Extends the NoState base object to provide active VLUN path summary data:<br>
 * VVName, HostName, HostPorts, HostLuns, SystemPorts, AvailablePaths, HealthyPaths,<br> 
MultipathType, FailedPathPolicy, MonitorInterval, MultiPathDevice, RemoteCopy (RCVV)</p>
 */
public class TPDVlunPathSum extends TPDNoStateBaseObject {

	private static final long serialVersionUID = 1L;
	
	// fields
	private String volumeName = null;
	/**
	 * Every counter starts at -1, meaning not reported, so a real count of 0 can be told apart
	 * from a missing one.
	 */
	private String hostName = null;
	private int hostPorts = -1;
	private int hostLuns = -1;
	private int systemPorts = -1;
	private int availablePaths = -1;
	private int healthyPaths =  -1;
	private TPDXlatType multiPathType = null;
	private TPDXlatType failedPathPolicy = null;
	private int monitorInterval = -1;
	private String hostDeviceName = null;
	private boolean remoteCopy = false;
	
	/**
	 * Default Constructor sets all values to defaults.
	 */
	public TPDVlunPathSum() {
		super();
	}
	
	/**
	 * Constructor sets the UID and parentUID (typically VV UID).
	 * Optional constructor
	 * @param UID
	 * @param parentUID
	 */
	public TPDVlunPathSum(String UID, String parentUID) {
		super(UID, parentUID);
	}
	
	
	/**
	 * Set the VV name. Mandatory
	 * @param volumeName
	 */
	public void setVolumeName(final String volumeName) {
		this.volumeName = volumeName;
	}
	
	/**
	 * Set the host name. Mandatory
	 * @param hostName
	 */
	public void setHostName(final String hostName) {
		this.hostName = hostName;
	}
	
	/**
	 * Set the # Ports the Host can see VVs (not necessarily the system)
	 * @param hostPorts
	 */
	public void setHostPorts(final int hostPorts) {
		this.hostPorts = hostPorts;
	}
	
	/**
	 * Set the # of Unique LUNs.
	 * @param hostLuns
	 */
	public void setHostLuns(final int hostLuns) {
		this.hostLuns = hostLuns;
	}
	
	/**
	 * Set the system port count
	 * @param systemPorts
	 */
	public void setSystemPorts(final int systemPorts) {
		this.systemPorts = systemPorts;
	}
	
	/**
	 * Set the available paths
	 * @param availablePaths
	 */
	public void setAvailablePaths(final int availablePaths) {
		this.availablePaths = availablePaths;
	}
	
	/** 
	 * Set the healthy paths (from Host perspective)
	 * @param healthyPaths
	 */
	public void setHealthyPaths(final int healthyPaths) {
		this.healthyPaths = healthyPaths;
	}
	
	/** 
	 * set the multiPathType.
	 * @param multiPathType
	 */
	public void setMultiPathType(final TPDXlatType multiPathType) {
		this.multiPathType = multiPathType;
	}
	
	/**
	 * Set the failed path policy
	 * @param failedPathPolicy
	 */
	public void setFailedPathPolicy(final TPDXlatType failedPathPolicy) {
		this.failedPathPolicy = failedPathPolicy;
	}
	
	/**
	 * Set the monitor interval (seconds)
	 * @param monitorInterval
	 */
	public void setMonitorInterval(final int monitorInterval) {
		this.monitorInterval = monitorInterval;
	}
	
	/**
	 * Set the host device name. (e.g. multipath linux disco) 
	 * @param hostDeviceName
	 */
	public void setHostDeviceName(final String hostDeviceName) {
		this.hostDeviceName = hostDeviceName;
	}
	
	/**
	 * Set the remote copy flag (replication). If a RCPY exists
	 * @param remoteCopy 
	 */
	public void setRemoteCopy(final boolean remoteCopy) {
		this.remoteCopy = remoteCopy;
	}

	
	// Getters
	
	/**
	 * Get the volume name
	 * @return String
	 */
	public String getVolumeName() {
		return volumeName;
	}

	/**
	 * Get the host name
	 * @return String
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * Get the host  port count
	 * @return int 
	 */
	public int getHostPorts() {
		return hostPorts;
	}

	/**
	 * Get the Unique LUN count
	 * @return int 
	 */
	public int getHostLuns() {
		return hostLuns;
	}

	/**
	 * Returns the unseen ports (host ports - hostLuns).
	 * @return int
	 */
	public int getInactivePorts() {
		// This is a plain difference of the two counts, e.g. 4 host ports and 3 LUNs give 1. If
		// either count is still -1 the result is meaningless, and a negative result is possible.
		return hostPorts - hostLuns;
	}
	
	/**
	 * Get the system ports
	 * @return int
	 */
	public int getSystemPorts() {
		return systemPorts;
	}

	/**
	 * Get the available path count
	 * @return int
	 */
	public int getAvailablePaths() {
		return availablePaths;
	}

	/**
	 * Get the healthy path count.
	 * @return int 
	 */
	public int getHealthyPaths() {
		return healthyPaths;
	}

	/**
	 * Get the multipath Type
	 * @return TPDXlatType
	 */
	public TPDXlatType getMultiPathType() {
		return multiPathType;
	}

	/**
	 * Get the failed path policy
	 * @return TPDXlatType
	 */
	public TPDXlatType getFailedPathPolicy() {
		return failedPathPolicy;
	}

	/**
	 * Get the path monitor interval
	 * @return int
	 */
	public int getMonitorInterval() {
		return monitorInterval;
	}

	/**
	 * Get the host device name (e.g. linux)
	 * @return String 
	 */
	public String getHostDeviceName() {
		return hostDeviceName;
	}

	/**
	 * Get the remote copy flag 
	 * @return boolean
	 */
	public boolean isRemoteCopy() {
		return remoteCopy;
	}
	
	
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof TPDVlunPathSum))
			return false;

		if (!super.equalProperties(obj))
			return false;

		TPDVlunPathSum other = (TPDVlunPathSum) obj;
		// Every field takes part in equality, including the counters still at -1.
		if (!StringUtils.equals(volumeName, other.volumeName))
			return false;
		if (!StringUtils.equals(hostName, other.hostName))
			return false;
		if (hostPorts != other.hostPorts)
			return false;
		if (hostLuns != other.hostLuns)
			return false;
		if (systemPorts != other.systemPorts)
			return false;
		if (availablePaths != other.availablePaths)
			return false;
		if (healthyPaths != other.healthyPaths)
			return false;
		if (!TPDCompareUtil.equalProperties(multiPathType, other.multiPathType))
			return false;
		if (!TPDCompareUtil.equalProperties(failedPathPolicy, other.failedPathPolicy))
			return false;
		if (monitorInterval != other.monitorInterval)
			return false;
		if (!StringUtils.equals(hostDeviceName, other.hostDeviceName))
			return false;
		if (remoteCopy != other.remoteCopy)
			return false;

		return true;
	}

}
