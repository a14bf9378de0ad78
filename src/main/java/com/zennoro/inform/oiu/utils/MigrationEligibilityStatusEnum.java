package com.zennoro.inform.oiu.utils;

/**
 * Enum describing whether a volume is eligible for migration,
 * or the reason it is not.
 *
 */
public enum MigrationEligibilityStatusEnum {
	/**
	 * ELIGIBLE is the only value that allows migration; every other constant names the reason a
	 * volume is blocked.
	 */
	ELIGIBLE, 
	DR_MEMBER, 
	TPAR_ISCSI_PRESENTATION, //specific to thirdparyarrays.
	EMC_ISCSI_PRESENTATION, //specific to EMC array.
	EMC_RESERVED,
	EMC_UNSUPPORTED_STOR_GROUP_CONFIG,
	HITACHI_ISCSI_PRESENTATION,//specific to Hitachi array
	XP_EXTERNAL,
	XP_UNSUPPORTED_SIZE,
	XiV_ISCSI_PRESENTATION,
	XiV_UNSUPPORTED_SIZE,
	MSA_ISCSI_PRESENTATION,
	MSA_UNSUPPORTED_SIZE,
	MSA_REPLICATION_UNSUPPORTED,
	MSA_INCONSISTENT_HOST_GROUP_MAPPING
}
