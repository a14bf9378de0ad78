/*
 * Maps each storage-array operation constant to the command-line sub-command that performs it, and
 * to the feature and licence checks it needs. OPERATIONS_MAP holds an OperationParam per mapped
 * constant. Instance methods find this constant's entry by a linear scan and read its command, its
 * optional older passThrough name, its required TPDFeature, its licence flag and its noneDomain
 * flag. getOperationName picks between the two names by array version, and isFeatureAllowed checks
 * the feature and then the licence for a named system; operationAllowed applies that check to
 * every creation operation. Reverse lookups turn a command name, an enum constant name or a volume
 * TP type back into a constant, and getKey builds the "TPDOperation.<NAME>" key used for API and
 * localised text.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * An Operations represents the action executed on the storage array.
 * 
 */
public enum TPDOperation {
	/**
	 * Fallback constant with no OPERATIONS_MAP entry; findByEnumConstantName returns it for
	 * unmatched names and getOperation(TPDTpType) returns it for unmapped types, so
	 * findOperationParam yields null for it.
	 */
	UNKNOWN,
	HOST_CREATE,
	HOST_MODIFY,
	HOST_REMOVE,
	SYSTEM_MODIFY,
	SYSTEM_LOCATE,
	/**
	 * Its entry carries licence flag 16, but isFeatureAllowed skips the licence lookup for this
	 * constant alone when the system passes the 3.1.2 version check.
	 */
	TUNE_SYSTEM,
	SYSTEM_UPDATE_SNAP_SPACE,
	ADD_LICENSE,
	GET_ESTIMATED_SPACE,
	CONTROL_ENCRYPTION_VIEW,
	CONTROL_ENCRYPTION_ENABLE,
	CONTROL_ENCRYPTION_BACKUP,
	CONTROL_ENCRYPTION_RESTORE,
	CONTROL_ENCRYPTION_REKEY,
	SET_MIN_PASSWORD_LENGTH,
	GET_MIN_PASSWORD_LENGTH,
	NODE_LOCATE,
	NODE_MODIFY,
	NODE_BATT_MODIFY,
	CAGE_LOCATE,
	CAGE_MODIFY,
	ALERT_MODIFY,
	ALERT_REMOVE,
	EVENTS_REMOVE,
	/**
	 * LD_CREATE maps to "createald", and BASE_VOLUME_CREATE maps to "createaldvv".
	 */
	LD_CREATE,
	LD_REMOVE,
	CPG_CREATE,
	CPG_MODIFY,
	CPG_REMOVE,
	CPG_COMPACT,
	/**
	 * Shares the "updatesnapspace" command with SYSTEM_UPDATE_SNAP_SPACE, whose entry comes
	 * earlier, so getOperation("updatesnapspace") resolves to SYSTEM_UPDATE_SNAP_SPACE, never to
	 * this constant.
	 */
	CPG_REFRESH,
	BASE_VOLUME_CREATE,
	FP_VOLUME_CREATE,
	TP_VOLUME_CREATE,
	/**
	 * "setvv" is shared by VOLUME_MODIFY, VCOPY_MODIFY and PCOPY_MODIFY; the reverse lookup by
	 * that command returns VOLUME_MODIFY because its entry is first, while the two copy entries
	 * can still be reached through their passThrough names.
	 */
	VOLUME_MODIFY,
	VOLUME_GROW,
	VOLUME_REMOVE,
	VOLUME_TUNE,
	VOLUME_TUNE_TPVV,
	VOLUME_TUNE_CONVERT_VV,
	VOLUME_REPAIR,
	/**
	 * DEDUP_ESTIMATE and COMPRESSION_ESTIMATE both run "checkvv", but only DEDUP_ESTIMATE is gated
	 * on a feature (DEDUPE); neither carries a licence flag.
	 */
	DEDUP_ESTIMATE,
	COMPRESSION_ESTIMATE,
	VCOPY_CREATE,
	VCOPY_MODIFY,
	VCOPY_REMOVE,
	VCOPY_GROUP_CREATE,
	VCOPY_PROMOTE,
	PCOPY_CREATE,
	PCOPY_MODIFY,
	PCOPY_REMOVE,
	PCOPY_GROUP_CREATE,
	PCOPY_PROMOTE,
	/**
	 * Runs the same "createvvcopy" command as PCOPY_CREATE and is listed in CREATE_OPERATIONS_MAP,
	 * so operationAllowed reports on it together with the creation operations.
	 */
	PCOPY_STOP,
	VLUN_CREATE,
	VLUN_REMOVE,
	USER_CREATE,
	USER_REMOVE,
	USER_MODIFY,
	/**
	 * The _ANY/_OWN variants map to the composite names "user_setany"/"user_setown" rather than to
	 * "setuser", so the reverse lookup can tell them apart from USER_MODIFY.
	 */
	USER_MODIFY_ANY,
	USER_MODIFY_OWN,
	USER_SET_PSWD,
	USER_SET_PSWD_ANY,
	USER_SET_PSWD_OWN,
	USER_CONN_REMOVE,
	DOMAIN_CREATE,
	DOMAIN_REMOVE,
	DOMAIN_MODIFY,
	DOMAIN_MOVE,
	TEMPLATE_SET,
	TEMPLATE_REMOVE,
	TASK_MODIFY,
	TASK_CANCEL,
	TASK_REMOVE,
	/**
	 * TASK_PAUSE and TASK_RESUME both map to "canceltask", as TASK_CANCEL does; a reverse lookup
	 * of "canceltask" returns TASK_CANCEL, the first of the three entries.
	 */
	TASK_PAUSE,
	TASK_RESUME,
	FC_PORT_CFG,
	RCIP_PORT_CFG,
	ISCSI_PORT_CFG,
	RCIP_PING,
	/**
	 * RCFC_PING maps to "startprog", unlike the other ping constants, which go through the
	 * port-control commands.
	 */
	RCFC_PING,
	ISCSI_PING,
	PORT_LABEL,
	/**
	 * The port constants listed from PORT_OFFLINE through PORT_NSS all share "controlport" with
	 * FC_PORT_CFG and are all marked noneDomain, so getOperation("controlport") resolves to
	 * FC_PORT_CFG.
	 */
	PORT_STATE,
	PORT_NSS,
	PORT_OFFLINE,
	PORT_RESET,
	PORT_CLEAR,
	PORT_PING,
	PORT_CFG,
	PORT_LIP,
	PORT_INITIALIZE,
	// Volume, host and domain sets /////
	VOLUME_SET_CREATE,
	VOLUME_SET_REMOVE,
	VOLUME_SET_MODIFY,
	/**
	 * Each of the three set ANNOTATE constants shares the modify command of its set type but also
	 * carries a passThrough name such as "vvset_annotate", which getOperationName returns for
	 * versions that pass the 3.1.1 check.
	 */
	VOLUME_SET_ANNOTATE,
	HOST_SET_CREATE,
	HOST_SET_REMOVE,
	HOST_SET_MODIFY,
	HOST_SET_ANNOTATE,
	DOMAIN_SET_CREATE,
	DOMAIN_SET_REMOVE,
	DOMAIN_SET_MODIFY,
	DOMAIN_SET_ANNOTATE,
	// Remote Copy ///
	RC_START,
	RC_STOP,
	RC_TARGET_CREATE,
	RC_TARGET_MODIFY,
	RC_TARGET_REMOVE,
	RC_LINK_ADD,
	RC_LINK_REMOVE,
	RC_GROUP_CREATE,
	RC_GROUP_MODIFY,
	RC_GROUP_REMOVE,
	RC_GROUP_START,
	RC_GROUP_STOP,
	RC_GROUP_SYNC,
	/**
	 * FAILOVER, RECOVER, RESTORE and REVERSE are the members of disasterRecoveryMap; SWITCHOVER
	 * shares their "setrcopygroup" command but isDisasterRecover returns false for it.
	 */
	RC_GROUP_FAILOVER,
	/**
	 * RC_GROUP_FORGET and RC_GROUP_RECOVER_FPG are configured like the file-service operations
	 * ("setfs", the FILE feature, licence 4096) rather than with remote-copy licence 2.
	 */
	RC_GROUP_FORGET,
	RC_GROUP_RECOVER_FPG,
	RC_GROUP_RECOVER,
	RC_GROUP_SWITCHOVER,
	RC_GROUP_RESTORE,
	RC_GROUP_REVERSE,
	RC_VOLUME_ADD,
	RC_VOLUME_REMOVE,
	/******* Schedule ******/
	SCHEDULE_CREATE,
	SCHEDULE_MODIFY_OWN,
	SCHEDULE_MODIFY_ANY,
	SCHEDULE_PAUSE,
	SCHEDULE_RESUME,
	SCHEDULE_REMOVE,
	SCHEDULE_MODIFY,

