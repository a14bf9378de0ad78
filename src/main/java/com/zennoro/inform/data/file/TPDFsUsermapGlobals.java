/*
 * Holds a global user-mapping setting: an on/off flag plus health state, health message and
 * corrective-action text. equalProperties compares just these four fields, requires the exact same
 * class and does not consult base-class properties. toString prints the four fields with short
 * labels.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsUsermapGlobals extends TPDBaseObject {	
	private boolean enable = false;
	private String healthState = null;
	private String healthMessage = null;
	private String correctiveAction = null;
	
	public boolean isEnable() {return enable;}
	public void setEnable(boolean enable) {this.enable = enable;}
	
	public String getHealthState() {return healthState;}	
	public void setHealthState(String healthState) {this.healthState = healthState;}
	
	public String getHealthMessage() {return healthMessage;}
	public void setHealthMessage(String healthMessage) {this.healthMessage = healthMessage;}
	
	public String getCorrectiveAction() {return correctiveAction;}	
	public void setCorrectiveAction(String correctiveAction) {this.correctiveAction = correctiveAction;}
	
	/**
	 * An instance always equals itself, and a subclass instance never matches because of the
	 * getClass test. EqualsBuilder treats two null strings as equal.
	 */
	public boolean equalProperties(Object obj) {
	    if ((obj == null)) {
	      return false;
	    }
	    if (this == obj) {
	      return true;
	    }
	    if (getClass() != obj.getClass()) {
	      return false;
	    }
	    TPDFsUsermapGlobals other = (TPDFsUsermapGlobals) obj;		
	    return new EqualsBuilder()
	               .append(enable, other.enable)
	               .append(healthState, other.healthState)
	               .append(healthMessage, other.healthMessage)
	               .append(correctiveAction, other.correctiveAction)
	               .isEquals();
	}
	
	  /**
	   * Ends with "} " including a trailing space. It leaves out the base-class identifiers that
	   * the other toString methods here print.
	   */
	  @Override
	  public String toString()
	  {
	    StringBuilder buf = new StringBuilder();
	    buf.append("UsrMapGlob{enable=" + isEnable());
	    buf.append("; hState=" + getHealthState());
	    buf.append("; hMsg=" + getHealthMessage());
	    buf.append("; corrAct=" + getCorrectiveAction());
	 	buf.append("} ");
	    return buf.toString();  
	  }
}
