package com.zennoro.inform.data.exception;

/**
 * This object deals with any warnings.
 * 
 * 
 */
public class TPDWarning extends Throwable {

  /**
   * Instantiates a new tPD warning.
   */
  public TPDWarning() {
    super("Generic warning");
  }

  /**
   * Instantiates a new tPD warning.
   * 
   * @param message the message
   */
  public TPDWarning(String message) {
    super(message);
  }

}
