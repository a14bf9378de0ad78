package com.zennoro.inform.data.comm;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Certificate object. Hold details of a certificate which has been downloaded on a connection to a TPD array.
 */
public class TPDCertificate
{
	/**
	 * The X509 certificate.
	 */
	private X509Certificate x509cert = null;
	
	/**
	 * The X509 field name for common name.
	 */
	private static final String COMMON_NAME = "cn";
	
	/**
	 * The X509 field name for organisation.
	 */
	private static final String ORGANIZATION = "o";
	
	/**
	 * The X509 older certificate information field used to define if it is allowed with 'Common Name'.
	 */
	private static final String OLD_CERTIFICATE = "3PAR tpdtcl";
	
	/**
	 * Enumeration holding the state of the date validity.
	 */
	public enum CertificateValidity
	{ 
		/**
		 * Certificate date range is valid.
		 */
		VALID
		/**
		 * Certificate is inactive (not active yet).
		 */
		, FUTURE
		/**
		 * Certificate has expired.
		 */
		, EXPIRED	
	}
	
	/**
	 * X509 CN and connected host name match state. true = match exists. false = no match.
	 */
	private boolean m_vaildHostName = false;
	
	/**
	 * The array host name.
	 */
	private String m_hostName = null;
	
	/**
	 * Construct a TPD certificate.
	 * @param x509cert - the X509 certificate.
	 */
	public TPDCertificate(X509Certificate x509cert) {
		// The certificate is held as given; every accessor below dereferences it, so a null
		// certificate fails on first use rather than here.
		this.x509cert = x509cert;
	}
	
	/**
	 * Return the X509 certificate.
	 * @return - the X509 certificate.
	 */
	public X509Certificate getX509cert() {
		return x509cert;
	}

	/**
	 * Return the certificate version formatted as v followed by the version number.
	 * @return String - the certificate version.
	 */
	public String getVersion() {
		// X509Certificate.getVersion returns 1, 2 or 3, so a version 3 certificate reads "v3".
		return String.format("v%d", x509cert.getVersion());
	}
	
	/**
	 * Return the certificate serial number.
	 * @return String - the certificate serial number as hex.
	 */
	public String getSerialNumber() {
		// The serial is a BigInteger printed in lower-case hex, zero padded to at least six
		// digits, so serial 255 reads "0000ff".
		return String.format("%06x",x509cert.getSerialNumber());
	}
	
	/**
	 * Return the certificate signature algorithm.
	 * @return String - the certificate signature algorithm.
	 */
	public String getSignatureAlgorithm() {
		return x509cert.getSigAlgName();
	}
	
	/**
	 * Return the certificate issuer.
	 * @return String - the certificate issuer.
	 */
	public String getIssuer() {
		return x509cert.getIssuerX500Principal().toString();
	}
	
	/**
	 * @return the ValidFrom
	 */
	public Date getValidFrom() {
		return x509cert.getNotBefore();
	}

	/**
	 * @return the ValidTo
	 */
	public Date getValidTo() {
		return x509cert.getNotAfter();
	}

	/**
	 * @return the Subject
	 */
	public String getSubject() {
		return x509cert.getSubjectX500Principal().toString();
	}

	/**
	 * Return the SHA1 fingerprint of the certificate. Uses the SHA1 message digest and return
	 * the formatted fingerprint with bytes separated by colons e.g E1:BD:69:FD:6B:33:AC:7E:4B:E1:89:D0:52:27:C6:D6:2F:CD:A4:CB.
	 * If an error occurs then returns that exception message.
	 * @return string - the fingerprint.
	 */
	public String getFingerprint() {
		Formatter formatter = null;
		try {
		// A failure to obtain the digest or encode the certificate is caught below and its message
		// is returned in place of a fingerprint.
		MessageDigest msgDigest = MessageDigest.getInstance("SHA-1");
		byte[] digest = msgDigest.digest(x509cert.getEncoded());
		// Two hex digits plus a colon per byte; a 20 byte SHA-1 digest gives 59 characters, so the
		// builder never grows.
		StringBuilder sb = new StringBuilder(digest.length * 3);
		formatter = new Formatter(sb);

		for (int i = 0; i < digest.length; i++) {

	            formatter.format("%02X", digest[i]);
	            // The colon goes only between bytes, never after the last one.
	            if (i < digest.length - 1) {
	                formatter.format(":");
	            }

			}

		return sb.toString();
		
		} catch (Exception ex) { return ex.getMessage(); }
		finally { if (formatter != null) { formatter.close(); } }
	}
	
