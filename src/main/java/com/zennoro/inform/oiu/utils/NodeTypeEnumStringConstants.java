/*
 * Lower-case string forms of the two node types, cluster and standalone.
 */
package com.zennoro.inform.oiu.utils;

public class NodeTypeEnumStringConstants {

	public static final String CLUSTER_STR = "cluster";
	public final static String STANDLALONE_STR = "standalone";
}
