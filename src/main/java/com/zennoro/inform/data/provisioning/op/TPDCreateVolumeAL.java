package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * <code>TPDCreateVolumeAL</code> represents a command to create a
 * {@link TPDVolume} with explicit logical disk settings.
 */
public abstract class TPDCreateVolumeAL extends TPDCreateVolumeOp {

	private static final long serialVersionUID = -9149460819402125512L;

	/**
	 * -1 means user size not set; getUserSizeMB depends on this value.
	 */
	private long userSize = -1;
	/**
	 * Null LD settings mean the value is left unspecified.
	 */
	private TPDSettingValue raid = null;
	private TPDSettingValue avail = null;
	private TPDSettingValue setSize = null;
	private TPDSettingValue stepSize = null;
	private TPDSettingValue prefCh = null;
	private TPDSettingValue rowSize = null;
	private String diskPattern = null;
	private String domainName = null;
	/**
	 * Defaults to a non-shared volume.
	 */
	private boolean shared = false;

	/**
	 * Allow subclasses to access constructor.
	 */
	protected TPDCreateVolumeAL() {
	}

	/**
	 * Constructs a <code>TPDCreateVolumeAL</code> command.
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
	 * @param shared
	 *            Indicates if created volume should be shared.
	 * @param userSize
	 *            User size.
	 * @param raid
	 *            RAID type.
	 * @param avail
	 *            Availability type.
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
	 * @param diskPattern
	 *            Pattern for disk to use when creating logical disks.
	 * @param sectorsPerTrack
	 *            Number of sectors per track.
	 * @param headsPerCylinder
	 *            Number of heads per cylinder.
	 * @param sectorsPerCylinder
	 *            Number of sectors per cylinder.
	 * @param domainName
	 *            Domain name.
	 */
	protected TPDCreateVolumeAL(String name, int count,
			int id, long retentionInterval, long expirationInterval, String comment,
			boolean shared, long userSize, TPDSettingValue raid, 
			TPDSettingValue avail,
			TPDSettingValue setSize, TPDSettingValue stepSize, TPDSettingValue prefCh,
			TPDSettingValue rowSize, Boolean staleSnapshot,
			Boolean oneHost, String diskPattern, int sectorsPerTrack,
			int headsPerCylinder, int sectorsPerCylinder, String domainName) {

		// Shared creation values go to the superclass; the LD layout settings are kept in this
		// class.
		super(name, count, id, retentionInterval, expirationInterval, comment,
				staleSnapshot, oneHost, sectorsPerTrack, headsPerCylinder,
				sectorsPerCylinder);

		this.userSize = userSize;
		this.raid = raid;
		this.avail = avail;
		this.setSize = setSize;
		this.stepSize = stepSize;
		this.prefCh = prefCh;
		this.rowSize = rowSize;
		this.diskPattern = diskPattern;
		this.domainName = domainName;
		this.shared = shared;
	}

	/**
	 * Sets the initial allocated user size.
	 * 
	 * @param userSize
	 *            User size in bytes.
	 */
	public void setUserSize(long userSize) {
		this.userSize = userSize;
	}

	/**
	 * Sets the RAID level to use.
	 * 
	 * @param raid
	 *            RAID type.
	 */
	public void setRaid(TPDSettingValue raid) {
		this.raid = raid;
	}

	/**
	 * Sets the logical disk availability.
	 * 
	 * @param availability
	 *            Logical disk availability.
	 */
	public void setAvail(TPDSettingValue availability) {
		this.avail = availability;
	}

	/**
	 * Sets the LD set size.
	 * 
	 * @param setSize
	 *            The wanted LD set size.
	 */
	public void setSetSize(TPDSettingValue setSize) {
		this.setSize = setSize;
	}

	/**
	 * Sets the logical disk chunklet step size.
	 * 
	 * @param stepSize
	 *            The wanted LD step size.
	 */
	public void setStepSize(TPDSettingValue stepSize) {
		this.stepSize = stepSize;
	}

	/**
	 * Sets the preferred number of chunklets per LD.
	 * 
	 * @param prefCh
	 *            The preferred number of chunklets.
	 */
	public void setPrefCh(TPDSettingValue prefCh) {
		this.prefCh = prefCh;
	}

	/**
	 * Sets the wanted number of rows.
	 * 
	 * @param rowSize
	 *            The wanted number or rows.
	 */
	public void setRowSize(TPDSettingValue rowSize) {
		this.rowSize = rowSize;
	}

	/**
	 * Sets the <i>pattern</i> of which disks to use when creating LDs.
	 * 
	 * @param diskPattern
	 *            Disk pattern to use.
	 */
	public void setDiskPattern(String diskPattern) {
		this.diskPattern = diskPattern;
	}

	/**
	 * Sets the domain name of the corresponding LDs.
	 * 
	 * @param domainName
	 *            Domain name.
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	/**
	 * Sets if the created volume should be shared.
	 * 
	 * @param shared
	 *            If the volume should be shared.
	 */
	public void setShared(boolean shared) {
		this.shared = shared;
	}

	/**
	 * Returns the user space size in bytes.
	 * 
	 * @return The user space size in bytes.
	 */
	public long getUserSize() {
		return userSize;
	}

	/**
	 * Returns the user space size in mebibytes (MiB).
	 * 
	 * @return The user space size in mebibytes, or <tt>-1</tt> if not set.
	 */
	public long getUserSizeMB() {
		// Only the -1 sentinel is reported as unset; other values are byte counts converted to MB.
		if (userSize == -1)
			return -1;
		else
			return TPDCapacityUnit.MB.valueOf(userSize, TPDCapacityUnit.B);
	}

	/**
	 * Returns the RAID level.
	 * 
	 * @return RAID type.
	 */
	public TPDSettingValue getRaid() {
		return raid;
	}

	/**
	 * Gets LD availability type.
	 * 
	 * @return Type of logical disk availability.
	 */
	public TPDSettingValue getAvail() {
		return avail;
	}

	/**
	 * Gets the set size of this LD.
	 * 
	 * @return Wanted LD set size.
	 */
	public TPDSettingValue getSetSize() {
		return setSize;
	}

	/**
	 * Gets the LD chunklet step size.
	 * 
	 * @return Wanted LD step size.
	 */
	public TPDSettingValue getStepSize() {
		return stepSize;
	}

	/**
	 * Gets the preferred number of chunklets.
	 * 
	 * @return Preferred number of chunklets.
	 */
	public TPDSettingValue getPrefCh() {
		return prefCh;
	}

	/**
	 * Gets the wanted number of rows.
	 * 
	 * @return Wanted number of rows.
	 */
	public TPDSettingValue getRowSize() {
		return rowSize;
	}

	/**
	 * Gets the disk pattern.
	 * 
	 * @return Disk pattern.
	 */
	public String getDiskPattern() {
		return diskPattern;
	}

	/**
	 * Gets the domain name.
	 * 
	 * @return Domain name.
	 */
	public String getDomainName() {
		return domainName;
	}

	/**
	 * Indicates if volume should be shared.
	 * 
	 * @return Indicates if volume should be shared.
	 */
	public boolean isShared() {
		return shared;
	}

	/**
	 * Gets the time to wait for task to complete.
	 * 
	 * @return Always <tt>0</tt>, do not wait for the task to complete.
	 */
	public int getWait() {
		// Always returns 0 regardless of any state, so the caller does not wait for the task.
		return 0;
	}
}
