package com.zennoro.inform.oiu.utils;

/**
 * Host modes whose constant names keep the mixed case shown, so name() returns them verbatim.
 */
public enum HostModeEnum {
	linux,
	Vmware,
	OpenVMS,
	Tru64,
	HP,
	Netware, 
	Solaris, 
	Windows, 
	VMware_Extension,
	Windows_Entension, 
	AIX, 
	UVM, 
	unknown;
}
