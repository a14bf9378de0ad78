/*
 * Collects the SMI-S namespace and port settings, CIM class and property names, and CIM status
 * codes for an XiV source array, together with lookup tables that turn CIM numeric codes and
 * protocol flags into the program's enums and strings. Each table is filled once by a static
 * initializer and wrapped unmodifiable. Each map method checks containsKey before get, so a code
 * the table lacks, null included, falls back to a fixed default instead of null. The status tables
 * rely on the CIM_* code fields declared above them.
 */
package com.zennoro.inform.oiu.oiusrcxiv;

import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.OperationalStateEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.metricshub.wbem.javax.cim.UnsignedInteger16;

/**
 * 
 * OIU constants specific for IBM XiV source array.
 *
 */
public class XiVApiConstants {

	// SMI-S client config
	public static final String		XiV_SMIS_NAMESPACE					= "/root/ibm";
	/**
	 * 5988 and 5989 are the standard WBEM CIM-XML ports for plain HTTP and HTTPS; mapPortSecurity
	 * below turns the matching secure flag into the protocol enum.
	 */
	public static final int			XiV_SMIS_DEFAULT_UNSEC_PORT			= 5988;
	public static final int			XiV_SMIS_DEFAULT_SEC_PORT			= 5989;
	public static final int			XiV_SMIS_CONCRETE_JOB_TIMEOUT		= 600;
	public static final String		XiV_CLASSES_CIM_SYSTEMDEVICE		= "CIM_SystemDevice";
	// Gen2 types SystemManufacturer
	public static final String		XiV_GEN2_2810_A14					= "IBM.2810.A14";
	public static final String		XiV_GEN2_2812_A14					= "IBM.2812.A14";	
	// Gen3 types SystemManufacturer
	public static final String		XiV_GEN3_2810_114					= "IBM.2810.114";
	public static final String		XiV_GEN3_2810_214					= "IBM.2810.214";
	public static final String		XiV_GEN3_2812_114					= "IBM.2812.114";
	public static final String		XiV_GEN3_2812_214					= "IBM.2812.214";
	
	/**
	 * enum for XiV array type
	 *
	 */
	public static enum XiV_TYPE {
		/**
		 * Only GEN2 overrides isXiVGen2, so GEN2 answers true while UNKNOWN and GEN3 fall through
		 * to the default false.
		 */
		UNKNOWN, GEN3, GEN2 {
			@Override
			public boolean isXiVGen2() {
				return true;
			}
		};

		public boolean isXiVGen2() {
			return false;
		}
	};

	// CIM_DATA	
	public static final String	XiV_CLASSES_IBMTSDS_STORAGESYSTEM	= "IBMTSDS_StorageSystem";
	public static final String	XiV_CLASSES_IBMTSDS_STORAGESP		= "IBMTSDS_StorageProcessorSystem";
	public static final String	XiV_CLASSES_IBMTSDS_FRONTENDFCPORT	= "IBMTSDS_FCPort";
	public static final String	XiV_CLASSES_IBMTSDS_STORAGEVOLUME	= "IBMTSDS_SEVolume";
	public static final String	XiV_CLASSES_IBMTSDS_STOR_HDWR		= "IBMTSDS_StorageHardwareID";
	public static final String	XiV_CLASSES_IBMTSDS_STRG_GROUP		= "IBMTSDS_LunMaskingSCSIProtocolController";
	public static final String	XiV_CLASSES_IBMTSDS_STORAGE_HBA_MGMT_SERV	= "IBMTSDS_StorageHardwareIDManagementService";
	public static final String	XiV_CLASSES_IBMTSDS_SCSIPC_STORAGEVOLUME	= "IBMTSDS_SCSIPCForStorageVolume";
	public static final String	XiV_CLASSES_IBMTSDS_AUTHORIZED_TARGET		= "IBMTSDS_AuthorizedTarget";
	public static final String	XiV_CLASSES_IBMTSDS_AUTHORIZED_PRIVILEGE	= "IBMTSDS_Privilege";
	public static final String	XiV_CLASSES_IBMTSDS_AUTHORIZED_SUBJECT		= "IBMTSDS_AuthorizedSubject";	
	public static final String	XiV_CLASSES_IBMTSDS_SCSI_ProtocolCtr 				= "IBMTSDS_SCSIProtocolController";
	public static final String	XiV_CLASSES_IBMTSDS_ProtocolCtrSEUnit 				= "IBMTSDS_ProtocolControllerForSEUnit";
	public static final String	XiV_CLASSES_IBMTSDS_STRG_CONFIG_SERVICE 			= "IBMTSDS_StorageConfigurationService";
	public static final String	XiV_CLASSES_IBMTSDS_CTRL_CONFIG_SERVICE 			= "IBMTSDS_ControllerConfigurationService";
	public static final String	XiV_CLASSES_IBMTSDS_Client_Setting_Data 			= "IBMTSDS_StorageClientSettingData";
	public static final String 	XiV_CLASSES_IBMTSDS_SW_IDENTITY 					= "IBMTSDS_InstalledSoftwareIdentity";
	public static final String 	XiV_CLASSES_IBMTSDS_JOB 							= "IBMTSDS_ConcreteJob";

