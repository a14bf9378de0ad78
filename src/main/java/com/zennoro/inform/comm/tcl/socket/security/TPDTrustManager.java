/*
 * An X509TrustManager that decides whether to trust a server's certificate chain. It combines a
 * JDK default trust manager, built over a keystore file, with a validation listener that approves
 * certificates the keystore does not yet hold. The constructor loads certificate files from the
 * security directory into userCerts and loads the keystore. checkServerTrusted first asks the
 * default manager; otherwise it asks the listener about a single self-signed certificate or a
 * PKIX-checked chain, and on approval stores each certificate under its fingerprint through
 * saveCertificate, which rewrites the file and rebuilds the default manager. The
 * rejectCertificates flag carries the outcome of one decision into later calls.
 */
package com.zennoro.inform.comm.tcl.socket.security;

import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.util.TPDDirUtil;
import com.zennoro.inform.util.TPDI18N;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;

public class TPDTrustManager implements X509TrustManager
{
	private Logger logger=null;
	/**
	 * Set from the ignoreTpdCerts system property; when true, checkServerTrusted accepts any chain
	 * without any check.
	 */
	private boolean ignoreCertificates = false;
	/**
	 * Once true, unknown certificates are refused without asking the listener. It is set after a
	 * listener refusal and after every successful save, and only setRejectCertificates clears it.
	 */
	private boolean rejectCertificates = false;
	/**
	 * When true, checkServerTrusted skips all checks, the same as ignoreCertificates.
	 */
	private boolean fetchCertOperation = false;
	private TrustManagerFactory defaultTrustFactory = null;
	private X509TrustManager defaultTrustManager = null;

	/**
	 * Certificates read from the non-keystore files of the security directory; verifyCertificate
	 * splits them into PKIX trust anchors and intermediates.
	 */
	private X509Certificate[] userCerts = null;

	private KeyStore keyStore = null;
	/**
	 * Used both to load and to store the keystore file, so the saved file can only be reopened
	 * with the same password.
	 */
	private char[] keyStorePswd= ServerConfig.getJettyPassword("tpd.systems.truststore.password", "TRUSTSTORE_PASSWORD_PLACEHOLDER").toCharArray();
	/**
	 * Resolved again on each checkServerTrusted call; the constructor's validator takes precedence
	 * over the one from the tracker factory.
	 */
	private TPDValidateCertificateIfc validateListener = null;
	private TPDValidateCertificateIfc alternateValidateListener = null;
	private String hostName = null;
	private String keyStoreName;
	private String keyStorePath;
	/**
	 * Static, so concurrent constructors of different instances do not race on the exists/mkdirs
	 * check of the shared directory.
	 */
	private static Object directoryLock = new Object();
	
	/**
	 * The order matters: the keystore must be loaded before defaultTrustFactory.init, and
	 * defaultTrustManager is taken from the initialised factory. Any failure here ends
	 * construction with a RuntimeException.
	 */
	public TPDTrustManager(String keystoreName, String keystorePath, TPDValidateCertificateIfc validator)
	{
		logger = Logger.getLogger(TPDTrustManager.class);
		
		String propValue = System.getProperty("ignoreTpdCerts");
		if(propValue != null){
			ignoreCertificates = Boolean.parseBoolean(propValue);
		}
		
		try{
			defaultTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		}catch(NoSuchAlgorithmException ex){
			logger.error("Failed to init default TrustManagerFactory", ex);
			throw new RuntimeException(ex.getCause());
		}
		
		try{
			alternateValidateListener = validator;
			this.keyStoreName = keystoreName;
			this.keyStorePath = keystorePath;
			keyStore = initializeKeyStore();
			defaultTrustFactory.init(keyStore);
		}catch(Exception ex){
			logger.error("Failed to initialize KeyStore", ex);
			throw new RuntimeException(ex.getCause());
		}

		TrustManager[] trustManagers = defaultTrustFactory.getTrustManagers();
		// Only the first manager the factory returns is used, and it is assumed to be an
		// X509TrustManager.
		defaultTrustManager = (X509TrustManager) trustManagers[0];
	}
	
