package com.zennoro.inform.oiu.utils;

/**
 * Text forms of both port roles, the same literals getHostPortTypeString returns.
 */
public class HostPortTypeStringConstants {

	public final static String PEER_PORT_STR = "peer";
	public final static String HOST_PORT_STR = "host";	
}
