/*
 * Text forms of the priority levels, from low to high, plus "unknown" for any value that matches
 * none of them.
 */
package com.zennoro.inform.oiu.utils;

public class PriorityTypeStringConstants {
	
	/**
	 * Priority types
	 */	
	public static final String LOW_PRI_STR = "low";

	public static final String MED_PRI_STR = "medium";

	public static final String HIGH_PRI_STR = "high";

	public static final String UNKNOWN_PRI_STR = "unknown";
}

// End of PriorityTypeStringConstants
