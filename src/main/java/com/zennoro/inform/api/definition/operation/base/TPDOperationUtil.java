package com.zennoro.inform.api.definition.operation.base;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiers;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiersImpl;
import com.zennoro.inform.comm.tcl.TPDCliDataTranslator;
import com.zennoro.inform.comm.tcl.xml.TPDTclOperationsDefsXMLReader;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.opdef.TPDParamXlatList;

import java.util.TimeZone;

/**
 * This is a utility that covers common functions across Operations. It centralizes rules related to
 * determination of operation acceptability, capability and type expansion.
 */
public abstract class TPDOperationUtil {

  private static final Logger logger = Logger.getLogger(TPDOperationUtil.class);
  private static final TPDTclOperationsDefsXMLReader xmlOperDefReader =
      TPDTclOperationsDefsXMLReader.getInstance();

  /**
   * Find operation param.
   * @param parameter the parameter 
   * @param operationParams the operation params 
   * @return the tpd operation param
   */
  public static TPDOperationParam findOperationParam(Enum<?> parameter,
      TPDOperationParam[] operationParams) {
    // The first matching entry wins, so a duplicate entry later in the array is never used.
    for (TPDOperationParam operationParam : operationParams) {
      if (operationParam.sameParameter(parameter)) {
        return operationParam;
      }
    }
    // A null result is not guarded by the callers in this package and leads to a
    // NullPointerException in isAllowed or getAllowedValues.
    return null;
  }

  /**
   * Checks if is allowed.
   * @param arrayUID the array uid 
   * @param operationParam the operation param 
   * @return true, if is allowed
   */
  public static boolean isAllowed(String arrayUID, TPDOperationParam operationParam) {
    // A null arrayUID is rejected before operationParam is read, so a missing param only fails
    // once an array is given.
    if (arrayUID == null) {
      return false;
    }
    // The operation-level gate runs first; the per-parameter check is skipped when the operation
    // itself is refused.
    if (!TPDValidationUtil.isOperationAllowed(arrayUID, operationParam.getOperation())) {
      return false;
    }
    return TPDCliDataTranslator.isAllowed(arrayUID,
        operationParam.getOperationName(),
        operationParam.getSubCommand1(),
        operationParam.getSubCommand2(),
        operationParam.getParameterName());
  }

  /**
   * Gets the allowed values.
   * @param arrayUID the array uid 
   * @param operationParam the operation param 
   * @return the allowed values
   */
  public static Object getAllowedValues(String arrayUID, TPDOperationParam operationParam) {
    // Unlike isAllowed, no operation-level check is made here; values are returned even for an
    // operation the array refuses.
    if (arrayUID == null) {
      return null;
    }
    return TPDCliDataTranslator.getParameterValue(arrayUID,
        operationParam.getOperationName(),
        operationParam.getSubCommand1(),
        operationParam.getSubCommand2(),
        operationParam.getParameterName());
  }

  /**
   * Gets the system type.
   * @param arrayUID the array uid 
   * @return the system type
   */
  public static TPDXlatType getSystemType(String arrayUID) {
    return TPDArrayQuickIndexes.getInstance().getArrayType(arrayUID);
  }

  /**
   * Gets Retention License status 
   * @param arrayUID the array uid 
   * @return Enabled/Disabled license
   */
  public static boolean isRetentionAllowed(String arrayUID) {
    TPDLicense license = TPDArrayQuickIndexes.getInstance().getArrayLicense(arrayUID);
    if (license == null) {
      return false;
    }
    return license.isVirtLockEnabled();
  }

  /**
   * Gets if a system supports Zero Detect 
   * @param arrayUID the array uid 
   * @return Enabled/Disabled Zero Detect
   */
  public static boolean isZeroDetectAllowed(String arrayUID) {
    // Checks the array version against 2.3.1
    if (!TPDValidationUtil.isValidVersion(arrayUID, "2.3.1", null)) {
      return false;
    }
    // Excludes system types whose description has no second word or one starting with S or E
    TPDXlatType type = TPDArrayQuickIndexes.getInstance().getArrayType(arrayUID);
    // An unknown type skips this filter and the result rests on the license alone.
    if (type != null) {
      String typeStr = type.getDescription();
      // Description words are split on single spaces; with a description of "X S200" the second
      // word starts with S and the result is false.
      String[] tokens = typeStr.split(" ");
      if (tokens.length == 1) {
        return false;
      }
      if (tokens[1].startsWith("S") || tokens[1].startsWith("E")) {
        return false;
      }
    }
    // Checks if the thin provisioning license is enabled
    TPDLicense license = TPDArrayQuickIndexes.getInstance().getArrayLicense(arrayUID);
    if (license == null) {
      return false;
    }
    return license.isThinProvEnabled();
  }