	//	PROPERTY		
	public static final String	XiV_STORARRAY_SYSTEM			= "System";
	/**
	 * WWN and name share the CIM property Name, so a lookup by either constant reads the same
	 * property.
	 */
	public static final String	XiV_STORARRAY_PROP_WWN			= "Name";
	public static final String	XiV_STORARRAY_PROP_NAME			= "Name";	
	public static final String	XiV_STORARRAY_PROP_MODEL		= "ElementName";
	public static final String	XiV_STORARRAY_PROP_STATUS		= "OperationalStatus";	
	public static final String	XiV_STORARRAY_IDTYPE			= "IDType";
	public static final String	XiV_STORARRAY_SOFTWARE_VER		= "VersionString";	
	public static final String	XiV_STORARRAY_FIRMWARE_VER		= "CodeLevel";
	public static final String 	XiV_STORARRAY_SYSTEM_NAME   	= "SystemName";
	public static final String   XiV_STORARRAY_OTHER_INFO  		= "OtherIdentifyingInfo";

	//	VOLUME (LUN)
	public static final String[]volProps = {
		XiV_STORARRAY_PROP_NAME,
		XiVApiConstants.XiV_VOLUME_PROP_NAME,
		XiVApiConstants.XiV_VOLUME_PROP_ID,
		XiV_STORARRAY_PROP_STATUS,
		XiVApiConstants.XiV_VOLUME_SIZE_BYTES
	};	
	/**
	 * The volume constants are compile-time string constants, so volProps above gets their values
	 * even though they are declared after it; a non-constant initializer here would leave null in
	 * that array.
	 */
	public static final String	XiV_VOLUME_PROP_NAME		= "ElementName";
	public static final String	XiV_VOLUME_PROP_ID   		= "DeviceID";
	public static final String	XiV_VOLUME_RAID_METHODOLOGY	= "ErrorMethodology";
	public static final String	XiV_VOLUME_THIN_PROVISION	= "ThinlyProvisioned";
	public static final String	XiV_VOLUME_SIZE_BYTES		= "Size";
	public static final String	XiV_VOLUME_BLOCK_SIZE		= "BlockSize";
	
	// FCPort    	
	public static final String	XiV_FCPORT_PROP_WWN			= "PermanentAddress";
	public static final String	XiV_FCPORT_PROP_NAME		= "ElementName";
	
