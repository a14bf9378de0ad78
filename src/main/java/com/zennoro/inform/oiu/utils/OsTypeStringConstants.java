/*
 * Text variants of operating system names held as String constants, several per system in
 * different spellings and letter cases.
 */
package com.zennoro.inform.oiu.utils;

public class OsTypeStringConstants {
	
	public static final String HP_UX_STR = "HPUX" ;
	public static final String HP_UX_NEW_STR = "HP-UX" ;
	public static final String IBM_AIX_STR = "IBMAIX" ;
	public static final String AIX_STR = "AIX";
	public static final String SOLARIS_STR = "SOLARIS" ;
	/**
	 * These two differ only in case, so a case-sensitive comparison needs both constants to accept
	 * either spelling.
	 */
	public static final String INFORM1 = "inform" ;
	public static final String INFORM2 = "InForm" ;
	public static final String LINUX_STR1 = "LINUX" ;
	public static final String LINUX_STR2 = "RED HAT ENTERPRISE LINUX" ;
	public static final String LINUX_STR3 = "RHE" ;
	public static final String LINUX_STR4 = "SUSE" ;
	public static final String VMWARE_STR = "VMWARE";
	public static final String VMWARE_STR1 = "ESX";
	/**
	 * Values range from full names to short fragments; "2008" in W2K8_STR2 also occurs inside the
	 * longer W2K8_STR text.
	 */
	public static final String W2K8_STR = "Windows 2008/2008 R2";
	public static final String W2K8_STR2 = "2008";
	public static final String W2K3_STR = "Windows 2003";
	public static final String Win2012_STR = "Windows 2012" ;
	public static final String Win2012_STR2 = "Windows 2012 / WS2012 R2" ;
	public static final String W2K8_STR1 = "Win_2k8";
	public static final String WINDOWS_STR = "WINDOWS" ;
	/**
	 * These are lower case while most others are upper case, so a case-sensitive check against
	 * "OPENVMS" or "TRU64" would not match them.
	 */
	public static final String OPENVMS_STR = "openvms" ;
	public static final String MACOS_STR = "macosx" ;
	public static final String TRU64_STR = "tru64" ;
	public static final String UNKNOWN ="unknown";
	public static final String CITRIX_STR = "CITRIX";
	public static final String EGENERA_STR ="Egenera";
	public static final String EXANET_STR ="Exanet";
	public static final String IBMVIOSTR ="IBM VIO Server";
	public static final String NETAPPONTAPSTR ="NetApp/ONTAP";
	public static final String VMSSTR ="VMS";
}
