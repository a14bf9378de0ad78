package com.hp.tpd.share.certificate;

import com.hp.tpd.share.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Utility to manage server certificate store
 *
 */
public abstract class StoreManager 
{
    private static Logger logger = Logger.getLogger(StoreManager.class);

    /**
     * Despite the name, this is a signature algorithm name passed to JcaContentSignerBuilder.
     */
    protected static final String CIPHER_PROVIDER = "SHA256withRSA";

    protected final String entryAlias;

    /**
     * 10*365*24*60*60*1000 = 315,360,000,000 ms; the L suffix keeps the product in long
     * arithmetic, since it exceeds the int range.
     */
    protected static final long EXPIRATION = 10*365*24*60*60*1000L;  // 10 years (in ms)
    
    static 
    {
        // Registers Bouncy Castle whenever a store manager is used
        Security.addProvider(new BouncyCastleProvider());
    }
	/**
	 * Keystore we're managing
	 */
	private File keystore;

	/**
	 * Create StoreManager against the keystore
	 */
	protected StoreManager()
	{
	    // Stores managed without a single key entry, such as the truststore, have no entry alias.
	    this.entryAlias = null;
	}
	
    protected StoreManager(String entryAlias)
    {
        this.entryAlias = entryAlias;
    }
    
    protected void setKeystorePath(String filePath)
	{
        // Relative store paths resolve against the jetty.base system property, or the working
        // directory when it is unset.
        String rootpath = System.getProperty("jetty.base", ".");
        File truststore = new File(rootpath, filePath);
        this.keystore = truststore;
        this.keystore.getAbsolutePath();
	}
    
    public boolean exists()
    {
        return this.keystore.exists();
    }
	
	public String getEntryAlias()
	{
        return this.entryAlias;
    }
	
	/**
	 * @return the filename of the keystore
	 */
	public File getStoreFile()
	{
		return this.keystore;
	}
	
	/**
	 * @return the password to the key store
	 * @throws StoreManagerException
	 */
	public abstract String getStorePassword() throws StoreManagerException;
	
	/**
	 * @return the type of key store
	 */
	protected String getKeystoreType() 
	{
		return "JKS";
	}
	