	/*******  Security Params ********/
	SET_AUTH_PARAM,
	SET_AUTH_MAP_PARAM,
	CLEAR_AUTH_PARAM,
	CLEAR_AUTH_PARAMS,
	SET_LDAP_CONFIG,
	CLEAR_LDAP_CONFIG,
	CHECK_PASSWORD_ANY,
	CHECK_PASSWORD_OWN,
	/**
	 * CHECK_PASSWORD_ANY/_OWN and CHECK_PASSWORD follow the same composite-name pattern as the
	 * user and password constants: "password_checkany", "password_checkown" and "checkpassword".
	 */
	CHECK_PASSWORD, 
	FIPS_CONFIG,
	/**
	 * SET_EKM and CHECK_EKM share "controlencryption" with FIPS_CONFIG and the
	 * CONTROL_ENCRYPTION_* constants; the reverse lookup of that command returns
	 * CONTROL_ENCRYPTION_VIEW, the earliest of those entries.
	 */
	SET_EKM,
	CHECK_EKM,
	// Adaptive optimization
	AO_CREATE,
	AO_MODIFY,
	AO_REMOVE,
	AO_START,
	// Flash Cache
	FLASH_CACHE_CREATE,
	FLASH_CACHE_REMOVE,
	FLASH_CACHE_CONFIG,
	// System Reporter
	SR_RGIODENSITY,
	// Peer Motion
	PM_ADMIT,
	PM_IMPORT,
	PM_EVA_ADMIT,
	PM_EVA_IMPORT,
	// Copy Create Paste
	COPY_DOMAIN,
	COPY_DOMAIN_SET,
	COPY_HOST,
	COPY_HOST_SET,
	COPY_SNMP_MGR,
	COPY_SNMP_PW,
	// *** QoS - General ***
	QOS_CREATE,
	QOS_MODIFY,
	QOS_REMOVE,
	// ** RCopy Quorum Witness **
	QUORUM_WITNESS,
	// ** File Services **
	FILE_SERVICES_START,
	FILE_SERVICES_STOP,
	FILE_SERVICES_EDIT,
	// *** File Services Groups ***
	FILE_GROUP_CREATE,
	FILE_GROUP_EDIT,
	FILE_GROUP_REMOVE,
	// *** File Services Users ****
	FILE_USER_CREATE,
	FILE_USER_EDIT,
	FILE_USER_REMOVE,

	// *** Storage Pool ****
	FILE_STORAGE_POOL_CREATE,
	FILE_STORAGE_POOL_REMOVE,
	FILE_STORAGE_POOL_EDIT,
	FILE_STORAGE_POOL_GROW,

	// *** Virtual File Server ****
	FILE_VIRTUAL_FILE_SERVER_CREATE,
	FILE_VIRTUAL_FILE_SERVER_REMOVE,
	FILE_VIRTUAL_FILE_SERVER_EDIT,

	// *** IPAddress ***
	FILE_VIRTUALIP_CREATE,
	FILE_VIRTUALIP_EDIT,
	FILE_VIRTUALIP_REMOVE,

	// *** File Store ****
	FILE_STORE_CREATE,
	FILE_STORE_REMOVE,
	FILE_STORE_EDIT,
	
	// *** File Share ***
	FILE_SHARE_CREATE,
	FILE_SHARE_EDIT,
	FILE_SHARE_REMOVE,

	// *** File Quota
	FILE_QUOTA_EDIT_DEFAULT,
	FILE_QUOTA_IMPORT,
	/**
	 * All five file quota constants share "setfsquota"; a reverse lookup of it returns
	 * FILE_QUOTA_CREATE, the first of them in OPERATIONS_MAP, even though FILE_QUOTA_EDIT_DEFAULT
	 * is declared first.
	 */
	FILE_QUOTA_EXPORT,
	FILE_QUOTA_CREATE,
	FILE_QUOTA_EDIT,
	FILE_QUOTA_REMOVE,

	// *** Other File Service operation
	FILE_LAUNCH_STOREALL,
	FILE_SNAP_CREATE,
	FILE_SNAP_REMOVE,
	FILE_SNAP_CLEAN_START,
	FILE_SNAP_CLEAN_STOP,
	
	// AntiVirus
	FILE_AV_DEF_UPDATE,
	FILE_AV_VSE_SET,
	FILE_AV_POL_SET,
	FILE_AV_QUAR_SET,
	FILE_AV_QUAR_CLEARCOUNT,
	FILE_AV_SCAN_START,
	FILE_AV_SCAN_STOP,
	FILE_AV_SVC_START,
	FILE_AV_SVC_STOP,
	
	// *** SR Alerts ***
	CREATE_SR_ALERT,
	REMOVE_SR_ALERT,
	MODIFY_SR_ALERT,

