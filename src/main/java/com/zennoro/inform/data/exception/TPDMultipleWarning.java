package com.zennoro.inform.data.exception;

import java.util.List;

/**
 * This object deals with when multiple warnings occur
 * 
 * 
 */
public class TPDMultipleWarning extends Throwable {

  /** The warnings. */
  private List<TPDWarning> warnings = null;

  /**
   * Instantiates a new tPD multiple warning.
   */
  public TPDMultipleWarning() {
    super("Generic multiple warning");
  }

  /**
   * Instantiates a new tPD multiple warning.
   * 
   * @param warnings the warnings
   */
  public TPDMultipleWarning(List<TPDWarning> warnings) {
    // The list is stored as given and may be null. getWarnings returns this same list.
    this();
    this.warnings = warnings;
  }

  /**
   * Gets the warnings.
   * 
   * @return the warnings
   */
  public List<TPDWarning> getWarnings() {
    return warnings;
  }

}
