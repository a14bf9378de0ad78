/*
 * Describes one array: its ArrayID, name, WWN, management server, firmware version, operational
 * state and state text, model type, and host ports, all set by the constructor. Only opStateInfo,
 * modelType and hostPorts have setters. The other fields stay fixed after construction, and those
 * fixed fields alone drive equals and hashCode.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.OperationalStateEnum;

import java.util.List;

public class SrcArrayVO {
	
	private ArrayID aid;
	private String name;
	private String wwn;
	private String mgmtServer;
	private String fwVersion;
	private OperationalStateEnum opState;
	private String opStateInfo;
	private String modelType;
	/**
	 * Holds the caller's list reference, which getHostPorts returns as is.
	 */
	private List<HostPortVO> hostPorts;
	

	public SrcArrayVO(ArrayID aid, String name, String wwn, String mgmtServer, String fwVersion,
			OperationalStateEnum opState, String opStateInfo, String modelType,List<HostPortVO> hostPorts) {
		this.aid = aid;
		this.name = name;
		this.wwn = wwn;
		this.mgmtServer = mgmtServer;
		this.fwVersion = fwVersion;
		this.opState = opState;
		this.opStateInfo = opStateInfo;
		this.modelType=modelType;
		this.hostPorts=hostPorts;
	}

	/**
	 * Returns aid.getId(), so aid must not be null here, though the constructor and the other
	 * methods accept a null aid.
	 */
	public String getArrayID() {
		return aid.getId();
	}

	public ArrayID getArrayIDObject() {
		return aid;
	}	
	public String getName() {
		return name;
	}
	
	/**
	 * Uses aid, mgmtServer, name, opState and wwn but not fwVersion. Because equals checks all of
	 * these plus fwVersion, equal arrays still hash alike, and two arrays that differ only in
	 * fwVersion share a hash but compare unequal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((aid == null) ? 0 : aid.hashCode());
		result = prime * result + ((mgmtServer == null) ? 0 : mgmtServer.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((opState == null) ? 0 : opState.hashCode());
		result = prime * result + ((wwn == null) ? 0 : wwn.hashCode());
		return result;
	}
	/**
	 * opStateInfo, modelType and hostPorts are ignored, so two arrays that differ only in these
	 * settable fields compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SrcArrayVO other = (SrcArrayVO) obj;
		if (aid == null) {
			if (other.aid != null)
				return false;
		} else if (!aid.equals(other.aid))
			return false;
		if (fwVersion == null) {
			if (other.fwVersion != null)
				return false;
		} else if (!fwVersion.equals(other.fwVersion))
			return false;
		if (mgmtServer == null) {
			if (other.mgmtServer != null)
				return false;
		} else if (!mgmtServer.equals(other.mgmtServer))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (opState == null) {
			if (other.opState != null)
				return false;
		} else if (!opState.equals(other.opState))
			return false;
		if (wwn == null) {
			if (other.wwn != null)
				return false;
		} else if (!wwn.equals(other.wwn))
			return false;
		return true;
	}
	
	
	/**
	 * Includes every field; hostPorts prints through the list's own toString, which calls toString
	 * on each HostPortVO.
	 */
	@Override
	public String toString() {
		return "SrcArrayVO [aid=" + aid + ", name=" + name + ", wwn=" + wwn + ", mgmtServer=" + mgmtServer + ", fwVersion="
				+ fwVersion + ", opState=" + opState + ", opStateInfo=" + opStateInfo + ", modelType=" + modelType
				+ ", hostPorts=" + hostPorts + "]";
	}

	public String getWwn() {
		return wwn;
	}

	public String getMgmtServer() {
		return mgmtServer;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public OperationalStateEnum getOpState() {
		return opState;
	}

	public String getOpStateInfo() {
		return opStateInfo;
	}

	public void setOpStateInfo(String opStateInfo) {
		this.opStateInfo = opStateInfo;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public List<HostPortVO> getHostPorts() {
		return hostPorts;
	}

	public void setHostPorts(List<HostPortVO> hostPorts) {
		this.hostPorts = hostPorts;
	}	
}
