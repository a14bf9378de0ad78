/*
 * Flat record of one volume's provisioning state, filled by setters and read by getters, with
 * several values derived from flags instead of stored. getType classifies by the two parent IDs,
 * and getTpType by the peer, baseTP, snapDynamic, supports2sd, multiSpace and snapDisabled flags.
 * getDeviceType and getRaid use both results to choose between the snap and user LD settings, and
 * getCopyCpgID depends on getTpType. All relevant setters should therefore run before these
 * getters are read.
 */
package com.zennoro.inform.data.provisioning.compact;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDSpace;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.provisioning.TPDVolumeType;

public class TPDCompactedVolume extends TPDBaseObject {
	private static final long serialVersionUID = 1L;

	private boolean baseTP = false;
	private boolean snapDynamic = false;
	/**
	 * Both start true, so a 2SD-capable thin volume whose setters leave these alone classifies as
	 * TPVV.
	 */
	private boolean multiSpace = true;
	private boolean snapDisabled = true;
	private boolean peer = false;
	/**
	 * -1 means no parent; getType treats each -1 as absent.
	 */
	private long parentID = -1;
	private long physParentID = -1;
	private TPDSpace adminSpace = null;
	private TPDSpace snapSpace = null;
	private TPDSpace userSpace = null;
	private boolean systemPolicy = false;
	private long copyCpgID = -1;
	private long userCpgID = -1;
	private TPDCompactLdData userLdSettings = null;
	private TPDCompactLdData snapLdSettings = null;
	private TPDCompactLdData adminLdSettings = null;
	private boolean supports2sd = false;
	private int blockSize = -1;
	
	public TPDCompactedVolume() {
	}
	
	public TPDCompactedVolume(String UID, String parentUID) {
		super(UID, parentUID);
	}
	
	public void setBaseTP(boolean baseTP) {
		this.baseTP = baseTP;
	}

	public void setSnapDynamic(boolean snapDynamic) {
		this.snapDynamic = snapDynamic;
	}

	public void setMultiSpace(boolean multiSpace) {
		this.multiSpace = multiSpace;
	}

	public void setSnapDisabled(boolean snapDisabled) {
		this.snapDisabled = snapDisabled;
	}

	public void setPeer(boolean peer) {
		this.peer = peer;
	}

	public void setParentID(long parentID) {
		this.parentID = parentID;
	}

	public void setPhysParentID(long physParentID) {
		this.physParentID = physParentID;
	}

	public void setAdminSpace(TPDVolumeSpace adminSpace) {
		this.adminSpace = adminSpace;
	}

	public void setSnapSpace(TPDVolumeSpace snapSpace) {
		this.snapSpace = snapSpace;
	}

	public void setUserSpace(TPDVolumeSpace userSpace) {
		this.userSpace = userSpace;
	}

	public void setSystemPolicy(boolean systemPolicy) {
		this.systemPolicy = systemPolicy;
	}

	public void setCopyCpgID(long cpgID) {
		this.copyCpgID = cpgID;
	}

	public void setUserCpgID(long userCpgID) {
		this.userCpgID = userCpgID;
	}

	public void setUserLdSettings(TPDCompactLdData userLdSettings) {
		this.userLdSettings = userLdSettings;
	}

	public void setSnapLdSettings(TPDCompactLdData snapLdSettings) {
		this.snapLdSettings = snapLdSettings;
	}

	public void setAdminLdSettings(TPDCompactLdData adminLdSettings) {
		this.adminLdSettings = adminLdSettings;
	}

	public void setSupports2SD(boolean supports2sd) {
		this.supports2sd = supports2sd;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public long getParentID() {
		return parentID;
	}
	
	public TPDSpace getAdminSpace() {
		return adminSpace;
	}
	
	public TPDSpace getSnapSpace() {
		return snapSpace;
	}

	public TPDSpace getUserSpace() {
		return userSpace;
	}

	public boolean isPolicySystem() {
		return systemPolicy;
	}
	
	public long getCopyCpgID() {
		// A BASE volume reports -1 whatever copy CPG was stored.
		if (getTpType() == TPDTpType.BASE) {
			return -1;
		} else {
			return copyCpgID;
		}
	}
	
	public long getUserCpgID() {
		return userCpgID;
	}
	
	public TPDTpType getTpType() {
		// Peer wins over every other flag.
		if (peer) {
			return TPDTpType.PEER;
		} else if (baseTP && snapDynamic) {
			// Only with 2SD support does the snap layout matter: a single-space volume with
			// snapshots enabled is TPVV_SD1, and every other combination is TPVV.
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
			return TPDTpType.CPVV;
		} else {
			return TPDTpType.BASE;
		}
	}
	
	public TPDCompactLdData getUserLdSettings() {
		return userLdSettings;
	}
	
	public TPDCompactLdData getSnapLdSettings() {
		return snapLdSettings;
	}

	public TPDCompactLdData getAdminLdSettings() {
		return adminLdSettings;
	}

	public boolean isSupports2SD() {
		return supports2sd;
	}

	public TPDDevType getDeviceType() {
		TPDDevType devType = TPDDevType.UNKNOWN;
		// UNKNOWN is returned only when the chosen settings object is null; a settings object
		// whose device type was never set yields null.
		TPDCompactLdData ldData = getLdSettingsData4Default();
		if (ldData != null) {
			devType = ldData.getDevType();
		}
		
		return devType;
	}

	public TPDRaid getRaid() {
		TPDRaid raid = TPDRaid.UNKNOWN;
		// Falls back to UNKNOWN when the chosen settings are null; otherwise it returns whatever
		// raid the settings hold, which itself defaults to UNKNOWN.
		TPDCompactLdData ldData = getLdSettingsData4Default();
		if (ldData != null) {
			raid = ldData.getRaid();
		}
		
		return raid;
	}

	private TPDCompactLdData getLdSettingsData4Default() {
		// Snap settings describe a TPVV without 2SD support and any virtual copy; everything else
		// uses user settings. Example: peer false, baseTP and snapDynamic true, supports2sd false
		// gives TPVV, so snapLdSettings is used.
		if ((!supports2sd && (getTpType() == TPDTpType.TPVV)) || (getType() == TPDVolumeType.VIRT_COPY)) {
			return snapLdSettings;
		} else {
			return userLdSettings;
		}
	}
	
	public TPDVolumeType getType() {
		// Both IDs at -1 means a base volume, and a physical parent alone means a physical copy.
		// Any parentID other than -1 makes a virtual copy, whatever physParentID holds.
		if ((parentID == -1) && (physParentID == -1)) {
			return TPDVolumeType.BASE;
		} else if (parentID == -1) {
			return TPDVolumeType.PHYS_COPY;
		} else {
			return TPDVolumeType.VIRT_COPY;
		}
	}
}
