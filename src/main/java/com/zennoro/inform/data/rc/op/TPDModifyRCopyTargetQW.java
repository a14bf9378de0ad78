/*
 * Extends the target modification with a QW action, one of CREATE, REMOVE, START or STOP, and a
 * witness IP. The constructor checks its input: the target name must be non-empty, and a witness
 * IP is required and stored only for CREATE. The setters skip these checks.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.exception.TPDException;

import org.apache.commons.lang3.StringUtils;

public class TPDModifyRCopyTargetQW extends TPDModifyRCopyTarget{
  private static final long serialVersionUID = -7096816251863274182L;
  private String witnessIp;
  private TPDQwActionType actionType;
  public enum TPDQwActionType{
    CREATE, REMOVE, START, STOP
  }
  
  public TPDModifyRCopyTargetQW(String targetName, TPDQwActionType actionType, String witnessIp) throws TPDException {    
    // StringUtils.isEmpty is true for both null and "", so an empty name is rejected too, even
    // though the message mentions only null.
    if(StringUtils.isEmpty(targetName))
      throw new TPDException("targetName must not be null");
    else
      this.setName(targetName);
    // A null actionType makes the switch throw NullPointerException after the name has already
    // been set.
    switch(actionType){
      case CREATE:
        if(!StringUtils.isEmpty(witnessIp))
          this.witnessIp = witnessIp;
        else
          throw new TPDException("witness ip must not be null for create qw");
        break;
      // For REMOVE, START and STOP the witnessIp argument is ignored and the field stays null.
      default:    
    }
    this.actionType = actionType;    
  }
  
  /**
   * @return the actionType
   */
  public TPDQwActionType getActionType() {
    return actionType;
  }
  /**
   * @param actionType the actionType to set
   */
  public void setActionType(TPDQwActionType actionType) {
    this.actionType = actionType;
  }
  /**
   * @return the witnessIp
   */
  public String getWitnessIp() {
    return witnessIp;
  }
  /**
   * @param witnessIp the witnessIp to set
   */
  public void setWitnessIp(String witnessIp) {
    // Can store values the constructor would reject, such as a null IP on a CREATE action.
    this.witnessIp = witnessIp;
  }  
}
