/*
 * Lower-case text forms of the provisioning kinds, including "unknown" for a value that matches no
 * kind.
 */
package com.zennoro.inform.oiu.utils;

public class ProvisioningTypeStringConstants {
	
	public static final String FULL_PROV_STR = "full";

	public static final String THIN_PROV_STR = "thin";

	public static final String DEDUPE_PROV_STR = "dedupe";

	public static final String UNKNOWN_PROV_STR = "unknown";
}

// End of ProvisioningTypeStringConstants
