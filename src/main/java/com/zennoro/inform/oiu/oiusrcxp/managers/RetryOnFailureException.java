/*
 * Checked exception with no message or cause; both constructors call the no-argument superclass
 * constructor.
 */
package com.zennoro.inform.oiu.oiusrcxp.managers;

public class RetryOnFailureException extends Exception
{

    public RetryOnFailureException(String message)
    {
        super();
    }

    public RetryOnFailureException()
    {
        super();
    }

}
