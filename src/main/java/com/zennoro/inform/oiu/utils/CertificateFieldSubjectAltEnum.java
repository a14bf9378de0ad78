/*
 * Kinds of SubjectAlt field; getSubjectAltFieldString maps each to a string.
 */
package com.zennoro.inform.oiu.utils;

public enum CertificateFieldSubjectAltEnum {

	RFC822NAME, DNSNAME, DIRECTORYNAME, EDIPARTYNAME, OTHERNAME, X400ADDRESS, IPADDRESS, URI, REGISTEREDID;

}