	// *** File Static Routes ****
	FS_ROUTE_CREATE,
	FS_ROUTE_EDIT,
	FS_ROUTE_REMOVE,
	/**
	 * The two data retention constants map to "startfsarchive" and "setfsarchive", with the FILE
	 * feature and licence 4096.
	 */
	FILE_MANAGE_DATA_RETENTION_SCANS,
	FILE_MANAGE_DATA_RETENTION_FILES,



	// *** Federation ***
	FED_CREATE,
	FED_JOIN,
	FED_REMOVE,
	FED_EDIT,

	// *** wsapi ***
	WSAPI_START,
	WSAPI_STOP,
	WSAPI_MODIFY,

	// *** vasa ***
	VASA_START,
	VASA_STOP,

	// *** cim ***
	CIM_START,
	CIM_STOP,
	CIM_MODIFY,

	// *** snmp ***
	SNMP_ADD,
	SNMP_REMOVE,
	SNMP_MODIFY,
	
	// *** growsr ***
	GROWSR_SYSTEM;



	/**
	 * Operations checked by operationAllowed.
	 */
	private static final TPDOperation[] CREATE_OPERATIONS_MAP = new TPDOperation[] {
	  TPDOperation.HOST_CREATE,
	  TPDOperation.LD_CREATE,
	  TPDOperation.CPG_CREATE,
	  TPDOperation.BASE_VOLUME_CREATE,
	  TPDOperation.FP_VOLUME_CREATE,
	  TPDOperation.TP_VOLUME_CREATE,
	  TPDOperation.VCOPY_CREATE,
	  TPDOperation.VCOPY_GROUP_CREATE,
	  TPDOperation.PCOPY_CREATE,
	  TPDOperation.PCOPY_GROUP_CREATE,
	  TPDOperation.PCOPY_STOP,
	  TPDOperation.VLUN_CREATE,
	  TPDOperation.USER_CREATE,
	  TPDOperation.DOMAIN_CREATE,
	  TPDOperation.TEMPLATE_SET,
	  TPDOperation.VOLUME_SET_CREATE,
	  TPDOperation.HOST_SET_CREATE,
	  TPDOperation.DOMAIN_SET_CREATE,
	  TPDOperation.RC_TARGET_CREATE,
	  TPDOperation.RC_GROUP_CREATE,
	  TPDOperation.SCHEDULE_CREATE,
	  TPDOperation.AO_CREATE,
	  TPDOperation.FLASH_CACHE_CREATE,
	  TPDOperation.FED_CREATE,
	  TPDOperation.COPY_DOMAIN,
	  TPDOperation.COPY_DOMAIN_SET,
	  TPDOperation.COPY_HOST,
	  TPDOperation.COPY_HOST_SET,
	  TPDOperation.FILE_GROUP_CREATE,
	  TPDOperation.FILE_USER_CREATE,
	  TPDOperation.FILE_STORAGE_POOL_CREATE,
	  TPDOperation.FILE_VIRTUAL_FILE_SERVER_CREATE,
	  TPDOperation.FILE_VIRTUALIP_CREATE,
	  TPDOperation.FILE_STORE_CREATE,
	  TPDOperation.FILE_SHARE_CREATE,
	  TPDOperation.FILE_SNAP_CREATE,
	  TPDOperation.CREATE_SR_ALERT,
	  TPDOperation.FS_ROUTE_CREATE,
	};

	/**
	 * This class holds a number of values used in sub command creation, and
	 * verification of features.
	 */
	private static class OperationParam {
        /**
         * Identity key of the entry: findOperationParam matches it with == against the calling
         * constant, and getOperation(String) returns it when the command or passThrough name
         * matches.
         */
        final TPDOperation operation;
		// Standard mapping to a sub command name
		final String command;
		// If set, this is the older passThrough command
		final String passThrough;
		// A feature required to be enabled for use.
		final TPDFeature feature;
		// A licence feature required to enable operation.
		final long licenseFeature;
		// Does this operation require None domain access
		final boolean noneDomain;

		/** Basic Operation parameters that do not require feature enabling **/
		protected OperationParam(final TPDOperation operation, final String command) {
			// Every constructor assigns all six final fields; -1 for licenseFeature and null for
			// feature mean that isFeatureAllowed skips that check, and noneDomain defaults to
			// false.
			this.operation = operation;
			this.command = command;
			this.passThrough = null;
			this.feature = null;
			this.licenseFeature = -1;
			this.noneDomain = false;
		}

		/**
		 * Chosen by a boolean third argument, as in new OperationParam(HOST_CREATE, "createhost",
		 * true), which marks the operation as needing None domain access without adding any
		 * feature or licence gate.
		 */
		protected OperationParam(final TPDOperation operation, final String command, final boolean none) {
			this.operation = operation;
			this.command = command;
			this.passThrough = null;
			this.feature = null;
			this.licenseFeature = -1;
			this.noneDomain = none;
		}

		/**
		 * An int literal third argument such as 16 widens to long and selects this overload, so
		 * new OperationParam(TUNE_SYSTEM, "tunesys", 16) sets licenseFeature to 16, not a
		 * noneDomain flag.
		 */
		protected OperationParam(final TPDOperation operation, final String command, final long licenseFlag) {
			this.operation = operation;
			this.command = command;
			this.passThrough = null;
			this.licenseFeature = licenseFlag;
			this.feature = null;
			this.noneDomain = false;

		}

		/**
		 * Combines the noneDomain flag with a licence flag, as used by DOMAIN_CREATE (true, 8) and
		 * by the remote-copy target and link entries (true, 2).
		 */
		protected OperationParam(final TPDOperation operation, final String command, final boolean none,
				final long licenseFeature) {
			this.operation = operation;
			this.command = command;
			this.passThrough = null;
			this.licenseFeature = licenseFeature;
			this.noneDomain = none;
			this.feature = null;

		}

		/**
		 * A String third argument is the older passThrough name, for example VCOPY_REMOVE with
		 * command "removevv" and passThrough "sv_remove"; no feature or licence gate is set.
		 */
		protected OperationParam(final TPDOperation operation, final String command, final String passThrough) {
			this.operation = operation;
			this.command = command;
			this.passThrough = passThrough;
			this.licenseFeature = -1;
			this.feature = null;
			this.noneDomain = false;
		}

		// Licensed operations that also require a feature to be enabled.
		protected OperationParam(final TPDOperation operation, final String command, final TPDFeature feature,
				final long licenseFeature) {
			// Both gates apply: isFeatureAllowed first requires feature.isEnabled(sysName) and
			// then the licence flag, as for CONTROL_ENCRYPTION_VIEW with DAR_ENCRYPTION and 2048.
			this.operation = operation;
			this.command = command;
			this.passThrough = null;
			this.licenseFeature = licenseFeature;
			this.feature = feature;
			this.noneDomain = false;
		}

