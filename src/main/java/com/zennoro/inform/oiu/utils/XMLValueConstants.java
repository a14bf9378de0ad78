/*
 * Defines the fixed strings used as XML values for volume types, migration types, RAID levels,
 * operational states, migration status and state, and yes/no flags.
 */
package com.zennoro.inform.oiu.utils;

public class XMLValueConstants
{
	/**
	 * Volume type values; "normal" here is the same string as OP_STATE_NORMAL, so the text alone
	 * does not tell which field it came from.
	 */
	public static final String VOL_TYPE_MIRRORCLONE_STRING = "mirrorclone";
	public static final String VOL_TYPE_SNAPSHOT_STRING = "snapshot";
	public static final String VOL_TYPE_NORMAL_STRING = "normal";
	public static final String VOL_TYPE_UNKNOWN_STRING = "unknown";
	public static final String VOL_TYPE_SNAPCLONE_STRING = "snapclone";
	public static final String VOL_TYPE_CONTAINER_STRING = "container";
	// Migration types
	public static final String MIG_TYPE_MINIMALLY_DISRUPTIVE_STRING = "MDM";
	/**
	 * Lowercase words sit beside the uppercase abbreviations MDM and AO, so a case-sensitive
	 * comparison must use each value exactly as written.
	 */
	public static final String MIG_TYPE_ONLINE_STRING = "online";
	public static final String MIG_TYPE_OFFLINE_STRING = "offline";
	public static final String MIG_TYPE_ALMOST_ONLINE_STRING = "AO";
	public static final String MIG_TYPE_UNKNOWN = "unknown";
	// Raid Levels
	public static final String RAID0 = "vraid0";
	public static final String RAID1 = "vraid1";
	public static final String RAID5 = "vraid5";
	public static final String RAID6 = "vraid6";
	public static final String RAID_UNKNOWN = "unknown";

	// Status's
	public static final String OP_STATE_GOOD = "good";
	/**
	 * "failed" is also MIG_STATUS_FAILED_STR and MIG_STATE_FAILED, and most groups share
	 * "unknown", so compare against the constant of the field being read.
	 */
	public static final String OP_STATE_FAILED = "failed";
	public static final String OP_STATE_DEGRADED = "degraded";
	public static final String OP_STATE_UNKNWN = "unknown";
	public static final String OP_STATE_NORMAL = "normal";
	
	//Migration status
	public static final String MIG_STATUS_SUCCESS_STR = "success";
	public static final String MIG_STATUS_FAILED_STR = "failed";
	public static final String MIG_STATUS_ABORTED_STR = "aborted";
	public static final String MIG_STATUS_UNKNOWN_STR = "unknown";
	public static final String MIG_STATUS_RUNNING_STR = "running";

	//THP dr
	public static final String THP_YES = "yes";
	public static final String THP_NO = "no";

	//virt vol dr
	public static final String isInVVSet_YES = "yes";
	public static final String isInVVSet_NO = "no";
	
	//Mig In Progress
	public static final String MIG_IN_PROGRESS_YES = "yes";
	public static final String MIG_IN_PROGRESS_NO = "no";
	
	/**
	 * Migration states are single lowercase words with no separators, such as
	 * "preparationcomplete".
	 */
	public static final String MIG_STATE_VALIDATING = "validating";
	public static final String MIG_STATE_NOT_STARTED = "notstarted";
	public static final String MIG_STATE_PREPARING = "preparing";
	public static final String MIG_STATE_PREPARATION_COMPLETE = "preparationcomplete";
	public static final String MIG_STATE_PREPARATION_FAILED = "preparationfailed";
	public static final String MIG_STATE_IMPORTING = "importing";
	public static final String MIG_STATE_RESTARTING = "restarting";
	public static final String MIG_STATE_IMPORT_COMPLETE = "importcomplete";
	public static final String MIG_STATE_FAILED = "failed";
	public static final String MIG_STATE_STALLED = "stalled";
	public static final String MIG_STATE_UNPRESENTING = "unpresenting";
	public static final String MIG_STATE_UNKNOWN = "unknown";
	
	/**
	 * Inter-state values reuse "unknown" and "unpresenting", which also appear as MIG_STATE_
	 * values.
	 */
	public static final String MIG_INTER_STATE_UNKNOWN = "unknown";
	public static final String MIG_INTER_STATE_UNZONED = "unzoned";
	public static final String MIG_INTER_STATE_UNPRESENTING = "unpresenting";
	/**
	 * These two continue the MIG_STATE_ values even though they sit after the inter-state ones.
	 */
	public static final String MIG_STATE_IMPORTING_SUBSET = "subsetimporting";
	public static final String MIG_STATE_SUBSET_SUCCESS = "subsetimportsuccess";
}
