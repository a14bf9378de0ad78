/*
 * Holds capacity figures in bytes for one system or device area: scalar totals, allocated and free
 * breakdowns, and compaction, dedup, compression and overprovisioning sub-objects. From these it
 * derives data reduction and thin-reclaim ratios and savings. Scalars start at -1 and sub-objects
 * at null, so an empty instance can be told apart from one made by makeInitial, which zeros
 * everything. getThinSavings and getThinRatio are built on getCompactionSavings and
 * getDataReductionSavings, so any change to the savings methods also changes the thin figures.
 * Jackson writes the concrete class into "@class" so subclasses survive a round trip.
 */
package com.zennoro.inform.data.capacity;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDCapacityUnit;

import java.util.Objects;

/**
 * Das TPDCapacity-Objekt enthält Kapazitätsdaten zu System- oder Gerätebereich.
 */

//Das Jackson-JSON Objekt-Mapping muss den Typ im Mittelpunkt der JSON-Beschreibung braucht den Typ als Attribut
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDCapacity
		extends TPDNoStateNoIdBaseObject {

	public static final String SYSTEM_OVERALL_DOMAIN = "SYSTEM_###_OVERALL_DOMAIN"; // System Bereich => gesamte T&D Grösse

	private static final long serialVersionUID = 1L;

	private TPDDevType devType = TPDDevType.UNKNOWN; // Gerätetyp

	/**
	 * -1 marks a value that has not been set, and the add methods do not reset it: addTotal(100)
	 * on a fresh instance gives 99, but gives 100 after makeInitial; failed and unavailable behave
	 * the same way.
	 */
	private long total = -1; // total availability of bytes
	private TPDAllocated allocated = null; // total allocated size
	private TPDFree free = null; // total free size

	private long failed = -1; // total failed size
	private long unavailable = -1; // total unavailable size

	private boolean domainCapacity = false; // True wenn die Kapazität einer Storage Domain

	private TPDCompaction compaction = null;
	private TPDDedup dedup = null;
	private TPDCompression compression = null;
	private TPDOverprovisioning overprovisioning = null;

	/**
	 * The field is a boxed Double so that null can mean no stored ratio; in that case both ratio
	 * getters fall back to the dedup figures.
	 */
	private Double dataReductionRatio = null; // errechnet oder aus Domain-Kapazität übernommen

	public TPDCapacity() {
		super();
	}

	public void setDevType(TPDDevType devType) {
		this.devType = devType;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void addTotal(long addValue) {
		this.total += addValue;
	}

	public void setAllocated(TPDAllocated allocated) {
		this.allocated = allocated;
	}

	public void setFree(TPDFree free) {
		this.free = free;
	}

	public void setFailed(long failed) {
		this.failed = failed;
	}

	public void addFailed(long addValue) {
		this.failed += addValue;
	}

	public void setUnavailable(long unavailable) {
		this.unavailable = unavailable;
	}

	public void addUnavailable(long addValue) {
		this.unavailable += addValue;
	}

	public void setDomainCapacity(boolean domainCapacity) {
		this.domainCapacity = domainCapacity;
	}

	public void setCompaction(TPDCompaction compaction) {
		this.compaction = compaction;
	}

	/**
	 * The double is boxed here, so after this call the field is never null again; storing 0 still
	 * sends the getters to the dedup fallback.
	 */
	public void setDataReductionRatio(double dataReductionRatio) {
		this.dataReductionRatio = dataReductionRatio;
	}

	public void setDedup(TPDDedup dedup) {
		this.dedup = dedup;
	}

	public void setCompression(TPDCompression compression) {
		this.compression = compression;
	}

	public void setOverprovisioning(TPDOverprovisioning overprovisioning) {
		this.overprovisioning = overprovisioning;
	}

	public TPDDevType getDevType() {
		return devType;
	}

	public long getTotal() {
		return total;
	}

	public TPDAllocated getAllocated() {
		return allocated;
	}

	public TPDFree getFree() {
		return free;
	}

	public long getFailed() {
		return failed;
	}

	public long getUnavailable() {
		return unavailable;
	}

	public boolean isDomainCapacity() {
		return domainCapacity;
	}

	public TPDCompaction getCompaction() {
		return compaction;
	}

	/**
	 * calculated (=dataReduction) or from Domain Capacity
	 * 
	 * @return data reduction ratio or ratio from Domain Capacity (dataReductionRatio)
	 */
	public float getDataReductionRatio() {
		// Null or 0 means no stored ratio, so the result comes from the sub-objects. Example: a
		// dedup ratio of 2.5 gives 2.5; no dedup with a compression ratio of 3.0 gives 0; with
		// neither present the result is -1.
		if ((dataReductionRatio == null) || (dataReductionRatio == 0)) {
			if (((dedup != null) && !(dedup.getRatio() < 0)) || ((compression != null) && !(compression.getRatio() < 0))) {
				if ((dedup != null) && (dedup.getRatio() > -1)) {
					return dedup.getRatio();
				}
				return 0;
			}
			return -1.0f;
		}

		// A stored negative ratio is reported as -1, the same value used for unknown.
		if (dataReductionRatio > 0) {
			return dataReductionRatio.floatValue();
		}

		return -1.0f;
	}

	/**
	 * calculated (=dataReduction) or from Domain Capacity as String
	 * 
	 * @return data reduction ratio or ratio from Domain Capacity (dataReductionRatio) as String
	 */
	public String getDataReductionRatioAsString() {
		// Unlike the float getter, a present dedup or compression with a negative ratio forces the
		// unknown string even if the other one has a valid ratio; otherwise dedup supplies its own
		// limited string.
		if ((dataReductionRatio == null) || (dataReductionRatio == 0)) {
			if (((dedup != null) && (dedup.getRatio() < 0)) || ((compression != null) && (compression.getRatio() < 0))) {
				return TPDRatio.getLimitedRatioAsString(-1.0f, false);
			} else if ((dedup != null) && (dedup.getRatio() > -1)) {
				return dedup.getLimitedRatioAsString();
			} else {
				return TPDRatio.getLimitedRatioAsString(-1.0f, false);
			}
		}

		// Negative stored ratios also reach this line and are passed to TPDRatio unchanged, with
		// the validity flag set to true.
		return TPDRatio.getLimitedRatioAsString(dataReductionRatio.floatValue(), true);
	}

	/**
	 * calculate savings for this data reduction entity (dedup and compression).
	 * 
	 * @return savings [bytes]
	 */
	public long getDataReductionSavings() {

		// Absent sub-objects count as 0, so if only compression saves 300 bytes the result is 300.
		long dedupSavings = (dedup != null) ? dedup.getSavings() : 0;
		long compressionSavings = ((compression != null) ? compression.getSavings() : 0);
		return (dedupSavings + compressionSavings);
	}

	public TPDDedup getDedup() {
		return dedup;
	}

	public TPDCompression getCompression() {
		return compression;
	}

	public TPDOverprovisioning getOverprovisioning() {
		return overprovisioning;
	}

	public long getCompactionSavings() {
		long compactionSavings = (compaction != null) ? compaction.getSavings() : 0;
		return (compactionSavings);
	}

	/**
	 * calculate savings for this thin entity (thin reclaim).thinSavings = compactionSav -
	 * dataReductionSav
	 * 
	 * @return savings [bytes]
	 */
	public long getThinSavings() {

		long compactionSavings = getCompactionSavings();
		long dataReductionSavings = getDataReductionSavings();
		// Example: compaction savings of 600 and data reduction savings of 200 give 400 thin
		// savings; if reduction savings exceed compaction savings, the negative difference is
		// clamped to 0.
		long thinSavings = compactionSavings - dataReductionSavings;
		return (thinSavings > 0 ? thinSavings : 0);
	}

	/**
	 * calculate ratio for this thin entity (thin reclaim).
	 * 
	 * @return ratio for thin reclaim
	 */
	public float getThinRatio() {
		// -1 is returned when there is no compaction data, and 1.0 (1:1) when no thin savings
		// remain after data reduction is subtracted.
		float thinRatio = -1.0f;
		if (compaction == null) {
			return thinRatio;
		}
		if (getThinSavings() <= 0) {
			return 1.0f; // 100% .. 1:1
		}

		long dataReductionSavings = getDataReductionSavings();
		if (dataReductionSavings <= 0) {
			thinRatio = compaction.getRatio();
		} else {
			// Data reduction savings are added back to the used size so the ratio reflects thin
			// provisioning alone. Example: virtual 1000, used 400 and reduction savings 200 give
			// 1000/600 = 1.67. Results below 1 are raised to 1, and if either size is negative, -1
			// is kept.
			if ((compaction.getVirtualSize() >= 0) && (compaction.getTotalUsedSize() >= 0)) {
				long virtualSize = compaction.getVirtualSize();
				long totalUsed = compaction.getTotalUsedSize();
				long usedWithoutReductionSav = totalUsed + dataReductionSavings;
				thinRatio = (usedWithoutReductionSav > 0) ? Math.max(1, 1.0f * virtualSize / usedWithoutReductionSav) : 0.0f;
			}
		}
		return thinRatio;
	}

	@Override
	public boolean equalProperties(Object obj) {

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDCapacity)) {
			return false;
		}

		// Inherited properties are compared by the superclass first, before the field-by-field
		// checks.
		if (!super.equalProperties(obj)) {
			return false;
		}

		TPDCapacity other = (TPDCapacity)obj;

		if (devType != other.devType) {
			return false;
		}
		if (total != other.total) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(allocated, other.allocated)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(free, other.free)) {
			return false;
		}
		if (failed != other.failed) {
			return false;
		}
		if (unavailable != other.unavailable) {
			return false;
		}
		if (domainCapacity != other.domainCapacity) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(compaction, other.compaction)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(dedup, other.dedup)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(compression, other.compression)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(overprovisioning, other.overprovisioning)) {
			return false;
		}
		// Objects.equals makes two null ratios count as equal, while null and 0.0 differ even
		// though both getters treat them the same way.
		if (!Objects.equals(dataReductionRatio, other.dataReductionRatio)) {
			return false;
		}

		return (true);
	}

	/**
	 * Produces a zeroed starting point for summing: totals are 0 and each sub-object comes from
	 * its own makeInitial, while devType stays UNKNOWN, domainCapacity stays false and
	 * dataReductionRatio stays null.
	 */
	public static TPDCapacity makeInitial() {

		TPDCapacity instance = new TPDCapacity();

		instance.total = 0;
		instance.failed = 0;
		instance.unavailable = 0;

		instance.allocated = TPDAllocated.makeInitial();
		instance.free = TPDFree.makeInitial();
		instance.compaction = TPDCompaction.makeInitial();
		instance.dedup = TPDDedup.makeInitial();
		instance.compression = TPDCompression.makeInitial();
		instance.overprovisioning = TPDOverprovisioning.makeInitial();

		return instance;

	}

	/**
	 * for LOG and test
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		// Byte values are converted to MB for display, and the derived savings are appended last
		// so both inputs and results appear in one string.
		buf.append("Domain=" + domain + ";DevType=" + devType.toString());
		buf.append(";total=" + TPDCapacityUnit.MB.valueOf(total, TPDCapacityUnit.B));
		buf.append(";failed=" + TPDCapacityUnit.MB.valueOf(failed, TPDCapacityUnit.B));
		buf.append(";unavailable=" + TPDCapacityUnit.MB.valueOf(unavailable, TPDCapacityUnit.B));

		buf.append("\n").append("Allocated: ").append(String.valueOf(allocated));
		buf.append("\n").append("Free: ").append(String.valueOf(free));

		buf.append("\n").append("Compaction: ").append(String.valueOf(compaction));
		buf.append("\n").append("Reduction: ").append(String.valueOf(dataReductionRatio));
		buf.append("\n").append("Dedup: ").append(String.valueOf(dedup));
		buf.append("\n").append("Compression: ").append(String.valueOf(compression));
		buf.append("\n").append("Overprovisioning: ").append(String.valueOf(overprovisioning));

		buf.append("\n").append(";CompactionSav =" + TPDCapacityUnit.MB.valueOf(getCompactionSavings(), TPDCapacityUnit.B));
		buf.append("\n").append(";ThinSav=" + TPDCapacityUnit.MB.valueOf(getThinSavings(), TPDCapacityUnit.B));
		buf.append("\n").append(";DataReductionSav=" + TPDCapacityUnit.MB.valueOf(getDataReductionSavings(), TPDCapacityUnit.B));

		return buf.toString();

	}

}
