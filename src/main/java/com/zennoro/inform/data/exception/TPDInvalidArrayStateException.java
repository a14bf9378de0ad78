package com.zennoro.inform.data.exception;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.direct.TPDApiAdapter;

/**
 * This exception object represents an unrecoverable exception, something that
 * indicates that we should try and restart the connection to reset the state.
 *
 * 
 */
public class TPDInvalidArrayStateException extends TPDRuntimeException {

  public static final Logger logger                  = Logger.getLogger(TPDInvalidArrayStateException.class);

  private static final long  serialVersionUID        = -5000198394118661234L;

  /**
   * Defaults to true, so handleException restarts the connection unless attemptRestart(false) is
   * called.
   */
  private boolean            attemptRestart          = true;

  /**
   * Instantiates a new tPD invalid array state exception.
   * 
   * @param message the message
   */
  public TPDInvalidArrayStateException(String message) {
    super(message);
  }

  /**
   * Instantiates a new tPD invalid array state exception.
   *
   * @param arrayIdentifier the array identifier
   * @param message the message
   */
  public TPDInvalidArrayStateException(String arrayIdentifier, String message) {
    super(message);
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Instantiates a new tPD invalid array state exception.
   *
   * @param arrayIdentifier the array identifier
   * @param message the message
   * @param cause the cause
   */
  public TPDInvalidArrayStateException(String arrayIdentifier, String message, Throwable cause) {
    super(message, cause);
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Instantiates a new tPD invalid array state exception.
   * 
   * @param arrayIdentifier the array identifier
   * @param message the message
   * @param errorID the error id
   */
  public TPDInvalidArrayStateException(String arrayIdentifier, String message, int errorID) {
    super(message);
    this.errorID = errorID;
    setArrayIdentifier(arrayIdentifier);
  }

  /**
   * Sets the attempt restart.
   * 
   * @param attemptRestart the new attempt restart
   * @return the tPD invalid array state exception
   */
  public TPDInvalidArrayStateException attemptRestart(boolean attemptRestart) {
    this.attemptRestart = attemptRestart;
    return this;
  }

  /**
   * Attempt restart.
   * 
   * @return true, if successful
   */
  public boolean attemptRestart() {
    return attemptRestart;
  }

  /**
   * Throwables of any other type are ignored. For this type the connection is either restarted or
   * shut down, depending on the flag.
   */
  public static void handleException(Throwable throwable) {
    if (throwable instanceof TPDInvalidArrayStateException) {
      TPDInvalidArrayStateException iase = (TPDInvalidArrayStateException) throwable;
      if (iase.attemptRestart()) {
        logger.error("Received unhandled invalid array state exception.  Restarting connection for array "
            + iase.getArrayIdentifier());
        // Passes getMessage, which already carries the identifier prefix.
        TPDApiAdapter.getInstance().notifyRestartConnection(iase.getArrayIdentifier(), null, false, iase.getMessage());
      } else {
        logger.error("Received unhandled invalid array state exception.  Shutting down connection for array "
            + iase.getArrayIdentifier());
        TPDApiAdapter.getInstance().notifyShutdownConnection(iase.getArrayIdentifier(), null, false, iase.getMessage());
      }
    }
  }

}
