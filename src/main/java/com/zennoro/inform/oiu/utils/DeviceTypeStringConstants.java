/*
 * Text returned by getDeviceTypeString for each DeviceTypeEnum constant; UNKNOWN, the lower-case
 * "unknown", is what its default branch gives.
 */
package com.zennoro.inform.oiu.utils;

public class DeviceTypeStringConstants {
	        public static final String FC_STR            = "FC";
	        public static final String IN_FILTER_STR     = "IN_FILTER";                          			
			public static final String NL_STR            = " NL";                                
	        public static final String SSD_STR           = "SSD";   
			public static final String UNKNOWN           = "unknown";                 
}