	/**
	 * Creates the security directory if needed and fills userCerts from every regular file in it.
	 * It then loads the keystore file. A missing keystore file yields an empty keystore; an
	 * EOFException deletes the file and also yields an empty keystore.
	 */
	private KeyStore initializeKeyStore() throws Exception {
		String securityDirPath = TPDDirUtil.makeAppDir(keyStorePath);
		File securityDir = new File(securityDirPath);
		synchronized(directoryLock){
        	if(securityDir.exists() == false){
        		if(securityDir.mkdirs() == false){
        			throw new Exception(String.format("Failed to create directory %s", securityDirPath));
        		}
        	}
        }

		KeyStore loadKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		String keystoreFile = TPDDirUtil.makeKeystoreFile(keyStoreName, keyStorePath);
		
		FileInputStream fileStream = null;

		try {
			File folder = new File(securityDirPath);
			File[] listOfFiles = folder.listFiles();
			
			List<X509Certificate> list = new ArrayList<>();
		    int i =0;
		    for (File file : listOfFiles) {
		        // Matching by substring skips the keystore file itself and any file whose name
		        // contains the keystore name.
		        if (file.isFile() && !file.getName().contains(keyStoreName)) {
		        	fileStream = new FileInputStream(file);
		        	try {
			        CertificateFactory cf = CertificateFactory.getInstance("X.509");
				      // One file may hold several certificates, and all of them are added. Files
				      // that fail to parse are skipped silently, so unrelated files in the
				      // directory do no harm.
				      list.addAll((Collection<? extends X509Certificate>) cf.generateCertificates(fileStream));
		        	} catch (CertificateParsingException e) {
					} catch (CertificateException ce) {
					} finally {
						fileStream.close();
					}
		        }
		    }
		    
		    // userCerts is assigned before the keystore is opened, so it stays filled even when
		    // the keystore file is missing.
		    userCerts = list.toArray(new X509Certificate[list.size()]);
		    
		    fileStream = new FileInputStream(keystoreFile);
			loadKeyStore.load(fileStream, keyStorePswd);
			log(loadKeyStore);
		}catch(FileNotFoundException ex){		
			if(logger.isDebugEnabled()){
				logger.debug(String.format("Failed to find keystore file: %s", keystoreFile));
			}
			// Loading with null initialises an empty keystore, so callers always get a usable
			// instance.
			loadKeyStore.load(null);
			return loadKeyStore;	
		} catch (EOFException eofEx) {
			File ksFile = new File(keystoreFile);			
			ksFile.delete();
			loadKeyStore.load(null);	
			return loadKeyStore;			
			
		}finally{
			if(fileStream != null){
				fileStream.close();
			}
		}
		
		return loadKeyStore;
	}
	
	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
	
	public void setRejectCertificates(boolean rejectCertificates)
	{
		this.rejectCertificates = rejectCertificates;
	}
	
	void setFetchCertOperation(boolean fetchCertOperation)
	{
		this.fetchCertOperation = fetchCertOperation;
	}

	/**
	 * Writes alias and certificate details for trusted-certificate entries only, and does so only
	 * when debug logging is on. Errors are logged, never rethrown.
	 */
	private void log(KeyStore keyStore)
	{
		if(!logger.isDebugEnabled()){
			return;
		}
		logger.debug(String.format("Keystore %s contains following X509 Certificates", keyStoreName));
		
		try{
			final Enumeration<String> aliases = keyStore.aliases();
			while(aliases.hasMoreElements()) {
				final String alias = aliases.nextElement();
				if (keyStore.isCertificateEntry(alias)) {
					logger.debug("+++++++++++++++++++++++++++++++++++++++++++++++++++");
					logger.debug(String.format("Certificate Alias: %s", alias));
					Certificate cert = keyStore.getCertificate(alias);
					if(cert instanceof X509Certificate){
						TPDCertificate tpdCert = new TPDCertificate((X509Certificate)cert);
						logger.debug("Certificate Data:\n"+tpdCert.toString());
					}
				}
			}
			logger.debug("+++++++++++++++++++++++++++++++++++++++++++++++++++");
		}catch(Exception ex){
			logger.error("Failed to log KeyStore content", ex);
		}
	}
	
