/*
 * Describes one host port: its port and node WWNs, a friendly name, a port type, optional partner
 * WWNs, ready, offline and free flags, an overall status and a controller node ID. The constructor
 * sets the identifying fields, and setters fill in the rest later. toString joins the set values
 * with commas.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.HostPortTypeEnum;
import com.zennoro.inform.oiu.utils.WWN64;

import java.math.BigInteger;

public class HostPortVO {

	private WWN64 portWWN;
	private WWN64 nodeWWN;
	private String friendlyName;
	private HostPortTypeEnum type;
	private BigInteger partnerPortWWN; // null if N/A
	private BigInteger partnerNodeWWN; // null if N/A
	private Boolean isReady; // null if N/A
	/**
	 * Like isReady, isOffline and isFree are Boolean objects that start as null, and toString
	 * leaves them out while they are null.
	 */
	private Boolean isOffline;
	private Boolean isFree;
	private TPDOverallState status = null;
	/**
	 * Stored only for its getter and setter; toString does not output it.
	 */
	private Long controllerNodeID;

	/**
	 * Partner WWNs, the three flags, status and controllerNodeID all start as null here.
	 */
	public HostPortVO(WWN64 portWWN, WWN64 nodeWWN, String friendlyName, HostPortTypeEnum type) {
		this.portWWN = portWWN;
		this.nodeWWN = nodeWWN;
		this.friendlyName = friendlyName;
		this.type = type;
	}

	/**
	 * Always starts with the friendly name and the converted type, then adds each optional field
	 * only when it is not null. For example, with name p1, type string T and only portWWN w set,
	 * the result is "p1,T,w". Because null fields are skipped, a value's position in the output
	 * depends on which earlier fields are set.
	 */
	@Override
	public String toString() {
		String hostPortVO = "";
		// A null friendlyName is written as "null", because Java string concatenation does that.
		hostPortVO += friendlyName + "," + EnumToStringConverter.getHostPortTypeString(type);
		if (portWWN != null)
			hostPortVO += "," + portWWN.toString();
		if (nodeWWN != null)
			hostPortVO += "," + nodeWWN.toString();
		// The partner WWNs are BigInteger values, so they print as decimal numbers, unlike the
		// WWN64 fields before them, which use their own toString.
		if (partnerPortWWN != null)
			hostPortVO += "," + partnerPortWWN.toString();
		if (partnerNodeWWN != null)
			hostPortVO += "," + partnerNodeWWN.toString();
		if (isReady != null)
			hostPortVO += "," + isReady;
		if (isOffline != null)
			hostPortVO += "," + isOffline;
		if (isFree != null)
			hostPortVO += "," + isFree;
		if (status != null)
			hostPortVO += "," + status;
		return hostPortVO;
	}

	public WWN64 getPortWWN() {
		return portWWN;
	}

	public void setPortWWN(WWN64 portWWN) {
		this.portWWN = portWWN;
	}

	public WWN64 getNodeWWN() {
		return nodeWWN;
	}

	public void setNodeWWN(WWN64 nodeWWN) {
		this.nodeWWN = nodeWWN;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public HostPortTypeEnum getType() {
		return type;
	}

	public void setType(HostPortTypeEnum type) {
		this.type = type;
	}

	public BigInteger getPartnerPortWWN() {
		return partnerPortWWN;
	}

	public void setPartnerPortWWN(BigInteger partnerPortWWN) {
		this.partnerPortWWN = partnerPortWWN;
	}

	public BigInteger getPartnerNodeWWN() {
		return partnerNodeWWN;
	}

	public void setPartnerNodeWWN(BigInteger partnerNodeWWN) {
		this.partnerNodeWWN = partnerNodeWWN;
	}

	public Boolean getIsReady() {
		return isReady;
	}

	public void setIsReady(Boolean isReady) {
		this.isReady = isReady;
	}

	public Boolean getIsOffline() {
		return isOffline;
	}

	public void setIsOffline(Boolean isOffline) {
		this.isOffline = isOffline;
	}

	public Boolean getIsFree() {
		return isFree;
	}

	public void setIsFree(Boolean isFree) {
		this.isFree = isFree;
	}

	public TPDOverallState getStatus() {
		return status;
	}

	public void setStatus(TPDOverallState status) {
		this.status = status;
	}

	/**
	 * @return the controllerNodeID
	 */
	public Long getControllerNodeID() {
		return controllerNodeID;
	}

	/**
	 * @param controllerNodeID
	 *            the controllerNodeID to set
	 */
	public void setControllerNodeID(Long controllerNodeID) {
		this.controllerNodeID = controllerNodeID;
	}

}
