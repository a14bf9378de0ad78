/*
 * Operating system kinds as enum members, with an UNKNOWN member.
 */
package com.zennoro.inform.oiu.utils;

public enum OperatingSystemsEnum {
	HP_UX,
	IBM_AIX,
	LINUX,
	SOLARIS,
	VMWARE,
	WINDOWS,
	WINDOWS_SERVER_2008,
	APPLE_MAC_OS_X,
	INFORM,
	OPENVMS,
	TRU64_UNIX,
	NETWARE,
	VMWARE_EXTENSION,
	UVM,
	UNKNOWN
}
