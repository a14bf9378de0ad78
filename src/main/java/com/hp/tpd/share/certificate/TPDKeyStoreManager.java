/*
 * Manages the internal key store at data/StoreServMC/security/TPDServerKeyStore under jetty.base,
 * with entry alias tpdmutual. Its password comes from ServerConfig.getJettyPassword, and every
 * inherited operation locks one monitor shared by all instances.
 */
package com.hp.tpd.share.certificate;

import com.hp.tpd.share.ServerConfig;

/**
 * Utility to manage TPD internal key store
 *
 */
public class TPDKeyStoreManager extends StoreManager 
{
	private static final Object keystoreLock = new Object();

	public TPDKeyStoreManager()
	{
		super("tpdmutual");
		setKeystorePath("data/StoreServMC/security/TPDServerKeyStore");
	}
	
    @Override
	protected Object getStoreLock()
	{
		return keystoreLock;
	}
	
	@Override
	public String getStorePassword() throws StoreManagerException
	{
	    return ServerConfig.getJettyPassword("tpd.server.keystore.password", "KEYSTORE_PASSWORD_PLACEHOLDER");
	}

	
}
