/*
 * Builds a server key pair, a self-signed certificate and a PKCS#10 signing request from form
 * inputs, and sorts and checks the PEM certificates that come back. generateCSR is the main path:
 * preRequisiteForGenerateCSR parses the subject alternative names, copies the inputs into static
 * fields and records them as JSON. It then generates keys, stores a self-signed certificate in a
 * temporary keystore and writes the CSR in PEM form. generateKeys, generateCertificate and
 * generatePKCS10 share the static key pair and subjectName, so those must be set first.
 * splitCertificates, verifyCertificate and getOrderOfCAChain separate a returned bundle into its
 * server and CA certificates, check the chain and order it.
 */
package com.hp.tpd.share.certificate;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.hp.tpd.share.logger.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.json.JSONObject;

public class CSRUtils {
	
	/**
	 * Lazily created singleton; its constructor also sets the shared keyStoreManager,
	 * keyStorePassword and alias.
	 */
	private static CSRUtils instance = null;
	private static Logger logger = Logger.getLogger(CSRUtils.class);
	/**
	 * Shared through the static field; generateCSR points it at the temporary keystore before
	 * reading or deleting entries.
	 */
	private static WebServerKeyStoreManager keyStoreManager = null;
	
	/**
	 * These input fields are copied in by preRequisiteForGenerateCSR, then written to the JSON
	 * file and used for key generation.
	 */
	private static String organization = null;
	private static String orgUnit = null;
	private static String emailAddress = null;
	private static String subjectAltNames = null;
	private static String location = null;
	private static String province = null;
	private static String countryCode = null;
	private static String commonName = null;
	private static String keySize = null;
	/**
	 * Rebuilt on each generateCSR call and read by generatePKCS10; one type can hold several
	 * values, for example two dns names.
	 */
	private ListMultimap<SubjectAlName, String> subjectAltNameMap = null; 
	private static String passPhraseFile = null;
	private static String alias = null;
	private static String keyStorePassword = null;
	/**
	 * Built in generateCSR and read by both generateCertificate and generatePKCS10, so it must be
	 * set before either runs.
	 */
	private static String subjectName = null; 
	
	private static X500Name x500Name = null;
	/**
	 * Filled by generateKeys; the certificate, the keystore entry and the CSR all use this one
	 * pair so they match.
	 */
	private static PrivateKey privateKey = null;
	private static PublicKey publicKey = null;
	
	/**
	 * These paths are relative and always go through resolve before file access.
	 */
	public final static String LAST_CSR_FIELDS_JSON_FILE = "etc/csr/lastCSRFields.json";
	public final static String OUTPUT_CSR_FILE = "etc/csr/server.csr";
	private final static String CSR_DIRECTORY = "etc/csr";
	public final static String TEMP_KEYSTORE_FILE = "etc/csr/temp_keystore";
	
	/**
	 * Keys of the JSON object written to LAST_CSR_FIELDS_JSON_FILE.
	 */
	private final static String ORGANIZTION = "organization";
	private final static String ORGANIZTION_UNIT = "organizationUnit";
	private final static String EMAIL_ADDRESS = "emailAddress";
	private final static String LOCATION = "location";
	private final static String PROVINCE = "province";
	private final static String COUNTRY = "countryCode";
	private final static String COMMON_NAME = "commonName";
	private final static String KEY_SIZE = "keySize";
	private final static String SUBJECT_ALT_NAME = "subjectAltName";

	
	private final static String INFO_TAG = "INFO:";						
	private final static String ERROR_TAG = "ERROR:";		
	/**
	 * readFile appends this after every line, so its result always ends with a newline.
	 */
	private final static String OUTPUT_DELIMITER = "\n";
	
	private final static String KEYPAIR_ALG = "RSA";
	
