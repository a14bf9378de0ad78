package com.zennoro.inform.oiu.utils;

/**
 * enum of the various states possible when a remove migration command is issued on the manager
 */

public enum RemoveMigrationReturnEnum {
	/**
	 * Outcomes of a remove request. The failure values name the migration phase that blocked the
	 * removal.
	 */
	REM_MIG_SUCCESS,
	REM_MIG_FAILED_NO_MIGID,
	REM_MIG_FAIL_PREP_ONGOING,
	REM_MIG_FAIL_DATA_TRANSFER_ONGOING,
	REM_MIG_FAIL_DATA_TRANSFER_FAIL,
	REM_MIG_FAIL_UNKNOWN_STATE;
}
