package com.zennoro.inform.data.comm;

/**
 * Callback used to decide whether a server certificate should be trusted.
 */
public interface TPDValidateCertificateIfc
{

	/**
	 * This allows you to check the cert and add some bespoke logic to determine if you want to trust it.
	 * 
	 * @return returns true if the certificate is valid and should be trusted.
	 */
	public boolean validateSelfSigned(TPDCertificate cert);

	/**
	 * This allows you to check the cert chain and add some bespoke logic to determine if you want to trust it.
	 * 
	 * @return returns true if the certificate is valid and should be trusted.
	 */
	public boolean validateCaSigned(TPDCertificate[] certs);

	/**
	 * Called when the root CA certificate for the given certificate chain is missing from the trusted store in keystoreFile.
	 */
	public void caRootCertificateMissing(String keystoreFile, char[] password, TPDCertificate[] certs);

	/**
	 * Defaults to the implementing class's simple name, so two validators of the same class share
	 * an id.
	 */
	public default String getValidatorId()
	{

		return getClass().getSimpleName();
	}

}