	//Storage Hadware ID/Host
	public static final String	XiV_STOR_HDWR_PROP_HOSTNAME		="ElementName";
	public static final String	XiV_STOR_HDWR_PROP_ID			="InstanceID";
	public static final String  XiV_STOR_HDWR_Storage_ID    	 ="StorageID";
	public static final String	XiV_HOST_PROP_ID   			= "DeviceID";
	public static final String	XiV_STOR_HDWR_PROP_WWN			="PortIDs";
	public static final String	XiV_STOR_HDWR_HOSTMODE			="ClientType";
	public static final String  XiV_STOR_HDWR_DEVICENUMBER       = "DeviceNumber"; 
	public static final String  XiV_STOR_HDWR_JOBSTATUS          = "JobStatus";
	public static final String  XiV_STOR_HDWR_JOBERRORCODE       = "ErrorCode";
	// LUN MASKING
	public static final String	XiV_HOST_PRIVILEGE_ELEMENT	= "PrivilegedElement";
	public static final String 	XiV_HOST_PRIVILEGE             = "Privilege";

	
	// SECURITY PROTOCOL
	public static enum SecurityProtoEnum {

		HTTPS, HTTP, UNKNOWN
	};
	/**
	 * Maps the secure flag to a protocol, true to HTTPS and false to HTTP; it is read through
	 * mapPortSecurity, which covers keys the map lacks.
	 */
	public static Map<Boolean,SecurityProtoEnum> SecurityProtoMapping;
	static
	{
		Map<Boolean,SecurityProtoEnum> aMap = new HashMap<Boolean,SecurityProtoEnum>();
		aMap.put(false, SecurityProtoEnum.HTTP);
		aMap.put(true, SecurityProtoEnum.HTTPS);
		
		SecurityProtoMapping = Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * Maps each protocol to its constant name; UNKNOWN has no entry, so mapPortSecurityString
	 * sends it to the HTTP default.
	 */
	public static Map<SecurityProtoEnum,String> SecurityProtoMappingString;
	static
	{
		Map<SecurityProtoEnum,String> aMap = new HashMap<SecurityProtoEnum,String>();
		aMap.put(SecurityProtoEnum.HTTPS, SecurityProtoEnum.HTTPS.name());
		aMap.put(SecurityProtoEnum.HTTP, SecurityProtoEnum.HTTP.name());
		SecurityProtoMappingString = Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * Checks containsKey first, so a null flag, which has no entry, gives UNKNOWN rather than
	 * null; for example true gives HTTPS and false gives HTTP.
	 */
	public static SecurityProtoEnum mapPortSecurity(final Boolean secure)
	{
		if (SecurityProtoMapping.containsKey(secure))
		{
			return SecurityProtoMapping.get(secure);
		}
		else
		{
			return SecurityProtoEnum.UNKNOWN;	
		}
	}
	/**
	 * Returns the protocol's name text, so HTTPS gives "HTTPS"; UNKNOWN and null are not keys and
	 * come back as "HTTP", not "UNKNOWN".
	 */
	public static String mapPortSecurityString(SecurityProtoEnum portProto)
	{
		if (SecurityProtoMappingString.containsKey(portProto))
		{
			return SecurityProtoMappingString.get(portProto);
		}
		else
		{
			return SecurityProtoEnum.HTTP.name();	
		}
	}

	
	/**
	 * Numbered 0 to 18 in step with the CIM OperationalStatus codes; CIM_ONLINE is 0x8001, decimal
	 * 32769, and is not a key in StatusMapping, so mapCIMStatus returns UNKNOWN for it.
	 */
	public static final UnsignedInteger16		CIM_UKNOWN											= new UnsignedInteger16(0);
	public static final UnsignedInteger16		CIM_OTHER											= new UnsignedInteger16(1);		
	public static final UnsignedInteger16		CIM_OK												= new UnsignedInteger16(2);	
	public static final UnsignedInteger16		CIM_DEGRADED										= new UnsignedInteger16(3);
	public static final UnsignedInteger16		CIM_STRESSED										= new UnsignedInteger16(4);
	public static final UnsignedInteger16		CIM_PRE_FAILED										= new UnsignedInteger16(5);
	public static final UnsignedInteger16		CIM_ERROR											= new UnsignedInteger16(6);
	public static final UnsignedInteger16		CIM_NONRECOVER										= new UnsignedInteger16(7);
	public static final UnsignedInteger16		CIM_STATRTING										= new UnsignedInteger16(8);
	public static final UnsignedInteger16		CIM_STOPPING										= new UnsignedInteger16(9);
	public static final UnsignedInteger16		CIM_STOPPED											= new UnsignedInteger16(10);
	public static final UnsignedInteger16		CIM_IN_SERVICE										= new UnsignedInteger16(11);
	public static final UnsignedInteger16		CIM_NO_CONTACT										= new UnsignedInteger16(12);
	public static final UnsignedInteger16		CIM_LOST_COMM										= new UnsignedInteger16(13);
	public static final UnsignedInteger16		CIM_ABORTED											= new UnsignedInteger16(14);
	public static final UnsignedInteger16		CIM_DORMANT											= new UnsignedInteger16(15);
	public static final UnsignedInteger16		CIM_SUPP_ENT_ERR									= new UnsignedInteger16(16);
	public static final UnsignedInteger16		CIM_COMPLETED										= new UnsignedInteger16(17);
	public static final UnsignedInteger16		CIM_POWER_MODE										= new UnsignedInteger16(18);
	public static final UnsignedInteger16		CIM_ONLINE											= new UnsignedInteger16(0x8001);			
	
	/**
	 * Keys are new UnsignedInteger16 instances, so lookups depend on UnsignedInteger16 comparing
	 * by value: element type 2 gives FC, 5 gives ISCSI, and mapElementType turns any other code
	 * into UNKNOWN.
	 */
	public static Map<UnsignedInteger16,HostTypeEnum> HostTypeMapping	;
	static
	{
		Map<UnsignedInteger16,HostTypeEnum> aMap = new HashMap<UnsignedInteger16,HostTypeEnum>();
		aMap.put(new UnsignedInteger16(2), HostTypeEnum.FC);
		aMap.put(new UnsignedInteger16(5), HostTypeEnum.ISCSI);
		
		HostTypeMapping = Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * Ten codes map to states, with CIM_IN_SERVICE becoming RELOCATING; CIM_UKNOWN, CIM_OTHER,
	 * CIM_STRESSED, CIM_ONLINE and the other unlisted codes are absent and map to UNKNOWN.
	 */
	public static Map<UnsignedInteger16,OperationalStateEnum> StatusMapping	;
	static{
		// The CIM_* keys are objects, not compile-time constants, so they are initialized in
		// textual order and must stay declared above this block, or the map would receive null
		// keys.
		Map<UnsignedInteger16,OperationalStateEnum> aMap = new HashMap<UnsignedInteger16,OperationalStateEnum>();
		
		aMap.put(CIM_OK, OperationalStateEnum.GOOD);
		aMap.put(CIM_DEGRADED, OperationalStateEnum.DEGRDED);
		aMap.put(CIM_DORMANT, OperationalStateEnum.DORMANT);
		aMap.put(CIM_ERROR, OperationalStateEnum.FAILED);
		aMap.put(CIM_LOST_COMM, OperationalStateEnum.LOST_COMMUNICATION);
		aMap.put(CIM_PRE_FAILED, OperationalStateEnum.PREDICTIVE_FAILURE);
		aMap.put(CIM_IN_SERVICE, OperationalStateEnum.RELOCATING);
		aMap.put(CIM_STATRTING, OperationalStateEnum.STARTING);
		aMap.put(CIM_STOPPED, OperationalStateEnum.STOPPED);
		aMap.put(CIM_STOPPING, OperationalStateEnum.STOPPING);
		
		StatusMapping =  Collections.unmodifiableMap(aMap);
	}	
	
	/**
	 * Uses the same ten keys as StatusMapping, with text spelled like the matching enum constant,
	 * DEGRDED included; a code added to one map must go into the other too, or mapCIMStatus and
	 * mapCIMStatusDesc disagree.
	 */
	public static Map<UnsignedInteger16,String> StatusDescMapping	;
	static{
		Map<UnsignedInteger16,String> aMap = new HashMap<UnsignedInteger16,String>();
		
		aMap.put(CIM_OK, "GOOD");
		aMap.put(CIM_DEGRADED, "DEGRDED");
		aMap.put(CIM_DORMANT, "DORMANT");
		aMap.put(CIM_ERROR, "FAILED");
		aMap.put(CIM_LOST_COMM, "LOST_COMMUNICATION");
		aMap.put(CIM_PRE_FAILED, "PREDICTIVE_FAILURE");
		aMap.put(CIM_IN_SERVICE, "RELOCATING");
		aMap.put(CIM_STATRTING, "STARTING");
		aMap.put(CIM_STOPPED, "STOPPED");
		aMap.put(CIM_STOPPING, "STOPPING");
		
		StatusDescMapping =  Collections.unmodifiableMap(aMap);
	}
	
	// usage strings of replication pool contributor volumes
	public static final String	IBMTSDS_VOLUME_USAGE_DELTA				= "Delta Replica Pool Contributor";
	public static final String	IBMTSDS_VOLUME_USAGE_LOCAL				= "Local Replication Pool Contributor";
	public static final String	IBMTSDS_VOLUME_USAGE_REMOTE				= "Remote Replication Pool Contributor";
	
	/**
	 * Equal in value to the key HostTypeMapping maps to FC, so mapElementType(IBMTSDS_ElementType)
	 * returns FC.
	 */
	public static final UnsignedInteger16 IBMTSDS_ElementType = new UnsignedInteger16(2) ;
	
	/**
	 * Keys are the exact usage strings above, matched case-sensitively, each paired with its own
	 * code of 22, 23 or 24.
	 */
	public static Map<String,UnsignedInteger16> ReplicationMapping;
	static{
		Map<String,UnsignedInteger16> aMap = new HashMap<String,UnsignedInteger16>();
		
		aMap.put(IBMTSDS_VOLUME_USAGE_DELTA, new UnsignedInteger16(22));
		aMap.put(IBMTSDS_VOLUME_USAGE_LOCAL, new UnsignedInteger16(23));
		aMap.put(IBMTSDS_VOLUME_USAGE_REMOTE, new UnsignedInteger16(24));
		
		ReplicationMapping =  Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * For example new UnsignedInteger16(5) gives ISCSI, while 3 or null gives UNKNOWN.
	 */
	public static HostTypeEnum mapElementType(UnsignedInteger16 elementType)
	{
		if (HostTypeMapping.containsKey(elementType))
		{
			return HostTypeMapping.get(elementType);
		}
		else
		{
			return HostTypeEnum.UNKNOWN;
		}
	}
	
	/**
	 * For example CIM_DEGRADED gives DEGRDED, while CIM_OTHER, CIM_ONLINE or null give UNKNOWN.
	 */
	public static OperationalStateEnum mapCIMStatus(UnsignedInteger16 status)
	{
		if (StatusMapping.containsKey(status))
		{
			return StatusMapping.get(status);
		}
		else
		{
			return OperationalStateEnum.UNKNOWN;
		}
	}
	
	/**
	 * Returns the fixed text "UNKNOWN" for any code absent from StatusDescMapping, parallel to the
	 * UNKNOWN fallback of mapCIMStatus.
	 */
	public static String mapCIMStatusDesc(UnsignedInteger16 status)
	{
		if (StatusDescMapping.containsKey(status))
		{
			return StatusDescMapping.get(status);
		}
		else
		{
			return "UNKNOWN";
		}
	}
	
}
