/*
 * Manages the web server's JKS key store at etc/keystore, whose key entry is aliased jetty,
 * reading its password from the Jetty SSL context XML. generateSelfSignedCertificate loads the
 * store, puts a fresh RSA key and self-signed certificate under jetty, and writes the file back,
 * all while holding the class-wide lock.
 */
package com.hp.tpd.share.certificate;

import com.hp.tpd.share.JettyXmlEditor;
import com.hp.tpd.share.ServerConfig;
import com.zennoro.inform.data.exception.TPDException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.util.security.Password;

/**
 * Utility to manage web server key store
 *
 */
public class WebServerKeyStoreManager extends StoreManager 
{
	/**
	 * Static, so every instance uses the same monitor, while other StoreManager subclasses use
	 * their own.
	 */
	private static final Object keystoreLock = new Object();
	
	private final String passwordPropertyName;
	
	public WebServerKeyStoreManager()
	{
		super("jetty");
	
		// Standard values from Jetty's etc/jetty-ssl-context.xml
		this.passwordPropertyName = "/Configure[@id='sslContextFactory']/Set[@name='KeyStorePassword']/Property";
		// Resolved against the jetty.base system property, or the working directory when that is
		// unset.
		setKeystorePath("etc/keystore");
	}
	
    @Override
	protected Object getStoreLock() {
		return keystoreLock;
	}
	
	@Override
	public String getStorePassword() throws StoreManagerException {
		try {
            String value = JettyXmlEditor.getPropertyValue(ServerConfig.getJettySslContextXmlPath(), this.passwordPropertyName);
            if (value.startsWith("OBF:")) 
                value = Password.deobfuscate(value);
            
            return value;
		} 
		catch (TPDException e)
		{
			throw new StoreManagerException("Unable to get " + this.passwordPropertyName, e);
		}	
	}

    public boolean doesDefaultCertExist() throws StoreManagerException {
        // True only when the string form of the jetty entry's subject DN begins with the fixed
        // prefix below.
        X509Certificate cert = this.getCertificate(this.getEntryAlias());
        cert.getSubjectDN();
        String owner = cert.getSubjectDN().toString();
        return owner.startsWith("CN=\"ssl.device.example OU=SSMC");
    }

    public void generateSelfSignedCertificate() throws StoreManagerException {

	synchronized (getStoreLock()) {
        // Load the existing key store.
        KeyStore ks = this.getKeystore();
        
        try {              
            // Self-signed X509v1 certificate, valid from one day ago for EXPIRATION
            Date startDate = new Date(System.currentTimeMillis() - 1 * 24 * 60 * 60 * 1000);
            // EXPIRATION is 10*365 days, or 315,360,000,000 ms, so starting one day back puts
            // expiry 3649 days from now.
            Date expiryDate = new Date(startDate.getTime() + EXPIRATION);
            // A random non-negative serial in the range 0 to 2^64 - 1.
            BigInteger serialNumber = new BigInteger(64, new SecureRandom());
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048, new SecureRandom());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            PrivateKey privKey = keyPair.getPrivate();
            
            // For host web01 this gives CN=web01. An UnknownHostException here is reported below
            // without its cause.
            String x509Name = String.format("CN=%s", InetAddress.getLocalHost().getHostName());
            
            // Issuer and subject are the same host name
            X509v1CertificateBuilder certGen = new JcaX509v1CertificateBuilder(new X500Name(x509Name), serialNumber, startDate, expiryDate,
                    new X500Name(x509Name), keyPair.getPublic());

            // CIPHER_PROVIDER is SHA256withRSA, so the new private key signs the certificate with
            // SHA-256.
            JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder(CIPHER_PROVIDER);
            ContentSigner contentSigner = contentSignerBuilder.build(keyPair.getPrivate());

            X509CertificateHolder certHolder = certGen.build(contentSigner);

            JcaX509CertificateConverter certConverter = new JcaX509CertificateConverter();
            X509Certificate cert = certConverter.getCertificate(certHolder);

            java.security.cert.Certificate[] certs = new java.security.cert.Certificate[]{cert};            
            // Replaces any existing jetty entry in memory only, and protects the key with the
            // store password.
            ks.setKeyEntry(this.getEntryAlias(), privKey, this.getStorePassword().toCharArray(),  certs);
            
    	}
        catch (UnknownHostException ex)
        {
            throw new StoreManagerException("Unable to generate self-signed certificate because we cannot determine the host name.  Is there a reverse DNS record for this host?");
        }
        catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | OperatorCreationException ex)
        {
            throw new StoreManagerException("Failed to generate self-signed certificate", ex);
        }
    
        // Reached only when generation succeeded, so a failure above leaves the file on disk as it
        // was.
        try (FileOutputStream fos = new FileOutputStream(this.getStoreFile())) 
        {
            ks.store(fos, this.getStorePassword().toCharArray());
        }
        catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex)
        {
            throw new StoreManagerException("Failed to save certificate to keystore", ex);
        }
	    }
	}
}
