/*
 * Holds one storage volume's properties in final fields and derives from them its provisioning
 * type, space and savings figures, export and remote copy state, and copy-related facts. Every
 * instance is made from the nested Builder. The Builder can be filled by hand, seeded from an
 * existing volume, or filled by Jackson, which reads the "@class" property and calls the builder's
 * set-prefixed methods. build() passes the builder to the constructor, which copies each value and
 * sends the collections through unmodifiable. Many getters return -1 or null to mean "not
 * applicable", and most derived methods rest on the two classifiers getType and getTpType.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.DefaultValues;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.pm.TPDPMType;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Object representation of a volume.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
@JsonDeserialize(builder = TPDVolume.Builder.class)
public class TPDVolume extends TPDProvisioningObject implements Immutable, Shadowable
{
	private static final long serialVersionUID = 1L;

	private final boolean started;
	/**
	 * Node ids start at -1 in the Builder when no value is set.
	 */
	private final long masterNode;
	private final long replicantNode;
	private final long replicantNode2;
	private final boolean readOnly;
	private final boolean baseTP;
	private final boolean snapDynamic;
	private final boolean multiSpace;
	private final boolean snapDisabled;
	private final boolean peer;
	/**
	 * Relation ids use -1 for "none"; getType classifies the volume from parentID and physParentID
	 * alone.
	 */
	private final long parentID;
	private final long physParentID;
	private final long roChildID;
	/**
	 * rwChildID also feeds hasCopySpace, where a read-only volume with a read-write child can lose
	 * its copy space.
	 */
	private final long rwChildID;
	private final long copyOfID;
	private final String copyOfName;
	/**
	 * getTotalSpace and getUsedSize read these spaces directly, so they must be set before those
	 * methods run.
	 */
	private final TPDVolumeSpace adminSpace;
	private final TPDVolumeSpace snapSpace;
	private final TPDVolumeSpace userSpace;
	private final TPDSpace virtualSpace;
	/**
	 * Kept as hex text and parsed into a BigInteger only when getWWN is called.
	 */
	private final String wwn;
	private final TPDVolumePolicy policy;
	private final long copyCpgID;
	private final String copyCpgName;
	private final long userCpgID;
	private final String userCpgName;
	/**
	 * The first threshold pair serves user space of thin types, and copy space of CPVV volumes
	 * without 2SD. The second pair serves only copy space when supports2sd is true.
	 */
	private final long allocWarning;
	private final long allocLimit;
	private final long allocWarning2;
	private final long allocLimit2;
	private final TPDCalendar createTime;
	private final TPDCalendar retentionTime;
	private final TPDCalendar expirationTime;
	private final TPDCalendar spaceCalcTime;
	private final String comments;
	private final TPDLdData userLdSettings;
	private final TPDLdData snapLdSettings;
	private final TPDLdData adminLdSettings;
	private final int sectorsPerTrack;
	private final int headsPerCylinder;
	private final int vlunSectorSize;
	private final TPDSpaceAlerts userSpaceAlerts;
	private final TPDSpaceAlerts snapSpaceAlerts;
	private final TPDSpaceAlerts adminSpaceAlerts;
	private final boolean physCopyInProgress;
	/**
	 * This flag changes the tp type choice, the copy thresholds, the copy space check and which LD
	 * settings describe the device.
	 */
	private final boolean supports2sd; 
	private final long userTuneTask;
	private final long copyTuneTask;
	private final long physicalCopyTask;
	private final String remoteCopyGroup;
	private final String textRCopyState;
	private final TPDXlatType remoteCopyState;
	private final TPDRCopyVolumeAccess remoteCopyAccess;
	private final TPDXlatType remoteCopySyncState;
	/**
	 * Keyed by host name, host set name and host path text, each valued by export state; null
	 * means no data and some getters treat it differently from an empty map.
	 */
	private final ImmutableMap<String, TPDExportState> hostExportMap;
	private final ImmutableMap<String, TPDExportState> hostSetExportMap;
	private final ImmutableMap<String, TPDExportState> hostPathExportMap;
	private final ImmutableList<TPDBaseObject> cpgSpaceDistribution;
	/**
	 * For peer volumes, whether this map is null, empty or non-empty decides getPMType.
	 */
	private final ImmutableMap<String, Long> pendingExports;
	private final String keptName;
	private final int blockSize;
	/**
	 * ddcSize and ddsSize add up to getTotalTDDVUsed, and ddsSize is also counted in used size for
	 * DEDUP volumes.
	 */
	private final long ddcSize;
	private final long ddsSize;
	private final float dedupeRatio;
	private final long tdvvWrittenSize;
	/**
	 * Together with baseTP and snapDynamic this marks a DEDUP volume in getTpType.
	 */
	private final boolean tdvv;
	/**
	 * Free text checked by isDDsVolume; getTpType does not read it.
	 */
	private final String txtTpType;
	private final String tpvvCompr;
	private final long comprNumTte;
	private final long comprNumSd;
	private final String tdvvVersion;
	private final long hostWritten;

	
	//------------dedup methods---------------

	/**
	 * @return Size of deduplicated space this volume is refrencing, if any, in bytes.
	 */
	public long getDDCSize() {
		return ddcSize;
	}

	/**
	 * @return Size of the deduplicated data dictionary space being used by this volume, if any, in bytes.
	 */
	public long getDDSSize() {
		return ddsSize;
	}

	/**
	 * 
	 * @return The dedupe ratio of the base array. value=0 indicates that volume does  not support dedupe, or the dedupe ratio could not be calculated
	 */
	public float getDedupeRatio() {
		return dedupeRatio ;
	}
	
	/**
	 * Feeds getDedupeSaving, where a value of 0 or less makes the saving 0.
	 */
	public long getTdvvWrittenSize() {
		return tdvvWrittenSize;
	}
	
	/**
	 * Compaction ratio is the virtual size of the volume, divided by the used size.
	 * @return the compaction ratio, or 0 if the used size is not positive.
	 */
	public float getCompactionRatio() { 
		// Virtual size stays 0 when no virtual space is set, so the ratio is then 0 as well.
		// Example: a virtual total of 1000 and a used size of 250 give 4.0, and a used size of 0
		// returns 0 instead of dividing.
		long virtualSize = 0;
		long usedSize = getUsedSize();
		if (virtualSpace != null) {
			virtualSize = virtualSpace.getTotal();
		}
		
		if (usedSize > 0)
		{
			// The cast makes this a float division: 1000 over 300 gives about 3.33 rather than 3.
			return (float) virtualSize / usedSize;
		}
		return 0F; 
	}
	
	/**
	 * 
	 * @return used size in bytes
	 */
	public long getUsedSize() { 
		long usedSize = 0;
		
		// DEDUP volumes also count ddsSize: user used 300 plus ddsSize 50 gives 350. userSpace
		// must be non-null in whichever branch runs.
		if (isTdvvProvisioned()) { 
			usedSize = userSpace.getUsed() + ddsSize; 
		}
		else if (isThinProvisioned()|| isFullyProvisioned()) {
			// Thin and fully provisioned types count only user space. Other cases report 0, such
			// as a BASE volume with userCpgID -1 or a peer.
			usedSize = userSpace.getUsed();
		}
		return usedSize; 
	}
	
	/**
	 * Compaction Savings in bytes aka "thin savings"
	 * @return virtualSize - used size in bytes
	 */
	public long getCompactionSaving() {   
		// Same parts as getCompactionRatio, but the result is a difference rather than a ratio.
		long virtualSize = 0;
		long usedSize = 0;
		
		if (virtualSpace != null) {
			virtualSize = virtualSpace.getTotal();
		}
		
		if (isTdvvProvisioned()) { 
			usedSize = userSpace.getUsed() + ddsSize; 
		}
		else if (isThinProvisioned()) {
			// For CPVV, BASE and PEER types usedSize stays 0, so the result is the whole virtual
			// total. Example: a virtual size of 1000 with thin user used 250 gives 750.
			usedSize = userSpace.getUsed();			
		}
		return virtualSize - usedSize; 
	}

	/**
	 * 
	 * @return returns the savings due to dedupe
	 */
	public long getDedupeSaving() { 
		// Example: written 1000, ddcSize 300 and ddsSize 100 give 1000 - 400 = 600. A written size
		// of 0 or less returns 0.
		long total = getTotalTDDVUsed(); 
		
		if (tdvvWrittenSize  > 0) { 
			return tdvvWrittenSize - total;
		}
		return 0; 
	}
	
	/**
	 * 
	 * @return total deduped vv used
	 */
	public long getTotalTDDVUsed() {
		return ddcSize + ddsSize; 
	}
	//-----------dedup methods ------------

	public String getTxtTpType() {
		return txtTpType;
	}

	public boolean isStarted() {
		return started;
	}

	public long getMasterNode() {
		return masterNode;
	}

	public long getReplicantNode() {
		return replicantNode;
	}
	
	public long getReplicantNode2()
	{
		return replicantNode2;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isBaseTP() {
		return baseTP;
	}

	/**
	 * A dedup volume is a base volume that is also allocated on a tdvv CPG
	 */
	public boolean isBaseTdvv() {
		// All three flags must hold. This is the test getTpType uses for DEDUP unless it is called
		// with ignoreDedup set.
		if (baseTP && snapDynamic && tdvv) {
			return true;
		}
		return false;
	}

	public boolean isSnapDynamic() {
		return snapDynamic;
	}

	public boolean isMultiSpace() {
		return multiSpace;
	}

	public boolean isSnapDisabled() {
		return snapDisabled;
	}

	public boolean isPeer() {
		return peer;
	}

	public long getParentID() {
		return parentID;
	}

	public long getPhysParentID() {
		return physParentID;
	}

	public long getRoChildID() {
		return roChildID;
	}

	public long getRwChildID() {
		return rwChildID;
	}

	public long getCopyOfID() {
		return copyOfID;
	}

	public String getCopyOfName() {
		return copyOfName;
	}

	public TPDVolumeSpace getAdminSpace() {
		return adminSpace;
	}

	public TPDVolumeSpace getSnapSpace() {
		return snapSpace;
	}

	public TPDVolumeSpace getUserSpace() {
		return userSpace;
	}

	/**
	 * Returns the space matching the space usage
	 * @param usage
	 * @return volume space matching the usage or null if not defined for this
	 * volume
	 */
	public TPDVolumeSpace getSpace(TPDSpaceUsage usage)
	{
		// Any other usage value falls through to null. A null usage throws NullPointerException,
		// because Java cannot switch on a null enum.
		switch(usage)
		{
		case USER: return userSpace;

		case COPY: return snapSpace;

		case ADMIN: return adminSpace;

		}
		return null;
	}
	public TPDSpace getVirtualSpace()
	{
		return virtualSpace;
	}

	public long getTotalSpace()
	{
		// Base and physical copies sum the three totals, for example 10 + 200 + 800 = 1010.
		// Virtual copies return -1 instead. All three spaces must be non-null for the sum.
		if (getType() != TPDVolumeType.VIRT_COPY)
		{
			return adminSpace.getTotal() + snapSpace.getTotal() + userSpace.getTotal();
		}
		return -1;
	}
	
	public float getSnapUsedPctVirt()
	{
		return calcUsedPctVirt(snapSpace);
	}
	

	public float getUserUsedPctVirt()
	{
		return calcUsedPctVirt(userSpace);
	}
	
	public BigInteger getWWN()
	{
		// The stored text is read as base 16, so "1F" gives 31. A missing WWN gives the shared -1
		// constant, and text that is not hex makes the BigInteger constructor throw
		// NumberFormatException.
		return (wwn == null ? DefaultValues.BIG_INT_NEG_1 : new BigInteger(wwn, 16));
	}

	public TPDVolumePolicy getPolicy() {
		return policy;
	}
	
	/**
	 * Each of these policy checks returns false when no policy is set, rather than failing.
	 */
	public boolean isPolicySystem()
	{
		return (policy != null && policy.isSystem());
	}
	
	public boolean isPolicyOneHost()
	{
		return (policy != null && policy.isOneHost());
	}
	
	public boolean isPolicyZeroDetect()
	{
		return (policy != null && policy.isZeroDetect());
	}
	
	public boolean isPolicyStaleSnapshot()
	{
		return (policy != null && policy.isStaleSnapshot());
	}
	
	public boolean isPolicyZeroFill()
	{
		// Zero fill is read from the policy's tpbZero property.
		return (policy != null && policy.isTpbZero());
	}
	
	public boolean isPolicyNoCache()
	{
		return (policy != null && policy.isNoCache());
	}
	
	public boolean isPolicyFileservice()
	{
		return (policy != null && policy.isFileservice());
	}
	
	public TPDVolumeHostDif getPolicyHostDif()
	{
		// Returns null, not a default value, when the volume has no policy.
		if(policy != null)
		{
			return policy.getPolicyHostDif();
		}
		
		return null;
	}

	public long getCopyCpgID()
	{
		// A volume that is not a virtual copy and whose tp type is plain BASE reports no copy CPG
		// (-1), whatever id is stored. Virtual copies and the other tp types (thin, CPVV, DEDUP,
		// PEER) return the stored id.
		if (!isVirtualCopy() && getTpType() == TPDTpType.BASE)
		{
			return -1;
		}
		return copyCpgID;
	}

	public String getCopyCpgName()
	{
		// Same gate as getCopyCpgID, returning null instead of -1.
		if (!isVirtualCopy() && getTpType() == TPDTpType.BASE)
		{
			return null;
		}
		return copyCpgName;
	}

	public long getUserCpgID()
	{
		return userCpgID;
	}

	public String getUserCpgName() {
		return userCpgName;
	}
	
	public long getUserAllocWarning()
	{
		// Only the thin types TPVV, TPVV_SD1 and DEDUP have a user allocation warning. Every other
		// type reports -1.
		TPDTpType tpType = getTpType();
		if (tpType == TPDTpType.TPVV || tpType == TPDTpType.TPVV_SD1 || tpType == TPDTpType.DEDUP)
		{
			return allocWarning;
		}
		return -1;
	}

	public long getUserAllocLimit()
	{
		// Same type gate as getUserAllocWarning, applied to the limit field.
		TPDTpType tpType = getTpType();
		if (tpType == TPDTpType.TPVV || tpType == TPDTpType.TPVV_SD1 || tpType == TPDTpType.DEDUP)
		{
			return allocLimit;
		}
		return -1;
	}

	public long getCopyAllocWarning()
	{
		TPDTpType tpType = getTpType();
		// With 2SD support, the second pair covers copy space of TPVV, CPVV and DEDUP volumes, and
		// TPVV_SD1 falls through to -1. Without 2SD, only CPVV gets a value, taken from the first
		// pair.
		if (supports2sd)
		{
			if (tpType == TPDTpType.TPVV || tpType == TPDTpType.CPVV || tpType == TPDTpType.DEDUP)
			{
				return allocWarning2;
			}
		}
		else
		{
			if (tpType == TPDTpType.CPVV)
			{
				return allocWarning;
			}
		}
		return -1;
	}

	public long getCopyAllocLimit()
	{
		TPDTpType tpType = getTpType();
		// Mirrors getCopyAllocWarning, using the two limit fields in place of the warning fields.
		if (supports2sd)
		{
			if (tpType == TPDTpType.TPVV || tpType == TPDTpType.CPVV || tpType == TPDTpType.DEDUP)
			{
				return allocLimit2;
			}
		}
		else
		{
			if (tpType == TPDTpType.CPVV)
			{
				return allocLimit;
			}
		}
		return -1;
	}

	public Calendar getCreateTime() {
		return TPDCalendar.toCalendar(createTime);
	}

	public boolean isRetentionTimeSet() {
		return retentionTime != null;
	}

	public Calendar getRetentionTime() {
		return TPDCalendar.toCalendar(retentionTime);
	}

	public long getRetentionTimeRemainder() {
		// Seconds until retention ends: -1 when no retention time is set, 0 once it has passed.
		return getRemainedSeconds(retentionTime);
	}

	public boolean isExpirationTimeSet() {
		return expirationTime != null;
	}

	public Calendar getExpirationTime() {
		return TPDCalendar.toCalendar(expirationTime);
	}

	public long getExpirationTimeRemainder() {
		// Seconds until expiration, with the same -1 and 0 cases as the retention remainder.
		return getRemainedSeconds(expirationTime);
	}

	public boolean isExpired() {
		// A volume without an expiration time never counts as expired.
		if (expirationTime == null) {
			return false;
		}
		// The current time is built in the expiration's own time zone, so both calendars are
		// compared under the same zone.
		Calendar now = Calendar.getInstance(expirationTime.getTimeZone());
		now.getTime(); // this force this calendar  to recalculate all differed
						// fields. This is required for proper calendar
						// timezone comparison.
		if (now.after(getExpirationTime())) {
			return true;
		}
		return false;
	}

	public Calendar getSpaceCalcTime() {
		return TPDCalendar.toCalendar(spaceCalcTime);
	}

	public String getComments() {
		return comments;
	}

	public TPDVolumeType getType() {
		// Both ids -1 gives BASE. Only physParentID set, for example 42, gives PHYS_COPY. Any
		// parentID other than -1 gives VIRT_COPY, whatever physParentID holds.
		if (parentID == -1 && physParentID == -1) {
			return TPDVolumeType.BASE;
		} else if (parentID == -1) {
			return TPDVolumeType.PHYS_COPY;
		} else {
			return TPDVolumeType.VIRT_COPY;
		}
	}

	public boolean isVirtualCopy() {
		return getType() == TPDVolumeType.VIRT_COPY;
	}
	
	public boolean isPhysicalCopy() {
		return getType() == TPDVolumeType.PHYS_COPY;
	}

	public TPDTpType getTpType()
	{
		return getTpType(false);
	}
	
	public TPDTpType getTpType(boolean ignoreDedup) {
		// Peer volumes are classified PEER before any other flag is read, so a peer is never
		// DEDUP, thin or CPVV.
		if (peer) {
			return TPDTpType.PEER;
		}
		
		// With ignoreDedup true this check is skipped, so a base tdvv volume falls into the next
		// branch and reports TPVV or TPVV_SD1.
		if (!ignoreDedup && isBaseTdvv()) {
			return TPDTpType.DEDUP;
		}
		else if (baseTP && snapDynamic) {
			// With 2SD, TPVV_SD1 is returned only when multiSpace and snapDisabled are both false.
			// The Builder defaults both to true, so a volume that leaves them unset reports TPVV.
			if (supports2sd) {
				if (multiSpace) {
					return TPDTpType.TPVV;
				} else {
					if (snapDisabled) {
						return TPDTpType.TPVV;
					} else {
						return TPDTpType.TPVV_SD1;
					}
				}
			} else {
				return TPDTpType.TPVV;
			}
		} else if (snapDynamic) {
			// snapDynamic without baseTP gives CPVV. When neither flag is set the volume is BASE.
			return TPDTpType.CPVV;
		}
		return TPDTpType.BASE;
	}

	public boolean isThinProvisioned()
	{
		// Thin here means TPVV, TPVV_SD1 or DEDUP, the same set that gates the user allocation
		// thresholds.
		TPDTpType tpType = getTpType();
		if (tpType == TPDTpType.TPVV || tpType == TPDTpType.TPVV_SD1 || tpType == TPDTpType.DEDUP)
		{
			return true;
		}
		return false;
	}
	
	public boolean isFullyProvisioned()
	{
		TPDTpType tpType = getTpType();
		// Full provisioning needs a user CPG: a BASE or CPVV volume with userCpgID -1 is neither
		// thin nor fully provisioned, so getUsedSize gives it 0.
		if ((tpType == TPDTpType.BASE || tpType == TPDTpType.CPVV) && userCpgID != -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * A tdvv volume is a volume that is allocated from a tdvv cpg
	 */
	public boolean isTdvvProvisioned()
	{
		// True only when getTpType returns DEDUP, which needs peer false and baseTP, snapDynamic
		// and tdvv all true.
		TPDTpType tpType = getTpType();
		if (tpType == TPDTpType.DEDUP) {
			return true;
		}
		return false;
	}
	
	public boolean isDDsVolume()
	{
		// Matches txtTpType against the literals "share" and "dds" using nonNullEquals.
		return TPDStringUtil.nonNullEquals(txtTpType, "share") || TPDStringUtil.nonNullEquals(txtTpType, "dds");                   
	}
	
	public TPDLdData getUserLdSettings() {
		return userLdSettings;
	}
	
	public TPDLdData getSnapLdSettings() {
		return snapLdSettings;
	}

	public TPDLdData getAdminLdSettings() {
		return adminLdSettings;
	}

	public int getSectorsPerTrack() {
		return sectorsPerTrack;
	}

	public int getHeadsPerCylinder() {
		return headsPerCylinder;
	}

	public int getVlunSectorSize() {
		return vlunSectorSize;
	}

	public TPDSpaceAlerts getUserSpaceAlerts() {
		return userSpaceAlerts;
	}

	public TPDSpaceAlerts getSnapSpaceAlerts() {
		return snapSpaceAlerts;
	}
	
	public TPDSpaceAlerts getAdminSpaceAlerts() {
		return adminSpaceAlerts;
	}

	public boolean isPhysCopyInProgress() {
		return physCopyInProgress;
	}

	public boolean isSupports2SD() {
		return supports2sd;
	}

	public long getUserTuneTask() {
		return userTuneTask;
	}
	
	public long getCopyTuneTask() {
		return copyTuneTask;
	}

	public long getPhysicalCopyTask() {
		return physicalCopyTask;
	}
	
	@Override
	public TPDDevType getDeviceType() {
		// Device type, speed and RAID all read the LD settings picked by
		// getLdSettingsData4Default. Without those settings, type and RAID fall back to UNKNOWN
		// while speed returns null.
		TPDLdData ldData = getLdSettingsData4Default();
		if (ldData != null) {
			return ldData.getDevType();
		} else {
			return TPDDevType.UNKNOWN;
		}
	}
	
	/**
	 * Returns the device speed enum, or null if no LD settings are available.
	 * @return TPDDevSpeed
	 */
	@Override
	public TPDDevSpeed getDeviceSpeed() {
		TPDLdData ldData = getLdSettingsData4Default();
		if (ldData != null) {
			return ldData.getSpeed();
		}
		return null;
	}

	@Override
	public TPDRaid getRaid() {
		TPDLdData ldData = getLdSettingsData4Default();
		if (ldData != null) {
			return ldData.getRaid();
		} else {
			return TPDRaid.UNKNOWN;
		}
	}

	public String getRemoteCopyGroup() {
		return remoteCopyGroup;
	}

	public String getTextRCopyState() {
		return textRCopyState;
	}

	public TPDXlatType getRemoteCopyState() {
		return remoteCopyState;
	}

	public TPDRCopyVolumeAccess getRemoteCopyAccess() {
		return remoteCopyAccess;
	}

	public TPDXlatType getRemoteCopySyncState() {
		return remoteCopySyncState;
	}

	public List<String> getExportHostNames() {
		// A null map gives null, not an empty list. Otherwise the keys are turned into a list by
		// TPDCollectionUtil.create.
		if (hostExportMap == null) {
			return null;
		}
		return TPDCollectionUtil.create(hostExportMap.keySet());
	}

	public TPDExportState getExportHostState(String hostName) {
		// UNKNOWN is returned only when no map exists. A host missing from an existing map gets
		// null from ImmutableMap.get.
		if (hostExportMap == null) {
			return TPDExportState.UNKNOWN;
		}
		return hostExportMap.get(hostName);
	}

	public List<String> getExportHostSetNames() {
		if (hostSetExportMap == null) {
			return null;
		}
		return TPDCollectionUtil.create(hostSetExportMap.keySet());
	}

	public TPDExportState getExportHostSetState(String hostSetName) {
		// Same lookup rules as getExportHostState, using host set names.
		if (hostSetExportMap == null) {
			return TPDExportState.UNKNOWN;
		}
		return hostSetExportMap.get(hostSetName);
	}

	public List<String> getExportHostPaths() {
		if (hostPathExportMap == null) {
			return null;
		}
		return TPDCollectionUtil.create(hostPathExportMap.keySet());
	}

	public TPDExportState getExportHostPathState(String hostSetName) {
		// Keys here are host path strings, the form isExportedToHostPath builds from
		// TPDLpid.toString.
		if (hostPathExportMap == null) {
			return TPDExportState.UNKNOWN;
		}
		return hostPathExportMap.get(hostSetName);
	}

	public Map<String, TPDExportState> getHostExportMap() {
		// The field is an ImmutableMap, so callers cannot change the volume through the returned
		// map.
		return hostExportMap;
	}

	public Map<String, TPDExportState> getHostSetExportMap() {
		return hostSetExportMap;
	}

	public Map<String, TPDExportState> getHostPathExportMap() {
		return hostPathExportMap;
	}

	public String getKeptName() {
		return keptName;
	}

	public boolean isExported() {
		// Any non-empty map among the three counts as exported, whatever export states it holds.
		if (hostExportMap != null && !hostExportMap.isEmpty()) {
			return true;
		}
		if (hostSetExportMap != null && !hostSetExportMap.isEmpty()) {
			return true;
		}
		if (hostPathExportMap != null && !hostPathExportMap.isEmpty()) {
			return true;
		}
		return false;
	}
	
	public boolean isExported(TPDExportState exportState) {
		// True when any of the three maps holds the given state for at least one key. Null maps
		// are skipped.
		if (hostExportMap != null && !hostExportMap.isEmpty() && hostExportMap.containsValue(exportState)) {
			return true;
		}
		if (hostSetExportMap != null && !hostSetExportMap.isEmpty() && hostSetExportMap.containsValue(exportState)) {
			return true;
		}
		if (hostPathExportMap != null && !hostPathExportMap.isEmpty() && hostPathExportMap.containsValue(exportState)) {
			return true;
		}
		return false;
	}

	public boolean isExportedToHost(String hostName) {
		return hostExportMap != null && hostExportMap.containsKey(hostName);
	}

	public boolean isExportedToHostSet(String hostSetName) {
		return hostSetExportMap != null && hostSetExportMap.containsKey(hostSetName);
	}

	public boolean isExportedToHostPath(TPDLpid lpid) {
		// lpid must be non-null, because its toString value is the key that is looked up.
		return hostPathExportMap != null && hostPathExportMap.containsKey(lpid.toString());
	}
	
	public List<TPDBaseObject> getCpgSpaceDistribution()
	{
		return cpgSpaceDistribution;
	}

	public boolean isRemoteCopy() {
		// Either a group name or a remote copy state is enough to mark the volume as remote copy.
		if (remoteCopyGroup != null || remoteCopyState != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * An exportable volume is a vv that can be exported to a host or hostset
	 */
	public boolean isExportable()
	{
		//Failed volume is not exportable
		if(overallState == TPDOverallState.FAILED)
		{
			return false;
		}
		
		//System volumes are not exportable
		if (isPolicySystem())
		{
			return false;
		}

		//Physical copy volumes are not exportable
		if (getType() == TPDVolumeType.PHYS_COPY)
		{
			return false;
		}

		//Child volumes of other physical copy volumes are not exportable
		if (physParentID != -1)
		{
			// Catches volumes that have a physical parent and also a parentID. getType calls those
			// VIRT_COPY, so the PHYS_COPY check above lets them pass.
			return false;
		}
		
		//System snapshots for remote copy are not exportable
		if(isRemoteCopySnapshot())
		{
			return false;
		}
		
		// Reached only when none of the five exclusions applied. overallState is not declared
		// here, so it comes from the parent type.
		return true;
	}

	public boolean hasCopySpace()
	{
		// On 2SD arrays a TPVV volume has copy space only with a copy CPG. getCopyCpgID returns
		// the stored id for TPVV, so -1 means none was set.
		if (supports2sd)
		{
			TPDTpType tpType = getTpType();
			if (tpType == TPDTpType.TPVV && getCopyCpgID() == -1)
			{
				return false;
			}
		}
		
		TPDVolumeType type = getType();
		long copySize = 0;
		if (snapSpace != null) {
			copySize = snapSpace.getTotal();
		}
		// A volume that is neither snapDynamic nor a virtual copy needs a positive snap total, and
		// a missing snapSpace counts as 0. Example: a BASE volume with snap total 0 returns false.
		if (!snapDynamic && type != TPDVolumeType.VIRT_COPY && copySize <=0)
		{
			return false;
		}
		// Without 2SD, a read-only volume that has a read-write child has no copy space.
		if (readOnly && rwChildID != -1 && !supports2sd)
		{
			return false;
		}
		// Virtual copies and snapDynamic volumes pass the size check even with no snap space.
		return true;
	}

	public boolean isImporting(){
		// Searches the additional states from the parent type for "Importing", passing false as
		// the search flag.
		return TPDSearchUtil.contains(additionalStates, "Importing", false);
	}
	
	public boolean isRemoteCopySnapshot()
	{
		//Without a remote copy state it is not a remote copy snapshot
		if(remoteCopyState == null)
		{
			// A null state returns before the description check, so the remote copy state may be
			// null here.
			return false;
		}
		
		//Check for the state
		String[] testList = {"snap", "sync", "delete"};
		// The state is tested against all three words at once, with true passed as the match flag.
		// Any match marks the volume as a remote copy snapshot.
		if(remoteCopyState.hasDescription(testList, true))
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isMoveableToDomain()
	{
		// Volumes with a system policy, peer volumes, volumes being imported and remote copy
		// snapshots cannot be moved to another domain.
		return !isPolicySystem() &&
			   !peer &&
			   !isImporting() &&
			   !isRemoteCopySnapshot();	
	}
	
	/**
	 * gets the pending exports on this local VV to a remote array
	 * @return the pending exports, or null if none are set
	 */
	public Map<String, Long> getPendingExports()
	{
		return pendingExports;
	}
	
	public TPDPMType getPMType()
	{
		// Only peer volumes get a PM type; every other volume stays UNKNOWN.
		TPDPMType type = TPDPMType.UNKNOWN;
		if(this.isPeer())
		{
			// pendingExports is checked first: non-empty gives MINIMAL, and empty gives OFFLINE
			// even when the volume is exported. Export state matters only when the map is null:
			// exported gives ONLINE, otherwise UNKNOWN.
			if(pendingExports != null)
			{
				//If there are pending exports, we are minimal
				if(!pendingExports.isEmpty())
				{
					type = TPDPMType.MINIMAL;
				}
				else
				{
					type = TPDPMType.OFFLINE;
				}
			}
			else if(this.isExported())
			{
				//If there are no pending exports and we are exported, we are online
				type = TPDPMType.ONLINE;
			}
		}
		
		return type;
	}
	
	public Boolean getIsPolCompress() {
		// Returns a boxed Boolean. Null compression text counts as false, and the match ignores
		// case, so "YES" and "yes" both give true.
		if (tpvvCompr == null) {
			return false;
		}
		return tpvvCompr.equalsIgnoreCase("yes");
	}
	
	public String getTpvvCompr()
	{
		return tpvvCompr;
	}
	public long getComprNumTte()
	{
		return comprNumTte;
	}
	public long getComprNumSd()
	{
		return comprNumSd;
	}
	public String getTdvvVersion()
	{
		return tdvvVersion;
	}
	public long getHostWritten(){
		return hostWritten;
	}
	
	@Override
	public boolean equalProperties(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof TPDVolume))
		{
			return false;
		}
		// The parent's full comparison runs first, then this class's general comparison, and the
		// first mismatch returns false.
		if (!super.equalProperties(obj))
		{
			return false;
		}
		// The cast cannot fail, since the instanceof check above has already passed.
		if (!this.equalGeneralProperties((TPDProvisioningObject) obj))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public boolean equalGeneralProperties(final TPDProvisioningObject obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof TPDVolume))
		{
			return false;
		}
		// Parent general properties are compared first. Each field is then checked in turn, and
		// the method returns at the first difference.
		if (!super.equalGeneralProperties(obj))
		{
			return false;
		}
		TPDVolume other = (TPDVolume) obj;
		if (this.started != other.started)
		{
			return false;
		}
		
		if (this.masterNode != other.masterNode)
		{
			return false;
		}
		
		if (this.replicantNode != other.replicantNode)
		{
			return false;
		}
		
		if (this.replicantNode2 != other.replicantNode2)
		{
			return false;
		}

		if (this.readOnly != other.readOnly)
		{
			return false;
		}

		if (this.baseTP != other.baseTP)
		{
			return false;
		}

		if (this.snapDynamic != other.snapDynamic)
		{
			return false;
		}

		if (this.multiSpace != other.multiSpace)
		{
			return false;
		}

		if (this.snapDisabled != other.snapDisabled)
		{
			return false;
		}

		if (this.peer != other.peer)
		{
			return false;
		}

		if (this.parentID != other.parentID)
		{
			return false;
		}

		if (this.physParentID != other.physParentID)
		{
			return false;
		}

		if (this.roChildID != other.roChildID)
		{
			return false;
		}

		if (this.rwChildID != other.rwChildID)
		{
			return false;
		}

		if (this.copyOfID != other.copyOfID)
		{
			return false;
		}

		// String fields use StringUtils.equals, so two nulls count as equal.
		if (!StringUtils.equals(this.copyOfName, other.copyOfName))
		{
			return false;
		}

		// Spaces, policy, alerts and remote copy state are compared by their properties through
		// TPDCompareUtil. The LD settings below use Objects.equals instead.
		if (!TPDCompareUtil.equalProperties(this.adminSpace, other.adminSpace))
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.snapSpace, other.snapSpace))
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.userSpace, other.userSpace))
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.virtualSpace, other.virtualSpace))
		{
			return false;
		}

		if (!StringUtils.equals(this.wwn, other.wwn))
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.policy, other.policy))
		{
			return false;
		}

		if (this.copyCpgID != other.copyCpgID)
		{
			return false;
		}

		if (this.userCpgID != other.userCpgID)
		{
			return false;
		}
		if (!StringUtils.equals(this.copyCpgName, other.copyCpgName))
		{
			return false;
		}
		if (!StringUtils.equals(this.userCpgName, other.userCpgName))
		{
			return false;
		}
		
		if (this.allocWarning != other.allocWarning)
		{
			return false;
		}

		if (this.allocLimit != other.allocLimit)
		{
			return false;
		}

		if (this.allocWarning2 != other.allocWarning2)
		{
			return false;
		}

		if (this.allocLimit2 != other.allocLimit2)
		{
			return false;
		}

		// Times are compared through TPDCompareUtil.equals on the stored TPDCalendar values, not
		// on converted Calendars.
		if (!TPDCompareUtil.equals(this.createTime, other.createTime))
		{
			return false;
		}

		if (!TPDCompareUtil.equals(this.retentionTime, other.retentionTime))
		{
			return false;
		}

		if (!TPDCompareUtil.equals(this.expirationTime, other.expirationTime))
		{
			return false;
		}

		if (!TPDCompareUtil.equals(this.spaceCalcTime, other.spaceCalcTime))
		{
			return false;
		}

		if (!StringUtils.equals(this.comments, other.comments))
		{
			return false;
		}

		if (!Objects.equals(this.userLdSettings, other.userLdSettings))
		{
			return false;
		}

		if (!Objects.equals(this.snapLdSettings, other.snapLdSettings))
		{
			return false;
		}

		if (!Objects.equals(this.adminLdSettings, other.adminLdSettings))
		{
			return false;
		}

		if (this.sectorsPerTrack != other.sectorsPerTrack)
		{
			return false;
		}

		if (this.headsPerCylinder != other.headsPerCylinder)
		{
			return false;
		}

		if (this.vlunSectorSize != other.vlunSectorSize)
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.userSpaceAlerts, other.userSpaceAlerts))
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.snapSpaceAlerts, other.snapSpaceAlerts))
		{
			return false;
		}
		if (!TPDCompareUtil.equalProperties(this.adminSpaceAlerts, other.adminSpaceAlerts))
		{
			return false;
		}

		if (this.physCopyInProgress != other.physCopyInProgress)
		{
			return false;
		}

		if (this.supports2sd != other.supports2sd)
		{
			return false;
		}

		if (this.userTuneTask != other.userTuneTask)
		{
			return false;
		}
		
		if (this.copyTuneTask != other.copyTuneTask)
		{
			return false;
		}

		if (this.physicalCopyTask != other.physicalCopyTask)
		{
			return false;
		}

		if (!StringUtils.equals(this.remoteCopyGroup, other.remoteCopyGroup))
		{
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.remoteCopyState, other.remoteCopyState))
		{
			return false;
		}

		// Access values are compared with !=, that is, by reference.
		if (this.remoteCopyAccess != other.remoteCopyAccess)
		{
			return false;
		}

		// Export maps go through TPDCompareUtil.equalsExportMap rather than Map.equals.
		if (!TPDCompareUtil.equalsExportMap(this.hostExportMap, other.hostExportMap))
		{
			return false;
		}

		if (!TPDCompareUtil.equalsExportMap(this.hostSetExportMap, other.hostSetExportMap))
		{
			return false;
		}

		if (!TPDCompareUtil.equalsExportMap(this.hostPathExportMap, other.hostPathExportMap))
		{
			return false;
		}
		if (!TPDCompareUtil.equalProperties(this.cpgSpaceDistribution, other.cpgSpaceDistribution))
		{
			return false;
		}
		
		if (this.ddsSize != other.ddsSize)
		{
			return false;
		}
		if (this.ddcSize != other.ddcSize)
		{
			return false;
		}
		// dedupeRatio is an exact float comparison, so ratios that differ only in the last bit
		// count as different.
		if (this.dedupeRatio != other.dedupeRatio)
		{
			return false;
		}
		if(this.tdvvWrittenSize != other.tdvvWrittenSize)
		{
			return false;
		}
		if(!StringUtils.equals(this.txtTpType, other.txtTpType))
		{
			return false;
		}
		if(this.tdvv != other.tdvv)
		{
			return false;
		}
		if(this.hostWritten != other.hostWritten){
			return false;
		}
		if(!StringUtils.equals(this.tdvvVersion, other.tdvvVersion))
		{
			return false;
		}
		// Fields absent from this chain do not affect the result: keptName, blockSize,
		// textRCopyState, remoteCopySyncState, pendingExports, tpvvCompr, comprNumTte and
		// comprNumSd.
		return true;
	}

	private TPDLdData getLdSettingsData4Default() {
		// Snap LD settings describe the volume when it is a virtual copy, or a TPVV on an array
		// without 2SD. Every other case uses user LD settings, including DEDUP and TPVV_SD1.
		if ( ((!supports2sd && getTpType() == TPDTpType.TPVV) || isVirtualCopy()) ) {
			return snapLdSettings;
		} else {
			return userLdSettings;
		}
	}

	private float calcUsedPctVirt(TPDVolumeSpace space) {
        // space and the virtual space must be non-null. A used value of -1 means unknown and is
        // passed on as -1. Example: 250 used of a virtual total of 1000 gives 25.0.
        long used = space.getUsed();
        if(used == -1)
        {
        	return -1;
        }
        // Converting to float first keeps fractions: 1 used of 3 gives about 33.33 rather than 33.
        float fUsed = used;
        return (fUsed * 100)/getVirtualSpace().getTotal();
    }
	
	private long getRemainedSeconds(TPDCalendar time) {
		return getRemainedSeconds(TPDCalendar.toCalendar(time));
	}

	private long getRemainedSeconds(Calendar time) {
		// Null gives -1 and a past time gives 0. Otherwise whole seconds remain, truncated, so
		// 90,500 ms ahead gives 90.
		if (time == null) {
			return -1;
		}
		// The current time is taken in the target's time zone, as in isExpired.
		Calendar now = Calendar.getInstance(time.getTimeZone());
		if (time.before(now)) {
			return 0;
		}
		return (time.getTimeInMillis() - now.getTimeInMillis()) / 1000;
	}

	/**
	 * The created time seen through the parent API is the volume's create time.
	 */
	@Override
	public Calendar getAtlasCreated() {
		return getCreateTime();
	}
	
	/**
	 * Jackson builds volumes through this class, matching each JSON property to its set-prefixed
	 * method. Fields start at -1, null, false or 0 to mean unset, except multiSpace and
	 * snapDisabled, which start true, and remoteCopyAccess, which starts at NOT_APPLICABLE.
	 */
	@JsonPOJOBuilder (withPrefix="set")
	public static class Builder extends TPDProvisioningObject.Builder<TPDVolume.Builder> {
		private boolean started = false;
		private long masterNode = -1;
		private long replicantNode = -1;
		private long replicantNode2 = -1;
		private boolean readOnly = false;
		private boolean baseTP = false;
		private boolean snapDynamic = false;
		// Both start true, so getTpType reports TPVV rather than TPVV_SD1 unless both are cleared.
		private boolean multiSpace = true;
		private boolean snapDisabled = true;
		private boolean peer = false;
		private long parentID = -1;
		private long physParentID = -1;
		private long roChildID = -1;
		private long rwChildID = -1;
		private long copyOfID = -1;
		private String copyOfName = null;
		private TPDVolumeSpace adminSpace = null;
		private TPDVolumeSpace snapSpace = null;
		private TPDVolumeSpace userSpace = null;
		private TPDSpace virtualSpace = null;
		private String wwn = null;
		private TPDVolumePolicy policy = null;
		private long copyCpgID = -1;
		private String copyCpgName = null;
		private long userCpgID = -1;
		private String userCpgName = null;
		private long allocWarning = -1;
		private long allocLimit = -1;
		private long allocWarning2 = -1;
		private long allocLimit2 = -1;
		private TPDCalendar createTime = null;
		private TPDCalendar retentionTime = null;
		private TPDCalendar expirationTime = null;
		private TPDCalendar spaceCalcTime = null;
		private String comments = null;
		private TPDLdData userLdSettings = null;
		private TPDLdData snapLdSettings = null;
		private TPDLdData adminLdSettings = null;
		private int sectorsPerTrack = -1;
		private int headsPerCylinder = -1;
		private int vlunSectorSize = -1;
		private TPDSpaceAlerts userSpaceAlerts = null;
		private TPDSpaceAlerts snapSpaceAlerts = null;
		private TPDSpaceAlerts adminSpaceAlerts = null;
		private boolean physCopyInProgress = false;
		private boolean supports2sd = false;
		private long userTuneTask = -1;
		private long copyTuneTask = -1;
		private long physicalCopyTask = -1;
		private String remoteCopyGroup = null;
		private String textRCopyState = null;
		private TPDXlatType remoteCopyState = null;
		private TPDRCopyVolumeAccess remoteCopyAccess = TPDRCopyVolumeAccess.NOT_APPLICABLE;
		private TPDXlatType remoteCopySyncState;
		private Map<String, TPDExportState> hostExportMap = null;
		private Map<String, TPDExportState> hostSetExportMap = null;
		private Map<String, TPDExportState> hostPathExportMap = null;
		private List<TPDBaseObject> cpgSpaceDistribution = null;
		private Map<String, Long> pendingExports = null;
		private String keptName = null;
		private int blockSize = -1;
		private long ddcSize=0;
		private long ddsSize=0;
		private float dedupeRatio=0;
		private long tdvvWrittenSize=0;
		private boolean tdvv = false;
		private String txtTpType = null;
		private String tpvvCompr = null;
		private long comprNumTte = 0;
		private long comprNumSd = 0;
		private String tdvvVersion = null;
		private long hostWritten=0;
		
		public Builder(TPDVolume copy) {
			// Parent state is filled by super(copy), then every field here is taken from the
			// source. The collection fields receive the source volume's immutable instances as
			// they are.
			super(copy);
			this.started = copy.started;
			this.masterNode = copy.masterNode;
			this.replicantNode = copy.replicantNode;
			this.replicantNode2 = copy.replicantNode2;
			this.readOnly = copy.readOnly;
			this.baseTP = copy.baseTP;
			this.snapDynamic = copy.snapDynamic;
			this.multiSpace = copy.multiSpace;
			this.snapDisabled = copy.snapDisabled;
			this.peer = copy.peer;
			this.parentID = copy.parentID;
			this.physParentID = copy.physParentID;
			this.roChildID = copy.roChildID;
			this.rwChildID = copy.rwChildID;
			this.copyOfID = copy.copyOfID;
			this.copyOfName = copy.copyOfName;
			this.adminSpace = copy.adminSpace;
			this.snapSpace = copy.snapSpace;
			this.userSpace = copy.userSpace;
			this.virtualSpace = copy.virtualSpace;
			this.wwn = copy.wwn;
			this.policy = copy.policy;
			this.copyCpgID = copy.copyCpgID;
			this.copyCpgName = copy.copyCpgName;
			this.userCpgID = copy.userCpgID;
			this.userCpgName = copy.userCpgName;
			this.allocWarning = copy.allocWarning;
			this.allocLimit = copy.allocLimit;
			this.allocWarning2 = copy.allocWarning2;
			this.allocLimit2 = copy.allocLimit2;
			this.createTime = copy.createTime;
			this.retentionTime = copy.retentionTime;
			this.expirationTime = copy.expirationTime;
			this.spaceCalcTime = copy.spaceCalcTime;
			this.comments = copy.comments;
			this.userLdSettings = copy.userLdSettings;
			this.snapLdSettings = copy.snapLdSettings;
			this.adminLdSettings = copy.adminLdSettings;
			this.sectorsPerTrack = copy.sectorsPerTrack;
			this.headsPerCylinder = copy.headsPerCylinder;
			this.vlunSectorSize = copy.vlunSectorSize;
			this.userSpaceAlerts = copy.userSpaceAlerts;
			this.snapSpaceAlerts = copy.snapSpaceAlerts;
			this.adminSpaceAlerts = copy.adminSpaceAlerts;
			this.physCopyInProgress = copy.physCopyInProgress;
			this.supports2sd = copy.supports2sd;
			this.userTuneTask = copy.userTuneTask;
			this.copyTuneTask = copy.copyTuneTask;
			this.physicalCopyTask = copy.physicalCopyTask;
			this.remoteCopyGroup = copy.remoteCopyGroup;
			this.textRCopyState = copy.textRCopyState;
			this.remoteCopyState = copy.remoteCopyState;
			this.remoteCopyAccess = copy.remoteCopyAccess;
			this.remoteCopySyncState = copy.remoteCopySyncState;
			this.hostExportMap = copy.hostExportMap;
			this.hostSetExportMap = copy.hostSetExportMap;
			this.hostPathExportMap = copy.hostPathExportMap;
			this.cpgSpaceDistribution = copy.cpgSpaceDistribution;
			this.pendingExports = copy.pendingExports;
			this.keptName = copy.keptName;
			this.blockSize = copy.blockSize;
			this.ddcSize = copy.ddcSize;
			this.ddsSize = copy.ddsSize;
			this.dedupeRatio=copy.dedupeRatio;
			this.tdvvWrittenSize = copy.tdvvWrittenSize;
			this.tdvv = copy.tdvv;
			this.txtTpType = copy.txtTpType;
			this.tpvvCompr = copy.tpvvCompr;
			this.comprNumTte = copy.comprNumTte;
			this.comprNumSd = copy.comprNumSd;
			this.tdvvVersion = copy.tdvvVersion;
			this.hostWritten = copy.hostWritten;
		}
		
		// An empty builder, in which every field keeps its unset default.
		public Builder() {
		}

		public Builder setStarted(boolean started) {
			this.started = started;
			return this;
		}

		public Builder setMasterNode(long masterNode) {
			this.masterNode = masterNode;
			return this;
		}

		public Builder setReplicantNode(long replicantNode) {
			this.replicantNode = replicantNode;
			return this;
		}
		
		public Builder setReplicantNode2(long replicantNode2) 
		{
			this.replicantNode2 = replicantNode2;
			return this;
		}

		public Builder setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
			return this;
		}

		public Builder setBaseTP(boolean baseTP) {
			this.baseTP = baseTP;
			return this;
		}

		public Builder setSnapDynamic(boolean snapDynamic) {
			this.snapDynamic = snapDynamic;
			return this;
		}

		public Builder setMultiSpace(boolean multiSpace) {
			this.multiSpace = multiSpace;
			return this;
		}

		public Builder setSnapDisabled(boolean snapDisabled) {
			this.snapDisabled = snapDisabled;
			return this;
		}

		public Builder setPeer(boolean peer) {
			this.peer = peer;
			return this;
		}

		public Builder setParentID(long parentID) {
			this.parentID = parentID;
			return this;
		}

		public Builder setPhysParentID(long physParentID) {
			this.physParentID = physParentID;
			return this;
		}

		public Builder setRoChildID(long roChildID) {
			this.roChildID = roChildID;
			return this;
		}

		public Builder setRwChildID(long rwChildID) {
			this.rwChildID = rwChildID;
			return this;
		}

		public Builder setCopyOfID(long copyOfID) {
			this.copyOfID = copyOfID;
			return this;
		}

		public Builder setCopyOfName(String copyOfName) {
			this.copyOfName = copyOfName;
			return this;
		}

		public Builder setAdminSpace(TPDVolumeSpace adminSpace) {
			this.adminSpace = adminSpace;
			return this;
		}
		
		// Getters on the builder let callers read partly built state before build().
		public TPDVolumeSpace getAdminSpace() {
			return adminSpace;
		}

		public Builder setSnapSpace(TPDVolumeSpace snapSpace) {
			this.snapSpace = snapSpace;
			return this;
		}
		
		public TPDVolumeSpace getSnapSpace() {
			return snapSpace;
		}

		public Builder setUserSpace(TPDVolumeSpace userSpace) {
			this.userSpace = userSpace;
			return this;
		}
		
		public TPDVolumeSpace getUserSpace() {
			return userSpace;
		}

		public Builder setVirtualSpace(TPDSpace virtualSpace) {
			this.virtualSpace = virtualSpace;
			return this;
		}
		
		public TPDSpace getVirtualSpace() {
			return virtualSpace;
		}

		// Stores the hex text; parsing happens later, in getWWN.
		public Builder setWWN(String wwn) {
			this.wwn = wwn;
			return this;
		}

		public Builder setPolicy(TPDVolumePolicy policy) {
			this.policy = policy;
			return this;
		}

		public Builder setCopyCpgID(final long cpgID) {
			this.copyCpgID = cpgID;
			return this;
		}

		public Builder setCopyCpgName(String cpgName) {
			this.copyCpgName = cpgName;
			return this;
		}
		
		public String getCopyCpgName() {
			return copyCpgName;
		}

		public Builder setUserCpgID(final long userCpgID) {
			this.userCpgID = userCpgID;
			return this;
		}

		public Builder setUserCpgName(String userCpgName) {
			this.userCpgName = userCpgName;
			return this;
		}

		public String getUserCpgName() {
			return userCpgName;
		}
		
		public Builder setAllocWarning(long allocWarning) {
			this.allocWarning = allocWarning;
			return this;
		}

		public Builder setAllocLimit(long allocLimit) {
			this.allocLimit = allocLimit;
			return this;
		}

		public Builder setAllocWarning2(long allocWarning2) {
			this.allocWarning2 = allocWarning2;
			return this;
		}

		public Builder setAllocLimit2(long allocLimit2) {
			this.allocLimit2 = allocLimit2;
			return this;
		}

		// The Calendar setters wrap the value with TPDCalendar.create. The Tpd variants below
		// store an existing TPDCalendar as given.
		public Builder setCreateTime(Calendar createTime) {
			this.createTime = TPDCalendar.create(createTime);
			return this;
		}

		public Builder setRetentionTime(Calendar retentionTime) {
			this.retentionTime = TPDCalendar.create(retentionTime);
			return this;
		}

		public Builder setExpirationTime(Calendar expirationTime) {
			this.expirationTime = TPDCalendar.create(expirationTime);
			return this;
		}

		public Builder setSpaceCalcTime(Calendar spaceCalcTime) {
			this.spaceCalcTime = TPDCalendar.create(spaceCalcTime);
			return this;
		}
		
		public Builder setCreateTimeTpd(TPDCalendar createTime) {
			this.createTime = createTime;
			return this;
		}

		public Builder setRetentionTimeTpd(TPDCalendar retentionTime) {
			this.retentionTime = retentionTime;
			return this;
		}

		public Builder setExpirationTimeTpd(TPDCalendar expirationTime) {
			this.expirationTime = expirationTime;
			return this;
		}

		public Builder setSpaceCalcTimeTpd(TPDCalendar spaceCalcTime) {
			this.spaceCalcTime = spaceCalcTime;
			return this;
		}

		public Builder setComments(String comments) {
			this.comments = comments;
			return this;
		}

		public Builder setUserLdSettings(TPDLdData userLdSettings) {
			this.userLdSettings = userLdSettings;
			return this;
		}
		
		public TPDLdData getUserLdSettings() {
			return userLdSettings;
		}

		public Builder setSnapLdSettings(TPDLdData snapLdSettings) {
			this.snapLdSettings = snapLdSettings;
			return this;
		}

		public TPDLdData getSnapLdSettings() {
			return snapLdSettings;
		}
		
		public Builder setAdminLdSettings(TPDLdData adminLdSettings) {
			this.adminLdSettings = adminLdSettings;
			return this;
		}
		
		public TPDLdData getAdminLdSettings() {
			return adminLdSettings;
		}

		public Builder setSectorsPerTrack(int sectorsPerTrack) {
			this.sectorsPerTrack = sectorsPerTrack;
			return this;
		}

		public Builder setHeadsPerCylinder(int headsPerCylinder) {
			this.headsPerCylinder = headsPerCylinder;
			return this;
		}

		public Builder setVlunSectorSize(int vlunSectorSize) {
			this.vlunSectorSize = vlunSectorSize;
			return this;
		}

		public Builder setUserSpaceAlerts(TPDSpaceAlerts userSpaceAlerts) {
			this.userSpaceAlerts = userSpaceAlerts;
			return this;
		}

		public Builder setSnapSpaceAlerts(TPDSpaceAlerts snapSpaceAlerts) {
			this.snapSpaceAlerts = snapSpaceAlerts;
			return this;
		}
		
		public Builder setAdminSpaceAlerts(TPDSpaceAlerts adminSpaceAlerts) {
			this.adminSpaceAlerts = adminSpaceAlerts;
			return this;
		}

		public Builder setPhysCopyInProgress(boolean physCopyInProgress) {
			this.physCopyInProgress = physCopyInProgress;
			return this;
		}

		public Builder setSupports2SD(boolean supports2sd) {
			this.supports2sd = supports2sd;
			return this;
		}

		public Builder setUserTuneTask(long userTuneTask) {
			// A value of 0 is ignored and the previous value kept, -1 unless set before. Any other
			// value, including a negative one, replaces it.
			if (userTuneTask != 0) {
				this.userTuneTask = userTuneTask;
			}
			return this;
		}
		
		public Builder setCopyTuneTask(long copyTuneTask) {
			// Same rule as setUserTuneTask: 0 leaves the field unchanged.
			if (copyTuneTask != 0) {
				this.copyTuneTask = copyTuneTask;
			}
			return this;
		}

		public Builder setPhysicalCopyTask(long physicalCopyTask) {
			// Same rule again: 0 keeps the current value, initially -1.
			if (physicalCopyTask != 0) {
				this.physicalCopyTask = physicalCopyTask;
			}
			return this;
		}

		public Builder setRemoteCopyGroup(String remoteCopyGroup) {
			this.remoteCopyGroup = remoteCopyGroup;
			return this;
		}

		public Builder setTextRCopyState(String textRCopyState) {
			this.textRCopyState = textRCopyState;
			return this;
		}

		public Builder setRemoteCopyState(TPDXlatType remoteCopyState) {
			this.remoteCopyState = remoteCopyState;
			return this;
		}

		public Builder setRemoteCopyAccess(TPDRCopyVolumeAccess remoteCopyAccess) {
			this.remoteCopyAccess = remoteCopyAccess;
			return this;
		}

		public Builder setRemoteCopySyncState(TPDXlatType rcSyncState) {
			this.remoteCopySyncState = rcSyncState;
			return this;
		}

		public Builder setHostExportMap(Map<String, TPDExportState> hostExportMap) {
			// Null clears the field. Otherwise the entries are copied into a new HashMap, so later
			// changes to the caller's map do not reach the builder.
			if (hostExportMap == null) {
				this.hostExportMap = null;
			} else {
				this.hostExportMap = new HashMap<>();
				this.hostExportMap.putAll(hostExportMap);
			}
			return this;
		}

		public Builder setHostSetExportMap(Map<String, TPDExportState> hostSetExportMap) {
			// Keeps the caller's map itself, not a copy, as the host path setter below also does.
			this.hostSetExportMap = hostSetExportMap;
			return this;
		}

		public Builder setHostPathExportMap(Map<String, TPDExportState> hostPathExportMap) {
			this.hostPathExportMap = hostPathExportMap;
			return this;
		}

		public Builder setCpgSpaceDistribution(List<TPDBaseObject> cpgSpaceDistribution) {
			this.cpgSpaceDistribution = cpgSpaceDistribution;
			return this;
		}

		public Builder setKeptName(String keptName) {
			this.keptName = keptName;
			return this;
		}
		
		public Builder setBlockSize(int blockSize) {
			this.blockSize = blockSize;
			return this;
		}
		
		public Builder setDDCSize(long ddcSize){
			this.ddcSize=ddcSize;
			return this;
			
		}
		public Builder setDDSSize(long ddsSize) {
			this.ddsSize = ddsSize;
			return this;
		}
		public Builder setDedupeRatio(float dedupeRatio) {
			this.dedupeRatio = dedupeRatio;
			return this;
		}
		public Builder setTdvvWrittenSize(long tdvvWrittenSize) {
			this.tdvvWrittenSize = tdvvWrittenSize;
			return this;
		}
		
		public Builder setTxtTpType(String txtTpType) {
			this.txtTpType = txtTpType;
			return this;
		}
		
		public Builder setTdvv(boolean tdvv) {
			this.tdvv = tdvv;
			return this;
		}

		public Builder setPendingExports(Map<String, Long> pendingExports) {
			this.pendingExports = pendingExports;
			return this;
		}

		public Builder setTpvvCompr(String tpvvCompr) {
			this.tpvvCompr = tpvvCompr;
			return this;
		}
		
		public Builder setComprNumTte(long comprNumTte) {
			this.comprNumTte = comprNumTte;
			return this;
		}
		
		public Builder setComprNumSd(long comprNumSd) {
			this.comprNumSd = comprNumSd;
			return this;
		}
		
		public Builder setTdvvVersion(String tdvvVersion) {
			this.tdvvVersion = tdvvVersion;
			return this;
		}
		
		public Builder setHostWritten(long hostWritten) {
			this.hostWritten = hostWritten;
			return this;
		}
		
		// Accepts the value and drops it, so a serialized atlasCreated property can still be read.
		// The volume derives that time from createTime.
		public Builder setAtlasCreated(Calendar created) {
			return this;
		}

		public TPDVolume build() {
			return new TPDVolume(this);
		}
	}

	public TPDVolume(Builder builder) {
		// Parent fields are set by super(builder). The five collections pass through unmodifiable
		// to reach their immutable field types, and every other value is assigned as it is.
		super(builder);
		this.started = builder.started;
		this.masterNode = builder.masterNode;
		this.replicantNode = builder.replicantNode;
		this.replicantNode2 = builder.replicantNode2;
		this.readOnly = builder.readOnly;
		this.baseTP = builder.baseTP;
		this.snapDynamic = builder.snapDynamic;
		this.multiSpace = builder.multiSpace;
		this.snapDisabled = builder.snapDisabled;
		this.peer = builder.peer;
		this.parentID = builder.parentID;
		this.physParentID = builder.physParentID;
		this.roChildID = builder.roChildID;
		this.rwChildID = builder.rwChildID;
		this.copyOfID = builder.copyOfID;
		this.copyOfName = builder.copyOfName;
		this.adminSpace = builder.adminSpace;
		this.snapSpace = builder.snapSpace;
		this.userSpace = builder.userSpace;
		this.virtualSpace = builder.virtualSpace;
		this.wwn = builder.wwn;
		this.policy = builder.policy;
		this.copyCpgID = builder.copyCpgID;
		this.copyCpgName = builder.copyCpgName;
		this.userCpgID = builder.userCpgID;
		this.userCpgName = builder.userCpgName;
		this.allocWarning = builder.allocWarning;
		this.allocLimit = builder.allocLimit;
		this.allocWarning2 = builder.allocWarning2;
		this.allocLimit2 = builder.allocLimit2;
		this.createTime = builder.createTime;
		this.retentionTime = builder.retentionTime;
		this.expirationTime = builder.expirationTime;
		this.spaceCalcTime = builder.spaceCalcTime;
		this.comments = builder.comments;
		this.userLdSettings = builder.userLdSettings;
		this.snapLdSettings = builder.snapLdSettings;
		this.adminLdSettings = builder.adminLdSettings;
		this.sectorsPerTrack = builder.sectorsPerTrack;
		this.headsPerCylinder = builder.headsPerCylinder;
		this.vlunSectorSize = builder.vlunSectorSize;
		this.userSpaceAlerts = builder.userSpaceAlerts;
		this.snapSpaceAlerts = builder.snapSpaceAlerts;
		this.adminSpaceAlerts = builder.adminSpaceAlerts;
		this.physCopyInProgress = builder.physCopyInProgress;
		this.supports2sd = builder.supports2sd;
		this.userTuneTask = builder.userTuneTask;
		this.copyTuneTask = builder.copyTuneTask;
		this.physicalCopyTask = builder.physicalCopyTask;
		this.remoteCopyGroup = builder.remoteCopyGroup;
		this.textRCopyState = builder.textRCopyState;
		this.remoteCopyState = builder.remoteCopyState;
		this.remoteCopyAccess = builder.remoteCopyAccess;
		this.remoteCopySyncState = builder.remoteCopySyncState;
		this.hostExportMap = unmodifiable(builder.hostExportMap);
		this.hostSetExportMap = unmodifiable(builder.hostSetExportMap);
		this.hostPathExportMap = unmodifiable(builder.hostPathExportMap);
		this.cpgSpaceDistribution = unmodifiable(builder.cpgSpaceDistribution);
		this.pendingExports = unmodifiable(builder.pendingExports);
		this.keptName = builder.keptName;
		this.blockSize = builder.blockSize;
		this.ddcSize = builder.ddcSize;
		this.ddsSize = builder.ddsSize;
		this.dedupeRatio=builder.dedupeRatio;
		this.tdvvWrittenSize = builder.tdvvWrittenSize;
		this.tdvv = builder.tdvv;
		this.txtTpType= builder.txtTpType;
		this.tpvvCompr=builder.tpvvCompr;
		this.comprNumTte = builder.comprNumTte;
		this.comprNumSd = builder.comprNumSd;
		this.tdvvVersion = builder.tdvvVersion;
		this.hostWritten = builder.hostWritten;
	}
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	public static Builder newBuilder(TPDVolume copy) {
		// A null source gives an empty builder instead of failing.
		if (copy == null) {
			return newBuilder();
		}
		return new Builder(copy);
	}

}
