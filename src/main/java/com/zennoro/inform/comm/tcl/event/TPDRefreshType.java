package com.zennoro.inform.comm.tcl.event;

/**
 * Enum for refresh event types
 */
public enum TPDRefreshType {
	/**
	 * Used by makeRefreshEvents: ADD for new UIDs, REMOVE for missing ones, MODIFY for changed
	 * ones.
	 */
	ADD,
	REMOVE,
	MODIFY
}
