/*
 * Adds an optional new name and a user space growth size to the volume parameters passed on to
 * TPDVolumeOp. A null newName and a growUserSize of -1 mean unchanged. isGrowing and isParamsSet
 * test those markers, and subclasses override them to add their own fields.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * <b>
 * The TPDSetVolumeOp operation is a container for parameters of volume modification operation.
 * </b>
 * 
 * @see com.zennoro.inform.data.provisioning.op.TPDVolumeOp
 */

public abstract class TPDSetVolumeOp extends TPDVolumeOp {

	private static final long serialVersionUID = -9169600346058520194L;

	/*
	 * Attributes
	 */

	private String newName = null;
	private long growUserSize = -1;

	/*
	 * Constructor
	 */

	protected TPDSetVolumeOp() {
		super();
	}

	protected TPDSetVolumeOp(String name, long retentionInterval, long expirationInterval,
			String comment, String newName, long growUserSize, Boolean staleSnapshot,
			Boolean oneHost, int spt, int hpc, int ssz) {
		super(name, retentionInterval, expirationInterval, comment, staleSnapshot, oneHost, spt, hpc, ssz);

		this.newName = newName;
		this.growUserSize = growUserSize;
	}

	/*
	 * Setters
	 */

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public void setGrowUserSize(long growUserSize) {
		this.growUserSize = growUserSize;
	}

	/* 
	 * Getters
	 */

	public String getNewName() {
		return newName;
	}

	public long getGrowUserSize() {
		return growUserSize;
	}

	/**
	 * Truncates the converted MB value but returns at least 1 for any size other than -1, so a
	 * request under one MB, or of 0, still asks for growth.
	 */
	public long getGrowUserSizeMB() {
		if (growUserSize == -1) {
			return -1;
		}

		double mb = TPDCapacityUnit.MB.valueOf(growUserSize, TPDCapacityUnit.B);
		if (mb < 1) {
			return 1;
		}
		return (long) mb;
	}

	public boolean isGrowing() {
		if (growUserSize != -1) {
			return true;
		}
		return false;
	}

	//Overwritten
	@Override
	public boolean isParamsSet() {

		// Growth is not part of this test; isGrowing reports it separately.
		if (super.isParamsSet()) {
			return true;
		}
		if (newName != null) {
			return true;
		}

		return false;
	}
}
