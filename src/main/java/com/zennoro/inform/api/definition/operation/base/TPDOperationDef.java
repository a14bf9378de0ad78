package com.zennoro.inform.api.definition.operation.base;

/**
 * Base operation definitions. Provides a standard interface for operations available through
 * Inform.
 */
public interface TPDOperationDef {

  /**
   * Determines if the operation is allowed on the given parameter for the given array.
   * @param arrayUID the unique identifier of the array to check
   * @return TRUE if allowed for the given array
   */
  public boolean isAllowed(String arrayUID);
  
  /**
   * Returns the allowed values for the given parameter for the given array.
   * @param arrayUID the unique identifier of the array to check
   * @return Object : Back-end specific translation Object.
   */
  public Object getAllowedValues(String arrayUID);
}
