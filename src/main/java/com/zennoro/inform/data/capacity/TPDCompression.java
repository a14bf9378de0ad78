/*
 * Compression data for one entity, held as two byte counts, comprNumTte and comprNumSd, from which
 * a ratio, a limited ratio string and savings are derived. All three treat the data as valid only
 * when both counts are positive.
 */
package com.zennoro.inform.data.capacity;

import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.util.TPDCapacityUnit;

public class TPDCompression
		extends TPDRatio
		implements TPDUpdateable {

	private long comprNumTte = -1; // bytes
	private long comprNumSd = -1; // bytes

	public void setComprNumTte(long comprNumTte) {
		this.comprNumTte = comprNumTte;
	}

	public long getComprNumTte() {
		return this.comprNumTte;
	}

	public void setComprNumSd(long comprNumSd) {
		this.comprNumSd = comprNumSd;
	}

	public long getComprNumSd() {
		return comprNumSd;
	}

	@Override
	public float getRatio() {
		// Without two positive counts the ratio is -1, and that includes the state after
		// makeInitial, where both counts are 0.
		return ((comprNumTte > 0) && (comprNumSd > 0)) ? calculateRatio(comprNumTte, comprNumSd) : -1.0f;
	}

	@Override
	public String getLimitedRatioAsString() {

		return TPDRatio.getLimitedRatioAsString(getRatio(), ((comprNumTte > 0) && (comprNumSd > 0)));
	}

	/**
	 * calculate savings for this data reduction entity (dataReduction).
	 * 
	 * @return savings [bytes] 
	 */
	public long getSavings() {

		long savings = 0;
		// Example: comprNumTte 800 and comprNumSd 200 save 600 bytes; if comprNumSd is the larger
		// count the negative difference is clamped to 0, and counts that are not positive leave 0.
		if ((comprNumTte > 0) && (comprNumSd > 0)) {
			savings = (comprNumTte - comprNumSd);
		}
		return (savings >= 0 ? savings : 0);
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDCompression)) {
			return false;
		}

		TPDCompression other = (TPDCompression)obj;

		// Equality covers only the two counts.
		if (comprNumTte != other.comprNumTte) {
			return false;
		}
		if (comprNumSd != other.comprNumSd) {
			return false;
		}

		return (true);
	}

	static TPDCompression makeInitial() {

		TPDCompression instance = new TPDCompression();

		instance.comprNumTte = 0;
		instance.comprNumSd = 0;

		return instance;

	}

	/**
	 * for LOG and test
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		// Counts are shown in MB, and the -1 default is converted like any other value.
		buf.append("comprNumTte=" + TPDCapacityUnit.MB.valueOf(comprNumTte, TPDCapacityUnit.B));
		buf.append(";comprNumSd=" + TPDCapacityUnit.MB.valueOf(comprNumSd, TPDCapacityUnit.B));
		buf.append(";savings=" + TPDCapacityUnit.MB.valueOf(getSavings(), TPDCapacityUnit.B));

		buf.append(";ratio=" + getRatio());
		buf.append(";limitedRatioStr=" + getLimitedRatioAsString());

		return buf.toString();

	}

}
