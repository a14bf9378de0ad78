/*
 * Fibre channel form of a host path. It adds the host WWN as a BigInteger and the FC agent details
 * to the common path fields, and folds both into the property comparison.
 */
package com.zennoro.inform.data.host;

import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

/**
 * Object for holding Host Path information for fibre channel (FC)
 * 
 *
 */
public class TPDFCHostPath extends TPDHostPath {

	private static final long serialVersionUID = 1L;
	
	private BigInteger hostWWN = null;
	private TPDFCAgentInfo agentInfo = null;
	
	public TPDFCHostPath() {
		super();
	}
	
	public TPDFCHostPath(String UID, String parentUID) {
		super(UID, parentUID);
	}
	
	public void setHostWWN(BigInteger hostWWN) {
		this.hostWWN = hostWWN;
	}
	
	public void setAgentInfo(TPDFCAgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}
	
	public BigInteger getHostWWN() {
		return this.hostWWN;
	}
	
	public TPDFCAgentInfo getAgentInfo() {
		return this.agentInfo;
	}

	/**
	 * Checks the inherited path fields first, then the WWN through TPDCompareUtil.equals and the
	 * agent details through TPDCompareUtil.equalProperties. The other object must itself be an FC
	 * host path.
	 */
	@Override
	public boolean equalProperties(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof TPDFCHostPath)) {
			return false;
		}
		if (!super.equalProperties(object)) {
			return false;
		}
		TPDFCHostPath other = (TPDFCHostPath)object;
		
		if (!TPDCompareUtil.equals(hostWWN, other.hostWWN)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(agentInfo, other.agentInfo)) {
			return false;
		}
		return true;
	}
}
