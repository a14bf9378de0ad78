package com.zennoro.inform.data.exception;

/**
 * This object stands for a runtime exception, used for exceptions that we want to throw
 * but do not want the callers to catch.
 * 
 * 
 */
public class TPDRuntimeException extends RuntimeException {

  /** The error id. */
  protected int    errorID           = -1;

  /** The array identifier. */
  private String   arrayIdentifier;

  /**
   * Creates a new generic tpd runtime exception object.
   */
  public TPDRuntimeException() {
    super("Generic exception");
  }

  /**
   * Creates a new tpd runtime exception instance.
   *
   * @param ex the ex
   */
  public TPDRuntimeException(Exception ex) {
    // The error ID stays -1, and the array identifier is not copied even from a TPD exception
    // passed as Exception.
    super(ex);
  }

  /**
   * Instantiates a new tPD runtime exception.
   *
   * @param ex the ex
   */
  public TPDRuntimeException(TPDException ex) {
    super(ex);
    // Copies only the error ID. The array identifier of ex is not carried over.
    this.errorID = ex.errorID;
  }

  /**
   * Creates a new tpd runtime exception instance.
   * 
   * @param message the message
   */
  public TPDRuntimeException(String message) {
    super(message);
  }

  /**
   * Creates a new tpd runtime exception instance.
   *
   * @param message the message
   * @param cause the cause
   */
  public TPDRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Instantiates a new tPD runtime exception.
   *
   * @param message the message
   * @param cause the cause
   */
  public TPDRuntimeException(String message, TPDException cause) {
    super(message, cause);
    // Keeps the error ID of the checked cause, but not its array identifier.
    this.errorID = cause.errorID;
  }

  /**
   * Creates a new tpd runtime exception instance.
   * 
   * @param message the message
   * @param errorID the error id
   */
  public TPDRuntimeException(String message, int errorID) {
    super(message);
    this.errorID = errorID;
  }

  /**
   * Gets the error id.
   * 
   * @return the error id
   */
  public int getErrorID() {
    return errorID;
  }

  /**
   * Sets the error id.
   * 
   * @param errorID the new error id
   * @return the tPD runtime exception
   */
  public TPDRuntimeException setErrorID(int errorID) {
    this.errorID = errorID;
    return this;
  }

  /**
   * Sets the array identifier.
   *
   * @param arrayIdentifier the array identifier to set
   * @return the tPD runtime exception
   */
  public TPDRuntimeException setArrayIdentifier(String arrayIdentifier) {
    this.arrayIdentifier = arrayIdentifier;
    return this;
  }

  /**
   * Gets the array identifier.
   *
   * @return the array identifier
   */
  public String getArrayIdentifier() {
    return arrayIdentifier;
  }

  public String getMessage() {
    return arrayIdentifier != null ? (arrayIdentifier + " : " + super.getMessage()) : super.getMessage();
  }

  public String getRawMessage() {
    return super.getMessage();
  }

}
