/*
 * Turns enum values from the migration model into the strings shown or sent elsewhere, with one
 * static method per enum, plus three that turn booleans into "yes" or "no". Each method is a
 * switch whose default branch supplies a fallback such as "unknown", "Unknown", "standalone" or
 * "host", so constants without a case of their own still get a string. Some methods return
 * literals; others return values from the *StringConstants and *Constants classes, so that text is
 * defined in one place. Only five methods check for null first; the other switch methods pass the
 * argument straight to switch, which throws NullPointerException for null.
 */
package com.zennoro.inform.oiu.utils;

public class EnumToStringConverter {

    /**
     * Null and any constant other than CLUSTER both give "standalone", so the result cannot tell a
     * missing value from a non-cluster one.
     */
    public static String getNodeTypeString(NodeTypeEnum val) {
        if (val == null) {
            return "standalone";
        }
        switch (val) {

        case CLUSTER:
            return "cluster";
        default:
            return "standalone";
        }
    }

    /**
     * Only PEER_PORT gives "peer"; HOST_PORT and null give "host", the same texts that
     * HostPortTypeStringConstants holds.
     */
    public static String getHostPortTypeString(HostPortTypeEnum val) {
        if (val == null) {
            return "host";
        }
        switch (val) {

        case PEER_PORT:
            return "peer";
        default:
            return "host";
        }
    }

    /**
     * DEDUP maps to "dedupe", with a trailing e rather than the constant name in lower case; null
     * and unlisted constants give "unknown".
     */
    public static String getProvisioningTypeString(ProvisioningTypeEnum val) {
        if (val == null) {
            return "unknown";
        }
        switch (val) {

        case FULL:
            return "full";
        case THIN:
            return "thin";
        case DEDUP:
            return "dedupe";
        default:
            return "unknown";
        }
    }

    /**
     * RAID levels gain a "v" prefix, so RAID5 becomes "vraid5"; a null argument throws
     * NullPointerException, since nothing checks for null before the switch.
     */
    public static String getRedundancyString(VolumeRedundancyEnum val) {
        switch (val) {
        case RAID0:
            return "vraid0";
        case RAID1:
            return "vraid1";
        case RAID5:
            return "vraid5";
        case RAID6:
            return "vraid6";
        default:
            return "unknown";

        }
    }

	/**
	 * MINIMALLY_DISRUPTIVE and ALMOST_ONLINE are shortened to "MDM" and "AO", while OFFLINE and
	 * ONLINE are spelled out in lower case.
	 */
	public static String getMigrationTypeString(MigrationTypeEnum val) {
        switch (val) {
        	case OFFLINE:
        		return "offline";
        	case ONLINE:
        		return "online";
        	case MINIMALLY_DISRUPTIVE:
        		return "MDM";
        	case ALMOST_ONLINE:
        		return "AO";
        default:
            return "unknown";
        }
    }
	
	/**
	 * Four completion states get their lower-case names; any other constant gives "unknown".
	 */
	public static String getMigrationStatusString(MigrationCompletionStatus val){
        switch (val) {
        	case ABORTED:
        		return "aborted";
        	case FAILED:
        		return "failed";
        	case SUCCESS:
        		return "success";
        	case RUNNING:
        		return "running";
        	default:
                return "unknown";
        }
	}

    public static String getVolumeTypeString(VolumeProvisionTypeEnum val) {
        switch (val) {
        default:
            return "unknown";
        }
    }
    
    /**
     * true gives "yes" and false gives "no"; volIsInVVSet and getMigrationProgressStateString
     * below apply the same rule.
     */
    public static String getThpStateString(boolean thp) {
        if (thp) {
           return "yes";
        } else {
           return "no";
        }
    }
    
    public static String volIsInVVSet(boolean isInVVSet) {
        if (isInVVSet) {
           return "yes";
        } else {
           return "no";
        }
    }
    
    public static String getMigrationProgressStateString(boolean migProgress) {
        if (migProgress) {
           return "yes";
        } else {
           return "no";
        }
    }
	
