/*
 * Holds two public, mutable name fields and renders them as semicolon-terminated name=value text.
 */
package com.zennoro.inform.comm.tcl.util;

/**
 * Basic Attributes that can be used in toString() method for various classes
 *
 */
public class TPDTclBasicAttributes {

    public String ifcName = null;
    public String ifcPropName = null;

    public TPDTclBasicAttributes() {
    }

    public TPDTclBasicAttributes(String ifcName, String ifcPropName) {
        this.ifcName = ifcName;
        this.ifcPropName = ifcPropName;
    }

    @Override
   public String toString() {
	final StringBuilder buf = new StringBuilder();
	// Null fields print as the text null, giving "ifcName=null; ifcPropName=null; " with a
	// trailing space.
	buf.append("ifcName").append("=").append(this.ifcName).append("; ");
	buf.append("ifcPropName").append("=").append(this.ifcPropName)
		.append("; ");
	return buf.toString();
   }
}
