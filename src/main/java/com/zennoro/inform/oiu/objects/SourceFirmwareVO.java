package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.OperatorEnum;

import java.util.List;

/**
 * Supported firmware versions and models of a TPAR source array, with the operator that the
 * firmware list is compared with.
 */
public class SourceFirmwareVO {
	/**
	 * Both lists stay null until set, so unlike operator they need a null check before iterating.
	 */
	private List<String> firmware;
	private List<String> sourceModels;
	/**
	 * Starts as UNKNOWN instead of null, so readers get a value even if the operator is never set.
	 */
	private OperatorEnum operator = OperatorEnum.UNKNOWN;

	/**
	 * Returns the stored list itself, so changes made through it show in this object.
	 */
	public List<String> getFirmware() {
		return firmware;
	}

	public void setFirmware(List<String> firmware) {
		this.firmware = firmware;
	}

	public OperatorEnum getOperator() {
		return operator;
	}

	public void setOperator(OperatorEnum operator) {
		this.operator = operator;
	}

	public List<String> getSourceModels() {
		return sourceModels;
	}

	public void setSourceModels(List<String> sourceModels) {
		this.sourceModels = sourceModels;
	}
}
