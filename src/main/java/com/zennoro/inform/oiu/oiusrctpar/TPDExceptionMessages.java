/*
 * Keeps the fixed message texts for connection-state errors and a certificate-failure key as
 * shared string constants.
 */
package com.zennoro.inform.oiu.oiusrctpar;

public class TPDExceptionMessages {
    
    public static final 	String 		CONN_ALREADY_EXISTS 	= "Connection already exists";
    public static final 	String 		TPAR_NOT_CONNECTED 		= "connect() MUST be called first";
    public static final	String		CERT_LIST_NOT_INITIAL	= "Error.CERT_AUTH_FAILED";
    
}
