/*
 * Extends the volume modification parameters with a copy space set, for a volume based on a CPVV.
 * isParamsSet reports true when the parent finds a parameter or when a copy space has been given.
 */
package com.zennoro.inform.data.provisioning.op;

/**
 * <b>
 * The TPDSetVolumeCPVV operation defines modification parameters for a volume based on a CPVV.
 * </b>
 * 
 * @see com.zennoro.inform.data.provisioning.op.TPDSetVolumeOp
 * @see com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet
 */

public final class TPDSetVolumeCPVV extends TPDSetVolumeOp {
	private static final long serialVersionUID = 3158575877306994761L;

	/*
	 * Attributes
	 */

	private TPDVolumeSpaceSet copySpace = null;

	/*
	 * Constructor
	 */

	public TPDSetVolumeCPVV() {
		super();
	}

	public TPDSetVolumeCPVV(String name, long retentionInterval, long expirationInterval,
			String comment, String newName, long growUserSize, TPDVolumeSpaceSet copySpace,
			Boolean staleSnapshot, Boolean oneHost, int spt, int hpc, int ssz) {
		super(name, retentionInterval, expirationInterval, comment, newName, growUserSize, staleSnapshot,
				oneHost, spt, hpc, ssz);

		this.copySpace = copySpace;
	}

	/*
	 * Setters
	 */

	public void setCopySpace(TPDVolumeSpaceSet copySpace) {
		this.copySpace = copySpace;
	}

	/*
	 * Getters
	 */

	public TPDVolumeSpaceSet getCopySpace() {
		return copySpace;
	}

	// Overwritten
	@Override
	public boolean isParamsSet() {

		if (super.isParamsSet()) {
			return true;
		}
		// A non-null copySpace counts as a change whatever its own contents are, because only the
		// reference is checked.
		if (copySpace != null) {
			return true;
		}

		return false;
	}

}