  /**
   * Determine if the array is Titan or not
   * @param arrayUID the array uid
   * @return Titan array or not
   */
  public static boolean isTitan(String arrayUID) {
    TPDCommInfo comm = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
    // When no identifiers exist for the connection the array counts as not Titan rather than
    // failing.
    TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(comm);
    if (arrayIdentifiers != null) {
      return arrayIdentifiers.isTitan();
    }
    return false;
  }

  /**
   * Determine if the array is Orion or not
   * @param arrayUID the array uid
   * @return Orion array or not
   */
  public static boolean isOrion(String arrayUID) {
    TPDCommInfo comm = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
    // Missing identifiers give false here rather than an exception.
    TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(comm);
    if (arrayIdentifiers != null) {
      return arrayIdentifiers.isOrion();
    }
    return false;
  }

  /**
   * Determine if the array is Chimera or not
   * @param arrayUID the array uid
   * @return Chimera array or not
   */
  public static boolean isChimera(String arrayUID) {
    TPDCommInfo comm = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
    // Missing identifiers give false here rather than an exception.
    TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(comm);
    if (arrayIdentifiers != null) {
      return arrayIdentifiers.isChimera();
    }
    return false;
  }

  /**
   * Determine if the array is EOS or not
   * @param arrayUID the array uid
   * @return EOS array or not
   */
  public static boolean isEOS(String arrayUID) {
    TPDCommInfo comm = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
    // Missing identifiers give false here; TPDLocateCageDef then allows PORT.
    TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(comm);
    if (arrayIdentifiers != null) {
      return arrayIdentifiers.isEOS();
    }
    return false;
  }

  /**
   * Gets the op xlat type.
   * @param arrayUID the array uid
   * @param opParamDef the op param def 
   * @param matchType the match type 
   * @return the op xlat type
   */
  public static TPDOpXlatType getOpXlatType(String arrayUID,
      TPDOperationDef opParamDef,
      TPDXlatType matchType) {
    TPDOpXlatType type = null;
    // The cast assumes the definition returns a TPDParamXlatList; a null result throws a
    // NullPointerException on the loop.
    TPDParamXlatList allowedValues = (TPDParamXlatList) opParamDef.getAllowedValues(arrayUID);
    for (TPDOpXlatType target_type : allowedValues.getValues()) {
      // Types match by ID, not by identity, and the first match wins; null is returned when none
      // matches.
      if (target_type.getID().equals(matchType.getID())) {
        type = target_type;
        break;
      }
    }
    return type;
  }

  private static TPDVersion getVersion(String arrayUID) {
    TPDCommInfo commInfo = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
    TPDArrayIdentifiersImpl identifiers = TPDArrayIdentifiers.INSTANCE.get(commInfo);
    // Missing identifiers are logged and thrown rather than reported as a default version.
    if (identifiers == null) {
      TPDInvalidArrayStateException e =
          new TPDInvalidArrayStateException(commInfo.getConnectionIP(),
              "identifiers must not be null in isValidVersion");
      logger.error(commInfo.getConnectionIP() + ":" + commInfo.getArrayUID()
          + " : identifiers was null in isValidVersion: ", e);
      throw e;
    }
    TPDVersion version = identifiers.getVersion();
    // A missing version also throws, so callers never receive null.
    if (version != null) {
      return version;
    }
    throw new TPDInvalidArrayStateException(commInfo.getConnectionIP(),
        "version must not be null");
  }

  private static TimeZone getTimeZone(String arrayUID) {
    TPDCommInfo commInfo = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
    TPDArrayIdentifiersImpl identifiers = TPDArrayIdentifiers.INSTANCE.get(commInfo);
    // Missing identifiers are logged and thrown with the same message as in getVersion.
    if (identifiers == null) {
      TPDInvalidArrayStateException e =
          new TPDInvalidArrayStateException(commInfo.getConnectionIP(),
              "identifiers must not be null in isValidVersion");
      logger.error(commInfo.getConnectionIP() + ":" + commInfo.getArrayUID()
          + " : identifiers was null in isValidVersion: ", e);
      throw e;
    }
    TimeZone timezone = identifiers.getTimeZone();
    // A missing time zone throws, so callers never receive null.
    if (timezone != null) {
      return timezone;
    }
    throw new TPDInvalidArrayStateException(commInfo.getConnectionIP(),
        "timezone must not be null");
  }
}
