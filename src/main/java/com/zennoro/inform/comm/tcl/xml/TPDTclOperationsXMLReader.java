/*
 * Loads TpdTclOperations.xml once, validated against TpdTclOperations.xsd, into a dom4j tree held
 * by a lazily created singleton, and looks up operation elements by name. Both resource names
 * resolve relative to this class's package, and the loading steps match those of
 * TPDTclOperationsDefsXMLReader, which searches operation-def elements where this class searches
 * operation elements.
 */
package com.zennoro.inform.comm.tcl.xml;

import com.hp.tpd.share.logger.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.DOMReader;

/**
 * Class supports fetching all the operation definitions from the
 * TpdTclOperations.xml file
 * 
 */
public class TPDTclOperationsXMLReader {
    private static TPDTclOperationsXMLReader instance = null;

    /**
     * Null until the constructor succeeds; a load failure leaves it null, and getOperationElement
     * then logs and returns null.
     */
    private Document document = null;

    private Logger logger = null;

    /**
     * This method will create instance only for one time
     * 
     * @return TPDTclOperationsXMLReader
     */

    public static synchronized TPDTclOperationsXMLReader getInstance() {
        synchronized (TPDTclOperationsXMLReader.class) {
            if (instance == null) {
                instance = new TPDTclOperationsXMLReader();
            }
        }
        return instance;
    }

    /**
     * constructor of this class
     */

    private TPDTclOperationsXMLReader() {

        logger = Logger.getLogger(TPDTclOperationsXMLReader.class);
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setNamespaceAware(true);
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            URL xsdURL = getClass().getResource("TpdTclOperations.xsd");
            Schema schema = schemaFactory.newSchema(xsdURL);
            docBuilderFactory.setSchema(schema);
            DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
            InputStream xmlInput = getClass().getResourceAsStream("TpdTclOperations.xml");
            org.w3c.dom.Document domDocument = builder.parse(xmlInput);
            DOMReader reader = new DOMReader();
            document = reader.read(domDocument);
            xmlInput.close();
        } catch (Exception ex) {
            // Any exception while loading, validating or converting is only logged, so getInstance
            // still returns an instance.
            logger.fatal(ex.getMessage(), ex);
        }

    }

    /**
     * This method will give the particular operation element based on
     * operation name
     * 
     * @param opName
     *            operation name
     * @return Element
     */

    public Element getOperationElement(String opName) {
        if (this.document == null) {
            logger.fatal("DOM4J Document is not initialized.");
            return null;
        }

        Element root = document.getRootElement();

        // Returns the first direct operation child of the root whose name attribute equals opName,
        // in document order; a null opName never matches.
        for (Iterator<?> classIt = root.elementIterator("operation"); classIt.hasNext();) {
            Element elem = (Element) classIt.next();
            if (elem.attributeValue("name").equals(opName)) {
                return elem;
            }

        }
        // Unlike the definitions reader, a miss here is logged at error level.
        logger.error("No XML mapping found for " + opName);
        return null;
    }
}
