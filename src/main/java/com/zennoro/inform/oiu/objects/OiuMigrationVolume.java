/*
 * Holds the attributes of one volume for migration: identity strings, size in three separate
 * forms, export LUN maps per host and per host set, allocation limits and warnings, provisioning
 * flags, and CPG placement data. Every field is read and written through a plain getter and
 * setter, with no checks, and no field is ever updated from another. Equality and hashing rest on
 * name and wwn alone, so both must be non-null before a volume is compared or placed in a
 * hash-based collection.
 */
package com.zennoro.inform.oiu.objects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OiuMigrationVolume {
	
	private String uid;
    private String volumeId;
    private String name;
    private String wwn;
    private String oiuSystemUid;
    private String oiuSystemType;
    private String provisioningType;
    /**
     * size is a String kept apart from sizeInBytes and capacityUnit; nothing here converts between
     * them, so a caller that changes one must update the others itself.
     */
    private String size;
    private long sizeInBytes;
    private CapacityUnit capacityUnit;
    private String comment;
    /**
     * Starts as an empty HashMap, so a fresh volume returns an empty map rather than null. The
     * getter hands out this same map, so callers add entries through it, and the setter replaces
     * it outright, null included.
     */
    private Map<String, Long> hostExportsLunIdMap = new HashMap<String, Long>();
	/**
	 * Follows the same rules as hostExportsLunIdMap: it starts empty, the getter shares it, and
	 * the setter replaces it whole.
	 */
	private Map<String, Long> hostSetExportsLunIdMap = new HashMap<String, Long>();
    private String domain;
    /**
     * Each of these booleans defaults to false and is stored apart from the matching Long limit or
     * warning below; nothing here sets one when the other changes.
     */
    private boolean volHasUserLimit;
    private boolean volHasUserWarning;
    private boolean volHasCopyLimit;
    private boolean volHasCopyWarning;
    private boolean isVolInFlashCache;
    private boolean hasKVPair;
    private boolean hasSnap;
    private boolean isPartOfSchedule;
    private boolean isPartOfAoConfiguration;
    private boolean isRC;
    /**
     * These are boxed Long values, so they stay null until set; unboxing a getter's result into a
     * long while it is still null throws NullPointerException.
     */
    private Long snapAllocLimit;
    private Long snapAllocWarning;
    private Long userAllocLimit;
    private Long userAllocWarning;
    
    /**
     * Defaults to false and is a separate field from isThin, with its own setter. setThin never
     * touches this flag, so the caller must set both fields of the pair. The same holds for
     * isTDedupSet with isDedup and for isZeroDetectSet with isZeroDetect.
     */
    private boolean isThinSet=false;
    private boolean isThin;
    
    private boolean isTDedupSet=false;
    private boolean isDedup;
    
    private boolean isZeroDetectSet=false;
    private boolean isZeroDetect;
    
    /**
     * Has no initializer, unlike the export maps, so getVvSets returns null until setVvSets is
     * called.
     */
    private List<String> vvSets;
    private String raidType;
    private String driveType;
    private String driveSpeed;
    /**
     * Starts at -1, and usrCpgName starts at null; each keeps that value until its setter runs.
     * Nothing here ties an ID to its name, and the same holds for copyCpgID and copyCpgName.
     */
    private long userCpgID =-1;
    private String usrCpgName =null;
    private long copyCpgID =-1;
    private String copyCpgName =null;
    private boolean isQos =false;
    private boolean isAo=false;

   
    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public String getOiuSystemUid() {
        return oiuSystemUid;
    }

    public void setOiuSystemUid(String oiuSystemUid) {
        this.oiuSystemUid = oiuSystemUid;
    }

    public String getOiuSystemType() {
        return oiuSystemType;
    }

    public void setOiuSystemType(String oiuSystemType) {
        this.oiuSystemType = oiuSystemType;
    }

    public String getProvisioningType() {
        return provisioningType;
    }

    public void setProvisioningType(String provisioningType) {
        this.provisioningType = provisioningType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

   
    public CapacityUnit getCapacityUnit() {
        return capacityUnit;
    }

   
    public void setCapacityUnit(CapacityUnit capacityUnit) {
        this.capacityUnit = capacityUnit;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the live map, not a copy, so edits made by the caller change this volume's state.
     */
    public Map<String, Long> getHostExportsLunIdMap() {
		return hostExportsLunIdMap;
	}

	public void setHostExportsLunIdMap(Map<String, Long> hostExportsLunIdMap) {
		this.hostExportsLunIdMap = hostExportsLunIdMap;
	}

	public Map<String, Long> getHostSetExportsLunIdMap() {
		return hostSetExportsLunIdMap;
	}

	public void setHostSetExportsLunIdMap(Map<String, Long> hostSetExportsLunIdMap) {
		this.hostSetExportsLunIdMap = hostSetExportsLunIdMap;
	}

	

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	

	public boolean getVolHasUserLimit() {
		return volHasUserLimit;
	}

	public void setVolHasUserLimit(boolean volHasUserLimit) {
		this.volHasUserLimit = volHasUserLimit;
	}

	public boolean getVolHasUserWarning() {
		return volHasUserWarning;
	}

	public void setVolHasUserWarning(boolean volHasUserWarning) {
		this.volHasUserWarning = volHasUserWarning;
	}

	public boolean getVolHasCopyLimit() {
		return volHasCopyLimit;
	}

	public void setVolHasCopyLimit(boolean volHasCopyLimit) {
		this.volHasCopyLimit = volHasCopyLimit;
	}

	public boolean getVolHasCopyWarning() {
		return volHasCopyWarning;
	}

	public void setVolHasCopyWarning(boolean volHasCopyWarning) {
		this.volHasCopyWarning = volHasCopyWarning;
	}

	

	public boolean getIsVolInFlashCache() {
		return isVolInFlashCache;
	}

	public void setVolInFlashCache(boolean isVolInFlashCache) {
		this.isVolInFlashCache = isVolInFlashCache;
	}

	

	public boolean getHasKVPair() {
		return hasKVPair;
	}

	public void setHasKVPair(boolean hasKVPair) {
		this.hasKVPair = hasKVPair;
	}

	

	public boolean getHasSnap() {
		return hasSnap;
	}

	public void setHasSnap(boolean hasSnap) {
		this.hasSnap = hasSnap;
	}

	

	public boolean getIsPartOfSchedule() {
		return isPartOfSchedule;
	}

	public void setPartOfSchedule(boolean isPartOfSchedule) {
		this.isPartOfSchedule = isPartOfSchedule;
	}

	
	public boolean getIsPartOfAoConfiguration() {
		return isPartOfAoConfiguration;
	}

	public void setPartOfAoConfiguration(boolean isPartOfAoConfiguration) {
		this.isPartOfAoConfiguration = isPartOfAoConfiguration;
	}

	

	public boolean getIsRC() {
		return isRC;
	}

	public void setRC(boolean isRC) {
		this.isRC = isRC;
	}

	

	public Long getSnapAllocLimit() {
		return snapAllocLimit;
	}

	public void setSnapAllocLimit(Long snapAllocLimit) {
		this.snapAllocLimit = snapAllocLimit;
	}

	

	public Long getSnapAllocWarning() {
		return snapAllocWarning;
	}

	public void setSnapAllocWarning(Long snapAllocWarning) {
		this.snapAllocWarning = snapAllocWarning;
	}

	
	public Long getUserAllocLimit() {
		return userAllocLimit;
	}

	public void setUserAllocLimit(Long userAllocLimit) {
		this.userAllocLimit = userAllocLimit;
	}

	
	public Long getUserAllocWarning() {
		return userAllocWarning;
	}

	public void setUserAllocWarning(Long userAllocWarning) {
		this.userAllocWarning = userAllocWarning;
	}

	
	
	public boolean getIsThinSet() {
		return isThinSet;
	}

	public void setThinSet(boolean isThinSet) {
		this.isThinSet = isThinSet;
	}

	
	public boolean getIsThin() {
		return isThin;
	}

	public void setThin(boolean isThin) {
		this.isThin = isThin;
	}

	

	public boolean getIsTDedupSet() {
		return isTDedupSet;
	}

	public void setTDedupSet(boolean isTDedupSet) {
		this.isTDedupSet = isTDedupSet;
	}

	
	public boolean getIsDedup() {
		return isDedup;
	}

	public void setDedup(boolean isDedup) {
		this.isDedup = isDedup;
	}

	public boolean getIsZeroDetectSet() {
		return isZeroDetectSet;
	}

	public void setZeroDetectSet(boolean isZeroDetectSet) {
		this.isZeroDetectSet = isZeroDetectSet;
	}

	public boolean getIsZeroDetect() {
		return isZeroDetect;
	}

	public void setZeroDetect(boolean isZeroDetect) {
		this.isZeroDetect = isZeroDetect;
	}

	public List<String> getVvSets() {
		return vvSets;
	}

    
	public void setVvSets(List<String> vvSets) {
		this.vvSets = vvSets;
	}

	
	public String getRaidType() {
		return raidType;
	}

    
	public void setRaidType(String raidType) {
		this.raidType = raidType;
	}

	
	public String getDriveType() {
		return driveType;
	}

    
	public void setDriveType(String driveType) {
		this.driveType = driveType;
	}

    
	public String getDriveSpeed() {
		return driveSpeed;
	}

    
	public void setDriveSpeed(String driveSpeed) {
		this.driveSpeed = driveSpeed;
	}

    
	public long getSizeInBytes() {
		return sizeInBytes;
	}

    
	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	public String getUsrCpgName() {
		return usrCpgName;
	}

	public void setUsrCpgName(String usrCpgName) {
		this.usrCpgName = usrCpgName;
	}

		
	public String getCopyCpgName() {
		return copyCpgName;
	}

	public void setCopyCpgName(String copyCpgName) {
		this.copyCpgName = copyCpgName;
	}

	public long getUserCpgID() {
		return userCpgID;
	}

    
	public void setUserCpgID(long userCpgID) {
		this.userCpgID = userCpgID;
	}

	public long getCopyCpgID() {
		return copyCpgID;
	}

    
	public void setCopyCpgID(long copyCpgID) {
		this.copyCpgID = copyCpgID;
	}

	
	public boolean getIsAo() {
		return isAo;
	}
	
	public void setAo(boolean isAo) {
		this.isAo = isAo;
	}

	

	public boolean getIsQos() {
		return isQos;
	}
	public void setQos(boolean isQos) {
		this.isQos = isQos;
	}

	

	/**
	 * Two volumes are equal when both name and wwn match; uid, volumeId, size and every other
	 * field are ignored. getClass is used, so an instance of a subclass never equals a plain
	 * OiuMigrationVolume.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		OiuMigrationVolume that = (OiuMigrationVolume) o;

		// Calls name.equals directly, so a null name on this volume throws NullPointerException,
		// while a null name on the other volume just gives false. The same holds for wwn below.
		if (!name.equals(that.name))
			return false;
		if (!wwn.equals(that.wwn))
			return false;

		return true;
	}

	/**
	 * Combines the same two fields as equals, so equal volumes hash alike. For name "a" (hash 97)
	 * and wwn "b" (hash 98) the result is 97 * 31 + 98 = 3105. Changing either field after the
	 * volume is in a HashSet or used as a HashMap key leaves it filed under its old hash.
	 */
	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + wwn.hashCode();
		return result;
	}

   
	}