	/**
	 * Alias prefixes: getOrderOfCAChain stores keys such as "root", "Intermediate1" and
	 * "Intermediate2", and filterCACertificates matches aliases by these prefixes.
	 */
	public final static String CA_CERTIFICATE_ALIAS = "root";
	public static final String CA_INTERMEDIATE_ALIAS = "Intermediate";
	/**
	 * Marker pairs that splitCertificates passes to getCertificates to cut PEM blocks out of a
	 * bundle.
	 */
	public final static String SIGNED_CERTIFICATE_START = "-----BEGIN CERTIFICATE-----";
	public final static String SIGNED_CERTIFICATE_END = "-----END CERTIFICATE-----";
	public final static String SIGNED_TRUSTED_CERTIFICATE_START = "-----BEGIN TRUSTED CERTIFICATE-----";
	public final static String SIGNED_TRUSTED_CERTIFICATE_END = "-----END TRUSTED CERTIFICATE-----";
	
	/**
	 * Keys of the map returned by splitCertificates: a String for the server certificate and a Set
	 * of Strings for CA certificates.
	 */
	public final static String SERVER_CERTIFICATE = "server_certificate";
	public final static String CA_CERTIFICATE = "ca_certificate";
	
	/**
	 * Each constant pairs a GeneralName tag number (2 dNSName, 6 URI, 7 iPAddress, 8 registeredID)
	 * with the lowercase key accepted in the subject alternative name input.
	 */
	enum SubjectAlName {
		DNS(2, "dns"),
		URI(6, "uri"),
		IP_ADDRESS(7, "ip"),
		REGISTER_ID(8, "id");
		
		int value;
		String uiParamName;
		
		SubjectAlName(int val, String uiParamName){
			this.value = val;
			this.uiParamName = uiParamName;
		}
		
		public int getValue(){
			return this.value;
		}
		
		public String toString(){
			return this.uiParamName;
		}
		
		/**
		 * Match is exact and case-sensitive on the input key: "dns" gives DNS, while "DNS" gives
		 * null, which the caller rejects.
		 */
		public static SubjectAlName convert(String name) {
			for (SubjectAlName uiName: values()) {
				if (uiName.toString().equals(name)) {
					return uiName;
				} 
			}
			return null;
		}
	}

	/**
	 * A relative path resolves against jetty.base (the working directory when it is unset), as the
	 * keystore manager resolves the same paths.
	 */
	private static File resolve(String path) {
		File file = new File(path);
		// Example: with jetty.base set to /opt/app, "etc/csr/server.csr" becomes
		// /opt/app/etc/csr/server.csr; absolute paths are returned unchanged.
		return file.isAbsolute() ? file : new File(System.getProperty("jetty.base", "."), path);
	}

	/**
	 * Escapes the characters that have special meaning in a distinguished name attribute value.
	 */
	private static String escapeRdnValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Backslash-escapes the special characters anywhere, plus a leading '#' or space and a
			// trailing space. For example, "Acme, Inc" becomes "Acme\, Inc" and " x " becomes "\
			// x\ ".
			if (",+\"\\<>;=".indexOf(c) >= 0 || (i == 0 && (c == '#' || c == ' '))
					|| (i == value.length() - 1 && c == ' ')) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private CSRUtils() throws StoreManagerException{
		keyStoreManager = new WebServerKeyStoreManager();
		setKeyStoreProperties();		
	}
	
	public static CSRUtils getInstance() throws StoreManagerException {
		// If the constructor throws, instance stays null, so a later call tries again.
		if(instance == null) {
			instance = new CSRUtils();
		}
		return instance;
	}
		
	private void setKeyStoreProperties() throws StoreManagerException {
		try{
			// The password protects both the keystore and the key entry, and the alias names the
			// entry that generateCSR replaces.
			keyStorePassword = keyStoreManager.getStorePassword();
			alias = keyStoreManager.getEntryAlias();
			
		} catch (StoreManagerException e){
			String errorMsg = "Unable to get password for keystore: "+e.getMessage();
			logger.error(errorMsg);
			throw new StoreManagerException(errorMsg, e);
		}	
	}
	
