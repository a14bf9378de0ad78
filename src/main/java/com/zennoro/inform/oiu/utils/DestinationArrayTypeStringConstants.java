/*
 * Text for destination array types, returned by getDestinationArrayTypeString.
 */
package com.zennoro.inform.oiu.utils;

public class DestinationArrayTypeStringConstants {
	  public static final String TPAR_STR        = "3PAR";
	  public static final String UNKNOWN_STR     = "UNKNOWN";
	  
}
