/*
 * Text forms of CertificateFieldEnum returned by getCertificateFieldString; UNKNOWN_STR is its
 * fallback for values without a case.
 */
package com.zennoro.inform.oiu.utils;

public class CertificateFieldStringConstants {


	  public final static String SUBJECT_STR     	= "subject";
	  public final static String SUBJECTALT_STR     = "subjectAlt";
	  public final static String NONE_STR           = "None";
	  public final static String UNKNOWN_STR        = "UNKNOWN";
}