	/**
	 * @return the KeyStore
	 */
	public KeyStore getKeystore() throws StoreManagerException
    {
        // Unlike the other read methods this does not take the store lock; callers that then write
        // the file hold the lock around both steps.
        try (FileInputStream fis = new FileInputStream(this.getStoreFile())) {
            KeyStore ks = KeyStore.getInstance(getKeystoreType());
            ks.load(fis, getStorePassword().toCharArray());
            return ks;
        }
        catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
            logger.error("Failed to load keystore: " + getStoreFile().getAbsolutePath(), ex);
            throw new StoreManagerException("Failed to load keystore " + getStoreFile().getAbsolutePath(), ex);
        }
    }
	
	protected abstract Object getStoreLock();
	
	/**
	 * @return a List of aliases for the keys in the keystore
	 * @throws StoreManagerException 
	 */
	public List<String> getAliases() throws StoreManagerException
	{
	    // Each read reloads the file under the lock, so it never sees a half-written store from a
	    // concurrent writer.
	    synchronized (getStoreLock()) {
            try (FileInputStream fis = new FileInputStream(this.getStoreFile())) {
                KeyStore ks = KeyStore.getInstance(getKeystoreType());
                ks.load(fis, getStorePassword().toCharArray());
                Enumeration<String> aliases = ks.aliases();
                List<String> result = new ArrayList<String>();
                while (aliases.hasMoreElements())
                {
                    result.add(aliases.nextElement());
                }
                return result;
            }
            catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                logger.error("Failed to get aliases from keystore: " + this.keystore.getAbsolutePath(), ex);
                throw new StoreManagerException("Failed to get aliases from keystore " + this.keystore.getAbsolutePath(), ex);
            }
	    }
	}
	
	/**
	 * Get the certificate for the given alias
	 * 
	 * @param alias certificate alias
	 * @return certificate with the given alias
	 * @throws StoreManagerException
	 */
	public X509Certificate getCertificate(String alias) throws StoreManagerException
	{
	    synchronized (getStoreLock()) {
            try (FileInputStream fis = new FileInputStream(this.getStoreFile())) {
                KeyStore ks = KeyStore.getInstance(getKeystoreType());
                ks.load(fis, getStorePassword().toCharArray());
                // Returns null when the alias is absent, since KeyStore.getCertificate does.
                X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                return cert;
            }
            catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                logger.error("Failed to get certificate from keystore: " + this.keystore.getAbsolutePath(), ex);
                throw new StoreManagerException("Failed to get certificate from keystore " + this.keystore.getAbsolutePath(), ex);
            }
	    }
	}
	
	/**
	 * @param alias to filter on
	 * @return the certificate chain for the given alias
	 * @throws StoreManagerException
	 */
	public X509Certificate[] getCertificateChain(String alias) throws StoreManagerException {
	    synchronized (getStoreLock()) {
    	    try (FileInputStream fis = new FileInputStream(this.getStoreFile())) {

                KeyStore ks = KeyStore.getInstance(getKeystoreType());
                ks.load(fis, getStorePassword().toCharArray());
                X509Certificate[] chain = null;

                // A trusted-certificate entry has no chain, so it is wrapped as a one-element
                // chain; for an absent alias this yields a single null element.
                if (!ks.isKeyEntry(alias))  {
                    Certificate entryCertificate = ks.getCertificate(alias);
                    chain = new X509Certificate[] { (X509Certificate) entryCertificate };
                } else {

                    Certificate[] certs = ks.getCertificateChain(alias);
                    // Copied element by element because a Certificate[] cannot be cast to
                    // X509Certificate[] as a whole.
                    chain = new X509Certificate[certs.length];
                    for (int i = 0; i < certs.length; i++)
                    {
                        chain[i] = (X509Certificate) certs[i];
                    }
                }
                return chain;
    	    }
            catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex)  {
                logger.error("Failed to get certificate chain : " + this.keystore.getAbsolutePath(), ex);
                throw new StoreManagerException("Failed to get certificate " + this.keystore.getAbsolutePath(), ex);
            }
	    }
    }
	
	/**
	 * Delete certificate from store
	 * @param alias of certificate to delete
	 * @throws StoreManagerException
	 */
	public void deleteCertificate(String alias) throws StoreManagerException
	{
	    synchronized (getStoreLock()) {
            // Loading finishes and the input stream closes before the output stream opens, because
            // opening the FileOutputStream truncates the file.
            KeyStore ks = null;
            try (FileInputStream fis = new FileInputStream(this.getStoreFile())) {
                ks = KeyStore.getInstance(getKeystoreType());
                ks.load(fis, getStorePassword().toCharArray());
            }	
            catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                logger.error("Failed to load keystore for delete : " + this.keystore.getAbsolutePath(), ex);
                throw new StoreManagerException("Failed to load keystore for delete: " + this.keystore.getAbsolutePath(), ex);
            }
            
            try (FileOutputStream fos = new FileOutputStream(this.getStoreFile())) {
                // Any failure after the output stream opens leaves the store file truncated or
                // partly written.
                ks.deleteEntry(alias);
                ks.store(fos, this.getStorePassword().toCharArray());
            }
            catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                logger.error("Failed to delete certificate", ex);
                throw new StoreManagerException("Failed to delete certificate", ex);
            }
	    }
	}
	
	/**
	 * Parse a string encoded certificate into a Certificate
	 * 
	 * @param certificate string encoded certificate
	 * @return parsed certificate
	 */
	public Certificate parseCertificate(String certificate) throws StoreManagerException
	{
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            
            // StringBufferInputStream keeps only the low 8 bits of each char, which suits PEM or
            // other ASCII text.
            InputStream is = new StringBufferInputStream(certificate);
            Certificate cert =  cf.generateCertificate(is); 
            return cert;
        }
        catch (CertificateException e) {
            logger.error("Failed to parse certificate", e);
            throw new StoreManagerException("Failed to parse certificate", e);
        }
	}
	
	
	/**
	 * Import a given RSA private key from PEM format (PKCS#8 content).
	 * 
	 * @param privateKeyData String in PEM format
	 * @return parsed PrivateKey
	 * @throws StoreManagerException
	 * @see importServerCertificatePair(String, PrivateKey, Certificate[])
	 */
	public PrivateKey parsePrivateKey(String privateKeyData) throws StoreManagerException {
		try {
			// First, strip the PEM armour from the private key
			PemReader pem = new PemReader(new StringReader(privateKeyData));
			// Reads only the first PEM block; readPemObject returns null when none is found, and
			// po.getContent then throws NullPointerException.
			PemObject po = pem.readPemObject();
			byte[] decoded = po.getContent();
			
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decoded);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PrivateKey key = kf.generatePrivate(spec);
			return key;
		}
		catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException ex)
		{
			logger.error("Failed to parse private key", ex);
			// Passes the cause through with no custom message, unlike the other methods.
			throw new StoreManagerException(ex);
		}
	}
	
	/**
	 * Import a client certificate or CA certificate into the keystore
	 * @param alias alias for certificate
	 * @param certificate to import
	 * @throws StoreManagerException
	 * @see importServerCertificatePair(String, PrivateKey, Certificate[])
	 */
	public void importClientCertificate(String alias, Certificate certificate) throws StoreManagerException 
	{
		// The lock spans both load and write so that no concurrent update between them is lost.
		synchronized (getStoreLock()) {
    		// Load the existing key store.
    		KeyStore ks = this.getKeystore();
    
    		try (FileOutputStream fos = new FileOutputStream(this.getStoreFile())) {
    		    ks.setCertificateEntry(alias,  certificate);
    		    ks.store(fos, this.getStorePassword().toCharArray());
    		}
    		catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
    		    logger.error("Failed to import certificate to keystore", ex);
    		    throw new StoreManagerException("Failed to import certificate to keystore", ex);
    		}
		}
	}
	
	/**
	 * Import a given certificate pair as a key entry into the keystore.
	 * 
	 * @param alias the alias to use for this certificate
	 * @param privateKey private key associated with the given the certificate
	 * @param chain certificate chain for the private key
	 * @throws StoreManagerException
	 */
	public void importServerCertificatePair(String alias, PrivateKey privateKey, Certificate[] chain) throws StoreManagerException 
    {
	    synchronized (getStoreLock()) {
            KeyStore ks = this.getKeystore();
            try (FileOutputStream fos = new FileOutputStream(this.getStoreFile())) {
                // The key entry is protected with the same password as the store, so Jetty can
                // open both with one password.
                ks.setKeyEntry(alias,  privateKey, this.getStorePassword().toCharArray(), chain);
                ks.store(fos, this.getStorePassword().toCharArray());
            }
            catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                logger.error("Failed to import certificate to keystore", ex);
                throw new StoreManagerException("Failed to import certificate to keystore", ex);
            }
	    }
    }
	
	/**
	 * Add a given certificate to the keystore, replacing any entry with the same alias. 
	 * 
	 * @param alias the name to use for this certificate
	 * @param certificate the certificate to add
	 * @throws StoreManagerException
	 */
	public void addCertificate(String alias, Certificate certificate) throws StoreManagerException 
    {
	    synchronized (getStoreLock()) {
            KeyStore ks = this.getKeystore();
            try (FileOutputStream fos = new FileOutputStream(this.getStoreFile())) {
                // deleteEntry on an absent alias is allowed by KeyStore, so replace and add share
                // one path.
                ks.deleteEntry(alias);
                ks.setCertificateEntry(alias, certificate);
                ks.store(fos, this.getStorePassword().toCharArray());
            }
            catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                logger.error("Failed to add certificate to keystore", ex);
                throw new StoreManagerException("Failed to add certificate to keystore", ex);
            }
	    }
    }
	
	/**
     * Returns the private key stored under the entry alias in the given keystore file
     * 
     * @param keyStoreLocation path of the keystore file
     * @return PrivateKey
     * @throws StoreManagerException
     */
    public PrivateKey getPrivateKey(String keyStoreLocation) throws StoreManagerException {

	// Reads the given file path, not getStoreFile(), but still uses this manager's password, type
	// and entry alias.
	synchronized (getStoreLock()) {
            PrivateKey key;
            String errorMsg = null;
            try (FileInputStream fis = new FileInputStream(keyStoreLocation)) {
    			
    			KeyStore keystore = KeyStore.getInstance(this.getKeystoreType());
    			keystore.load(fis, this.getStorePassword().toCharArray());
    			Key keyEntry = keystore.getKey(getEntryAlias(), this.getStorePassword().toCharArray());
    			if (keyEntry instanceof PrivateKey) {
    				key = (PrivateKey) keyEntry;
    			} else {
    			    // Also thrown when the alias is missing, since getKey returns null and null is
    			    // not an instance of PrivateKey.
    			    throw new StoreManagerException("KeyStore does not have a private key entry");
    			}
            }
            catch (FileNotFoundException ex) {
                logger.error("KeyStore does not exist", ex);
                throw new StoreManagerException("KeyStore does not exist : " + ex.getMessage(), ex);
            }
            catch(KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException ex)
            {
                logger.error("Failed to get private key from keystore", ex);
                throw new StoreManagerException("Failed to get private key from keystore : " + ex.getMessage(), ex);
            }
    
            return key;
	    }
    }
	
    /**
     * Every alias is removed before one store call; a KeyStoreException partway through leaves the
     * file already truncated.
     */
    public void deleteCACertificates(List<String> aliases) throws StoreManagerException {

	synchronized (getStoreLock()) {
        KeyStore ks = null;
        try (FileInputStream fis = new FileInputStream(this.getStoreFile())) {
            ks = KeyStore.getInstance(getKeystoreType());
            ks.load(fis, getStorePassword().toCharArray());
        }
        catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
            logger.error("Failed to load keystore for delete : " + this.keystore.getAbsolutePath(), ex);
            throw new StoreManagerException("Failed to load keystore for delete: " + this.keystore.getAbsolutePath(), ex);
        }
        
        try (FileOutputStream fos = new FileOutputStream(this.getStoreFile())) {
            for (String alias: aliases) {
               ks.deleteEntry(alias);
            }
            ks.store(fos, this.getStorePassword().toCharArray());
        }
        catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
            logger.error("Failed to delete certificate", ex);
            throw new StoreManagerException("Failed to delete certificate", ex);
        }
	    }
	}
}
