/*
 * Holds full, thin and snapshot space figures fixed at construction; the constructor always
 * overwrites the -1 initialisers.
 */
package com.zennoro.inform.data.provisioning.aggregate;

public class TPDVolumeSpaceByType {

	private long full = -1;
	private long thin = -1;
	private long snap = -1;

	public TPDVolumeSpaceByType(long full, long thin, long snap) {
		this.full = full;
		this.thin = thin;
		this.snap = snap;
	}

	public long getFull() {
		return full;
	}

	public long getThin() {
		return thin;
	}

	public long getSnap() {
		return snap;
	}
}
