/*
 * Base for volume operations that adds stale-snapshot and one-host flags, disk geometry values and
 * a host DIF policy to the descriptor fields of its parent. Integers use -1 and objects use null
 * to mean unset, and isParamsSet reports true as soon as any of them is set. getHostDif converts
 * the stored policy into a text value.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDVolumeHostDif;

public abstract class TPDVolumeOp extends TPDDescriptorsVolumeOp {
	private static final long serialVersionUID = 7412933826511387564L;

	private Boolean staleSnapshot = null;
	private Boolean oneHost = null;
	/**
	 * -1 means unset for all three geometry values; isParamsSet treats any other value as set, 0
	 * included.
	 */
	private int spt = -1;
	private int hpc = -1;
	private int ssz = -1;
	/**
	 * Stored as an enum but exposed only as a string through getHostDif.
	 */
	private TPDVolumeHostDif hostDif = null;

	protected TPDVolumeOp() {
	}

	protected TPDVolumeOp(String name, long retentionInterval, long expirationInterval, String comment,
			Boolean staleSnapshot, Boolean oneHost, int spt, int hpc, int ssz) {
		super(name, retentionInterval, expirationInterval, comment);
		this.staleSnapshot = staleSnapshot;
		this.oneHost = oneHost;
		this.spt = spt;
		this.hpc = hpc;
		this.ssz = ssz;
	}

	public void setStaleSnapshot(Boolean staleSnapshot) {
		this.staleSnapshot = staleSnapshot;
	}

	public void setOneHost(Boolean oneHost) {
		this.oneHost = oneHost;
	}

	public void setSectorsPerTrack(int spt) {
		this.spt = spt;
	}

	public void setHeadsPerCylinder(int hpc) {
		this.hpc = hpc;
	}

	public void setVlunSectorSize(int ssz) {
		this.ssz = ssz;
	}

	public Boolean isStaleSnapshot() {
		return staleSnapshot;
	}

	public Boolean isOneHost() {
		return oneHost;
	}

	public int getSectorsPerTrack() {
		return spt;
	}

	public int getHeadsPerCylinder() {
		return hpc;
	}

	public int getVlunSectorSize() {
		return ssz;
	}

	public void setHostDif(TPDVolumeHostDif hostDif) {
		this.hostDif = hostDif;
	}

	/**
	 * Maps each of the three known policies to its string and returns null for unset. For example,
	 * POLICY_STD_HOSTDIF gives "std_host_dif".
	 */
	public String getHostDif() {
		String ret = null;
		if (hostDif == TPDVolumeHostDif.POLICY_3PAR_HOSTDIF) {
			ret = "3par_host_dif";
		} else if (hostDif == TPDVolumeHostDif.POLICY_STD_HOSTDIF) {
			ret = "std_host_dif";
		} else if (hostDif == TPDVolumeHostDif.POLICY_NO_HOSTDIF) {
			ret = "no_host_dif";
		}
		return ret;
	}

	@Override
	public boolean isParamsSet() {
		if (super.isParamsSet()) {
			return true;
		}
		if (staleSnapshot != null) {
			return true;
		}
		if (oneHost != null) {
			return true;
		}
		if (spt != -1) {
			return true;
		}
		if (hpc != -1) {
			return true;
		}
		if (ssz != -1) {
			return true;
		}
		// A non-null hostDif counts as set even when getHostDif would turn it into null.
		if (hostDif != null) {
			return true;
		}
		return false;
	}
}
