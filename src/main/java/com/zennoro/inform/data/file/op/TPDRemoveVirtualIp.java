package com.zennoro.inform.data.file.op;

/**
 * This POJO encapsulates the data that needs to be passed downward to provide
 * the removal of a virtual IP from a virutal file server.
 * 
 */
public class TPDRemoveVirtualIp {

	/**
	 * FSP Name
	 */
	private String fspName = null;

	/**
	 * VFS Name
	 */
	private String vfsName = null;

	/**
	 * ID of the policy of the VIP to be removed.
	 */
	private String policyId = null;

	public String getVfsName() {
		return vfsName;
	}

	public void setVfsName(String vfsName) {
		this.vfsName = vfsName;
	}

	public String getFspName() {
		return fspName;
	}

	public void setFspName(String fspName) {
		this.fspName = fspName;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

}
