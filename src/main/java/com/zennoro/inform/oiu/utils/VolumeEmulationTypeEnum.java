/*
 * Emulation types that getEmulationTypeEnum parses, ignoring case, from text identical to the
 * constant names.
 */
package com.zennoro.inform.oiu.utils;

public enum VolumeEmulationTypeEnum {
	OPEN_3,
	OPEN_8,
	OPEN_9,
	OPEN_E,
	OPEN_L,
	OPEN_V,
	UNSUPPORTED,
	UNKNOWN
}
