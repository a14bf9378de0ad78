/*
 * Holds the names, numbers and lookup tables used to reach a source array through its SMI-S (CIM
 * over WBEM) provider: namespace and ports, vendor CIM class and property names, and CIM status
 * codes. Static unmodifiable maps translate provider values into the program's own enums. Four map
 * methods wrap those lookups and fall back to a default for any key not in a table. The static
 * initializer blocks run in textual order and fill each map once, when the class loads.
 */
package com.zennoro.inform.oiu.oiusrcxp;

import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.OperationalStateEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.metricshub.wbem.javax.cim.UnsignedInteger16;

/**
 * 
 * Defines the constants used by the XP source array connection API.
 *
 */
public class XPApiConstants {
	
	public static final String XP_SMIS_NAMESPACE = "/root/smis/current";
	/**
	 * 5988 and 5989 are the standard WBEM ports for plain HTTP and HTTPS respectively.
	 */
	public static final int XP_SMIS_DEFAULT_UNSEC_PORT = 5988;
	public static final int XP_SMIS_DEFAULT_SEC_PORT = 5989;
	public static final int XP_SMIS_CONCRETE_JOB_TIMEOUT = 600;
	
	// classes
	
	public static final String XP_CLASSES_CIM_SYSTEMDEVICE = "CIM_SystemDevice";
	public static final String XP_CLASSES_HITACHI_STORAGESYSTEM = "HITACHI_StorageSystem";
	public static final String XP_CLASSES_HITACHI_STORAGESP = "HITACHI_StorageProcessorSystem";
	public static final String XP_CLASSES_HITACHI_FRONTENDFCPORT = "HITACHI_FCPort";
	public static final String XP_CLASSES_HITACHI_STORAGEVOLUME = "HITACHI_StorageVolume";
	public static final String XP_CLASSES_HITACHI_STOR_HDWR = "HITACHI_StorageHardwareID";
	public static final String XP_CLASSES_HITACHI_STRG_GROUP = "HITACHI_LunMaskingSCSIProtocolController";
	public static final String XP_CLASSES_HITACHI_STORAGE_HBA_MGMT_SERV = "HITACHI_StorageHardwareIDManagementService";
	public static final String XP_CLASSES_HITACHI_SCSIPC_STORAGEVOLUME = "HITACHI_SCSIPCForStorageVolume";
	public static final String XP_CLASSES_HITACHI_AUTHORIZED_TARGET = "HITACHI_AuthorizedTarget";
	public static final String XP_CLASSES_HITACHI_AUTHORIZED_PRIVILEGE = "HITACHI_AuthorizedPrivilege";
	public static final String XP_CLASSES_HITACHI_AUTHORIZED_SUBJECT = "HITACHI_AuthorizedSubject";
	public static final String XP_CLASSES_HITACHI_STRG_CONFIG_SERVICE = "HITACHI_StorageConfigurationService";
	public static final String XP_CLASSES_HITACHI_CTRL_CONFIG_SERVICE = "HITACHI_ControllerConfigurationService";
	public static final String XP_CLASSES_HITACHI_SW_IDENTITY = "HITACHI_InstalledSoftwareIdentity";
	public static final String XP_CLASSES_HITACHI_JOB = "HITACHI_ConcreteJob";
	public static final String XP_CLASSES_HITACHI_SCSIPC = "HITACHI_SCSIProtocolController";

	// Storage Array props
	
	public static final String XP_STORARRAY_SYSTEM = "System";
	/**
	 * Several constants below also hold "ElementName": the hardware host name, the volume name and
	 * the FC port name. Each is a separate constant, so changing one leaves the others as they
	 * are.
	 */
	public static final String XP_STORARRAY_PROP_INFO = "OtherIdentifyingInfo";
	public static final String XP_STORARRAY_PROP_NAME = "Name";
	public static final String XP_STORARRAY_PROP_MODEL = "ElementName";
	public static final String XP_STORARRAY_PROP_STATUS = "OperationalStatus";
	public static final String XP_STORARRAY_PROP_STATUS_DESC = "StatusDescriptions";
	public static final String XP_STORARRAY_IDTYPE = "IDType";
	public static final String XP_STORARRAY_SOFTWARE_VER= "VersionString";

	// Hardware props
	
	public static final String XP_STOR_HDWR_PROP_HOSTNAME = "ElementName";
	public static final String XP_STOR_HDWR_PROP_ID = "InstanceID";
	public static final String XP_STOR_HDWR_PROP_WWN = "StorageID";
	public static final String XP_STOR_HDWR_HOSTMODE = "HostMode";
	public static final String XP_STOR_HDWR_DEVICENUMBER = "DeviceNumber";
	public static final String XP_STOR_HDWR_JOBSTATUS = "JobStatus";
	public static final String XP_STOR_HDWR_JOBERRORCODE = "ErrorCode";

	// Volume props
	
	public static final String[] volProps = {
		"OtherIdentifyingInfo", "ElementName", "DeviceID", "ErrorMethodology", "OperationalStatus",
		"ThinlyProvisioned", "ConsistsOf", "ConsumableBlocks", "BlockSize", "Purpose", "Usage"
	};
	
