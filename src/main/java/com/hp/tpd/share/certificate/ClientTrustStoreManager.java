package com.hp.tpd.share.certificate;

import com.hp.tpd.share.JettyXmlEditor;
import com.hp.tpd.share.ServerConfig;

import org.eclipse.jetty.util.security.Password;

/**
 * Utility to manage a store containing certificates to be trusted by the server
 * (as opposed to the server's keystore which contains the servers private key
 * and certificate).
 *
 */
public class ClientTrustStoreManager extends StoreManager  {

	/**
	 * Static, so every instance shares one lock per store file; StoreManager synchronizes its
	 * reads and read-modify-write cycles on it.
	 */
	private static final Object truststoreLock = new Object();
	
	private final String passwordPropertyName;
	
	/**
	 * Create StoreManager against the default truststore (etc/truststore)
	 */
	public ClientTrustStoreManager() 
	{
		super();
	
        // Standard values from Jetty's etc/jetty-ssl-context.xml
		this.passwordPropertyName = "/Configure[@id='sslContextFactory']/Set[@name='TrustStorePassword']/Property";
		
		setKeystorePath("etc/truststore");
	}
	
	@Override
	protected Object getStoreLock()
	{
		return truststoreLock;
	}
	
	@Override
	public String getStorePassword() throws StoreManagerException
	{
		try {
            // Reads the truststore password from the Jetty SSL context XML each call, so edits to
            // that file take effect without a restart.
            String value = JettyXmlEditor.getPropertyValue(ServerConfig.getJettySslContextXmlPath(), this.passwordPropertyName);
            if (value.startsWith("OBF:")) 
                value = Password.deobfuscate(value);
            
            return value;
		} 
		catch (Exception e)
		{
			throw new StoreManagerException("Unable to get " + this.passwordPropertyName, e);
		}	
	}
}
