/*
 * Abstract base for a host path, holding the host it belongs to by UID and name, the agent UID,
 * the port identifier and the port type. Subclasses add transport-specific data. All fields are
 * set after construction through setters and are compared in equalProperties after the inherited
 * fields.
 */
package com.zennoro.inform.data.host;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.CLASS,  
		include = JsonTypeInfo.As.PROPERTY,  
		property = "@class")  
public abstract class TPDHostPath extends TPDNoStateNoIdBaseObject {

	private static final long serialVersionUID = 1L;
	
	private String hostUID = null;
	private String hostName = null;
	private String hostAgentUID = null;
	private TPDLpid port = null;
	/**
	 * Starts as UNKNOWN rather than null, so type is non-null unless setType(null) is called.
	 */
	private TPDPortType type = TPDPortType.UNKNOWN;
	
	public TPDHostPath() {
	}
	
	public TPDHostPath(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setHostUID(String hostUID) {
		this.hostUID = hostUID;
	}
	
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public void setHostAgentUID(String hostAgentUID) {
		this.hostAgentUID = hostAgentUID;
	}
	
	public void setPort(TPDLpid port) {
		this.port = port;
	}
	
	public void setType(TPDPortType type) {
		this.type = type;
	}
	
	public String getHostUID() {
		return this.hostUID;
	}
	
	public String getHostName() {
		return this.hostName;
	}
	
	public String getHostAgentUID() {
		return this.hostAgentUID;
	}
	
	public TPDLpid getPort() {
		return this.port;
	}
	
	public TPDPortType getType() {
		return this.type;
	}
	
	/**
	 * Strings are compared with StringUtils.equals, the port through
	 * TPDCompareUtil.equalProperties, and the type enum by reference, which is exact for enum
	 * constants. Subclasses call this first and then add their own fields.
	 */
	@Override
	public boolean equalProperties(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof TPDHostPath)) {
			return false;
		}
		if (!super.equalProperties(object)) {
			return false;
		}
		TPDHostPath other = (TPDHostPath)object;
		
		if (!StringUtils.equals(hostUID, other.hostUID)) {
			return false;
		}
		if (!StringUtils.equals(hostName, other.hostName)) {
			return false;
		}
		if (!StringUtils.equals(hostAgentUID, other.hostAgentUID)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(port, other.port)) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		return true;
	}
}