	/**
	 * Client chains are judged only by the default manager over the same keystore.
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException
	{
		defaultTrustManager.checkClientTrusted(chain, authType);
	}
	
	/**
	 * Accepts the chain when the default manager trusts it. Otherwise it asks the listener about a
	 * lone self-signed certificate or a chain checked against userCerts. On approval the
	 * certificates are saved so the default manager trusts them next time. Any refusal is reported
	 * by throwing CertificateException.
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException 
	{
		if(!ignoreCertificates && !fetchCertOperation){
			if(chain[0] == null){
				throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_NOT_FOUND"));
			}
			
			boolean selfSigned = false;
			// A chain is treated as self-signed only when it has exactly one certificate that
			// verifies with its own key.
			if(chain.length == 1){
				selfSigned = TPDCertificate.isSelfSigned(chain[0]);
			}
			boolean ksEmpty = true;
			try{
				// A failure to read the size counts as empty, which skips the default manager.
				ksEmpty = keyStore.size() == 0;
			}catch(KeyStoreException ex){
				ksEmpty = true;
			}
			
			// The default manager is only tried when the keystore has entries.
			if(!ksEmpty){
				// Let's see if DefaultTrustManager can verify it
				try{
					defaultTrustManager.checkServerTrusted(chain, authType);
										
					// If control goes further that means the certificates are trusted by
					// Default TrustManager
					try{
						for(final X509Certificate cert : chain){
							// The default manager has accepted the chain, and each certificate is
							// also checked against the current time. The expiry exceptions thrown
							// below are caught by the enclosing handler, so such a chain then goes
							// on to listener validation like an untrusted one.
							cert.checkValidity();
						}
					} catch (CertificateExpiredException ex) {
						logger.error("Certificate Expired");
						throw new CertificateException("Certificate Expired");
					} catch (CertificateNotYetValidException ex) {
						logger.error("Certificate is not yet valid");
						throw new CertificateException("Certificate is not yet valid");
					}

					return;
				}catch(CertificateException ex){
					// Not trusted by the keystore, fall through to listener validation
				}
				
			}
			/**
			 * Check if a listener is registered to validate the certificates
			 * If not reject all certificates
			 */
			if(alternateValidateListener != null )
				{
					validateListener = alternateValidateListener;
				}
			else
				{
					validateListener = TPDTclDataTrackerFactory.getInstance().getCertificateValidator();
				}
			
