/*
 * Provides startElement, endElement and characters callbacks, each with an empty body.
 */
package com.zennoro.inform.comm.tcl.event.xml;

import org.xml.sax.Attributes;

class ElementXmlHandler {

	public void startElement(String qName, Attributes attrs) {

	}

	public void endElement(String qName) {

	}

	public void characters(String str) {

	}
}
