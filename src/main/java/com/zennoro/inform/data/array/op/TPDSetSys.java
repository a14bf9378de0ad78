/*
 * Collects the system settings to change in one request, together with optional descriptors and a
 * new system name. A setting counts as unset while it holds its initial value: -1 for numbers, and
 * null for strings and Boolean wrappers. The Boolean wrappers are therefore tri-state: unset, true
 * or false. The overprovisioning ratios are kept as strings, not floats. Host DIF can be read as a
 * Boolean or rendered as "yes" or "no".
 */
package com.zennoro.inform.data.array.op;

import com.zennoro.inform.data.array.TPDArrayDescriptors;

public class TPDSetSys  {

	private TPDArrayDescriptors descriptors=null;
	private String newName=null;
	private long rawSpaceAlertFC=-1l;
	private long rawSpaceAlertNL=-1l;
	private long rawSpaceAlertSSD=-1l;
	private Boolean remoteSysLog=null;
	private String remoteSysLogHost=null;
	private Boolean copySpaceReclaim=null;
	private long maxVolumeRetention=-1l;
	private String ntpServer=null;
	private String dnsServer=null;
	private int minPasswordLength=-1;
	private String serviceProcessorId=null;
	private Boolean disableDedup=null;
	private long allowWrtbackSingleNode=-1l;
	private long allowWrtbackUpgrade=-1l;
	private Boolean disableCompr=null;
	private Boolean hostDIF=null;
	private String hostDIFTemplate=null;

	/**
	 * Kept as strings, so a ratio reaches readers as exactly the text a caller set, with no float
	 * parsing or rounding.
	 */
	private String overprovRatioLimit=null;
	private String overprovRatioWarning=null;

	/**
	 * Both one-argument constructors delegate to the two-argument one and leave the other value
	 * null.
	 */
	public TPDSetSys(TPDArrayDescriptors descriptors) {
		this(descriptors, null);
	}
	public TPDSetSys(String newName) {
		this(null, newName);
	}
	public TPDSetSys(TPDArrayDescriptors descriptors, String newName) {
		this.descriptors = descriptors;
		this.newName=newName;
	}
	public void setDescriptors(TPDArrayDescriptors descriptors) {
		this.descriptors = descriptors;
	}
	public void setNewName(String newName) {
		this.newName = newName;
	}


	public void setRawSpaceAlertFC(long rawSpaceAlertFC) {
		this.rawSpaceAlertFC = rawSpaceAlertFC;
	}
	public void setRawSpaceAlertNL(long rawSpaceAlertNL) {
		this.rawSpaceAlertNL = rawSpaceAlertNL;
	}
	public void setRawSpaceAlertSSD(long rawSpaceAlertSSD) {
		this.rawSpaceAlertSSD = rawSpaceAlertSSD;
	}
	public void setRemoteSysLog(Boolean remoteSysLog) {
		this.remoteSysLog = remoteSysLog;
	}
	public void setRemoteSysLogHost(String remoteSysLogHost) {
		this.remoteSysLogHost = remoteSysLogHost;
	}
	/**
	 * Takes a primitive boolean, so once it is called copySpaceReclaim can no longer be returned
	 * to null (unset) through this setter.
	 */
	public void setCopySpaceReclaim(boolean copySpaceReclaim) {
		this.copySpaceReclaim = copySpaceReclaim;
	}
	public void setMaxVolumeRetention(long maxVolumeRetention) {
		this.maxVolumeRetention = maxVolumeRetention;
	}
	public void setAllowWrtbackSingleNode(long allowWrtbackSingleNode) {
		this.allowWrtbackSingleNode = allowWrtbackSingleNode;
	}
	public void setHostDIF(Boolean hostDIF) {
		this.hostDIF = hostDIF;
	}
	public void setHostDIFTemplate(String hostDIFTemplate) {
		this.hostDIFTemplate = hostDIFTemplate;
	}
	public void setAllowWrtbackUpgrade(long allowWrtbackUpgrade) {
		this.allowWrtbackUpgrade = allowWrtbackUpgrade;
	}
	public void setNtpServer(String ntpServer) {
		this.ntpServer = ntpServer;
	}
	public void setDnsServer(String dnsServer) {
		this.dnsServer = dnsServer;
	}
	public void setServiceProcessorId(String serviceProcessorId) {
		this.serviceProcessorId = serviceProcessorId;
	}
	public TPDArrayDescriptors getDescriptors() {
		return descriptors;
	}
	public String getNewName() {
		return newName;
	}

	public long getRawSpaceAlertFC() {
		return rawSpaceAlertFC;
	}

	public long getRawSpaceAlertNL() {
		return rawSpaceAlertNL;
	}

	public long getRawSpaceAlertSSD() {
		return rawSpaceAlertSSD;
	}

	public Boolean isRemoteSysLog() {
		return remoteSysLog;
	}
	public String getRemoteSysLogHost() {
		return remoteSysLogHost;
	}
	public Boolean isCopySpaceReclaim() {
		return copySpaceReclaim;
	}
	public long getMaxVolumeRetention() {
		return maxVolumeRetention;
	}
	public String getNtpServer() {
		return ntpServer;
	}
	public String getDnsServer() {
		return dnsServer;
	}
	public String getServiceProcessorId() {
		return serviceProcessorId;
	}
	public int getMinPasswordLength() {
		return minPasswordLength;
	}
	public void setMinPasswordLength(int minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}
	public String getOverprovRatioLimit() {
		return overprovRatioLimit;
	}
	public void setOverprovRatioLimit(String overprovRatioLimit) {
		this.overprovRatioLimit = overprovRatioLimit;
	}
	public String getOverprovRatioWarning() {
		return overprovRatioWarning;
	}
	/**
	 * Maps the tri-state flag to text: null stays null, true becomes "yes" and false becomes "no".
	 * isHostDIF returns the raw Boolean.
	 */
	public String getHostDIF() {
		if (hostDIF==null)
			return null;
		
		return hostDIF ? "yes" : "no";
	}
	public Boolean isHostDIF() {
		return hostDIF;
	}	
	public String getHostDIFTemplate() {
		return hostDIFTemplate;
	}
	public long getAllowWrtbackSingleNode() {
		return allowWrtbackSingleNode;
	}
	public long getAllowWrtbackUpgrade() {
		return allowWrtbackUpgrade;
	}	
	public void setOverprovRatioWarning(String overprovRatioWarning) {
		this.overprovRatioWarning = overprovRatioWarning;
	}
	public Boolean isDisableDedup() {
		return disableDedup;
	}
	public void setDisableDedup(Boolean disableDedup) {
		this.disableDedup = disableDedup;
	}

	public Boolean isDisableCompr() {
		return disableCompr;
	}
	/**
	 * Stores the disable flag as given, without negation, and null leaves compression unset.
	 */
	public void setDisableCompr(Boolean disableCompr) {
		this.disableCompr = disableCompr;
	}

}
