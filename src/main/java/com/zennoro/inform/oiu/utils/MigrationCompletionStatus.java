package com.zennoro.inform.oiu.utils;

/**
 * Enum will enclose all the statuses for migration completion
 * Success - Migration Completed Successfully
 * Failed - Elements from the source side could not be imported on the destination side
 * Abort - Migration ABORTED by user
 * Running - Migration still preparing or importing elements
 * Unknown - Migration staus is unknown
 */
public enum MigrationCompletionStatus {
	/**
	 * valueOf is case-sensitive, so status strings must use these exact names.
	 */
	SUCCESS, FAILED, ABORTED, RUNNING, UNKNOWN;
}
