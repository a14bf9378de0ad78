/*
 * Holds the counts, capacity figures and settings of one provisioning object, and derives ratios,
 * savings and space totals from them. Many long fields use -1 to mean "not set"; their getters
 * turn that into null. The space totals prefer these directly set values over summing the three
 * space objects for user, copy and admin use. Device type, speed, RAID and LD layout values are
 * read from sdLdSettings, with fallback values when it is absent. equalProperties chains the
 * parent check with equalGeneralProperties, which compares the fields one by one.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDCpg extends TPDProvisioningObject implements Shadowable {

	private static final long serialVersionUID = 1L;

	private int vvCount = 0;

	private int tpvvCount = 0;

	private int tdvvCount = 0;

	private int fullCount = 0;

	private int usageUser = 0;

	private int usageSnap = 0;

	private int percWarning = -1;

	private TPDCpgSnapSpace snapSpaceAdmin = null;

	private TPDCpgSnapSpace snapSpaceData = null;

	private TPDCpgSnapSpace userSpace = null;

	private TPDCpgSnapGrow snapGrowAdmin = null;

	private TPDCpgSnapGrow snapGrowData = null;

	private TPDCpgSnapAlert snapAlertAdmin = null;

	private TPDCpgSnapAlert snapAlertData = null;

	private TPDLdData saLdSettings = null;

	private TPDLdData sdLdSettings = null;

	private TPDCalendar lastRefresh = null;

	/**
	 * Any value of 0 or below, including the default -1, makes isPartOfAoConfiguration false. That
	 * is the precondition for the dedupe and compression support checks to return true.
	 */
	private long aoConfigurationID = -1;

	/**
	 * Starts at -1 while ddsSize starts at 0, so with neither set getTotalTDDVUsed returns -1 and
	 * the dedupe ratio falls back to 0.
	 */
	private long ddcSize = -1;

	private long tdvvWrittenSize = -1;

	private long ddsSize = 0;
	
	private long virtualSize = 0;

	private long usedSize = 0;
	
	private long comprNumTte = 0;
	private long comprNumSd = 0;

	/**
	 * -1 marks each of these as not set, and the matching getters report it as null. getTotal,
	 * getUsedSpace and getFreeSpace only use these values when the ones they need are set.
	 */
	private long privateSpace = -1;
	private long sharedSpace = -1;
	private long freeSpace = -1;
	private long privateSpaceRaw = -1;
	private long sharedSpaceRaw = -1;
	private long freeSpaceRaw = -1;

	private long privateBaseSpace = -1;
	private long privateBaseSpaceRaw = -1;
	private long privateSnpSpace = -1;
	private long privateSnpSpaceRaw = -1;

	/**
	 * These stay null until their setters are called, so the getters can return null; the setters
	 * take a primitive double and box it.
	 */
	private Double dataReductionRatio = null;
	private Double overProvRatio = null;

	private int dedupVersion = -1;

	public TPDCpg() {}

	public TPDCpg(final String UID, final String parentUID) {
		super(UID, parentUID);
	}

	public void setVvCount(final int vvCount) {
		this.vvCount = vvCount;
	}

	public void setTpvvCount(final int tpvvCount) {
		this.tpvvCount = tpvvCount;
	}

	public void setTdvvCount(final int tdvvCount) {
		this.tdvvCount = tdvvCount;
	}

	public void setFullCount(final int fullCount) {
		this.fullCount = fullCount;
	}

	public void setUsageUser(final int usageUser) {
		this.usageUser = usageUser;
	}

	public void setUsageSnap(final int usageSnap) {
		this.usageSnap = usageSnap;
	}

	public void setPercWarning(final int percWarning) {
		this.percWarning = percWarning;
	}

	public void setSnapSpaceAdmin(final TPDCpgSnapSpace snapSpaceAdmin) {
		this.snapSpaceAdmin = snapSpaceAdmin;
	}

	public void setSnapSpaceData(final TPDCpgSnapSpace snapSpaceData) {
		this.snapSpaceData = snapSpaceData;
	}

	public void setUserSpace(final TPDCpgSnapSpace userSpace) {
		this.userSpace = userSpace;
	}

	public void setSnapGrowAdmin(final TPDCpgSnapGrow snapGrowAdmin) {
		this.snapGrowAdmin = snapGrowAdmin;
	}

	public void setSnapGrowData(final TPDCpgSnapGrow snapGrowData) {
		this.snapGrowData = snapGrowData;
	}

	public void setSnapAlertAdmin(final TPDCpgSnapAlert snapAlertAdmin) {
		this.snapAlertAdmin = snapAlertAdmin;
	}

	public void setSnapAlertData(final TPDCpgSnapAlert snapAlertData) {
		this.snapAlertData = snapAlertData;
	}

	public void setSALdSettings(final TPDLdData saLdSettings) {
		this.saLdSettings = saLdSettings;
	}

	public void setSDLdSettings(final TPDLdData sdLdSettings) {
		this.sdLdSettings = sdLdSettings;
	}

	public void setAoConfigurationID(final long aoConfigurationID) {
		this.aoConfigurationID = aoConfigurationID;
	}

	public void setTotalDDCSize(final long ddcSize) {
		this.ddcSize = ddcSize;
	}

	public void setTdvvWrittenSize(final long tdvvWrittenSize) {
		this.tdvvWrittenSize = tdvvWrittenSize;
	}

	public void setVirtualSize(final long virtualSize) {
		this.virtualSize = virtualSize;
	}

	public void setUsedSize(final long usedSize) {
		this.usedSize = usedSize;
	}

	public void setTotalDDSSize(final long ddsSize) {
		this.ddsSize = ddsSize;
	}

	/**
	 * A null date clears the stored value. Otherwise the date is put into a GregorianCalendar in
	 * the default time zone and kept as a TPDCalendar.
	 */
	public void setLastRefresh(final Date _lastRefresh) {
		if (_lastRefresh == null) {
			lastRefresh = null;
		} else {
			final GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(_lastRefresh);
			lastRefresh = TPDCalendar.create(cal);
		}
	}

	public int getVvCount() {
		return vvCount;
	}

	public int getTpvvCount() {
		return tpvvCount;
	}

	public int getTdvvCount() {
		return tdvvCount;
	}

	public int getFullCount() {
		return fullCount;
	}

	public int getUsageUser() {
		return usageUser;
	}

	public int getUsageSnap() {
		return usageSnap;
	}

	public int getPercWarning() {
		return percWarning;
	}

	public TPDCpgSnapSpace getSnapSpaceAdmin() {
		return snapSpaceAdmin;
	}

	public TPDCpgSnapSpace getSnapSpaceData() {
		return snapSpaceData;
	}

	public TPDCpgSnapSpace getUserSpace() {
		return userSpace;
	}

	/**
	 * Maps USER to userSpace, COPY to snapSpaceData and ADMIN to snapSpaceAdmin; any other
	 * constant gives null. A null argument throws NullPointerException from the enum switch.
	 */
	public TPDCpgSnapSpace getSpace(final TPDSpaceUsage usage) {
		switch (usage) {
			case USER:
				return userSpace;

			case COPY:
				return snapSpaceData;

			case ADMIN:
				return snapSpaceAdmin;

			default:
				return null;
		}
	}

	public TPDCpgSnapGrow getSnapGrowAdmin() {
		return snapGrowAdmin;
	}

	public TPDCpgSnapGrow getSnapGrowData() {
		return snapGrowData;
	}

	public TPDCpgSnapAlert getSnapAlertAdmin() {
		return snapAlertAdmin;
	}

	public TPDCpgSnapAlert getSnapAlertData() {
		return snapAlertData;
	}

	public TPDLdData getSALdSettings() {
		return saLdSettings;
	}

	public TPDLdData getSDLdSettings() {
		return sdLdSettings;
	}

	public long getAoConfigurationID() {
		return aoConfigurationID;
	}

	public long getTotalDDCSize() {
		return ddcSize;
	}

	public long getDdsSize() {
		return ddsSize;
	}

	public long getTDVVWrittenSize() {
		return tdvvWrittenSize;
	}

	public long getVirtualSize() {
		return virtualSize;
	}

	public long getUsedSize() {
		return usedSize;
	}

	/**
	 * Divides virtual size by used size in float, e.g. virtualSize 300 and usedSize 100 give 3.0.
	 * A used size of zero or below returns 0 instead of dividing.
	 */
	public float getCompactionRatio() {
		final float used = usedSize;
		if (usedSize > 0) {
			final float virtual = virtualSize;
			final float ratio = virtual / used;
			
			return ratio;
		} else
			return 0;
	}

	/**
	 * A plain difference with no check: 300 virtual and 100 used give 200, and a used size above
	 * the virtual size gives a negative result.
	 */
	public long getCompactionSaving() {
		return virtualSize - usedSize;
	}

	/**
	 * Divides tdvvWrittenSize by the sum of ddcSize and ddsSize, e.g. 400 written over 100 + 100
	 * gives 2.0. A sum of zero or below, as with the defaults -1 and 0, returns 0.
	 */
	public float getDedupeRatio() {
		final float total = getTotalTDDVUsed();

		if (total > 0) {
			final float written = tdvvWrittenSize;
			final float ratio = written / total;
			
			return ratio;
		} else
			return 0;
	}

	/**
	 * Unlike the ratio, the check here is on the written size. With tdvvWrittenSize 400 and a used
	 * total of 200 it returns 200. Any written size of zero or below, including the default -1,
	 * returns 0.
	 */
	public long getDedupeSaving() {
		final long total = getTotalTDDVUsed();

		if (tdvvWrittenSize > 0) {
			return tdvvWrittenSize - total;
		}
		
		return 0;
	}

	/**
	 * A plain sum of ddcSize and ddsSize, so an unset ddcSize of -1 lowers the result by one.
	 */
	public long getTotalTDDVUsed() {
		return ddcSize + ddsSize;
	}

	/**
	 * TPDCalendar.toCalendar turns the stored value back into a Calendar; it receives null when no
	 * refresh time was set.
	 */
	public Calendar getLastRefresh() {
		return TPDCalendar.toCalendar(lastRefresh);
	}

	public boolean isPartOfAoConfiguration() {
		return aoConfigurationID > 0;
	}

	/**
	 * Read from sdLdSettings, falling back to UNKNOWN when it is null. That fallback also makes
	 * isDedupeSupported and isCompressionSupported return false.
	 */
	@Override
	public TPDDevType getDeviceType() {
		if (sdLdSettings != null) {
			return sdLdSettings.getDevType();
		}
		
		return TPDDevType.UNKNOWN;
	}
	
	/**
	 * Unlike device type and RAID, there is no UNKNOWN fallback here: null is returned when
	 * sdLdSettings is absent.
	 */
	@Override
	public TPDDevSpeed getDeviceSpeed() {
		if (sdLdSettings != null) {
			return sdLdSettings.getSpeed();
		}
		
		return null;
	}


	@Override
	public TPDRaid getRaid() {
		if (sdLdSettings != null) {
			return sdLdSettings.getRaid();
		}
		
		return TPDRaid.UNKNOWN;
	}
	
	/**
	 * Returns the numeric ID of the availability value as an int, or -1 when either sdLdSettings
	 * or its availability is null.
	 */
	public int getLdAvailability() {
		if (sdLdSettings != null) {
			final TPDXlatType xlat = sdLdSettings.getAvailability();
			if (xlat != null) {
				return xlat.getID().intValue();
			}
		}
		
		return -1;
	}
	
	public int getLdSetSize() {
		if (sdLdSettings != null) {
			return sdLdSettings.getSetSize();
		}
		
		return -1;
	}
	
	/**
	 * Returns -1 without sdLdSettings; otherwise the step size is cast to int.
	 */
	public int getLdStepSize() {
		if (sdLdSettings != null) {
			return (int) sdLdSettings.getStepSize();
		}
		
		return -1;
	}
	
	/**
	 * Follows the same pattern as getLdAvailability: the ID of the preferred chunklets value, or
	 * -1 when it or sdLdSettings is missing.
	 */
	public int getLdPreferredChunklets() {
		if (sdLdSettings != null) {
			final TPDXlatType xlat = sdLdSettings.getPreferredChunklets();
			if (xlat != null) {
				return xlat.getID().intValue();
			}
		}
		
		return -1;
	}

	public int getLdRowSize() {
		if (sdLdSettings != null) {
			return sdLdSettings.getRowSize();
		}
		
		return -1;
	}

	/**
	 * Returns everything from the first "-p" in the grow parameters to the end, e.g. params "-t r6
	 * -p -devtype SSD" give "-p -devtype SSD". Null comes back when snapGrowData, its params or
	 * the "-p" marker is missing.
	 */
	public String getDiskPattern() {
		if (snapGrowData != null) {
			final String params = snapGrowData.getParams();
			if (params == null)
				return null;

			final int index = params.indexOf("-p");
			if (index == -1)
				return null;

			return new String(params.substring(index));
		}
		
		return null;
	}
	
	/**
	 * Uses getTotal when private, shared and free are all set. Otherwise it sums the totals of the
	 * space objects that are present, e.g. admin 100, data 50 and a null user space give 150, and
	 * 0 when none are present.
	 */
	public long getTotalSpace() {
		if (getTotal() != null) {
			return getTotal();
		}

		long total = 0;

		if (snapSpaceAdmin != null)
			total += snapSpaceAdmin.getTotal();

		if (snapSpaceData != null)
			total += snapSpaceData.getTotal();

		if (userSpace != null)
			total += userSpace.getTotal();
		
		return total;
	}

	/**
	 * Always sums the raw totals of the space objects. It does not read the raw fields set through
	 * setPrivateRaw, setSharedRaw or setFreeRaw.
	 */
	public long getTotalRawSpace() {
		long total = 0;

		if (snapSpaceAdmin != null)
			total += snapSpaceAdmin.getTotalRaw();

		if (snapSpaceData != null)
			total += snapSpaceData.getTotalRaw();

		if (userSpace != null)
			total += userSpace.getTotalRaw();
		
		return total;
	}

	/**
	 * Returns private plus shared when both are set, e.g. 10 + 5 = 15. Otherwise it sums the used
	 * values of the space objects that are present.
	 */
	public long getUsedSpace() {
		if (privateSpace != -1 && sharedSpace != -1) {
			return privateSpace + sharedSpace;
		}

		long used = 0;

		if (snapSpaceAdmin != null)
			used += snapSpaceAdmin.getUsed();

		if (snapSpaceData != null)
			used += snapSpaceData.getUsed();

		if (userSpace != null)
			used += userSpace.getUsed();
		
		return used;
	}

	public long getUsedRawSpace() {
		long used = 0;

		if (snapSpaceAdmin != null)
			used += snapSpaceAdmin.getUsedRaw();

		if (snapSpaceData != null)
			used += snapSpaceData.getUsedRaw();

		if (userSpace != null)
			used += userSpace.getUsedRaw();
		
		return used;
	}

	/**
	 * getFree alone decides the shortcut, so a set free value is returned even when private or
	 * shared are unset.
	 */
	public long getFreeSpace() {
		if (getFree() != null) {
			return getFree();
		}
		
		long free = 0;

		if (snapSpaceAdmin != null)
			free += snapSpaceAdmin.getFree();

		if (snapSpaceData != null)
			free += snapSpaceData.getFree();

		if (userSpace != null)
			free += userSpace.getFree();
		
		return free;
	}

	public long getFreeRawSpace() {
		long free = 0;

		if (snapSpaceAdmin != null)
			free += snapSpaceAdmin.getFreeRaw();

		if (snapSpaceData != null)
			free += snapSpaceData.getFreeRaw();

		if (userSpace != null)
			free += userSpace.getFreeRaw();
		
		return free;
	}

	/**
	 * Returns false whenever the AO configuration ID is above 0. Otherwise it is true only for the
	 * SSD device type, so a missing sdLdSettings gives false.
	 */
	public boolean isDedupeSupported() {
		if (isPartOfAoConfiguration())
			return false;
		else {
			if (getDeviceType() == TPDDevType.SSD)
				return true;
			else
				return false;
		}
	}

	/**
	 * Applies exactly the same rule as isDedupeSupported.
	 */
	public boolean isCompressionSupported() {
		if (isPartOfAoConfiguration())
			return false;
		else {
			if (getDeviceType() == TPDDevType.SSD)
				return true;
			else
				return false;
		}
	}

	public void setComprNumTte(long comprNumTte) {
		this.comprNumTte = comprNumTte;
	}
	
	public long getComprNumTte() {
		return comprNumTte;
	}

	public void setComprNumSd(long comprNumSd) {
		this.comprNumSd = comprNumSd;
	}

	public long getComprNumSd() {
		return comprNumSd;
	}

	public void setPrivate(long privateSpace) {
		this.privateSpace = privateSpace;
	}

	/**
	 * Only -1 becomes null; any other value, including 0 and other negatives, is returned as is.
	 * The other nullable getters below behave the same way.
	 */
	public Long getPrivate() {
		if (privateSpace != -1) {
			return privateSpace;
		}
		
		return null;
	}

	public void setShared(long sharedSpace) {
		this.sharedSpace = sharedSpace;
	}

	public Long getShared() {
		if (sharedSpace != -1) {
			return sharedSpace;
		}
		
		return null;
	}

	public void setFree(long freeSpace) {
		this.freeSpace = freeSpace;
	}

	public Long getFree() {
		if (freeSpace != -1) {
			return freeSpace;
		}
		
		return null;
	}
	
	/**
	 * Non-null only when private, shared and free all differ from -1. It then returns their sum,
	 * e.g. 10 + 5 + 20 = 35.
	 */
	public Long getTotal() {
		if (privateSpace != -1 && sharedSpace != -1 && freeSpace != -1) {
			long total = 0;
		
			total += privateSpace;
			total += sharedSpace;
			total += freeSpace;
			
			return total;
		}

		return null;
	}

	public void setPrivateRaw(long privateSpaceRaw) {
		this.privateSpaceRaw = privateSpaceRaw;
	}

	public Long getPrivateRaw() {
		if (privateSpaceRaw != -1) {
			return privateSpaceRaw;
		}
		
		return null;
	}

	public void setSharedRaw(long sharedSpaceRaw) {
		this.sharedSpaceRaw = sharedSpaceRaw;
	}

	public Long getSharedRaw() {
		if (sharedSpaceRaw != -1) {
			return sharedSpaceRaw;
		}
		
		return null;
	}

	public void setFreeRaw(long freeSpaceRaw) {
		this.freeSpaceRaw = freeSpaceRaw;
	}

	public Long getFreeRaw() {
		if (freeSpaceRaw != -1) {
			return freeSpaceRaw;
		}
		
		return null;
	}
	
	public void setPrivateBase(long privateBaseSpace) {
		this.privateBaseSpace = privateBaseSpace;
	}
	
	public Long getPrivateBase() {
		if (privateBaseSpace != -1) {
			return privateBaseSpace;
		}
		
		return null;
	}
	
	public void setPrivateBaseRaw(long privateBaseSpaceRaw) {
		this.privateBaseSpaceRaw = privateBaseSpaceRaw;
	}
	
	public Long getPrivateBaseRaw() {
		if (privateBaseSpaceRaw != -1) {
			return privateBaseSpaceRaw;
		}
		
		return null;
	}
	
	public void setPrivateSnp(long privateSnpSpace) {
		this.privateSnpSpace = privateSnpSpace;
	}
	
	public Long getPrivateSnp() {
		if (privateSnpSpace != -1) {
			return privateSnpSpace;
		}
		
		return null;
	}
	
	public void setPrivateSnpRaw(long privateSnpSpaceRaw) {
		this.privateSnpSpaceRaw = privateSnpSpaceRaw;
	}
	
	public Long getPrivateSnpRaw() {
		if (privateSnpSpaceRaw != -1) {
			return privateSnpSpaceRaw;
		}
		
		return null;
	}
	
	/**
	 * The value passed as the DDS type is kept in dedupVersion and stays -1 until set.
	 */
	public void setDdsType(int dedupVersion) {
		this.dedupVersion = dedupVersion;
	}
	
	public int getDdsType() {
		return dedupVersion;
	}

	public void setDataReductionRatio(double dataReductionRatio) {
		this.dataReductionRatio = dataReductionRatio;
	}
	
	public Double getDataReductionRatio() {
		return dataReductionRatio;
	}

	public void setOverProvRatio(double overProvRatio) {
		this.overProvRatio = overProvRatio;
	}

	public Double getOverProvRatio() {
		return overProvRatio;
	}
	
	/**
	 * The null and type checks run before the cast. super.equalProperties is followed by
	 * equalGeneralProperties, which itself also calls the parent's general comparison.
	 */
	@Override
	public boolean equalProperties(final Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDCpg))
			return false;
		
		if (!super.equalProperties(obj))
			return false;
		
		if (!equalGeneralProperties((TPDProvisioningObject) obj))
			return false;
		
		return true;
	}

	/**
	 * Compares the space, grow and alert objects through TPDCompareUtil, the LD settings and boxed
	 * ratios through Objects.equals, and the counts and longs directly. The three raw space
	 * fields, privateBaseSpaceRaw, privateSnpSpaceRaw and lastRefresh are not compared, so objects
	 * that differ only there count as equal.
	 */
	@Override
	public boolean equalGeneralProperties(TPDProvisioningObject obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDCpg))
			return false;

		if (!super.equalGeneralProperties(obj))
			return false;
		
		final TPDCpg other = (TPDCpg) obj;

		if (vvCount != other.vvCount)
			return false;
		if (tpvvCount != other.tpvvCount)
			return false;
		if (tdvvCount != other.tdvvCount)
			return false;
		if (fullCount != other.fullCount)
			return false;
		
		if (usageUser != other.usageUser)
			return false;
		if (usageSnap != other.usageSnap)
			return false;
		
		
		if (percWarning != other.percWarning)
			return false;
		
		if (!TPDCompareUtil.equalProperties(snapSpaceAdmin, other.snapSpaceAdmin))
			return false;
		if (!TPDCompareUtil.equalProperties(snapSpaceData, other.snapSpaceData))
			return false;
		if (!TPDCompareUtil.equalProperties(userSpace, other.userSpace))
			return false;

		if (!TPDCompareUtil.equalProperties(snapGrowAdmin, other.snapGrowAdmin))
			return false;
		if (!TPDCompareUtil.equalProperties(snapGrowData, other.snapGrowData))
			return false;
		if (!TPDCompareUtil.equalProperties(snapAlertAdmin, other.snapAlertAdmin))
			return false;
		if (!TPDCompareUtil.equalProperties(snapAlertData, other.snapAlertData))
			return false;

		if (!Objects.equals(saLdSettings, other.saLdSettings))
			return false;
		if (!Objects.equals(sdLdSettings, other.sdLdSettings))
			return false;
		
		if (aoConfigurationID != other.aoConfigurationID)
			return false;
		
		if (ddcSize != other.ddcSize)
			return false;
		if (tdvvWrittenSize != other.tdvvWrittenSize)
			return false;
		
		if (virtualSize != other.virtualSize)
			return false;
		if (usedSize != other.usedSize)
			return false;

		if (ddsSize != other.ddsSize)
			return false;

		if (comprNumTte != other.comprNumTte)
			return false;
		if (comprNumSd != other.comprNumSd)
			return false;

		if (privateSpace != other.privateSpace)
			return false;
		if (sharedSpace != other.sharedSpace)
			return false;
		if (freeSpace != other.freeSpace)
			return false;

		if (privateBaseSpace != other.privateBaseSpace)
			return false;
		if (privateSnpSpace != other.privateSnpSpace)
			return false;

		if (!Objects.equals(dataReductionRatio, other.dataReductionRatio))
			return false;
		if (!Objects.equals(overProvRatio, other.overProvRatio))
			return false;

		if (dedupVersion != other.dedupVersion)
			return false;

		return true;
	}
	
}
