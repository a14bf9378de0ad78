/*
 * Operational states as enum members, with UNKNOWN last.
 */
package com.zennoro.inform.oiu.utils;

public enum OperationalStateEnum {
	GOOD, 
	DEGRDED, 
	FAILED, 
	PREDICTIVE_FAILURE, 
	STARTING, 
	STOPPING, 
	STOPPED, 
	LOST_COMMUNICATION, 
	DORMANT, 
	RELOCATING, 
	UNKNOWN

}
