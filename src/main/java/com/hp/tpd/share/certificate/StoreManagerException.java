/*
 * Checked exception used by the store managers to report keystore and certificate failures, with a
 * cause, a message or both.
 */
package com.hp.tpd.share.certificate;

public class StoreManagerException extends Exception
{    
    public StoreManagerException(Exception ex)
    {
        super(ex);
    }
    
    public StoreManagerException(String message, Exception ex)
    {
        super(message, ex);
    }
    
    public StoreManagerException(String message)
    {
        super(message);
    }
}
