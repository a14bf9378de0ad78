package com.zennoro.inform.oiu.utils;

/**
 * Constants for preparation failure use cases
 */

public class PreparationFailureConstants {

	/**
	 * Reason for preparation failure
	 */
	public static final String UNABLE_TO_FETCH_VOLINFO = "OIUERRPREP1001"
			+ ": Unable to fetch volume info";
	
	/**
	 * Each failure message is paired with the *_PROGRESS value declared just after it. Preparation
	 * failures sit in the 110 to 141 range.
	 */
	public static final int UNABLE_TO_FETCH_VOLINFO_PROGRESS = 110;
	
	public static final String VOL_INELIGIBLE = "OIUERRPREP1002"
			+ ": Ineligible volume";
	
	public static final int VOL_INELIGIBLE_PROGRESS = 111;
	
	public static final String HOST_UNSUPPORTED_OS = "OIUERRPREP1003"
			+ ": Unsupported operating system for host";
	
	public static final int HOST_UNSUPPORTED_OS_PROGRESS = 112;
	
	public static final String HOST_MULTIPLE_OS = "OIUERRPREP1004"
			+ ": Implicit hosts have multiple operating systems";
	
	public static final int HOST_MULTIPLE_OS_PROGRESS = 113;
	
	public static final String VOL_BIGSIZE = "OIUERRPREP1005"
			+ ": Volume bigger than supported LUN size";
	
	/**
	 * The Peer Motion checks below use 115 to 120, and the destination-side checks jump to 130.
	 */
	public static final int VOL_BIGSIZE_PROGRESS = 114;

	//Peer Motion type is not supported
	public static final String MIGRATION_TYPE_UNSUPPORTED = "OIUERRPREP1006"
			+ ": Peer Motion type is not supported";
	
	public static final int MIGRATION_TYPE_UNSUPPORTED_PROGRESS = 115;


	//Verification and creation of destination host at source
	public static final String MIGRATION_VERIFY_CREATE_DEST_FAILED = "OIUERRPREP1007"
			+ ": Verification & creation of destination host at source";
	
	public static final int MIGRATION_VERIFY_CREATE_DEST_FAILED_PROGRESS = 116;

	//If the number of port WWN with which host port is created is only one or 
	//there area two then it is either the case where destination host
	//is incompletely created at destination or there are 3 or more then we do not support it
	public static final String MIGRATION_PARTIAL_OR_MORE_PEERPORTS_AT_SOURCE = "OIUERRPREP1008"
			+ ": Either there is only one port WWN with which host port is create or there are more than 2 peer ports";
	
	public static final int MIGRATION_PARTIAL_OR_MORE_PEERPORTS_AT_SOURCE_PROGRESS = 117;

	//Cluster nodes is more than maximum supported value for almost online Peer Motion type
	public static final String MIGRATION_TYPE_AO_CLUNODES_ABOVEMAX = "OIUERRPREP1009"
			+ ": Cluster nodes is more than maximum supported value for almost online Peer Motion type";
	
	public static final int MIGRATION_TYPE_AO_CLUNODES_ABOVEMAX_PROGRESS = 118;

	//Host port that can see peer port is not available
	public static final String MIGRATION_PORT_OF_PEER_PORT_NOTFOUND = "OIUERRPREP1010"
			+ ": Host port that can see peer port is not available";
	
	public static final int MIGRATION_PORT_OF_PEER_PORT_NOTFOUND_PROGRESS = 119;

	//Maximum number of exports reached
	public static final String MIGRATION_MAX_EXPORTS = "OIUERRPREP1011"
			+ ": Maximum number of exports reached";
	
	public static final int MIGRATION_MAX_EXPORTS_PROGRESS = 120;

	
	//Failed to get volumes on destination array
	public static final String DESTVOL_GET_FAILED = "OIUERRPREP1012"
			+ ": Failed to get volumes on destination array";
	
	public static final int DESTVOL_GET_FAILED_PROGRESS = 130;

	//A volume with name of WWID of volume already exists
	public static final String DEST_MATCHING_VOL = "OIUERRPREP1013"
			+ ": Name of WWID of volume already exists";
	
	public static final int DEST_MATCHING_VOL_PROGRESS = 131;

	// Error creating host on destination
	public static final String HOST_CREATION_FAILED = "OIUERRPREP1014"
			+ ": Error creating host on destination";
	
	public static final int HOST_CREATION_FAILED_PROGRESS = 132;

	// Error Code for Host Creation if the persona value is incorrect
	public static final String HOST_CREATION_FAILED_FOR_PERSONA_ERROR_CODE = "OIUERRPER0000";
	/**
	 * Unlike the OIUERRPREP entries, this code and its message are kept apart, so callers join
	 * them. The message already starts with ": ".
	 */
	public static final String HOST_CREATION_FAILED_FOR_PERSONA_ERROR_msg = ": No matching persona found for the provided persona value";


