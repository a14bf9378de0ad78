/*
 * String keys for XP volume types; because they are compile-time constants,
 * getVolumeProvisioningTypeEnum can use them as switch case labels.
 */
package com.zennoro.inform.oiu.utils;

public class VolumeProvisionTypeConstants {

	//XP Volume Types
	public static final String XP_INTERNAL = "XP_INTERNAL";
	public static final String XP_TP = "XP_TP";
	public static final String XP_EXTERNAL = "XP_EXTERNAL";
	public static final String XP_MIXTURE = "XP_MIXTURE";
	public static final String XP_SNAPSHOT = "XP_SNAPSHOT";
	public static final String XP_FICON = "XP_FICON";
	public static final String UNKNOWN = "Unknown";
	
}
