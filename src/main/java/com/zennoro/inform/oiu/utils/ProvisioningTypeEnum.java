/*
 * Provisioning kinds, with UNKNOWN for anything that is none of thin, full or dedup.
 */
package com.zennoro.inform.oiu.utils;

/**
 * Identifies RepProvisioningType
 */
public enum ProvisioningTypeEnum {
	THIN,
	FULL,
	DEDUP,
	UNKNOWN;
}