	/**
	 * volProps above holds these same strings plus OtherIdentifyingInfo and OperationalStatus. The
	 * array and these constants are separate literals, so a renamed property must be changed in
	 * both.
	 */
	public static final String XP_VOLUME_PROP_NAME = "ElementName";
	public static final String XP_VOLUME_PROP_ID = "DeviceID";
	public static final String XP_VOLUME_RAID_METHODOLOGY = "ErrorMethodology";
	public static final String XP_VOLUME_THIN_PROVISION = "ThinlyProvisioned";
	public static final String XP_VOLUME_CONSUMABLE_BLOCK = "ConsumableBlocks";
	public static final String XP_VOLUME_BLOCK_SIZE = "BlockSize";
	public static final String XP_VOLUME_PURPOSE = "Purpose";
	public static final String XP_VOLUME_USAGE = "Usage";
	public static final String XP_VOLUME_CONSISTOF = "ConsistsOf";
	
	// WWN props
	
	public static final String XP_FCPORT_PROP_WWN = "PermanentAddress";
	public static final String XP_FCPORT_PROP_NAME = "ElementName";
	
	//Replication mapping constants
	public static final String HITACHI_VOLUME_USAGE_DELTA = "Delta Replica Pool Contributor";
	public static final String HITACHI_VOLUME_USAGE_LOCAL = "Local Replication Pool Contributor";
	public static final String HITACHI_VOLUME_USAGE_REMOTE = "Remote Replication Pool Contributor";
	/**
	 * Same numeric value as the code HostTypeMapping maps to FC.
	 */
	public static final UnsignedInteger16 HITACHI_ElementType = new UnsignedInteger16(2);
	
	/**
	 * UNKNOWN is the fallback of mapPortSecurity and is absent from both security maps.
	 */
	public enum SecurityProtoEnum {
		HTTPS, HTTP, UNKNOWN
	}

	/**
	 * Keyed by the secure flag: false gives HTTP and true gives HTTPS.
	 */
	public static Map<Boolean, SecurityProtoEnum> SecurityProtoMapping;
	
	static {
		Map<Boolean, SecurityProtoEnum> map = new HashMap<Boolean, SecurityProtoEnum>();
		
		// The literals are autoboxed to Boolean keys, which HashMap matches against any Boolean of
		// equal value.
		map.put(false, SecurityProtoEnum.HTTP);
		map.put(true, SecurityProtoEnum.HTTPS);
		
		SecurityProtoMapping = Collections.unmodifiableMap(map);
	}

	/**
	 * Maps each protocol to its enum name, "HTTPS" or "HTTP"; UNKNOWN has no entry.
	 */
	public static Map<SecurityProtoEnum, String> SecurityProtoMappingString;
	
	static {
		Map<SecurityProtoEnum, String> map = new HashMap<SecurityProtoEnum, String>();
		
		map.put(SecurityProtoEnum.HTTPS, SecurityProtoEnum.HTTPS.name());
		map.put(SecurityProtoEnum.HTTP, SecurityProtoEnum.HTTP.name());
		
		SecurityProtoMappingString = Collections.unmodifiableMap(map);
	}

	/**
	 * Maps each replication usage string to a numeric code, with the codes defined only here.
	 */
	public static Map<String, UnsignedInteger16> ReplicationMapping;
	
	static {
		Map<String, UnsignedInteger16> map = new HashMap<String, UnsignedInteger16>();
		
		map.put(HITACHI_VOLUME_USAGE_DELTA, new UnsignedInteger16(22));
		map.put(HITACHI_VOLUME_USAGE_LOCAL, new UnsignedInteger16(23));
		map.put(HITACHI_VOLUME_USAGE_REMOTE, new UnsignedInteger16(24));
		
		ReplicationMapping = Collections.unmodifiableMap(map);
	}

	/**
	 * Codes 0 through 18 follow the standard CIM OperationalStatus value map, and CIM_ONLINE lies
	 * outside that range. Only the codes listed in StatusMapping translate to a specific state.
	 */
	public static final UnsignedInteger16 CIM_UKNOWN = new UnsignedInteger16(0);
	public static final UnsignedInteger16 CIM_OTHER = new UnsignedInteger16(1);
	public static final UnsignedInteger16 CIM_OK = new UnsignedInteger16(2);
	public static final UnsignedInteger16 CIM_DEGRADED = new UnsignedInteger16(3);
	public static final UnsignedInteger16 CIM_STRESSED = new UnsignedInteger16(4);
	public static final UnsignedInteger16 CIM_PRE_FAILED = new UnsignedInteger16(5);
	public static final UnsignedInteger16 CIM_ERROR = new UnsignedInteger16(6);
	public static final UnsignedInteger16 CIM_NONRECOVER = new UnsignedInteger16(7);
	public static final UnsignedInteger16 CIM_STATRTING = new UnsignedInteger16(8);
	public static final UnsignedInteger16 CIM_STOPPING = new UnsignedInteger16(9);
	public static final UnsignedInteger16 CIM_STOPPED = new UnsignedInteger16(10);
	public static final UnsignedInteger16 CIM_IN_SERVICE = new UnsignedInteger16(11);
	public static final UnsignedInteger16 CIM_NO_CONTACT = new UnsignedInteger16(12);
	public static final UnsignedInteger16 CIM_LOST_COMM = new UnsignedInteger16(13);
	public static final UnsignedInteger16 CIM_ABORTED = new UnsignedInteger16(14);
	public static final UnsignedInteger16 CIM_DORMANT = new UnsignedInteger16(15);
	public static final UnsignedInteger16 CIM_SUPP_ENT_ERR = new UnsignedInteger16(16);
	public static final UnsignedInteger16 CIM_COMPLETED = new UnsignedInteger16(17);
	public static final UnsignedInteger16 CIM_POWER_MODE = new UnsignedInteger16(18);
	public static final UnsignedInteger16 CIM_ONLINE = new UnsignedInteger16(32769);
	
