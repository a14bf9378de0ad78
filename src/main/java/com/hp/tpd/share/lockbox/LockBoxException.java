package com.hp.tpd.share.lockbox;

/**
 * A lock box could not be read or written.
 */
public class LockBoxException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Only the underlying failure is carried, as the cause.
   */
  public LockBoxException(Throwable cause) {
    super(cause);
  }
}
