/*
 * Text forms returned by getSubjectAltFieldString, one per CertificateFieldSubjectAltEnum
 * constant, written in lower camel case, so DNSNAME becomes "dnsName"; UNKNOWN_STR is that
 * switch's fallback.
 */
package com.zennoro.inform.oiu.utils;

public class CertificateFieldSubjectAltStringConstants {


	  public static final String RFC822NAME_STR     	= "rfc822Name";
	  public static final String DNSNAME_STR     		= "dnsName";
	  public static final String DIRECTORYNAME_STR      = "directoryName";
	  public static final String EDIPARTYNAME_STR       = "ediPartyName";
	  public static final String OTHERNAME_STR          = "otherName";
	  public static final String X400ADDRESS_STR    	= "x400Address";
	  public static final String IPADDRESS_STR    		= "ipAddress";
	  public static final String URI_STR    			= "uri";
	  public static final String REGISTEREDID_STR    	= "registeredID";
	  /**
	   * Lower case here, unlike the "UNKNOWN" held in CertificateFieldStringConstants.
	   */
	  public static final String UNKNOWN_STR    		= "unknown";
}
