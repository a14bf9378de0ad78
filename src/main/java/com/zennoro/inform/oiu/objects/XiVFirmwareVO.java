/*
 * Holds an XiV array's firmware as integer major, minor and release, plus the destination firmware
 * major and build as strings, and the operator they are compared with.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.OperatorEnum;

/**
 * Firmware version of an XiV source array, with the destination firmware major and build kept as
 * strings.
 */
public class XiVFirmwareVO {
	private int major;
	private int minor;
	private int release;
	private String destFWMajor;
	private String destFWBuild;
	/**
	 * Starts as UNKNOWN rather than null, so getOperator returns UNKNOWN until setOperator is
	 * called. Unset numbers read as 0 and unset strings as null.
	 */
	private OperatorEnum operator = OperatorEnum.UNKNOWN;

	public OperatorEnum getOperator() {
		return operator;
	}

	public void setOperator(OperatorEnum operator) {
		this.operator = operator;
	}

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

	public String getDestFWMajor() {
		return destFWMajor;
	}

	public void setDestFWMajor(String destFWMajor) {
		this.destFWMajor = destFWMajor;
	}

	public String getDestFWBuild() {
		return destFWBuild;
	}

	public void setDestFWBuild(String destFWBuild) {
		this.destFWBuild = destFWBuild;
	}
}
