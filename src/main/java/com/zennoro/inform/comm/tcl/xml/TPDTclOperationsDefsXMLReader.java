/*
 * Loads the TpdTclOperationsDefs.xml resource once, validated against TpdTclOperationsDefs.xsd,
 * into a dom4j tree held by a lazily created singleton, and answers lookups over it. Callers first
 * fetch an operation-def element by name, then walk down into its sub-command children and finally
 * into the typed parameter elements under its parameters blocks. The lookups return null rather
 * than throwing when nothing matches or when loading failed. getAllCombinations flattens the whole
 * tree into operation, sub-command, sub-command, parameter name tuples.
 */
package com.zennoro.inform.comm.tcl.xml;

import com.hp.tpd.share.logger.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.DOMReader;

/**
 * Class supports fetching operation definitions from the
 * TpdTclOperationsDefs.xml file
 * 
 */
public class TPDTclOperationsDefsXMLReader {
    /**
     * Created on the first getInstance call and reused afterwards; nothing reloads the file.
     */
    private static TPDTclOperationsDefsXMLReader instance = null;

    /**
     * Stays null if loading, validation or conversion fails in the constructor; every lookup
     * except getAllCombinations checks it first.
     */
    private Document document = null;

    private Logger logger = null;

    /**
     * This method will create only one instance
     * 
     * @return TPDTclOperationsDefsXMLReader
     */
    public static synchronized TPDTclOperationsDefsXMLReader getInstance() {
        // Both the method and this block lock the class object, so only one thread can run the
        // constructor.
        synchronized (TPDTclOperationsDefsXMLReader.class) {
            if (instance == null) {
                instance = new TPDTclOperationsDefsXMLReader();
            }
        }
        return instance;
    }

