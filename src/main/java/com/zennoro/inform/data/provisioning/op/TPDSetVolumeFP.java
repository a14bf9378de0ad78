/*
 * Extends the volume modification parameters with a copy space set and a user CPG name. Both start
 * null and are filled by the full constructor or the setters. isParamsSet adds them to the
 * parent's test.
 */
package com.zennoro.inform.data.provisioning.op;

/**
 * <b>
 * The TPDSetVolumeFP operation defines modification parameters for a volume based on a TPVV.
 * </b>
 * 
 * @see com.zennoro.inform.data.provisioning.op.TPDSetVolumeOp
 * @see com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet
 */

public final class TPDSetVolumeFP extends TPDSetVolumeOp {
	private static final long serialVersionUID = 3641179076925735639L;

	/*
	 * Attributes
	 */

	private TPDVolumeSpaceSet copySpace = null;
	private String userCpgName = null;

	/*
	 * Constructor
	 */

	public TPDSetVolumeFP() {
		super();
	}

	public TPDSetVolumeFP(String name, long retentionInterval, long expirationInterval,
			String comment, String newName, long growUserSize, TPDVolumeSpaceSet copySpace,
			String userCpgName, Boolean staleSnapshot, Boolean oneHost, int spt, int hpc, int ssz) {
		super(name, retentionInterval, expirationInterval, comment, newName, growUserSize, staleSnapshot,
				oneHost, spt, hpc, ssz);

		this.copySpace = copySpace;
		this.userCpgName = userCpgName;
	}

	/*
	 * Setters
	 */

	public void setCopySpace(TPDVolumeSpaceSet copySpace) {
		this.copySpace = copySpace;
	}

	public void setUserCpgName(String userCpgName) {
		this.userCpgName = userCpgName;
	}

	/*
	 * Getters
	 */

	public TPDVolumeSpaceSet getCopySpace() {
		return copySpace;
	}

	public String getUserCpgName() {
		return userCpgName;
	}

	// Overwritten
	@Override
	public boolean isParamsSet() {

		// Returns true as soon as one source reports a change, checking the parent chain first,
		// then copySpace, then userCpgName. Only null counts as unset for either field, so any
		// non-null value makes the call return true.
		if (super.isParamsSet()) {
			return true;
		}
		if (copySpace != null) {
			return true;
		}
		if (userCpgName != null) {
			return true;
		}

		return false;
	}

}
