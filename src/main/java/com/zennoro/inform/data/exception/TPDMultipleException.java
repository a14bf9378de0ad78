package com.zennoro.inform.data.exception;

import java.util.List;

/**
 * This object deals with when multiple errors occur
 * 
 * 
 */
public class TPDMultipleException extends Exception {

  /** The exceptions. */
  private List<TPDException> exceptions = null;

  /** The failed. */
  private List<Object>    failed     = null;

  /**
   * The failed list is null here. Callers must allow for that.
   */
  public TPDMultipleException(List<TPDException> exceptions) {
    this(exceptions, null);
  }

  /**
   * Instantiates a new tpd multiple exception.
   * 
   * @param exceptions the exceptions
   * @param failed the failed
   */
  public TPDMultipleException(List<TPDException> exceptions,
                              List<Object> failed) {
    // Both lists are stored as given, so changes made by the caller later show through, and either
    // list may be null.
    super("Generic multiple exception");

    this.exceptions = exceptions;
    this.failed = failed;
  }

  /**
   * Gets the exceptions.
   * 
   * @return the exceptions
   */
  public List<TPDException> getExceptions() {
    return exceptions;
  }

  /**
   * Gets the failed.
   * 
   * @return the failed
   */
  public List<Object> getFailed() {
    return failed;
  }

}
