package com.zennoro.inform.data.exception;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.comm.TPDCommInfo;

import java.lang.reflect.InvocationTargetException;

/**
 * This object deals with system errors.
 * 
 * 
 */
public class TPDException extends Exception {

  /** The error id. */
  protected int    errorID           = -1;

  /** The array identifier. */
  private String   arrayIdentifier;

  /**
   * The error ID stays -1 unless a constructor or setErrorID sets it.
   */
  public TPDException() {
    super("Generic exception");
  }

  /**
   * Instantiates a new tPD exception.
   * 
   * @param message the message
   */
  public TPDException(String message) {
    super(message);
  }

  /**
   * Instantiates a new tPD exception.
   * 
   * @param ex the original exception
   */
  public TPDException(Throwable ex) {
    super(ex);
  }

  /**
   * Instantiates a new tPD exception.
   * 
   * @param ex the ex
   */
  public TPDException(TPDException ex) {
    super(ex);
    // Keeps the source as the cause and also copies its error ID and identifier.
    this.errorID = ex.errorID;
    this.arrayIdentifier = ex.arrayIdentifier;
  }

  /**
   * Instantiates a new tPD exception.
   * 
   * @param e the e
   */
  public TPDException(InvocationTargetException e) {
    // Unwraps the reflection wrapper, so the real failure becomes the cause.
    this(e.getCause());
  }

  /**
   * Instantiates a new tPD exception.
   *
   * @param message the message
   * @param cause the cause
   */
  public TPDException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Instantiates a new tPD exception.
   * 
   * @param message the message
   * @param errorID the error id
   */
  public TPDException(String message, int errorID) {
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
   */
  public TPDException setErrorID(int errorID) {
    this.errorID = errorID;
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

  /**
   * Sets the array identifier.
   *
   * @param arrayIdentifier the new array identifier
   * @return the tPD exception
   */
  public TPDException setArrayIdentifier(String arrayIdentifier) {
    this.arrayIdentifier = arrayIdentifier;
    return this;
  }

  /**
   * Sets the array identifier.
   * 
   * @param arrayObject the array object
   * @return the tPD exception
   */
  public TPDException setArrayIdentifier(TPDBaseObject arrayObject) {
    if (arrayObject != null) {
      return setArrayIdentifier(arrayObject.getArrayUID());
    }
    return this;
  }

  /**
   * Sets the array identifier.
   * 
   * @param array the array
   * @return the tPD exception
   */
  public TPDException setArrayIdentifier(TPDStorageArray array) {
    // Prefers the IP address and falls back to the array UID. When both are null, the identifier
    // is left unchanged.
    if (array != null && array.getIpAddress() != null) {
      return setArrayIdentifier(array.getIpAddress());
    } else if (array != null && array.getArrayUID() != null) {
      return setArrayIdentifier(array.getArrayUID());
    }

    return this;
  }

  /**
   * Sets the array identifier.
   * 
   * @param commInfo the comm info
   * @return the tPD exception
   */
  public TPDException setArrayIdentifier(TPDCommInfo commInfo) {
    if (commInfo != null) {
      setArrayIdentifier(commInfo.getConnectionIP());
    }
    return this;
  }

  public String getMessage() {
    // Puts the array identifier in front of the message, for example "array1 : Connection to the
    // system already exists.".
    return arrayIdentifier != null ? (arrayIdentifier + " : " + super.getMessage()) : super.getMessage();
  }

  /**
   * Message without the identifier prefix, used when copying into another exception so the prefix
   * is not added again.
   */
  public String getRawMessage() {
    return super.getMessage();
  }

}
