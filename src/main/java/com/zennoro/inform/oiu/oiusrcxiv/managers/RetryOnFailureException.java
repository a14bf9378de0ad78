/*
 * Checked exception with no message or cause, since neither constructor passes anything to its
 * superclass.
 */
package com.zennoro.inform.oiu.oiusrcxiv.managers;

public class RetryOnFailureException extends Exception
{
	public RetryOnFailureException(String s)
	{
	}
	
	public RetryOnFailureException()
	{
	}
}
