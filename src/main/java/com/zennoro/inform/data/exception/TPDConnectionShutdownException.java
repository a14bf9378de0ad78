package com.zennoro.inform.data.exception;

import com.hp.tpd.share.logger.Logger;

/**
 * This object is thrown when a connection shutdown is requested.
 * 
 * 
 */
public class TPDConnectionShutdownException extends TPDRuntimeException {

  public static final Logger logger = Logger.getLogger(TPDConnectionShutdownException.class);

  /**
   * Instantiates a new tPD connection shutdown exception.
   * 
   * @param arrayIpAddress the array ip address
   * @param message the message
   */
  public TPDConnectionShutdownException(String arrayIpAddress, String message) {
    super(message);
    setArrayIdentifier(arrayIpAddress);
  }

  /**
   * Instantiates a new tPD connection shutdown exception.
   * 
   * @param arrayIpAddress the array ip address
   * @param message the message
   * @param cause the cause
   */
  public TPDConnectionShutdownException(String arrayIpAddress, String message, Throwable cause) {
    super(message, cause);
    setArrayIdentifier(arrayIpAddress);
  }

  /**
   * Instantiates a new tPD connection shutdown exception.
   * 
   * @param arrayIpAddress the array ip address
   * @param message the message
   * @param errorID the error id
   */
  public TPDConnectionShutdownException(String arrayIpAddress, String message, int errorID) {
    // The address is put into the message text and also stored as the identifier, so getMessage
    // shows it twice.
    super(arrayIpAddress + ": " + message);
    this.errorID = errorID;
    setArrayIdentifier(arrayIpAddress);
  }

}