		/**
		 * Gated on a feature only; with licenseFeature left at -1, isFeatureAllowed never fetches
		 * a licence for these entries (for example the SCHEDULE and ADAPTIVE_OPTIMIZATION
		 * operations).
		 */
		protected OperationParam(final TPDOperation operation, final String command, final TPDFeature feature) {
			this.operation = operation;
			this.command = command;
			this.passThrough = null;
			this.licenseFeature = -1; // no specific license feature
			this.feature = feature;
			this.noneDomain = false;
		}
	}

	// Controls the use of passThrough vs direct commands
	private static final String PASS_THROUGH_VERSION = "3.1.1";

	/**
	 * Lookups scan this array from the start and stop at the first hit, so entry order decides
	 * which constant a shared command name resolves to; if a constant were listed twice, only its
	 * earlier entry would ever be used. The position of a constant in the enum has no effect on
	 * these lookups.
	 */
	private static final OperationParam[] OPERATIONS_MAP = new OperationParam[] {
	  new OperationParam(HOST_CREATE, "createhost", true),
	  // A host requires a domain
	  new OperationParam(HOST_MODIFY, "sethost"),
	  new OperationParam(HOST_REMOVE, "removehost", true),
	  // A domain is required
	  new OperationParam(SYSTEM_MODIFY, "setsys"),
	  new OperationParam(SYSTEM_LOCATE, "locatesys"),
	  new OperationParam(TUNE_SYSTEM, "tunesys", 16),
	  new OperationParam(SYSTEM_UPDATE_SNAP_SPACE, "updatesnapspace"),
	  new OperationParam(ADD_LICENSE, "setlic", true),
	  // A domain is required
	  new OperationParam(GET_ESTIMATED_SPACE, "getspace"),
	  new OperationParam(CONTROL_ENCRYPTION_VIEW, "controlencryption", TPDFeature.DAR_ENCRYPTION, 2048),
	  new OperationParam(CONTROL_ENCRYPTION_ENABLE, "controlencryption", TPDFeature.DAR_ENCRYPTION, 2048),
	  new OperationParam(CONTROL_ENCRYPTION_BACKUP, "controlencryption", TPDFeature.DAR_ENCRYPTION, 2048),
	  new OperationParam(CONTROL_ENCRYPTION_RESTORE, "controlencryption", TPDFeature.DAR_ENCRYPTION, 2048),
	  new OperationParam(CONTROL_ENCRYPTION_REKEY, "controlencryption", TPDFeature.DAR_ENCRYPTION, 2048),
	  new OperationParam(SET_MIN_PASSWORD_LENGTH, "setminpasswordlen", true),
	  new OperationParam(GET_MIN_PASSWORD_LENGTH, "getminpasswordlen", true),
	  // A domain is required
	  new OperationParam(WSAPI_START, "startwsapi"),
	  // A domain is required
	  new OperationParam(WSAPI_STOP, "stopwsapi"),
	  // A domain is required
	  new OperationParam(WSAPI_MODIFY, "setwsapi"),
	  // A domain is required
	  new OperationParam(VASA_START, "startvasa"),
	  // A domain is required
	  new OperationParam(VASA_STOP, "stopvasa"),
	  // A domain is required
	  new OperationParam(CIM_START, "startcim"),
	  // A domain is required
	  new OperationParam(CIM_STOP, "stopcim"),
	  // A domain is required
	  new OperationParam(CIM_MODIFY, "setcim"),
	  // A domain is required
	  new OperationParam(SNMP_ADD, "addsnmpmgr"),
	  // A domain is required
	  new OperationParam(SNMP_REMOVE, "removesnmpmgr"),
	  // A domain is required
	  new OperationParam(SNMP_MODIFY, "setsnmpmgr"),
	  // Hardware
	  new OperationParam(NODE_LOCATE, "locatenode"),
	  // A domain is required
	  new OperationParam(NODE_MODIFY, "setnode", TPDFeature.NODE_POWER_SUPPLY_EDIT),
	  new OperationParam(NODE_BATT_MODIFY, "setbattery"),
	  new OperationParam(CAGE_LOCATE, "locatecage"),
	  new OperationParam(CAGE_MODIFY, "setcage"),
	  // Alerts and event logs
	  new OperationParam(ALERT_MODIFY, "setalert"),
	  new OperationParam(ALERT_REMOVE, "removealert"),
	  new OperationParam(EVENTS_REMOVE, "removeeventlog"),
	  // Ld
	  new OperationParam(LD_CREATE, "createald"),
	  new OperationParam(LD_REMOVE, "removeld"),
	  // CPGs
	  new OperationParam(CPG_CREATE, "createcpg", true),
	  new OperationParam(CPG_MODIFY, "setcpg", true),
	  new OperationParam(CPG_REMOVE, "removecpg", true),
	  new OperationParam(CPG_COMPACT, "compactcpg"),
	  new OperationParam(CPG_REFRESH, "updatesnapspace"),
	  // Volumes
	  new OperationParam(BASE_VOLUME_CREATE, "createaldvv"),
	  new OperationParam(FP_VOLUME_CREATE, "createvv"),
	  new OperationParam(TP_VOLUME_CREATE, "createtpvv", 4),
	  new OperationParam(VOLUME_MODIFY, "setvv"),
	  new OperationParam(VOLUME_GROW, "growvv"),
	  new OperationParam(VOLUME_REMOVE, "removevv"),
	  new OperationParam(VOLUME_TUNE, "tunealdvv", 16),
	  new OperationParam(VOLUME_TUNE_TPVV, "tunetpvv", 16),
	  new OperationParam(VOLUME_TUNE_CONVERT_VV, "tunevv", TPDFeature.VOLUME_TUNE_CONVERT_VV, 128),
	  new OperationParam(VOLUME_REPAIR, "checkvv"),
	  new OperationParam(DEDUP_ESTIMATE, "checkvv", TPDFeature.DEDUPE),
	  new OperationParam(COMPRESSION_ESTIMATE, "checkvv"),
	  // Volume Copy
	  new OperationParam(VCOPY_CREATE, "createsv", 1),
	  new OperationParam(VCOPY_MODIFY, "setvv", "sv_set"),
	  new OperationParam(VCOPY_REMOVE, "removevv", "sv_remove"),
	  new OperationParam(VCOPY_GROUP_CREATE, "creategroupsv"),
	  new OperationParam(VCOPY_PROMOTE, "promotesv"),
	  // Volume Physical Copy
	  new OperationParam(PCOPY_CREATE, "createvvcopy"),
	  new OperationParam(PCOPY_MODIFY, "setvv", "vvcopy_set"),
	  new OperationParam(PCOPY_REMOVE, "removevv", "vvcopy_remove"),
	  new OperationParam(PCOPY_GROUP_CREATE, "creategroupvvcopy"),
	  new OperationParam(PCOPY_PROMOTE, "promotevvcopy"),
	  // PCOPY_STOP passes through createvvcopy command as well
	  new OperationParam(PCOPY_STOP, "createvvcopy"),
	  // VLUNs
	  new OperationParam(VLUN_CREATE, "createvlun"),
	  new OperationParam(VLUN_REMOVE, "removevlun"),
	  // Managing Users
	  new OperationParam(USER_CREATE, "createuser"),
	  new OperationParam(USER_REMOVE, "removeuser"),
	  // Note: software may use the syntax "user_set{any|own}"
	  new OperationParam(USER_MODIFY_ANY, "user_setany"),
	  new OperationParam(USER_MODIFY_OWN, "user_setown"),
	  new OperationParam(USER_MODIFY, "setuser"),
	  new OperationParam(USER_SET_PSWD_ANY, "password_setany"),
	  new OperationParam(USER_SET_PSWD_OWN, "password_setown"),
	  new OperationParam(USER_SET_PSWD, "setpassword"),
	  new OperationParam(USER_CONN_REMOVE, "removeuserconn"),
	  // Domains
	  new OperationParam(DOMAIN_CREATE, "createdomain", true, 8),
	  new OperationParam(DOMAIN_REMOVE, "removedomain", true),
	  new OperationParam(DOMAIN_MODIFY, "setdomain", true),
	  new OperationParam(DOMAIN_MOVE, "movetodomain", true),
	  // Templates
	  new OperationParam(TEMPLATE_SET, "createtemplate"),
	  new OperationParam(TEMPLATE_REMOVE, "removetemplate"),
	  // Tasks
	  new OperationParam(TASK_MODIFY, "settask"),
	  new OperationParam(TASK_CANCEL, "canceltask"),
	  new OperationParam(TASK_REMOVE, "removetask"),
	  new OperationParam(TASK_PAUSE, "canceltask"),
	  new OperationParam(TASK_RESUME, "canceltask"),
	  // Ports
		new OperationParam(FC_PORT_CFG, "controlport", true),
		new OperationParam(RCIP_PORT_CFG, "setrcaddr", true),
		new OperationParam(ISCSI_PORT_CFG, "controliscsiport", true),
		new OperationParam(RCIP_PING, "controlport_rcip_ping", true),
		new OperationParam(ISCSI_PING, "controliscsiport", true),
		new OperationParam(RCFC_PING, "startprog", true),
		new OperationParam(PORT_OFFLINE, "controlport", true),
		new OperationParam(PORT_RESET, "controlport", true),
		new OperationParam(PORT_CLEAR, "controlport", true),
		new OperationParam(PORT_INITIALIZE, "controlport", true),
		new OperationParam(PORT_LIP, "controlport", true),
		new OperationParam(PORT_PING, "controlport", true),
		new OperationParam(PORT_CFG, "controlport", true),
		new OperationParam(PORT_LABEL, "controlport", true),
		new OperationParam(PORT_STATE, "controlport", true),
		new OperationParam(PORT_NSS, "controlport", true),

	  // Volume Sets
		new OperationParam(VOLUME_SET_CREATE, "createvvset"),
		new OperationParam(VOLUME_SET_REMOVE, "removevvset"),
		new OperationParam(VOLUME_SET_MODIFY, "setvvset"),
		new OperationParam(VOLUME_SET_ANNOTATE, "setvvset", "vvset_annotate"),
	  // Host Sets
		new OperationParam(HOST_SET_CREATE, "createhostset"),
		new OperationParam(HOST_SET_REMOVE, "removehostset"),
		new OperationParam(HOST_SET_MODIFY, "sethostset"),
		new OperationParam(HOST_SET_ANNOTATE, "sethostset", "hostset_annotate"),
	  // Domain Sets
		new OperationParam(DOMAIN_SET_CREATE, "createdomainset", true),
		new OperationParam(DOMAIN_SET_REMOVE, "removedomainset", true),
		new OperationParam(DOMAIN_SET_MODIFY, "setdomainset", true),
		new OperationParam(DOMAIN_SET_ANNOTATE, "setdomainset", "domainset_annotate"),
	  // Remote Copy
		new OperationParam(RC_START, "startrcopy", true, 2),
		new OperationParam(RC_STOP, "stoprcopy", true, 2),
		new OperationParam(RC_TARGET_CREATE, "creatercopytarget", true, 2),
		new OperationParam(RC_TARGET_MODIFY, "setrcopytarget", true, 2),
		new OperationParam(RC_TARGET_REMOVE, "removercopytarget", true, 2),
		new OperationParam(RC_LINK_ADD, "admitrcopylink", true, 2),
		new OperationParam(RC_LINK_REMOVE, "dismissrcopylink", true, 2),
		new OperationParam(RC_GROUP_CREATE, "creatercopygroup", 2),
		new OperationParam(RC_GROUP_MODIFY, "setrcopygroup", 2),
		new OperationParam(RC_GROUP_REMOVE, "removercopygroup", 2),
		new OperationParam(RC_GROUP_START, "startrcopygroup", 2),
		new OperationParam(RC_GROUP_STOP, "stoprcopygroup", 2),
		new OperationParam(RC_GROUP_SYNC, "syncrcopy", 2),
		new OperationParam(RC_GROUP_FAILOVER, "setrcopygroup", 2),
		new OperationParam(RC_GROUP_FORGET, "setfs", TPDFeature.FILE, 4096),
		new OperationParam(RC_GROUP_RECOVER_FPG, "setfs", TPDFeature.FILE, 4096),
		new OperationParam(RC_GROUP_RECOVER, "setrcopygroup", 2),
		new OperationParam(RC_GROUP_RESTORE, "setrcopygroup", 2),
		new OperationParam(RC_GROUP_REVERSE, "setrcopygroup", 2),
		new OperationParam(RC_GROUP_SWITCHOVER, "setrcopygroup", 2),
		new OperationParam(RC_VOLUME_ADD, "admitrcopyvv", 2),
		new OperationParam(RC_VOLUME_REMOVE, "dismissrcopyvv", 2),
	  // Schedules
		new OperationParam(SCHEDULE_CREATE, "createsched", TPDFeature.SCHEDULE),
		new OperationParam(SCHEDULE_MODIFY_OWN, "sched_setown", TPDFeature.SCHEDULE),
		new OperationParam(SCHEDULE_MODIFY_ANY, "sched_setany", TPDFeature.SCHEDULE),
		new OperationParam(SCHEDULE_PAUSE, "pausesched", TPDFeature.SCHEDULE),
		new OperationParam(SCHEDULE_RESUME, "resumesched", TPDFeature.SCHEDULE),
		new OperationParam(SCHEDULE_REMOVE, "removesched", TPDFeature.SCHEDULE),
		new OperationParam(SCHEDULE_MODIFY, "setsched", TPDFeature.SCHEDULE),

	  // Security Parameters
		new OperationParam(SET_AUTH_PARAM, "setauthparam"),
		new OperationParam(SET_AUTH_MAP_PARAM, "setauthparam"),
		new OperationParam(CLEAR_AUTH_PARAM, "setauthparam"),
		new OperationParam(CLEAR_AUTH_PARAMS, "setauthparam"),
		new OperationParam(SET_LDAP_CONFIG, "setauthparam"),
		new OperationParam(CLEAR_LDAP_CONFIG, "setauthparam"),
		new OperationParam(CHECK_PASSWORD_ANY, "password_checkany"),
		new OperationParam(CHECK_PASSWORD_OWN, "password_checkown"),
		new OperationParam(CHECK_PASSWORD, "checkpassword"), 
		new OperationParam(FIPS_CONFIG, "controlencryption"),
		new OperationParam(SET_EKM, "controlencryption", TPDFeature.EKMS, 2048),
		new OperationParam(CHECK_EKM, "controlencryption", TPDFeature.EKMS, 2048),
	  // Adaptive optimization
		new OperationParam(AO_CREATE, "createaocfg", TPDFeature.ADAPTIVE_OPTIMIZATION),
		new OperationParam(AO_MODIFY, "setaocfg", TPDFeature.ADAPTIVE_OPTIMIZATION),
		new OperationParam(AO_REMOVE, "removeaocfg", TPDFeature.ADAPTIVE_OPTIMIZATION),
		new OperationParam(AO_START, "startao", TPDFeature.ADAPTIVE_OPTIMIZATION),
	  // Flash Cache
		new OperationParam(FLASH_CACHE_CREATE, "createflashcache", TPDFeature.FLASH_CACHE_OPTIMIZATION),
		new OperationParam(FLASH_CACHE_REMOVE, "removeflashcache", TPDFeature.FLASH_CACHE_OPTIMIZATION),
		new OperationParam(FLASH_CACHE_CONFIG, "setflashcache", TPDFeature.FLASH_CACHE_OPTIMIZATION),
	  // System Reporter
		new OperationParam(SR_RGIODENSITY, "getsrrgiodensity", TPDFeature.SYSTEM_REPORTER, 512),
	  // Peer Motion
		new OperationParam(PM_ADMIT, "admitvv", TPDFeature.PEER_MOTION_DST, 64),
		new OperationParam(PM_IMPORT, "importvv", TPDFeature.PEER_MOTION_DST, 64),
		new OperationParam(PM_EVA_ADMIT, "admitvv", TPDFeature.PEER_MOTION_EVA_DST, 64),
		new OperationParam(PM_EVA_IMPORT, "importvv", TPDFeature.PEER_MOTION_EVA_DST, 64),
	  // Federation
		new OperationParam(FED_CREATE, "createfed", TPDFeature.FEDERATION, 64),
		new OperationParam(FED_REMOVE, "removefed", TPDFeature.FEDERATION, 64),
		new OperationParam(FED_EDIT, "setfed", TPDFeature.FEDERATION, 64),
		new OperationParam(FED_JOIN, "joinfed", TPDFeature.FEDERATION, 64),
	  // Copy Create Paste Attributes
		new OperationParam(COPY_DOMAIN, "createdomain", true, 8),
		new OperationParam(COPY_DOMAIN_SET, "createdomainset", true),
		new OperationParam(COPY_HOST, "createhost", true),
		new OperationParam(COPY_HOST_SET, "createhostset", true),
		new OperationParam(COPY_SNMP_MGR, "addsnmpmgr", true),
		new OperationParam(COPY_SNMP_PW, "setsnmppw", true),
	  // *** QoS - General ***
		new OperationParam(QOS_CREATE, "setqos", TPDFeature.QOS, 1024),
		new OperationParam(QOS_MODIFY, "setqos", TPDFeature.QOS, 1024),
		new OperationParam(QOS_REMOVE, "setqos", TPDFeature.QOS, 1024),
	  // ** RCopy Witness **
		new OperationParam(QUORUM_WITNESS, "setrcopytarget", TPDFeature.QUORUM_WITNESS),
	  // ** File Services **
		new OperationParam(FILE_SERVICES_START, "startfs", TPDFeature.FILE, 4096),
		new OperationParam(FILE_SERVICES_STOP, "stopfs", TPDFeature.FILE, 4096),
		new OperationParam(FILE_SERVICES_EDIT, "setfs", TPDFeature.FILE, 4096),
	  // *** File Groups ***
		new OperationParam(FILE_GROUP_CREATE, "createfsgroup", TPDFeature.FILE, 4096),
		new OperationParam(FILE_GROUP_EDIT, "setfsgroup", TPDFeature.FILE, 4096),
		new OperationParam(FILE_GROUP_REMOVE, "removefsgroup", TPDFeature.FILE, 4096),
	  // *** File Users ***
		new OperationParam(FILE_USER_CREATE, "createfsuser", TPDFeature.FILE, 4096),
		new OperationParam(FILE_USER_EDIT, "setfsuser", TPDFeature.FILE, 4096),
		new OperationParam(FILE_USER_REMOVE, "removefsuser", TPDFeature.FILE, 4096),
	  // *** Storage Pool ****
		new OperationParam(FILE_STORAGE_POOL_CREATE, "createfpg", TPDFeature.FILE, 4096),
		new OperationParam(FILE_STORAGE_POOL_REMOVE, "removefpg", TPDFeature.FILE, 4096),
		new OperationParam(FILE_STORAGE_POOL_EDIT, "setfpg", TPDFeature.FILE, 4096),
		new OperationParam(FILE_STORAGE_POOL_GROW, "growfpg", TPDFeature.FILE, 4096),

	  // *** Virtual File Server ***
		new OperationParam(FILE_VIRTUAL_FILE_SERVER_CREATE, "createvfs", TPDFeature.FILE, 4096),
		new OperationParam(FILE_VIRTUAL_FILE_SERVER_REMOVE, "removevfs", TPDFeature.FILE, 4096),
		new OperationParam(FILE_VIRTUAL_FILE_SERVER_EDIT, "setvfs", TPDFeature.FILE, 4096),
	  // *** IPAddress ***
		new OperationParam(FILE_VIRTUALIP_CREATE, "createfsip", TPDFeature.FILE, 4096),
		new OperationParam(FILE_VIRTUALIP_EDIT, "setfsip", TPDFeature.FILE, 4096),
		new OperationParam(FILE_VIRTUALIP_REMOVE, "removefsip", TPDFeature.FILE, 4096),
	  // *** File Stores ***
		new OperationParam(FILE_STORE_CREATE, "createfstore", TPDFeature.FILE, 4096),
		new OperationParam(FILE_STORE_REMOVE, "removefstore", TPDFeature.FILE, 4096),
		new OperationParam(FILE_STORE_EDIT, "setfstore", TPDFeature.FILE, 4096),

	  // *** File Shares ***
		new OperationParam(FILE_SHARE_CREATE, "createfshare", TPDFeature.FILE, 4096),
		new OperationParam(FILE_SHARE_REMOVE, "removefshare", TPDFeature.FILE, 4096),
		new OperationParam(FILE_SHARE_EDIT, "setfshare", TPDFeature.FILE, 4096),
	  // *** File Quota
		new OperationParam(FILE_QUOTA_CREATE, "setfsquota", TPDFeature.FILE, 4096),
		new OperationParam(FILE_QUOTA_EDIT, "setfsquota", TPDFeature.FILE, 4096),
		new OperationParam(FILE_QUOTA_REMOVE, "setfsquota", TPDFeature.FILE, 4096),
		new OperationParam(FILE_QUOTA_IMPORT, "setfsquota", TPDFeature.FILE, 4096),
		new OperationParam(FILE_QUOTA_EXPORT, "setfsquota", TPDFeature.FILE, 4096),

	  // *** File Snapshots and Snapshot Cleaning ***
		new OperationParam(FILE_SNAP_CREATE, "createfsnap", TPDFeature.FILE, 4096),
		new OperationParam(FILE_SNAP_REMOVE, "removefsnap", TPDFeature.FILE, 4096),
		new OperationParam(FILE_SNAP_CLEAN_START, "startfsnapclean", TPDFeature.FILE, 4096),
		// *** File AntiVirus Service ***
		// ***	Service Level Commands ***
		new OperationParam(FILE_AV_SVC_START, "startfsav", TPDFeature.FILE, 4096),
		new OperationParam(FILE_AV_SVC_STOP, "stopfsav", TPDFeature.FILE, 4096),
		new OperationParam(FILE_AV_SCAN_START, "startfsav", TPDFeature.FILE, 4096),
		new OperationParam(FILE_AV_SCAN_STOP, "stopfsav", TPDFeature.FILE, 4096),
		new OperationParam(FILE_SNAP_CLEAN_STOP, "stopfsnapclean", TPDFeature.FILE, 4096),
		new OperationParam(FILE_AV_VSE_SET, "setfsav", TPDFeature.FILE, 4096),
		// ***	VFS Level Commands ***
		new OperationParam(FILE_AV_DEF_UPDATE, "startfsav", TPDFeature.FILE, 4096),
		new OperationParam(FILE_AV_POL_SET, "setfsav", TPDFeature.FILE, 4096),
		new OperationParam(FILE_AV_QUAR_SET, "setfsav", TPDFeature.FILE, 4096),
		new OperationParam(FILE_AV_QUAR_CLEARCOUNT, "setfsav", TPDFeature.FILE, 4096),
	  // *** SR Alerts ***
		new OperationParam(CREATE_SR_ALERT, "createsralertcrit", TPDFeature.SYSTEM_REPORTER, 512),
		new OperationParam(REMOVE_SR_ALERT, "removesralertcrit", TPDFeature.SYSTEM_REPORTER, 512),
		new OperationParam(MODIFY_SR_ALERT, "setsralertcrit", TPDFeature.SYSTEM_REPORTER, 512),
	  // *** System Reporter
		new OperationParam(GROWSR_SYSTEM, "controlsr", TPDFeature.SYSTEM_REPORTER, 512),
	  // *** Static File Routes ***
		new OperationParam(FS_ROUTE_CREATE, "createfsroute", TPDFeature.FILE, 4096),
		new OperationParam(FS_ROUTE_EDIT, "editfsroute", TPDFeature.FILE, 4096),
		new OperationParam(FS_ROUTE_REMOVE, "deletefsroute", TPDFeature.FILE, 4096),

	  // *** File Data Retention and Archiving ***
		new OperationParam(FILE_MANAGE_DATA_RETENTION_SCANS, "startfsarchive", TPDFeature.FILE, 4096),
		new OperationParam(FILE_MANAGE_DATA_RETENTION_FILES, "setfsarchive", TPDFeature.FILE, 4096),
	};

