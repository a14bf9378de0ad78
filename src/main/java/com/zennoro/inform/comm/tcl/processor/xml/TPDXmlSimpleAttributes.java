/*
 * Turns a mapping XML element into a plain attribute holder: make copies type, three boolean flags
 * and an optional map-list-name onto public fields after setBasic fills the inherited ones, and
 * toString joins them as name=value pairs.
 */
package com.zennoro.inform.comm.tcl.processor.xml;

import com.zennoro.inform.util.TPDStringUtil;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class TPDXmlSimpleAttributes extends TPDXmlBaseAttributes {

	public String type = null;

	public boolean optional = false;

	public boolean stringAsIs = false;

	public boolean escape = false;

	public String mapListName = null;

	public boolean isType(String compareType) {
		return TPDStringUtil.nonNullEquals(this.type, compareType);
	}

	public String toString() {
		StringBuilder buf = new StringBuilder(super.toString());
		// Each pair ends in "; " except the last, and the first pair follows the inherited text
		// directly with no separator.
		buf.append("type").append("=").append(this.type).append("; ");
		buf.append("optional").append("=").append(this.optional).append("; ");
		buf.append("stringAsIs").append("=").append(this.stringAsIs).append("; ");
		buf.append("escape").append("=").append(this.escape).append("; ");
		buf.append("mapListName").append("=").append(this.mapListName);
		return buf.toString();
	}

	public static TPDXmlSimpleAttributes make(Element element) {
		TPDXmlSimpleAttributes instance = new TPDXmlSimpleAttributes();
		instance.setBasic(element);
		// type is null when the element has no type attribute, and isType then compares against
		// that null.
		instance.type = element.attributeValue("type");
		instance.optional = getBoolean(element, "optional");
		instance.stringAsIs = getBoolean(element, "string-as-is");
		instance.escape = getBoolean(element, "escape");

		// mapListName is optional, therefore it's not a required property
		Attribute propMapListName = element.attribute("map-list-name");
		if (propMapListName != null) {
			instance.mapListName = propMapListName.getValue();
		}
		return instance;
	}
}
