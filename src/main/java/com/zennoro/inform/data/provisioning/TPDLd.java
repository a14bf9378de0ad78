/*
 * Mutable description of a logical disk: owner, backup and toc node numbers, sizes and block
 * counts, state flags, CPG membership, LD settings and creation time. Most getters return stored
 * values, but some derive theirs. getUsedRawSize scales raw size by the used fraction. getUsage
 * classifies the disk from the logging flag, cpgID, the preserved flags and spaceUsage. The device
 * getters delegate to the settings object with fallbacks when it is null. equalProperties runs the
 * superclass check and then equalGeneralProperties, which compares every field of this class.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLdIfc;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDLd extends TPDProvisioningObject implements TPDCompactedLdIfc
{
	/**
	 * Serial version id required for serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Node numbers default to -1, meaning no node has been set.
	 */
	private long ownerNode = -1;

	private long backupNode = -1;

	private long backupNode2 = -1;

	private long backupNode3 = -1;

	private long tocOwnerNode = -1;

	private long tocBackupNode = -1;

	private long tocBackupNode2 = -1;

	private long tocBackupNode3 = -1;

	private long size = -1;

	private long blockSize = -1;

	private long usedSize = -1;

	private long rawSize = -1;

	private boolean logging = false;

	private boolean writeThru = false;

	private boolean preserved = false;

	private boolean preservedMeta = false;

	private int refCount = -1;

	private TPDXlatType minAvailability = null;

	/**
	 * -1 means the disk belongs to no CPG; getUsage uses exactly this value to choose between
	 * volume and preserved usages and the CPG usages.
	 */
	private long cpgID = -1;

	/**
	 * Starts at UNKNOWN, which getUsage maps to INVALID for a disk inside a CPG.
	 */
	private TPDVolSpaceUsage spaceUsage = TPDVolSpaceUsage.UNKNOWN;

	private TPDLdData settings = null;

	private TPDCalendar createTime = null;

	/**
	 * Defaults to -1 like the other counts to mark an unset value.
	 */
	private int totalNodes = -1;

	private String pattern = null;

	private boolean system = false;
	
	private long snapBlocks = -1;

	private long thinBlocks = -1;

	public TPDLd()
	{
		super();
	}

	public TPDLd(String UID, String parentUID)
	{
		super(UID, parentUID);
	}

	public void setOwnerNode(long ownerNode)
	{
		this.ownerNode = ownerNode;
	}

	public void setBackupNode(long backupNode)
	{
		this.backupNode = backupNode;
	}

	public void setBackupNode2(long backupNode2)
	{
		this.backupNode2 = backupNode2;
	}

	public void setBackupNode3(long backupNode3)
	{
		this.backupNode3 = backupNode3;
	}

	public void setTocOwnerNode(long tocOwnerNode)
	{
		this.tocOwnerNode = tocOwnerNode;
	}

	public void setTocBackupNode(long tocBackupNode)
	{
		this.tocBackupNode = tocBackupNode;
	}

	public void setTocBackupNode2(long tocBackupNode2)
	{
		this.tocBackupNode2 = tocBackupNode2;
	}

	public void setTocBackupNode3(long tocBackupNode3)
	{
		this.tocBackupNode3 = tocBackupNode3;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void setBlockSize(long blockSize)
	{
		this.blockSize = blockSize;
	}

	public void setUsedSize(long usedSize)
	{
		this.usedSize = usedSize;
	}

	public void setRawSize(long rawSize)
	{
		this.rawSize = rawSize;
	}

	public void setLogging(boolean logging)
	{
		this.logging = logging;
	}

	public void setWriteThru(boolean writeThru)
	{
		this.writeThru = writeThru;
	}

	public void setPreserved(boolean preserved)
	{
		this.preserved = preserved;
	}

	public void setPreservedMeta(boolean preservedMeta)
	{
		this.preservedMeta = preservedMeta;
	}

	public void setRefCount(int refCount)
	{
		this.refCount = refCount;
	}

	public void setMinAvailability(TPDXlatType minAvailability)
	{
		this.minAvailability = minAvailability;
	}

	public void setCpgID(long cpgID)
	{
		this.cpgID = cpgID;
	}

	public void setSpaceUsage(TPDVolSpaceUsage spaceUsage)
	{
		this.spaceUsage = spaceUsage;
	}

	public void setSettings(TPDLdData settings)
	{
		this.settings = settings;
	}

	public void setCreateTime(Calendar createTime)
	{
		// Converted at set time; setCreateTimeTpd below stores the given TPDCalendar without
		// conversion.
		this.createTime = TPDCalendar.create(createTime);
	}

	public void setCreateTimeTpd(TPDCalendar createTime)
	{
		this.createTime = createTime;
	}

	public void setTotalNodes(int totalNodes)
	{
		this.totalNodes = totalNodes;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	public void setSystem(boolean system)
	{
		this.system = system;
	}

	public void setSnapBlocks(long snapBlocks)
	{
		this.snapBlocks = snapBlocks;
	}

	public void setThinBlocks(long thinBlocks)
	{
		this.thinBlocks = thinBlocks;
	}
	
	public long getOwnerNode()
	{
		return ownerNode;
	}

	public long getBackupNode()
	{
		return backupNode;
	}

	public long getBackupNode2()
	{
		return backupNode2;
	}

	public long getBackupNode3()
	{
		return backupNode3;
	}

	public long getTocOwnerNode()
	{
		return tocOwnerNode;
	}

	public long getTocBackupNode()
	{
		return tocBackupNode;
	}

	public long getTocBackupNode2()
	{
		return tocBackupNode2;
	}

	public long getTocBackupNode3()
	{
		return tocBackupNode3;
	}

	@Override
	public long getSize()
	{
		return size;
	}

	public long getBlockSize()
	{
		return blockSize;
	}

	@Override
	public long getUsedSize()
	{
		return usedSize;
	}

	@Override
	public long getRawSize()
	{
		return rawSize;
	}

	@Override
	public long getUsedRawSize()
	{
		// Computes rawSize * usedSize / size with BigInteger so the product cannot overflow. For
		// example, rawSize 300, usedSize 50 and size 100 give 150. Division truncates toward zero.
		// longValue keeps only the low 64 bits if the quotient exceeds a long. With all -1
		// defaults the result is -1, because size -1 is not zero.
		if (size != 0)
		{
			/*
			 * use big integers facility to avoid multiplication overflow
			 * pattern: result = rawSize * usedSize / size
			 */
			BigInteger b = BigInteger.valueOf(rawSize);
			b = b.multiply(BigInteger.valueOf(usedSize));
			b = b.divide(BigInteger.valueOf(size));
			return b.longValue();
		}
		else
		{
			// A zero size returns 0 instead of letting BigInteger.divide throw
			// ArithmeticException.
			return 0;
		}
	}

	@Override
	public boolean isLogging()
	{
		return logging;
	}

	public boolean getWriteThru()
	{
		return writeThru;
	}

	@Override
	public boolean isPreserved()
	{
		return preserved;
	}

	@Override
	public boolean isPreservedMeta()
	{
		return preservedMeta;
	}

	public int getRefCount()
	{
		return refCount;
	}

	public TPDXlatType getMinAvailability()
	{
		return minAvailability;
	}

	@Override
	public long getCpgID()
	{
		return cpgID;
	}

	@Override
	public TPDVolSpaceUsage getSpaceUsage()
	{
		return spaceUsage;
	}

	@Override
	public TPDLdUsage getUsage()
	{
		// INVALID is kept only when the disk is in a CPG and spaceUsage is none of ADMR1, USER or
		// ADMR5.
		TPDLdUsage usage = TPDLdUsage.INVALID;
		// Logging takes precedence over every other field, even a set cpgID.
		if (logging)
		{
			usage = TPDLdUsage.LOGGING;
		}
		else
		{
			if (cpgID == -1)
			{
				// Outside a CPG, preservedMeta matters only when preserved is true: preserved
				// false gives VOLUME whatever preservedMeta holds.
				if (preserved == false)
				{
					usage = TPDLdUsage.VOLUME;
				}
				else
				{
					if (preservedMeta)
					{
						usage = TPDLdUsage.PRESERVED_META;
					}
					else
					{
						usage = TPDLdUsage.PRESERVED;
					}
				}
			}
			else
			{
				// Maps ADMR1 to CPG_ADMIN, USER to CPG_USER and ADMR5 to CPG_DATA. A null
				// spaceUsage stored through setSpaceUsage makes this switch throw
				// NullPointerException.
				switch (spaceUsage)
				{
					case ADMR1:
					{
						usage = TPDLdUsage.CPG_ADMIN;
						break;
					}
					case USER:
					{
						usage = TPDLdUsage.CPG_USER;
						break;
					}
					case ADMR5:
					{
						usage = TPDLdUsage.CPG_DATA;
						break;
					}
					default:
					{
						break;					
					}
				}
			}
		}
		return usage;
	}

	public TPDLdData getSettings()
	{
		return settings;
	}

	public Calendar getCreateTime()
	{
		return TPDCalendar.toCalendar(createTime);
	}

	public int getTotalNodes()
	{
		return totalNodes;
	}
	
	@Override
	public boolean isMappedToVolume()
	{
		// Only a positive used size counts; the -1 default and 0 both give false.
		return (usedSize>0);
	}

	public String getPattern()
	{
		return pattern;
	}

	@Override
	public boolean isSystem()
	{
		return system;
	}

	@Override
	public long getSnapBlocks()
	{
		return snapBlocks;
	}

	@Override
	public long getThinBlocks()
	{
		return thinBlocks;
	}
	
	@Override
	public TPDDevType getDeviceType()
	{
		// Falls back to TPDDevType.UNKNOWN when no settings are present.
		if (settings != null)
		{
			return settings.getDevType();
		}
		else
		{
			return TPDDevType.UNKNOWN;
		}
	}

	@Override
	public TPDDevSpeed getDeviceSpeed()
	{
		// Unlike the type and RAID getters, this returns null without settings, so callers must
		// check for null.
		if (settings != null)
		{
			return settings.getSpeed();
		}
		else
		{
			return null;
		}
	}

	@Override
	public TPDRaid getRaid()
	{
		// Falls back to TPDRaid.UNKNOWN when no settings are present.
		if (settings != null)
		{
			return settings.getRaid();
		}
		else
		{
			return TPDRaid.UNKNOWN;
		}
	}

	@Override
	public boolean equalProperties(Object obj)
	{
		if (null == obj)
		{
			return false;
		}
		else if (!(obj instanceof TPDLd))
		{
			return false;
		}
		else if (!super.equalProperties(obj))
		{
			return false;
		}
		else if (!equalGeneralProperties((TPDProvisioningObject) obj))
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean equalGeneralProperties(TPDProvisioningObject obj)
	{
		if (null == obj)
		{
			return false;
		}
		else if (!(obj instanceof TPDLd))
		{
			return false;
		}
		else if (!super.equalGeneralProperties(obj))
		{
			return false;
		}
		TPDLd other = (TPDLd) obj;

		if (ownerNode != other.ownerNode)
		{
			return false;
		}
		else if (backupNode2 != other.backupNode2)
		{
			return false;
		}
		else if (backupNode3 != other.backupNode3)
		{
			return false;
		}
		else if (backupNode != other.backupNode)
		{
			return false;
		}
		else if (tocOwnerNode != other.tocOwnerNode)
		{
			return false;
		}
		else if (tocBackupNode != other.tocBackupNode)
		{
			return false;
		}
		else if (tocBackupNode2 != other.tocBackupNode2)
		{
			return false;
		}
		else if (tocBackupNode3 != other.tocBackupNode3)
		{
			return false;
		}
		else if (size != other.size)
		{
			return false;
		}
		else if (blockSize != other.blockSize)
		{
			return false;
		}
		else if (usedSize != other.usedSize)
		{
			return false;
		}
		else if (rawSize != other.rawSize)
		{
			return false;
		}
		else if (logging != other.logging)
		{
			return false;
		}
		else if (writeThru != other.writeThru)
		{
			return false;
		}
		else if (preserved != other.preserved)
		{
			return false;
		}
		else if (preservedMeta != other.preservedMeta)
		{
			return false;
		}
		else if (refCount != other.refCount)
		{
			return false;
		}
		else if (!TPDCompareUtil.equalProperties(minAvailability, other.minAvailability))
		{
			return false;
		}
		else if (cpgID != other.cpgID)
		{
			return false;
		}
		else if (spaceUsage != other.spaceUsage)
		{
			return false;
		}
		else if (!Objects.equals(settings, other.settings))
		{
			return false;
		}
		else if (!TPDCompareUtil.equals(createTime, other.createTime))
		{
			return false;
		}
		else if (totalNodes != other.totalNodes)
		{
			return false;
		}
		else if (!StringUtils.equals(pattern, other.pattern))
		{
			return false;
		}
		else if (system != other.system)
		{
			return false;
		}
		else if (snapBlocks != other.snapBlocks)
		{
			return false;
		}
		else if (thinBlocks != other.thinBlocks)
		{
			return false;
		}
		return true;
	}

	@Override
	public Calendar getAtlasCreated()
	{
		// Returns the same converted createTime as getCreateTime.
		return getCreateTime();
	}

	/**
	 * The argument is discarded; the value getAtlasCreated returns changes only through
	 * setCreateTime or setCreateTimeTpd.
	 */
	@Override
	public void setAtlasCreated(Calendar created)
	{
	}
}