	/**
	 * Generate CSR and store in file
	 * @param param_organization
	 * @param param_orgUnit
	 * @param param_emailAddress
	 * @param param_location
	 * @param param_province
	 * @param param_countryCode
	 * @param param_commonName
	 * @param param_keySize
	 * @param param_subjectAltName
	 * @throws StoreManagerException 
	 */
	public String generateCSR(String param_organization, String param_orgUnit, String param_emailAddress, 
		String param_location, String param_province, String param_countryCode, String param_commonName,
		String param_keySize, String param_subjectAltName) throws StoreManagerException {
		
		// Subject alternative names are checked here first, so a bad value throws before any
		// field, directory or file is written.
		preRequisiteForGenerateCSR(param_organization, param_orgUnit, param_emailAddress,
			param_location, param_province, param_countryCode, param_commonName, param_keySize,
			param_subjectAltName);
		
		KeyStore keystore = null;
		Certificate[] certChain = null;
		
		try {
				File keyStoreFile = resolve(TEMP_KEYSTORE_FILE);
				// An existing temporary keystore is loaded and its old entry under the alias
				// removed; otherwise an empty keystore of the manager's type is made, since load
				// with a null stream initialises an empty one.
				if(keyStoreFile.exists() && !keyStoreFile.isDirectory()) {
					keyStoreManager.setKeystorePath(TEMP_KEYSTORE_FILE);
					keystore = keyStoreManager.getKeystore();
					/* Delete any existing private key for this entry */
					if(keystore.containsAlias(alias)) {
						keyStoreManager.deleteCertificate(alias);
					}
				} else {
					keystore = KeyStore.getInstance(keyStoreManager.getKeystoreType());
					keystore.load(null, keyStorePassword.toCharArray());
				}
				
				/* Generate key pair */
				generateKeys(KEYPAIR_ALG, Integer.parseInt(keySize));
				
				/* Format for subject name */
				subjectName = "CN=" + escapeRdnValue(param_commonName) + ", O=" + escapeRdnValue(param_organization) 
						+ ", OU=" + escapeRdnValue(param_orgUnit) + ", L=" + escapeRdnValue(param_location) + ", ST=" + escapeRdnValue(param_province) 
						+ ", C=" + escapeRdnValue(param_countryCode) + ", emailAddress=" + escapeRdnValue(param_emailAddress);
		
				/*1. First generate Self Signed Certificate for the Server */				
				
				X509Certificate certificate = generateCertificate();
								
				certChain = new Certificate[1];
				certChain[0] = certificate;
				
				keystore.setKeyEntry(alias, privateKey, keyStorePassword.toCharArray(), certChain);
				
				// Write the keystore to an output stream
				FileOutputStream localFileOutputStream = new FileOutputStream(resolve(TEMP_KEYSTORE_FILE));
				keystore.store(localFileOutputStream, keyStorePassword.toCharArray());
				localFileOutputStream.close();
				
				/*2. Generate CSR */
				String csrData = generatePKCS10();
				
				/* Store csr data in file */
				FileOutputStream fos = new FileOutputStream(resolve(OUTPUT_CSR_FILE));
		        fos.write(csrData.getBytes());
		        fos.close();
		        
		        return csrData;
		} catch(Exception e) {
			throw new StoreManagerException("Failed to generate certificate signing request", e);
		}
	}
	
	
	/**
	 * Before generating CSR 
	 * - Set All member variable to decided values.
	 * - Create appropriate folders and files.
	 * @param param_organization
	 * @param param_orgUnit
	 * @param param_emailAddress
	 * @param param_location
	 * @param param_province
	 * @param param_countryCode
	 * @param param_commonName
	 * @param param_keySize
	 * @param param_subjectAltName
	 * @throws StoreManagerException
	 */
	private void preRequisiteForGenerateCSR(String param_organization, String param_orgUnit, String param_emailAddress, 
			String param_location, String param_province, String param_countryCode, String param_commonName,
			String param_keySize, String param_subjectAltName) throws StoreManagerException {

		// A fresh map per call keeps names from an earlier request out of this one.
		subjectAltNameMap = ArrayListMultimap.create();
		if(param_subjectAltName != null && !param_subjectAltName.trim().equals("")) {
			String[] subAltNameArr = param_subjectAltName.split(",");
			for(int i =0; i< subAltNameArr.length; i++) {
				StringTokenizer st = new StringTokenizer(subAltNameArr[i], "=");
				String key = st.hasMoreTokens() ? st.nextToken().trim() : null;
				String value = st.hasMoreTokens() ? st.nextToken().trim() : null;
				// A missing key or value, as in "dns=" or "=x", rejects the whole input.
				if(StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
					throw new StoreManagerException("Invalid value for Subject Alternative Names.");
				}
				SubjectAlName enumSubAltName = SubjectAlName.convert(key);
				if (enumSubAltName == null) {
					throw new StoreManagerException("Invalid key '"+key+"' in Subject Alternative Names.");
				}
				subjectAltNameMap.put(enumSubAltName, value);
			}
		}
		
		organization 		= param_organization;
		orgUnit 			= param_orgUnit;
		emailAddress 		= param_emailAddress;
		subjectAltNames 	= param_subjectAltName;
		location 			= param_location;
		province 			= param_province;
		countryCode 		= param_countryCode;
		commonName 			= param_commonName;
		keySize 			= param_keySize;
		
		// The directory must exist before the JSON file is written inside it.
		createCSRDirectory();
		createCSRFieldsInputFile();
	}