    /**
     * FC, IN_FILTER, NL and SSD return their DeviceTypeStringConstants text;
     * DeviceTypeEnum.UNKNOWN has no case of its own, takes the default branch and yields
     * "unknown".
     */
    public static String getDeviceTypeString(DeviceTypeEnum type) {
    	  switch (type) {
        case FC:
            return DeviceTypeStringConstants.FC_STR;
        case IN_FILTER:
            return DeviceTypeStringConstants.IN_FILTER_STR;
        case NL:
            return DeviceTypeStringConstants.NL_STR;
        case SSD:
            return DeviceTypeStringConstants.SSD_STR;    
        default:
            return DeviceTypeStringConstants.UNKNOWN;
        }
    }
    
    
    public static String getVolTypeString(VolumeProvisionTypeEnum type) {
        return "unknown";
    }
    
    /**
     * Each OPEN_* emulation and UNSUPPORTED maps to the same-named EmulationTypeConstants value;
     * other constants give "Unknown", with a capital U, unlike the lower-case fallback most
     * methods here use.
     */
    public static String getVolEmulationTypeConstants(VolumeEmulationTypeEnum type) {
    	switch (type) {
    	case OPEN_3:
    		return EmulationTypeConstants.OPEN_3;
    	case OPEN_8:
    		return EmulationTypeConstants.OPEN_8;
    	case OPEN_9:
    		return EmulationTypeConstants.OPEN_9;
    	case OPEN_E:
    		return EmulationTypeConstants.OPEN_E;
    	case OPEN_L:
    		return EmulationTypeConstants.OPEN_L;
    	case OPEN_V:
    		return EmulationTypeConstants.OPEN_V;
        case UNSUPPORTED:
            return EmulationTypeConstants.UNSUPPORTED;
        default:
            return EmulationTypeConstants.UNKNOWN;
        }
    }
    

	/**
	 * Most systems map to an upper-case token, but WINDOWS_SERVER_2008 gives "Windows 2008/2008
	 * R2" and APPLE_MAC_OS_X, OPENVMS and TRU64_UNIX give lower-case short names such as "tru64";
	 * a constant with no case here, for example NETWARE, gives "unknown".
	 */
	public static String getOperatingSystemString(OperatingSystemsEnum os) {
        switch (os) {
        case HP_UX:
        	return "HPUX";
        case IBM_AIX:
        	return "IBMAIX";
        case LINUX:
            return "LINUX";
        case SOLARIS:
        	return "SOLARIS";
        case VMWARE:
            return "VMWARE";
        case WINDOWS:
        	return "WINDOWS";
        case WINDOWS_SERVER_2008:
        	return "Windows 2008/2008 R2";
        case APPLE_MAC_OS_X:
        	return "macosx";
        case OPENVMS:
        	return "openvms";
        case TRU64_UNIX:
        	return "tru64";           
        default:
            return "unknown";
        }
    }
	
	/**
	 * Null, UNKNOWN and unlisted states all give "Unknown"; the listed states become title-case
	 * words, so LOST_COMMUNICATION is rendered as "Lost Communication".
	 */
	public static String getOperationalStateString(OperationalStateEnum state) {
		if (state == null) {
			return "Unknown";
		}
		switch (state) {
		case DEGRDED:
			return "Degraded";
		case FAILED:
			return "Failed";
		case GOOD:
			return "Good";
		case DORMANT:
			return "Dormant";
		case LOST_COMMUNICATION:
			return "Lost Communication";
		case PREDICTIVE_FAILURE:
			return "Predictive Failure";
		case RELOCATING:
			return "Relocating";
		case STARTING:
			return "Starting";
		case STOPPED:
			return "Stopped";
		case STOPPING:
			return "Stopping";
		case UNKNOWN:
			return "Unknown";
		default:
			return "Unknown";
		}
	}
	
