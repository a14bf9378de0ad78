/*
 * Describes a tune request that re-lays a volume's logical disks using explicit RAID,
 * availability, set, step, chunklet and disk-pattern settings, plus optional target CPGs. Every
 * setting may be null. The public constructors all pass through the protected one, each filling in
 * defaults for the values it leaves out. getUserSize is derived only from whether a copy CPG is
 * present.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;

public class TPDTuneVolumeAL extends TPDBaseTuneVolume {
	private static final long serialVersionUID = -1135238257224729911L;

	private Boolean keepLD = null;
	private TPDSettingValue raid = null;
	private TPDSettingValue avail = null;
	private TPDSettingValue setSize = null;
	private TPDSettingValue stepSize = null;
	private TPDSettingValue prefCh = null;
	private String diskPattern = null;
	private String copyCpg = null;
	private String userCpg = null;

	/**
	 * Passes keepLD FALSE and null for every layout setting; copyCpg goes in the third slot and
	 * userCpg in the last, matching the protected constructor's order.
	 */
	public TPDTuneVolumeAL(long count, String userCpg, String copyCpg) {
		this(Boolean.FALSE, count, copyCpg, null, null, null, null, null, null, userCpg);
	}

	public TPDTuneVolumeAL(Boolean keepLD, long count, TPDSettingValue raid, TPDSettingValue avail,
			TPDSettingValue setSize, TPDSettingValue stepSize, TPDSettingValue prefCh, String diskPattern) {
		// Leaves both copyCpg and userCpg null.
		this(keepLD, count, null, raid, avail, setSize, stepSize, prefCh, diskPattern);
	}

	public TPDTuneVolumeAL(Boolean keepLD, long count, String copyCpg, TPDSettingValue raid, TPDSettingValue avail,
			TPDSettingValue setSize, TPDSettingValue stepSize, TPDSettingValue prefCh, String diskPattern) {
		this(keepLD, count, copyCpg, raid, avail, setSize, stepSize, prefCh, diskPattern, null);
	}

	/**
	 * Protected so that only this class, subclasses and the package can set userCpg at
	 * construction time.
	 */
	protected TPDTuneVolumeAL(Boolean keepLD, long count, String copyCpg, TPDSettingValue raid, TPDSettingValue avail,
			TPDSettingValue setSize, TPDSettingValue stepSize, TPDSettingValue prefCh, String diskPattern,
			String userCpg) {
		super(count);
		this.keepLD = keepLD;
		this.raid = raid;
		this.avail = avail;
		this.setSize = setSize;
		this.stepSize = stepSize;
		this.prefCh = prefCh;
		this.diskPattern = diskPattern;
		this.copyCpg = copyCpg;
		this.userCpg = userCpg;
	}

	public void setKeepLD(Boolean keepLD) {
		this.keepLD = keepLD;
	}

	public void setRaid(TPDSettingValue raid) {
		this.raid = raid;
	}

	public void setAvail(TPDSettingValue avail) {
		this.avail = avail;
	}

	public void setSetSize(TPDSettingValue setSize) {
		this.setSize = setSize;
	}

	public void setStepSize(TPDSettingValue stepSize) {
		this.stepSize = stepSize;
	}

	public void setPrefCh(TPDSettingValue prefCh) {
		this.prefCh = prefCh;
	}

	public void setDiskPattern(String diskPattern) {
		this.diskPattern = diskPattern;
	}

	public void setCopyCpg(String copyCpg) {
		this.copyCpg = copyCpg;
	}

	public void setUserCpg(String userCpg) {
		this.userCpg = userCpg;
	}

	public Boolean isKeepLD() {
		return keepLD;
	}

	public TPDSettingValue getRaid() {
		return raid;
	}

	public TPDSettingValue getAvail() {
		return avail;
	}

	public TPDSettingValue getSetSize() {
		return setSize;
	}

	public TPDSettingValue getStepSize() {
		return stepSize;
	}

	public TPDSettingValue getPrefCh() {
		return prefCh;
	}

	public String getDiskPattern() {
		return diskPattern;
	}

	public String getCopyCpg() {
		return copyCpg;
	}

	public String getUserCpg() {
		return userCpg;
	}

	/**
	 * Returns -1 when a copy CPG is set and 0 otherwise. For example, new TPDTuneVolumeAL(1, "a",
	 * "b") gives -1, while new TPDTuneVolumeAL(1, "a", null) gives 0.
	 */
	public int getUserSize() {
		if (copyCpg != null) {
			return -1;
		}

		return 0;
	}
}
