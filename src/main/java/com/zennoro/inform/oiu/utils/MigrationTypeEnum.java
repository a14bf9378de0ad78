package com.zennoro.inform.oiu.utils;

/**
 * Type of a migration, by how disruptive it is.
 *
 */
public enum MigrationTypeEnum {
	ONLINE,
	OFFLINE,
	MINIMALLY_DISRUPTIVE,
	ALMOST_ONLINE,
	UNKNOWN;
}
