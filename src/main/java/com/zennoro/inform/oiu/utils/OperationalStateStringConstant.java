/*
 * Human-readable texts for operational states, one String constant per state; multi-word values
 * use spaces, so PREDICTIVE_FAILURE holds "Predictive Failure" rather than its own name.
 */
package com.zennoro.inform.oiu.utils;

public class OperationalStateStringConstant {
	
	public static final String DEGRADED="Degraded";
	public static final String FAILED="Failed";
	public static final String GOOD="Good";
	public static final String UNKNOWN="Unknown";
	public static final String PREDICTIVE_FAILURE="Predictive Failure";
	public static final String STARTING="Starting";
	public static final String STOPPING="Stopping";
	public static final String STOPPED="Stopped";
	public static final String LOST_COMMUNICATION="Lost Communication";
	public static final String DORMANT="Dormant";
	public static final String  RELOCATING="Relocating";
}
