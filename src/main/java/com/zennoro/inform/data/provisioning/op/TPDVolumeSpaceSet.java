/*
 * Holds a CPG name with warning and limit values for one space of a volume, where null and -1 mean
 * unset.
 */
package com.zennoro.inform.data.provisioning.op;

public class TPDVolumeSpaceSet {
	private String cpgName = null;
	private long allocWarning = -1;
	private long allocLimit = -1;

	public TPDVolumeSpaceSet() {
	}

	public TPDVolumeSpaceSet(String cpgName, long allocWarning, long allocLimit) {
		this.cpgName = cpgName;
		this.allocWarning = allocWarning;
		this.allocLimit = allocLimit;
	}

	public void setCpgName(String cpgName) {
		this.cpgName = cpgName;
	}

	public void setAllocWarning(long allocWarning) {
		this.allocWarning = allocWarning;
	}

	public void setAllocLimit(long allocLimit) {
		this.allocLimit = allocLimit;
	}

	public String getCpgName() {
		return cpgName;
	}

	public long getAllocWarning() {
		return allocWarning;
	}

	public long getAllocLimit() {
		return allocLimit;
	}

	/**
	 * True only when all three fields hold their unset values. For example, a set whose only value
	 * is allocWarning 0 is not empty.
	 */
	public boolean isEmpty() {
		if ((cpgName == null) && (allocWarning == -1) && (allocLimit == -1)) {
			return true;
		}
		return false;
	}

}
