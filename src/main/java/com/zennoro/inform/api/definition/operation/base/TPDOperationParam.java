package com.zennoro.inform.api.definition.operation.base;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.util.TPDCalculateUtil;

/**
 * Serves as storage for specific information relevant to a specific parameter of a specific
 * operation.
 */
public final class TPDOperationParam {

  private Enum<?> parameter = null;
  private TPDOperation operation = null;
  private String subCommand1 = null;
  private String subCommand2 = null;
  /**
   * When true, getParameterName returns null so the lookup is made at operation or sub command
   * level instead of for a named parameter.
   */
  private boolean nameIsNull = false;

  /**
   * Instantiates a new tpd operation param.
   * @param parameter the parameter defined by the operation enum
   * @param operation the operation
   */
  public TPDOperationParam(Enum<?> parameter, TPDOperation operation) {
    this(parameter, operation, null, null, false);
  }

  /**
   * Instantiates a new tpd operation param.
   * @param parameter the parameter defined by the operation enum
   * @param operation the operation
   * @param subCommand1 the sub command1
   */
  public TPDOperationParam(Enum<?> parameter, TPDOperation operation, String subCommand1) {
    this(parameter, operation, subCommand1, null, false);
  }

  /**
   * Instantiates a new tpd operation param. When nameIsNull is set, no parameter name is
   * reported for this param.
   * @param parameter the parameter defined by the operation enum
   * @param operation the operation
   * @param subCommand1 the sub command1
   * @param nameIsNull the name is null
   */
  public TPDOperationParam(Enum<?> parameter,
      TPDOperation operation,
      String subCommand1,
      boolean nameIsNull) {
    this(parameter, operation, subCommand1, null, nameIsNull);
  }

  /**
   * Instantiates a new tpd operation param with both sub commands.
   * @param parameter the parameter defined by the operation enum
   * @param operation the operation
   * @param subCommand1 the sub command1
   * @param subCommand2 the sub command2
   */
  public TPDOperationParam(Enum<?> parameter, TPDOperation operation, String subCommand1, String subCommand2) {
    this(parameter, operation, subCommand1, subCommand2, false);
  }

  /**
   * Instantiates a new tpd operation param. This is a constructor that contains all parameters
   * related to this object.
   * @param parameter the parameter defined by the operation enum
   * @param operation the operation
   * @param subCommand1 the sub command1
   * @param subCommand2 the sub command2
   * @param nameIsNull the name is null
   */
  public TPDOperationParam(Enum<?> parameter,
      TPDOperation operation,
      String subCommand1,
      String subCommand2,
      boolean nameIsNull) {
    this.parameter = parameter;
    this.operation = operation;
    this.subCommand1 = subCommand1;
    this.subCommand2 = subCommand2;
    this.nameIsNull = nameIsNull;
  }

  /**
   * Gets the operation.
   * @return the operation
   */
  TPDOperation getOperation() {
    return operation;
  }

  /**
   * Gets the cli equivalent String of the operation, resolved against the base version 0.0.0.
   * @return the operation name
   */
  String getOperationName() {
    // The name is always resolved against version 0.0.0, not the connected array's version, so
    // every array gets the same command name.
    TPDVersion version = TPDCalculateUtil.makeTpdVersion("0.0.0");
    return operation.getOperationName(version);
  }

  /**
   * Gets the sub command1, may be null.
   * @return the sub command1
   */
  String getSubCommand1() {
    return subCommand1;
  }

  /**
   * Gets the sub command2, may be null.
   * @return the sub command2
   */
  String getSubCommand2() {
    return subCommand2;
  }

  /**
   * Gets the parameter name.
   * @return the parameter name
   */
  String getParameterName() {
    if (nameIsNull) {
      return null;
    }
    // The enum constant name is the parameter name; renaming a constant changes what is queried.
    return parameter.name();
  }

  /**
   * Parameter search method that allows comparison between any other generic Enum value.
   * @param other represents the other parameter being compared
   * @return true, if the parameters are the same.
   */
  boolean sameParameter(Enum<?> other) {
    // Identity comparison is enough because enum constants are singletons; constants from
    // different enums never match even with equal names.
    return parameter == other;
  }
}
