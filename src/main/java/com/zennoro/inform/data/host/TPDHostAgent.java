/*
 * Mutable record of what a host agent reports about its host: the link to the host, OS and
 * architecture, address, multipath and cluster software, and the time of the last update. Values
 * arrive through plain setters, and the timestamp is stored as a TPDCalendar and converted on the
 * way in and out. equalProperties compares every field after the inherited ones. The created time
 * exposed to the base class is the last update time.
 */
package com.zennoro.inform.data.host;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Object for holding Host Agent information
 * 
 *
 */
@JsonTypeInfo(
		use = JsonTypeInfo.Id.CLASS,  
		include = JsonTypeInfo.As.PROPERTY,  
		property = "@class")  
public class TPDHostAgent extends TPDNoStateNoIdBaseObject {

	private static final long serialVersionUID = 1L;
	
	private String hostUID = null;
	/**
	 * Stays -1 until setHostID is called.
	 */
	private long hostID = -1L;
	private String os = null;
	private String architecture = null;
	private String osVersion = null;
	private String osPatch = null;
	private String ip = null;
	
	private String multipathSoftware = null;
	private String multipathSoftwareVersion = null;
	private String clusterSoftware = null;
	private String clusterSoftwareVersion = null;
	private String clusterID = null;
	private String clusterName = null;
	
	/**
	 * Stored in the TPDCalendar wrapper rather than as a Calendar; setLastUpdate and getLastUpdate
	 * convert at the boundary.
	 */
	private TPDCalendar lastUpdate = null;

	/**
	 * Delegates with a null UID and parent UID, so domainAllowed is enabled through the same path
	 * as the two-argument form.
	 */
	public TPDHostAgent() {
		this(null, null);
	}
	
	public TPDHostAgent(String UID, String parentUID) {
		super(UID, parentUID);
		this.domainAllowed = true;
	}
	
	public void setHostUID(String hostUID) {
		this.hostUID = hostUID;
	}
	
	public void setHostID(long hostID) {
		this.hostID = hostID;
	}
	
	public void setOS(String os) {
		this.os = os;
	}
	
	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}
	
	public void setOSVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setOSPatch(String osPatch) {
		this.osPatch = osPatch;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public void setMultipathSoftware(String multipathSoftware) {
		this.multipathSoftware = multipathSoftware;
	}

	public void setMultipathSoftwareVersion(String multipathSoftwareVersion) {
		this.multipathSoftwareVersion = multipathSoftwareVersion;
	}
	
	public void setClusterSoftware(String clusterSoftware) {
		this.clusterSoftware = clusterSoftware;
	}

	public void setClusterSoftwareVersion(String clusterSoftwareVersion) {
		this.clusterSoftwareVersion = clusterSoftwareVersion;
	}

	public void setClusterID(String clusterID) {
		this.clusterID = clusterID;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	
	public void setLastUpdate(Calendar lastUpdate) {
		this.lastUpdate = TPDCalendar.create(lastUpdate);
	}
		
	public String getHostUID() {
		return this.hostUID;
	}
	
	public long getHostID() {
		return this.hostID;
	}
	
	public String getOS() {
		return this.os;
	}
	
	public String getArchitecture() {
		return this.architecture;
	}
	
	public String getOSVersion() {
		return this.osVersion;
	}

	/**
	 * Joins OS and version with one space, so os "Linux" with version "5.4" gives "Linux 5.4".
	 * When the version is null, only os is returned, and that may itself be null.
	 */
	public String getOSWithVersion() {
		if(osVersion!=null){
			return this.os +" "+this.osVersion;
		}else{
			return this.os;
		}
	}
	
	public String getOSPatch() {
		return this.osPatch;
	}

	public String getIP() {
		return this.ip;
	}

	public String getMultipathSoftware() {
		return this.multipathSoftware;
	}

	public String getMultipathSoftwareVersion() {
		return this.multipathSoftwareVersion;
	}
	
	public String getClusterSoftware() {
		return this.clusterSoftware;
	}

	public String getClusterSoftwareVersion() {
		return this.clusterSoftwareVersion;
	}

	public String getClusterID() {
		return this.clusterID;
	}

	public String getClusterName() {
		return this.clusterName;
	}
	
	public Calendar getLastUpdate() {
		return TPDCalendar.toCalendar(this.lastUpdate);
	}
	
	/**
	 * Every reported field takes part, including hostID and the last update time. The strings are
	 * compared with StringUtils.equals, so null equals only null and an empty string counts as a
	 * distinct value.
	 */
	@Override
	public boolean equalProperties(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof TPDHostAgent)) {
			return false;
		}
		if (!super.equalProperties(object)) {
			return false;
		}
		TPDHostAgent other = (TPDHostAgent)object;
		
		if (!StringUtils.equals(hostUID, other.hostUID)) {
			return false;
		}
		
		if (this.hostID != other.hostID) {
			return false;
		}
		
		if (!StringUtils.equals(os, other.os)) {
			return false;
		}
		
		if (!StringUtils.equals(architecture, other.architecture)) {
			return false;
		}
		
		if (!StringUtils.equals(osVersion, other.osVersion)) {
			return false;
		}

		if (!StringUtils.equals(osPatch, other.osPatch)) {
			return false;
		}
		
		if (!StringUtils.equals(ip, other.ip)) {
			return false;
		}
		
		if (!StringUtils.equals(multipathSoftware, other.multipathSoftware)) {
			return false;
		}
		if (!StringUtils.equals(multipathSoftwareVersion, other.multipathSoftwareVersion)) {
			return false;
		}
		if (!StringUtils.equals(clusterSoftware, other.clusterSoftware)) {
			return false;
		}
		if (!StringUtils.equals(clusterSoftwareVersion, other.clusterSoftwareVersion)) {
			return false;
		}
		if (!StringUtils.equals(clusterID, other.clusterID)) {
			return false;
		}
		if (!StringUtils.equals(clusterName, other.clusterName)) {
			return false;
		}

		if (!TPDCompareUtil.equals(lastUpdate, other.lastUpdate)) {
			return false;
		}

		return true;
	}

	/**
	 * Reports the last update time as the creation time, converting through getLastUpdate, so it
	 * changes whenever setLastUpdate is called.
	 */
	@Override
	public Calendar getAtlasCreated() {
		return getLastUpdate();
	}

	/**
	 * Discards its argument; to change what getAtlasCreated returns, call setLastUpdate instead.
	 */
	@Override
	public void setAtlasCreated(Calendar created) {
		// host agent has no created time of its own; getAtlasCreated returns lastUpdate
	}
}
