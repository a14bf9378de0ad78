/*
 * Each static method maps a text value to a constant of one of the package's enums, or to a
 * boolean, and keeps no state, so the methods can be called in any order. When nothing matches, a
 * method returns its fallback constant (UNKNOWN, UNKNWON, STANDALONE or HOST_PORT) instead of
 * throwing. Matching rules differ by method: the switch-based ones compare exactly and
 * case-sensitively, the equalsIgnoreCase ones ignore case, and getOperatingSystem looks for
 * substrings in a fixed order. Null handling also varies, as noted on each method.
 */
package com.zennoro.inform.oiu.utils;

public class TextToEnumConverter {

	
	/**
	 * Gets the NodeTypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the NodeTypeEnum
	 */
	public static NodeTypeEnum getNodeTypeEnum(String str) {
		// Exact, case-sensitive match: only lowercase "cluster" gives CLUSTER, so "Cluster" or any
		// other text falls to STANDALONE. A null str throws NullPointerException because a switch
		// on a String dereferences it.
		switch (str) {
		case "cluster":
			return NodeTypeEnum.CLUSTER;

		default:
			return NodeTypeEnum.STANDALONE;
		}

	}
	
	/**
	 * Gets the HostPortTypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the HostPortTypeEnum
	 */
	public static HostPortTypeEnum getHostPortTypeEnum(String str) {
		// Same exact-match rule: only "peer" yields PEER_PORT, and everything else, including
		// "Peer", is treated as HOST_PORT. Null throws NullPointerException.
		switch (str) {
		case "peer":
			return HostPortTypeEnum.PEER_PORT;

		default:
			return HostPortTypeEnum.HOST_PORT;
		}

	}
	
	/**
	 * Gets the ProvisioningTypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the ProvisioningTypeEnum
	 */
	public static ProvisioningTypeEnum getProvisioningTypeEnum(String str) {
		// Case-sensitive, and the input spelling "dedupe" maps to the constant DEDUP, while "Thin"
		// or "deduplicated" fall through to UNKNOWN. Null throws NullPointerException.
		switch (str) {
		case "full":
			return ProvisioningTypeEnum.FULL;
		case "thin":
			return ProvisioningTypeEnum.THIN;
		case "dedupe":
			return ProvisioningTypeEnum.DEDUP;

		default:
			return ProvisioningTypeEnum.UNKNOWN;
		}

	}
	
	/**
	 * Gets the VolumeRedundancyEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the VolumeRedundancyEnum
	 */
	public static VolumeRedundancyEnum getRedundancyEnum(String str) {
		// Calling equalsIgnoreCase on the literal keeps null input from throwing: null matches
		// nothing and returns UNKNOWN. For example, "VRAID5" maps to RAID5.
		if (("vraid0").equalsIgnoreCase(str))
			return VolumeRedundancyEnum.RAID0;
		else if (("vraid1").equalsIgnoreCase(str))
			return VolumeRedundancyEnum.RAID1;
		else if (("vraid6").equalsIgnoreCase(str))
			return VolumeRedundancyEnum.RAID6;
		else if (("vraid5").equalsIgnoreCase(str))
			return VolumeRedundancyEnum.RAID5;
		else
			return VolumeRedundancyEnum.UNKNOWN;
	}
	
	/**
	 * Gets the MigrationTypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the MigrationTypeEnum
	 */
	public static MigrationTypeEnum getMigrationTypeEnum(String str) {
		// Null-safe and case-insensitive; the short codes "MDM" and "AO" map to
		// MINIMALLY_DISRUPTIVE and ALMOST_ONLINE, so "mdm" also gives MINIMALLY_DISRUPTIVE.
		if (("online").equalsIgnoreCase(str))
			return MigrationTypeEnum.ONLINE;
		else if (("offline").equalsIgnoreCase(str))
			return MigrationTypeEnum.OFFLINE;
		else if (("MDM").equalsIgnoreCase(str))
			return MigrationTypeEnum.MINIMALLY_DISRUPTIVE;
		else if (("AO").equalsIgnoreCase(str))
			return MigrationTypeEnum.ALMOST_ONLINE;
		else
			return MigrationTypeEnum.UNKNOWN;
	}
	
