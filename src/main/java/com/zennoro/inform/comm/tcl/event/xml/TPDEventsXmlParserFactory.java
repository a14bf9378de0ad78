/*
 * Lazily creates a single shared instance that holds one non-validating SAXParserFactory with
 * external entity and external DTD loading turned off. getParser wraps that factory in a new
 * TPDEventsXmlParser for each caller.
 */
package com.zennoro.inform.comm.tcl.event.xml;

import javax.xml.parsers.SAXParserFactory;

public class TPDEventsXmlParserFactory {

	private static TPDEventsXmlParserFactory instance = null;

	private SAXParserFactory saxFactory = null;

	private TPDEventsXmlParserFactory() {
		saxFactory = SAXParserFactory.newInstance();
		saxFactory.setValidating(false);

		// Do not resolve external entities or DTDs in the event XML
		try {
			// All three features share one try block, so if one of them throws, the ones after it
			// are not set.
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception ex) {
			// feature not supported by this parser
		}
	}

	public static TPDEventsXmlParserFactory getInstance() {
		// The check and the creation run under the class lock, so concurrent first calls build
		// only one instance.
		synchronized (TPDEventsXmlParserFactory.class) {
			if (instance == null) {
				instance = new TPDEventsXmlParserFactory();
			}
		}

		return instance;
	}

	public TPDEventsXmlParser getParser(String arrayUID, String system) {
		// Each call yields a new parser with its own SAXParser and handler.
		return new TPDEventsXmlParser(arrayUID, system, saxFactory);
	}
}
