package com.zennoro.inform.data.exception;

import com.zennoro.inform.comm.tcl.translator.TclResponseState;

/**
 * This object deals with connection errors for an array.
 * 
 * 
 */
public class TPDConnectionException extends TPDException {

  /**
   * Instantiates a new tPD connection exception.
   * 
   * @param arrayIdentifier the array identifier
   * @param message the message
   */
  public TPDConnectionException(String arrayIdentifier, String message) {
    super(message);
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Instantiates a new tPD connection exception.
   *
   * @param arrayIdentifier the array identifier
   * @param message the message
   * @param errorID the error id
   */
  public TPDConnectionException(String arrayIdentifier, String message, TclResponseState errorID) {
    // Takes its error ID from the response state. A null errorID would throw here, before any
    // exception is built.
    super(message, errorID.getiState());
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Instantiates a new tPD connection exception.
   *
   * @param arrayIdentifier the array identifier
   * @param ex the ex
   */
  public TPDConnectionException(String arrayIdentifier, Throwable ex) {
    super(ex);
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Instantiates a new tPD connection exception.
   *
   * @param arrayIdentifier the array identifier
   * @param ex the original exception
   */
  public TPDConnectionException(String arrayIdentifier, TPDException ex) {
    // Delegates to the copy constructor and then overwrites the identifier with the argument, even
    // when the argument is null.
    this(ex);
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Instantiates a new tPD connection exception.
   *
   * @param arrayIdentifier the array identifier
   * @param message the message
   * @param cause the cause
   */
  public TPDConnectionException(String arrayIdentifier, String message, Throwable cause) {
    super(message, cause);
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Instantiates a new tPD connection exception.
   * 
   * @param ex the ex
   */
  public TPDConnectionException(TPDException ex) {
    // Copies the raw message rather than getMessage, so the array prefix is not added twice. The
    // original is not kept as the cause.
    super(ex.getRawMessage());
    this.errorID = ex.errorID;
    setArrayIdentifier(ex.getArrayIdentifier());
  }

  /**
   * Instantiates a new tPD connection exception.
   * 
   * @param ex the ex
   */
  public TPDConnectionException(TPDRuntimeException ex) {
    // Converts the runtime form into this checked type, with the same copy rules as the
    // constructor above.
    super(ex.getRawMessage());
    this.errorID = ex.errorID;
    setArrayIdentifier(ex.getArrayIdentifier());
  }

}