    /**
     * constructor of this class
     */
    private TPDTclOperationsDefsXMLReader() {
        // The logger is assigned before the try so the catch block can report failures.
        logger = Logger.getLogger(TPDTclOperationsDefsXMLReader.class);
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setNamespaceAware(true);
            // Uses the W3C XML Schema language, so the XSD is attached to the builder made below
            // and applied while the file is parsed.
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            // Both resource names are resolved relative to this class's package on the classpath.
            URL xsdURL = getClass().getResource("TpdTclOperationsDefs.xsd");
            Schema schema = schemaFactory.newSchema(xsdURL);
            docBuilderFactory.setSchema(schema);
            DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
            InputStream xmlInput = getClass().getResourceAsStream("TpdTclOperationsDefs.xml");
            org.w3c.dom.Document domDocument = builder.parse(xmlInput);
            // DOMReader converts the parsed W3C DOM tree into the dom4j tree that the lookup
            // methods navigate.
            DOMReader reader = new DOMReader();
            document = reader.read(domDocument);
            xmlInput.close();
        } catch (Exception ex) {
            // Any exception from loading, parsing or converting is only logged; the instance is
            // still created with a null document.
            logger.fatal(ex.getMessage(), ex);
        }
    }

    /**
     * 
     * This method will give the particular operation definition element based
     * on operation name
     * 
     * @param opName
     *            operation name
     * @return Element
     */
    public Element getOperationDefElement(String opName) {
        if (this.document == null) {
            logger.fatal("DOM4J Document is not initialized.");
            return null;
        }

        Element root = document.getRootElement();

        // Scans only the direct operation-def children of the root in document order and returns
        // the first whose name attribute equals opName; a null opName never matches.
        for (Iterator<?> iterator = root.elementIterator("operation-def"); iterator.hasNext();) {
            Element elem = (Element) iterator.next();
            if (elem.attributeValue("name").equals(opName)) {
                return elem;
            }

        }

        // A miss is only a warning; callers must handle the null result.
        logger.warn(5, "No XML mapping found for " + opName);
        return null;
    }

    /**
     * This method will give the particular operation definition element based
     * on operation name and TagName
     * 
     * @param top
     *            top element
     * @param elemName
     *            tag name
     * @param name
     *            name
     * @return List of elements
     */
    public List<Element> getOperationDefElement(Element top, String elemName, String name) {
        // Non-quiet variant: a miss logs a warning naming the tag and the name, such as
        // "sub-command:add".
        return getOperationDefElement(top, elemName, name, false);
    }

    /**
     * This method will give the particular operation definition element based
     * on the tag name and operation name
     * 
     * @param top
     *            Top element
     * @param elemName
     *            tag Name
     * @param name
     *            operation name
     * @param quiet
     *            quiet logging
     * @return List Of elements
     */
    private List<Element> getOperationDefElement(Element top, String elemName, String name, boolean quiet) {
        if (this.document == null) {
            logger.fatal("DOM4J Document is not initialized.");
            return null;
        }

        // Collects every direct child of top with tag elemName whose name attribute equals name; a
        // null name collects all such children regardless of their names.
        List<Element> elements = new ArrayList<Element>();
        for (Iterator<?> iterator = top.elementIterator(elemName); iterator.hasNext();) {
            Element elem = (Element) iterator.next();
            if (name == null) {
                elements.add(elem);
                continue;
            }
            if (elem.attributeValue("name").equals(name)) {
                elements.add(elem);
            }
        }

        if (!quiet && elements.isEmpty()) {
            logger.warn(5, "No XML mapping found for " + elemName + ":" + name);
        }
        // An empty result is turned into null, so callers test for null and never see an empty
        // list.
        if (elements.isEmpty()) {
            return null;
        }
        return (elements);
    }

    /**
     * This method will give the particular operation definition element based
     * on the operation name and sub/command name
     * 
     * @param top
     *            top element
     * @param subCmdName1
     *            first sub-command name
     * @param subCmdName2
     *            second sub-command name
     * @return Element
     */

    public Element getSubCommandElement(Element top, String subCmdName1, String subCmdName2) {
        if (this.document == null) {
            logger.fatal("DOM4J Document is not initialized.");
            return null;
        }

        // Without a first sub-command name the result is null, even if subCmdName2 is set. With
        // both, for example "a" and "b", it finds the sub-command named a under top, then the
        // sub-command named b under the first such a; a miss at either level returns null after
        // the non-quiet lookup logs it.
        if (subCmdName1 != null) {
            List<Element> subElement1 = getOperationDefElement(top, "sub-command", subCmdName1);
            if (subElement1 == null) {
                return null;
            }
            if (subCmdName2 != null) {
                // Only the first matching first-level sub-command is searched, even if several
                // share the name.
                List<Element> subElement2 = getOperationDefElement(subElement1.get(0), "sub-command", subCmdName2);
                if (subElement2 == null) {
                    return null;
                }
                return (subElement2.get(0));
            } else {
                return (subElement1.get(0));
            }
        }
        return null;
    }

    /**
     * This method will give the list of parameters based on the operation
     * 
     * @param top
     *            top
     * @param paramName
     *            paramName
     * @return List of elements
     */
    public List<Element> getParameterElement(Element top, String paramName) {
        if (this.document == null) {
            logger.fatal("DOM4J Document is not initialized.");
            return null;
        }

        List<Element> elements = null;

        // For each parameters child of top in document order, the typed parameter tags are tried
        // in the fixed order below and the first tag kind with any match is returned, so a name
        // found under param-num hides a same-named param-text. A null paramName returns every
        // element of the first tag kind present.
        for (Iterator<?> paramsIt = top.elementIterator("parameters"); paramsIt.hasNext();) {
            Element paramsElem = (Element) paramsIt.next();

            // The quiet flag keeps the fourteen per-tag misses from logging; only the final miss
            // below is reported.
            elements = getOperationDefElement(paramsElem, "param-num", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-ip", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-lpid", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-wwn", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-iscsi-name", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-range", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-text", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-chap", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-xlat", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-boolean", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-persona", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-ldsetting", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-num-list", paramName, true);
            if (elements != null) {
                return elements;
            }
            elements = getOperationDefElement(paramsElem, "param-datetime", paramName, true);
            if (elements != null) {
                return elements;
            }
        }
        // Reached when no parameters block holds a matching element of any listed tag, or when top
        // has no parameters child at all.
        logger.warn(5, "No XML mapping found for " + paramName);
        return null;
    }

    /**
     * Walks the children from it depth-first and appends one entry per child of each parameters
     * element, whatever that child's tag. The first sub-command level fills sub1 and every deeper
     * level fills sub2, so operation x with nested sub-commands a, b, c yields {x, a, b, p} for
     * parameter p under b and {x, a, c, q} for q under c. Other tags are skipped; parameters above
     * any sub-command keep null in sub1 and sub2.
     */
    private void collect(String operation, String sub1, String sub2, Iterator it, List<String[]> col) {
        while (it.hasNext()) {
            Element element = (Element) it.next();
            if (element.getName().equals("parameters")) {
                for (Iterator paramIt = element.elementIterator(); paramIt.hasNext();) {
                    Element parameter = (Element) paramIt.next();
                    String paramName = parameter.attributeValue("name");
                    // The parameter name comes from its name attribute and is null when that
                    // attribute is absent.
                    String[] entry = { operation, sub1, sub2, paramName };
                    col.add(entry);
                }
            } else if (element.getName().equals("sub-command")) {
                String subName = element.attributeValue("name");
                if (sub1 == null) {
                    collect(operation, subName, null, element.elementIterator(), col);
                } else {
                    collect(operation, sub1, subName, element.elementIterator(), col);
                }
            }
        }
    }

    /**
     * Treats every direct child of the root as an operation, whatever its tag, and takes its name
     * attribute as the operation name; entries follow document order.
     */
    public List<String[]> getAllCombinations() {
        List<String[]> ret = new ArrayList<String[]>();
        Element root = document.getRootElement();
        for (Iterator<?> elementIt = root.elementIterator(); elementIt.hasNext();) {
            Element element = (Element) elementIt.next();
            String operation = element.attributeValue("name");
            collect(operation, null, null, element.elementIterator(), ret);
        }
        return ret;
    }

    /**
     * Builds the instance, which loads and validates the file, and walks the whole tree; the
     * returned list is discarded.
     */
    public static void main(String[] args) {
        TPDTclOperationsDefsXMLReader reader = TPDTclOperationsDefsXMLReader.getInstance();
        reader.getAllCombinations();
    }

}
