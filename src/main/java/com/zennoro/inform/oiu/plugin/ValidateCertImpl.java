/*
 * Rejects every certificate it is asked to check and parks it in a static map keyed by fingerprint
 * until a caller decides on it. A certificate enters through validateSelfSigned or
 * validateCaSigned, can be read with getCertificateToValidate, and then leaves either through
 * removeCertificate or through storeValidatedCertificate, which writes it to a trust store. If
 * that write fails, the certificate goes back into the map so the step can be retried.
 */
package com.zennoro.inform.oiu.plugin;

import com.zennoro.inform.comm.tcl.socket.security.TPDTrustManager;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.util.TPDI18N;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ValidateCertImpl implements TPDValidateCertificateIfc {


    /**
     * Shared by all instances through the static field; a certificate saved again under the same
     * fingerprint replaces the earlier one.
     */
    private static Map<String, TPDCertificate> certsPendingValidation = new ConcurrentHashMap<String, TPDCertificate>();


    // Certificates are not trusted right away; they are kept until explicitly validated
    @Override
    public boolean validateSelfSigned(TPDCertificate certificate) {
        saveCertForValidation(certificate.getFingerprint(), certificate);
        return false;
    }


    public void saveCertForValidation(String key, TPDCertificate certificate) {
        certsPendingValidation.put(key, certificate);
    }


    @Override
    public boolean validateCaSigned(TPDCertificate[] certificate) {
        // Each certificate in the chain is stored under its own fingerprint, and the chain is
        // rejected.
        saveCertsForValidation(certificate);
        return false;
    }

    @Override
    public void caRootCertificateMissing(String keystoreFile, char[] keystorePswd, TPDCertificate[] chain) {
        // Intentionally Empty 
    }

    
    private void saveCertsForValidation(TPDCertificate[] certificate) {
        // An empty chain stores nothing.
        int certLength = certificate.length;
        for (int i = 0; i < certLength; i++) {
            certsPendingValidation.put(certificate[i].getFingerprint(), certificate[i]);
        }
    }


    public TPDCertificate getCertificateToValidate(String certFingerprint) {
        // Null when the fingerprint is not pending.
        return certsPendingValidation.get(certFingerprint);
    }


    public void removeCertificate(String certFingerprint) {
        certsPendingValidation.remove(certFingerprint);
    }


    public TPDCertificate storeValidatedCertificate(String certFingerprint) throws OIUException {
        // ConcurrentHashMap.remove is atomic, so when two calls race for the same fingerprint only
        // one gets the certificate and the other fails as if it were never pending.
        final TPDCertificate validatedCert = certsPendingValidation.remove(certFingerprint);
        if (validatedCert == null) {
            // The message carries the fingerprint and the number of certificates still pending.
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRVSET1004",
                    certFingerprint, Integer.valueOf(certsPendingValidation.size())));
        } else {
            // A new trust manager is built on each call, with this object passed to it.
            final TPDTrustManager trustManager = new TPDTrustManager("OIU-MC-TrustStore",
                    "oiu", this);
            try {
                trustManager.saveCertificate(validatedCert.getX509cert(), validatedCert);
                return validatedCert;
            } catch (final Exception e) {
                // Put the certificate back so validation can be retried
                certsPendingValidation.put(certFingerprint, validatedCert);
                throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                        "OIUERRVSET1005", e.getMessage()));
            }
        }
    }



}
