/*
 * Holds one snapshot of array-wide system settings: raw space alert limits for FC, NL and SSD
 * drives, remote syslog, copy space reclaim, volume retention, sparing, RAID permissions, dedup,
 * host DIF, overprovisioning ratios, write-back limits, persona profile and compression support.
 * Callers fill it through setters and read it through getters. update overwrites an existing
 * instance in place from another one, so code holding this reference sees the new values.
 * equalProperties checks every field and reports whether two snapshots carry the same settings.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.base.TPDUpdateable;

import org.apache.commons.lang3.StringUtils;

public class TPDSystemParameters implements TPDUpdateable {


	private static final long serialVersionUID = 1L;


	/**
	 * Numeric settings start at -1 (and -1f for the ratios), so a field that no setter has touched
	 * can be told apart from a real zero.
	 */
	private long rawSpaceAlertFC=-1l;
	private long rawSpaceAlertNL=-1l;
	private long rawSpaceAlertSSD=-1l;
	private boolean remoteSysLog=false;
	private String remoteSysLogHost=null;
	private boolean copySpaceReclaim=false;
	private long maxVolumeRetention=-1l;
	private String sparingAlgorithm=null;	
	/**
	 * These flags are Boolean wrappers that start null, which leaves them in a third "not
	 * reported" state. Their setters take a primitive boolean, so after a setter call they are
	 * never null, but update can still copy a null in from another instance.
	 */
	private Boolean allowR5OnNLDrives = null;
	private Boolean allowR5OnFCDrives = null;
	private Boolean allowR0 = null;
	private Boolean disableDedup = null;
	private Boolean hostDIF = null;
	private String hostDIFTemplate = null;
	private float overprovRatioLimit = -1f;
	private float overprovRatioWarning = -1f;
	private long allowWrtbackSingleNode=-1l;
	private long allowWrtbackUpgrade=-1l;
	private String personaProfile=null;
	/**
	 * Defaults to false, so compression counts as unsupported until setSupportsCompression runs or
	 * update copies a value in.
	 */
	private boolean supportsCompression = false; 
	private boolean configured = false;

	public void setRawSpaceAlertFC(long rawSpaceAlertFC) {
		this.rawSpaceAlertFC = rawSpaceAlertFC;
	}
	public void setRawSpaceAlertNL(long rawSpaceAlertNL) {
		this.rawSpaceAlertNL = rawSpaceAlertNL;
	}
	public void setRawSpaceAlertSSD(long rawSpaceAlertSSD) {
		this.rawSpaceAlertSSD = rawSpaceAlertSSD;
	}
	public void setRemoteSysLog(boolean remoteSysLog) {
		this.remoteSysLog = remoteSysLog;
	}
	public void setRemoteSysLogHost(String remoteSysLogHost) {
		this.remoteSysLogHost = remoteSysLogHost;
	}
	public void setCopySpaceReclaim(boolean copySpaceReclaim) {
		this.copySpaceReclaim = copySpaceReclaim;
	}
	public void setMaxVolumeRetention(long maxVolumeRetention) {
		this.maxVolumeRetention = maxVolumeRetention;
	}
	public void setSparingAlgorithm(String sparingAlgorithm) {
		this.sparingAlgorithm = sparingAlgorithm;
	}
	public void setAllowR5OnNLDrives(boolean allowR5OnNLDrives) {
		this.allowR5OnNLDrives = allowR5OnNLDrives;
	}
	public void setAllowR5OnFCDrives(boolean allowR5OnFCDrives) {
		this.allowR5OnFCDrives = allowR5OnFCDrives;
	}
	public void setAllowR0(boolean allowR0) {
		this.allowR0 = allowR0;
	}
	public void setDisableDedup(boolean disableDedup) {
		this.disableDedup = disableDedup;
	}
	public void setHostDIF(boolean hostDIF) {
		this.hostDIF = hostDIF;
	}
	public void setHostDIFTemplate(String hostDIFTemplate) {
		this.hostDIFTemplate = hostDIFTemplate;
	}
	public void setOverprovRatioLimit(float overprovRatioLimit) {
		this.overprovRatioLimit = overprovRatioLimit;
	}
	public void setOverprovRatioWarning(float overprovRatioWarning) {
		this.overprovRatioWarning = overprovRatioWarning;
	}
	public void setAllowWrtbackSingleNode(long allowWrtbackSingleNode) {
		this.allowWrtbackSingleNode = allowWrtbackSingleNode;
	}
	public void setAllowWrtbackUpgrade(long allowWrtbackUpgrade) {
		this.allowWrtbackUpgrade = allowWrtbackUpgrade;
	}
	public void setConfigured(boolean configured) {
		this.configured = configured;
	}
	public void setPersonaProfile(String personaProfile) {
		this.personaProfile = personaProfile;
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
	public boolean isRemoteSysLog() {
		return remoteSysLog;
	}
	public String getRemoteSysLogHost() {
		return remoteSysLogHost;
	}
	public boolean isCopySpaceReclaim() {
		return copySpaceReclaim;
	}
	public long getMaxVolumeRetention() {
		return maxVolumeRetention;
	}
	public String getSparingAlgorithm() {
		return sparingAlgorithm;
	}
	public Boolean isAllowR5OnNLDrives() {
		return allowR5OnNLDrives;
	}
	public Boolean isAllowR5OnFCDrives() {
		return allowR5OnFCDrives;
	}
	public Boolean isAllowR0() {
		return allowR0;
	}
	public Boolean isDisableDedup() {
		return disableDedup;
	}
	public Boolean isHostDIF() {
		return hostDIF;
	}
	public String getHostDIFTemplate() {
		return hostDIFTemplate;
	}
	public float getOverprovRatioLimit() {
		return overprovRatioLimit;
	}
	public float getOverprovRatioWarning() {
		return overprovRatioWarning;
	}
	public long getAllowWrtbackSingleNode() {
		return allowWrtbackSingleNode;
	}
	public long getAllowWrtbackUpgrade() {
		return allowWrtbackUpgrade;
	}
	public boolean isConfigured() {
		return configured;
	}
	public String getPersonaProfile() {
		return personaProfile;
	}
	/**
	 * The argument is a disable flag and the stored value is its negation: passing true stores
	 * false, and passing false stores true. Callers therefore pass the disabled state, not the
	 * supported state.
	 */
	public void setSupportsCompression(boolean disableCompr) {
		this.supportsCompression = !disableCompr;
	}
	public boolean getSupportsCompression() {
		return supportsCompression;
	}
	/**
	 * A null argument leaves this instance unchanged. Any other type throws
	 * IllegalArgumentException naming that class. Otherwise every field is overwritten, nulls and
	 * -1 values included, so fields unset in the source are reset here too.
	 */
	public void update(Object obj) {
		if (obj==null)
			return;

		if (!(obj instanceof TPDSystemParameters))
			throw new IllegalArgumentException("Invalid object "+obj.getClass().getName());

		TPDSystemParameters param=(TPDSystemParameters)obj;

		// The fields are read directly rather than through getters or setters. This matters for
		// supportsCompression, whose setter negates its argument; going through it would invert
		// the copied value.
		rawSpaceAlertFC=param.rawSpaceAlertFC;
		rawSpaceAlertNL=param.rawSpaceAlertNL;
		rawSpaceAlertSSD=param.rawSpaceAlertSSD;
		remoteSysLog=param.remoteSysLog;
		remoteSysLogHost=param.remoteSysLogHost;
		copySpaceReclaim=param.copySpaceReclaim;
		maxVolumeRetention=param.maxVolumeRetention;
		sparingAlgorithm=param.sparingAlgorithm;
		allowR5OnNLDrives=param.allowR5OnNLDrives;
		allowR5OnFCDrives=param.allowR5OnFCDrives;
		allowR0=param.allowR0;
		disableDedup=param.disableDedup;
		hostDIF=param.hostDIF;
		hostDIFTemplate=param.hostDIFTemplate;
		overprovRatioLimit=param.overprovRatioLimit;
		overprovRatioWarning=param.overprovRatioWarning;
		allowWrtbackSingleNode=param.allowWrtbackSingleNode;
		allowWrtbackUpgrade=param.allowWrtbackUpgrade;
		configured=param.configured;
		personaProfile = param.personaProfile;
		supportsCompression = param.supportsCompression;
	}
	/**
	 * Returns false for null or for any other type, then compares the fields one by one and stops
	 * at the first mismatch. Strings go through StringUtils.equals, which treats two nulls as
	 * equal and a null and a non-null as different.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if (obj==null)
			return false;

		if (!(obj instanceof TPDSystemParameters))
			return false;

		TPDSystemParameters param=(TPDSystemParameters)obj;

		if (rawSpaceAlertFC!=param.rawSpaceAlertFC)
			return false;

		if (rawSpaceAlertNL!=param.rawSpaceAlertNL)
			return false;

		if (rawSpaceAlertSSD!=param.rawSpaceAlertSSD)
			return false;

		if (remoteSysLog!=param.remoteSysLog)
			return false;

		if (!StringUtils.equals(remoteSysLogHost, param.remoteSysLogHost))
			return false;

		if (copySpaceReclaim!=param.copySpaceReclaim)
			return false;

		if (maxVolumeRetention!=param.maxVolumeRetention)
			return false;

		if (!StringUtils.equals(sparingAlgorithm, param.sparingAlgorithm))
			return false;

		if (allowR5OnNLDrives!=param.allowR5OnNLDrives)
			return false;

		if (allowR5OnFCDrives!=param.allowR5OnFCDrives)
			return false;

		if (allowR0!=param.allowR0)
			return false;

		if (disableDedup!=param.disableDedup)
			return false;

		if (hostDIF!=param.hostDIF)
			return false;

		if (!StringUtils.equals(hostDIFTemplate, param.hostDIFTemplate))
			return false;

		// The ratios are compared exactly as floats, so two values that differ only in the last
		// bit count as different, while two untouched defaults (-1f) match.
		if (overprovRatioLimit!=param.overprovRatioLimit)
			return false;

		if (overprovRatioWarning!=param.overprovRatioWarning)
			return false;

		if (allowWrtbackSingleNode!=param.allowWrtbackSingleNode)
			return false;

		if (allowWrtbackUpgrade!=param.allowWrtbackUpgrade)
			return false;

		if (configured!=param.configured)
			return false;

		if (!StringUtils.equals(personaProfile, param.personaProfile))
			return false;

		// The stored value is compared, not the argument originally given to the setter. An
		// instance set with disable true and one set with false therefore differ here.
		if (supportsCompression!=param.supportsCompression)
			return false;

		return true;
	}


}
