/*
 * Display names for HostTypeEnum values, returned by getHostType; UNKNOWN also covers any constant
 * without a case.
 */
package com.zennoro.inform.oiu.utils;

public class HostTypeConstants {
	   public static final String FC                = "Fibre Channel";
	   public static final String ISCSI             = "iSCSI";
	   public static final String FCOE              = "FCoE";
	   public static final String UNKNOWN           = "Unknown";
}
