package com.zennoro.inform.oiu.utils;

/**
 * Enum for the type of a node: cluster or standalone.
 */
public enum NodeTypeEnum {
	/**
	 * The lower-case string forms are in NodeTypeEnumStringConstants.
	 */
	CLUSTER, STANDALONE;
}