	/**
	 * States are lower case with underscores dropped, so IMPORT_COMPLETE gives "importcomplete",
	 * except IMPORTING_SUBSET and SUBSET_SUCCESS, which are reordered to "subsetimporting" and
	 * "subsetimportsuccess".
	 */
	public static String getMigrationStateString(MigrationState state) {
		switch (state) {
		case FAILED:
			return "failed";
		case IMPORT_COMPLETE:
			return "importcomplete";
		case IMPORTING:
			return "importing";
		case RESTARTING:
			return "restarting";
		case NOT_STARTED:
			return "notstarted";
		case PREPARATION_COMPLETE:
			return "preparationcomplete";
		case PREPARATION_FAILED:
			return "preparationfailed";
		case PREPARING:
			return "preparing";
		case STALLED:
			return "stalled";
		case UNPRESENTING:
			return "unpresenting";
		case IMPORTING_SUBSET:
			return "subsetimporting";
		case SUBSET_SUCCESS:
			return "subsetimportsuccess";
		case VALIDATING:
			return "validating";
		default:
			return "unknown";
		}
	}

	/**
	 * Only UNZONED and UNPRESENTING have strings of their own; any other interim state gives
	 * "unknown".
	 */
	public static String getMigrationInterimState(MigrationInterimState state) {
		switch (state) {
		case UNZONED:
			return "unzoned";
		case UNPRESENTING:
			return "unpresenting";            
			default:
			return "unknown";
		}
	}
	
	/**
	 * TPAR gives "3PAR"; the other listed arrays return their constant name unchanged, keeping the
	 * mixed case of XiV.
	 */
	public static String getSourceArrayTypeString(SourceArrayTypeEnum src) {
		switch (src) {
		case XP:
			return "XP";
		case HDS:
			return "HDS";
		case VNX:
			return "VNX";
		case CX:
			return "CX";
		case TPAR:
			return "3PAR";
		case VMAX:
			return "VMAX";
		case XiV:
			return "XiV";
		case MSA:
			return "MSA";
		default:
			return "UNKNOWN";
		}
	}
	
	/**
	 * Each of the three CertificateFieldEnum constants has a case, so none of them reaches the
	 * "UNKNOWN" default.
	 */
	public static String getCertificateFieldString(CertificateFieldEnum crc) {
		switch (crc) {
		case SUBJECT:
			return CertificateFieldStringConstants.SUBJECT_STR;
		case SUBJECTALT:
			return CertificateFieldStringConstants.SUBJECTALT_STR;
		case NONE:
			return CertificateFieldStringConstants.NONE_STR;
		default:
			return CertificateFieldStringConstants.UNKNOWN_STR;
		}
	}

	/**
	 * Each of the nine CertificateFieldSubjectAltEnum constants maps to its
	 * CertificateFieldSubjectAltStringConstants value, so none of them reaches the "unknown"
	 * default.
	 */
	public static String getSubjectAltFieldString(CertificateFieldSubjectAltEnum sal) {
		switch (sal) {
		case RFC822NAME:
			return CertificateFieldSubjectAltStringConstants.RFC822NAME_STR;
		case DNSNAME:
			return CertificateFieldSubjectAltStringConstants.DNSNAME_STR;
		case DIRECTORYNAME:
			return CertificateFieldSubjectAltStringConstants.DIRECTORYNAME_STR;
		case EDIPARTYNAME:
			return CertificateFieldSubjectAltStringConstants.EDIPARTYNAME_STR;
		case OTHERNAME:
			return CertificateFieldSubjectAltStringConstants.OTHERNAME_STR;
		case X400ADDRESS:
			return CertificateFieldSubjectAltStringConstants.X400ADDRESS_STR;
		case IPADDRESS:
			return CertificateFieldSubjectAltStringConstants.IPADDRESS_STR;
		case URI:
			return CertificateFieldSubjectAltStringConstants.URI_STR;
		case REGISTEREDID:
			return CertificateFieldSubjectAltStringConstants.REGISTEREDID_STR;
		default:
			return CertificateFieldSubjectAltStringConstants.UNKNOWN_STR;
		}
	}
	
	/**
	 * Only TPAR has a case; the enum's other constant, UNKNWON, falls to the default and gives
	 * "UNKNOWN".
	 */
	public static String getDestinationArrayTypeString(DestinationArrayTypeEnum dst) {
		switch (dst) {
		case TPAR:
			return DestinationArrayTypeStringConstants.TPAR_STR;
		default:
			return DestinationArrayTypeStringConstants.UNKNOWN_STR;
		}
	}
	
