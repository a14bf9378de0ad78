package com.zennoro.inform.data.exception;

/**
 * This object deals with when the user logged into the session is not
 * authorized on the backend system.
 * 
 * 
 */
public class UnauthorizedUserException extends TPDException {

  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new unauthorized user exception.
   */
  public UnauthorizedUserException() {
    // 401 is the error ID given to every instance of this exception.
    super("User not authorized.", 401);
  }

}