	/**
	 * Return the common name part of the issuers.
	 * @return String - the common name of the issuer or null if not defined.
	 */
	public String getIssuedBy() {
		X500Principal issuerPrincipal = x509cert.getIssuerX500Principal();
		return getValue(COMMON_NAME, issuerPrincipal);
	}
	
	/**
	 * Return the organization name of the certificate issuer. The organization is used to identify the organisation that issued the certificate.
	 * @return String - the name of the certificate issuer organization or null if not defined.
	 */
	public String getIssuedByOrganization() {
		X500Principal issuerPrincipal = x509cert.getIssuerX500Principal();
		return getValue(ORGANIZATION, issuerPrincipal);
	}
	
	/**
	 * Return the common name of the certificate owner.
	 * @return String - the common name of the certificate owner or null if not defined.
	 */
	public String getIssuedTo() {
		X500Principal subjectPrincipal = x509cert.getSubjectX500Principal();
		return getValue(COMMON_NAME, subjectPrincipal);
	}
	
	/**
	 * Return the organization name of the certificate owner. The organization is used to identity to company
	 * that owns the certificate.
	 * @return String - the name of the certificate owner organization or null if not defined.
	 */
	public String getIssuedToOrganization() {
		X500Principal subjectPrincipal = x509cert.getSubjectX500Principal();
		return getValue(ORGANIZATION,subjectPrincipal);
	}
	
