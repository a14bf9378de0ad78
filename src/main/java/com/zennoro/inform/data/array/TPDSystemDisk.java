/*
 * Models one physical drive of a storage system as a serializable bean filled through setters and
 * read through getters. Numeric fields start at -1 to mean "not reported", and several getters
 * rely on that sentinel to show an invalid marker, skip a value or return -1 themselves.
 * Location-based getters try the current position first, then the last known position. The
 * capacity getters combine the chunk-pool counts with chunkSize, gated on the inherited overall
 * state. equalProperties compares most fields in turn after the parent's checks.
 */
package com.zennoro.inform.data.array;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDDiskPosition;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include= JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDSystemDisk extends TPDMfgObject
{
	/**
	 * Fixed serial version, so serialized forms stay compatible while fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private BigInteger wwn = null;
	private TPDDiskPosition position = null;
	/**
	 * Fallback used by getName, isPartOf, getCageName, getCage and getMagazine when position is
	 * null.
	 */
	private TPDDiskPosition lastPosition = null;
	private String fwVersion = null;
	private TPDComponentState fwState = null;
	
	/**
	 * The three sizes share the -1 "unknown" sentinel; getFailedCapacity returns consumableSize as
	 * is for a failed drive.
	 */
	private long rawSize = -1L;
	private long consumableSize = -1L;
	private long mfgCapacity = -1L;

	/**
	 * The two chunk pools and chunkSize feed every capacity getter; a missing pool simply adds
	 * nothing.
	 */
	private int totalChunks = -1;
	private TPDDiskChunks normalChunks = null;
	private TPDDiskChunks spareChunks = null;
	private long chunkSize = -1L;
	
	private boolean ldAllocateable = false;
	
	/**
	 * Temperatures also default to -1, so a reading of -1 is indistinguishable from "not
	 * reported".
	 */
	private short temp = -1;
	private short minTemp = -1;
	private short maxTemp = -1;

	private TPDDevSpeed speed = null;
	
	private TPDDevType devType = TPDDevType.UNKNOWN;

	/**
	 * Decides whether getOrder formats four node numbers or only the first two.
	 */
	private boolean quadPort = false;

	private TPDSysDiskLoop loopA0 = null;
	private TPDSysDiskLoop loopB0 = null;
	private TPDSysDiskLoop loopA1 = null;
	private TPDSysDiskLoop loopB1 = null;

	private TPDLpid tocLoopA0 = null;
	private TPDLpid tocLoopB0 = null;
	private TPDLpid tocLoopA1 = null;
	private TPDLpid tocLoopB1 = null;
	
	/**
	 * A node of -1 is printed by getOrder as the localized invalid marker instead of a number.
	 */
	private long node0 = -1L;
	private long node1 = -1L;
	private long node2 = -1L;
	private long node3 = -1L;
	
	private long tocNode0 = -1L;
	private long tocNode1 = -1L;
	private long tocNode2 = -1L;
	private long tocNode3 = -1L;

	/**
	 * Each counter stays -1 until set; getTotalErrors treats -1 as absent rather than as a count.
	 */
	private long corrReadErrors = -1L;
	private long uncorrReadErrors = -1L;
	private long corrWriteErrors = -1L;
	private long uncorrWriteErrors = -1L;

	private TPDXlatType[] failedStates = null;
	private TPDXlatType[] degradedStates = null;
	private TPDXlatType[] additionalStates = null;
	
	private int lifeLeftPercent = -1;
	
	private TPDXlatType mediaType = null;
	private TPDXlatType deviceProtocol = null;
	private TPDXlatType SEDState = null;
	/**
	 * Boxed, so null can mean the capability was never reported.
	 */
	private Boolean afcCapable;
	
	public TPDSystemDisk()
	{ }

	public TPDSystemDisk(String UID, String parentUID)
	{
		super(UID, parentUID);
	}

	public void setWWN(final BigInteger wwn)
	{ this.wwn = wwn; }

	public void setPosition(final TPDDiskPosition position)
	{ this.position = position; }

	public void setLastPosition(final TPDDiskPosition lastPosition)
	{ this.lastPosition = lastPosition; }
	
	public void setFWVersion(final String fwVersion)
	{ this.fwVersion = fwVersion; }

	public void setFWState(final TPDComponentState fwState)
	{ this.fwState = fwState; }

	public void setRawSize(final long rawSize)
	{ this.rawSize = rawSize; }

	public void setConsumableSize(final long consumableSize)
	{ this.consumableSize = consumableSize; }

	public void setMfgCapacity(final long mfgCapacity)
	{ this.mfgCapacity = mfgCapacity; }

	public void setTotalChunks(final int totalChunks)
	{ this.totalChunks = totalChunks; }

	public void setNormalChunks(final TPDDiskChunks normalChunks)
	{ this.normalChunks = normalChunks; }
	
	public void setSpareChunks(final TPDDiskChunks spareChunks)
	{ this.spareChunks = spareChunks; }
	
	public void setChunkSize(final long chunkSize)
	{ this.chunkSize = chunkSize; }

	public void setLdAllocateable(final boolean ldAllocateable)
	{ this.ldAllocateable = ldAllocateable; }

	public void setTemp(final short temp)
	{ this.temp = temp; }

	public void setMinTemp(final short minTemp)
	{ this.minTemp = minTemp; }

	public void setMaxTemp(final short maxTemp)
	{ this.maxTemp = maxTemp; }

	public void setSpeed(final TPDDevSpeed speed)
	{ this.speed = speed; }

	public void setDevType(final TPDDevType devType)
	{ this.devType = devType; }
	
	public void setQuadPort(final boolean quadPort)
	{ this.quadPort = quadPort; }

	public void setLoopA0(final TPDSysDiskLoop loopA0)
	{ this.loopA0 = loopA0; }

	public void setLoopB0(final TPDSysDiskLoop loopB0)
	{ this.loopB0 = loopB0; }

	public void setLoopA1(final TPDSysDiskLoop loopA1)
	{ this.loopA1 = loopA1; }

	public void setLoopB1(final TPDSysDiskLoop loopB1)
	{ this.loopB1 = loopB1; }

	public void setTocLoopA0(final TPDLpid tocLoopA0)
	{ this.tocLoopA0 = tocLoopA0; }

	public void setTocLoopB0(final TPDLpid tocLoopB0)
	{ this.tocLoopB0 = tocLoopB0; }

	public void setTocLoopA1(final TPDLpid tocLoopA1)
	{ this.tocLoopA1 = tocLoopA1; }

	public void setTocLoopB1(final TPDLpid tocLoopB1)
	{ this.tocLoopB1 = tocLoopB1; }

	public void setNode0(final long node0)
	{ this.node0 = node0; }

	public void setNode1(final long node1)
	{ this.node1 = node1; }

	public void setNode2(final long node2)
	{ this.node2 = node2; }
	
	public void setNode3(final long node3)
	{ this.node3 = node3; }

	public void setTocNode0(final long tocNode0)
	{ this.tocNode0 = tocNode0; }

	public void setTocNode1(final long tocNode1)
	{ this.tocNode1 = tocNode1; }

	public void setTocNode2(final long tocNode2)
	{ this.tocNode2 = tocNode2; }

	public void setTocNode3(final long tocNode3)
	{ this.tocNode3 = tocNode3; }
		
	public void setCorrReadErrors(final long corrReadErrors)
	{ this.corrReadErrors = corrReadErrors; }

	public void setUncorrReadErrors(final long uncorrReadErrors)
	{ this.uncorrReadErrors = uncorrReadErrors; }

	public void setCorrWriteErrors(final long corrWriteErrors)
	{ this.corrWriteErrors = corrWriteErrors; }

	public void setUncorrWriteErrors(final long uncorrWriteErrors)
	{ this.uncorrWriteErrors = uncorrWriteErrors; }

	public void setFailedStates(final TPDXlatType[] failedStates)
	{ this.failedStates = failedStates; }

	public void setDegradedStates(final TPDXlatType[] degradedStates)
	{ this.degradedStates = degradedStates; }

	/**
	 * Matching is case-sensitive and exact; "new" is mapped to NORMAL just like "normal". Any
	 * other text leaves the current overall state untouched, and a null argument throws
	 * NullPointerException because Java switches on strings call hashCode.
	 */
	public void setOverallStateFromString(final String overallst)
	{
		switch (overallst)
		{
			case "new":
				setOverallState(TPDOverallState.NORMAL);
				break;
			case "normal":
				setOverallState(TPDOverallState.NORMAL);
				break;
			case "failed":
				setOverallState(TPDOverallState.FAILED);
				break;
			case "degraded":
				setOverallState(TPDOverallState.DEGRADED);
				break;
		}
	}

	public void setAdditionalStates(final TPDXlatType[] additionalStates)
	{ this.additionalStates = additionalStates; }

	public void setLifeLeftPercent(final int lifeLeftPercent)
	{ this.lifeLeftPercent = lifeLeftPercent; }
	
	public void setMediaType(final TPDXlatType mediaType)
	{ this.mediaType = mediaType; }
	
	public void setDeviceProtocol(final TPDXlatType deviceProtocol)
	{ this.deviceProtocol = deviceProtocol; }

	public void setSEDState(final TPDXlatType sedState)
	{ this.SEDState = sedState; }

	public void setAfcCapable(final Boolean afcCapable)
	{ this.afcCapable = afcCapable; }

	/**
	 * Returns the current position's text, then the last position's, then null for a drive with
	 * neither.
	 */
	@Override
	public String getName()
	{
		if (position != null)
		{ return position.toString(); }

		if (lastPosition != null)
		{ return lastPosition.toString(); }

		return null;
	}

	/**
	 * Shows the id when it is set, e.g. id 7 gives "Drive 7", while an id of -1 gives "Drive --".
	 */
	@Override
	public String getDisplayName()
	{ return "Drive " + (getID() != -1L ? getID() : "--"); }

	public BigInteger getWWN()
	{ return wwn; }
	
	public TPDDiskPosition getPosition()
	{ return position; }

	public TPDDiskPosition getLastPosition()
	{ return lastPosition; }

	public String getFWVersion()
	{ return fwVersion; }

	public TPDComponentState getFWState()
	{ return fwState; }

	public long getConsumableSize()
	{ return consumableSize; }

	public long getMfgCapacity()
	{ return mfgCapacity; }

	public int getTotalChunks()
	{ return totalChunks; }
	
	public TPDDiskChunks getNormalChunks()
	{ return normalChunks; }

	public TPDDiskChunks getSpareChunks()
	{ return spareChunks; }

	public long getChunkSize()
	{ return chunkSize; }
	
	public boolean lsLdAllocateable()
	{ return ldAllocateable; }

	public short getTemp()
	{ return temp; }

	public short getMinTemp()
	{ return minTemp; }

	public short getMaxTemp()
	{ return maxTemp; }

	public TPDDevSpeed getSpeed()
	{ return speed; }
	
	public TPDDevType getDevType()
	{ return devType; }
	
	public TPDSysDiskLoop getLoopA0()
	{ return loopA0; }

	public TPDSysDiskLoop getLoopB0()
	{ return loopB0; }

	public TPDSysDiskLoop getLoopA1()
	{ return loopA1; }

	public TPDSysDiskLoop getLoopB1()
	{ return loopB1; }

	public TPDLpid getTocLoopA0()
	{ return tocLoopA0; }

	public TPDLpid getTocLoopB0()
	{ return tocLoopB0; }

	public TPDLpid getTocLoopA1()
	{ return tocLoopA1; }

	public TPDLpid getTocLoopB1()
	{ return tocLoopB1; }

	public long getNode0()
	{ return node0; }

	public long getNode1()
	{ return node1; }

	public long getNode2()
	{ return node2; }
	
	public long getNode3()
	{ return node3; }

	/**
	 * Chooses a four-value or two-value localized format by quadPort, replacing each -1 node with
	 * the invalid marker. For example, a dual-port drive with node0 = 0 and node1 = -1 passes 0
	 * and the invalid marker to "formatter.slashPair"; node2 and node3 are ignored.
	 */
	public String getOrder()
	{
		if (quadPort)
		{ return TPDI18N.formatWithBundle("LOCALIZED_API", "formatter.slashQuad", 
				node0 == -1L ? TPDI18N.INVALID() : node0, 
				node1 == -1L ? TPDI18N.INVALID() : node1,
				node2 == -1L ? TPDI18N.INVALID() : node2,
				node3 == -1L ? TPDI18N.INVALID() : node3); }
		else
		{ return TPDI18N.formatWithBundle("LOCALIZED_API", "formatter.slashPair",
				node0 == -1L ? TPDI18N.INVALID() : node0, 
				node1 == -1L ? TPDI18N.INVALID() : node1); }
		
	}
	
	public long getTocNode0()
	{ return tocNode0; }

	public long getTocNode1()
	{ return tocNode1; }

	public long getTocNode2()
	{ return tocNode2; }

	public long getTocNode3()
	{ return tocNode3; }

	/**
	 * When the manufacturer text contains "HITACHI" (case-sensitive) the stored count is hidden
	 * behind -1; getTotalErrors reads the field directly and still adds it.
	 */
	public long getCorrReadErrors()
	{
		if (getManufacturer() != null && getManufacturer().contains("HITACHI"))
		{ return -1L; }
		else
		{ return corrReadErrors; }
	}

	public long getUncorrReadErrors()
	{ return uncorrReadErrors; }

	/**
	 * Same manufacturer rule as getCorrReadErrors, applied to corrected write errors.
	 */
	public long getCorrWriteErrors()
	{
		if (getManufacturer() != null && getManufacturer().contains("HITACHI"))
		{ return -1L; }
		else
		{ return corrWriteErrors; }
	}

	public long getUncorrWriteErrors()
	{ return uncorrWriteErrors; }

	/**
	 * Returns -1 only when all four counters are unset; otherwise each unset counter counts as 0.
	 * Example: 3, -1, 2, -1 gives 3 + 0 + 2 + 0 = 5.
	 */
	public long getTotalErrors()
	{
		if (corrReadErrors == -1L && uncorrReadErrors == -1L && corrWriteErrors == -1L && uncorrWriteErrors == -1L)
		{ return -1L; }

		return (corrReadErrors == -1L ? 0L : corrReadErrors) + (uncorrReadErrors == -1L ? 0L : uncorrReadErrors)
				+ (corrWriteErrors == -1L ? 0L : corrWriteErrors) + (uncorrWriteErrors == -1L ? 0L : uncorrWriteErrors);
	}

	public TPDXlatType[] getFailedStates()
	{ return failedStates; }

	public TPDXlatType[] getDegradedStates()
	{ return degradedStates; }

	public TPDXlatType[] getAdditionalStates()
	{ return additionalStates; }

	/**
	 * A drive counts as new while the inherited id is still the -1 sentinel; getFreeCapacity
	 * reports nothing for it.
	 */
	public boolean isNew()
	{ return (id == -1L); }

	public int getLifeLeftPercent()
	{ return lifeLeftPercent; }
	
	public TPDXlatType getMediaType()
	{ return mediaType; }

	public TPDXlatType getDeviceProtocol()
	{ return deviceProtocol; }
	
	/**
	 * Checks the current cage, then the last known one; a drive with no position data belongs to
	 * no cage.
	 */
	public boolean isPartOf(final long cageID)
	{
		if (position != null)
		{ return position.getCage() == cageID; }

		if (lastPosition != null)
		{ return lastPosition.getCage() == cageID; }

		return false;
	}

	/**
	 * Prefix joined directly to the cage number, so cage 2 yields "cage2" with no separator.
	 */
	private static final String CAGE = "cage";
	
	public String getCageName()
	{
		if (position != null)
		{ return CAGE + position.getCage(); }

		if (lastPosition != null)
		{ return CAGE + lastPosition.getCage(); }

		return null;
	}
	
	/**
	 * -1 signals that neither position is known, matching the class's sentinel convention.
	 */
	public long getCage()
	{
		if (position != null)
		{ return position.getCage(); }

		if (lastPosition != null)
		{ return lastPosition.getCage(); }

		return -1L;
	}
	
	public long getMagazine()
	{
		if (position != null)
		{ return position.getMagazine(); }

		if (lastPosition != null)
		{ return lastPosition.getMagazine(); }

		return -1L;
	}
	
	/**
	 * Counts good used chunks from the normal pool plus every good spare chunk, used or not, since
	 * spare capacity is reserved either way. Example: chunkSize 1024, normal usedOK 10, spare
	 * usedOK 2, unusedFree 3, unusedUninit 1 gives (10+2+3+1) × 1024 = 16384. A failed drive
	 * reports 0.
	 */
	public long getAllocatedCapacity()
	{
		long capacity = 0L;

		if (overallState != TPDOverallState.FAILED)
		{
			if (normalChunks != null)
			{ capacity += (normalChunks.getUsedOK() * chunkSize); }

			if (spareChunks != null)
			{
				capacity += (spareChunks.getUsedOK() * chunkSize);
				capacity += (spareChunks.getUnusedFree() * chunkSize);
				capacity += (spareChunks.getUnusedUninit() * chunkSize);
			}
		}

		return capacity;
	}

	/**
	 * Only free and uninitialized normal chunks count; spare chunks are never free here. New or
	 * failed drives report 0.
	 */
	public long getFreeCapacity()
	{
		long capacity = 0L;

		if (!isNew() && overallState != TPDOverallState.FAILED)
		{
			if (normalChunks != null)
			{
				capacity += (normalChunks.getUnusedFree() * chunkSize);
				capacity += (normalChunks.getUnusedUninit() * chunkSize);
			}
		}

		return capacity;
	}
	
	/**
	 * A failed drive reports its whole consumable size; otherwise failed chunks from both pools,
	 * used and unused, are summed, e.g. chunkSize 512 with 1 + 2 normal and 0 + 1 spare failed
	 * chunks gives 4 × 512 = 2048.
	 */
	public long getFailedCapacity()
	{
		long capacity = 0L;

		if (overallState == TPDOverallState.FAILED)
		{ capacity += consumableSize; }
		else
		{
			if (normalChunks != null)
			{
				capacity += (normalChunks.getUnusedFail() * chunkSize);
				capacity += (normalChunks.getUsedFail() * chunkSize);
			}
			
			if (spareChunks != null)
			{
				capacity += (spareChunks.getUnusedFail() * chunkSize);
				capacity += (spareChunks.getUsedFail() * chunkSize);
			}
		}

		return capacity;
	}
	
	/**
	 * Only the normal pool's unavailable chunks count, and nothing is reported once the drive has
	 * failed, since getFailedCapacity already covers its whole size.
	 */
	public long getUnavailableCapacity()
	{
		long capacity = 0L;

		if (overallState != TPDOverallState.FAILED)
		{
			if (normalChunks != null)
			{ capacity += (normalChunks.getUnavailable() * chunkSize); }
		}

		return capacity;
	}

	public TPDXlatType getSEDState()
	{ return SEDState; }

	public Boolean getAfcCapable()
	{ return afcCapable; }

	/**
	 * Runs the null and type checks, then the parent's comparison, then the fields in turn,
	 * returning false at the first mismatch. quadPort, the toc loop ids and afcCapable are not
	 * compared, so two drives differing only in those count as equal.
	 */
	@Override
	public boolean equalProperties(final Object obj)
	{
		if (obj == null) return false;
		if (!(obj instanceof TPDSystemDisk)) return false;

		if (!super.equalProperties(obj)) return false;
		
		final TPDSystemDisk other = (TPDSystemDisk)obj;

		if (!TPDCompareUtil.equals(wwn, other.wwn)) return false;

		if (!TPDCompareUtil.equalProperties(position, other.position)) return false;
		if (!TPDCompareUtil.equalProperties(lastPosition, other.lastPosition)) return false;
		if (!StringUtils.equals(fwVersion, other.fwVersion)) return false;
		
		if (!TPDCompareUtil.equalProperties(fwState, other.fwState)) return false;

		if (rawSize != other.rawSize) return false;
		if (consumableSize != other.consumableSize) return false;
		if (mfgCapacity != other.mfgCapacity) return false;

		if (totalChunks != other.totalChunks) return false;
		if (!TPDCompareUtil.equalProperties(normalChunks, other.normalChunks)) return false;
		if (!TPDCompareUtil.equalProperties(spareChunks, other.spareChunks)) return false;
		if (chunkSize != other.chunkSize) return false;

		if (ldAllocateable != other.ldAllocateable) return false;

		if (temp != other.temp) return false;
		if (minTemp != other.minTemp) return false;
		if (maxTemp != other.maxTemp) return false;

		if (!TPDCompareUtil.equalProperties(speed, other.speed)) return false;

		// devType is compared with equals directly and starts as UNKNOWN rather than null.
		if (!devType.equals(other.devType)) return false;
		
		if (!TPDCompareUtil.equalProperties(loopA0, other.loopA0)) return false;
		if (!TPDCompareUtil.equalProperties(loopB0, other.loopB0)) return false;
		if (!TPDCompareUtil.equalProperties(loopA1, other.loopA1)) return false;
		if (!TPDCompareUtil.equalProperties(loopB1, other.loopB1)) return false;

		if (node0 != other.node0) return false;
		if (node1 != other.node1) return false;
		if (node2 != other.node2) return false;
		if (node3 != other.node3) return false;

		if (tocNode0 != other.tocNode0) return false;
		if (tocNode1 != other.tocNode1) return false;
		if (tocNode2 != other.tocNode2) return false;
		if (tocNode3 != other.tocNode3) return false;

		if (corrReadErrors != other.corrReadErrors) return false;
		if (uncorrReadErrors != other.uncorrReadErrors) return false;
		if (corrWriteErrors != other.corrWriteErrors) return false;
		if (uncorrWriteErrors != other.uncorrWriteErrors) return false;

		// The three state arrays go through the shared compare helper, which receives the arrays
		// themselves.
		if (!TPDCompareUtil.equals(failedStates, other.failedStates)) return false;
		if (!TPDCompareUtil.equals(degradedStates, other.degradedStates)) return false;
		if (!TPDCompareUtil.equals(additionalStates, other.additionalStates)) return false;

		// The inherited overall state is compared by reference, which suffices when its values are
		// shared constants.
		if (overallState != other.overallState) return false;
		if (lifeLeftPercent != other.lifeLeftPercent) return false;

		if (!TPDCompareUtil.equalProperties(mediaType, other.mediaType)) return false;
		if (!TPDCompareUtil.equalProperties(deviceProtocol, other.deviceProtocol)) return false;
		if (!TPDCompareUtil.equalProperties(SEDState, other.SEDState)) return false;

		return true;
	}
}
