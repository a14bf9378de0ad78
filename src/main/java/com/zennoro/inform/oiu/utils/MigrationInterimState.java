/*
 * Three interim migration states, with UNKNOWN as the fallback.
 */
package com.zennoro.inform.oiu.utils;

public enum MigrationInterimState {
	UNZONED,
	UNPRESENTING,
	UNKNOWN;
	
}
