package com.zennoro.inform.oiu.objects;

/**
 * Firmware version of a TPAR source array as major, minor and release numbers.
 */
public class TparFirmwareVO {
	/**
	 * All parts read as 0 until set, so an unset version looks like 0.0.0.
	 */
	private int major;
	private int minor;
	private int release;

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getRelease() {
		return release;
	}

	public void setRelease(int release) {
		this.release = release;
	}
}