	/**
	 * Keys are fresh UnsignedInteger16 instances, so lookups rely on that class comparing by
	 * numeric value. Code 2 gives FC and 5 gives ISCSI.
	 */
	public static Map<UnsignedInteger16, HostTypeEnum> HostTypeMapping;
	
	static {
		Map<UnsignedInteger16, HostTypeEnum> map = new HashMap<UnsignedInteger16, HostTypeEnum>();
		
		map.put(new UnsignedInteger16(2), HostTypeEnum.FC);
		map.put(new UnsignedInteger16(5), HostTypeEnum.ISCSI);
		
		HostTypeMapping = Collections.unmodifiableMap(map);
	}
	
	public static Map<UnsignedInteger16, OperationalStateEnum> StatusMapping;
	
	static {
		// Must stay below the CIM_ constants it reads, since static initializers run top to
		// bottom. Codes 0, 1, 4, 7, 12, 14, 16, 17, 18 and 32769 have no entry and come back from
		// mapCIMStatus as UNKNOWN.
		Map<UnsignedInteger16, OperationalStateEnum> map = new HashMap<UnsignedInteger16, OperationalStateEnum>();
		
		map.put(CIM_OK, OperationalStateEnum.GOOD);
		map.put(CIM_DEGRADED, OperationalStateEnum.DEGRDED);
		map.put(CIM_DORMANT, OperationalStateEnum.DORMANT);
		map.put(CIM_ERROR, OperationalStateEnum.FAILED);
		map.put(CIM_LOST_COMM, OperationalStateEnum.LOST_COMMUNICATION);
		map.put(CIM_PRE_FAILED, OperationalStateEnum.PREDICTIVE_FAILURE);
		map.put(CIM_IN_SERVICE, OperationalStateEnum.RELOCATING);
		map.put(CIM_STATRTING, OperationalStateEnum.STARTING);
		map.put(CIM_STOPPED, OperationalStateEnum.STOPPED);
		map.put(CIM_STOPPING, OperationalStateEnum.STOPPING);
		
		StatusMapping = Collections.unmodifiableMap(map);
	}


	public enum XP_TYPE {
		P9500, XP24000, XP20000, XP12000, XP10000
	}

	public enum HDS_TYPE {
		VSP, USP_V, USPVM, USP, NSC
	}

	public enum HDSFAMILY_TYPE {
		XP, HDS
	}


	/**
	 * Both Boolean values are mapped, so only a null flag reaches the UNKNOWN fallback; the
	 * HashMap behind the view accepts null in containsKey.
	 */
	public static SecurityProtoEnum mapPortSecurity(Boolean secure) {
		return SecurityProtoMapping.containsKey(secure) ? SecurityProtoMapping.get(secure) : SecurityProtoEnum.UNKNOWN;
	}

	/**
	 * Falls back to "HTTP" for UNKNOWN or null, so SecurityProtoEnum.UNKNOWN yields "HTTP".
	 */
	public static String mapPortSecurityString(SecurityProtoEnum portProto) {
		return SecurityProtoMappingString.containsKey(portProto) ? SecurityProtoMappingString.get(portProto) : SecurityProtoEnum.HTTP.name();
	}
	
	/**
	 * Any code other than 2 or 5, null included, yields HostTypeEnum.UNKNOWN; for example, 3 gives
	 * UNKNOWN.
	 */
	public static HostTypeEnum mapElementType(UnsignedInteger16 elementType) {
		return HostTypeMapping.containsKey(elementType) ? HostTypeMapping.get(elementType) : HostTypeEnum.UNKNOWN;
	}

	/**
	 * For example, CIM_DEGRADED (3) gives DEGRDED, while CIM_ONLINE (32769) has no entry and gives
	 * UNKNOWN.
	 */
	public static OperationalStateEnum mapCIMStatus(UnsignedInteger16 status) {
		return StatusMapping.containsKey(status) ? StatusMapping.get(status) : OperationalStateEnum.UNKNOWN;
	}
}