	/**
	 * Gets the MigrationCompletionStatus.
	 * 
	 * @param str
	 *            the str
	 * @return the MigrationCompletionStatus
	 */
	public static MigrationCompletionStatus getMigrationStatusEnum(String str) {
		// Null-safe and case-insensitive; "Running" gives RUNNING, while null or an unlisted value
		// such as "paused" gives UNKNOWN.
		if (("success").equalsIgnoreCase(str))
			return MigrationCompletionStatus.SUCCESS;
		else if (("failed").equalsIgnoreCase(str))
			return MigrationCompletionStatus.FAILED;
		else if (("aborted").equalsIgnoreCase(str))
			return MigrationCompletionStatus.ABORTED;
		else if (("running").equalsIgnoreCase(str))
			return MigrationCompletionStatus.RUNNING;
		else
			return MigrationCompletionStatus.UNKNOWN;
	}
	
	/**
	 * Gets the VolumeTypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the VolumeTypeEnum
	 */
	public static VolumeProvisionTypeEnum getVolumeTypeEnum(String str) {
		return VolumeProvisionTypeEnum.UNKNOWN;
	}
	
	/**
	 * Gets the OperationalStateEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the OperationalStateEnum
	 */
	public static OperationalStateEnum getOperationalStateEnum(String str) {
		// Two inputs share a result, because both "good" and "normal" map to GOOD. Null-safe and
		// case-insensitive; "degraded" yields DEGRDED.
		if (("good").equalsIgnoreCase(str))
			return OperationalStateEnum.GOOD;
		else if (("failed").equalsIgnoreCase(str))
			return OperationalStateEnum.FAILED;
		else if (("degraded").equalsIgnoreCase(str))
			return OperationalStateEnum.DEGRDED;
		else if (("normal").equalsIgnoreCase(str))
			return OperationalStateEnum.GOOD;
		else
			return OperationalStateEnum.UNKNOWN;
	}
	
	/**
	 * Gets the OperatingSystemsType.
	 * 
	 * @param os
	 *            the os
	 * @return the OperatingSystemsType
	 */
	public static OperatingSystemsEnum getOperatingSystem(String os) {
		// Null is handled first because every check below calls methods on os.
		if (os == null)
			return OperatingSystemsEnum.UNKNOWN;

		// Substring tests on the upper-cased text run in this order and the first hit wins, so a
		// value with several keywords takes the earliest family. For example, "HP-UX 11i v3"
		// becomes "HP-UX 11I V3", misses "HPUX" but matches "HP-UX", and gives HP_UX.
		if (os.toUpperCase().contains("HPUX"))
			return OperatingSystemsEnum.HP_UX;
		if (os.toUpperCase().contains("HP-UX"))
			return OperatingSystemsEnum.HP_UX;

		if (os.toUpperCase().contains("AIX"))
			return OperatingSystemsEnum.IBM_AIX;
		if (os.toUpperCase().contains("VMWARE"))
			return OperatingSystemsEnum.VMWARE;
		if (os.toUpperCase().contains("ESX"))
			return OperatingSystemsEnum.VMWARE;

		// The RHE and SUSE checks below catch names that lack the word LINUX; "SUSE 11", for
		// instance, gives LINUX.
		if (os.toUpperCase().contains("LINUX"))
			return OperatingSystemsEnum.LINUX;
		if (os.toUpperCase().contains("RED HAT ENTERPRISE LINUX"))
			return OperatingSystemsEnum.LINUX;
		if (os.toUpperCase().contains("RHE"))
			return OperatingSystemsEnum.LINUX;
		if (os.toUpperCase().contains("SUSE"))
			return OperatingSystemsEnum.LINUX;
		
		if (os.toUpperCase().contains("SOLARIS"))
			return OperatingSystemsEnum.SOLARIS;
		if (os.toUpperCase().contains("VMS"))
			return OperatingSystemsEnum.OPENVMS;
		
		// Windows names give WINDOWS unless the original text contains "2008": "Microsoft Windows
		// Server 2008 R2" gives WINDOWS_SERVER_2008, while "Windows 2012" gives WINDOWS.
		if (os.toUpperCase().contains("WINDOWS"))
		{
			if(os.contains("Windows 2008/2008 R2"))
				return OperatingSystemsEnum.WINDOWS_SERVER_2008;
			else if(os.contains("2008"))
				return OperatingSystemsEnum.WINDOWS_SERVER_2008;
			else
				return OperatingSystemsEnum.WINDOWS;
		}
		
		// Unlike the substring checks above, these compare the whole string ignoring case, so
		// "macosx" matches but "Mac OS X 10.9" returns UNKNOWN.
		if (os.equalsIgnoreCase("macosx"))
			return OperatingSystemsEnum.APPLE_MAC_OS_X;
		if (os.equalsIgnoreCase("tru64"))
			return OperatingSystemsEnum.TRU64_UNIX;
        

        return OperatingSystemsEnum.UNKNOWN;
	}
	
