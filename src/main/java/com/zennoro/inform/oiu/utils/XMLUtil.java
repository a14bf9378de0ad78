package com.zennoro.inform.oiu.utils;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the OIU rule files. A file is named as in applicationConfig.properties or by its default
 * name, and is read from the classpath like the other OIU configuration files.
 */
public class XMLUtil {

	/**
	 * Parses the named rule file. A file missing from the classpath throws FileNotFoundException.
	 */
	public static Document getDocument(String xmlFile) throws Exception {
		InputStream in = XMLUtil.class.getClassLoader().getResourceAsStream(xmlFile);
		if (in == null) {
			throw new FileNotFoundException(xmlFile);
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Rule files need no DTDs or external entities
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Nodes of the named rule file that match the XPath expression; an empty list when none match.
	 */
	public static NodeList getNodeList(String xmlFile, String expression) throws Exception {
		return getNodeList(getDocument(xmlFile), expression);
	}

	public static NodeList getNodeList(Document doc, String expression) throws Exception {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(expression, doc, XPathConstants.NODESET);
	}
}
