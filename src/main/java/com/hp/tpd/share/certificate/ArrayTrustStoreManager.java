/*
 * Points a StoreManager at the array's trust store file, with a fixed password and a static lock
 * so that all instances serialize store access together.
 */
package com.hp.tpd.share.certificate;

/**
 * Manage the store used to hold trusted certificates for the Array.
 *
 */
public class ArrayTrustStoreManager extends StoreManager
{
    public ArrayTrustStoreManager()
    {
        super(null);
        setKeystorePath("data/StoreServMC/security/HP-3PAR-MC-TrustStore");
    }

    @Override
    protected Object getStoreLock()
    {
        return truststoreLock;
    }

    @Override
    public String getStorePassword() throws StoreManagerException
    {
        return "<truststore-password>";
    }

    /**
     * Static, so every instance locks on the same object.
     */
    private static final Object truststoreLock = new Object();
}
