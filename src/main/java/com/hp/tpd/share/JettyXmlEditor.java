package com.hp.tpd.share;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;

import com.zennoro.inform.data.exception.TPDException;

/**
 * Reads property values from a Jetty XML configuration file.
 */
public class JettyXmlEditor {

    /**
     * The value of the Property element that the XPath names: its default attribute, else its text.
     *
     * @throws TPDException when the file cannot be read or holds no such property
     */
    public static String getPropertyValue(String xmlPath, String xpath) throws TPDException {
        // Null here can only mean the property is absent, because no default was given.
        String value = getPropertyValue(xmlPath, xpath, null);
        if (value == null) {
            throw new TPDException("No property " + xpath + " in " + xmlPath);
        }
        return value;
    }

    /**
     * As {@link #getPropertyValue(String, String)}, but gives defaultValue when the file holds no such property.
     */
    public static String getPropertyValue(String xmlPath, String xpath, String defaultValue) throws TPDException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Jetty files name a DTD on the web: it is not fetched.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // A node that is not an element causes a ClassCastException, which the catch below
            // reports as a TPDException.
            Element property = (Element) XPathFactory.newInstance().newXPath().evaluate(xpath,
                    factory.newDocumentBuilder().parse(new File(xmlPath)), XPathConstants.NODE);
            if (property == null) {
                return defaultValue;
            }
            // The default attribute wins even when it is empty: default="" gives "", not the
            // element's text.
            return property.hasAttribute("default") ? property.getAttribute("default") : property.getTextContent().trim();
        } catch (Exception ex) {
            throw new TPDException("Unable to read " + xpath + " from " + xmlPath, ex);
        }
    }
}
