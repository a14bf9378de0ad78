package com.zennoro.inform.data.provisioning.op;

/**
 * <b>
 * The TPDSetVirtualCopy operation is a container for parameters of virtual copy modification operation.
 * </b>
 * 
 * @see com.zennoro.inform.data.provisioning.op.TPDVirtualCopyOp
 */

public class TPDSetVirtualCopy extends TPDVirtualCopyOp {

	private static final long serialVersionUID = 4156812224633008767L;

	/*
	 * Attributes
	 */

	private String newName = null;

	/*
	 * Constructor
	 */

	public TPDSetVirtualCopy(String name, long retentionInterval, long expirationInterval,
			String comment, String newName, Boolean zeroDetect) {
		super(name, retentionInterval, expirationInterval, comment, zeroDetect);

		this.newName = newName;
	}

	/*
	 * Setters
	 */

	public void setNewName(String newName) {
		this.newName = newName;
	}

	/*
	 * Getters
	 */

	public String getNewName() {
		return newName;
	}

	// Overwritten
	@Override
	public boolean isParamsSet() {

		// The operation counts as having parameters when the base class has any, or when a new
		// name is given.
		if (super.isParamsSet()) {
			return true;
		}
		if (newName != null) {
			return true;
		}

		return false;
	}
}
