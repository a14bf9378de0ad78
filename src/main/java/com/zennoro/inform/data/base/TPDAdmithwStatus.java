package com.zennoro.inform.data.base;

/**
 *This object stores the information about the status of the CLI command:
 *admithw -ck.
 */
public class TPDAdmithwStatus extends TPDBaseObject {

	/**
	 * Progress values are kept as the raw strings from the command output, not as numbers.
	 */
	private String step;
	
	private String totalSteps;
	
	private String checkStr;
	
	public TPDAdmithwStatus(){
		super();
	}
	
	/**
	 * Gets the step for admithw - ck status check.
	 * @return step
	 */
	public String getStep() {
		return step;
	}

	/**
	 * Sets the step for admithw - ck status check.
	 * @param step
	 */
	public void setStep(String step) {
		this.step = step;
	}

	/**
	 * Gets the total steps for admithw - ck status check.
	 * @return totalSteps
	 */
	public String getTotalSteps() {
		return totalSteps;
	}

	/**
	 * Sets the total steps for admithw - ck status check.
	 * @param totalSteps
	 */
	public void setTotalSteps(String totalSteps) {
		this.totalSteps = totalSteps;
	}

	/**
	 * Gets the check str for admithw - ck status check.
	 * @return checkStr
	 */
	public String getCheckStr() {
		return checkStr;
	}

	/**
	 * Sets the check str for admithw - ck status check.
	 * @param checkStr
	 */
	public void setCheckStr(String checkStr) {
		this.checkStr = checkStr;
	}
}
