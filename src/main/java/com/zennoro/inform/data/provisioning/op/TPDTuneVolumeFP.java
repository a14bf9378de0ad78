/*
 * Tune request that moves a volume to the given user and copy CPGs; it adds only a fixed user size
 * of 0.
 */
package com.zennoro.inform.data.provisioning.op;

public class TPDTuneVolumeFP extends TPDTuneVolume {
	private static final long serialVersionUID = -4206533451216052270L;

	public TPDTuneVolumeFP(long count, String userCpg, String copyCpg) {
		super(count, userCpg, copyCpg);
	}

	public int getUserSize() {
		return 0;
	}
}
