/*
 * Emulation type strings returned by getVolEmulationTypeConstants for the VolumeEmulationTypeEnum
 * cases it lists. UNKNOWN covers any constant without a case, while UNSUPPORTED is returned only
 * for the UNSUPPORTED constant.
 */
package com.zennoro.inform.oiu.utils;

public class EmulationTypeConstants {
    	public static final String OPEN_3    		= "OPEN_3";
	    public static final String OPEN_8    		= "OPEN_8";
	    public static final String OPEN_9    		= "OPEN_9";
	    public static final String OPEN_E    		= "OPEN_E";
	    public static final String OPEN_L  			= "OPEN_L";
	    public static final String OPEN_V    		= "OPEN_V";
	    public static final String UNSUPPORTED      = "Unsupported";
	    public static final String UNKNOWN          = "Unknown";
		
}
