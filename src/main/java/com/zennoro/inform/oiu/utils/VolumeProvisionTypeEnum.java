/*
 * Volume provisioning types; getVolumeProvisioningTypeEnum maps its XP keys here, and any
 * unmatched text to UNKNOWN.
 */
package com.zennoro.inform.oiu.utils;

public enum VolumeProvisionTypeEnum {
	
	XP_INTERNAL,
	XP_EXTERNAL,
	XP_MIXTURE,
	XP_SNAPSHOT,
	XP_TP,
	XP_FICON,
	TPAR_BASE,
	TPAR_CPVV,
	TPAR_TPVV,
	TPAR_TPVV_SD1,
	TPAR_PEER,
	TPAR_FP,
	MSA_THIN,
	MSA_THICK,
	//UNKNOWN for un-handled volume type
	UNKNOWN
	
}
