/*
 * Checked exception that holds no state; getMessage returns null for both constructors.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

@SuppressWarnings ("serial")
public class RetryOnFailureException extends Exception {
  public RetryOnFailureException(String string) {
  
  }

  public RetryOnFailureException() {
  
  }
}
