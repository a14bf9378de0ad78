/*
 * Compaction data for one entity: a virtual size set against a total used size, from which a
 * ratio, a limited ratio string and byte savings are derived through TPDRatio helpers. Both sizes
 * start at -1 until set, and makeInitial sets them to zero.
 */
package com.zennoro.inform.data.capacity;

import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * das TPDCompaction-Objekt enthält Kapazitätsdaten von konrekten Entities zu bestimmen Zeitpunkt
 */
public class TPDCompaction
		extends TPDRatio
		implements TPDUpdateable {

	private long virtualSize = -1; // bytes
	private long totalUsedSize = -1; // bytes

	public void setVirtualSize(long virtualSize) {
		this.virtualSize = virtualSize;
	}

	public long getVirtualSize() {
		return virtualSize;
	}

	public void setTotalUsedSize(long totalUsedSize) {
		this.totalUsedSize = totalUsedSize;
	}

	public long getTotalUsedSize() {
		return totalUsedSize;
	}

	@Override
	public float getRatio() {

		// A used size of 0 or less gives 1.0 (1:1) instead of a division, and the same test tells
		// the limited string whether the ratio is real.
		return (totalUsedSize > 0) ? calculateRatio(virtualSize, totalUsedSize) : 1.0f; // 100% => 1:1
	}

	@Override
	public String getLimitedRatioAsString() {

		return TPDRatio.getLimitedRatioAsString(getRatio(), (totalUsedSize > 0));
	}

	/**
	 * calculate savings for this data reduction entity (compaction).
	 * 
	 * @return savings [bytes]
	 */
	public long getSavings() {

		// Example: virtual 1000 and used 400 save 600 bytes; a used size above the virtual size,
		// or both at the default -1, gives 0 savings.
		long savings = (virtualSize - totalUsedSize);
		return (savings >= 0 ? savings : 0);
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDCompaction)) {
			return false;
		}

		TPDCompaction other = (TPDCompaction)obj;

		// Only the two sizes are compared; nothing inherited from TPDRatio is checked.
		if (virtualSize != other.virtualSize) {
			return false;
		}
		if (totalUsedSize != other.totalUsedSize) {
			return false;
		}

		return (true);
	}

	static TPDCompaction makeInitial() {

		TPDCompaction instance = new TPDCompaction();

		instance.virtualSize = 0;
		instance.totalUsedSize = 0;

		return instance;

	}

	/**
	 * For LOG and test.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("virtualSize=" + TPDCapacityUnit.MB.valueOf(virtualSize, TPDCapacityUnit.B));
		buf.append(";totalUsedSize=" + TPDCapacityUnit.MB.valueOf(totalUsedSize, TPDCapacityUnit.B));
		buf.append(";savings=" + TPDCapacityUnit.MB.valueOf(getSavings(), TPDCapacityUnit.B));
		buf.append(";ratio=" + getRatio());
		buf.append(";limitedRatioStr=" + getLimitedRatioAsString());

		return buf.toString();

	}

}
