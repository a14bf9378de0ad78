/*
 * Adds live link status to the base link fields: a translated state, throughput, separate up and
 * down flags and a port type. Jackson writes an "@class" property so the concrete link class
 * survives serialization. getComponentState merges the state with the inherited overallState, and
 * equalProperties extends the base comparison with these fields.
 */
package com.zennoro.inform.data.rc;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.util.TPDCompareUtil;

/**
 * A data object for a remote copy link from InForm OS
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDRemoteCopyLink extends TPDRemoteCopyLinkBase {

	private static final long serialVersionUID = 1L;
	
	private TPDXlatType state = null;
	private long throughput = -1;
	/**
	 * linkUp and linkDown are set by separate setters and both start false, so each must be
	 * assigned on its own.
	 */
	private boolean linkUp = false;
	private boolean linkDown = false;
	/**
	 * Starts as UNKNOWN, and equalProperties compares it with != .
	 */
	private TPDPortType portType = TPDPortType.UNKNOWN; 
	
	public TPDRemoteCopyLink() {
	}
	
	public void setState(TPDXlatType state) {
		this.state = state;
	}

	public void setThroughput(long throughput) {
		this.throughput = throughput;
	}

	public void setLinkUp(boolean linkUp) {
		this.linkUp = linkUp;
	}

	public void setLinkDown(boolean linkDown) {
		this.linkDown = linkDown;
	}

	public void setPortType(TPDPortType portType) {
		this.portType = portType;
	}

	public TPDXlatType getState() {
		return state;
	}

	public long getThroughput() {
		return throughput;
	}

	public boolean isLinkUp() {
		return linkUp;
	}

	public boolean isLinkDown() {
		return linkDown;
	}
	
	public TPDPortType getPortType() {
		return portType;
	}
	
	@Override
	public TPDComponentState getComponentState() {
		TPDComponentState compState = TPDComponentState.build(state, overallState);
		return compState;
	}
	
	/**
	 * The base class check runs first, so target, node, address and ipcName must match before
	 * these fields are compared.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if(obj == null) {
			return false;
		}
		
		if(!(obj instanceof TPDRemoteCopyLink)) {
			return false;
		}
		
		if(!super.equalProperties(obj)) {
			return false;
		}
		
		TPDRemoteCopyLink other = (TPDRemoteCopyLink)obj;
		if(!TPDCompareUtil.equalProperties(this.state, other.state)) {
			return false;
		}
		if(this.throughput != other.throughput) {
			return false;
		}
		if(this.linkUp != other.linkUp) {
			return false;
		}
		if(this.linkDown != other.linkDown) {
			return false;
		}
		if(this.portType != other.portType) {
			return false;
		}
		
		// If we got this far, then we matched the two objects
		return true;
	}
}
