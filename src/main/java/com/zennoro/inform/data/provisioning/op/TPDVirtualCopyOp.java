/*
 * Virtual-copy request that adds one optional zero-detect flag to the descriptor fields of its
 * base class. In that flag null means unset.
 */
package com.zennoro.inform.data.provisioning.op;

public class TPDVirtualCopyOp extends TPDDescriptorsVolumeOp {
	private static final long serialVersionUID = -191624462386129303L;

	private Boolean zeroDetect = null;

	public TPDVirtualCopyOp(String name, long retentionInterval, long expirationInterval, String comment,
			Boolean zeroDetect) {
		super(name, retentionInterval, expirationInterval, comment);
		this.zeroDetect = zeroDetect;
	}

	public void setZeroDetect(Boolean zeroDetect) {
		this.zeroDetect = zeroDetect;
	}

	public Boolean isZeroDetect() {
		return zeroDetect;
	}

	@Override
	public boolean isParamsSet() {
		// Reports true if the base fields or zeroDetect are set, so even an explicit false for
		// zeroDetect counts as a set parameter.
		if (super.isParamsSet()) {
			return true;
		}
		if (zeroDetect != null) {
			return true;
		}
		return false;
	}

}
