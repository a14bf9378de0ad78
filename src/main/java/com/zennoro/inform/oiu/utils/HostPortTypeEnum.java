/*
 * Port roles; getHostPortTypeString returns "peer" for PEER_PORT, "host" otherwise.
 */
package com.zennoro.inform.oiu.utils;

public enum HostPortTypeEnum {
	PEER_PORT, HOST_PORT;

}
