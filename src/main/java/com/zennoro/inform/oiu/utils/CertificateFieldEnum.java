/*
 * Certificate field choices, turned into text by getCertificateFieldString.
 */
package com.zennoro.inform.oiu.utils;

public enum CertificateFieldEnum {

	SUBJECT, SUBJECTALT, NONE;

}