			if(selfSigned && chain.length == 1){
				if(validateListener == null){
					throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_LIST_NOT_INITIAL"));
				}
				
				TPDCertificate tpdCert = new TPDCertificate(chain[0]);
			
				// Check if host name is valid
				boolean newCertificate = tpdCert.checkHostname(hostName, true);
				
				if(( newCertificate || !tpdCert.isValidHostName() ) && !rejectCertificates){
					tpdCert.setHostName(hostName);
					boolean responseValid = validateListener.validateSelfSigned(tpdCert);
					if(!responseValid){
						// A refusal is remembered, so later unknown certificates on this instance
						// fail without asking again.
						rejectCertificates = true;
						throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_AUTH_FAILED")+" CERT="+tpdCert.getFingerprint());
					}
				}
				
				// Also covers a flag already set by an earlier call, which refuses the certificate
				// without consulting the listener.
				if(rejectCertificates){
					throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_AUTH_FAILED")+" CERT="+tpdCert.getFingerprint());
				}
				
				try{
					// A save failure is only logged, so the handshake still succeeds. After a save
					// the flag blocks further unknown certificates, and the saved one is now
					// trusted through the default manager.
					saveCertificate(chain[0], tpdCert);
					rejectCertificates = true;
				}catch(Exception ex){
					logger.error("Failed to save certificate", ex);
				}
				return;
			}else{
				// Certificate Chain
				// Build Ca signed chain and validate the certificate
				
				if(validateListener == null){
					throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_LIST_NOT_INITIAL"));
				}
									
				TPDCertificate[] tpdChain = null;
				List<X509Certificate> allCerts = new ArrayList<>();
				int j=0;
				// Validate individual certificate either added to the chain or full chain
				for(int i=0; i<chain.length; i++){
					System.out.println("Chain found: "+ j + " :" +  chain[i].getSubjectX500Principal().getName());
					try{
					PKIXCertPathBuilderResult verifiedCertChain = verifyCertificate(chain[i], userCerts);
						CertPath path = verifiedCertChain.getCertPath();
						Collection<? extends Certificate> certs = path.getCertificates();
						if(certs.size() == 0){
							allCerts.add(chain[i]);
						}
						for(Certificate tempCert : certs){
							X509Certificate certToCheck = (X509Certificate)tempCert;
							if(!allCerts.contains(certToCheck)){
								allCerts.add(certToCheck);
							}
						}
					}catch(CertificateException ex){
						// A failed path build is fatal only when every chain certificate is within
						// its validity period. If any one is expired or not yet valid, the whole
						// chain is appended to allCerts unverified.
						boolean certExpiredFlag = false;
						try{
							for(final X509Certificate cert : chain){
								cert.checkValidity();
							}
						} catch (CertificateExpiredException ex1) {
							certExpiredFlag = true;
							logger.error("Certificate Expired");
						} catch (CertificateNotYetValidException ex1) {
							certExpiredFlag = true;
							logger.error("Certificate is not yet valid");
						}

						if(certExpiredFlag == false)
							{
								throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_CA_AUTH_FAILED"));
							}

						for(final X509Certificate tempCert : chain)
							{
								allCerts.add(tempCert);
							}
					}
				}
	
				// Orders allCerts from the self-signed root down to the leaf and tags each entry
				// with the host name for the listener.
				tpdChain = buildCaCertHierarchy(allCerts);
				
				// The listener sees the ordered hierarchy. On refusal the error lists every
				// fingerprint, comma-separated, in hierarchy order.
				if(!rejectCertificates ){
					boolean responseValid = validateListener.validateCaSigned(tpdChain);
					if(!responseValid){
						rejectCertificates = true;
						int chainLength = tpdChain.length;
				        String certFingerprints = " CERT=";
				        for(int i=0; i<chainLength; i++){
				        	if(i == 0){
				        		certFingerprints+=tpdChain[i].getFingerprint();
				        	}else{
				        		certFingerprints+=","+tpdChain[i].getFingerprint();
				        	}
				        }
						throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_CA_AUTH_FAILED")+certFingerprints);
					}
				}
				
				if(rejectCertificates){
			        int chainLength = tpdChain.length;
			        String certFingerprints = " CERT=";
			        for(int i=0; i<chainLength; i++){
			        	if(i == 0){
			        		certFingerprints+=tpdChain[i].getFingerprint();
			        	}else{
			        		certFingerprints+=","+tpdChain[i].getFingerprint();
			        	}
			        }
					throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_CA_AUTH_FAILED")+certFingerprints);
				}
				
				try{
					// Each certificate the server sent is stored under its own fingerprint,
					// replacing the corresponding hierarchy entries with wrappers of the sent
					// certificates.
					for(int i=0; i<chain.length; i++){
						tpdChain[i] = new TPDCertificate(chain[i]); 
						saveCertificate(chain[i], tpdChain[i]);
					}
					rejectCertificates = true;
				}catch(Exception ex){
					logger.error("Failed to save certificate", ex);
				}
			}
		}else{
			if(logger.isDebugEnabled()){
				logger.debug("Ignoring server certificate");
			}
		}
	}
	
	/**
	 * The fingerprint is the alias, so saving the same certificate again overwrites its entry. The
	 * whole keystore is rewritten to disk, then the factory is re-initialised so the default
	 * manager trusts the new entry in this session.
	 */
	public void saveCertificate(X509Certificate x509cert, TPDCertificate tpdCert) throws Exception 
	{		
		KeyStore.TrustedCertificateEntry newCert = new KeyStore.TrustedCertificateEntry(x509cert);
		keyStore.setEntry(tpdCert.getFingerprint(), newCert, null);
		FileOutputStream outputStream = new FileOutputStream(TPDDirUtil.makeKeystoreFile(keyStoreName, keyStorePath));
		keyStore.store(outputStream, keyStorePswd);
		outputStream.close();

		defaultTrustFactory.init(keyStore);
		TrustManager[] trustManagers = defaultTrustFactory.getTrustManagers();
		defaultTrustManager = (X509TrustManager) trustManagers[0];
	}
	
	/**
	 * The fingerprint must equal the alias saveCertificate used. As with saving, the file is
	 * rewritten and the default manager is rebuilt to drop the entry.
	 */
	public void removeCertificate(String fingerprint) throws Exception 
	{		
		keyStore.deleteEntry(fingerprint);
		FileOutputStream outputStream = new FileOutputStream(TPDDirUtil.makeKeystoreFile(keyStoreName, keyStorePath));
		keyStore.store(outputStream, keyStorePswd);
		outputStream.close();

		defaultTrustFactory.init(keyStore);
		TrustManager[] trustManagers = defaultTrustFactory.getTrustManagers();
		defaultTrustManager = (X509TrustManager) trustManagers[0];
	}
	
	/**
	 * Reflects the keystore as of the last construction, save or remove.
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return defaultTrustManager.getAcceptedIssuers();
	}
	
	/**
	 * Checks one certificate against the certificates loaded from the security directory.
	 */
	public PKIXCertPathBuilderResult verifyCertificate(TPDCertificate certificate) throws CertificateException
	{
		return verifyCertificate(certificate.getX509cert(), userCerts);
	}
	/**
	 * The chain parameter is a single certificate. Self-signed userCerts become trust anchors and
	 * the rest become intermediates; null entries are skipped. If no anchors exist, the
	 * PKIXBuilderParameters constructor rejects the empty set and that error comes back as a
	 * CertificateException.
	 */
	public PKIXCertPathBuilderResult verifyCertificate(X509Certificate chain, X509Certificate[] userCerts) throws CertificateException {
		PKIXCertPathBuilderResult verifiedCertChain;
		 try {
	            Set<X509Certificate> trustedRootCerts = new HashSet<X509Certificate>();
	            Set<X509Certificate> intermediateCerts = new HashSet<X509Certificate>();
	            
	            for (X509Certificate additionalCert : userCerts) {
					if(additionalCert != null)
					{
						
							if (isSelfSigned(additionalCert))
							{
								trustedRootCerts.add(additionalCert);
							}
							else
							{
								intermediateCerts.add(additionalCert);
							}
					}
				}
	            

	            verifiedCertChain = verifyCertificate(chain, trustedRootCerts, intermediateCerts);

	        } catch (CertPathBuilderException certPathEx) {
	        	 throw new CertificateException("Error building certification path: "
	                     + chain.getSubjectX500Principal(), certPathEx);

	        }catch (CertificateException cvex) {
	        	throw cvex;
	        }catch (Exception ex) {
	            throw new CertificateException("Error verifying the certificate: "+ chain.getSubjectX500Principal(), ex);
	        }

		 return verifiedCertChain;
		
		
	}
	/**
	 * Returns true when the signature verifies with the certificate's own public key. Only
	 * signature and key mismatches mean false; other verification errors propagate.
	 */
	public static boolean isSelfSigned(X509Certificate cert)
			throws CertificateException, NoSuchAlgorithmException,
			NoSuchProviderException {
		try {
			// Try to verify certificate signature with its own public key
			PublicKey key = cert.getPublicKey();
			cert.verify(key);
			return true;
		} catch (SignatureException sigEx) {
			// Invalid signature --> not self-signed
			return false;
		} catch (InvalidKeyException keyEx) {
			// Invalid key --> not self-signed
			return false;
		}
	}

	/**
	 * Finds a path from cert up to one of the anchors, pulling intermediates from a collection
	 * CertStore.
	 */
	private static PKIXCertPathBuilderResult verifyCertificate(
			X509Certificate cert, Set<X509Certificate> trustedRootCerts,
			Set<X509Certificate> intermediateCerts) throws Exception {
		

		// Create the selector that specifies the starting certificate
		X509CertSelector selector = new X509CertSelector();
		selector.setCertificate(cert);

		// Create the trust anchors (set of root CA certificates)
		Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
		for (X509Certificate trustedRootCert : trustedRootCerts) {
			trustAnchors.add(new TrustAnchor(trustedRootCert, null));
		}

		// Configure the PKIX certificate builder algorithm parameters
		PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(
				trustAnchors, selector);

		// Disable CRL checks
		pkixParams.setRevocationEnabled(false);

		// Validity is judged at the certificate's notBefore instant instead of now, so expiry
		// never fails the build. checkServerTrusted checks expiry separately.
		pkixParams.setDate(cert.getNotBefore());

		// Specify a list of intermediate certificates
		CertStore intermediateCertStore = CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(intermediateCerts));
		pkixParams.addCertStore(intermediateCertStore);

		// Build and verify the certification chain
		CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
		PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder
				.build(pkixParams);
		
		return result;
	}
	
	/**
	 * Seeds the list with the self-signed certificates, then keeps appending any certificate whose
	 * signature verifies with the most recently added key. It stops when the list is as long as
	 * the input. Any error becomes a CA authentication failure.
	 */
	private TPDCertificate[] buildCaCertHierarchy(List<X509Certificate> allCerts) throws CertificateException{
		
		List<TPDCertificate> certList = new ArrayList<>();
		PublicKey key = null;
		try{
				for(X509Certificate tempCert : allCerts){
					if(isSelfSigned(tempCert)){
						certList.add(new TPDCertificate(tempCert));
						key = tempCert.getPublicKey();	
					}
				}
			
				
				int iCount = 0;
				// Example with input [leaf, intermediate, root]. The seed is root. Pass 1 adds
				// intermediate, whose key then fails to verify root. Pass 2 adds leaf. The sizes
				// now match, giving [root, intermediate, leaf].
				while(certList.size() != allCerts.size() ){
					for(X509Certificate tempCert : allCerts){
						if(isIntermediate(key, tempCert)){
							certList.add(new TPDCertificate(tempCert));
							key = tempCert.getPublicKey();
						}
					}
					// The post-increment throws once iCount was already 17, on the eighteenth
					// pass. This bounds the loop when some certificate never links to the last
					// key.
					if(iCount++ > 16)
					{
						throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_CA_AUTH_FAILED"));
					}

				}
		
		}catch (Exception e){
			throw new CertificateException(TPDI18N.getLocalizedString("Error.CERT_CA_AUTH_FAILED"));
		}
		int iCnt = 0;
		TPDCertificate[] tpdChain = null;
		tpdChain = new TPDCertificate[certList.size()];
		for(TPDCertificate tempCert : certList){
			// Every entry is tagged with the connection's host name before it is shown to the
			// listener.
			tempCert.checkHostname(hostName, true);
			tempCert.setHostName(hostName);
			tpdChain[iCnt++] = tempCert;
		}
		
		return tpdChain;
	}
	
	/**
	 * Returns true when cert's signature verifies with key; signature or key mismatch yields
	 * false.
	 */
	private boolean isIntermediate(PublicKey key, X509Certificate cert)
			throws CertificateException, NoSuchAlgorithmException,
			NoSuchProviderException {
		try {
			// Try to verify certificate signature with the issuer's public key
			cert.verify(key);
			return true;
			
		} catch (SignatureException | InvalidKeyException sigEx) {
			// Invalid signature --> not signed by this key
			return false;
		}
	}

	/**
	 * Writes the certificates as PEM blocks into the security directory. A file whose name does
	 * not contain the keystore name is read back into userCerts on the next construction.
	 */
	public void saveCertificatesToFile(String filename, final X509Certificate[] certs) throws Exception {
		String securityDirPath = TPDDirUtil.makeAppDir(keyStorePath);
		File cFile = new File(securityDirPath, filename);
		final StringBuilder sb = new StringBuilder();
		for(final X509Certificate cert : certs){
			// A 64-character line length makes the encoder break lines and end the body with a
			// separator, so the END marker starts on its own line.
			Base64 encoder =  new Base64(64);
			sb.append("-----BEGIN CERTIFICATE-----").append(System.lineSeparator());
			sb.append(new String(encoder.encode(cert.getEncoded())));
			sb.append("-----END CERTIFICATE-----").append(System.lineSeparator());
		}
		saveCertificateFile(cFile, sb);
	}

	
	/**
	 * Replaces any existing file and writes the text in the platform default charset.
	 */
	private void saveCertificateFile(final File certFile, final StringBuilder sb) throws Exception
	{
		try(OutputStream output = new FileOutputStream(certFile)){
			try(OutputStreamWriter outputStreamWriter = new OutputStreamWriter(output)){
				outputStreamWriter.write(sb.toString());
			}			
		}
	}
}
