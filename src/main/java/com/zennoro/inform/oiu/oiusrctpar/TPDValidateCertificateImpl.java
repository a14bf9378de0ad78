/*
 * Implements the certificate validation callback interface without performing checks: the
 * missing-root callback does nothing, and both validation methods return false for every input,
 * null included.
 */
package com.zennoro.inform.oiu.oiusrctpar;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;

public class TPDValidateCertificateImpl implements TPDValidateCertificateIfc {
	
	static protected Logger logger = Logger.getLogger(TPDValidateCertificateImpl.class);
	
	@Override
    public void caRootCertificateMissing(String keystoreFile, char[] keystorePswd, TPDCertificate[] chain){
    }
	
	
	@Override
	public boolean validateSelfSigned(TPDCertificate cert) {
		return false;
	}




	@Override
	public boolean validateCaSigned(TPDCertificate[] certs) {
		return false;
	}

}