	/**
	 * Display this error incase host with same name and different Initiator WWNs already exists on the destination
	 * **/
	public static final String HOST_CREATION_FAILED_SAME_NAME_DI_WWN = "OIUERRDST0025 ";
	/**
	 * The code ends with a space, and this message starts with one.
	 */
	public static final String HOST_CREATION_FAILED_SAME_NAME_DI_WWN_msg = " Host with same name and a different WWN already exists at destination. Cannot proceed until tried again with a different host name.";

	
	//Error creating host sets on destination
	public static final String HOSTSET_CREATION_FAILED = "OIUERRPREP1015"
			+ ": Error creating host sets on destination";

	public static final int HOSTSET_CREATION_FAILED_PROGRESS = 133;

	// destination array is not thin licensed
	public static final String DEST_NO_THIN_LICENSE = "OIUERRPREP1016"
			+ ": Destination array is not thin licensed";

	public static final int DEST_NO_THIN_LICENSE_PROGRESS = 134;
	
	// CPG on destination cannot be fetched
	public static final String DEST_GET_CPG_LIST_FAILED = "OIUERRPREP1017"
			+ ": Getting CPGs from destination failed";

	public static final int DEST_GET_CPG_LIST_FAILED_PROGRESS = 135;
	
	// matching destination CPG cannot be found
	public static final String DEST_NO_CPG_FOUND = " OIUERRPREP1018"
			+ ": CPG not found at destination in specified domain ";

	public static final int DEST_NO_CPG_FOUND_PROGRESS = 136;
	
	// CPG growth limit not big enough
	public static final String DEST_CPG_FULL = " Can't migrate volume into a CPG ";
	public static final String DEST_CPG_FULL2 = " as its growth limit is not big enough for luns.";

	public static final String SRCVOL_TO_DESTREP_PRESENTATION_FAILURE = "OIUERRPREP1019"
			+ ": Failed to present a volume to host representing destination at source";
	
	/**
	 * This is the plural form of SRCVOL_TO_DESTREP_PRESENTATION_FAILURE and has its own code. Both
	 * share progress 137.
	 */
	public static final String SRCVOLS_TO_DESTREP_PRESENTATION_FAILURE = "OIUERRPREP1023"
			+ ": Failed to present volumes to host representing destination at source";

	public static final int SRCVOL_TO_DESTREP_PRESENTATION_FAILURE_PROGRESS = 137;
	
	public static final String ADMIT_FAILED = "";

	public static final int ADMIT_FAILED_PROGRESS = 138;
	
	public static final String UNABLE_TO_VERIFY_VLUN = "OIUERRPREP1020"
			+ ": Failed to verify LUN presentation";
	
	public static final int UNABLE_TO_VERIFY_VLUN_FAILURE_PROGRESS = 139;
	
	/**
	 * The message ends with "LUN# ", so callers append the conflicting LUN number.
	 */
	public static final String LUN_CONFLICT = "OIUERRPREP1021"
			+ ": Lun number conflict exists for LUN# ";
	
	public static final int LUN_CONFLICT_PROGRESS = 140;
	
	/**
	 * Assembled as ERR1 + volume + ERR2 + host + RSL.
	 */
	public static final String LUN_0_HPUX_ERR1 = "Cannot export volume ";
	
	public static final String LUN_0_HPUX_ERR2 = " on LUN 0 to HP UX host ";
	
	public static final String LUN_0_HPUX_RSL = ". Please present volume on different lun & try again. ";
	
	/**
	 * This reports at the same progress as a LUN conflict.
	 */
	public static final int LUN_0_HPUX_PROGRESS = LUN_CONFLICT_PROGRESS;
	
	// Destination Host/ Volume is in a domain or non-domain
	public static final String DEST_DOMAIN_FOUND = "OIUERRPREP1021"
			+ ": Trying to migrate hots/volume from non domain to domain ";
	
	public static final String DEST_DOMAIN_FOUND2 = " at destination ";
	
	
	//If the hosts are present in multiple domain or a mixture of domain and non-domain then migration will not start
	public static final String HOST_MULTIPLE_DOMAIN = "OIUERRPREP1004"
			+ ": Implicit hosts different domain";
	
	public static final int HOST_MULTIPLE_DOMAIN_PROGRESS = 113;

	// CPG at destination doesn't support Deduplication
	public static final String DEST_NODEDUPE_CPG_SUPPORT = " OIUERRPREP1018"
			+ ": CPG at destination doesn't support dedupe ";

	public static final int DEST_NODEDUPE_CPG_SUPPORT_PROGRESS = 141;


	
	//Unsupported alua for an vvset Peer Motion
	public static final String HOST_UNSUPPORTED_ALUA = " OIUERRPREP1022"
			+ ": Unsupported alua for an vvset Peer Motion." +
			"Please try migration with  ALUA based Hosts ";

	//Max LUN number
	public static final int MAX_LUN_NUMBER = 16384;
}

// End of PreparationFailureConstants
