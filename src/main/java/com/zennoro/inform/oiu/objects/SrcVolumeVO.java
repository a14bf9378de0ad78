/*
 * Describes one source-array volume as a mutable value object. Its sixteen core attributes come
 * from the constructor, while byte size, operational state, FCoE hosts, domain, dedupe, zero
 * detect, CPGs, policy and volume-set membership are filled by setters. MSAApi caches lists of
 * these per array, finds one by comparing the objectID id string to a requested id without regard
 * to case, and reads presentations to find the hosts a volume is mapped to. Sizes are kept as
 * strings, and nothing here parses them. equals and hashCode are not overridden, so the maps
 * MSAApi keys by volume treat two reads of the same volume as different keys.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.VolumeProvisionTypeEnum;
import com.zennoro.inform.oiu.utils.VolumeRedundancyEnum;
import com.zennoro.inform.oiu.utils.WWN128;
import com.zennoro.inform.oiu.utils.WWN64;

import java.util.List;

/**
 * A volume of a source array with its size, provisioning, WWIDs, presentations and migration
 * eligibility, plus the TPAR-specific domain, CPG, policy and volume set details.
 */
public class SrcVolumeVO {
	private String name;
	private VolumeRedundancyEnum redundancy;
	private String diskGroup;
	private String size;
	private String arrayID;
	/**
	 * Its id string is the key MSAApi uses to find this volume and to replace it in the cache.
	 */
	private VolumeID objectID;
	private WWN128 lunWWID;
	/**
	 * MSAApi iterates this list directly when matching presentations to hosts, so it must be
	 * non-null there. When choosing LUNs, a null or empty list means the volume is unpresented.
	 * For example, for volumes A (none), B (on LUN 5) and C (none), it asks for 1, 5 and 2 before
	 * LunIdFixer moves any that are taken.
	 */
	private List<SrcLUNVO> presentations;
	private String comments;
	private VolumeProvisionTypeEnum provisionType;
	private String volumeGroupName;
	private String volumeGroupId;
	private String allocatedSizeInGB;
	private boolean thp;
	private MigrationEligibilityStatusEnum migStatus;
	private WWN64 lun64WWID;
	private String sizeInBytes;
	private String operationalState;
	private List<HostID> fcoePresentations;
	private String domain;
	private boolean dedupe;
	private boolean zeroDetect;
	/**
	 * userCpgID and copyCpgID are primitives, so an unset id reads as 0, while an unset CPG name
	 * reads as null.
	 */
	private long userCpgID;
	private String userCpgName;
	private long copyCpgID;
	private String copyCpgName;
	private boolean policySystem;
	private boolean force;
	private boolean inVVSet;
	private List<String> vvsetNames;

	/**
	 * Several neighbouring parameters are all Strings (diskGroup, size, arrayID; volumeGroupName,
	 * volumeGroupId, allocatedSizeInGB), so an argument in the wrong slot still compiles.
	 */
	public SrcVolumeVO(String name, VolumeRedundancyEnum redundancy, String diskGroup, String size, String arrayID,
			VolumeID objectID, WWN128 lunWWID, List<SrcLUNVO> presentations, String comments,
			VolumeProvisionTypeEnum provisionType, String volumeGroupName, String volumeGroupId,
			String allocatedSizeInGB, boolean thp, MigrationEligibilityStatusEnum migStatus, WWN64 lun64WWID) {
		this.name = name;
		this.redundancy = redundancy;
		this.diskGroup = diskGroup;
		this.size = size;
		this.arrayID = arrayID;
		this.objectID = objectID;
		this.lunWWID = lunWWID;
		this.presentations = presentations;
		this.comments = comments;
		this.provisionType = provisionType;
		this.volumeGroupName = volumeGroupName;
		this.volumeGroupId = volumeGroupId;
		this.allocatedSizeInGB = allocatedSizeInGB;
		this.thp = thp;
		this.migStatus = migStatus;
		this.lun64WWID = lun64WWID;
	}

	public String getName() {
		return name;
	}

	public VolumeRedundancyEnum getRedundancy() {
		return redundancy;
	}

	public String getDiskGroup() {
		return diskGroup;
	}

	public String getSize() {
		return size;
	}

	public String getArrayID() {
		return arrayID;
	}

	public VolumeID getObjectID() {
		return objectID;
	}

	public WWN128 getLunWWID() {
		return lunWWID;
	}

	public List<SrcLUNVO> getPresentations() {
		return presentations;
	}

	public void setPresentations(List<SrcLUNVO> presentations) {
		this.presentations = presentations;
	}

	public String getComments() {
		return comments;
	}

	public VolumeProvisionTypeEnum getProvisionType() {
		return provisionType;
	}

	public String getVolumeGroupName() {
		return volumeGroupName;
	}

	public String getVolumeGroupId() {
		return volumeGroupId;
	}

	public String getAllocatedSizeInGB() {
		return allocatedSizeInGB;
	}

	public boolean isThp() {
		return thp;
	}

	public MigrationEligibilityStatusEnum getMigStatus() {
		return migStatus;
	}

	/**
	 * MSAApi's cached reads return the cached list itself. Changing a cached volume here, or
	 * through setPresentations, therefore changes what later cached reads see.
	 */
	public void setMigStatus(MigrationEligibilityStatusEnum migStatus) {
		this.migStatus = migStatus;
	}

	public WWN64 getLun64WWID() {
		return lun64WWID;
	}

	public String getSizeInBytes() {
		return sizeInBytes;
	}

	public void setSizeInBytes(String sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	public String getOperationalState() {
		return operationalState;
	}

	public void setOperationalState(String operationalState) {
		this.operationalState = operationalState;
	}

	public List<HostID> getFcoePresentations() {
		return fcoePresentations;
	}

	public void setFcoePresentations(List<HostID> fcoePresentations) {
		this.fcoePresentations = fcoePresentations;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isDedupe() {
		return dedupe;
	}

	public void setDedupe(boolean dedupe) {
		this.dedupe = dedupe;
	}

	public boolean isZeroDetect() {
		return zeroDetect;
	}

	public void setZeroDetect(boolean zeroDetect) {
		this.zeroDetect = zeroDetect;
	}

	public long getUserCpgID() {
		return userCpgID;
	}

	public void setUserCpgID(long userCpgID) {
		this.userCpgID = userCpgID;
	}

	public String getUserCpgName() {
		return userCpgName;
	}

	public void setUserCpgName(String userCpgName) {
		this.userCpgName = userCpgName;
	}

	public long getCopyCpgID() {
		return copyCpgID;
	}

	public void setCopyCpgID(long copyCpgID) {
		this.copyCpgID = copyCpgID;
	}

	public String getCopyCpgName() {
		return copyCpgName;
	}

	public void setCopyCpgName(String copyCpgName) {
		this.copyCpgName = copyCpgName;
	}

	public boolean isPolicySystem() {
		return policySystem;
	}

	public void setPolicySystem(boolean policySystem) {
		this.policySystem = policySystem;
	}

	public boolean isForce() {
		return force;
	}

	public boolean isInVVSet() {
		return inVVSet;
	}

	public void setInVVSet(boolean inVVSet) {
		this.inVVSet = inVVSet;
	}

	public List<String> getVvsetNames() {
		return vvsetNames;
	}

	public void setVvsetNames(List<String> vvsetNames) {
		this.vvsetNames = vvsetNames;
	}
}
