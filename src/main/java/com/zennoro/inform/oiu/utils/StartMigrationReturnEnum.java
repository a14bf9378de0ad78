package com.zennoro.inform.oiu.utils;

/**
 * Various states when a start migration request is initiated
 */
public enum StartMigrationReturnEnum {
	/**
	 * The two success values separate a fresh start from a restart. The failure values name the
	 * state that blocked the transfer.
	 */
	DATA_TRANSFER_SUCCESS_START,
	DATA_TRANSFER_SUCCESS_RESTART,
	DATA_TRANSFER_FAILED_IMPORTING,
	DATA_TRANSFER_FAILED_SUBSET_IMPORTING,
	DATA_TRANSFER_FAILED_PREPARING,
	DATA_TRANSFER_FAILED_NO_MIGID
}