	/**
	 * Static routine to return if the certificate is self signed. If the issuer is the same as the subject 
	 * then the certificate is self certified.
	 * @param certificate - the certificate to be checked.
	 * @return boolean - true = the certificate is self signed. false = not self signed.
	 */
	public static boolean isSelfSigned(X509Certificate certificate) {
		// Compares only the issuer and subject names; no signature is checked, unlike the instance
		// method below.
		return certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal());
	}
	
	/**
	 * Return if the certificate is self signed. Uses the certificate public key to verify that
	 * it was created from the same private key.
	 * @return boolean - true if the certificate verifies with its own public key.
	 */
	public boolean isSelfSigned() {
		try {
			PublicKey key = x509cert.getPublicKey();
			// Any failure, whether a bad signature, an unsupported algorithm or a missing
			// provider, is reported as not self signed.
			x509cert.verify(key);
			return true;
		
		} catch (Exception keyEx) {
			
			return false;
		}
	}
	
	/**
	 * Verify that the certificate is within the valid date range.
	 * @return CertificateValidity - the valid state of the certificate.
	 */
	public CertificateValidity isValidDateRange() {
		try {
			// Checks against the current system time; only the expiry and not-yet-valid cases are
			// mapped, and either one means the date range is outside now.
			x509cert.checkValidity();
		} catch (CertificateExpiredException ex) {
			return CertificateValidity.EXPIRED;
		} catch (CertificateNotYetValidException ex) {
			return CertificateValidity.FUTURE;
		} 
		return CertificateValidity.VALID;
	}
	
	/**
	 * Returns if the certificate common name matches the host name provided.
	 * @return boolean - true = name matched.
	 */
	public boolean isValidHostName() {
		// Stays false until checkHostname has run, and keeps the result of the most recent call.
		return m_vaildHostName;
	}
	
	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return m_hostName;
	}

	/**
	 * @param hostName the hostName to set
	 */
	public void setHostName(String hostName) {
		m_hostName = hostName;
	}
	
	/**
	 * Check the certificate Common Name matches the hostname. The function will return true if the common name
	 * matches the hostname or the FQDN hostname.
	 * Older TPD certificates hold an invalid common name of '3PAR tpdtcl'. If this is found the host name is
	 * marked valid but false is returned.
	 * @param hostname - the hostname to be checked.
	 * @param allowOverride - not used.
	 * @return boolean - if the common name matches the host name then true. If the old tpd certificate is found then false.
	 * @exception CertificateException - if exception is thrown.
	 */
	public boolean checkHostname(String hostname, boolean allowOverride) throws CertificateException {
		String exceptionMessage = "Unknown reason";
		try {
		// An unresolvable host name throws here and ends up as a CertificateException carrying the
		// lookup message.
		InetAddress inet = InetAddress.getByName(hostname);
		// VERY slow call - not needed if the hostname and common name match.
		String FQDNHostname = inet.getCanonicalHostName(); 
		boolean foundCN = false;
		String subjectDN = x509cert.getSubjectX500Principal()
				.getName();
	    LdapName ldn = new LdapName(subjectDN);
	    String cn = null;   
	    // Only the first CN in the RDN list returned by LdapName is used; any further CN entries
	    // are ignored.
	    for(Rdn rdn: ldn.getRdns()) {
		    if (rdn.getType().equalsIgnoreCase("cn")) {
		    	foundCN = true;
		    	//Strip any escape character from the CN
		    	cn = Rdn.unescapeValue(rdn.getValue().toString()).toString(); 
	    		break;
		    }
	    }
	    // Matching ignores case and accepts either the name as given or its canonical form.
	    if (foundCN && (hostname.equalsIgnoreCase(cn) || FQDNHostname.equalsIgnoreCase(cn))) {
	    	m_vaildHostName = true;
	    	return true;
	    }
	    else if (foundCN && OLD_CERTIFICATE.equalsIgnoreCase(cn)) {
	    	m_vaildHostName = true;
	    	return false;
	    } else {
	    	// A missing CN or a CN matching neither name clears any earlier valid state.
	    	m_vaildHostName = false;
	    	return false;
	    }
		} catch (Exception e) {
			exceptionMessage = e.getMessage();
		}
		// Reached only after an exception; every normal path returns above.
		throw new CertificateException(exceptionMessage);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		String subjectName = "" ;
		// Falls back from subject CN to subject organisation to "Unknown". Note that getValue
		// returns an exception message instead of null on a parse failure, so that message can be
		// shown here.
		subjectName = getIssuedTo();
		if (subjectName == null) {
			subjectName = getIssuedToOrganization();
		}
		if (subjectName == null) {
			subjectName = "Unknown";
		}
		buf.append(subjectName);
		return buf.toString();
	}
	
	/**
	 * Return attribute value from the X500 Principal.
	 * @param rdnType - the field name.
	 * @param principal - the X500Principal.
	 * @return String - the attribute value or null if not found.
	 */
	private String getValue(String rdnType, X500Principal principal) {
		try {
			// Parses the RFC 2253 form of the principal. The first RDN whose type matches,
			// ignoring case, wins.
			LdapName ldapName = new LdapName(principal.getName());
		    for(Rdn rdn : ldapName.getRdns()) {
		        if (rdn.getType().equalsIgnoreCase(rdnType))
		        {
		      	   return Rdn.unescapeValue(rdn.getValue().toString()).toString(); 
		        }
		    }
		} catch (Exception ex) { return ex.getMessage(); }
	    return null;
	}
	
	/**
	 * Utility function to format the date string.
	 * @param date - the date.
	 * @return String - date formatted.
	 */
	private String getFormattedDate(Date date) {
		// A new formatter is made per call because SimpleDateFormat is not thread safe.
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		return dateFormat.format(date);
	}
}