	/**
	 * FC gives "Fibre Channel" through HostTypeConstants; HostTypeEnum.UNKNOWN has no case and
	 * reaches the default, which returns the same "Unknown" text.
	 */
	public static String getHostType(HostTypeEnum type) {
		  switch (type) {
		case FC:
			return  HostTypeConstants.FC;
		case ISCSI:
			return  HostTypeConstants.ISCSI;
		case FCOE:
			return  HostTypeConstants.FCOE;
		default:
			return HostTypeConstants.UNKNOWN;
	
		}
	}
	  
	/**
	 * Gives the same mapping as getHostMode below except for HP_UX, which gives
	 * HostModeConstants.HPUX ("HPUX") here and HostModeConstants.HP ("HP") there.
	 */
	public static String getHostModes(OperatingSystemsEnum mode) {
		switch (mode){
		case HP_UX:
			return HostModeConstants.HPUX;
		case IBM_AIX:
			return HostModeConstants.AIX;
		case LINUX:
			return HostModeConstants.LINUX;
		case SOLARIS:
			return HostModeConstants.SOLARIS;
		case VMWARE:
			return HostModeConstants.VMWARE;
		case WINDOWS:
			return HostModeConstants.WINDOWS;
		case WINDOWS_SERVER_2008:
			return HostModeConstants.WINDOWS_EXTENSION;
		case OPENVMS:
			return HostModeConstants.OPENVMS;
		case TRU64_UNIX:
			return HostModeConstants.TRU64;
		case NETWARE:
			return HostModeConstants.NETWARE;
		case INFORM:
			return HostModeConstants.INFORM;
		case UVM:
			return HostModeConstants.UVM;
		case VMWARE_EXTENSION:
			return HostModeConstants.VMWARE_EXTENSION;
		default:
			return HostModeConstants.UNKNOWN;
		}
	}
	
	
	/**
	 * Operating systems without a case here, such as APPLE_MAC_OS_X, give "Unknown".
	 */
	public static String getHostMode(OperatingSystemsEnum mode) {
		switch (mode){
		case HP_UX:
			return HostModeConstants.HP;
		case IBM_AIX:
			return HostModeConstants.AIX;
		case LINUX:
			return HostModeConstants.LINUX;
		case SOLARIS:
			return HostModeConstants.SOLARIS;
		case VMWARE:
			return HostModeConstants.VMWARE;
		case WINDOWS:
			return HostModeConstants.WINDOWS;
		case WINDOWS_SERVER_2008:
			return HostModeConstants.WINDOWS_EXTENSION;
		case OPENVMS:
			return HostModeConstants.OPENVMS;
		case TRU64_UNIX:
			return HostModeConstants.TRU64;
		case NETWARE:
			return HostModeConstants.NETWARE;
		case INFORM:
			return HostModeConstants.INFORM;
		case UVM:
			return HostModeConstants.UVM;
		case VMWARE_EXTENSION:
			return HostModeConstants.VMWARE_EXTENSION;
		default:
			return HostModeConstants.UNKNOWN;
		}
	}
	
	/**
	 * SOURCE gives "SourceArray" and DESTINATION gives "DestinationArray"; any other plugin type
	 * gives "unknown".
	 */
	public static String getPluginServiceType(PluginTypeEnum type) {
        switch (type) {
        case SOURCE:
            return "SourceArray";
        case DESTINATION:
        	return "DestinationArray";
        default:
            return "unknown";
        }
	}
	
	/**
	 * The null check comes first, so null gives "unknown", the same as any priority without a
	 * case.
	 */
	public static String getPriorityString(OIUPriorityEnum val) {
        if (val == null) {
            return "unknown";
        }
        switch (val) {

        case LOW:
            return "low";
        case MEDIUM:
            return "medium";
        case HIGH:
            return "high";
        default:
            return "unknown";
        }
    }

}
