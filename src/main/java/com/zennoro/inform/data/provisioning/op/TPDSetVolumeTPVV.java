/*
 * Holds the optional changes for one volume-modify request and reports whether any were given.
 * Integer settings use -1 and the Boolean, String and space-set fields use null to mean "leave as
 * is", so false, 0 and empty strings count as real requests. The copy-space helpers build a
 * TPDVolumeSpaceSet on demand and drop it again when all its values are back to unset. isParamsSet
 * adds this class's fields to the base class's check.
 */
package com.zennoro.inform.data.provisioning.op;

public final class TPDSetVolumeTPVV extends TPDSetVolumeOp {
	private static final long serialVersionUID = -6654886576798395318L;

	/**
	 * -1 is the unset marker tested in isParamsSet, so 0 is a real setting that will be reported.
	 */
	private int userAllocWarning = -1;
	private int userAllocLimit = -1;
	/**
	 * Boxed so that null (unset) can be told apart from an explicit false.
	 */
	private Boolean zeroFill = null;
	private Boolean zeroDetect = null;
	private TPDVolumeSpaceSet copySpace = null;
	private String userCpg = null;
	private Boolean compressed = null;

	public TPDSetVolumeTPVV() {
	}

	public TPDSetVolumeTPVV(String name, long retentionInterval, long expirationInterval, String comment,
			String newName, long growUserSize, int userAllocWarning, int userAllocLimit, Boolean staleSnapshot,
			Boolean oneHost, Boolean zeroFill, Boolean zeroDetect, int spt, int hpc, int ssz) {
		// Delegates to the full constructor with copySpace, userCpg and compressed all null, so
		// those start out unset.
		this(name, retentionInterval, expirationInterval, comment, newName, growUserSize, userAllocWarning,
				userAllocLimit, null, null, staleSnapshot, oneHost, zeroFill, zeroDetect, spt, hpc, ssz, null);
	}

	public TPDSetVolumeTPVV(String name, long retentionInterval, long expirationInterval, String comment,
			String newName, long growUserSize, int userAllocWarning, int userAllocLimit, TPDVolumeSpaceSet copySpace,
			String userCpg, Boolean staleSnapshot, Boolean oneHost, Boolean zeroFill, Boolean zeroDetect, int spt,
			int hpc, int ssz, Boolean compressed) {
		// The base class keeps the naming, interval, growth and geometry values; only the fields
		// below are stored here.
		super(name, retentionInterval, expirationInterval, comment, newName, growUserSize, staleSnapshot, oneHost, spt,
				hpc, ssz);
		this.userAllocWarning = userAllocWarning;
		this.userAllocLimit = userAllocLimit;
		this.zeroFill = zeroFill;
		this.zeroDetect = zeroDetect;
		this.copySpace = copySpace;
		this.userCpg = userCpg;
		this.compressed = compressed;

	}

	public void setUserAllocWarning(int userAllocWarning) {
		this.userAllocWarning = userAllocWarning;
	}

	public void setUserAllocLimit(int userAllocLimit) {
		this.userAllocLimit = userAllocLimit;
	}

	public void setZeroFill(Boolean zeroFill) {
		this.zeroFill = zeroFill;
	}

	public void setZeroDetect(Boolean zeroDetect) {
		this.zeroDetect = zeroDetect;
	}

	public void setUserCpg(String userCpg) {
		this.userCpg = userCpg;
	}

	public void setCopySpace(TPDVolumeSpaceSet copySpace) {
		this.copySpace = copySpace;
	}

	/**
	 * A new set is created when none exists, one value is written, and the set is dropped if
	 * nothing is left in it. For example, setCopySpaceCpgName(null) with copySpace null creates an
	 * empty set, finds it empty and leaves copySpace null, so isParamsSet is not turned true by a
	 * no-op.
	 */
	public void setCopySpaceCpgName(String cpgName) {
		if (copySpace == null) {
			copySpace = new TPDVolumeSpaceSet();
		}
		copySpace.setCpgName(cpgName);
		if (copySpace.isEmpty()) {
			copySpace = null;
		}
	}

	/**
	 * The int widens to the set's long field; passing -1 writes the unset marker and can discard
	 * the whole set.
	 */
	public void setCopySpaceAllocWarning(int allocWarning) {
		if (copySpace == null) {
			copySpace = new TPDVolumeSpaceSet();
		}
		copySpace.setAllocWarning(allocWarning);
		if (copySpace.isEmpty()) {
			copySpace = null;
		}
	}

	public void setCopySpaceAllocLimit(int allocLimit) {
		if (copySpace == null) {
			copySpace = new TPDVolumeSpaceSet();
		}
		copySpace.setAllocLimit(allocLimit);
		if (copySpace.isEmpty()) {
			copySpace = null;
		}
	}

	public int getUserAllocWarning() {
		return userAllocWarning;
	}

	public int getUserAllocLimit() {
		return userAllocLimit;
	}

	public Boolean isZeroFill() {
		return zeroFill;
	}

	public Boolean isZeroDetect() {
		return zeroDetect;
	}

	public String getUserCpg() {
		return userCpg;
	}

	public TPDVolumeSpaceSet getCopySpace() {
		return copySpace;
	}

	public void setCompressed(Boolean compressed) {
		this.compressed = compressed;

	}

	public Boolean isCompressed() {
		return compressed;
	}

	/**
	 * True when any field differs from its unset value, compression included.
	 */
	@Override
	public boolean isParamsSet() {
		// The base class is checked first and the first field found set returns true. copySpace
		// counts whenever it is non-null, including an empty set stored through setCopySpace.
		if (super.isParamsSet()) {
			return true;
		}
		if (userAllocWarning != -1) {
			return true;
		}
		if (userAllocLimit != -1) {
			return true;
		}
		if (zeroFill != null) {
			return true;
		}
		if (zeroDetect != null) {
			return true;
		}
		if (userCpg != null) {
			return true;
		}
		if (copySpace != null) {
			return true;
		}
		if (compressed != null) {
			return true;
		}
		return false;
	}

}