	private void createCSRDirectory() throws StoreManagerException {
		File tmpDir = resolve(CSR_DIRECTORY);
		try {
			if(!tmpDir.exists()){
				// mkdir makes only the last path level, so the parent etc directory must already
				// exist under the base.
				tmpDir.mkdir();
			}
		} catch (Exception e) {
			logger.error("Error while creating CSR directory. ", e);
			throw new StoreManagerException("Unable to create directory for CSR");
		}
	}
		
	private void createCSRFieldsInputFile() throws StoreManagerException {
		String errorMsg = null;
		BufferedWriter csrJSONFileWriter = null;
		try {
			// org.json's put with a null value leaves that key out, so blank optional inputs may
			// be absent from the saved file.
			JSONObject inputJSON = new JSONObject();
			inputJSON.put(ORGANIZTION, organization);
			inputJSON.put(ORGANIZTION_UNIT, orgUnit);
			inputJSON.put(EMAIL_ADDRESS, emailAddress);
			inputJSON.put(SUBJECT_ALT_NAME, subjectAltNames);
			inputJSON.put(LOCATION, location);
			inputJSON.put(PROVINCE, province);
			inputJSON.put(COUNTRY, countryCode);
			inputJSON.put(COMMON_NAME, commonName);
			inputJSON.put(KEY_SIZE, keySize);		
			
			File csrJSONFile = resolve(LAST_CSR_FIELDS_JSON_FILE);
			// FileWriter truncates, so the file always holds only the latest inputs.
			csrJSONFileWriter = new BufferedWriter(new FileWriter(csrJSONFile));	
			csrJSONFileWriter.write(inputJSON.toString());
        } catch (Exception e) {
			errorMsg = "Internal error occurred while writing CSR inputs into the file.";
			logger.error(errorMsg + " : " + e.getMessage());
			throw new StoreManagerException(errorMsg, e);
		} finally {
			// Close errors are ignored so they do not replace the result or an exception already
			// thrown.
			try {
				if(csrJSONFileWriter != null){
					csrJSONFileWriter.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Generates a new keypair.
	 * @throws StoreManagerException 
	 */
	private void generateKeys(String keyAlgorithm, int keySize) throws StoreManagerException {
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm);
			// Unsupported sizes for RSA throw here and are wrapped below.
			keyGen.initialize(keySize);
			KeyPair keyPair = keyGen.genKeyPair();
			privateKey = keyPair.getPrivate();
			publicKey  = keyPair.getPublic();
		} catch (Exception e) {
			throw new StoreManagerException("Failed to generate a keypair", e);
		}
	}
	
	/**
	 * Generates and returns a PKCS#10 certification request.
	 * @return
	 * @throws StoreManagerException 
	 */
	private String generatePKCS10() throws StoreManagerException {
		StringWriter sw = null;
		ContentSigner signer = null;
		PemWriter writer = null;
		// Created outside the try, so a subject string BouncyCastle cannot parse throws an
		// unchecked exception straight to generateCSR, which wraps it.
		X500Name x500name = new X500Name(subjectName);
		try{
			String signatureAlgorithm = "SHA256withRSA";
			signer = new JcaContentSignerBuilder(signatureAlgorithm).setSecureRandom(new SecureRandom())
					.build(privateKey);
			JcaPKCS10CertificationRequestBuilder builder=new JcaPKCS10CertificationRequestBuilder(x500name, publicKey);
			// The SAN extension is added only when names were given. Each value becomes a
			// GeneralName with the enum's tag, and BouncyCastle turns ip strings into address
			// bytes, throwing on malformed ones.
			if(subjectAltNameMap != null && !subjectAltNameMap.isEmpty()){
				List<GeneralName> namesList = new ArrayList<GeneralName>();
				Set<SubjectAlName> keys = subjectAltNameMap.keySet();
				for (SubjectAlName key : keys) {
					List<String> values = subjectAltNameMap.get(key);
					for (String value : values) {
						GeneralName gn = null;
						gn = new GeneralName(key.getValue(), value);
						
						namesList.add(gn);
					}
				}
				ExtensionsGenerator extGen = new ExtensionsGenerator();
				GeneralNames subjectAltNames = new GeneralNames(namesList.toArray(new GeneralName[0]));
				// Marked non-critical and carried inside the PKCS#9 extensionRequest attribute,
				// which is how a CSR requests extensions.
				extGen.addExtension(Extension.subjectAlternativeName, false, subjectAltNames);
				((PKCS10CertificationRequestBuilder) builder).addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, 
								     extGen.generate());
			}
			PKCS10CertificationRequest csrrequest = builder.build(signer);
			// "CERTIFICATE REQUEST" gives the PEM markers "-----BEGIN CERTIFICATE REQUEST-----"
			// and "-----END CERTIFICATE REQUEST-----".
			PemObject pemObj= new PemObject("CERTIFICATE REQUEST", csrrequest.getEncoded());
			sw = new StringWriter();
			writer = new PemWriter(sw);
			writer.writeObject(pemObj);
		}catch(Exception ex){
			logger.error("Error while generating a csr. ", ex);
			throw new StoreManagerException("Unable to generate certificate signing request", ex);
		}
		finally{
			try{
				// Closing the PemWriter flushes its buffer into the StringWriter, so the string is
				// read only after this block.
				if(writer != null){
					writer.close();
				}
				if(sw != null){
					sw.close();
				}
				
			}catch(Throwable t){
				
			}
		}
		String csrData= sw != null ? sw.toString() : null;
		
		return csrData;
	}
	
	/**
	 * Generate Self Signed Certificate for the server
	 * @return
	 * @throws StoreManagerException 
	 */
	public X509Certificate generateCertificate() throws StoreManagerException {
		// Validity starts 24 hours back and lasts 3650 days. 24*3600*1000 = 86,400,000 fits in an
		// int, but 3650 days is 315,360,000,000 ms, so the 'l' suffix makes that product long.
		Date startDate = new Date(System.currentTimeMillis() - 24*3600*1000); // time from which certificate is valid 
		Date expiryDate = new Date(startDate.getTime() + 3650 * 24*3600*1000l); // time after which certificate is not valid
		// A random non-negative serial of up to 64 bits.
		BigInteger serialNumber = new BigInteger(64, new SecureRandom()); // serial number for certificate
		// Issuer and subject are the same name, which makes the certificate self-signed.
		X500Principal issuer = new X500Principal(subjectName);
		
		// Version 1 certificates carry no extensions, so this one has no basic constraints or SAN.
		X509v1CertificateBuilder certGen = new JcaX509v1CertificateBuilder(issuer, serialNumber, startDate, 
							expiryDate, issuer, publicKey);
				
		
		try {
			JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder("SHA256withRSA");
			ContentSigner contentSigner = contentSignerBuilder.build(privateKey);
			X509CertificateHolder  certHolder = certGen.build(contentSigner);		
			JcaX509CertificateConverter certConverter = new JcaX509CertificateConverter();	
			X509Certificate cert = certConverter.getCertificate(certHolder);
			return cert;
		} catch(OperatorCreationException | CertificateException ex) {
			logger.error("Error while generating a certificate. ", ex);
			throw new StoreManagerException("Unable to generate certificate", ex);
		}
	}
	
	/**
	 * To read the file
	 * @return
	 * @throws StoreManagerException 
	 */
	public String readFile(String filePath) throws StoreManagerException {
		BufferedReader br = null;
		String errorMsg = null;
		try {
			 
			File file = resolve(filePath);
    	 
			// A missing file returns null instead of throwing, so callers must handle null.
			if (!file.exists()) {
				logger.info("File does not exists. File : "+filePath);
				return null;
			}
    	 
			br = new BufferedReader(new FileReader(file));
    	            	
			StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            // Lines are rejoined with "\n" regardless of the original line ending, so "a\r\nb" is
            // returned as "a\nb\n".
            while (line != null) {
                sb.append(line);
                sb.append(OUTPUT_DELIMITER);
                line = br.readLine();
            }
            return sb.toString();
		}catch (IOException e) {
			errorMsg = "Internal error occurred while reading content of file: "+e.getMessage();
			logger.error(errorMsg + " : " + e.getMessage());
			throw new StoreManagerException(errorMsg, e);
		} finally {
			if(br != null) {
				try{
					br.close();
				} catch(IOException e) {
					
				}
			}
		}	
	}

	
	/**
	 * To delete file
	 */
	public void deleteFile(String file) {
		Path filePath = resolve(file).toPath();
		try {
			// A missing file raises NoSuchFileException, an IOException, which is logged and not
			// rethrown.
			Files.delete(filePath);
		} catch (IOException e) {
			logger.error("File "+file+" is not deleted" , e);
		}
	}
	
	public String[] getCertificates(String certificates, Map<String, String> patternMap) {
		List<String> tokens = new ArrayList<>();
		Iterator itr = patternMap.entrySet().iterator();
		while(itr.hasNext()){
		    Map.Entry pair = (Map.Entry)itr.next();
		    // DOTALL lets .*? span lines, and MULTILINE anchors both markers to line starts and
		    // ends. The lazy match stops at the first end marker, so a bundle of three
		    // certificates gives three strings, each with its own markers. Results are grouped per
		    // marker pair in the map's iteration order.
		    Pattern p = Pattern.compile("(?sm)^" + Pattern.quote((String) pair.getKey()) + ".*?"
                    + Pattern.quote((String) pair.getValue()) + "$"); 
		    final Matcher m = p.matcher(certificates);
	        while (m.find()) {
	            tokens.add(m.group());
	        }
		}
		return tokens.toArray(new String[0]);
	}
	
	public boolean isCASignedCertificate(String certificate) throws StoreManagerException {
		String certType = null;
		boolean isCASignedCert = false;
		if(certificate == null) {
			throw new StoreManagerException("Invalid certificate details");
		}
		
		try{
            // StringBufferInputStream keeps only the low byte of each char, which is enough for
            // ASCII PEM text.
            InputStream is = new StringBufferInputStream(certificate);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
             
            java.security.cert.Certificate cert = cf.generateCertificate(is);
            X509Certificate tcert = null;
            tcert = (X509Certificate)cert;
                       
            // getBasicConstraints returns -1 unless the certificate is a CA, so true here means
            // the certificate itself is a CA, not who signed it.
            int pathLenConstraint = tcert.getBasicConstraints();
        	if(pathLenConstraint == -1) isCASignedCert = false;
        	else isCASignedCert = true;
            
		} catch(CertificateException ex) {
			logger.info("Failed to parse certificate");
			throw new StoreManagerException("Failed to parse Certificate", ex);
		}
		
		return isCASignedCert;
	}
		
	/**
	* Splits the codeCertificates into server certificates and Set of CA Certificates
	* @param codeCertificates
	* @return
	 * @throws StoreManagerException 
	* 
	*/
	public HashMap<String, Object> splitCertificates(String codeCertificates) throws StoreManagerException {
		HashMap<String, Object> certificateMap = new HashMap<String, Object>();
		String serverCertificate = null;
		String caCertificate = null;
		
		HashMap<String, String> patternMap = new HashMap<>();
		
		patternMap.put(SIGNED_CERTIFICATE_START, SIGNED_CERTIFICATE_END);
		patternMap.put(SIGNED_TRUSTED_CERTIFICATE_START, SIGNED_TRUSTED_CERTIFICATE_END);
		
		// Text with no PEM blocks gives an empty array, so the loop adds nothing and the
		// zero-server check below throws.
		String[] certificates = getCertificates(codeCertificates, patternMap);
		if(certificates != null) {
			int serverCertCounter = 0;
			int caCertCounter = 0;
			// A Set drops byte-identical duplicate CA certificates.
			Set<String> caCertSet = new HashSet<>();
			for(int i = 0; i < certificates.length; i++) {
				boolean isCACertificate = isCASignedCertificate(certificates[i]);
				if(isCACertificate) {
					caCertCounter++;
					caCertSet.add(certificates[i]);
				} else {
					serverCertCounter++;
					serverCertificate = certificates[i];
				}
			}
			
			// Exactly one non-CA certificate is required. For example, leaf plus intermediate plus
			// root gives the leaf string under server_certificate and a two-element set under
			// ca_certificate.
			if(serverCertCounter > 1) {
				logger.error("Invalid certificate data. Multiple server certificates identified.");
				throw new StoreManagerException("Invalid certificate data. Multiple server certificates identified");
			}
			
			if(serverCertCounter == 0) { 
				logger.error("Invalid certificate data. Server certificate not present");
				throw new StoreManagerException("Invalid certificate data. Server certificate not present");
			}
			
			if(serverCertificate != null) {
				certificateMap.put(SERVER_CERTIFICATE, serverCertificate);
			}
			
			/* If multiple CA are identified in file, store the certificates in a set and add it to map */
			if(caCertSet != null && !caCertSet.isEmpty()) {
				certificateMap.put(CA_CERTIFICATE, caCertSet);
			}
		}
		return certificateMap;
	}
	
	/**
	 * Checks that cert's signature verifies with key. With a null key it uses the certificate's
	 * own key, which tests whether it is self-signed. Signature and key failures return false
	 * instead of throwing.
	 */
	public boolean verifyCertAuthority(X509Certificate cert , PublicKey key){
		try {
			/* Set the key for verifying signature of certificate */
			if(key == null){
				key = cert.getPublicKey();
			}
			cert.verify(key);
			return true;
		} catch (SignatureException | InvalidKeyException | CertificateException
				| NoSuchAlgorithmException | NoSuchProviderException ex) {
			return false;
		} 
	}
	
	/**
	 * Builds a PKIX path from cert to one of the trusted roots, drawing intermediates from the
	 * given set. An empty root set makes PKIXBuilderParameters throw
	 * InvalidAlgorithmParameterException, which is wrapped.
	 */
	public PKIXCertPathBuilderResult verifyCertificate(X509Certificate cert, Set<X509Certificate> trustedRootCerts, 
			Set<X509Certificate> intermediateCerts) throws StoreManagerException{
		try {
			X509CertSelector selector = new X509CertSelector();
			selector.setCertificate(cert);
			Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
			for (X509Certificate trustedRootCert : trustedRootCerts) {
				trustAnchors.add(new TrustAnchor(trustedRootCert, null));
			}
			PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(trustAnchors, selector);
		
			//Disable CRL checks
			pkixParams.setRevocationEnabled(false);
		 
			//Specify a list of intermediate certificates
			CertStore intermediateCertStore = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(intermediateCerts));
			pkixParams.addCertStore(intermediateCertStore);
		 
			//Build and verify the certification chain
			CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
			PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(pkixParams);
			return result;
		} catch (InvalidAlgorithmParameterException | CertPathBuilderException | NoSuchAlgorithmException ex) {
			logger.error("Invalid certificate authority chain. ", ex);
			throw new StoreManagerException("Invalid certificate authority chain", ex);
		} 
	}
	