	/**
	 * Array for use with retrieving a dynamic optimisation operation.
	 */
	private static final TPDOperation[] dynOptMap = new TPDOperation[] { VOLUME_TUNE };

	/**
	 * Array for use with retrieving a virtual copy operation.
	 */
	private static final TPDOperation[] virtCopyMap = new TPDOperation[] {
	  VCOPY_CREATE,
	  VCOPY_GROUP_CREATE,
	  VCOPY_PROMOTE
	};

	/**
	 * Array for use with retrieving a disaster recovery operation.
	 */
	private static final TPDOperation[] disasterRecoveryMap = new TPDOperation[] {
	  RC_GROUP_FAILOVER,
	  RC_GROUP_RECOVER,
	  RC_GROUP_RESTORE,
	  RC_GROUP_REVERSE
	};

	/**
	 * Get the operation sub command name. The passThrough is the older name
	 * for that operation, and the command represents the newer name. The
	 * passThrough name is returned when a version is given, the operation has
	 * a passThrough name, and the version is valid against 3.1.1; otherwise
	 * the command name is returned.
	 * 
	 * @param version
	 *            the array version, or null to always use the command name
	 * @return the sub command name
	 */
	public String getOperationName(final TPDVersion version) {
		// Assumes this constant has an entry in OPERATIONS_MAP; the fields are read from it
		// without a null check.
		final OperationParam opParam = findOperationParam();
		// A null version always yields the command name. For example VCOPY_MODIFY returns "setvv"
		// for null, and "sv_set" only when a version is given and passes the version check.
		if ((version != null) && (opParam.passThrough != null)) {
			if (isPassThrough(version)) {
				return opParam.passThrough;
			}
		}
		return opParam.command;
	}

