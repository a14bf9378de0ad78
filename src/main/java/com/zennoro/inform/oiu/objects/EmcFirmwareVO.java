/*
 * Holds firmware version numbers, agent version numbers and target firmware values, along with an
 * operator to apply to them. It only stores values; any comparison using the operator is done
 * elsewhere.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.OperatorEnum;

public class EmcFirmwareVO {

	/**
	 * Major, minor and release read 0 until they are set, so an unset version cannot be told apart
	 * from a real 0.0.0.
	 */
	private int major;
	private int minor;
	private int release;

	/**
	 * The agent version has four parts, one more than the firmware version, with the build as the
	 * extra part.
	 */
	private int agentMajor;
	private int agentMinor;
	private int agentRelease;
	private int agentBuild;

	/**
	 * The destination values are strings, not ints, so they can hold text that is not a number,
	 * and they stay null until set.
	 */
	private String destFWMajor;

	private String destFWBuild;

	/**
	 * Starts as UNKNOWN instead of null, so getOperator returns non-null unless null is set
	 * explicitly.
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

	public int getAgentMajor() {
		return agentMajor;
	}

	public void setAgentMajor(int agentMajor) {
		this.agentMajor = agentMajor;
	}

	public int getAgentMinor() {
		return agentMinor;
	}

	public void setAgentMinor(int agentMinor) {
		this.agentMinor = agentMinor;
	}

	public int getAgentRelease() {
		return agentRelease;
	}

	public void setAgentRelease(int agentRelease) {
		this.agentRelease = agentRelease;
	}

	public int getAgentBuild() {
		return agentBuild;
	}

	public void setAgentBuild(int agentBuild) {
		this.agentBuild = agentBuild;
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