	/**
	 * Expects at least one root and takes the first in the set's iteration order. Intermediates
	 * are then linked by signature, starting from the root's key.
	 */
	public Map<String, String> getOrderOfCAChain(Set<X509Certificate> trustedRootCerts, 
			Set<X509Certificate> intermediateCerts) throws StoreManagerException {
		int intCertCounter = 0;
		int counter= 0;
		Map<String, String> certificateMap = new HashMap<>();
		
		X509Certificate trustedRootCert = trustedRootCerts.toArray(new X509Certificate[0])[0];		
		certificateMap.put(CA_CERTIFICATE_ALIAS, convertX509CertificateToPem(trustedRootCert));
		PublicKey trustRootKey = trustedRootCerts.toArray(new X509Certificate[0])[0].getPublicKey();
		PublicKey caKey = trustRootKey;
		
		Object[] intCerts = intermediateCerts.toArray();
			
		// After each match the scan restarts on the remaining certificates with the new key.
		// Example: root R, A signed by R and B signed by A, in any order, gives Intermediate1 = A
		// and Intermediate2 = B. The loop ends after a full pass finds no match.
		while(counter < intCerts.length){
			X509Certificate tempIntermediateCert = (X509Certificate) intCerts[counter];
			if(verifyCertAuthority(tempIntermediateCert, caKey)){
				intCertCounter++;
				certificateMap.put(CA_INTERMEDIATE_ALIAS+intCertCounter, convertX509CertificateToPem(tempIntermediateCert)); 
				caKey = tempIntermediateCert.getPublicKey();
				// This removes matched certificates from the caller's set, so afterwards it holds
				// only those that did not link into the chain.
				intermediateCerts.remove(tempIntermediateCert);
				intCerts = intermediateCerts.toArray();
				counter = 0;
				continue;
			}
			counter++;
		}
		return certificateMap;
	}
	
