/*
 * Reads a mapping XML element's param-name attribute on top of the inherited attributes that
 * setBasic fills in, through the static make factory.
 */
package com.zennoro.inform.comm.tcl.processor.xml;

import org.dom4j.Element;

public class TPDXmlParamAttributes extends TPDXmlBaseAttributes {

	public String paramName = null;

	public String toString() {
		StringBuilder buf = new StringBuilder(super.toString());
		buf.append("paramName").append("=").append(this.paramName);
		return buf.toString();
	}

	public static TPDXmlParamAttributes make(Element element) {
		TPDXmlParamAttributes instance = new TPDXmlParamAttributes();
		instance.setBasic(element);
		// Stays null when the element has no param-name attribute.
		instance.paramName = element.attributeValue("param-name");
		return instance;
	}

}
