package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * <code>TPDCreateVolumeBase</code> represents a command to create a
 * {@link TPDVolume}.
 */
public final class TPDCreateVolumeBase extends TPDCreateVolumeAL {

	private static final long serialVersionUID = 406155326912130431L;

	/**
	 * Both copy values use -1 for unset; at most one is meant to take effect, as the getters show.
	 */
	private long copySize = -1;
	private int copySizePct = -1;

	/**
	 * Allows direct access to constructor.
	 */
	public TPDCreateVolumeBase() {
	}
	
	/**
	 * Constructs a <code>TPDCreateVolumeBase</code> command.
	 * 
	 * @param name
	 *            User-specified volume name.
	 * @param count
	 *            Number of volumes the volume name should represent.
	 * @param id
	 *            Volume id assigned to the volume being created.
	 * @param retentionInterval
	 *            The retention interval of the newly created volume.
	 * @param expirationInterval
	 *            The expiration interval of the newly created volume.
	 * @param comment
	 *            A comment for the newly created volume.
	 * @param shared
	 *            Indicates if created volume should be shared.
	 * @param userSize
	 *            Initially allocated user space size.
	 * @param copySize
	 *            Initially allocated copy space size.
	 * @param copySizePct
	 *            The size of the corresponding snapshot space expressed as a
	 *            percent of the source (which user space).
	 * @param raid
	 *            RAID type.
	 * @param avail
	 *            Availability.
	 * @param setSize
	 *            Set (magazine) size.
	 * @param stepSize
	 *            Chunklet step size.
	 * @param prefCh
	 *            Number of preferred chunklets.
	 * @param rowSize
	 *            Number of rows.
	 * @param staleSnapshot
	 *            Specifies if stale snapshots were (<tt>true</tt>) accepted, or
	 *            (<tt>false</tt>) not.
	 * @param oneHost
	 *            Whether a LD should be created on each node or a single one.
	 * @param domainName
	 *            Name of domain.
	 * @param diskPattern
	 *            Pattern for disk to use when creating logical disks.
	 * @param sectorsPerTrack
	 *            Number of sectors per track.
	 * @param headsPerCylinder
	 *            Number of heads per cylinder.
	 * @param sectorsPerCylinder
	 *            Number of sectors per cylinder.
	 */
	public TPDCreateVolumeBase(String name, int count, int id,
			long retentionInterval,
			long expirationInterval, String comment, boolean shared,
			long userSize, long copySize, int copySizePct,
			TPDSettingValue raid, TPDSettingValue avail, TPDSettingValue setSize,
			TPDSettingValue stepSize, TPDSettingValue prefCh, TPDSettingValue rowSize,
			Boolean staleSnapshot,
			Boolean oneHost, String domainName, String diskPattern, int sectorsPerTrack,
			int headsPerCylinder, int sectorsPerCylinder) {

		super(name, count, id, retentionInterval, expirationInterval, comment,
				shared, userSize, raid, avail, setSize, stepSize, prefCh, rowSize,
				staleSnapshot, oneHost, diskPattern, sectorsPerTrack,
				headsPerCylinder, sectorsPerCylinder, domainName);

		// Both values are stored as given; priority between them is resolved only in the getters.
		this.copySize = copySize;
		this.copySizePct = copySizePct;
	}

	/**
	 * Sets the initial allocated snapshot size.
	 * 
	 * @param copySize
	 *            Snapshot size in bytes.
	 */
	public void setCopySize(long copySize) {
		this.copySize = copySize;
	}

	/**
	 * Sets the snapshot space size as a percentage of the user space size.
	 * 
	 * @param copySizePct
	 *            The snapshot space size in percent.
	 */
	public void setCopySizePct(int copySizePct) {
		this.copySizePct = copySizePct;
	}

	/**
	 * Gets the initially allocated snapshot space size in bytes.
	 * 
	 * @return The snapshot space size, or <tt>-1</tt> if not set.
	 */
	public long getCopySize() {
		return copySize;
	}

	/**
	 * Returns the snapshot space size in mebibytes (MiB).
	 * 
	 * @return The snapshot space size in mebibytes, <tt>-1</tt> if a
	 *         percentage is set instead, or <tt>0</tt> if no size is set.
	 */
	public long getCopySizeMB() {
		// A set percentage takes priority: the MB size is then reported as -1 even if copySize is
		// also set. With no percentage and no size the result is 0, not -1, unlike the other size
		// getters.
		if (copySizePct != -1)
			return -1;
		else if (copySize == -1)
			return 0;
		else
			return TPDCapacityUnit.MB.valueOf(copySize, TPDCapacityUnit.B);
	}

	/**
	 * Gets the snapshot space size as a percentage of the user space size.
	 * 
	 * @return The percentage, or <tt>-1</tt> if an explicit snapshot size is
	 *         set.
	 */
	public int getCopySizePct() {
		// An explicit byte size takes priority, hiding any percentage. If copySize and copySizePct
		// are both set, getCopySizeMB returns -1 and this returns -1, so neither is reported.
		if (copySize != -1)
			return -1;
		else
			return copySizePct;
	}
}
