/*
 * Mutable holder for one port's type, name, WWNs, node name, overall state and three flags; every
 * field has a setter, and the constructor fills all of them except the controller node id.
 */
package com.zennoro.inform.data.oiu;

import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.port.TPDPortType;

/**
 * OIU Port Data Class
 * 
 *
 */

public class OIUPort
{
	private TPDPortType type = null;
	private String name = null;
	private String portWWN = null;
	private String nodeWWN = null;
	private String nodeName = null;
	private TPDOverallState status = null;
	/**
	 * These defaults never survive construction, since the constructor overwrites all three flags
	 * with its arguments, which may be null because the type is Boolean.
	 */
	private Boolean isReady = false;
	private Boolean isOffline = true;
	private Boolean isFree = false;
	/**
	 * Not a constructor parameter, so it stays null until setControllerNodeId is called.
	 */
	private Long controllerNodeId = null;
	
	/**
	 * Parameter order is port WWN then node WWN; OIUUtils relies on this when it passes a TPD
	 * port's UID and then its array UID.
	 */
	public OIUPort(TPDPortType type, String name, String portWWN, String nodeWWN, String nodeName, TPDOverallState status, Boolean isReady, Boolean isOffline, Boolean isFree)
	{
		this.type = type;
		this.name = name;
		this.portWWN = portWWN;
		this.nodeWWN = nodeWWN;
		this.nodeName = nodeName;
		this.status = status;
		this.isReady = isReady;
		this.isOffline = isOffline;
		this.isFree = isFree;
	}
	

	public TPDPortType getPortType() {
		return type;
	}

	public void setPortType(TPDPortType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortWWN() {
		return portWWN;
	}

	public void setPortWWN(String portWWN) {
		this.portWWN = portWWN;
	}

	public String getNodeWWN() {
		return nodeWWN;
	}

	public void setNodeWWN(String nodeWWN) {
		this.nodeWWN = nodeWWN;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public TPDOverallState getStatus() {
		return status;
	}

	public void setStatus(TPDOverallState status) {
		this.status = status;
	}

	/**
	 * Returns the boxed value, so a caller that unboxes it into a boolean gets a
	 * NullPointerException when the flag was set to null.
	 */
	public Boolean isOffline() {
		return isOffline;
	}

	public void setOffline(Boolean isOffline) {
		this.isOffline = isOffline;
	}

	public Boolean isReady() {
		return isReady;
	}

	public void setReady(Boolean isReady) {
		this.isReady = isReady;
	}

	public Boolean isFree() {
		return isFree;
	}

	public void setFree(Boolean isFree) {
		this.isFree = isFree;
	}


	public Long getControllerNodeId() {
		return controllerNodeId;
	}


	public void setControllerNodeId(Long controllerNodeId) {
		this.controllerNodeId = controllerNodeId;
	}



}
