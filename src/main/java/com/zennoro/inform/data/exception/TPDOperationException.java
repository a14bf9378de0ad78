package com.zennoro.inform.data.exception;

import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.List;

/**
 * The Class TPDOperationException.
 *
 */
public class TPDOperationException extends TPDException {

  /** The messages. */
  private List<String> messages = null;

  /**
   * Instantiates a new tPD operation exception.
   */
  public TPDOperationException() {
    super("Operation failed");
  }

  /**
   * Instantiates a new tPD operation exception.
   *
   * @param message the message
   */
  public TPDOperationException(String message) {
    // An error ID of -1 means none was given.
    this(message, -1, null);
  }

  /**
   * Instantiates a new tPD operation exception.
   *
   * @param message the message
   * @param errorID the error id
   */
  public TPDOperationException(String message, int errorID) {
    this(message, errorID, null);
  }

  /**
   * Instantiates a new tPD operation exception.
   *
   * @param message the message
   * @param errorID the error id
   * @param arrayUID the array UID
   */
  public TPDOperationException(String message, int errorID, String arrayUID) {
    super(message, errorID);
    // The single message is also kept as a one-entry list, so getMessages matches the list
    // constructors.
    this.messages = TPDCollectionUtil.create(message);
    setArrayIdentifier(arrayUID);
  }

  /**
   * Instantiates a new tPD operation exception.
   *
   * @param messages the messages
   */
  public TPDOperationException(List<String> messages) {
    this(messages, -1, null);
  }

  /**
   * Instantiates a new tPD operation exception.
   *
   * @param messages the messages
   * @param errorID the error id
   * @param arrayUID the array UID
   */
  public TPDOperationException(List<String> messages, int errorID, String arrayUID) {
    // Uses the no-argument superclass constructor, so getMessage gives "Generic exception" and not
    // these messages.
    this.messages = messages;
    this.errorID = errorID;
    setArrayIdentifier(arrayUID);
  }

  /**
   * Gets the messages.
   * 
   * @return the messages
   */
  public List<String> getMessages() {
    return messages;
  }

  public String getArrayUID() {
    return getArrayIdentifier();
  }

}
