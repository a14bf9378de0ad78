package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * <code>TPDCreateVolume</code> represents a command to create a
 * {@link TPDVolume}.
 */
public abstract class TPDCreateVolume extends TPDCreateVolumeOp {

	private static final long serialVersionUID = -1155033765834880809L;

	private TPDVolumeSpaceSet userSpace = null;
	/**
	 * -1 means size not set; getSizeMB relies on this exact value.
	 */
	private long size = -1;

	/**
	 * Allow subclasses to access constructor.
	 */
	protected TPDCreateVolume() {
	}

	/**
	 * Constructs a <code>TPDCreateVolume</code> command.
	 * 
	 * @param name
	 *            User-specified volume name.
	 * @param count
	 *            Number of volumes the volume name should represent.
	 * @param id
	 *            The volume id to give the volume being created.
	 * @param retentionInterval
	 *            The retention interval of the newly created volume.
	 * @param expirationInterval
	 *            The expiration interval of the newly created volume.
	 * @param comment
	 *            A comment for the newly created volume.
	 * @param userSpace
	 *            {@link TPDVolumeSpaceSet} to associate with the volume(s).
	 * @param size
	 *            The initial allocated size of the volume.
	 * @param staleSnapshot
	 *            Specifies if stale snapshots were (<tt>true</tt>) accepted, or
	 *            (<tt>false</tt>) not.
	 * @param oneHost
	 *            Whether a LD should be created on each node or a single one.
	 * @param sectorsPerTrack
	 *            Number of sectors per track.
	 * @param headsPerCylinder
	 *            Number of heads per cylinder.
	 * @param sectorsPerCylinder
	 *            Number of sectors per cylinder.
	 */
	protected TPDCreateVolume(String name, int count, int id,
			long retentionInterval,
			long expirationInterval, String comment, TPDVolumeSpaceSet userSpace,
			long size, Boolean staleSnapshot,
			Boolean oneHost, int sectorsPerTrack, int headsPerCylinder,
			int sectorsPerCylinder) {

		super(name, count, id, retentionInterval, expirationInterval, comment,
				staleSnapshot, oneHost, sectorsPerTrack, headsPerCylinder,
				sectorsPerCylinder);
		// The space set is stored by reference, so later changes through the convenience setters
		// modify the caller's object.
		this.userSpace = userSpace;
		this.size = size;
	}

	/**
	 * Sets the {@link TPDVolumeSpaceSet} to associate with the volume(s).
	 * 
	 * @param userSpace
	 *            The user space set to associate with the volume.
	 */
	public void setUserSpace(TPDVolumeSpaceSet userSpace) {
		this.userSpace = userSpace;
	}

	/**
	 * Simplified mechanism for setting a user space CPG.
	 * 
	 * @param cpgName
	 *            Name of CPG.
	 */
	public void setUserSpaceCpgName(String cpgName) {
		// The space set is created on demand so the convenience setters work without a prior
		// setUserSpace call.
		if (userSpace == null) {
			userSpace = new TPDVolumeSpaceSet();
		}

		userSpace.setCpgName(cpgName);

		// If setting the value leaves the space set empty, it is dropped back to null so an unused
		// user space is never sent; the same rule holds in the warning and limit setters below.
		if (userSpace.isEmpty()) {
			userSpace = null;
		}
	}

	/**
	 * Simplified mechanism for setting allocation warning in the user space.
	 * 
	 * @param allocWarning
	 *            Allocation warning.
	 */
	public void setUserSpaceAllocWarning(int allocWarning) {
		if (userSpace == null) {
			userSpace = new TPDVolumeSpaceSet();
		}

		userSpace.setAllocWarning(allocWarning);

		if (userSpace.isEmpty()) {
			userSpace = null;
		}
	}

	/**
	 * Simplified mechanism for setting allocation limit in the user space.
	 * 
	 * @param allocLimit
	 *            Allocation limit.
	 */
	public void setUserSpaceAllocLimit(int allocLimit) {
		if (userSpace == null) {
			userSpace = new TPDVolumeSpaceSet();
		}

		userSpace.setAllocLimit(allocLimit);

		if (userSpace.isEmpty()) {
			userSpace = null;
		}
	}

	/**
	 * Sets the initial size of the volume.
	 * 
	 * @param size
	 *            Initial allocated size of volume.
	 */
	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Gets the space set the newly created volume(s) will be associated with,
	 * can be <tt>null</tt>.
	 * 
	 * @return User space set intended to be associated with the new volume(s).
	 */
	public TPDVolumeSpaceSet getUserSpace() {
		return userSpace;
	}

	/**
	 * Gets the initial size of the volume.
	 * 
	 * @return Initial size of volume, or <tt>-1</tt> if not available (perhaps
	 *         it is not set).
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Gets the initial size of the volume.
	 * 
	 * @return Initial size of volume in megabytes (MB), or <tt>-1</tt> if not
	 *         available (perhaps it is not set).
	 */
	public long getSizeMB() {
		// Only the -1 sentinel is treated as unset; any other value, including other negatives, is
		// converted from bytes to MB.
		if (size == -1)
			return -1;
		else
			return TPDCapacityUnit.MB.valueOf(size, TPDCapacityUnit.B);
	}
}
