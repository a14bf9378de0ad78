/*
 * Host mode strings returned by getHostModes and getHostMode in EnumToStringConverter, chosen by
 * operating system.
 */
package com.zennoro.inform.oiu.utils;

public class HostModeConstants {
	public static final String LINUX = "linux";
	public static final String VMWARE = "Vmware";
	public static final String OPENVMS = "OpenVMS";
	public static final String TRU64 = "Tru64";
	/**
	 * getHostMode returns HP for HP_UX, while getHostModes returns HPUX for the same system, so
	 * both values stay in use.
	 */
	public static final String HP = "HP";
	public static final String INFORM = "Inform";
	public static final String NETWARE = "Netware";
	public static final String SOLARIS = "Solaris";
	public static final String WINDOWS = "Windows";
	public static final String VMWARE_EXTENSION = "VMware Extension";
	public static final String WINDOWS_EXTENSION = "Windows_Entension";
	public static final String AIX = "AIX";
	public static final String UVM = "UVM";
	public static final String UNKNOWN = "Unknown";
	public static final String HPUX = "HPUX";

   
}
