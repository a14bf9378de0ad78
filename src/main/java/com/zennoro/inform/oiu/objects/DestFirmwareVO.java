package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.OperatorEnum;

/**
 * Destination firmware rule: the firmware and build text and the operator to compare with.
 */
public class DestFirmwareVO {

	/**
	 * Firmware and build are kept as text exactly as given; nothing here parses or compares them.
	 */
	private String firmware;
	private String fWBuild;
	/**
	 * Starts as UNKNOWN, like the source firmware value objects.
	 */
	private OperatorEnum operator = OperatorEnum.UNKNOWN;

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getFWBuild() {
		return fWBuild;
	}

	public void setFWBuild(String fWBuild) {
		this.fWBuild = fWBuild;
	}

	public OperatorEnum getOperator() {
		return operator;
	}

	public void setOperator(OperatorEnum operator) {
		this.operator = operator;
	}
}