	/**
	 * Gets the YesNoAsBool.
	 * 
	 * @param thp
	 *            the thp
	 * @return the boolean value
	 */
	public static boolean getYesNoAsBool(String thp) {
		// Throws NullPointerException on null because the method is called on thp; any text other
		// than "yes" in some case, including "y", gives false.
		if(thp.equalsIgnoreCase("yes"))
			return true;
		else
			return false;
	}

	/**
	 * Gets the MigrationProgressState.
	 * 
	 * @param migProgress
	 *            the migration progress
	 * @return the boolean value
	 */
	public static boolean getMigrationProgressState(String migProgress) {
		
		// The same yes test as getYesNoAsBool, but with the literal first, so null returns false
		// instead of throwing.
		if("yes".equalsIgnoreCase(migProgress))
			return true;
		else
			return false;
	}

	/**
	 * Gets the MigrationStateEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the MigrationState
	 */
	public static MigrationState getMigrationStateEnum(String str) {
		
		// Null-safe, case-insensitive lookup of compact state words with no spaces or underscores:
		// "ImportComplete" gives IMPORT_COMPLETE, but "import_complete" gives UNKNOWN. Note that
		// "subsetimporting" yields IMPORTING_SUBSET and "subsetimportsuccess" yields
		// SUBSET_SUCCESS.
		if(("importcomplete").equalsIgnoreCase(str))
			return MigrationState.IMPORT_COMPLETE;
		else if(("failed").equalsIgnoreCase(str))
			return MigrationState.FAILED;
		else if(("importing").equalsIgnoreCase(str))
			return MigrationState.IMPORTING;
		else if(("restarting").equalsIgnoreCase(str))
			return MigrationState.RESTARTING;
		else if(("notstarted").equalsIgnoreCase(str))
			return MigrationState.NOT_STARTED;
		else if(("preparationcomplete").equalsIgnoreCase(str))
			return MigrationState.PREPARATION_COMPLETE;
		else if(("preparationfailed").equalsIgnoreCase(str))
			return MigrationState.PREPARATION_FAILED;
		else if(("preparing").equalsIgnoreCase(str))
			return MigrationState.PREPARING;
		else if(("stalled").equalsIgnoreCase(str))
			return MigrationState.STALLED;
		else if(("unpresenting").equalsIgnoreCase(str))
			return MigrationState.UNPRESENTING;
		else if(("subsetimporting").equalsIgnoreCase(str))
			return MigrationState.IMPORTING_SUBSET;
		else if(("subsetimportsuccess").equalsIgnoreCase(str))
			return MigrationState.SUBSET_SUCCESS;
		else if(("validating").equalsIgnoreCase(str))
			return MigrationState.VALIDATING;
		
		else
			return MigrationState.UNKNOWN;
	}
	
	/**
	 * Gets the MigrationInterimStateEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the MigrationInterimState
	 */
	public static MigrationInterimState getMigrationInterimStateEnum(String str) {
		
		// Only two interim states are recognized; null or any other text gives UNKNOWN.
		if(("unpresenting").equalsIgnoreCase(str))
			return MigrationInterimState.UNPRESENTING;
		else if(("unzoned").equalsIgnoreCase(str))
			return MigrationInterimState.UNZONED;
		else
			return MigrationInterimState.UNKNOWN;
	}
	
