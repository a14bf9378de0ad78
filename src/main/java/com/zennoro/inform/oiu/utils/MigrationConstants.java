/*
 * String codes and messages for migration responses and events, together with progress values.
 * Values above 100 act as status markers rather than percentages: 122 completed, 123 failed, 124
 * unknown, and 140 and 141 for specific data-transfer failures. MigrationUtils.validProgressPct
 * accepts 110 to 141, a range that covers all of these. Each RETCODE token is paired with a reason
 * message whose field name shares the same stem.
 */
package com.zennoro.inform.oiu.utils;

/**
 * Class containing the string constants to be used in response and events.
 */
public class MigrationConstants {

	/**
	 * Reported in place of a percentage once migration completes; it lies inside the 110 to 141
	 * band that validProgressPct accepts.
	 */
	public static int MIGRATION_COMPLETED_PROG_PCT = 122;
	/**
	 * Progress value at the start of import, at the low end of the 0 to 100 percentage range.
	 */
	public static int MIGRATION_IMPORT_INIT_PCT = 0;

	// OIUDT extension errors

	public static final String DT_FAILED_UNPRESENTATION_FAILED = "OIUERRDT1001: Unable to unpresent a source volume to source host. See log for details.";
	/**
	 * Paired with the message above; 140 is inside the accepted status band.
	 */
	public static final int DT_FAILED_UNPRESENTATION_FAILED_PROGRESS = 140;
	public static final String DT_FAILED_NODSTVOLS_FAILED = "OIUERRDT1002: Destination volumes to be migrated not found.";
	/**
	 * 141 is the top of the accepted band, so any new status value above it would fail
	 * validProgressPct.
	 */
	public static final int DT_FAILED_NODSTVOLS_FAILED_PROGRESS = 141;
	public final static String MIGRATION_FAILED_PROG_REASON = "OIUERRDT1003: One or more of the constituent volume migration has failed.";
	/**
	 * 123 marks failure, next to 122 for completion and 124 for unknown.
	 */
	public static int MIGRATION_FAILED_PROG_PCT = 123;
	public static int MIGRATION_UNKNOWN_PROG_PCT = 124;
	/**
	 * Each of these prefixes ends in an underscore, ready for a name to be appended.
	 */
	public static String DESTINATION_HOST_INITIAL = "HOST_FOR_";
	public static String DESTINATION_HOST_COMMENT = "MIGRATED FROM OIU";
	public static String DESTINATION_HOSTSET_INITIAL = "OIU_HOST_SET_";

	/**
	 * The short token is returned as the code, and the matching _REASON field holds its
	 * explanatory text.
	 */
	public static String RETCODE_DT_STARTED_IMPORTING = "OIUDTSTARTED";
	public static String RETCODE_DT_STARTED_IMPORTING_REASON = "New migration in preparation phase has moved to data transfer phase successfully.";
	public static String RETCODE_DT_RESTARTED_IMPORTING = "OIUDTRESTARTED";
	public static String RETCODE_DT_RESTARTED_IMPORTING_REASON = "Data transfer of a failed migration restarted successfully.";
	public static String RETCODE_DT_FAILED_AL_IMPORTING = "OIUDTFAILIMPORTING";
	public static String RETCODE_DT_FAILED_AL_IMPORTING_REASON = "Migration is already in data transfer phase or has completed data transfer.";
	public static String RETCODE_DT_FAILED_AL_IMPORTING_SUBSET = "OIUDTFAILIMPORTINGSUBSET";
	public static String RETCODE_DT_FAILED_AL_IMPORTING_SUBSET_REASON = "There could be an ongoing migration. Please check the Showmigrationdetails command to know the status of volumes getting imported.";
	public static String RETCODE_DT_FAILED_PREPARING = "OIUDTFAILPREP";
	public static String RETCODE_DT_FAILED_PREPARING_REASON = "Migration is still in preparation phase. It might have failed in preparation. If not, wait until preparation phase completes.";
	public static String RETCODE_DT_FAILED_NO_MIGID = "OIUDTFAILNOID";
	public static String RETCODE_DT_FAILED_NO_MIGID_REASON = "There is no such migration with id, within preparation or data transfer phase.";

	/**
	 * Message fragments with no paired code; IMPORT_ERR_2 starts mid-sentence.
	 */
	public static String IMPORT_ERR_1 = "Nothing to import.";
	public static String IMPORT_ERR_2 = "has some region moves in progress already.";
	public static String IMPORT_ERR_3 = "An import operation is currently running";

	public static String RETCODE_REM_MIG_SUCCESS = "OIURMMIGSUCCESS";
	public static String RETCODE_REM_MIG_SUCCESS_REASON = "The specified migration is successfully removed.";

	public static String RETCODE_REM_MIG_FAILED_NO_MIGID = "OIURMMIGFAILNOMIGID";
	public static String RETCODE_REM_MIG_FAILED_NO_MIGID_REASON = "Migration ID not found.";

	public static String RETCODE_REM_MIG_FAIL_PREP_ONGOING = "OIURMMIGFAILPREPON";
	public static String RETCODE_REM_MIG_FAIL_PREP_ONGOING_REASON = "Unable to trigger remove migration as migration preparation is in progress";

	public static String RETCODE_REM_MIG_FAIL_DATA_TRANSFER_ONGOING = "OIURMMIGFAILDTTXON";
	/**
	 * Reason for RETCODE_REM_MIG_FAIL_DATA_TRANSFER_ONGOING; use the field name as spelled.
	 */
	public static String RETCODE_REM_MIG_FAIL_DATA_TRANSFER_ONGOING_RAESON = "Unable to trigger remove migration as data transfer is in progress";

	public static String RETCODE_REM_MIG_FAIL_DATA_TRANSFER_FAIL = "OIURMMIGFAILDTTXFAIL";
	/**
	 * Reason for RETCODE_REM_MIG_FAIL_DATA_TRANSFER_FAIL; use the field name as spelled.
	 */
	public static String RETCODE_REM_MIG_FAIL_DATA_TRANSFER_FAIL_RESON = "Unable to trigger remove migration as data transfer for some volumes may be in progress";

	public static String RETCODE_REM_MIG_FAIL_UNKNOWN_STATE = "OIURMMIGFAILUNKNOWNST";
	public static String RETCODE_REM_MIG_FAIL_UNKNOWN_STATE_RESON = "Unable to trigger remove migration as migration state is unknown";

	/**
	 * Subset data-transfer failure messages, which have no separate code tokens.
	 */
	public static String SUBSET_MIG_FAILED_VOL_INCG = "Data transfer can not be initiated . One or more volume in the subset list is part of a Consistency Group.";
	public static String SUBSET_MIG_FAILED_VOL_NOTPARTOF_MIG = "Data transfer can not be initiated. One or more volume in the subset list is not part of the migration.";
	public static String SUBSET_MIG_FAILED_VOL_IMPORT_DONE = "Data transfer is already completed for the volumes part of the subset. ";
	public static String RETCODE_DT_FAILED_NO_SUBSETVOL_NODT = "There is no such subset volume provided for the migration";
	public static String RETCODE_MIG_SUBSETVOL_INVALID_INPUT_ARGUMENT = "Invalid  argument provided for subsetvolmap";

	
}