	public String getOperationName() {
		return getOperationName(null);
	}

	/**
	 * Delegates the comparison to TPDCompareUtil.isValidVersion against PASS_THROUGH_VERSION
	 * ("3.1.1"), passing null as its third argument.
	 */
	private boolean isPassThrough(final TPDVersion version) {
		return TPDCompareUtil.isValidVersion(version, PASS_THROUGH_VERSION, null);
	}

	/**
	 * Checks run in a fixed order: the feature check first, then the licence check, and any
	 * failure returns false at once. An entry with neither gate, such as HOST_CREATE, falls
	 * straight through to true.
	 */
	public boolean isFeatureAllowed(String sysName) {
		final OperationParam opParam = findOperationParam();
	
		// The feature check runs before any licence lookup, so a system with the feature disabled
		// is rejected without TPDApi.getLicense being called.
		if ((opParam.feature != null) && !opParam.feature.isEnabled(sysName)) {
			return false;
		}
		// -1 is the value the constructors use for "no licence flag". Any other value, for example
		// 4 for TP_VOLUME_CREATE, is passed unchanged to TPDLicense.isFeatureEnabled.
		if (opParam.licenseFeature != -1) {
			// Tune system is allowed without a license from 3.1.2
			if ((this == TUNE_SYSTEM) && TPDApi.getInstance().isValidVersion(sysName, "3.1.2", null)) {
				// The exemption applies only to TUNE_SYSTEM; VOLUME_TUNE and VOLUME_TUNE_TPVV
				// carry the same flag 16 and always go through the licence lookup.
				return true;
			}
			// Licence data comes from the shared TPDApi instance for the named system; when no
			// licence is returned, every licence-gated operation is refused.
			final TPDLicense license = TPDApi.getInstance().getLicense(sysName);
			if (license == null) {
				return false;
			} else if (!license.isFeatureEnabled(opParam.licenseFeature)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Linear scan by identity that returns the first matching entry, or null when the constant is
	 * not mapped (for example UNKNOWN). The callers are getOperationName, isFeatureAllowed and
	 * isNoneDomainSpecial.
	 */
	private OperationParam findOperationParam() {
		for (final OperationParam opParam : OPERATIONS_MAP) {
			if (this == opParam.operation) {
				return opParam;
			}
		}
		return null;
	}

	/**
	 * Reverse lookup from a sub-command name. Within each entry the command is compared before the
	 * passThrough name, and entries are tried in array order; this returns null, not UNKNOWN, when
	 * nothing matches. Examples: "sv_set" resolves to VCOPY_MODIFY through its passThrough name,
	 * while "setvv" resolves to VOLUME_MODIFY.
	 */
	public static TPDOperation getOperation(final String commandName) {
		for (final OperationParam opParam : OPERATIONS_MAP) {
			if (TPDStringUtil.nonNullEquals(commandName, opParam.command)) {
				return opParam.operation;
			}
			if (TPDStringUtil.nonNullEquals(commandName, opParam.passThrough)) {
				return opParam.operation;
			}
		}
		return null;
	}

	/**
	 * Given an array, which create operations are allowed
	 * 
	 * @param sysName
	 *            the array to check
	 * @return the allowed create operations
	 */
	public static Set<TPDOperation> operationAllowed(final String sysName) {
		// Builds a new HashSet on every call, so callers get their own set, whose iteration order
		// is not the order of CREATE_OPERATIONS_MAP.
		final Set<TPDOperation> authorizedOp = new HashSet<TPDOperation>();
		// Each constant in CREATE_OPERATIONS_MAP must also have an OPERATIONS_MAP entry, because
		// isFeatureAllowed reads that entry's fields.
		for (final TPDOperation opParam : TPDOperation.getCreateOperationMap()) {
			if (opParam.isFeatureAllowed(sysName)) {
				authorizedOp.add(opParam);
			}
		}
		return authorizedOp;
	}

	/**
	 * Returns the same array instance that operationAllowed iterates, so any change made through
	 * the returned reference changes its results.
	 */
	public static TPDOperation[] getCreateOperationMap() {
		return CREATE_OPERATIONS_MAP;
	}

	/**
	 * Exact, case-sensitive match on Enum.name() across all constants, for example "HOST_CREATE"
	 * resolves to HOST_CREATE. Unmatched input returns UNKNOWN, unlike getOperation(String), which
	 * returns null.
	 */
	public static TPDOperation findByEnumConstantName(final String name) {
		for (final TPDOperation op : TPDOperation.values()) {
			if (TPDStringUtil.nonNullEquals(op.name(), name)) {
				return op;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Given the TVV TP Type, what the operation used for creating that volume.
	 * a copy volume returns the operation creating the origin volume
	 */
	public static TPDOperation getOperation(final TPDTpType tpType) {
		// Switching on a null tpType throws NullPointerException, as Java does for a switch on a
		// null enum value.
		switch (tpType) {
    	case BASE:
    		return TPDOperation.BASE_VOLUME_CREATE;
    	// A CPVV volume maps to BASE_VOLUME_CREATE, the same operation as BASE.
    	case CPVV:
    		return TPDOperation.BASE_VOLUME_CREATE;
    	case TPVV:
    		return TPDOperation.TP_VOLUME_CREATE;
    	case FP:
    		return TPDOperation.FP_VOLUME_CREATE;
    	// Any TP type not listed above yields UNKNOWN.
    	default:
    		return TPDOperation.UNKNOWN;
		}
	}

	/**
	 * Dynamic optimisation options
	 * 
	 * @return true if this represents a dynamic optimisation operation
	 */
	public boolean isDynOpt() {
		// dynOptMap holds only VOLUME_TUNE, so VOLUME_TUNE_TPVV and VOLUME_TUNE_CONVERT_VV return
		// false here.
		for (final TPDOperation op : dynOptMap) {
			if (this == op) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Virtual copy operations
	 * 
	 * @return true if this represents a virtual copy operation
	 * 
	 */
	public boolean isVirtCopy() {
		// True only for VCOPY_CREATE, VCOPY_GROUP_CREATE and VCOPY_PROMOTE; VCOPY_MODIFY and
		// VCOPY_REMOVE are not in virtCopyMap.
		for (final TPDOperation op : virtCopyMap) {
			if (this == op) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Disaster recovery options
	 * 
	 * @return true if this represents a disaster recovery operation
	 */
	public boolean isDisasterRecover() {
		// Membership scan over disasterRecoveryMap; RC_GROUP_SWITCHOVER is not in it, so it
		// returns false here.
		for (final TPDOperation op : disasterRecoveryMap) {
			if (this == op) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does this operation require no domain. Determined from the opParam map.
	 * 
	 * @return true if the operation requires None domain access
	 */
	public boolean isNoneDomainSpecial() {
		// Unlike getOperationName and isFeatureAllowed, this method handles a missing entry: an
		// unmapped constant such as UNKNOWN reports false rather than failing.
		final OperationParam opParam = findOperationParam();
		if (opParam != null) {
			return opParam.noneDomain;
		}
		return false;
	}

	/**
	 * Returns API text looked up by getKey, not the constant name, so code that needs the raw
	 * identifier must call name() or getKey() instead.
	 */
	@Override
	public String toString() {
		return TPDI18N.getApiString(getKey());
	}

	/**
	 * Uses the same key as toString, but resolves it through TPDI18N.getLocalizedString instead of
	 * getApiString.
	 */
	public String toLocalizedString() {
		return TPDI18N.getLocalizedString(getKey());
	}

	/**
	 * super.toString() is Enum's own implementation and gives the constant name; calling this
	 * class's toString here would recurse through getKey. No constant has a body, so
	 * getSimpleName() is "TPDOperation" and HOST_CREATE yields "TPDOperation.HOST_CREATE".
	 */
	public String getKey() {
		return getClass().getSimpleName() + "." + super.toString();
	}
}
