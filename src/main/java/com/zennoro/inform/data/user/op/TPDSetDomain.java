/*
 * Extends the create-domain request with a new domain name and a marker value that asks for the
 * max volume retention to be unset.
 */
package com.zennoro.inform.data.user.op;

public class TPDSetDomain extends TPDCreateDomain {
	
	private static final long serialVersionUID = -5604995237400061941L;

	/**
	 * Passing -100 as maxVolumeRetention means unset: getMaxVolumeRetention then reports -1 and
	 * isUnsetMaxVolumeRetention reports true.
	 */
	public static int UNSET_MAX_VV_RETENTION = -100;
	
	private String newDomainName = null;

	public TPDSetDomain(String domainName, 
			            String newDomainName,
	                    String comment, 
	                    long maxVolumeRetention) {
		super(domainName, comment, maxVolumeRetention);
		this.newDomainName = newDomainName;
	}

	public String getNewDomainName() {
		return newDomainName;
	}

	@Override
	public long getMaxVolumeRetention() {
		if(maxVolumeRetention == UNSET_MAX_VV_RETENTION)
			return -1;
		else
			return maxVolumeRetention;
	}
		
	public boolean isUnsetMaxVolumeRetention() {
		if(maxVolumeRetention == UNSET_MAX_VV_RETENTION)
			return true;
		else
			return false;
	}
}