	public List<String> filterCACertificates() throws StoreManagerException {
		List<String> caAlias = new ArrayList<>();
		List<String> aliases = keyStoreManager.getAliases();
		
		// Matching is case-sensitive by prefix, so "root", "Intermediate1" and "Intermediate2" are
		// kept in the order the manager returns them.
		for(String alias : aliases) {
			if(alias.startsWith(CSRUtils.CA_CERTIFICATE_ALIAS) 
					|| alias.startsWith(CSRUtils.CA_INTERMEDIATE_ALIAS)) {
				caAlias.add(alias);
			}
		}
		return caAlias;
	}
	
	/**
	* This converts the X509Certificate to PEM Base64 Encoded form.
	* @param cert
	* @return
	 * @throws StoreManagerException 
	* 
	*/
	private String convertX509CertificateToPem(X509Certificate cert) throws StoreManagerException{
		String cert_begin = "-----BEGIN CERTIFICATE-----\n";
	    String end_cert = "-----END CERTIFICATE-----";
	    try {
	        byte[] derCert = cert.getEncoded();
	        // The basic Base64 encoder adds no line breaks, so the body is one unwrapped line
	        // placed directly after the begin marker's newline.
	        String pemCertPre = new String(Base64.getEncoder().encode(derCert));
	        String pemCert = cert_begin + pemCertPre + end_cert;
	        return pemCert;
	    } catch (CertificateEncodingException ex) {
	    	logger.error("Error occured while converting certificate into PEM format. ", ex);
			throw new StoreManagerException("Error occured while converting certificate into PEM format", ex);
	    }
	}
	
}
