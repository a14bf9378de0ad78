package com.zennoro.inform.oiu.objects;

/**
 * State of an SMI-S job: JobState, JobStatus, ErrorCode and ErrorDescription of the job instance.
 */
public class SMISJobVO {
	/**
	 * All four values are set once by the constructor; with no setters, a job state object never
	 * changes after it is built.
	 */
	private int jobState;
	private String jobStatus;
	private int errorCode;
	private String errorDescription;

	public SMISJobVO(int jobState, String jobStatus, int errorCode, String errorDescription) {
		this.jobState = jobState;
		this.jobStatus = jobStatus;
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	public int getJobState() {
		return jobState;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
