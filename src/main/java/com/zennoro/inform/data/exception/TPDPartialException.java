package com.zennoro.inform.data.exception;

/**
 * This object deals with a partial system error.  The command has partially failed, so
 * modifications may have been performed and the system may be in an ambiguous state.
 */
public class TPDPartialException extends TPDException {

  /**
   * Instantiates a new tPD partial exception.
   */
  public TPDPartialException() {
    super("Command partially failed");
  }

  /**
   * Instantiates a new tPD partial exception.
   *
   * @param message the message
   */
  public TPDPartialException(String message) {
    // Any changes made before the failure are not rolled back. Callers should treat the system
    // state as uncertain.
    super(message);
  }

  /**
   * Instantiates a new tPD partial exception.
   *
   * @param message the message
   * @param errorID the error id
   */
  public TPDPartialException(String message, int errorID) {
    super(message, errorID);
  }

}
