/*
 * Tune request for a volume with user and copy CPGs, plus one boolean option that is false unless
 * setOneSD is called.
 */
package com.zennoro.inform.data.provisioning.op;

public class TPDTuneVolumeTPVV extends TPDTuneVolume {
	private static final long serialVersionUID = -98463901150959407L;

	private boolean oneSD = false;

	public TPDTuneVolumeTPVV(long count, String userCpg, String copyCpg) {
		super(count, userCpg, copyCpg);
	}

	public void setOneSD(boolean oneSD) {
		this.oneSD = oneSD;
	}

	public boolean isOneSD() {
		return oneSD;
	}

}
