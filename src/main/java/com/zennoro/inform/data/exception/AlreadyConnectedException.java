package com.zennoro.inform.data.exception;

import com.zennoro.inform.data.comm.TPDCommInfo;

/**
 * This object deals with when the user is already connected to the system.
 * 
 * 
 */
public class AlreadyConnectedException extends TPDException {

  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new already connected exception.
   *
   * @param arrayIdentifier the array identifier
   */
  public AlreadyConnectedException(String arrayIdentifier) {
    // 409 is the error ID given to every instance of this exception. The message is fixed and
    // carries no detail about the connection.
    super("Connection to the system already exists.", 409);
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Instantiates a new already connected exception.
   *
   * @param commInfo the comm info
   */
  public AlreadyConnectedException(TPDCommInfo commInfo) {
    super("Connection to the system already exists.", 409);
    // Only the connection IP of commInfo becomes the identifier. When commInfo is null, the
    // identifier stays unset.
    setArrayIdentifier(commInfo);
  }

}
