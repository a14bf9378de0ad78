/*
 * Tune request that converts a volume's provisioning type to a target user CPG, choosing one of
 * two conversion directions. It also carries an optional name for a volume to keep, plus
 * compression and dedup policy flags. The copy CPG is always null: it is passed as null at
 * construction and setCopyCpg here ignores its argument.
 */
package com.zennoro.inform.data.provisioning.op;

public class TPDTuneVolumeTpTypeConversion extends TPDTuneVolume {
	private static final long serialVersionUID = 138908011406413512L;
	private boolean isFat2Thin = false;
	private boolean isThin2Tdvv = false;
	private String keepVVName;
	private boolean compressionPolicy = false;
	private boolean dedupPolicy = false;

	public TPDTuneVolumeTpTypeConversion(long count, String userCpg, boolean isFat2Thin) {
		super(count, userCpg, null);
		setFat2Thin(isFat2Thin);
	}

	/**
	 * Only one direction flag is written. When isFat2Thin is true, isThin2Tdvv is ignored even if
	 * it is also true.
	 */
	public TPDTuneVolumeTpTypeConversion(long count, String userCpg, boolean isFat2Thin, boolean isThin2Tdvv) {
		super(count, userCpg, null);
		if (isFat2Thin) {
			setFat2Thin(isFat2Thin);
		} else {
			setThin2Tdvv(isThin2Tdvv);
		}
	}

	/**
	 * Overridden as a no-op so that copyCpg stays null whatever callers pass.
	 */
	@Override
	public void setCopyCpg(String copyCpg) {
		// Not relevant
	}

	public boolean isFat2Thin() {
		// Each getter is true only when its own flag is set and the other is not. If setters turn
		// both flags on, both getters return false.
		return (isFat2Thin && !isThin2Tdvv);
	}

	public void setFat2Thin(boolean isFat2Thin) {
		this.isFat2Thin = isFat2Thin;
	}

	public boolean isThin2Tdvv() {
		return (isThin2Tdvv && !isFat2Thin);
	}

	public void setThin2Tdvv(boolean isThin2Tdvv) {
		this.isThin2Tdvv = isThin2Tdvv;
	}

	public String getKeepVVName() {
		return keepVVName;
	}

	public void setKeepVVName(String keepVVName) {
		this.keepVVName = keepVVName;
	}

	public int getUserSize() {
		return 0;
	}

	public boolean getCompressionPolicy() {
		return compressionPolicy;
	}

	public void setCompressionPolicy(boolean compressionPolicy) {
		this.compressionPolicy = compressionPolicy;
	}

	public boolean getDedupPolicy() {
		return dedupPolicy;
	}

	public void setDedupPolicy(boolean dedupPolicy) {
		this.dedupPolicy = dedupPolicy;

	}
}
