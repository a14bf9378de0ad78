/*
 * Copies a mapping XML element's xlat-list-name and its bitmap, array and string-as-is flags onto
 * public fields after setBasic fills the inherited ones, and toString lists them after the
 * parent's text.
 */
package com.zennoro.inform.comm.tcl.processor.xml;

import org.dom4j.Element;

public class TPDXmlXlatAttributes extends TPDXmlBaseAttributes {

	public String xlatListName = null;

	public boolean bitmap = false;

	public boolean array = false;

	public boolean stringAsIs = false;

	public String toString() {
		StringBuilder buf = new StringBuilder(super.toString());
		buf.append("xlatListName").append("=").append(this.xlatListName).append("; ");
		buf.append("bitmap").append("=").append(this.bitmap).append("; ");
		buf.append("array").append("=").append(this.array).append("; ");
		buf.append("stringAsIs").append("=").append(this.stringAsIs);
		return buf.toString();
	}

	public static TPDXmlXlatAttributes make(Element element) {
		TPDXmlXlatAttributes instance = new TPDXmlXlatAttributes();
		instance.setBasic(element);
		// Stays null when the element has no xlat-list-name attribute, while the three flags are
		// read through getBoolean.
		instance.xlatListName = element.attributeValue("xlat-list-name");
		instance.bitmap = getBoolean(element, "bitmap");
		instance.array = getBoolean(element, "array");
		instance.stringAsIs = getBoolean(element, "string-as-is");
		return instance;
	}
}
