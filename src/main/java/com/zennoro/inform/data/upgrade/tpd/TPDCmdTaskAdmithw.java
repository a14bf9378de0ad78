/*
 * Holds the admit-hardware task's detail text, its end time, and its error text with an error id.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * The CLI Command - admit hardware task
 * 
 * This object holds the task details and error of the command
 */
public class TPDCmdTaskAdmithw extends TPDBaseObject {

	private String taskDetail = null;
	/**
	 * A boxed Long that starts at 0 rather than null, so a fresh object returns 0; setEndTimeEpoch
	 * still accepts null.
	 */
	private Long endTimeEpoch = 0L;
	/**
	 * Read and written through getErr and setErr; errId is kept separately.
	 */
	private String Err = null;
	private String errId = null;

	public String getErrId() {
		return errId;
	}

	public void setErrId(String errId) {
		this.errId = errId;
	}

	public String getErr() {
		return Err;
	}

	public void setErr(String err) {
		Err = err;
	}

	public TPDCmdTaskAdmithw() {
		
	}
	
	public TPDCmdTaskAdmithw(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public String getTaskDetail() {
		return taskDetail;
	}

	public void setTaskDetail(String taskDetail) {
		this.taskDetail = taskDetail;
	}

	public Long getEndTimeEpoch() {
		return endTimeEpoch;
	}

	public void setEndTimeEpoch(Long endTimeEpoch) {
		this.endTimeEpoch = endTimeEpoch;
	}
	
}
