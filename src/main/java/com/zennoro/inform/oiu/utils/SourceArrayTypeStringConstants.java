/*
 * Text names used to identify source array families and models. The XP, HDS and USP/VSP entries
 * are model or vendor names, while the EMC entries cover VNX, CX and VMAX.
 */
package com.zennoro.inform.oiu.utils;

public class SourceArrayTypeStringConstants {
	
	public static final String XP_STR = "XP";

	/**
	 * XP model names are kept apart from the plain XP family name, so each model string can be
	 * matched on its own.
	 */
	public static final String XP10K_STR = "XP10000";
	
	public static final String XP12K_STR = "XP12000";
	
	public static final String XP20K_STR = "XP20000";

	public static final String XP24K_STR = "XP24000";

	public static final String P9500_STR = "P9500";
	
	public static final String HDS_STR = "HDS";
	
	public static final String NSC_STR = "NSC";

	public static final String USP_STR = "USP";
	
	public static final String USPVM_STR = "USPVM";
	
	public static final String USP_V_STR = "USP_V";
	
	public static final String VSP_STR = "VSP";

	/**
	 * 3PAR has two spellings here, the numeric "3PAR" and the alphabetic "TPAR".
	 */
	public static final String TPAR_STR = "3PAR";
	
	public static final String TPAR_STR1 = "TPAR";
	
	public static final String EMC_STR = "EMC";

	public static final String EMC_VNX_STR = "VNX";
	
	public static final String EMC_CX_STR = "CX";
	
	public static final String EMC_VMAX_STR = "VMAX";

	public static final String XiV_STR = "XiV";
	
	public static final String MSA_STR = "MSA";
	
	public static final String UNKNOWN_STR = "UNKNOWN";
}

// End of SourceArrayTypeStringConstants
