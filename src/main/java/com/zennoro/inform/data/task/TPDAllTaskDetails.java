/*
 * Carries a task's sizes, dedup and compression estimates, allocations and text, with getters that
 * turn stored values into reported ones. Sizes are stored in bytes and scaled only on read, the
 * dedup getter chooses between two list entries, and the ratio getter maps the -1 marker to 0.0.
 */
package com.zennoro.inform.data.task;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.util.TPDCapacityUnit;

import java.util.List;

public class TPDAllTaskDetails extends TPDNoStateBaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no value; getters return any value of zero or below unconverted, and only positive
	 * sizes are passed through TPDCapacityUnit.MB.valueOf.
	 */
	private long totalVVSize = -1;

	private long estimatedVVSize = -1;

	private List<Double> estimatedDedupSize;

	private List<TPDBaseObject> allocation = null;
	private String taskDetails = null;
	private String taskType = null;

	private double estimatedCompressionRatio = -1;

	public long getTotalVVSize() {
		if (this.totalVVSize > 0) {
			return TPDCapacityUnit.MB.valueOf(this.totalVVSize, TPDCapacityUnit.B);
		}
		return this.totalVVSize;
	}

	public void setTotalVVSize(final long totalVVSize) {
		this.totalVVSize = totalVVSize;
	}

	public long getEstimatedVVSize() {
		if (this.estimatedVVSize > 0) {
			return TPDCapacityUnit.MB.valueOf(this.estimatedVVSize, TPDCapacityUnit.B);
		}
		return this.estimatedVVSize;
	}

	public void setEstimatedVVSize(final long estimatedVVSize) {
		this.estimatedVVSize = estimatedVVSize;
	}

	public Double getEstimatedDedupSize() {
		if (this.estimatedDedupSize != null) {
			// Index 0 is preferred; when it is null or -1, index 1 is returned instead, e.g.
			// [-1.0, 5.2] gives 5.2 and [3.0, 5.2] gives 3.0. The list needs an element at 0, and
			// at 1 in the fallback case.
			if ((this.estimatedDedupSize.get(0) == null) || (this.estimatedDedupSize.get(0).doubleValue() == -1)) {
				return this.estimatedDedupSize.get(1);
			}
			return this.estimatedDedupSize.get(0);
		}
		return 0d;
	}

	public void setEstimatedDedupSize(final List<Double> estimatedDedupSize) {
		this.estimatedDedupSize = estimatedDedupSize;
	}

	public void setAllocations(final List<TPDBaseObject> allocation) {
		this.allocation = allocation;
	}

	public List<TPDBaseObject> getAllocations() {
		return this.allocation;
	}

	public String getTaskDetails() {
		return this.taskDetails;
	}

	public void setTaskDetails(final String taskDetails) {
		this.taskDetails = taskDetails;
	}

	public String getTaskType() {
		return this.taskType;
	}

	public void setTaskType(final String taskType) {
		this.taskType = taskType;
	}

    /**
     * @param estimatedCompressionRatio -1.0 means estimated compression ratio data is invalid,
     *         estimatedCompressionSize = totalVVSize / estimatedCompressionRatio
     */
    public void setEstimatedCompressionRatio(double estimatedCompressionRatio) {
        this.estimatedCompressionRatio = estimatedCompressionRatio;
    }

	public Double getEstimatedCompressionRatio() {
		// Only -1 becomes 0.0; zero or other negative values are returned as stored.
		if (this.estimatedCompressionRatio != -1) {
			return this.estimatedCompressionRatio;
		} else {
			return 0.0;
		}
	}

	public long getEstimatedCompressionSize() {
		long compressionSize = 0;
		// Reads the raw byte field rather than the scaled getter; a ratio of -1 or 0 gives 0.
		if ((this.totalVVSize > 0) && (this.estimatedCompressionRatio > 0.0)) {
			// The cast truncates before the unit conversion: 1000 bytes at ratio 3.0 gives 333.
			compressionSize = (long) (this.totalVVSize / this.estimatedCompressionRatio);
			// convert from Bytes to MBytes
			compressionSize = Math.round(compressionSize / Math.pow(1024, TPDCapacityUnit.MB.ordinal() - TPDCapacityUnit.B.ordinal()));
		}
		return compressionSize;
	}

}
