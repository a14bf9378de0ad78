package com.zennoro.inform.data.file.op;

/**
 * Holds the values used to modify a virtual IP.
 * 
 */
public class TPDModifyVirtualIp extends TPDCreateVirtualIp {

	private static final long serialVersionUID = -7434111933869755234L;

	/**
	 * ID of the policy applied to the VIP to determine failover sets said VIP
	 * is a member of.
	 */
	private String policyId = null;

	/**
	 * All inherited values and the policy ID start out null.
	 */
	public TPDModifyVirtualIp() {
		super();
	}

	/**
	 * Adds no policy ID; it stays null until setPolicyId is called.
	 */
	public TPDModifyVirtualIp(String fspname, String vfsname, String ipAddress,
			String subnetMask, Integer vlanTag) {
		super(fspname, vfsname, ipAddress, subnetMask, vlanTag);
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

}