	/**
	 * Gets the SourceArrayTypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the SourceArrayTypeEnum
	 */
	public static SourceArrayTypeEnum getSourceArrayTypeEnum(String str) {
		// Several model names collapse into one family: the XP names and P9500 give XP; HDS, NSC,
		// USP, USPVM, USP_V and VSP give HDS; and "3PAR" and "TPAR" both give TPAR. The lookup is
		// case-insensitive and null-safe, and unmatched text returns UNKNWON.
		if (("XP").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.XP;
		else if (("XP10000").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.XP;
		else if (("XP12000").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.XP;
		else if (("XP20000").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.XP;
		else if (("XP24000").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.XP;
		else if (("P9500").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.XP;
		else if (("HDS").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.HDS;
		else if (("NSC").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.HDS;
		else if (("USP").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.HDS;
		else if (("USPVM").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.HDS;
		else if (("USP_V").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.HDS;
		else if (("VSP").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.HDS;
		else if (("3PAR").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.TPAR;
		else if (("TPAR").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.TPAR;
		else if (("VNX").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.VNX;
		else if (("CX").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.CX;
		else if (("VMAX").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.VMAX;
		else if (("XiV").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.XiV;
		else if (("MSA").equalsIgnoreCase(str))
			return SourceArrayTypeEnum.MSA;
		else
			return SourceArrayTypeEnum.UNKNWON;
	}
	
	/**
	 * Gets the DestinationArrayTypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the DestinationArrayTypeEnum
	 */
	public static DestinationArrayTypeEnum getDestinationArrayTypeEnum(String str) {
		// Only "3PAR", in any case, is a recognized destination; "TPAR", although accepted as a
		// source name, gives UNKNWON here.
		if (("3PAR").equalsIgnoreCase(str))
			return DestinationArrayTypeEnum.TPAR;
		else
			return DestinationArrayTypeEnum.UNKNWON;
	}
	
	/**
	 * Gets the PluginTypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the PluginTypeEnum
	 */
	public static PluginTypeEnum getPluginTypeEnum(String str) {
		// Null-safe: "sourcearray" gives SOURCE, but "Source Array" with a space gives UNKNOWN.
		if (("SourceArray").equalsIgnoreCase(str))
			return PluginTypeEnum.SOURCE;
		else if (("DestinationArray").equalsIgnoreCase(str))
			return PluginTypeEnum.DESTINATION;
		else
			return PluginTypeEnum.UNKNOWN;
	}
	
	/**
	 * Gets the LicenceEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the LicenceEnum
	 */
	public static LicenceEnum getLicenceTypeEnum(String str) {
		// Requires a non-null str. The match includes the single space, so "Peer Motion" gives
		// PEERMOTION while "peermotion" gives UNKNOWN.
		if (str.equalsIgnoreCase("PEER MOTION"))
			return LicenceEnum.PEERMOTION;
		else
			return LicenceEnum.UNKNOWN;
	}
	
	/**
	 * Gets the operator TypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the OPERATOR TypeEnum
	 */
	public static OperatorEnum getOperatorTypeEnum(String str) {
		// Requires a non-null str. The two-letter comparison codes match ignoring case, so "ge"
		// gives GE, while symbols such as ">=" give UNKNOWN.
		if (str.equalsIgnoreCase("GE"))
			return OperatorEnum.GE;
		else if (str.equalsIgnoreCase("GT"))
			return OperatorEnum.GT;
		else if (str.equalsIgnoreCase("LE"))
			return OperatorEnum.LE;
		else if (str.equalsIgnoreCase("LT"))
			return OperatorEnum.LT;
		else if (str.equalsIgnoreCase("EQ"))
			return OperatorEnum.EQ;
		else
			return OperatorEnum.UNKNOWN;
	}
	
	/**
	 * Gets the Volume Emulation Type Enum.
	 * 
	 * @param str
	 *            the str
	 * @return the Volume Emulation TypeEnum
	 */
	public static VolumeEmulationTypeEnum getEmulationTypeEnum(String str) {
		
		// Requires a non-null str. Input must use the underscore form that matches the constant
		// names, so "open_v" gives OPEN_V but "open-v" gives UNKNOWN.
		if (str.equalsIgnoreCase("OPEN_3"))
			return VolumeEmulationTypeEnum.OPEN_3;
		else if (str.equalsIgnoreCase("OPEN_8"))
			return VolumeEmulationTypeEnum.OPEN_8;
		else if (str.equalsIgnoreCase("OPEN_9"))
			return VolumeEmulationTypeEnum.OPEN_9;
		else if (str.equalsIgnoreCase("OPEN_E"))
			return VolumeEmulationTypeEnum.OPEN_E;
		else if (str.equalsIgnoreCase("OPEN_L"))
			return VolumeEmulationTypeEnum.OPEN_L;
		else if (str.equalsIgnoreCase("OPEN_V"))
			return VolumeEmulationTypeEnum.OPEN_V;
		else
			return VolumeEmulationTypeEnum.UNKNOWN;
	}
	
	/**
	 * Gets the VolumeProvisioningTypeEnum.
	 *
	 * @param str
	 *            the str
	 * @return the VolumeProvisioningTypeEnum
	 */
	public static VolumeProvisionTypeEnum getVolumeProvisioningTypeEnum(String str) {

		// The case labels are the compile-time string constants of VolumeProvisionTypeConstants,
		// so matching is exact and case-sensitive against those values: "XP_TP" gives XP_TP, but
		// "xp_tp" gives UNKNOWN. Null throws NullPointerException.
		switch(str) { 
			case VolumeProvisionTypeConstants.XP_INTERNAL:
				return VolumeProvisionTypeEnum.XP_INTERNAL;
				
			case VolumeProvisionTypeConstants.XP_TP: 
				return VolumeProvisionTypeEnum.XP_TP;
	
			case VolumeProvisionTypeConstants.XP_EXTERNAL:
				return VolumeProvisionTypeEnum.XP_EXTERNAL;
				
			case VolumeProvisionTypeConstants.XP_SNAPSHOT: 
				return VolumeProvisionTypeEnum.XP_SNAPSHOT;

			case VolumeProvisionTypeConstants.XP_FICON: 
				return VolumeProvisionTypeEnum.XP_FICON;

	
		default: return VolumeProvisionTypeEnum.UNKNOWN;
		}
	}
	
	
	/**
	 * Gets the HostTypeEnum.
	 *
	 * @param str
	 *            the str
	 * @return the HostTypeEnum
	 */
	public static HostTypeEnum getHostTypeEnum(String str) {

		// Matches display labels exactly, including spacing and case: "Fibre Channel" gives FC and
		// "FCoE" gives FCOE, but "fibre channel" or "FC" give UNKNOWN. getHostType handles the
		// short codes.
		switch(str) {
		case "Fibre Channel":
			return HostTypeEnum.FC;
		case "FCoE":
			return HostTypeEnum.FCOE;
		case "iSCSI":
			return HostTypeEnum.ISCSI;

		default: return HostTypeEnum.UNKNOWN;
		}
	}
	
	/**
	 * Gets the Host TypeEnum.
	 * 
	 * @param str
	 *            the str
	 * @return the Host TypeEnum
	 */
	public static HostTypeEnum getHostType(String str) {
		
		// Null is checked first, then the short codes "FC", "ISCSI" and "FCOE" match ignoring
		// case, so "iscsi" gives ISCSI.
		if(str == null)
			return HostTypeEnum.UNKNOWN;
		if (str.equalsIgnoreCase("FC"))
			return HostTypeEnum.FC;
		else if (str.equalsIgnoreCase("ISCSI"))
			return HostTypeEnum.ISCSI;
		else if (str.equalsIgnoreCase("FCOE"))
			return HostTypeEnum.FCOE;
		else
			return HostTypeEnum.UNKNOWN;
	}
	
	/**
	 * Gets the priority Type Enum.
	 * 
	 * @param priority
	 *            the priority
	 * @return the priority TypeEnum
	 */
	public static OIUPriorityEnum getPriorityEnum(String priority) {

		// Exact lowercase match only, so "High" gives UNKNOWN; null throws NullPointerException.
		switch(priority) { 
			case "low":
				return OIUPriorityEnum.LOW;
				
			case "medium": 
				return OIUPriorityEnum.MEDIUM;
				
			case "high": 
				return OIUPriorityEnum.HIGH;	

		default: return OIUPriorityEnum.UNKNOWN;
		}
	}
}
